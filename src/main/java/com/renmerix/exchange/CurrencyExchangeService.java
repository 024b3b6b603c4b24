/*
 * Sells a player's Pokécoins for CobbleDollars, under a per-player daily cap that saved data
 * tracks by UTC day. exchange checks availability, amount, cap and balance, then credits
 * CobbleDollars by reflection on the player object, and then claims the cap allowance in the
 * ledger. It deducts Pokécoins only after both of those succeed; if the claim falls short, it
 * tries to take the credit back. Every outcome goes through respond, which messages the player in
 * chat and sends a result payload with the current coin balance.
 */
package com.renmerix.exchange;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.CurrencyExchangeConfig;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.network.ShopPurchaseResultPayload;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.ZoneOffset;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class CurrencyExchangeService {
    private static final String LEDGER_SOURCE = "currency_exchange";
    private static final String PLAYER_API = "fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer";

    private CurrencyExchangeService() {
    }

    public static CurrencyExchangeConfig config() {
        CurrencyExchangeConfig config = RenmeRix.configService().config().currencyExchange;
        // A missing currencyExchange section falls back to a default-constructed config instead of
        // null.
        return config == null ? new CurrencyExchangeConfig() : config;
    }

    public static boolean isAvailable() {
        return config().enabled
                && FabricLoader.getInstance().isModLoaded("cobbledollars")
                && playerApiPresent();
    }

    public static boolean exchange(class_3222 player, int amount) {
        if (!isAvailable()) {
            return respond(player, false, "La Casa de cambio no está disponible: falta CobbleDollars.");
        }
        CurrencyExchangeConfig config = config();
        if (amount <= 0) {
            return respond(player, false, "La cantidad debe ser mayor que cero.");
        }
        if (amount > 1_000_000) {
            return respond(player, false, "Cantidad de cambio inválida.");
        }
        int rate = config.rate();
        int dailyCap = config.dailyCap();
        // The cap resets on the UTC calendar day, whatever the server's local timezone is.
        long day = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        OdysseySavedData data = OdysseySavedData.get(player.field_13995);
        int used = data.dailyCoinsUsed(player.method_5667(), LEDGER_SOURCE, day);
        // This is an early check on a count that can change before the claim below, so the claim's
        // return value is checked again.
        if (!CurrencyExchangeRules.isWithinDailyCap(used, amount, dailyCap)) {
            return respond(player, false, "Alcanzarías el tope diario de " + dailyCap
                    + " Pokécoins (hoy llevas " + used + ").");
        }
        int coins = RenmeRix.profiles()
                .getOrCreate(player.field_13995, player.method_5667())
                .pokecoins();
        if (coins < amount) {
            return respond(player, false, "No tienes suficientes Pokécoins.");
        }
        int dollars = CurrencyExchangeRules.dollarsFor(amount, rate);
        // The credit happens before any Pokécoins are removed, so a failed credit leaves the
        // balance untouched. A non-positive rate makes dollarsFor return 0, which is rejected
        // here.
        if (dollars <= 0 || !creditCobbleDollars(player, dollars)) {
            return respond(player, false,
                    "No se pudo acreditar CobbleDollars. No se descontaron Pokécoins.");
        }
        // claimDailyCoins returns how much it recorded. Anything short of the full amount means
        // the cap was reached in the meantime, so the credit is reversed by crediting the negative
        // amount.
        int consumed = data.claimDailyCoins(player.method_5667(), LEDGER_SOURCE, amount, dailyCap, day);
        if (consumed != amount) {
            creditCobbleDollars(player, -dollars);
            return respond(player, false, "El límite diario cambió; intenta de nuevo.");
        }
        RenmeRix.profiles().addPokecoins(player.field_13995, player.method_5667(), -amount);
        return respond(player, true, "Vendiste " + amount + " Pokécoins por "
                + dollars + " CobbleDollars.");
    }

    /**
     * Passing false for initialization checks that the class exists without running its static
     * initializers; any Throwable, including linkage errors, counts as absent.
     */
    private static boolean playerApiPresent() {
        try {
            Class.forName(PLAYER_API, false, CurrencyExchangeService.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the BigInteger balance, adds delta (negative for a reversal) and refuses to write a
     * negative result. For example, a balance of 50 with a delta of -80 gives -30, so nothing is
     * written and false is returned. Any reflection failure also returns false.
     */
    private static boolean creditCobbleDollars(class_3222 player, int delta) {
        try {
            Class<?> api = Class.forName(PLAYER_API);
            if (!api.isInstance(player)) {
                return false;
            }
            Method get = api.getMethod("cobbleDollars$getCobbleDollars");
            Method set = api.getMethod("cobbleDollars$setCobbleDollars", BigInteger.class);
            BigInteger old = (BigInteger) get.invoke(player);
            BigInteger next = old.add(BigInteger.valueOf(delta));
            if (next.signum() < 0) {
                return false;
            }
            set.invoke(player, next);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean respond(class_3222 player, boolean success, String message) {
        // The coins are read after any deduction, so the payload carries the post-exchange
        // balance.
        int coins = RenmeRix.profiles()
                .getOrCreate(player.field_13995, player.method_5667())
                .pokecoins();
        // §a (green) marks success and §c (red) marks failure in Minecraft's formatting codes.
        player.method_43496(class_2561.method_43470((success ? "§a" : "§c") + message));
        ServerPlayNetworking.send(
                player,
                new ShopPurchaseResultPayload(success, coins, message));
        // Returning success lets callers write return respond(...) in a single statement.
        return success;
    }
}
