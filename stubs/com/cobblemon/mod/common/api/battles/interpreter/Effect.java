// Stand-in for Cobblemon's battle Effect: the move, ability or item behind a battle event.
package com.cobblemon.mod.common.api.battles.interpreter;

public class Effect {
    private final String id;

    public Effect(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
