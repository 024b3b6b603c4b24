/*
 * Runs a server-side shop. open() records a per-player session and sends the client a price
 * catalog, and buyItem() then checks each purchase against that session before it takes coins and
 * hands out items. open() must come first, because a purchase without a live session (ten minutes,
 * same dimension) is refused. Prices come from the economy config but are offered only for
 * ShopCatalog.DEFAULTS entries. The session keeps a snapshot of those prices and the remote tax,
 * so a purchase fails if either has changed since opening.
 */
package com.renmerix.shop;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.EconomyConfig;
import com.renmerix.core.api.ConfigService;
import com.renmerix.exchange.CurrencyExchangeService;
import com.renmerix.network.OpenShopPayload;
import com.renmerix.network.ShopPurchaseResultPayload;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class ShopService {
    /**
     * Keyed weakly by player object, so a session does not keep a player alive. A new open()
     * replaces the old session, and buying never removes it, so one open allows several purchases.
     */
    private static final Map<class_3222, Session> SESSIONS = new WeakHashMap<>();

    public static EconomyConfig economy() {
        ConfigService service = RenmeRix.configService();
        // Falls back to a fresh EconomyConfig when the service or its economy section is missing,
        // so callers never receive null here.
        return service != null && service.config().economy != null ? service.config().economy : new EconomyConfig();
    }

    public static String catalogJson() {
        List<ShopCatalog.Entry> result = new ArrayList<>();
        Map<String, Integer> prices = economy().shopPrices;
        // An entry is listed only if it is in DEFAULTS, has a configured price from 0 to
        // 1,000,000, and its id parses and resolves to a registered item other than
        // class_1802.field_8162. The output carries the configured price, and with no price map
        // the result is an empty JSON array.
        if (prices != null) for (ShopCatalog.Entry entry : ShopCatalog.DEFAULTS) {
            Integer price = prices.get(entry.itemId());
            class_2960 id = class_2960.method_12829(entry.itemId());
            if (price != null && price >= 0 && price <= 1_000_000 && id != null && class_7923.field_41178.method_10250(id) && class_7923.field_41178.method_10223(id) != class_1802.field_8162) {
                result.add(new ShopCatalog.Entry(entry.itemId(), entry.displayName(), entry.category(), price, entry.description()));
            }
        }
        return new Gson().toJson(result);
    }

    public static void open(class_3222 player, boolean phone, class_2338 anchor) {
        // Stores an immutable copy of the anchor and a snapshot of the prices, so later config
        // edits are caught in buyItem instead of being applied silently. The session expires
        // 600,000 ms after opening.
        SESSIONS.put(player, new Session(phone, anchor == null ? null : anchor.method_10062(), player.method_37908().method_27983(), System.currentTimeMillis() + 10 * 60_000L,
                economy().shopPrices == null ? Map.of() : new HashMap<>(economy().shopPrices), remoteTaxPercent()));
        int coins = RenmeRix.profiles().getOrCreate(player.field_13995, player.method_5667()).pokecoins();
        boolean exchangeEnabled = CurrencyExchangeService.isAvailable();
        ServerPlayNetworking.send(player, new OpenShopPayload(coins, phone, remoteTaxPercent(), catalogJson(),
                exchangeEnabled, exchangeEnabled ? CurrencyExchangeService.config().rate() : 0, exchangeEnabled ? CurrencyExchangeService.config().dailyCap() : 0));
    }

    public static boolean buyItem(class_3222 player, String itemIdStr, int quantity, boolean fromPhone) {
        if (quantity <= 0 || quantity > 64) return respond(player, false, "Cantidad de compra inválida.");
        Session session = SESSIONS.get(player);
        if (session == null || session.expires() < System.currentTimeMillis() || session.dimension() != player.method_37908().method_27983()) return respond(player, false, "Vuelve a abrir la tienda.");
        // The session's channel overrides the argument, so the phone surcharge depends on how the
        // shop was actually opened, not on what the request says.
        fromPhone = session.phone();
        // Phone sessions need the phone in hand. Block sessions need the player within 8 blocks
        // (squared distance 64) of the anchor, with the shop block still standing there.
        if (fromPhone) {
            if (!OdysseyPhoneItem.isHoldingPhone(player)) return respond(player, false, "Necesitas el teléfono en la mano.");
        } else if (session.anchor() == null || player.method_5707(class_243.method_24953(session.anchor())) > 64.0 || !player.method_37908().method_8320(session.anchor()).method_27852(OdysseyBlocks.ODYSSEY_SHOP_BLOCK)) return respond(player, false, "Acércate a la tienda.");
        Map<String, Integer> prices = economy().shopPrices;
        // Repeats catalogJson's rules against the live config, because the item id arrives from
        // the client.
        if (prices == null || !prices.containsKey(itemIdStr) || prices.get(itemIdStr) == null || prices.get(itemIdStr) < 0 || prices.get(itemIdStr) > 1_000_000 || ShopCatalog.DEFAULTS.stream().noneMatch(entry -> entry.itemId().equals(itemIdStr)))
            return respond(player, false, "Este artículo no está a la venta.");
        // Any change to the price or the tax since open() forces a reopen, so the player never
        // pays an amount that was not shown.
        if (!Objects.equals(session.quotedPrices().get(itemIdStr), prices.get(itemIdStr)) || session.tax() != remoteTaxPercent())
            return respond(player, false, "Los precios cambiaron. Vuelve a abrir la tienda.");

        int basePrice = prices.get(itemIdStr);
        int taxPercent = remoteTaxPercent();
        // Only phone purchases pay the tax; counter purchases use a rate of 0.
        int pricePerItem = ShopPricing.unitPrice(basePrice, fromPhone ? taxPercent : 0);
        int totalCost = pricePerItem * quantity;
        int currentCoins = RenmeRix.profiles().getOrCreate(player.field_13995, player.method_5667()).pokecoins();
        if (currentCoins < totalCost) {
            String source = fromPhone ? " (Con recargo de teléfono)" : "";
            return respond(player, false, "No tienes suficientes Pokémonedas. Cuesta "
                    + totalCost + source + " pero tienes " + currentCoins + ".");
        }

        class_2960 loc = class_2960.method_12829(itemIdStr);
        if (loc == null) return respond(player, false, "Artículo inválido en el registro.");
        class_1792 item = class_7923.field_41178.method_10223(loc);
        if (item == class_1802.field_8162) return respond(player, false, "Artículo inválido en el registro.");

        class_1799 prototype = new class_1799(item);
        int space = 0;
        // Counts how many units fit in the main inventory: each empty slot adds a full stack of
        // this item, and each mergeable stack adds its free room. With a max stack of 16, one slot
        // holding 10 plus two empty slots gives 6 + 16 + 16 = 38.
        for (class_1799 slot : player.method_31548().field_7547) {
            if (slot.method_7960()) space += prototype.method_7914();
            else if (class_1799.method_31577(slot, prototype)) space += Math.max(0, slot.method_7914() - slot.method_7947());
        }
        if (space < quantity) return respond(player, false, "No tienes espacio suficiente en el inventario.");

        // Coins are taken only after every check has passed. Anything the inventory refuses during
        // delivery is dropped at the player.
        RenmeRix.profiles().addPokecoins(player.field_13995, player.method_5667(), -totalCost);
        class_1799 stack = new class_1799(item, quantity);
        String purchasedName = stack.method_7964().getString();
        int remaining = quantity;
        // Delivers in pieces no larger than one stack, so 40 of a 16-stack item arrive as 16, 16
        // and 8.
        while (remaining > 0) {
            int count = Math.min(remaining, stack.method_7914());
            class_1799 delivery = new class_1799(item, count);
            if (!player.method_31548().method_7394(delivery)) player.method_7328(delivery, false);
            remaining -= count;
        }
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14627, class_3419.field_15248, 1.0F, 1.0F);

        String taxMsg = fromPhone ? " §e(+" + taxPercent + "% recargo)" : "";
        return respond(player, true, "¡Has comprado " + quantity + "x " + purchasedName + " por " + totalCost + " Pokémonedas!" + taxMsg);
    }

    /**
     * Clamped to 0–500: a configured 750 becomes 500, and -5 becomes 0.
     */
    public static int remoteTaxPercent() { return Math.max(0, Math.min(500, economy().remoteShopTaxPercent)); }

    private static boolean respond(class_3222 player, boolean success, String message) {
        // Reads the balance after any deduction, so the client sees the updated coins. It returns
        // the flag so callers can end with return respond(...).
        int coins = RenmeRix.profiles().getOrCreate(player.field_13995, player.method_5667()).pokecoins();
        player.method_43496(class_2561.method_43470((success ? "§a" : "§c") + message));
        ServerPlayNetworking.send(player, new ShopPurchaseResultPayload(success, coins, message));
        return success;
    }

    /**
     * Holds what one open() quoted: the channel, the anchor, the dimension, the expiry in epoch
     * ms, and the prices and tax shown.
     */
    private record Session(boolean phone, class_2338 anchor, class_5321<class_1937> dimension, long expires, Map<String, Integer> quotedPrices, int tax) {}
}
