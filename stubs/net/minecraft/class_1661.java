// Stand-in for Minecraft's net.minecraft.entity.player.PlayerInventory (intermediary class_1661): main
// (36 slots), armor (4) and off hand (1), all starting as ItemStack.EMPTY.
package net.minecraft;

public class class_1661 {
    /** main */
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    /** armor */
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    /** offHand */
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);

    public class_1661() {
    }

    /** insertStack: puts the stack into the first empty main slot (no merging); false if full. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
