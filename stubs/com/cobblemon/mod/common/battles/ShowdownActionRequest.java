// Stand-in for Cobblemon's ShowdownActionRequest: what Showdown asks an actor to choose (active movesets, side).
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.List;

public class ShowdownActionRequest {
    private List<ShowdownMoveset> active;
    private ShowdownSide side;

    public ShowdownActionRequest(List<ShowdownMoveset> active, ShowdownSide side) {
        this.active = active;
        this.side = side;
    }

    public List<ShowdownMoveset> getActive() {
        return active;
    }

    public ShowdownSide getSide() {
        return side;
    }

    /** Fits the request to what the actor may do; the stand-in has nothing to strip. */
    public void sanitize(PokemonBattle battle, BattleActor actor) {
        battle.getPlayers();
    }
}
