// Stand-in for Cobblemon's trade event: before two Pokémon are traded (cancelable).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class TradeEvent {
    private TradeEvent() {
    }

    public static class Pre extends Cancelable {
        private final Pokemon tradeParticipant1Pokemon;
        private final Pokemon tradeParticipant2Pokemon;

        public Pre(Pokemon tradeParticipant1Pokemon, Pokemon tradeParticipant2Pokemon) {
            this.tradeParticipant1Pokemon = tradeParticipant1Pokemon;
            this.tradeParticipant2Pokemon = tradeParticipant2Pokemon;
        }

        public Pokemon getTradeParticipant1Pokemon() {
            return tradeParticipant1Pokemon;
        }

        public Pokemon getTradeParticipant2Pokemon() {
            return tradeParticipant2Pokemon;
        }
    }
}
