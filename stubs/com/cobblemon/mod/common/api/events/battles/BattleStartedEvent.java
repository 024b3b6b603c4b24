// Stand-in for Cobblemon's battle start events: before (cancelable) and after a battle starts.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.Cancelable;

public final class BattleStartedEvent {
    private BattleStartedEvent() {
    }

    public static class Pre extends Cancelable {
        private final PokemonBattle battle;

        public Pre(PokemonBattle battle) {
            this.battle = battle;
        }

        public PokemonBattle getBattle() {
            return battle;
        }
    }

    public static class Post {
        private final PokemonBattle battle;

        public Post(PokemonBattle battle) {
            this.battle = battle;
        }

        public PokemonBattle getBattle() {
            return battle;
        }
    }
}
