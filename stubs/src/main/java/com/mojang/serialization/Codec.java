// Stand-in for Mojang DataFixerUpper's Codec (host library, not served here): turns a value into data and back.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
