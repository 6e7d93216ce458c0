// Stand-in for Minecraft's net.minecraft.nbt.NbtIntArray (intermediary class_2495).
package net.minecraft;

import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] getIntArray() {
        return value;
    }

    @Override
    public byte getType() {
        return 11;
    }

    @Override
    public class_2520 copy() {
        return new class_2495(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(value[i]);
        }
        return sb.append(']').toString();
    }
}
