// Stand-in for Cobblemon's BattleFormat: the battle's generation and how many Pokémon per side are active.
package com.cobblemon.mod.common.battles;

public class BattleFormat {
    public static final Companion Companion = new Companion();
    private static final BattleFormat GEN_9_SINGLES = new BattleFormat("gen9", 1);

    private final String mod;
    private final int activePerSide;

    public BattleFormat(String mod, int activePerSide) {
        this.mod = mod;
        this.activePerSide = activePerSide;
    }

    public int getActivePerSide() {
        return activePerSide;
    }

    @Override
    public String toString() {
        return mod + (activePerSide == 1 ? " singles" : " doubles");
    }

    public static final class Companion {
        private Companion() {
        }

        public BattleFormat getGEN_9_SINGLES() {
            return GEN_9_SINGLES;
        }
    }
}
