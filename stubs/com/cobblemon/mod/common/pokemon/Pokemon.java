// Stand-in for Cobblemon's Pokemon: one Pokémon's state (species, form, level, shiny, UUID, nickname, IVs/EVs,
// aspects, held item, health from base stats and level, persistent NBT, moves, store coordinates, sent-out entity).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonRecallEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.reactive.SettableObservable;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5455;

public class Pokemon {
    private static final Random RANDOM = new Random();

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private int level = 1;
    private boolean shiny;
    private class_5250 nickname;
    private Ability ability;
    private final IVs ivs = IVs.createRandomIVs();
    private final EVs evs = new EVs();
    private Set<String> forcedAspects = Set.of();
    private Set<String> aspects = Set.of();
    private class_1799 heldItem = class_1799.field_8037;
    private int currentHealth;
    private class_2487 persistentData = new class_2487();
    private float scaleModifier = 1.0F;
    private int dmaxLevel;
    private boolean gmaxFactor;
    private final MoveSet moveSet = new MoveSet();
    private final SettableObservable<StoreCoordinates<?>> storeCoordinates = new SettableObservable<>(null);
    private PokemonEntity entity;

    /** A level 1 Pokémon of the data file's first species (Bulbasaur), at full health. */
    public Pokemon() {
        setSpecies(PokemonSpecies.getSpecies().iterator().next());
        currentHealth = getMaxHealth();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        boolean full = this.species == null || currentHealth >= getMaxHealth();
        this.species = species;
        if (species.getAbilities().first() != null) {
            ability = species.getAbilities().first().getTemplate().create();
        }
        updateForm();
        if (full) {
            currentHealth = getMaxHealth();
        }
    }

    public FormData getForm() {
        return form != null ? form : species.getStandardForm();
    }

    public int getLevel() {
        return level;
    }

    /** Sets the level (1..100), keeping the same share of health. */
    public void setLevel(int level) {
        int oldMax = getMaxHealth();
        // The cap is fixed at 100 here, unlike Cobblemon, which clamps to its configured maximum
        // level.
        this.level = Math.max(1, Math.min(100, level));
        int newMax = getMaxHealth();
        if (oldMax > 0 && currentHealth > 0) {
            currentHealth = Math.max(1, Math.round((float) currentHealth * newMax / oldMax));
        }
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
        updateAspects();
    }

    public class_5250 getNickname() {
        return nickname;
    }

    public void setNickname(class_5250 nickname) {
        this.nickname = nickname;
    }

    public class_5250 getDisplayName(boolean showTitle) {
        return nickname != null ? nickname.method_27661() : species.getTranslatedName();
    }

    public void updateAbility(Ability ability) {
        this.ability = ability;
    }

    /** A random regular (not hidden) ability of the current form. */
    public Ability rollAbility() {
        List<PotentialAbility> regular = new ArrayList<>();
        for (PotentialAbility potential : getForm().getAbilities()) {
            if (!(potential instanceof HiddenAbility)) {
                regular.add(potential);
            }
        }
        return regular.isEmpty() ? ability : regular.get(RANDOM.nextInt(regular.size())).getTemplate().create();
    }

    public IVs getIvs() {
        return ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public void setIV(Stat stat, int value) {
        boolean full = currentHealth >= getMaxHealth();
        ivs.set(stat, value);
        if (full) {
            currentHealth = getMaxHealth();
        }
    }

    public void setEV(Stat stat, int value) {
        evs.set(stat, value);
    }

    public Set<String> getForcedAspects() {
        return forcedAspects;
    }

    public void setForcedAspects(Set<String> forcedAspects) {
        this.forcedAspects = Set.copyOf(forcedAspects);
        updateAspects();
    }

    public Set<String> getAspects() {
        return aspects;
    }

    /** Recomputes the aspects from the forced ones and shininess, then the form and the sent-out entity's copy. */
    public void updateAspects() {
        Set<String> updated = new HashSet<>(forcedAspects);
        if (shiny) {
            updated.add("shiny");
        }
        aspects = Set.copyOf(updated);
        updateForm();
        if (entity != null) {
            entity.syncAspects();
        }
    }

    public void updateForm() {
        if (species != null) {
            form = species.getForm(aspects);
        }
    }

    public class_1799 heldItem() {
        return heldItem;
    }

    /** Gives the Pokémon a copy of one of stack (decrementing stack if asked) and returns what it held before. */
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement, boolean shouldSave) {
        class_1799 previous = heldItem;
        if (stack.method_7960()) {
            heldItem = class_1799.field_8037;
        } else {
            heldItem = stack.method_7972();
            heldItem.method_7939(1);
            if (decrement) {
                stack.method_7934(1);
            }
        }
        return previous;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int currentHealth) {
        this.currentHealth = Math.max(0, Math.min(getMaxHealth(), currentHealth));
    }

    /** Max HP from the form's base HP, the HP IV/EV and the level, as the games compute it. */
    public int getMaxHealth() {
        Integer base = getForm().getBaseStats().get(Stats.HP);
        int baseHp = base == null ? 50 : base;
        return (2 * baseHp + ivs.getOrDefault(Stats.HP) + evs.getOrDefault(Stats.HP) / 4) * level / 100 + level + 10;
    }

