// Stand-in for DataFixerUpper's Codec: decodes a value from data in some format (JsonOps gives
// gson JsonElements).
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
