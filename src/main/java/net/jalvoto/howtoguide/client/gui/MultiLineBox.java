/*
 * Holds editable text as a list of lines, with a caret at (cursorLine, cursorCol) and an optional
 * anchor at (selLine, selCol) that together span the selection. The key, character, click and
 * wheel handlers move the caret or edit the list, and most edits and moves end in clampScroll so
 * the caret's row stays inside the window of rows that starts at scrollTop. Selection copy and
 * delete work on flat offsets from globalOf into the newline-joined text, then rebuild the lines
 * through setText and map the offset back with setCursorGlobal. Calls to tick advance the blink
 * counter and ease currentH toward its target, and currentH decides how many rows are drawn and
 * how tall the frame is.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import org.lwjgl.glfw.GLFW;

/**
 * Multi-line text editor widget.
 *
 * <ul>
 *   <li><b>Unfocused</b> — drawn at its base height.</li>
 *   <li><b>Focused</b> — smoothly expands downward by
 *       {@link #FOCUS_EXTRA} px to reveal more lines.</li>
 *   <li><b>Focused</b> — full keyboard editing: character insert, backspace,
 *       delete, arrow navigation (all four directions + Home/End),
 *       Shift-arrow selection, Ctrl+A/C/X/V clipboard.</li>
 *   <li><b>Ctrl+V</b> reads the system clipboard (including multi-line text).</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class MultiLineBox extends class_339 {

    /**
     * Row pitch in pixels; drawing, the caret, the highlight, the click-to-line mapping and
     * visibleLines all use it, so a change shifts every row together.
     */
    private static final int LINE_H   = 11;
    private static final int PAD_X    = 4;
    private static final int PAD_Y    = 3;
    /** How many extra pixels taller the box grows when focused. */
    private static final int FOCUS_EXTRA = 42;

    /**
     * Used only to measure pixel widths (with § codes stripped) and to draw lines.
     */
    private final class_327 font;

    // ── Content ──────────────────────────────────────────────────────────────
    private List<String> lines = new ArrayList<>();

    // ── Navigation ───────────────────────────────────────────────────────────
    private int cursorLine = 0;
    /**
     * Character index into lines.get(cursorLine), kept between 0 and that line's length.
     */
    private int cursorCol  = 0;
    /**
     * An anchor of -1 means no selection; beginSel sets it only when it is negative, so the anchor
     * stays put while the caret moves.
     */
    private int selLine    = -1;
    private int selCol     = -1;
    /**
     * Index of the first line drawn; clampScroll moves it only as far as needed to show the
     * caret's row.
     */
    private int scrollTop  = 0;
    /**
     * Blink counter: the caret shows while (tick / 10) % 2 == 0, so it is on for 10 ticks and off
     * for the next 10.
     */
    private int tick       = 0;

    // ── Smooth height ─────────────────────────────────────────────────────────
    /** Different from the base height; animates toward the focused / unfocused value. */
    private float currentH;

    /**
     * Starts with one empty line, and the list is never left empty after that, so
     * lines.get(cursorLine) always has a line to return.
     */
    public MultiLineBox(class_327 font, int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43473());
        this.font = font;
        this.currentH = height;
        lines.add("");
    }

    // ── Geometry ─────────────────────────────────────────────────────────────

    /** Number of text lines that fit into the current (animated) visible height. */
    private int visibleLines() {
        // The count is rounded down and is at least 1, for example (17 - 6) / 11 = 1 at a height
        // of 17 and (59 - 6) / 11 = 4 once 42 px are added.
        return Math.max(1, ((int) currentH - PAD_Y * 2) / LINE_H);
    }

    /**
     * Extra pixels this box currently needs below its base height.
     */
    public int getExtraHeight() {
        // This is 0 once currentH is back at field_22759, and it grows while the box eases toward
        // the larger target.
        return Math.max(0, (int) currentH - this.field_22759);
    }

    // ── Text access ──────────────────────────────────────────────────────────

    public String getText() { return String.join("\n", lines); }

    public void setText(String text) {
        if (text == null) text = "";
        // The limit of -1 keeps trailing empty strings, so "a\n" becomes ["a", ""] and getText
        // gives the same text back.
        String[] parts = text.split("\n", -1);
        lines = new ArrayList<>();
        Collections.addAll(lines, parts);
        if (lines.isEmpty()) lines.add("");
        cursorLine = Math.min(cursorLine, lines.size() - 1);
        cursorCol  = Math.min(cursorCol,  lines.get(cursorLine).length());
        clampScroll();
    }

    /** Insert a string at the current cursor (supports embedded {@code \n}). */
    public void insertAtCursor(String text) {
        // Nothing is inserted while field_22763 is false.
        if (!this.field_22763) return;
        // Typed or pasted text replaces any selection, and the caret then sits where the removed
        // text began.
        deleteSelection();
        String cur    = lines.get(cursorLine);
        String before = cur.substring(0, cursorCol);
        String after  = cur.substring(cursorCol);
        String combined = before + text + after;
        // Splitting the joined text lets an insert that holds newlines turn one line into several;
        // for example "abcd" with the caret at 2 and the text "x\ny" becomes "abx" and "ycd".
        String[] parts  = combined.split("\n", -1);
        lines.remove(cursorLine);
        // Each part goes in at the same index in reverse order, so the parts end up in their
        // original order.
        for (int i = parts.length - 1; i >= 0; i--) lines.add(cursorLine, parts[i]);
        if (parts.length == 1) {
            cursorCol = before.length() + text.length();
        } else {
            cursorLine += parts.length - 1;
            // The caret goes to the end of the inserted text on the last new line: in the example
            // above, "ycd".length() - "cd".length() = 1, just after the y.
            cursorCol   = parts[parts.length - 1].length() - after.length();
        }
        clampScroll();
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    protected void method_48579(class_332 g, int mx, int my, float partial) {
        // The height comes from the animated currentH, so the frame grows and shrinks with the
        // animation rather than with field_22759.
        int x = method_46426(), y = method_46427(), w = method_25368(), h = (int) currentH;
        int bg     = method_25370() ? 0xB0101020 : 0x90080810;
        int border = method_25370() ? 0xFF9090CC : 0xFF444466;

        g.method_25294(x, y, x + w, y + h, bg);
        g.method_49601(x, y, w, h, border);
        // Clip to the box interior
        g.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);

        // Pre-compute global caret positions for selection rendering
        int cx1 = globalOf(cursorLine, cursorCol);
        // With no anchor both ends are equal, so selA == selB and no highlight is drawn.
        int cx2 = selLine >= 0 ? globalOf(selLine, selCol) : cx1;
        int selA = Math.min(cx1, cx2), selB = Math.max(cx1, cx2);

        for (int i = 0; i < visibleLines(); i++) {
            int li = i + scrollTop;
            if (li >= lines.size()) break;
            String line = lines.get(li);
            int ly = y + PAD_Y + i * LINE_H;
            int lx = x + PAD_X;

            // Selection highlight
            if (selA != selB) {
                // lgS is the offset where this line starts in the joined text, and lgE is where it
                // ends, just before its newline.
                int lgS = globalOf(li, 0), lgE = lgS + line.length();
                // The + 1 lets a selection that starts right at a line's end still touch that
                // line, and the highlight is then kept at least 2 px wide so that end stays
                // visible.
                if (selA < lgE + 1 && selB > lgS) {
                    int ls = Math.max(0, selA - lgS);
                    int le = Math.min(line.length(), selB - lgS);
                    // Both highlight edges are measured on the stripped prefix, because § codes
                    // take up no width on screen.
                    int sx = lx + font.method_1727(stripCodes(line.substring(0, ls)));
                    int ex = lx + font.method_1727(stripCodes(line.substring(0, le)));
                    g.method_25294(sx, ly - 1, Math.max(ex, sx + 2), ly + LINE_H - 1, 0x806868DD);
                }
            }

            // The raw line is drawn with its § codes, so formatting shows in the editor.
            g.method_51433(font, line, lx, ly, 0xFFCCCCDD, false);

            // Blinking caret
            if (method_25370() && li == cursorLine && (tick / 10) % 2 == 0) {
                // Math.min guards against a column that is past the end of this line.
                String pre = line.substring(0, Math.min(cursorCol, line.length()));
                int cursorX = lx + font.method_1727(stripCodes(pre));
                g.method_25294(cursorX, ly - 1, cursorX + 1, ly + LINE_H - 1, 0xFFCCCCFF);
            }
        }

        // Ends the clipping region started above.
        g.method_44380();
    }

    public void tick() {
        tick++;
        // Smooth expand / collapse
        float targetH = method_25370() ? this.field_22759 + FOCUS_EXTRA : this.field_22759;
        // Each tick closes a quarter of the remaining gap: going from 17 to 59, the height moves
        // to 27.5 and then to about 35.4.
        currentH += (targetH - currentH) * 0.25F;
        // Snaps to the target once it is within half a pixel, so the easing does not go on
        // forever.
        if (Math.abs(currentH - targetH) < 0.5F) currentH = targetH;
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25400(char c, int mod) {
        if (!this.field_22763 || !method_25370()) return false;
        // Only characters at code 32 and above are inserted; control characters return false and
        // are left to method_25404.
        if (c >= 32) { insertAtCursor(String.valueOf(c)); return true; }
        return false;
    }

    @Override
    public boolean method_25404(int key, int scan, int mod) {
        if (!this.field_22763 || !method_25370()) return false;
        boolean ctrl  = (mod & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (mod & GLFW.GLFW_MOD_SHIFT)   != 0;

        // A Ctrl combination other than A, C, X or V falls through to the plain key switch, so
        // Ctrl+Left moves just like Left.
        if (ctrl) {
            switch (key) {
                // Select all puts the anchor at the start of the first line and the caret at the
                // end of the last line.
                case GLFW.GLFW_KEY_A -> { beginSel(); selLine=0; selCol=0; cursorLine=lines.size()-1; cursorCol=lines.get(cursorLine).length(); clampScroll(); return true; }
                case GLFW.GLFW_KEY_C -> { clipboard(getSelection()); return true; }
                // Cut copies first and then deletes; with no selection the copy is skipped and
                // nothing is deleted.
                case GLFW.GLFW_KEY_X -> { clipboard(getSelection()); deleteSelection(); return true; }
                case GLFW.GLFW_KEY_V -> { paste(); return true; }
            }
        }

        switch (key) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER
                    -> { insertAtCursor("\n"); return true; }
            case GLFW.GLFW_KEY_BACKSPACE
                    -> { if (hasSelection()) deleteSelection(); else doBackspace(); return true; }
            case GLFW.GLFW_KEY_DELETE
                    -> { if (hasSelection()) deleteSelection(); else doDelete(); return true; }
            case GLFW.GLFW_KEY_LEFT
                    -> { if (shift) beginSel(); else clearSel(); moveLeft();  clampScroll(); return true; }
            case GLFW.GLFW_KEY_RIGHT
                    -> { if (shift) beginSel(); else clearSel(); moveRight(); clampScroll(); return true; }
            case GLFW.GLFW_KEY_UP
                    -> { if (shift) beginSel(); else clearSel(); moveUp();    clampScroll(); return true; }
            case GLFW.GLFW_KEY_DOWN
                    -> { if (shift) beginSel(); else clearSel(); moveDown();  clampScroll(); return true; }
            case GLFW.GLFW_KEY_HOME
                    -> { if (shift) beginSel(); else clearSel(); cursorCol=0; clampScroll(); return true; }
            case GLFW.GLFW_KEY_END
                    -> { if (shift) beginSel(); else clearSel(); cursorCol=lines.get(cursorLine).length(); clampScroll(); return true; }
        }
        return false;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (!this.field_22763) return false;
        // Hit test uses the base height, not the animated currentH
        boolean inside = mx >= method_46426() && mx < method_46426() + method_25368()
                      && my >= method_46427() && my < method_46427() + method_25364();
        // This runs on every click with the hit result, so a click outside the box calls
        // method_25365(false).
        method_25365(inside);
        if (inside) {
            if (button == 0) {
                // For example, a click 30 px below the top gives (30 - 3) / 11 = 2, which is row
                // scrollTop + 2, capped at the last line.
                int clickLine = Math.max(0, Math.min(lines.size() - 1,
                        (int)(my - method_46427() - PAD_Y) / LINE_H + scrollTop));
                String line = lines.get(clickLine);
                int clickCol = approxCol(line, (int)(mx - method_46426() - PAD_X));
                // When class_437.method_25442() is true, the existing anchor is kept, or one is
                // set at the old caret, so the click extends the selection; otherwise the click
                // clears it.
                if (class_437.method_25442()) { if (!hasSelection()) beginSel(); }
                else clearSel();
                cursorLine = clickLine; cursorCol = clickCol; clampScroll();
            }
            // Any button inside the box consumes the click, but only button 0 moves the caret.
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Only scroll when the cursor is over the base (collapsed) area
        if (!this.field_22763
                || mx < method_46426() || mx >= method_46426() + method_25368()
                || my < method_46427() || my >= method_46427() + method_25364()) return false;
        // Each wheel event moves one line, whatever its size, and the result stays within 0 to
        // lines.size() - visibleLines(); the caret does not move.
        scrollTop = Math.max(0, Math.min(Math.max(0, lines.size() - visibleLines()),
                scrollTop - (int) Math.signum(sy)));
        return true;
    }

    /**
     * Provides no narration output.
     */
    @Override
    protected void method_47399(class_6382 out) {}

    // ── Navigation helpers ───────────────────────────────────────────────────

    private void moveLeft()  {
        // At column 0 the caret wraps to the end of the previous line.
        if (cursorCol > 0) cursorCol--;
        else if (cursorLine > 0) { cursorLine--; cursorCol = lines.get(cursorLine).length(); }
    }

    private void moveRight() {
        String line = lines.get(cursorLine);
        if (cursorCol < line.length()) cursorCol++;
        else if (cursorLine < lines.size() - 1) { cursorLine++; cursorCol = 0; }
    }

    private void moveUp()    {
        if (cursorLine > 0) {
            // Up and down keep the caret's pixel x rather than its column, measuring the old
            // prefix and then finding the nearest column on the target line.
            int px = font.method_1727(stripCodes(lines.get(cursorLine).substring(0, cursorCol)));
            cursorLine--; cursorCol = approxCol(lines.get(cursorLine), px);
        }
    }

    private void moveDown()  {
        if (cursorLine < lines.size() - 1) {
            int px = font.method_1727(stripCodes(lines.get(cursorLine).substring(0, cursorCol)));
            cursorLine++; cursorCol = approxCol(lines.get(cursorLine), px);
        }
    }

    /**
     * At column 0, backspace joins this line onto the previous one.
     */
    private void doBackspace() {
        if (cursorCol > 0) {
            String l = lines.get(cursorLine);
            lines.set(cursorLine, l.substring(0, cursorCol - 1) + l.substring(cursorCol));
            cursorCol--;
        } else if (cursorLine > 0) {
            // For example, ["ab", "cd"] with the caret at (1, 0) becomes ["abcd"] with the caret
            // at (0, 2), the join point.
            String cur = lines.remove(cursorLine);
            cursorLine--; cursorCol = lines.get(cursorLine).length();
            lines.set(cursorLine, lines.get(cursorLine) + cur);
        }
        clampScroll();
    }

    private void doDelete() {
        String l = lines.get(cursorLine);
        if (cursorCol < l.length()) {
            lines.set(cursorLine, l.substring(0, cursorCol) + l.substring(cursorCol + 1));
        } else if (cursorLine < lines.size() - 1) {
            String next = lines.remove(cursorLine + 1);
            lines.set(cursorLine, l + next);
        }
        clampScroll();
    }

    // ── Selection ────────────────────────────────────────────────────────────

    private boolean hasSelection() { return selLine >= 0; }
    private void beginSel()        { if (selLine < 0) { selLine = cursorLine; selCol = cursorCol; } }
    private void clearSel()        { selLine = -1; selCol = -1; }

    private String getSelection() {
        // Both bounds are flat offsets into getText(), and Math.min stops a bound past the end
        // from throwing.
        if (!hasSelection()) return "";
        int g1 = globalOf(cursorLine, cursorCol);
        int g2 = globalOf(selLine, selCol);
        // The ordering also holds when the cursor sits before the anchor.
        int s = Math.min(g1, g2), e = Math.max(g1, g2);
        String full = getText();
        return full.substring(s, Math.min(e, full.length()));
    }

    private void deleteSelection() {
        if (!hasSelection()) return;
        int g1 = globalOf(cursorLine, cursorCol);
        int g2 = globalOf(selLine, selCol);
        int s = Math.min(g1, g2), e = Math.max(g1, g2);
        String full = getText();
        // Rebuilds the whole line list from the shortened text, then puts the caret at s, the
        // start of the removed range.
        String nxt = full.substring(0, s) + full.substring(Math.min(e, full.length()));
        setText(nxt);
        setCursorGlobal(s);
        clearSel();
    }

    // ── Clipboard ────────────────────────────────────────────────────────────

    private void clipboard(String text) {
        // An empty string is never sent, so copying or cutting with no selection leaves the
        // existing contents alone.
        if (!text.isEmpty()) class_310.method_1551().field_1774.method_1455(text);
    }

    private void paste() {
        String clip = class_310.method_1551().field_1774.method_1460()
                .replace("\r\n", "\n").replace("\r", "\n");
        insertAtCursor(clip);
    }

    // ── Index utils ──────────────────────────────────────────────────────────

    private int globalOf(int line, int col) {
        int pos = 0;
        // Each earlier line adds its length plus 1 for the joining newline: in ["ab", "cde"], (1,
        // 2) gives 3 + 2 = 5, the same index in "ab\ncde".
        for (int i = 0; i < line && i < lines.size(); i++) pos += lines.get(i).length() + 1;
        return pos + col;
    }

    private void setCursorGlobal(int pos) {
        int rem = pos;
        for (int i = 0; i < lines.size(); i++) {
            int len = lines.get(i).length();
            // An offset past the end stops on the last line, with the column capped at that line's
            // length.
            if (rem <= len || i == lines.size() - 1) { cursorLine = i; cursorCol = Math.min(rem, len); return; }
            rem -= len + 1;
        }
    }

    /**
     * Returns the first column whose stripped prefix is at least targetPx wide, or the line's
     * length if none is; a target of 0 or less gives column 0.
     */
    private int approxCol(String line, int targetPx) {
        for (int i = 0; i <= line.length(); i++) {
            // The column is a raw one, so it never lands between a § and its code character.
            if (i > 0 && line.charAt(i - 1) == '§') continue;
            if (font.method_1727(stripCodes(line.substring(0, i))) >= targetPx) return i;
        }
        return line.length();
    }

    /** Strip §-prefixed color/format codes so pixel-width calculations are accurate. */
    private static String stripCodes(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A lone § at the very end is kept and counted in the width.
            if (c == '§' && i + 1 < s.length()) { i++; /* skip the code character */ }
            else sb.append(c);
        }
        return sb.toString();
    }

    private void clampScroll() {
        int vis = visibleLines();
        if (cursorLine <  scrollTop)           scrollTop = cursorLine;
        if (cursorLine >= scrollTop + vis)      scrollTop = cursorLine - vis + 1;
        scrollTop = Math.max(0, scrollTop);
    }
}
