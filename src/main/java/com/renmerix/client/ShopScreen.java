/*
 * Client-side shop dialog built from a server-sent OpenShopPayload. The constructor decodes the
 * JSON catalog and copies the pricing and exchange settings, render draws a fixed 384x256 layout,
 * and the scroll and click handlers change the category, page, selection and quantity state that
 * the next frame reads. Purchases and Pokécoin exchanges go out as network payloads, and
 * purchasePending blocks further requests until onPurchaseResult arrives with the new coin
 * balance. The click handler's hit boxes repeat the drawing offsets used in render, so any layout
 * change must be made in both places.
 */
package com.renmerix.client;

import com.renmerix.network.BuyShopItemPayload;
import com.renmerix.network.ExchangePokecoinsPayload;
import com.renmerix.network.OpenShopPayload;
import com.renmerix.network.ShopPurchaseResultPayload;
import com.renmerix.shop.ShopCatalog;
import com.renmerix.shop.ShopPricing;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Shop interface with a fixed 384x256 dialog centered on screen and server-side data.
 */
@Environment(EnvType.CLIENT)
public final class ShopScreen extends class_437 {

    private final OpenShopPayload payload;
    /**
     * Decoded once and never filtered in place; getCategoryItems builds a fresh filtered list from
     * it on every call.
     */
    private final List<ShopCatalog.Entry> catalog;
    /**
     * Starts from the payload and is replaced only by onPurchaseResult; every affordability check
     * in render and executePurchase reads this local copy.
     */
    private int currentCoins;
    private final boolean fromPhone;
    private final int remoteTaxPercent;
    private final boolean exchangeEnabled;
    private final int exchangeRate;
    private final int exchangeDailyCap;

    /**
     * Value 4 can only be reached when exchangeEnabled allows the click handler to accept a fifth
     * tab.
     */
    private int selectedCategory = 0;  // 0=AVENTURA, 1=CAPTURA, 2=ROCKET, 3=CURAS, 4=CAMBIO
    private int pageOffset = 0;         // Current page (0-based)
    private String feedbackMessage = "";
    private long feedbackTime = 0;
    /**
     * Set when a buy or exchange request is sent and cleared only in onPurchaseResult; while it is
     * set, both request methods return without sending.
     */
    private boolean purchasePending = false;
    /**
     * Units to buy, or Pokécoins to sell on the exchange tab; the click handler keeps it between 1
     * and 64 and resets it to 1 on any tab, page or card change.
     */
    private int quantity = 1;
    /**
     * Absolute index into the current category's filtered list, not a position within the page; it
     * may point past the list end, and then no item counts as selected.
     */
    private int selectedIndex = 0;

    public ShopScreen(OpenShopPayload payload) {
        super(class_2561.method_43470("Tienda Pok\u00e9mon Odyssey"));
        this.payload = payload;
        Gson gson = new Gson();
        // Arrays.asList gives a fixed-size list backed by the decoded array, so entries cannot be
        // added or removed later.
        this.catalog = Arrays.asList(gson.fromJson(payload.catalogJson(), ShopCatalog.Entry[].class));
        this.currentCoins = payload.currentCoins();
        this.fromPhone = payload.fromPhone();
        this.remoteTaxPercent = payload.remoteTaxPercent();
        this.exchangeEnabled = payload.exchangeEnabled();
        this.exchangeRate = payload.exchangeRate();
        this.exchangeDailyCap = payload.exchangeDailyCap();
    }

    // Dialog size in screen pixels
    private static final int DIALOG_W = 384;
    private static final int DIALOG_H = 256;

    private List<ShopCatalog.Entry> getCategoryItems() {
        // The exchange tab has no items, so the grid shows six empty cards and the purchase branch
        // in the click handler never finds a selection.
        if (this.selectedCategory == 4) return List.of();
        String category = switch (this.selectedCategory) {
            // Index 3 maps to the catalog category string CURACION even though its tab is labelled
            // CURAS; any other index that reaches here also falls into this default.
            case 0 -> "AVENTURA"; case 1 -> "CAPTURA"; case 2 -> "ROCKET"; default -> "CURACION";
        };
        List<ShopCatalog.Entry> filtered = new ArrayList<>();
        for (ShopCatalog.Entry e : catalog) {
            if (e.category().equals(category)) filtered.add(e);
        }
        return filtered;
    }

