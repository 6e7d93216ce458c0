// Stand-in for Minecraft's net.minecraft.advancement.AdvancementEntry (intermediary class_8779); only the id is kept.
package net.minecraft;

public record class_8779(class_2960 comp_1919) {
}
