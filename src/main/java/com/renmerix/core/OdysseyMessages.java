/*
 * Turns MiniMessage-formatted strings into vanilla text components and offers ready-made game
 * messages built on top of them. The single-argument mm converts a raw string once and caches the
 * result by that exact string. The varargs mm escapes string arguments, fills them in with
 * String.format, and converts the result on every call without caching. Conversion goes from
 * Adventure component to Gson JSON to the vanilla text codec. If Adventure cannot be set up or any
 * step fails, the text is used as plain text with its tags stripped. Adventure setup is lazy and
 * shared by every caller, and a setup failure turns it off for good.
 */
package com.renmerix.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.minecraft.class_2561;
import net.minecraft.class_8824;

/**
 * Adventure MiniMessage helper.
 * Messages are converted to the vanilla text component {@code net.minecraft.class_2561}.
 */
public final class OdysseyMessages {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private OdysseyMessages() {
    }

    /**
     * Created lazily by initAdventure and read without a lock, so it is volatile; it is null until
     * the first conversion needs it.
     */
    private static volatile MiniMessage miniMessage;
    private static volatile GsonComponentSerializer gsonSerializer;
    /**
     * Starts true and is only ever set to false, after a setup failure. From then on initAdventure
     * returns false at once and never retries.
     */
    private static volatile boolean adventureAvailable = true;

    /**
     * Uses double-checked locking. The unlocked checks give a fast path once both serializers
     * exist. The second check inside the lock stops two racing threads from both creating them.
     * Catching Throwable also covers Errors, such as those raised when a class cannot be loaded,
     * not just exceptions.
     */
    private static boolean initAdventure() {
        if (!adventureAvailable) return false;
        if (miniMessage != null && gsonSerializer != null) return true;
        synchronized (OdysseyMessages.class) {
            if (miniMessage != null && gsonSerializer != null) return true;
            try {
                miniMessage = MiniMessage.miniMessage();
                gsonSerializer = GsonComponentSerializer.gson();
                return true;
            } catch (Throwable t) {
                // Only the throwable's message is logged, not its stack trace, and this happens at
                // most once per failed setup.
                RenmeRix.LOGGER.warn("Adventure MiniMessage serializer no pudo inicializarse, usando fallback textual: {}", t.getMessage());
                adventureAvailable = false;
                return false;
            }
        }
    }

    /**
     * Keyed by the exact raw MiniMessage string and never cleared, so each distinct string stays
     * cached for the life of the class. The same stored component instance is handed to every
     * caller asking for that string.
     */
    private static final Map<String, class_2561> CACHE = new ConcurrentHashMap<>();

    /**
     * Only for fixed strings; text that changes per call should go through the varargs overload so
     * it does not pile up in the cache. A call with just a string resolves here rather than to the
     * varargs form, because Java prefers the non-varargs overload.
     */
    public static class_2561 mm(String rawMiniMessage) {
        // Null, empty and whitespace-only input all return method_43473 directly and never reach
        // the cache.
        if (rawMiniMessage == null || rawMiniMessage.isBlank()) {
            return class_2561.method_43473();
        }
        // ConcurrentHashMap runs convert at most once per key, even when threads race on the same
        // new string. Convert never returns null, so every call stores an entry.
        return CACHE.computeIfAbsent(rawMiniMessage, OdysseyMessages::convert);
    }

    /**
     * Tries the full Adventure path first and falls through to plain text on any failure.
     */
    private static class_2561 convert(String key) {
        if (initAdventure()) {
            try {
                // 1. Adventure Component
                Component advComp = miniMessage.deserialize(key);
                // 2. Serialize to JSON
                String json = gsonSerializer.serialize(advComp);
                // 3. Parse to JsonElement
                JsonElement elem = JsonParser.parseString(json);
                // 4. Parse to Vanilla Minecraft Component using the vanilla text codec
                DataResult<class_2561> result = class_8824.field_46597.parse(JsonOps.INSTANCE, elem);
                // A codec error leaves the result empty. Control then falls through to the
                // plain-text fallback instead of returning nothing.
                if (result.result().isPresent()) {
                    return result.result().get();
                }
            } catch (Throwable ignored) {}
        }
        // Used when Adventure is unavailable, the codec rejects the JSON, or any step throws. For
        // example, "<red>✕ Lleno</red>" becomes the plain text "✕ Lleno" with no colour.
        return class_2561.method_43470(stripTags(key));
    }

