// Stand-in for Minecraft's net.minecraft.item.Items (intermediary class_1802): air (field_8162, the default of
// Registries.ITEM) and a handful of items, registered into Registries.ITEM in this order. Only field_8162 is
// named by the mod; the others carry plain names.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792());
    public static final class_1792 STONE = register("stone", new class_1792());
    public static final class_1792 DIRT = register("dirt", new class_1792());
    public static final class_1792 OAK_PLANKS = register("oak_planks", new class_1792());
    public static final class_1792 DIAMOND = register("diamond", new class_1792());
    public static final class_1792 EMERALD = register("emerald", new class_1792());
    public static final class_1792 GOLD_INGOT = register("gold_ingot", new class_1792());
    public static final class_1792 IRON_INGOT = register("iron_ingot", new class_1792());
    public static final class_1792 STICK = register("stick", new class_1792());
    public static final class_1792 APPLE = register("apple", new class_1792());
    public static final class_1792 BREAD = register("bread", new class_1792());
    public static final class_1792 ENDER_PEARL = register("ender_pearl", new class_1792(16, 0));
    public static final class_1792 DIAMOND_SWORD = register("diamond_sword", new class_1792(1, 1561));
    public static final class_1792 IRON_PICKAXE = register("iron_pickaxe", new class_1792(1, 250));
    public static final class_1792 BOOK = register("book", new class_1792());

    private class_1802() {
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_7923.field_41178.register(class_2960.method_60656(path), item);
    }

    // Called by Registries to make sure the items are registered; the fields above do the work.
    static void bootstrap() {
    }
}
