// Stand-in for Minecraft's net.minecraft.nbt.NbtShort (intermediary class_2516).
package net.minecraft;

public final class class_2516 extends class_2514 {
    private final short value;

    private class_2516(short value) {
        this.value = value;
    }

    public static class_2516 of(short value) {
        return new class_2516(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
