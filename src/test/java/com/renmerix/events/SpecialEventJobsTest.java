/*
 * /odyssey evento checks on one game with Steve as operator and Alex as a plain player. The lore
 * test takes Alex through two Willow chains in order. Each step is driven by repeating the same
 * iniciar command once its condition is met: spins recorded through ResearchService, berries in
 * the inventory, a won battle, a Pikachu in the party. The legacy test checks the unlock gates,
 * then starts Rayquaza on a new gym once an arena template file exists in the world folder, and
 * finally resets progress.
 */
package com.renmerix.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.research.ResearchService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /odyssey evento: the lore chains with Willow (activity, deliver, battle, party, rewards) and the legacy events. */
class SpecialEventJobsTest extends GameTest {
    @BeforeAll
    static void setUp() {
        start(null, "join Steve op", "join Alex");
    }

    @Test
    void loreChaptersAdvanceWithWillow() {
        // Four commands in one batch: status before anything, a start with no Willow nearby, the
        // second chain before the first is done, and an event id that does not exist.
        String out = run("Alex: /odyssey evento willow_origen estado", "Alex: /odyssey evento willow_origen iniciar",
                "Alex: /odyssey evento sombras_del_bosque iniciar", "Alex: /odyssey evento nada iniciar");
        assertTrue(out.contains("[to Alex] El origen de Willow: 0/3") && out.contains("gira 3 Pokeparadas y vuelve a hablar"), out);
        assertTrue(out.contains("[to Alex] Acércate al Profesor Willow para iniciar la investigación."), out);
        assertTrue(out.contains("[to Alex] Primero completa El origen de Willow."), out);
        // "nada" is rejected while the command is parsed, not by the event logic.
        assertTrue(out.contains("[to Alex] Incorrect argument for command"), out);

        // Activity: the first start accepts it, the spins count, the next start completes it.
        out = run("tp Alex 0 64 0", "Steve: /odyssey willow spawn", "Alex: /odyssey evento willow_origen iniciar",
                "Alex: /odyssey evento willow_origen iniciar");
        assertTrue(out.contains("[to Alex] Gira 3 Pokeparadas: 0/3"), out);
        // Three recorded spins meet the 0/3 requirement directly, with no real stops involved.
        for (int i = 0; i < 3; i++) {
            ResearchService.record(game.server(), game.player("Alex").method_5667(), "pokestop_spin");
        }
        // The first iniciar completes step 1. With 5 berries the next iniciar reports 5/8; with 10
        // it completes step 2 and takes 8, leaving the 2 that inv then shows.
        out = run("Alex: /odyssey evento willow_origen iniciar", "give Alex cobblemon:oran_berry 5",
                "Alex: /odyssey evento willow_origen iniciar", "give Alex cobblemon:oran_berry 5",
                "Alex: /odyssey evento willow_origen iniciar", "inv Alex");
        assertTrue(out.contains("Investigación: El origen de Willow — 1/3"), out);
        assertTrue(out.contains("Willow necesita bayas para sus experimentos. Tienes 5/8"), out);
        assertTrue(out.contains("Investigación: El origen de Willow — 2/3") && out.contains("2 cobblemon:oran_berry"), out);

        // Battle: a healthy Pokémon and room for the rival are needed; a lost battle can be retried.
        out = run("Alex: /odyssey evento willow_origen iniciar", "pokegive Alex eevee level=10",
                "Alex: /odyssey evento willow_origen iniciar", "place Steve gold_block 4 63 0",
                "Alex: /odyssey evento willow_origen iniciar", "Alex: /odyssey evento willow_origen iniciar",
                "battle Alex lose", "tick 2");
        assertTrue(out.contains("Necesitas un Pokémon sano en tu equipo."), out);
        assertTrue(out.contains("No hay espacio seguro para el rival junto a Willow."), out);
        assertTrue(out.contains("[to Alex] Un investigador quiere medir la fuerza de tu equipo."), out);
        assertTrue(out.contains("Termina tu encuentro actual antes de iniciar otro."), out);
        assertTrue(out.contains("Desafío terminado sin victoria. Puedes reintentarlo con Willow."), out);
        // A second eevee is added before the retry, and the won battle completes step 3/3.
        out = run("pokegive Alex eevee level=12", "Alex: /odyssey evento willow_origen iniciar", "battle Alex win", "tick 2");
        assertTrue(out.contains("Investigación: El origen de Willow — 3/3"), out);

        // The next chain: a Pikachu in the party, then the battle whose reward is the chain's item.
        out = run("Alex: /odyssey evento sombras_del_bosque iniciar", "pokegive Alex pikachu level=5",
                "Alex: /odyssey evento sombras_del_bosque iniciar", "Alex: /odyssey evento sombras_del_bosque iniciar",
                "battle Alex win", "tick 2", "inv Alex", "Alex: /odyssey evento sombras_del_bosque iniciar");
        assertTrue(out.contains("Willow quiere ver un Pikachu sano en tu equipo."), out);
        assertTrue(out.contains("Investigación: Sombras del bosque — 1/2") && out.contains("Sombras del bosque — 2/2"), out);
        assertTrue(out.contains("1 cobble_go_odyssey:purification_crystal"), out);
        // endsWith checks that the very last reply, for a finished chain, is only the status line
        // "2/2".
        assertTrue(out.endsWith("[to Alex] Sombras del bosque: 2/2\n"), out);
    }

