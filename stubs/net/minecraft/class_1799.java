// Stand-in for Minecraft's net.minecraft.item.ItemStack (intermediary class_1799): an item, a count and the
// components changed from the item's defaults. field_49266 (OPTIONAL_CODEC) reads and writes it as NBT:
// {id:"minecraft:diamond",count:2,components:{"minecraft:custom_data":{...}}}; an empty stack is {}.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    public static final Codec<class_1799> field_49266 = new NbtCodec();

    private final class_1792 item;
    private int count;
    // Components set on this stack that differ from the item's defaults.
    private final Map<class_9331<?>, Object> changes = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item.asItem();
        this.count = count;
    }

    // isEmpty.
    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    // getCount.
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    // setCount (ignored on the shared empty stack).
    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    // getItem.
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    // isOf.
    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    // getName.
    public class_2561 method_7964() {
        return method_7909().getName();
    }

    // copy: an independent stack (empty stays the shared EMPTY).
    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        changes.forEach((type, value) -> copy.changes.put(type, value instanceof class_2520 nbt ? nbt.copy() : value));
        return copy;
    }

    // areItemsAndComponentsEqual: same item and same components, count ignored.
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) {
            return false;
        }
        return a.method_7960() && b.method_7960() || a.method_57353().equals(b.method_57353());
    }

    // getComponents: the item's defaults with this stack's changes applied.
    @Override
    public class_9323 method_57353() {
        class_9323.Builder b = class_9323.builder().addAll(method_7909().getComponents());
        if (!method_7960()) {
            changes.forEach((type, value) -> put(b, type, value));
        }
        return b.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(class_9323.Builder b, class_9331<T> type, Object value) {
        b.add(type, (T) value);
    }

    // Sets a component (null removes this stack's change); a value equal to the item's default is not a change.
    public <T> void set(class_9331<T> type, T value) {
        if (this == field_8037) {
            return;
        }
        if (value == null || Objects.equals(item.getComponents().get(type), value)) {
            changes.remove(type);
        } else {
            changes.put(type, value);
        }
    }

    @Override
    public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
    }

    // NBT form of a stack; other formats are reached through DynamicOps.convertTo.
    private static final class NbtCodec implements Codec<class_1799> {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            class_2487 tag = new class_2487();
            if (!stack.method_7960()) {
                tag.put("id", class_2519.of(class_7923.field_41178.method_10221(stack.item).toString()));
                tag.put("count", class_2497.of(stack.count));
                if (!stack.changes.isEmpty()) {
                    class_2487 components = new class_2487();
                    stack.changes.forEach((type, value) -> components.put(type.getId().toString(), encode(type, value)));
                    tag.put("components", components);
                }
            }
            return DataResult.success(class_2509.field_11560.convertTo(ops, tag));
        }

        @SuppressWarnings("unchecked")
        private static <V> class_2520 encode(class_9331<V> type, Object value) {
            return type.encode((V) value);
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            class_2520 nbt = ops.convertTo(class_2509.field_11560, input);
            if (!(nbt instanceof class_2487 tag)) {
                return DataResult.error(() -> "Not a map: " + nbt);
            }
            if (tag.getKeys().isEmpty()) {
                return DataResult.success(field_8037);
            }
            if (!tag.method_10573("id", 8)) {
                return DataResult.error(() -> "No key id in MapLike[" + tag + "]");
            }
            String idText = tag.method_10558("id");
            class_2960 id = class_2960.method_12829(idText);
            if (id == null) {
                return DataResult.error(() -> "Not a valid resource location: " + idText);
            }
            class_1792 item = class_7923.field_41178.method_17966(id).orElse(null);
            if (item == null) {
                return DataResult.error(() -> "Unknown registry key in minecraft:item: " + id);
            }
            if (item == class_1802.field_8162) {
                return DataResult.error(() -> "Item must not be minecraft:air");
            }
            int count = 1;
            if (tag.method_10545("count")) {
                if (!tag.method_10573("count", 99)) {
                    return DataResult.error(() -> "Not a number: " + tag.get("count"));
                }
                count = tag.method_10550("count");
                if (count < 1 || count > 99) {
                    int c = count;
                    return DataResult.error(() -> "Value must be within range [1;99]: " + c);
                }
            }
            class_1799 stack = new class_1799(item, count);
            if (tag.method_10545("components")) {
                if (!(tag.get("components") instanceof class_2487 components)) {
                    return DataResult.error(() -> "Not a map: " + tag.get("components"));
                }
                for (String key : components.getKeys()) {
                    class_2960 typeId = class_2960.method_12829(key);
                    class_9331<?> type = typeId == null ? null : class_9331.byId(typeId);
                    if (type == null) {
                        return DataResult.error(() -> "No component with type: '" + key + "'");
                    }
                    if (!decodeInto(stack, type, components.get(key))) {
                        return DataResult.error(() -> "Invalid value for component " + key + ": " + components.get(key));
                    }
                }
            }
            return DataResult.success(stack);
        }

        private static <V> boolean decodeInto(class_1799 stack, class_9331<V> type, class_2520 nbt) {
            V value = type.decode(nbt);
            if (value == null) {
                return false;
            }
            stack.set(type, value);
            return true;
        }
    }
}
