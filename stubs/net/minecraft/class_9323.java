// Stand-in for Minecraft's net.minecraft.component.ComponentMap (intermediary class_9323): an immutable set of
// components, iterated in insertion order. The plain-named members are for the stand-ins and tests.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class class_9323 implements Iterable<class_9336<?>> {
    public static final class_9323 EMPTY = new class_9323(Map.of());

    private final Map<class_9331<?>, Object> values;

    private class_9323(Map<class_9331<?>, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean contains(class_9331<?> type) {
        return values.containsKey(type);
    }

    public Set<class_9331<?>> getTypes() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public int size() {
        return values.size();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Iterator<class_9336<?>> iterator() {
        List<class_9336<?>> list = new ArrayList<>();
        values.forEach((type, value) -> list.add(new class_9336(type, value)));
        return list.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9323 other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class Builder {
        private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder add(class_9331<T> type, T value) {
            // A null value is stored as present in this stub, so contains reports it; Minecraft's
            // builder removes the type instead.
            values.put(type, value);
            return this;
        }

        public Builder addAll(class_9323 map) {
            values.putAll(map.values);
            return this;
        }

        public Builder remove(class_9331<?> type) {
            values.remove(type);
            return this;
        }

        public class_9323 build() {
            return values.isEmpty() ? EMPTY : new class_9323(Collections.unmodifiableMap(new LinkedHashMap<>(values)));
        }
    }
}
