// Stand-in for Minecraft's net.minecraft.nbt.NbtByteArray (intermediary class_2479).
package net.minecraft;

import java.util.Arrays;

public final class class_2479 implements class_2520 {
    private final byte[] value;

    public class_2479(byte[] value) {
        this.value = value;
    }

    public byte[] getByteArray() {
        return value;
    }

    @Override
    public byte getType() {
        return 7;
    }

    @Override
    public class_2520 copy() {
        return new class_2479(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2479 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(value[i]).append('B');
        }
        return sb.append(']').toString();
    }
}
