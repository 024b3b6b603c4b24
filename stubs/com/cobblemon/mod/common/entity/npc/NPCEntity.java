// Stand-in for Cobblemon's NPCEntity: an NPC trainer entity with its NPC class, party, level and skill.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.NPCBattleActor;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class NPCEntity extends class_1314 {
    private NPCClass npc;
    private NPCPartyStore party;
    private int level = 1;
    private Integer skill;
    private boolean movable = true;
    private class_2960 forcedResourceIdentifier;

    public NPCEntity(class_1299<? extends NPCEntity> type, class_1937 world) {
        super(type, world);
    }

    public NPCEntity(class_1937 world) {
        this(CobblemonEntities.NPC, world);
    }

    public NPCClass getNpc() {
        return npc;
    }

    public void setNpc(NPCClass npc) {
        this.npc = npc;
    }

    /** Sets the level and, when the NPC has no name yet, takes its class's first name. */
    public void initialize(int level) {
        // Cobblemon's initialize also sets the NPC up from its class, such as providing its party;
        // this one only stores the level and may copy a name, so a party has to come through
        // setParty.
        this.level = level;
        if (method_5797() == null && npc != null && !npc.getNames().isEmpty()) {
            method_5665(npc.getNames().get(0).method_27661());
        }
    }

    public NPCPartyStore getParty() {
        return party;
    }

    public void setParty(NPCPartyStore party) {
        this.party = party;
    }

    public void setSkill(Integer skill) {
        this.skill = skill;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setForcedResourceIdentifier(class_2960 forcedResourceIdentifier) {
        this.forcedResourceIdentifier = forcedResourceIdentifier;
    }

    public boolean isInBattle() {
        for (PokemonBattle battle : BattleRegistry.getBattles()) {
            for (var actor : battle.getActors()) {
                if (actor instanceof NPCBattleActor npcActor && npcActor.getEntity() == this) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public class_2561 method_5477() {
        if (method_5797() != null) {
            return method_5797();
        }
        return npc != null && !npc.getNames().isEmpty() ? npc.getNames().get(0) : class_2561.method_43470("NPC");
    }
}
