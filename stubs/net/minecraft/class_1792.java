// Stand-in for Minecraft's net.minecraft.item.Item (intermediary class_1792): compared by identity; holds the
// default components its stacks start with. Its id comes from Registries.ITEM.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final class_9323 components;

    // An item that stacks to 64.
    public class_1792() {
        this(64, 0);
    }

    // maxDamage > 0 makes a damageable item (then it stacks to 1).
    public class_1792(int maxCount, int maxDamage) {
        class_9323.Builder b = class_9323.builder()
                .add(class_9331.MAX_STACK_SIZE, maxDamage > 0 ? 1 : maxCount)
                .add(class_9331.REPAIR_COST, 0);
        if (maxDamage > 0) {
            b.add(class_9331.MAX_DAMAGE, maxDamage).add(class_9331.DAMAGE, 0);
        }
        this.components = b.build();
    }

    @Override
    public class_1792 asItem() {
        return this;
    }

    public class_9323 getComponents() {
        return components;
    }

    // item.<namespace>.<path>, from the registry id.
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 getName() {
        return class_2561.method_43471(getTranslationKey());
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).method_12832();
    }
}
