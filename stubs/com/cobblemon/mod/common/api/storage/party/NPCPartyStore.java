// Stand-in for Cobblemon's NPCPartyStore: the party of an NPC trainer.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import java.util.UUID;

public class NPCPartyStore extends PartyStore {
    private final NPCEntity npc;

    public NPCPartyStore(NPCEntity npc) {
        super(UUID.randomUUID());
        this.npc = npc;
    }
}
