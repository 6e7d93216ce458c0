// Stand-in for Minecraft's net.minecraft.client.gui.screen.ConfirmScreen (intermediary class_410): title, message
// and two buttons; Yes calls the callback with true, No (or Esc) with false.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_410 extends class_437 {
    private final BooleanConsumer callback;
    private final class_2561 message;

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void method_25426() {
        int y = Math.min(field_22790 / 6 + 96, field_22790 - 24);
        // The button labels are literal strings here, whereas Minecraft uses its translated Yes
        // and No texts.
        method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), b -> callback.accept(true))
                .method_46434(field_22789 / 2 - 155, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("No"), b -> callback.accept(false))
                .method_46434(field_22789 / 2 + 5, y, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        drawCentered(context, field_22785, 70);
        // The message is drawn as one unwrapped line, unlike Minecraft, which wraps it over
        // several lines.
        drawCentered(context, message, 90);
    }

    private void drawCentered(class_332 context, class_2561 text, int y) {
        int x = (field_22789 - field_22793.method_27525(text)) / 2;
        context.method_51439(field_22793, text, x, y, 0xFFFFFFFF, true);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            callback.accept(false);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
