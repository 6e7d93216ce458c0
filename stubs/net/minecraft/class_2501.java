// Stand-in for Minecraft's net.minecraft.nbt.NbtLongArray (intermediary class_2501).
package net.minecraft;

import java.util.Arrays;

public final class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) {
        this.value = value;
    }

    public long[] getLongArray() {
        return value;
    }

    @Override
    public byte getType() {
        return 12;
    }

    @Override
    public class_2520 copy() {
        return new class_2501(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2501 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(value[i]).append('L');
        }
        return sb.append(']').toString();
    }
}
