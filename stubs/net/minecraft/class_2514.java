// Stand-in for Minecraft's net.minecraft.nbt.AbstractNbtNumber (intermediary class_2514).
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract Number numberValue();

    public int intValue() {
        Number n = numberValue();
        return n instanceof Float || n instanceof Double ? (int) Math.floor(n.doubleValue()) : n.intValue();
    }

    public short shortValue() {
        return (short) (intValue() & 0xFFFF);
    }

    public byte byteValue() {
        return (byte) (intValue() & 0xFF);
    }

    public float floatValue() {
        return numberValue().floatValue();
    }

    @Override
    public class_2520 copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && numberValue().equals(((class_2514) o).numberValue());
    }

    @Override
    public int hashCode() {
        return numberValue().hashCode();
    }
}
