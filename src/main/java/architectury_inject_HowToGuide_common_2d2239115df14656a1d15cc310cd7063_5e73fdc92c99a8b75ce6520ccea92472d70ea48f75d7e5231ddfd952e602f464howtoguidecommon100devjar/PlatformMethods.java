package architectury_inject_HowToGuide_common_2d2239115df14656a1d15cc310cd7063_5e73fdc92c99a8b75ce6520ccea92472d70ea48f75d7e5231ddfd952e602f464howtoguidecommon100devjar;

/**
 * Platform-specific method implementations for Fabric.
 */
public final class PlatformMethods {
    
    /**
     * Returns the current Minecraft target running on Fabric.
     */
    public static String getCurrentTarget() {
        // Always returns the fixed string "fabric"; nothing is detected at run time.
        return "fabric";
    }
}