    /**
     * Removes every run from '<' to the next '>', whether or not it is a valid tag. Null gives the
     * empty string. For example, "a <b> c" becomes "a  c".
     */
    public static String stripTags(String input) {
        return input == null ? "" : input.replaceAll("<[^>]*>", "");
    }

    /**
     * Formats a MiniMessage template with printf-style placeholders. Each call converts fresh,
     * because the formatted text differs per call and would otherwise grow the cache without
     * bound.
     */
    public static class_2561 mm(String template, Object... args) {
        if (template == null || template.isBlank()) {
            return class_2561.method_43473();
        }
        // With no arguments, the template is treated as a fixed string and goes through the cached
        // path.
        if (args == null || args.length == 0) {
            return mm(template);
        }
        try {
            // Arguments are substituted before MiniMessage parsing. Tags inside string argument
            // values are escaped so they show as text. The formatted text is not cached.
            Object[] safeArgs = args.clone();
            // Escaping only happens when Adventure is available. Otherwise string arguments go in
            // unescaped, and any tags in them are later removed by stripTags in the fallback.
            if (initAdventure()) {
                for (int i = 0; i < safeArgs.length; i++) {
                    // Only String arguments are escaped; numbers and other objects are formatted
                    // as they are. For example, a name "<red>X" becomes "\<red>X" and is shown
                    // with its angle brackets rather than turning the text red.
                    if (safeArgs[i] instanceof String s) safeArgs[i] = miniMessage.escapeTags(s);
                }
            }
            // Escaping happens before formatting, so argument text is never read as a tag. A
            // template with a stray '%' or a placeholder that does not match its argument throws
            // here.
            String formatted = String.format(template, safeArgs);
            return convert(formatted);
        } catch (Throwable t) {
            // Any failure, including a bad format string, returns the raw template, tags and
            // placeholders included, through method_43470.
            return class_2561.method_43470(template);
        }
    }

    // --- Custom Styled Prefixes ---
    // Combate Max - Rosa y Violeta
    public static final String COMBATE_MAX_PREFIX = "<gradient:#ff1493:#9b4dff><bold>Combate Max</bold></gradient> ";

    // Power Spot - Orquídea y Morado
    public static final String POWER_SPOT_PREFIX = "<gradient:#da70d6:#ba55d3><bold>Power Spot</bold></gradient> ";

    // Poképarada - Azul Cielo y Azul
    public static final String POKESTOP_PREFIX = "<gradient:#00bfff:#1e90ff><bold>Poképarada</bold></gradient> ";

    // Gimnasio - Naranja y Naranja Rojizo
    public static final String GYM_PREFIX = "<gradient:#ff9900:#ff5500><bold>Gimnasio</bold></gradient> ";

    // Team GO Rocket - Rojo Vibrante y Carmesí Oscuro
    public static final String ROCKET_PREFIX = "<gradient:#ff2222:#880000><bold>Team GO Rocket</bold></gradient> ";

    // Ruleta - Dorado y Naranja
    public static final String ROULETTE_PREFIX = "<gradient:#ffd700:#ff8c00><bold>Ruleta</bold></gradient> ";

    // Móvil Odyssey - Turquesa y Azul Cielo
    public static final String PHONE_PREFIX = "<gradient:#00ffcc:#0099ff><bold>Móvil Odyssey</bold></gradient> ";

    // --- Combate Max Specific Messages ---

    public static class_2561 maxBattleCooldown(long minutes, long seconds) {
        // %02d pads both parts to two digits. For example, minutes 4 and seconds 5 show as
        // "04:05"; long arguments are accepted by %d.
        return mm(COMBATE_MAX_PREFIX + "<red>⏳ Este Power Spot está en enfriamiento tras su derrota (%02d:%02d restantes).</red>", minutes, seconds);
    }

