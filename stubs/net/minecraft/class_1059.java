// Stand-in for Minecraft's net.minecraft.client.texture.SpriteAtlasTexture (intermediary class_1059): sprites by id;
// an unknown id gives the missing sprite (contents id minecraft:missingno), never null.
package net.minecraft;

import java.util.Collection;

public class class_1059 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");

    private final class_2960 id;
    private final Collection<class_2960> resourceIds;
    private final class_1058 missing = new class_1058(new class_7764(class_2960.method_60656("missingno")));

    // Sprites are the block/ and item/ textures among the live resource ids, named without "textures/" and ".png".
    public class_1059(class_2960 id, Collection<class_2960> resourceIds) {
        this.id = id;
        this.resourceIds = resourceIds;
    }

    public class_2960 getId() {
        return id;
    }

    // getSprite.
    public class_1058 method_4608(class_2960 spriteId) {
        String path = spriteId.method_12832();
        if (path.startsWith("block/") || path.startsWith("item/")) {
            class_2960 texture = class_2960.method_60655(spriteId.method_12836(), "textures/" + path + ".png");
            if (resourceIds.contains(texture)) {
                return new class_1058(new class_7764(spriteId));
            }
        }
        return missing;
    }
}
