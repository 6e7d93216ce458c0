// Stand-in for Minecraft's net.minecraft.registry.Registry (intermediary class_2378): ids mapped to values,
// iterated in registration order. register is for the stand-ins and tests.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    // getOrEmpty: empty for unknown ids (also on a defaulted registry).
    Optional<T> method_17966(class_2960 id);

    // getId: null for a value that is not registered (a defaulted registry gives its default id).
    class_2960 method_10221(T value);

    // get: null for unknown ids (a defaulted registry gives its default value).
    T method_10223(class_2960 id);

    // getIds.
    Set<class_2960> method_10235();

    // Adds an entry; an id or value may be registered only once.
    <V extends T> V register(class_2960 id, V value);
}
