// Stand-in for Minecraft's net.minecraft.client.gui.widget.TextFieldWidget (intermediary class_342): a one-line
// editor. Text starts empty with a maximum length of 32; setText and every edit must pass the text predicate, are
// cut to the maximum length and fire the changed listener. Typing needs the field visible, focused and editable;
// Backspace/Delete (Ctrl: whole words), Left/Right (Ctrl: words, Shift: select), Home/End and Ctrl+A/C/V/X work.
// A click moves the cursor under the mouse. Ctrl/Shift count as held when the key event's modifiers say so or
// when the host set them on class_437.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int selectionStart;
    private int selectionEnd;
    private int firstCharacterIndex;
    private boolean editable = true;
    private int editableColor = 0xE0E0E0;
    private Predicate<String> textPredicate = Objects::nonNull;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    // setChangedListener
    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    // setText
    public void method_1852(String text) {
        if (!textPredicate.test(text)) {
            return;
        }
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursor(this.text.length(), false);
        onChanged();
    }

    // getText
    public String method_1882() {
        return text;
    }

    // setTextPredicate
    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    // setMaxLength
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
    }

    // setEditableColor
    public void method_1868(int color) {
        this.editableColor = color;
    }

    // setPlaceholder
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    private void onChanged() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    private boolean isActive() {
        return field_22764 && method_25370() && editable;
    }

    private static boolean isValidChar(char c) {
        return c != '§' && c >= ' ' && c != 127;
    }

    // Replaces the selection (or inserts at the cursor) with the given text, within the room left.
    private void write(String insert) {
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        if (room <= 0) {
            return;
        }
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < insert.length(); i++) {
            if (isValidChar(insert.charAt(i))) {
                clean.append(insert.charAt(i));
            }
        }
        String add = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = text.substring(0, start) + add + text.substring(end);
        if (!textPredicate.test(next)) {
            return;
        }
        text = next;
        setCursor(start + add.length(), false);
        onChanged();
    }

    private void erase(int offset, boolean words) {
        if (selectionStart != selectionEnd) {
            write("");
            return;
        }
        int target = words ? wordSkipPosition(offset) : Math.max(0, Math.min(text.length(), selectionStart + offset));
        int start = Math.min(target, selectionStart);
        int end = Math.max(target, selectionStart);
        if (start == end) {
            return;
        }
        String next = text.substring(0, start) + text.substring(end);
        if (!textPredicate.test(next)) {
            return;
        }
        text = next;
        setCursor(start, false);
        onChanged();
    }

    private int wordSkipPosition(int offset) {
        int i = selectionStart;
        if (offset > 0) {
            int idx = text.indexOf(' ', i);
            i = idx < 0 ? text.length() : idx;
            while (i < text.length() && text.charAt(i) == ' ') {
                i++;
            }
        } else {
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }
            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
        }
        return i;
    }

    private void setCursor(int cursor, boolean extendSelection) {
        selectionStart = Math.max(0, Math.min(text.length(), cursor));
        if (!extendSelection) {
            selectionEnd = selectionStart;
        }
        selectionEnd = Math.max(0, Math.min(text.length(), selectionEnd));
        if (firstCharacterIndex > text.length()) {
            firstCharacterIndex = text.length();
        }
        if (selectionStart < firstCharacterIndex) {
            firstCharacterIndex = selectionStart;
        }
        while (firstCharacterIndex < selectionStart
                && textRenderer.method_1727(text.substring(firstCharacterIndex, selectionStart)) > innerWidth()) {
            firstCharacterIndex++;
        }
    }

    private int innerWidth() {
        // The four-pixel padding on each side is always taken off here, unlike Minecraft's text
        // field, whose inner width is the full width when it is set to draw no background.
        return method_25368() - 8;
    }

    private String selectedText() {
        return text.substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive()) {
            return false;
        }
        if (isValidChar(chr)) {
            write(Character.toString(chr));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !method_25370()) {
            return false;
        }
        boolean ctrl = class_437.method_25441() || (modifiers & 2) != 0;
        boolean shift = class_437.method_25442() || (modifiers & 1) != 0;
        class_309 keyboard = class_310.method_1551().field_1774;
        if (ctrl && !shift) {
            switch (keyCode) {
                case 65 -> {
                    setCursor(text.length(), false);
                    selectionEnd = 0;
                    return true;
                }
                case 67 -> {
                    keyboard.method_1455(selectedText());
                    return true;
                }
                case 86 -> {
                    if (editable) {
                        write(keyboard.method_1460());
                    }
                    return true;
                }
                case 88 -> {
                    keyboard.method_1455(selectedText());
                    if (editable) {
                        write("");
                    }
                    return true;
                }
                default -> {
                }
            }
        }
        switch (keyCode) {
            case 259 -> {
                if (editable) {
                    erase(-1, ctrl);
                }
                return true;
            }
            case 261 -> {
                if (editable) {
                    erase(1, ctrl);
                }
                return true;
            }
            case 262 -> {
                setCursor(ctrl ? wordSkipPosition(1) : selectionStart + 1, shift);
                return true;
            }
            case 263 -> {
                setCursor(ctrl ? wordSkipPosition(-1) : selectionStart - 1, shift);
                return true;
            }
            case 268 -> {
                setCursor(0, shift);
                return true;
            }
            case 269 -> {
                setCursor(text.length(), shift);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        int rel = (int) Math.floor(mouseX) - method_46426() - 4;
        String shown = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth());
        boolean shift = class_437.method_25442();
        setCursor(textRenderer.method_27523(shown, Math.max(0, rel)).length() + firstCharacterIndex, shift);
    }

    // playDownSound: text fields make no click sound
    @Override
    public void method_25354(class_1144 soundManager) {
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int w = method_25368();
        int h = method_25364();
        context.method_25294(x, y, x + w, y + h, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        int textX = x + 4;
        int textY = y + (h - 8) / 2;
        String shown = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth());
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_51439(textRenderer, placeholder, textX, textY, 0xFF707070, true);
        }
        int color = 0xFF000000 | (editable ? editableColor : 0x707070);
        context.method_51433(textRenderer, shown, textX, textY, color, true);
        if (selectionEnd != selectionStart) {
            int a = clampToShown(Math.min(selectionStart, selectionEnd), shown);
            int b = clampToShown(Math.max(selectionStart, selectionEnd), shown);
            int ax = textX + textRenderer.method_1727(shown.substring(0, a));
            int bx = textX + textRenderer.method_1727(shown.substring(0, b));
            context.method_25294(ax, textY - 1, bx, textY + 10, 0x800000FF);
        }
        // The cursor is drawn on every frame while the field has focus, unlike Minecraft, where it
        // blinks on and off.
        if (method_25370()) {
            int c = clampToShown(selectionStart, shown);
            int cx = textX + textRenderer.method_1727(shown.substring(0, c));
            if (selectionStart >= text.length()) {
                context.method_51433(textRenderer, "_", cx, textY, color, true);
            } else {
                context.method_25294(cx, textY - 1, cx + 1, textY + 10, 0xFFD0D0D0);
            }
        }
    }

    private int clampToShown(int index, String shown) {
        return Math.max(0, Math.min(shown.length(), index - firstCharacterIndex));
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
