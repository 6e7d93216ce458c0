// Stand-in for Minecraft's net.minecraft.client.gui.screen.Screen (intermediary class_437): keeps children,
// drawables and selectables; init(client, w, h) builds the widgets only the first time; render draws the
// background and then every drawable in insertion order; Esc closes the screen; other input is handed on as in
// class_4069. The held modifier keys are a plain static state the host sets (setModifierKeysDown).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 extends class_362 implements class_4068 {
    private static boolean controlDown;
    private static boolean shiftDown;

    // title
    protected final class_2561 field_22785;
    // client
    protected class_310 field_22787;
    // width
    public int field_22789;
    // height
    public int field_22790;
    // textRenderer
    protected class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private final List<class_6379> selectables = new ArrayList<>();
    private boolean screenInitialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Not Minecraft: the host's stand-in for the Ctrl and Shift keys being held (Minecraft asks GLFW). */
    public static void setModifierKeysDown(boolean control, boolean shift) {
        controlDown = control;
        shiftDown = shift;
    }

    // hasControlDown
    public static boolean method_25441() {
        return controlDown;
    }

    // hasShiftDown
    public static boolean method_25442() {
        return shiftDown;
    }

    @Override
    public final List<? extends class_364> method_25396() {
        return children;
    }

    // resize: the window changed size, and the widgets are built again for it.
    public void method_25410(class_310 client, int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    // init(MinecraftClient, int, int): the widgets are built only the first time; Fabric's hook then fires.
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (!screenInitialized) {
            method_25426();
        }
        screenInitialized = true;
        ScreenEvents.afterInit(client, this, width, height);
    }

    // init()
    protected void method_25426() {
    }

    // clearAndInit
    protected void method_41843() {
        method_37067();
        method_48267();
        method_25426();
    }

    // addDrawableChild
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T drawableElement) {
        drawables.add(drawableElement);
        children.add(drawableElement);
        selectables.add(drawableElement);
        return drawableElement;
    }

    // clearChildren
    protected void method_37067() {
        drawables.clear();
        children.clear();
        selectables.clear();
    }

    // blur: drops the focus
    protected void method_48267() {
        method_25395(null);
    }

    // render
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : drawables) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    // renderBackground: the in-world darkening gradient
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // This gradient is always drawn here; Minecraft draws its panorama instead when no world
        // is loaded.
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    // shouldPause
    public boolean method_25421() {
        return true;
    }

    // shouldCloseOnEsc
    public boolean method_25422() {
        return true;
    }

    // removed: called by the client when it leaves this screen
    public void method_25432() {
    }

    // tick
    public void method_25393() {
    }

    // close
    public void method_25419() {
        field_22787.method_1507(null);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
