// Stand-in for Cobblemon's Move: a known move by name with its PP.
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final String name;
    private int currentPp;

    public Move(String name, int currentPp) {
        this.name = name;
        this.currentPp = currentPp;
    }

    public String getName() {
        return name;
    }

    public int getCurrentPp() {
        return currentPp;
    }
}
