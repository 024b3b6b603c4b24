/*
 * Runs scripted commands against a shared game. An operator places team leaders, while a
 * non-operator and the role rocket get argument errors. The placed leaders then answer according
 * to the player's team and first party slot, and removal clears only the matching leader. A second
 * test checks the star thresholds and the role names without the game.
 */
package com.renmerix.leader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.network.AppraisalPayload;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /odyssey leader spawn|remove and the leader's appraisal of the first party Pokémon. */
class TeamLeaderJobsTest extends GameTest {
    /**
     * One game is shared by the class, with an operator and a plain player, so entities placed in
     * one run call persist into the next.
     */
    @BeforeAll
    static void setUp() {
        start(null, "join Steve op", "join Alex");
    }

    /**
     * Pulls the number from the WillowVendorEntity line with the given name. If no such line
     * exists, the pattern does not match and replaceAll returns the whole output unchanged.
     */
    static String entity(String out, String name) {
        return out.replaceAll("(?s).*\\[entity\\] #(\\d+) WillowVendorEntity \"" + name + "\".*", "$1");
    }

    @Test
    void yourOwnLeaderAppraisesYourFirstPokemon() {
        // Both refusals show up as command-argument errors. Only valor and mystic place leaders,
        // and the two ids are taken from this one listing.
        String out = run("Alex: /odyssey leader spawn valor", "Steve: /odyssey leader spawn rocket",
                "Steve: /odyssey leader spawn valor", "Steve: /odyssey leader spawn mystic", "entities Steve");
        assertTrue(out.contains("[to Alex] Incorrect argument for command"), out);
        assertTrue(out.contains("[to Steve] Incorrect argument for command"), out);
        assertTrue(out.contains("§aCandela colocado.") && out.contains("§aBlanche colocado."), out);
        String candela = entity(out, "Candela");
        String blanche = entity(out, "Blanche");

        // The first interaction happens before Steve has a team. After he joins valor, Candela
        // asks for a party Pokémon, while the mystic leader Blanche turns him away.
        out = run("interact Steve " + candela, "Steve: /odyssey team set Steve valor", "interact Steve " + candela,
                "interact Steve " + blanche);
        assertTrue(out.contains("§e[Candela] §fAún no tienes equipo."), out);
        assertTrue(out.contains("§e[Candela] §fPon un Pokémon en el primer espacio de tu party para valorarlo."), out);
        assertTrue(out.contains("§e[Blanche] §f¡Oye, tú no eres de mi equipo! Busca a Candela"), out);

        // Only the first party slot is appraised: charmander at level 20 is given first, so eevee
        // never appears.
        out = run("pokegive Steve charmander level=20", "pokegive Steve eevee", "interact Steve " + candela, "screen");
        assertTrue(out.contains("[payload S2C Steve] AppraisalPayload"), out);
        assertTrue(out.contains("[screen opened] com.renmerix.client.AppraisalScreen"), out);
        assertTrue(out.contains("[text] Candela") && out.contains("[text] Charmander  ·  Nv.20"), out);

        // Removing a role with no placed leader reports 0 instead of failing, and Blanche stays.
        out = run("key ESCAPE", "Steve: /odyssey leader remove valor", "Steve: /odyssey leader remove instinct", "entities Steve");
        assertTrue(out.contains("§eCandela retirado: 1") && out.contains("§eSpark retirado: 0"), out);
        assertFalse(out.contains("\"Candela\""), out);
        assertTrue(out.contains("\"Blanche\""), out);
    }

    @Test
    void ivTotalsMapToStarsAndRolesToLeaders() {
        // Each pair of totals brackets a step: 95 to 96 goes from 0 to 1 star, and 152 to 153 from
        // 2 to 3.
        assertEquals(4, AppraisalPayload.starsFor(186));
        assertEquals(3, AppraisalPayload.starsFor(153));
        assertEquals(2, AppraisalPayload.starsFor(152));
        assertEquals(1, AppraisalPayload.starsFor(96));
        assertEquals(0, AppraisalPayload.starsFor(95));
        assertEquals("Spark", TeamLeaderService.displayName("instinct"));
        assertEquals("Blanche", TeamLeaderService.displayName("rocket"));
        // Role names must match exactly, so capitalised Valor is unknown, and null gives false
        // rather than throwing.
        assertFalse(TeamLeaderService.isKnown("Valor"));
        assertFalse(TeamLeaderService.isKnown(null));
    }
}