    public static class_2561 maxBattleCooldownShort() {
        return mm(COMBATE_MAX_PREFIX + "<red>✕ El Power Spot está en enfriamiento.</red>");
    }

    public static class_2561 maxBattleInProgress() {
        return mm(COMBATE_MAX_PREFIX + "<red>✕ Ya hay un combate en curso en este Power Spot. Espera a que termine.</red>");
    }

    public static class_2561 maxBattleArenasFull() {
        // The "4/4" arena count is literal text and does not follow any arena limit.
        return mm(COMBATE_MAX_PREFIX + "<red>✕ Todas las arenas del estadio (4/4) están ocupadas simultáneamente. Espera un momento.</red>");
    }

    public static class_2561 maxBattleLobbyFull() {
        return mm(COMBATE_MAX_PREFIX + "<red>✕ El lobby para esta incursión está lleno.</red>");
    }

    public static class_2561 maxBattleMpInsufficient(int cost, int current) {
        // Both numbers are inserted as plain integers. For example, cost 50 and current 20 read
        // "50 Partículas Max" and "20 MP".
        return mm(COMBATE_MAX_PREFIX + "<red>✕ Necesitas <gold>%d Partículas Max (MP)</gold> para unirte. Tienes: <yellow>%d MP</yellow></red>", cost, current);
    }

    public static class_2561 maxBattleMpPaid(int cost) {
        return mm(COMBATE_MAX_PREFIX + "<light_purple>✦ -%d Partículas Max (MP) abonadas.</light_purple>", cost);
    }

    public static class_2561 maxBattleLobbyLeft(int refund) {
        return mm(COMBATE_MAX_PREFIX + "<green>✔ Has salido del lobby. Reembolsados <yellow>+%d MP</yellow>.</green>", refund);
    }

    public static class_2561 maxBattleDimensionUnavailable() {
        return mm(COMBATE_MAX_PREFIX + "<red>✕ Error: Dimensión de estadio no disponible.</red>");
    }

    public static class_2561 maxBattleTeleportIntro(int arenaIndex, String bossName, boolean isGmax) {
        String form = isGmax ? "Gigamax" : "Dinamax";
        // Has no prefix. The form word is chosen from isGmax, and the boss name and form are
        // escaped like any string argument. The five-minute limit is literal text.
        return mm("<gold>⚔ <bold>¡ESTADIO POKÉMON MAX (Arena %d)!</bold></gold> <light_purple>Desafía a <yellow>%s %s</yellow></light_purple> <dark_gray>(Tiempo: <yellow>5 minutos</yellow>)</dark_gray>", arenaIndex, bossName, form);
    }

    public static class_2561 maxBattleExitHint() {
        return mm("<dark_gray>(Pisa la zona de salida detrás de ti o usa <aqua>/odyssey leave</aqua> para salir)</dark_gray>");
    }

    public static class_2561 maxBattleReturnedOverworld() {
        return mm(COMBATE_MAX_PREFIX + "<green>✔ Has salido del estadio y regresado al Overworld.</green>");
    }

    public static class_2561 maxBattleReturnedPowerSpot() {
        return mm(COMBATE_MAX_PREFIX + "<green>✔ Has regresado al Power Spot.</green>");
    }

    public static class_2561 activityReturned() {
        // Uses the same string as activityReturnedOverworld, so both methods share one cache entry
        // and return the same component.
        return mm("<gradient:#ff1493:#9b4dff><bold>Odyssey</bold></gradient> <green>✔ Te hemos regresado a donde estabas.</green>");
    }

    public static class_2561 activityReturnedOverworld() {
        return mm("<gradient:#ff1493:#9b4dff><bold>Odyssey</bold></gradient> <green>✔ Te hemos regresado a donde estabas.</green>");
    }

    public static class_2561 maxBattleTimeExpired() {
        return mm(COMBATE_MAX_PREFIX + "<red>✕ ¡Se acabó el tiempo del Combate Max (5 minutos)! El Pokémon Max escapó.</red>");
    }

    public static class_2561 maxBattleVictory() {
        return mm(COMBATE_MAX_PREFIX + "<green>🏆 <bold>¡VICTORIA!</bold> ¡El Pokémon Max ha sido derrotado!</green>");
    }

