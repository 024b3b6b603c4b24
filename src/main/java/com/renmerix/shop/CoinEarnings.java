/*
 * Credits Pokécoins subject to a per-player daily cap. Saved data decides how much of the
 * requested amount still fits under today's cap in the "total" bucket. Only that granted part is
 * added to the profile. An online player whose amount was cut is told about the cap. It returns
 * the granted amount.
 */
package com.renmerix.shop;

import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class CoinEarnings {
    private CoinEarnings() {
    }

    public static int earn(MinecraftServer server, UUID player, int amount) {
        if (server == null || player == null || amount <= 0) {
            return 0;
        }
        // A negative configured cap is clamped to 0 before it is passed on.
        int cap = Math.max(0, ShopService.economy().maxDailyPokecoins);
        int granted = OdysseySavedData.get(server).claimDailyCoins(
                player,
                "total",
                amount,
                cap,
                LocalDate.now(ZoneOffset.UTC).toEpochDay()
        );
        if (granted > 0) {
            RenmeRix.profiles().addPokecoins(server, player, granted);
        }
        // For example, a request of 50 with 20 granted sends a message ending "(+20)". With 0
        // granted the bracket is left out.
        if (granted < amount) {
            class_3222 online = server.method_3760().method_14602(player);
            if (online != null) {
                online.method_43496(class_2561.method_43470("§6Llegaste al tope de " + cap
                        + " Pokécoins de hoy" + (granted > 0 ? " (+" + granted + ")" : "") + ". Mañana podrás ganar más."));
            }
        }
        return granted;
    }
}
