// Stand-in for Minecraft's net.minecraft.util.Util (intermediary class_156): open(URI) is recorded, no browser is started.
package net.minecraft;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class class_156 {
    public static final List<URI> OPENED_URIS = new ArrayList<>();

    private class_156() {
    }

    public static class_158 method_668() {
        return class_158.UNKNOWN;
    }

    // Stand-in for Util.OperatingSystem.
    public enum class_158 {
        UNKNOWN;

        public void method_673(URI uri) {
            OPENED_URIS.add(uri);
        }
    }
}