    public static class_2561 maxBattleCatchPhaseStarted(String bossName) {
        // The 60 seconds and the one Honor Ball (MaxBattleArenaManager.HONOR_BALLS_PER_CATCH) are
        // literal text. Only the boss name is substituted.
        return mm(COMBATE_MAX_PREFIX + "<gradient:#ffd700:#ff8800><bold>¡FASE DE CAPTURA!</bold></gradient> <white>¡Tienes 60 segundos y 1 Honor Ball para capturar a </white><yellow>%s</yellow>!", bossName);
    }

    public static class_2561 maxBattleCatchPhaseBossBar(String bossName, String timeStr) {
        // The time string is escaped like the boss name, so it must be plain text; any tags in it
        // appear literally.
        return mm("<gradient:#00ff88:#00e5ff><bold>✦ FASE DE CAPTURA</bold></gradient> <dark_gray>| <white>¡Captura a <yellow>%s</yellow>!</white> <dark_gray>| <yellow>⏳ %s</yellow>", bossName, timeStr);
    }

    public static class_2561 maxBattleCatchPhaseSuccess(String bossName) {
        return mm(COMBATE_MAX_PREFIX + "<gradient:#00ff88:#00e5ff><bold>¡ENHORABUENA!</bold></gradient> <green>¡Has capturado con éxito a </green><yellow>%s</yellow>!", bossName);
    }

    public static class_2561 maxBattleCatchPhaseExpired() {
        return mm(COMBATE_MAX_PREFIX + "<yellow>El Pokémon se ha escapado. La fase de captura ha finalizado.</yellow>");
    }

    public static class_2561 maxBattleCatchBlocked() {
        return mm(COMBATE_MAX_PREFIX + "<red>✕ <bold>¡No puedes capturar al Jefe Max durante el combate!</bold> Debilítalo primero para desbloquear la fase de captura.</red>");
    }

    public static class_2561 maxBattleDefeat() {
        return mm(COMBATE_MAX_PREFIX + "<red>✕ <bold>¡DERROTA!</bold> Todos tus Pokémon han sido debilitados en el Combate Max. Has sido devuelto al Power Spot.</red>");
    }

    public static class_2561 maxBattleBossBar(int arenaIndex, String bossName, int curHp, int maxHp, String timeStr) {
        // The overload with HP adds a "(cur/max HP)" segment; for example, 120 and 300 show
        // "(120/300 HP)".
        return mm("<gradient:#ff1493:#9b4dff><bold>✦ COMBATE MAX (Arena %d)</bold></gradient> <dark_gray>| <yellow>%s</yellow> <gray>(%d/%d HP)</gray> <dark_gray>| <red>⏳ %s</red>", arenaIndex, bossName, curHp, maxHp, timeStr);
    }

    public static class_2561 maxBattleBossBar(int arenaIndex, String bossName, String timeStr) {
        // Same bar without the HP segment, for callers that have no health values.
        return mm("<gradient:#ff1493:#9b4dff><bold>✦ COMBATE MAX (Arena %d)</bold></gradient> <dark_gray>| <yellow>%s</yellow> <dark_gray>| <red>⏳ %s</red>", arenaIndex, bossName, timeStr);
    }

    public static class_2561 maxBattleActionBar(String bossName, String timeStr) {
        return mm("<gradient:#ff1493:#9b4dff><bold>✦ COMBATE MAX</bold></gradient> <dark_gray>- <yellow>%s</yellow> <dark_gray>| <red>⏳ %s</red> <dark_gray>| <gray>Salir: <aqua>/odyssey leave</aqua></gray>", bossName, timeStr);
    }

    public static class_2561 maxBattleVoidWarning() {
        return mm(COMBATE_MAX_PREFIX + "<gold>⚠ ¡Cuidado con el vacío del estadio!</gold>");
    }

