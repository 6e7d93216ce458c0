// Stand-in for Minecraft's net.minecraft.resource.ResourceManager (intermediary class_3300): lists resources by id only.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public interface class_3300 {
    // findResources: the ids whose path lies under startingPath + "/" and passes the predicate.
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);

    // A manager over a (live) collection of ids.
    static class_3300 of(Collection<class_2960> ids) {
        return (startingPath, predicate) -> {
            Map<class_2960, class_3298> found = new LinkedHashMap<>();
            for (class_2960 id : ids) {
                if (id.method_12832().startsWith(startingPath + "/") && predicate.test(id)) {
                    found.put(id, new class_3298(id));
                }
            }
            return found;
        };
    }
}
