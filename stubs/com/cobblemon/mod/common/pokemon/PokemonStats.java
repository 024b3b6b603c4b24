// Stand-in for Cobblemon's PokemonStats: a value per stat (base class of IVs and EVs).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PokemonStats implements Iterable<Map.Entry<Stat, Integer>> {
    private final Map<Stat, Integer> values = new LinkedHashMap<>();

    protected abstract int getDefaultValue();

    public abstract int getAcceptableRangeMax();

    public Integer get(Stat stat) {
        return values.get(stat);
    }

    public int getOrDefault(Stat stat) {
        Integer value = values.get(stat);
        return value == null ? getDefaultValue() : value;
    }

    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(getAcceptableRangeMax(), value)));
    }

    public void copyFrom(PokemonStats other) {
        values.clear();
        values.putAll(other.values);
    }

    @Override
    public Iterator<Map.Entry<Stat, Integer>> iterator() {
        return values.entrySet().iterator();
    }
}