    public static class_2561 maxBattlePokemonRestricted(String monName) {
        // The count of six Pokémon is literal text.
        return mm(COMBATE_MAX_PREFIX + "<red>✕ No puedes usar a <white>%s</white> en este Combate Max. Solo puedes usar los 6 Pokémon seleccionados para la incursión.</red>", monName);
    }
    public static class_2561 pokemonStationedRestricted(String monName) {
        return mm(POWER_SPOT_PREFIX + "<red>✕ No puedes enviar a <white>%s</white> porque está defendiendo un Gimnasio o Estacionado en un Power Spot.</red>", monName);
    }
    public static class_2561 pokemonRideRestricted(String monName) {
        return mm(POWER_SPOT_PREFIX + "<red>✕ No puedes montar a <white>%s</white> porque está asignado a un Gimnasio o Power Spot.</red>", monName);
    }
    public static class_2561 pokemonTradeRestricted() {
        return mm(POWER_SPOT_PREFIX + "<red>✕ No puedes intercambiar este Pokémon porque está asignado a un Gimnasio o Power Spot.</red>");
    }
    public static class_2561 pokemonReleaseRestricted() {
        return mm(POWER_SPOT_PREFIX + "<red>✕ No puedes liberar a este Pokémon porque está defendiendo un Gimnasio o Estacionado en un Power Spot.</red>");
    }
    public static class_2561 phoneRecallHint() {
        return mm("<dark_gray>(Usa tu Móvil Odyssey para retirarlo cuando desees volver a usarlo)</dark_gray>");
    }

    // --- Power Spot Specific Messages ---

    public static class_2561 powerSpotHarvest(int amount, int current, int max) {
        // For example, amount 10, current 40 and max 100 read "+10" and "[Saldo: 40/100 MP]".
        return mm(POWER_SPOT_PREFIX + "<light_purple>✦ ¡Has absorbido +%d Partículas Max (MP)! <white>[Saldo: <yellow>%d/%d MP</yellow>]</white></light_purple>", amount, current, max);
    }

    public static class_2561 powerSpotDailyLimit(int current, int max) {
        // The two-argument overload shows current and max; the one-argument overload below shows
        // only a per-day cap.
        return mm(POWER_SPOT_PREFIX + "<gold>✦ Has alcanzado el límite diario de Partículas Max (%d/%d MP).</gold>", current, max);
    }

    public static class_2561 powerSpotDailyLimit(int max) {
        return mm(POWER_SPOT_PREFIX + "<gold>✦ Has alcanzado el límite diario de recolección de Partículas Max (%d MP/día).</gold>", max);
    }

    public static class_2561 powerSpotWalletFull(int max) {
        return mm(POWER_SPOT_PREFIX + "<gold>✦ Tu billetera de Partículas Max está al tope de su capacidad (%d MP).</gold>", max);
    }

    public static class_2561 powerSpotStationedWithdrawn(int candyCount, String candyName) {
        // The count comes straight before the name with an "x". For example, 3 and a name N read
        // "3x N".
        return mm(POWER_SPOT_PREFIX + "<light_purple>✦ Pokémon retirado del Power Spot. ¡Recibiste <yellow>%dx %s</yellow>!</light_purple>", candyCount, candyName);
    }

    public static class_2561 powerSpotStationedNotFound() {
        return mm(POWER_SPOT_PREFIX + "<red>✕ No se encontró ningún Pokémon asignado en ese Power Spot.</red>");
    }

    public static class_2561 powerSpotStationedAlreadyHave() {
        return mm(POWER_SPOT_PREFIX + "<red>✕ Ya tienes un Pokémon asignado a este Power Spot.</red>");
    }

    public static class_2561 powerSpotStationedSlotEmpty(int slot) {
        // The slot number is shown exactly as passed, with no offset applied.
        return mm(POWER_SPOT_PREFIX + "<red>✕ No se encontró ningún Pokémon en el slot %d.</red>", slot);
    }

    public static class_2561 powerSpotStationedAssigned(String monName) {
        return mm(POWER_SPOT_PREFIX + "<green>✔ ¡%s ha sido asignado al Power Spot para protegerlo!</green>", monName);
    }

    // --- Poképarada Specific Messages ---

    public static class_2561 pokestopCreatedApproved() {
        return mm(POKESTOP_PREFIX + "<green>✔ ¡Poképarada oficial creada y aprobada con éxito!</green>");
    }

