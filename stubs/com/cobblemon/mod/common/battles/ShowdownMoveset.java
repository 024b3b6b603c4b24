// Stand-in for Cobblemon's ShowdownMoveset: an active Pokémon's options in a request, with its gimmicks.
package com.cobblemon.mod.common.battles;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ShowdownMoveset {
    private final Set<Gimmick> blockedGimmicks = EnumSet.noneOf(Gimmick.class);
    private List<String> maxMoves;

    public void blockGimmick(Gimmick gimmick) {
        blockedGimmicks.add(gimmick);
    }

    public void setMaxMoves(List<String> maxMoves) {
        this.maxMoves = maxMoves;
    }

    public enum Gimmick {
        MEGA_EVOLUTION, Z_POWER, DYNAMAX, TERASTALLIZATION
    }
}