    @Test
    void legacyEventsStartOnAFreeGym() throws Exception {
        // Six commands: a locked status, a refused start, a force unlock by non-operator Alex that
        // fails to parse, the same from the console (refused because it needs a player), Steve's
        // force unlock, and a start while Steve looks at no gym.
        String out = run("Steve: /odyssey evento rayquaza estado", "Steve: /odyssey evento rayquaza iniciar",
                "Alex: /odyssey evento rayquaza forzar-desbloqueo", "/odyssey evento rayquaza estado",
                "Steve: /odyssey evento rayquaza forzar-desbloqueo", "Steve: /odyssey evento rayquaza iniciar");
        assertTrue(out.contains("§7Bloqueado: necesitas 3 raids, 3 Max y 5 victorias Rocket."), out);
        assertTrue(out.contains("Completa primero los requisitos en Investigaciones"), out);
        assertTrue(out.contains("[to Alex] Incorrect argument for command"), out);
        assertTrue(out.contains("[console] Ejecuta este comando desde el jugador que probará el evento."), out);
        assertTrue(out.contains("Mira un gimnasio libre, sin huevo, incursión ni ocupación Rocket."), out);

        // The event's arena is a scene that is not shipped: the start stops without touching progress.
        out = run("place Steve odyssey_gym_marker 3 64 -20", "key ESCAPE", "tp Steve 0 64 -20", "look Steve 3 64 -20",
                "Steve: /odyssey evento rayquaza iniciar", "Steve: /odyssey evento rayquaza estado");
        assertTrue(out.contains("El escenario del evento aún no tiene posiciones de combate. No se cambia tu progreso."), out);
        // The failed start leaves the forced unlock in place.
        assertTrue(out.contains("§aDesbloqueado: ve al gimnasio de Litford"), out);

        // With an arena saved by an admin (one stand, ally and enemy position), a gym that never had a raid starts it.
        Path templates = runDir.resolve("world").resolve("odyssey_arena_templates");
        Files.createDirectories(templates);
        // A minimal structure tag: SizeX 3, SizeZ 1, a palette of three battle-position entries,
        // and Positions and Indices that each list 0, 1, 2, one per palette entry.
        class_2487 arena = new class_2487();
        arena.method_10569("SizeX", 3);
        arena.method_10569("SizeZ", 1);
        class_2499 palette = new class_2499();
        for (String kind : new String[] {"player_stand_position", "player_pokemon_position", "trainer_pokemon_position"}) {
            class_2487 entry = new class_2487();
            entry.method_10582("Name", "cobblemonbattlepositions:" + kind);
            palette.add(entry);
        }
        arena.method_10566("Palette", palette);
        arena.method_10539("Positions", new int[] {0, 1, 2});
        arena.method_10539("Indices", new int[] {0, 1, 2});
        // It is saved as raid_electric.nbt; after that, the same Rayquaza start that failed above
        // succeeds.
        class_2507.method_30614(arena, templates.resolve("raid_electric.nbt"));
        OdysseyGymBlockEntity gym = (OdysseyGymBlockEntity) game.player("Steve").method_51469().method_8321(new class_2338(3, 64, -20));
        // The gym has never had a raid, so it has no raid id yet.
        assertEquals(null, gym.getRaidEventId());
        out = run("Steve: /odyssey evento rayquaza iniciar", "Steve: /odyssey evento rayquaza estado");
        assertTrue(out.contains("§dLegado convocado. Abre el gimnasio y entra al lobby"), out);
        assertTrue(out.contains("§eRayquaza Mega está convocado."), out);
        // The start opens a raid on this gym at stage 2. Steve's research state stores that raid
        // id under legacy_rayquaza_stage_raid, tying the saved progress to this gym.
        UUID raid = gym.getRaidEventId();
        assertEquals(2, gym.getRaidStage());
        assertEquals(raid.toString(), OdysseySavedData.get(game.server()).researchState(game.player("Steve").method_5667())
                .method_10558("legacy_rayquaza_stage_raid"));

        // Mewtwo Armadura: a locked status, then a force unlock, then a start refused because the
        // only gym now holds the Rayquaza raid. After that, both events are reset and Rayquaza's
        // status is asked again.
        out = run("Steve: /odyssey evento mewtwo-armadura estado", "Steve: /odyssey evento mewtwo-armadura forzar-desbloqueo",
                "Steve: /odyssey evento mewtwo-armadura iniciar", "Steve: /odyssey evento mewtwo-armadura reiniciar",
                "Steve: /odyssey evento rayquaza reiniciar", "Steve: /odyssey evento rayquaza estado");
        assertTrue(out.contains("§7Bloqueado: completa el Alto Mando Odyssey una vez."), out);
        assertTrue(out.contains("§aExperimento Armadura desbloqueado para pruebas."), out);
        assertTrue(out.contains("Mira un gimnasio libre, sin huevo, incursión ni ocupación Rocket."), out);
        assertTrue(out.contains("§eProgreso de Experimento Armadura reiniciado.") && out.contains("Ecos del meteoro reiniciado."), out);
        // The reset also undoes Rayquaza's forced unlock, so its status is back to the original
        // requirements.
        assertTrue(out.endsWith("[to Steve] §7Bloqueado: necesitas 3 raids, 3 Max y 5 victorias Rocket.\n"), out);
    }
}
