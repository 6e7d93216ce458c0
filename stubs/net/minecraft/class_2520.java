// Stand-in for Minecraft's net.minecraft.nbt.NbtElement (intermediary class_2520). toString() gives SNBT.
// Members other than toString are not called by the mod and carry plain names.
package net.minecraft;

public interface class_2520 {
    // Tag type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[].
    byte getType();

    class_2520 copy();
}
