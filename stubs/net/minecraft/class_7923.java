// Stand-in for Minecraft's net.minecraft.registry.Registries (intermediary class_7923): the built-in sound event
// and item registries, holding a handful of real entries. Tests may add more with register(id, value).
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new SimpleRegistry<>();
    public static final class_7922<class_1792> field_41178 = new DefaultedSimpleRegistry<>(class_2960.method_60656("air"));

    static {
        for (String path : new String[]{
                "entity.experience_orb.pickup", "ui.button.click", "block.note_block.pling", "entity.player.levelup",
                "entity.item.pickup", "block.note_block.bell", "block.note_block.chime", "block.anvil.land",
                "entity.villager.yes", "ui.toast.challenge_complete"}) {
            class_2960 id = class_2960.method_60656(path);
            field_41172.register(id, class_3414.of(id));
        }
        // Registers the items (air first, so it is the default entry).
        class_1802.bootstrap();
    }

    private class_7923() {
    }

    private static class SimpleRegistry<T> implements class_2378<T> {
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> idOf = new IdentityHashMap<>();

        @Override
        public Optional<T> method_17966(class_2960 id) {
            return Optional.ofNullable(byId.get(id));
        }

        @Override
        public class_2960 method_10221(T value) {
            return idOf.get(value);
        }

        @Override
        public T method_10223(class_2960 id) {
            return byId.get(id);
        }

        @Override
        public Set<class_2960> method_10235() {
            return Collections.unmodifiableSet(byId.keySet());
        }

        @Override
        public <V extends T> V register(class_2960 id, V value) {
            // These registries are never frozen in this stub, so registering still works after the
            // static setup, unlike Minecraft's; a repeated id or value throws
            // IllegalStateException, as in Minecraft.
            if (byId.containsKey(id) || idOf.containsKey(value)) {
                throw new IllegalStateException("Already registered: " + id);
            }
            byId.put(id, value);
            idOf.put(value, id);
            return value;
        }

        @Override
        public Iterator<T> iterator() {
            return Collections.unmodifiableCollection(byId.values()).iterator();
        }
    }

    private static final class DefaultedSimpleRegistry<T> extends SimpleRegistry<T> implements class_7922<T> {
        private final class_2960 defaultId;

        DefaultedSimpleRegistry(class_2960 defaultId) {
            this.defaultId = defaultId;
        }

        @Override
        public class_2960 getDefaultId() {
            return defaultId;
        }

        @Override
        public class_2960 method_10221(T value) {
            class_2960 id = super.method_10221(value);
            return id != null ? id : defaultId;
        }

        @Override
        public T method_10223(class_2960 id) {
            T value = super.method_10223(id);
            return value != null ? value : super.method_10223(defaultId);
        }
    }
}
