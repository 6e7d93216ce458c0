// Stand-in for Minecraft's net.minecraft.entity.Entity (intermediary class_1297): position, permission
// level and registry manager, settable by tests.
package net.minecraft;

public class class_1297 {
    private class_2338 blockPos = new class_2338(0, 0, 0);
    private int permissionLevel;
    private class_5455 registryManager = new class_5455() {
    };

    public class_1297() {
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return blockPos;
    }

    /** hasPermissionLevel */
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    /** getRegistryManager */
    public class_5455 method_56673() {
        return registryManager;
    }

    public void setBlockPos(class_2338 blockPos) {
        this.blockPos = blockPos;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public void setRegistryManager(class_5455 registryManager) {
        this.registryManager = registryManager;
    }
}