    public void heal() {
        currentHealth = getMaxHealth();
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public class_2487 getPersistentData() {
        return persistentData;
    }

    public float getScaleModifier() {
        return scaleModifier;
    }

    public void setScaleModifier(float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    public int getDmaxLevel() {
        return dmaxLevel;
    }

    public void setDmaxLevel(int dmaxLevel) {
        this.dmaxLevel = Math.max(0, Math.min(10, dmaxLevel));
    }

    public boolean getGmaxFactor() {
        return gmaxFactor;
    }

    public void setGmaxFactor(boolean gmaxFactor) {
        this.gmaxFactor = gmaxFactor;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    /** Fills the moves with the species' default moves (the data file's list). */
    public void initializeMovesetFromDefault() {
        moveSet.clear();
        for (String move : species.getDefaultMoves()) {
            // Every default move gets 20 PP here, unlike Cobblemon, which takes each move's PP
            // from its move data.
            moveSet.add(new Move(move, 20));
        }
        if (moveSet.getMoves().isEmpty()) {
            moveSet.add(new Move("tackle", 35));
        }
    }

    public void teachLearnableMoves(boolean includeLegacy) {
        // This stub teaches nothing new and ignores includeLegacy, unlike Cobblemon, which teaches
        // the form's learnable moves up to the current level.
        if (moveSet.getMoves().isEmpty()) {
            initializeMovesetFromDefault();
        }
    }

    public SettableObservable<StoreCoordinates<?>> getStoreCoordinates() {
        return storeCoordinates;
    }

    public UUID getOwnerUUID() {
        StoreCoordinates<?> coordinates = storeCoordinates.get();
        return coordinates == null ? null : coordinates.getStore().getOwnerUUID();
    }

    public class_3222 getOwnerPlayer() {
        StoreCoordinates<?> coordinates = storeCoordinates.get();
        return coordinates == null ? null : coordinates.getStore().getOwnerPlayer();
    }

    /** The sent-out entity, or null when none is out (or it was removed from its world). */
    public PokemonEntity getEntity() {
        return entity != null && entity.method_31481() ? null : entity;
    }

    public void setEntity(PokemonEntity entity) {
        this.entity = entity;
    }

    /** Sends the Pokémon out at the position (POKEMON_SENT_PRE may cancel it), fires POKEMON_SENT_POST. */
    public PokemonEntity sendOut(class_3218 level, class_243 position, Object illusion, Function1<PokemonEntity, Unit> mutation) {
        PokemonSentEvent.Pre pre = new PokemonSentEvent.Pre(this, level, position);
        CobblemonEvents.POKEMON_SENT_PRE.emit(pre);
        if (pre.isCanceled()) {
            return null;
        }
        PokemonEntity sent = new PokemonEntity(level, this);
        sent.method_5814(position.field_1352, position.field_1351, position.field_1350);
        // The illusion argument is ignored here, unlike Cobblemon, which applies it to the
        // sent-out entity.
        mutation.invoke(sent);
        if (!level.method_8649(sent)) {
            return null;
        }
        entity = sent;
        CobblemonEvents.POKEMON_SENT_POST.emit(new PokemonSentEvent.Post(this, sent, level));
        return sent;
    }

    /** Takes the sent-out entity back (if any) and fires POKEMON_RECALL_POST. */
    public void recall() {
        PokemonEntity out = entity;
        if (out == null) {
            return;
        }
        entity = null;
        out.method_31472();
        CobblemonEvents.POKEMON_RECALL_POST.emit(new PokemonRecallEvent.Post(this));
    }

    public void tryRecallWithAnimation() {
        // The Pokémon is recalled at once with no animation, unlike Cobblemon, which plays the
        // recall animation first.
        recall();
    }

    /** A copy of this Pokémon, with a new UUID if asked; it belongs to no store and has no entity. */
    public Pokemon clone(boolean newUUID, class_5455 registryAccess) {
        Pokemon copy = new Pokemon();
        copy.uuid = newUUID ? UUID.randomUUID() : uuid;
        copy.species = species;
        copy.form = form;
        copy.level = level;
        copy.shiny = shiny;
        copy.nickname = nickname == null ? null : nickname.method_27661();
        copy.ability = ability;
        copy.ivs.copyFrom(ivs);
        copy.evs.copyFrom(evs);
        copy.forcedAspects = forcedAspects;
        copy.aspects = aspects;
        copy.heldItem = heldItem.method_7972();
        copy.currentHealth = currentHealth;
        copy.persistentData = persistentData.method_10553();
        copy.scaleModifier = scaleModifier;
        copy.dmaxLevel = dmaxLevel;
        copy.gmaxFactor = gmaxFactor;
        copy.moveSet.copyFrom(moveSet);
        return copy;
    }

    @Override
    public String toString() {
        return "Pokemon[" + species.getName() + " lv" + level + " " + uuid + "]";
    }
}
