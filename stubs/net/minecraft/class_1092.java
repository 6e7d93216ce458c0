// Stand-in for Minecraft's net.minecraft.client.render.model.BakedModelManager (intermediary class_1092): holds the
// block atlas.
package net.minecraft;

import java.util.Collection;

public class class_1092 {
    private final class_1059 blockAtlas;

    // The atlas holds a sprite for every textures/block/*.png and textures/item/*.png among the resource ids.
    public class_1092(Collection<class_2960> resourceIds) {
        this.blockAtlas = new class_1059(class_1059.field_5275, resourceIds);
    }

    // getAtlas: the block atlas for its id, else null.
    public class_1059 method_24153(class_2960 atlasId) {
        return class_1059.field_5275.equals(atlasId) ? blockAtlas : null;
    }
}