    // Get effective price (accounting for remote tax)
    private int getEffectivePrice(int basePrice) {
        if (!fromPhone) return basePrice;
        // The remote tax is applied per unit, and totals elsewhere multiply this taxed unit price
        // by quantity instead of taxing the whole sum.
        return ShopPricing.unitPrice(basePrice, remoteTaxPercent);
    }

    private boolean isExchangeTab() {
        return this.exchangeEnabled && this.selectedCategory == 4;
    }

    private void executeExchange() {
        // One Pokécoin is sold per unit of quantity, so selling 5 needs at least 5 coins; unlike
        // executePurchase, a failed check here sets no message and plays no sound.
        if (purchasePending || quantity > currentCoins) {
            return;
        }
        this.purchasePending = true;
        ClientPlayNetworking.send(new ExchangePokecoinsPayload(this.quantity));
    }

    @Override
    protected void method_25426() {
        this.method_37067();
    }

    /**
     * effTotal is the caller's effective unit price times amount: 3 units at 120 each gives 360,
     * so with 300 coins the request is refused locally with a three-second message and never
     * reaches the network.
     */
    private void executePurchase(ShopCatalog.Entry entry, int amount, int effTotal) {
        if (purchasePending) return;
        if (currentCoins < effTotal) {
            feedbackMessage = "\u00a7cNo tienes suficientes Pok\u00e9monedas.";
            feedbackTime = System.currentTimeMillis() + 3000;
            class_310 mc = this.field_22787;
            if (mc != null) mc.method_1483().method_4873(class_1109.method_4758(class_3417.field_15008, 1.0f));
            return;
        }
        // The flag is raised before sending, so further clicks cannot queue a duplicate order
        // while this one is outstanding.
        purchasePending = true;
        feedbackMessage = "\u00a7eProcesando compra\u2026";
        feedbackTime = System.currentTimeMillis() + 3500;
        class_310 mc = this.field_22787;
        if (mc != null) mc.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.0f));
        // No price is included in the request; only the item id, the unit count and the fromPhone
        // flag are sent.
        ClientPlayNetworking.send(new BuyShopItemPayload(entry.itemId(), amount, fromPhone));
        // Re-runs the init override after the request is sent, the same step onPurchaseResult
        // performs after the reply.
        method_25426();
    }

    private static class_2960 shopAsset(String fileName) {
        return class_2960.method_60655("cobble_go_odyssey", "textures/gui/shop_v02/" + fileName);
    }

    /**
     * Only these six item ids have dedicated sprite files; any other id returns null, and callers
     * draw the registry item stack instead.
     */
    private static class_2960 approvedSprite(ShopCatalog.Entry entry) {
        String fileName = switch (entry.itemId()) {
            case "cobble_go_odyssey:egg_incubator" -> "egg_incubator.png";
            case "cobble_go_odyssey:raid_pass" -> "raid_pass.png";
            case "cobble_go_odyssey:rocket_radar" -> "rocket_radar.png";
            case "cobble_go_odyssey:incense" -> "incense.png";
            case "cobble_go_odyssey:lure_module" -> "lure_module.png";
            case "cobble_go_odyssey:roulette_ticket" -> "roulette_ticket.png";
            default -> null;
        };
        return fileName == null ? null : class_2960.method_60655(
                "cobble_go_odyssey",
                "textures/gui/shop_v02/sprites/" + fileName);
    }

    public void onPurchaseResult(ShopPurchaseResultPayload result) {
        // Clearing the flag here is the only way the buy and exchange actions become usable again
        // after a request.
        this.purchasePending = false;
        // The balance from the result replaces the local value, so any earlier local figure is
        // discarded.
        this.currentCoins = result.currentCoins();
        // The § prefixes are Minecraft formatting codes: green with a check mark on success, red
        // with a cross on failure.
        this.feedbackMessage = result.success() ? "\u00a7a\u2714 " + result.message() : "\u00a7c\u2716 " + result.message();
        this.feedbackTime = System.currentTimeMillis() + 3500;
        class_310 mc = this.field_22787;
        // Failure plays the same sound as the insufficient-funds path in executePurchase; success
        // uses a different sound and float argument.
        if (mc != null) mc.method_1483().method_4873(class_1109.method_4758(result.success() ? class_3417.field_14627 : class_3417.field_15008, result.success() ? 1.2f : 1.0f));
        method_25426();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Dark overlay
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);

        // Center dialog at native resolution
        final int dialogX = (this.field_22789 - DIALOG_W) / 2;
        // Integer centering; on a screen smaller than the dialog these offsets go negative, and
        // the click handler repeats this exact computation so drawing and hit boxes stay aligned.
        final int dialogY = (this.field_22790 - DIALOG_H) / 2;

        // Main window - stretch to full dialog size
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("window.png"), dialogX, dialogY, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("header.png"), dialogX + 5, dialogY + 5, 270, 33);
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("balance.png"), dialogX + 276, dialogY + 5, 71, 33);
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("detail_panel.png"), dialogX + 247, dialogY + 43, 132, 181);
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("footer.png"), dialogX + 5, dialogY + 228, 374, 23);
        OdysseyGuiGraphicsHelper.drawTextureExact(graphics, shopAsset("icon_close.png"), dialogX + 360, dialogY + 17, 8, 8);
        OdysseyGuiGraphicsHelper.drawTextureExact(graphics, class_2960.method_60655("cobble_go_odyssey", "textures/gui/shop_v02/sprites/pokecoin.png"), dialogX + 282, dialogY + 13, 16, 16);

        // Header text
        graphics.method_51433(this.field_22793, fromPhone ? "TIENDA REMOTA" : "TIENDA POK\u00c9COIN", dialogX + 16, dialogY + 17, 0xFFFFFFFF, false);
        graphics.method_51433(this.field_22793, Integer.toString(currentCoins), dialogX + 303, dialogY + 17, 0xFFFFD470, false);

        // Categories - 4 tabs + optional exchange
        String[] cats = exchangeEnabled ? new String[]{"AVENTURA", "CAPTURA", "ROCKET", "CURAS", "CAMBIO"} : new String[]{"AVENTURA", "CAPTURA", "ROCKET", "CURAS"};
        for (int i = 0; i < cats.length; i++) {
            // Tabs step 48 pixels but are drawn 46 wide; the click handler divides by 48, so the
            // 2-pixel gap counts toward the tab on its left.
            int tabX = dialogX + 8 + i * 48;
            String tabSprite = i == selectedCategory ? "tab_selected.png" : "tab_normal.png";
            OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset(tabSprite), tabX, dialogY + 43, 46, 21);
            graphics.method_25300(this.field_22793, this.field_22793.method_27523(cats[i], 42), tabX + 23, dialogY + 50, 0xFFEAF7FF);
        }

        // Items area
        List<ShopCatalog.Entry> items = getCategoryItems();

        // Page indicator
        int totalPages = Math.max(1, (items.size() + 5) / 6);
        graphics.method_51433(this.field_22793, "< Anterior   " + (pageOffset + 1) + "/" + totalPages + "   Siguiente >", dialogX + 12, dialogY + 236, 0xFFFFFFFF, false);

        // Draw items: 3x2 grid per page
        final int start = pageOffset * 6;
        for (int i = 0; i < 6; i++) {
            int itemIdx = start + i;
            int col = i % 3, row = i / 3;
            int x = dialogX + 8 + col * 79;
            int y = dialogY + 68 + row * 80;

            // Slots past the end of the list still draw an unavailable card, so a partly filled
            // last page keeps the full 3x2 grid.
            if (itemIdx >= items.size()) {
                OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("card_unavailable.png"), x, y, 76, 76);
                continue;
            }
            ShopCatalog.Entry entry = items.get(itemIdx);
            int effPrice = getEffectivePrice(entry.basePrice());
            // The selected highlight takes priority, so an unaffordable selected card still shows
            // as selected.
            String cardSprite = itemIdx == selectedIndex ? "card_selected.png" : currentCoins < effPrice ? "card_unavailable.png" : "card_normal.png";
            OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset(cardSprite), x, y, 76, 76);
            class_2960 sprite = approvedSprite(entry);
            if (sprite != null) {
                OdysseyGuiGraphicsHelper.drawTextureExact(graphics, sprite, x + 26, y + 8, 24, 24);
            } else {
                graphics.method_51445(getItemStackFor(entry.itemId()), x + 30, y + 10);
            }
            graphics.method_25300(this.field_22793, this.field_22793.method_27523(entry.displayName(), 66), x + 38, y + 38, 0xFFEAF7FF);
            OdysseyGuiGraphicsHelper.drawTextureExact(graphics, shopAsset("icon_coin.png"), x + 17, y + 55, 8, 8);
            graphics.method_51433(this.field_22793, Integer.toString(effPrice), x + 28, y + 55, 0xFFFFD470, false);
        }

        // Right panel: item detail
        ShopCatalog.Entry selected = selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
        // The daily cap is only displayed; the client checks nothing but the coin balance before
        // an exchange.
        if (isExchangeTab()) {
            graphics.method_25300(this.field_22793, "Casa de cambio", dialogX + 313, dialogY + 78, 0xFFFFD470);
            graphics.method_25300(this.field_22793, "1 Pok\u00e9coin = " + exchangeRate + " CobbleDollars", dialogX + 313, dialogY + 104, 0xFFEAF7FF);
            graphics.method_25300(this.field_22793, "Tope diario: " + exchangeDailyCap + " Pok\u00e9coins", dialogX + 313, dialogY + 122, 0xFFB5C6D4);
        } else if (selected != null) {
            int qty = quantity;
            int effPrice = getEffectivePrice(selected.basePrice());
            graphics.method_51433(this.field_22793, "Total: " + (effPrice * qty), dialogX + 252, dialogY + 236, 0xFFFFD470, false);
            class_2960 selectedSprite = approvedSprite(selected);
            if (selectedSprite != null) {
                OdysseyGuiGraphicsHelper.drawTextureExact(graphics, selectedSprite, dialogX + 298, dialogY + 56, 32, 32);
            } else {
                graphics.method_51445(getItemStackFor(selected.itemId()), dialogX + 302, dialogY + 60);
            }
            graphics.method_25300(this.field_22793, this.field_22793.method_27523(selected.displayName(), 110), dialogX + 313, dialogY + 105, 0xFFFFD470);
            List<class_5481> descLines = this.field_22793.method_1728(class_2561.method_43470(selected.description()), 112);
            // Descriptions are wrapped at 112 pixels and cut to two lines, so any further text is
            // not shown.
            for (int i = 0; i < Math.min(2, descLines.size()); i++) {
                graphics.method_51430(this.field_22793, descLines.get(i), dialogX + 258, dialogY + 119 + i * 9, 0xFFB5C6D4, false);
            }
            graphics.method_51433(this.field_22793, effPrice + " PC / unidad", dialogX + 258, dialogY + 140, 0xFFEAF7FF, false);
        }

        // Quantity selector
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("control_normal.png"), dialogX + 262, dialogY + 150, 23, 20);
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("quantity.png"), dialogX + 289, dialogY + 150, 46, 20);
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset("control_normal.png"), dialogX + 339, dialogY + 150, 23, 20);
        OdysseyGuiGraphicsHelper.drawTextureExact(graphics, shopAsset("icon_minus.png"), dialogX + 270, dialogY + 156, 8, 8);
        OdysseyGuiGraphicsHelper.drawTextureExact(graphics, shopAsset("icon_plus.png"), dialogX + 347, dialogY + 156, 8, 8);
        graphics.method_25300(this.field_22793, "x" + quantity, dialogX + 312, dialogY + 156, 0xFFEAF7FF);

        // Buy button
        boolean enabled = isExchangeTab()
                ? (!purchasePending && currentCoins >= quantity)
                : (selected != null && !purchasePending && currentCoins >= getEffectivePrice(selected.basePrice()) * quantity);
        OdysseyGuiGraphicsHelper.drawShop9Slice(graphics, shopAsset(enabled ? "buy_normal.png" : "buy_disabled.png"), dialogX + 255, dialogY + 192, 116, 25);
        // The enabled look is only visual: the click handler runs its own checks, and
        // executePurchase and executeExchange repeat the guards.
        graphics.method_25300(this.field_22793, purchasePending ? "PROCESANDO" : isExchangeTab() ? "VENDER" : "COMPRAR", dialogX + 313, dialogY + 201, enabled ? 0xFFFFFFFF : 0xFF8396A3);

        // Feedback
        if (!feedbackMessage.isEmpty() && System.currentTimeMillis() < feedbackTime) {
            // Drawn at a y offset of 258, just below the 256-pixel dialog, and clipped to 340
            // pixels wide.
            graphics.method_51433(this.field_22793, this.field_22793.method_27523(feedbackMessage, 340), dialogX + 12, dialogY + 258, 0xFFFFFFFF, false);
        }
    }

    private class_1799 getItemStackFor(String itemId) {
        // An id that does not parse goes straight to the fallback stack, as does a lookup that
        // returns class_1802.field_8162.
        class_2960 id = class_2960.method_12829(itemId);
        if (id != null) {
            class_1792 item = class_7923.field_41178.method_10223(id);
            if (item != class_1802.field_8162) return new class_1799(item);
        }
        return new class_1799(class_1802.field_8687);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Zero vertical scroll is reported as unhandled; negative scroll moves to the next page
        // and positive to the previous one.
        if (scrollY == 0) return false;
        changePage(scrollY < 0 ? 1 : -1);
        return true;
    }

    private void changePage(int direction) {
        List<ShopCatalog.Entry> items = getCategoryItems();
        // Last valid page index: 13 items gives 12 / 6 = 2; an empty list gives -1 / 6, which Java
        // truncates to 0, so it stays on page 0.
        int maxPage = Math.max(0, (items.size() - 1) / 6);
        pageOffset = Math.max(0, Math.min(maxPage, pageOffset + direction));
        // Selection jumps to the first card of the resulting page even when clamping kept the page
        // unchanged, so scrolling past the last page still clears the chosen card and quantity.
        selectedIndex = pageOffset * 6;
        quantity = 1;
    }

    // Mouse input in dialog-local coordinates
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; other buttons are reported as unhandled.
        if (button != 0) return false;
        final int dialogX = (this.field_22789 - DIALOG_W) / 2;
        final int dialogY = (this.field_22790 - DIALOG_H) / 2;
        final int mx = (int) mouseX;
        final int my = (int) mouseY;
        // Dialog-local coordinates let every hit box below use the same offsets as render.
        final int localX = mx - dialogX;
        final int localY = my - dialogY;

        // Close button (349,5)-(379,38)
        if (localX >= 349 && localX < 379 && localY >= 5 && localY < 38) {
            this.method_25419();
            return true;
        }

        // Category tabs (43-64)
        if (localY >= 43 && localY < 64) {
            // The localX < 8 check is needed because Java integer division truncates toward zero:
            // localX = 5 would give (5 - 8) / 48 = 0 and select the first tab.
            int tab = localX < 8 ? -1 : (localX - 8) / 48;
            // The fifth tab is clickable only when the exchange is enabled, which keeps
            // selectedCategory below 4 otherwise.
            if (tab >= 0 && tab < (exchangeEnabled ? 5 : 4)) {
                selectedCategory = tab;
                pageOffset = 0;
                selectedIndex = 0;
                quantity = 1;
                return true;
            }
        }

        // Prev/Next page
        if (localY >= 228 && localY < 251 && localX >= 8 && localX < 242) {
            changePage(localX < 105 ? -1 : 1);
            return true;
        }

        // Item grid: 3 cols x 2 rows
        List<ShopCatalog.Entry> items = getCategoryItems();
        int start = pageOffset * 6;
        for (int i = 0; i < 6; i++) {
            int col = i % 3, row = i / 3;
            int x = 8 + col * 79;
            int y = 68 + row * 80;
            // Only populated cards are selectable; clicks on empty slots fall through to the later
            // checks.
            if (localX >= x && localX < x + 76 && localY >= y && localY < y + 76 && start + i < items.size()) {
                selectedIndex = start + i;
                quantity = 1;
                return true;
            }
        }

        // Quantity decrement / increment
        if (localX >= 262 && localX < 285 && localY >= 150 && localY < 170) {
            quantity = Math.max(1, quantity - 1);
            return true;
        }
        if (localX >= 339 && localX < 362 && localY >= 150 && localY < 170) {
            // Capped at 64 whatever the balance; affordability is checked only when buying.
            quantity = Math.min(64, quantity + 1);
            return true;
        }

        // Checked before the purchase branch because both use the same rectangle; on the exchange
        // tab the item list is empty, so the purchase branch could not run anyway.
        if (isExchangeTab() && localX >= 255 && localX < 371 && localY >= 192 && localY < 217) {
            executeExchange();
            return true;
        }

        // Buy button (255,192)-(371,217) in local coordinates
        if (localX >= 255 && localX < 371 && localY >= 192 && localY < 217
                && selectedIndex >= 0 && selectedIndex < items.size()) {
            // The price is recomputed from the catalog entry at click time rather than taken from
            // what render last drew.
            ShopCatalog.Entry entry = items.get(selectedIndex);
            int effPrice = getEffectivePrice(entry.basePrice());
            executePurchase(entry, quantity, effPrice * quantity);
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() { return false; }
}
