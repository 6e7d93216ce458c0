// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: only the conversion hook the stand-in codecs use.
package com.mojang.serialization;

public interface DynamicOps<T> {
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
