// Stand-in for Minecraft's net.minecraft.component.ComponentType (intermediary class_9331): a data component
// type with its id and how its value is written to and read from NBT. The few types the stand-in items use are
// the constants below (plain names; the mod names no component type).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class class_9331<T> {
    private static final Map<class_2960, class_9331<?>> BY_ID = new LinkedHashMap<>();

    public static final class_9331<class_2487> CUSTOM_DATA = register("custom_data",
            v -> v.copy(), nbt -> nbt instanceof class_2487 c ? (class_2487) c.copy() : null);
    public static final class_9331<Integer> MAX_STACK_SIZE = intType("max_stack_size", 1, 99);
    public static final class_9331<Integer> MAX_DAMAGE = intType("max_damage", 1, Integer.MAX_VALUE);
    public static final class_9331<Integer> DAMAGE = intType("damage", 0, Integer.MAX_VALUE);
    public static final class_9331<Integer> REPAIR_COST = intType("repair_cost", 0, Integer.MAX_VALUE);

    private final class_2960 id;
    private final Function<T, class_2520> encoder;
    // Returns null when the NBT does not hold a valid value.
    private final Function<class_2520, T> decoder;

    private class_9331(class_2960 id, Function<T, class_2520> encoder, Function<class_2520, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    private static <T> class_9331<T> register(String path, Function<T, class_2520> encoder,
                                              Function<class_2520, T> decoder) {
        class_9331<T> type = new class_9331<>(class_2960.method_60656(path), encoder, decoder);
        BY_ID.put(type.id, type);
        return type;
    }

    private static class_9331<Integer> intType(String path, int min, int max) {
        return register(path, class_2497::of, nbt -> {
            // Float and double tags are refused here, while the game's int codec takes any numeric
            // tag and truncates it.
            if (!(nbt instanceof class_2514 n) || nbt.getType() > 4) {
                return null;
            }
            int v = n.intValue();
            return v >= min && v <= max ? v : null;
        });
    }

    // The type registered under this id, or null.
    public static class_9331<?> byId(class_2960 id) {
        return BY_ID.get(id);
    }

    public class_2960 getId() {
        return id;
    }

    public class_2520 encode(T value) {
        return encoder.apply(value);
    }

    public T decode(class_2520 nbt) {
        return decoder.apply(nbt);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