    public static class_2561 pokestopSubmittedApproval() {
        return mm(POKESTOP_PREFIX + "<yellow>ℹ Marcador colocado. Solicitud enviada para aprobación del Staff.</yellow>");
    }

    public static class_2561 pokestopRegistrationFailed(String reason) {
        // The reason is escaped, so tags inside it show as literal text and do not style the
        // message.
        return mm(POKESTOP_PREFIX + "<red>✕ No se pudo registrar la solicitud: %s</red>", reason);
    }

    public static class_2561 pokestopRejected(String reason) {
        return mm(POKESTOP_PREFIX + "<red>✕ Esta solicitud de Poképarada fue rechazada: %s</red>", reason);
    }

    public static class_2561 pokestopUnregistered() {
        return mm(POKESTOP_PREFIX + "<yellow>ℹ Marcador de Poképarada sin registrar. Usa Shift+clic o vuelve a colocarlo para registrarlo.</yellow>");
    }

    public static class_2561 pokestopInactive() {
        return mm(POKESTOP_PREFIX + "<gray>Poképarada no activa.</gray>");
    }

    // --- Team GO Rocket Specific Messages ---

    public static class_2561 rocketBalloonDescended(String title) {
        return mm(ROCKET_PREFIX + "<red>✦ ¡Un Globo del Team GO Rocket (%s) ha descendido sobre ti!</red>", title);
    }

    public static class_2561 rocketBalloonHint() {
        return mm("<dark_gray>(Mira al cielo y haz clic derecho en el globo para desafiarlo)</dark_gray>");
    }

    public static class_2561 rocketBalloonDefeated(String leaderName) {
        return mm(ROCKET_PREFIX + "<green>✔ ¡Has derrotado al %s!</green>", leaderName);
    }

    public static class_2561 rocketBalloonRewards() {
        // The reward amounts in this message are fixed text, unlike rocketVictoryRewards, which
        // takes its counts as arguments.
        return mm(ROCKET_PREFIX + "<gold>✦ Recompensa: <white>1x Super Componente Misterioso</white> y <yellow>+75 Pokécoins</yellow>.</gold>");
    }

    public static class_2561 rocketShadowDropped(String shadowSpecies) {
        return mm(ROCKET_PREFIX + "<light_purple>✦ ¡El Pokémon Oscuro (%s) ha caído al suelo para ser capturado!</light_purple>", shadowSpecies);
    }

    public static class_2561 rocketVictory(String leaderName) {
        return mm(ROCKET_PREFIX + "<green><bold>[VICTORIA ROCKET]</bold> ¡Has vencido a %s!</green>", leaderName);
    }

    public static class_2561 rocketVictoryRewards(int coins, int premierCount) {
        return mm(ROCKET_PREFIX + "<gold>✦ Recompensas: <yellow>+%d Pokémonedas</yellow>, <white>+%d Premier Balls</white></gold>", coins, premierCount);
    }

    public static class_2561 rocketShadowAppeared(String shadowSpecies, int level) {
        // The level is inserted with %d after "Nv.", and the species name is escaped.
        return mm(ROCKET_PREFIX + "<light_purple>✦ ¡Un <dark_purple>Shadow %s</dark_purple> (Nv. %d) ha aparecido para ser rescatado!</light_purple>", shadowSpecies, level);
    }

    public static class_2561 rocketPurifyBlocked() {
        return mm(ROCKET_PREFIX + "<red>✕ Primero debes derrotar a los invasores del Team GO Rocket antes de purificar.</red>");
    }

    public static class_2561 rocketPurifiedSuccess(int bonusCoins) {
        return mm(ROCKET_PREFIX + "<green>✔ ¡Poképarada purificada con éxito! Has recibido <gold>+%d Pokémonedas</gold> de bonificación.</green>", bonusCoins);
    }

    public static class_2561 rocketPurifySuccess(int bonusCoins) {
        // Delegates to rocketPurifiedSuccess, so both names produce identical text for the same
        // bonus.
        return rocketPurifiedSuccess(bonusCoins);
    }
}
