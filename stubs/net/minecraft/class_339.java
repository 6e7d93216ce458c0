// Stand-in for Minecraft's net.minecraft.client.gui.widget.ClickableWidget (intermediary class_339): bounds, message,
// active/visible/focused state; a left click inside an active, visible widget plays the click sound through the
// client's sound manager and calls onClick; left drags call onDrag; render draws only when visible.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021, class_6379 {
    private int x;
    private int y;
    // width
    protected int field_22758;
    // height
    protected int field_22759;
    // active
    public boolean field_22763 = true;
    // visible
    public boolean field_22764 = true;
    // hovered
    protected boolean field_22762;
    private class_2561 message;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    // renderWidget
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    // appendClickableNarrations
    protected abstract void method_47399(class_6382 builder);

    // onClick
    public void method_25348(double mouseX, double mouseY) {
    }

    // onRelease
    public void method_25357(double mouseX, double mouseY) {
    }

    // onDrag
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    // playDownSound: the button click, volume 0.25
    public void method_25354(class_1144 soundManager) {
        class_2960 id = class_2960.method_60656("ui.button.click");
        soundManager.method_4873(new class_1113() {
            @Override
            public class_2960 getSoundId() {
                return id;
            }

            @Override
            public float getVolume() {
                return 0.25f;
            }

            @Override
            public float getPitch() {
                return 1.0f;
            }
        });
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_22763 && field_22764 && button == 0 && isInside(mouseX, mouseY)) {
            method_25354(class_310.method_1551().method_1483());
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            method_25357(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0) {
            method_25349(mouseX, mouseY, deltaX, deltaY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && isInside(mouseX, mouseY);
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    // setMessage
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    // getMessage
    public class_2561 method_25369() {
        return message;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_46419(int y) {
        this.y = y;
    }

    @Override
    public int method_46426() {
        return x;
    }

    @Override
    public int method_46427() {
        return y;
    }

    @Override
    public int method_25368() {
        return field_22758;
    }

    @Override
    public int method_25364() {
        return field_22759;
    }
}
