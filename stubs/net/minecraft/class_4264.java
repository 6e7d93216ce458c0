// Stand-in for Minecraft's net.minecraft.client.gui.widget.PressableWidget (intermediary class_4264): a click, or
// Enter/Space/keypad Enter while it has the key input, presses it. Drawn as a plain filled box with its label.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    // onPress
    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) {
            return false;
        }
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            method_25354(class_310.method_1551().method_1483());
            method_25306();
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int w = method_25368();
        int h = method_25364();
        boolean lit = field_22763 && (field_22762 || method_25370());
        context.method_25294(x, y, x + w, y + h, !field_22763 ? 0xFF2A2A2A : lit ? 0xFF5A5A8A : 0xFF3C3C3C);
        context.method_49601(x, y, w, h, lit ? 0xFFFFFFFF : 0xFF000000);
        class_327 font = class_310.method_1551().field_1772;
        int color = field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0;
        int textY = y + (h - 8) / 2;
        int room = w - 4;
        if (font.method_27525(method_25369()) <= room) {
            int textX = x + (w - font.method_27525(method_25369())) / 2;
            context.method_51439(font, method_25369(), textX, textY, color, true);
        } else {
            // A label too wide for the box is cut to fit in this stub; Minecraft scrolls it
            // sideways instead.
            String cut = font.method_27523(method_25369().getString(), room);
            context.method_51433(font, cut, x + 2, textY, color, true);
        }
    }

    /**
     * Adds no narration in this stub, while Minecraft's widget appends its default narration here.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }
}
