// Stand-in for Mojang DataFixerUpper's DynamicOps (host library, not served here): the data format a codec writes to.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
