// Stand-in for the popup library's toni.immersivemessages.api.ImmersiveMessage: a popup message built fluently,
// with its own animation clock, a network codec, and drawing through the vanilla renderer.
package toni.immersivemessages.api;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import toni.immersivemessages.renderers.VanillaRenderer;
import toni.immersivemessages.util.ImmersiveColor;
import toni.lib.animation.AnimationKeyframe;
import toni.lib.animation.AnimationTimeline;

public class ImmersiveMessage {
    // Distance in GUI pixels a slide animation travels.
    public static final float SLIDE_DISTANCE = 30f;

    private static final VanillaRenderer RENDERER = new VanillaRenderer();

    public static final class_9139<class_9129, ImmersiveMessage> CODEC =
            class_9139.method_56437(ImmersiveMessage::write, ImmersiveMessage::read);

    public String text;
    public class_2583 style = class_2583.field_24360;
    public float size = 1f;
    // Text colour, 0xRRGGBB.
    public int color = 0xFFFFFF;
    public boolean shadow = true;

    public TextAnchor anchor = TextAnchor.CENTER_CENTER;
    public TextAnchor align = TextAnchor.CENTER_CENTER;
    public float xLevel;
    public float yLevel;
    // Wrap width in GUI pixels; 0 or less means no wrapping.
    public int wrapMaxWidth;

    public boolean background;
    public int backgroundColor = 0xC0101010;
    public ImmersiveColor colorBorderTop;
    public ImmersiveColor colorBorderBot;

    // Fade and slide durations in seconds (0 = off). slideX moves the text in the X direction while
    // it enters; slideOutX moves it in the X direction while it leaves.
    public float fadeIn, fadeOut;
    public float slideUp, slideDown, slideLeft, slideRight;
    public float slideOutUp, slideOutDown, slideOutLeft, slideOutRight;

    public boolean rainbow;
    public float rainbowSpeed;
    public boolean wave;
    public float waveSpeed, waveAmplitude;
    public boolean shake;
    public float shakeSpeed, shakeIntensity;
    public boolean typewriter;
    public float typewriterSpeed;
    public boolean typewriterSound;
    // null = no obfuscation.
    public ObfuscateMode obfuscateMode;
    public float obfuscateSpeed;

    public ImmersiveMessage subtext;
    // For a subtitle: seconds of the parent's clock before it appears.
    public float delay;

    public final AnimationTimeline animation;

    private ImmersiveMessage(float duration, String text) {
        this.text = text;
        this.animation = new AnimationTimeline(duration, this::frameAt);
    }

    public static ImmersiveMessage builder(float duration, String text) {
        return new ImmersiveMessage(duration, text);
    }

    // ── builder ─────────────────────────────────────────────────────────────

    public ImmersiveMessage font(String fontId) {
        class_2960 id = class_2960.method_60654(fontId);
        style = style.method_27704(id);
        return this;
    }

    public ImmersiveMessage style(UnaryOperator<class_2583> op) {
        style = op.apply(style);
        return this;
    }

    public ImmersiveMessage shadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ImmersiveMessage anchor(TextAnchor anchor) {
        this.anchor = anchor;
        return this;
    }

    public ImmersiveMessage align(TextAnchor align) {
        this.align = align;
        return this;
    }

    public ImmersiveMessage x(float x) {
        xLevel = x;
        return this;
    }

    public ImmersiveMessage y(float y) {
        yLevel = y;
        return this;
    }

    public ImmersiveMessage wrap(int width) {
        wrapMaxWidth = width;
        return this;
    }

    public ImmersiveMessage size(float size) {
        this.size = size;
        return this;
    }

    public ImmersiveMessage color(int rgb) {
        color = rgb & 0xFFFFFF;
        return this;
    }

    public ImmersiveMessage background() {
        background = true;
        return this;
    }

    public ImmersiveMessage backgroundColor(int argb) {
        backgroundColor = argb;
        return this;
    }

    public ImmersiveMessage borderTopColor(int argb) {
        colorBorderTop = new ImmersiveColor(argb);
        return this;
    }

    public ImmersiveMessage borderBottomColor(int argb) {
        colorBorderBot = new ImmersiveColor(argb);
        return this;
    }

    public ImmersiveMessage fadeIn(float seconds) {
        fadeIn = seconds;
        return this;
    }

    public ImmersiveMessage fadeOut(float seconds) {
        fadeOut = seconds;
        return this;
    }

    public ImmersiveMessage slideUp(float seconds) {
        slideUp = seconds;
        return this;
    }

    public ImmersiveMessage slideDown(float seconds) {
        slideDown = seconds;
        return this;
    }

    public ImmersiveMessage slideLeft(float seconds) {
        slideLeft = seconds;
        return this;
    }

    public ImmersiveMessage slideRight(float seconds) {
        slideRight = seconds;
        return this;
    }

    public ImmersiveMessage slideOutUp(float seconds) {
        slideOutUp = seconds;
        return this;
    }

    public ImmersiveMessage slideOutDown(float seconds) {
        slideOutDown = seconds;
        return this;
    }

    public ImmersiveMessage slideOutLeft(float seconds) {
        slideOutLeft = seconds;
        return this;
    }

    public ImmersiveMessage slideOutRight(float seconds) {
        slideOutRight = seconds;
        return this;
    }

    public ImmersiveMessage rainbow(float speed) {
        rainbow = true;
        rainbowSpeed = speed;
        return this;
    }

    public ImmersiveMessage rainbow() {
        return rainbow(1f);
    }

    public ImmersiveMessage wave(float speed, float amplitude) {
        wave = true;
        waveSpeed = speed;
        waveAmplitude = amplitude;
        return this;
    }

    public ImmersiveMessage wave() {
        return wave(2f, 1f);
    }

    public ImmersiveMessage shake(float speed, float intensity) {
        shake = true;
        shakeSpeed = speed;
        shakeIntensity = intensity;
        return this;
    }

    public ImmersiveMessage shake() {
        return shake(60f, 0.5f);
    }

    public ImmersiveMessage typewriter(float speed, boolean withSound) {
        typewriter = true;
        typewriterSpeed = speed;
        typewriterSound = withSound;
        return this;
    }

    public ImmersiveMessage obfuscate(ObfuscateMode mode, float speed) {
        obfuscateMode = mode;
        obfuscateSpeed = speed;
        return this;
    }

    // The subtitle lives as long as this message does (its clock starts after the delay), sits
    // yOffset below this message's y, and is configured right away.
    public ImmersiveMessage subtext(float delay, String text, float yOffset, Consumer<ImmersiveMessage> configure) {
        ImmersiveMessage sub = new ImmersiveMessage(animation.duration - delay, text);
        sub.delay = delay;
        sub.yLevel = yLevel + yOffset;
        subtext = sub;
        configure.accept(sub);
        return this;
    }

    // ── runtime ─────────────────────────────────────────────────────────────

    public class_2561 getRawText() {
        class_2583 st = style;
        return class_2561.method_43470(text).method_27694(s -> st);
    }

    // Advances the clock by deltaTicks / 20 seconds; the subtitle's clock runs once the delay has passed.
    public void tick(float deltaTicks) {
        float before = animation.getCurrent();
        float after = before + deltaTicks / 20f;
        animation.setCurrent(after);
        if (subtext != null) {
            float start = Math.max(before, subtext.delay);
            if (after > start) subtext.tick((after - start) * 20f);
        }
    }

    // Draws this message, then (separately) its subtitle once the delay has passed. Does not tick.
    public void render(class_332 g, float delta) {
        if (animation.getCurrent() < animation.duration) RENDERER.render(this, g, delta);
        if (subtext != null && animation.getCurrent() >= subtext.delay
                && subtext.animation.getCurrent() < subtext.animation.duration) {
            RENDERER.render(subtext, g, delta);
        }
    }

    private AnimationKeyframe frameAt(float t) {
        float rest = animation.duration - t;
        float a = 1f;
        if (fadeIn > 0f) a = Math.min(a, t / fadeIn);
        if (fadeOut > 0f) a = Math.min(a, rest / fadeOut);
        if (rest <= 0f) a = 0f;
        a = Math.max(0f, Math.min(1f, a));

        float dx = 0f, dy = 0f;
        // Entry: starts SLIDE_DISTANCE against the motion and reaches 0 after the slide time.
        dy += SLIDE_DISTANCE * (remaining(t, slideUp) - remaining(t, slideDown));
        dx += SLIDE_DISTANCE * (remaining(t, slideLeft) - remaining(t, slideRight));
        // Exit: leaves 0 and reaches SLIDE_DISTANCE along the motion at the end.
        dy += SLIDE_DISTANCE * (remaining(rest, slideOutDown) - remaining(rest, slideOutUp));
        dx += SLIDE_DISTANCE * (remaining(rest, slideOutRight) - remaining(rest, slideOutLeft));
        int alpha = Math.round(a * 255f);
        return new AnimationKeyframe(xLevel + dx, yLevel + dy, (alpha << 24) | (color & 0xFFFFFF));
    }

    // 1 at time 0, falling linearly to 0 at the given span (0 when the span is off).
    private static float remaining(float time, float span) {
        if (span <= 0f) return 0f;
        return Math.max(0f, Math.min(1f, 1f - time / span));
    }

    // ── codec ───────────────────────────────────────────────────────────────

    private static void write(class_2540 buf, ImmersiveMessage m) {
        buf.method_10814(m.text);
        buf.method_52941(m.animation.duration);
        buf.method_52941(m.delay);
        writeStyle(buf, m.style);
        buf.method_52941(m.size);
        buf.method_53002(m.color);
        buf.method_52964(m.shadow);
        buf.method_10814(m.anchor != null ? m.anchor.name() : "");
        buf.method_10814(m.align != null ? m.align.name() : "");
        buf.method_52941(m.xLevel);
        buf.method_52941(m.yLevel);
        buf.method_53002(m.wrapMaxWidth);
        buf.method_52964(m.background);
        buf.method_53002(m.backgroundColor);
        writeColor(buf, m.colorBorderTop);
        writeColor(buf, m.colorBorderBot);
        for (float f : new float[]{m.fadeIn, m.fadeOut, m.slideUp, m.slideDown, m.slideLeft, m.slideRight,
                m.slideOutUp, m.slideOutDown, m.slideOutLeft, m.slideOutRight}) {
            buf.method_52941(f);
        }
        buf.method_52964(m.rainbow);
        buf.method_52941(m.rainbowSpeed);
        buf.method_52964(m.wave);
        buf.method_52941(m.waveSpeed);
        buf.method_52941(m.waveAmplitude);
        buf.method_52964(m.shake);
        buf.method_52941(m.shakeSpeed);
        buf.method_52941(m.shakeIntensity);
        buf.method_52964(m.typewriter);
        buf.method_52941(m.typewriterSpeed);
        buf.method_52964(m.typewriterSound);
        buf.method_10814(m.obfuscateMode != null ? m.obfuscateMode.name() : "");
        buf.method_52941(m.obfuscateSpeed);
        buf.method_52964(m.subtext != null);
        if (m.subtext != null) write(buf, m.subtext);
    }

    private static ImmersiveMessage read(class_2540 buf) {
        String text = buf.method_19772();
        ImmersiveMessage m = new ImmersiveMessage(buf.readFloat(), text);
        m.delay = buf.readFloat();
        m.style = readStyle(buf);
        m.size = buf.readFloat();
        m.color = buf.readInt();
        m.shadow = buf.readBoolean();
        String anchor = buf.method_19772();
        m.anchor = anchor.isEmpty() ? null : TextAnchor.valueOf(anchor);
        String align = buf.method_19772();
        m.align = align.isEmpty() ? null : TextAnchor.valueOf(align);
        m.xLevel = buf.readFloat();
        m.yLevel = buf.readFloat();
        m.wrapMaxWidth = buf.readInt();
        m.background = buf.readBoolean();
        m.backgroundColor = buf.readInt();
        m.colorBorderTop = readColor(buf);
        m.colorBorderBot = readColor(buf);
        m.fadeIn = buf.readFloat();
        m.fadeOut = buf.readFloat();
        m.slideUp = buf.readFloat();
        m.slideDown = buf.readFloat();
        m.slideLeft = buf.readFloat();
        m.slideRight = buf.readFloat();
        m.slideOutUp = buf.readFloat();
        m.slideOutDown = buf.readFloat();
        m.slideOutLeft = buf.readFloat();
        m.slideOutRight = buf.readFloat();
        m.rainbow = buf.readBoolean();
        m.rainbowSpeed = buf.readFloat();
        m.wave = buf.readBoolean();
        m.waveSpeed = buf.readFloat();
        m.waveAmplitude = buf.readFloat();
        m.shake = buf.readBoolean();
        m.shakeSpeed = buf.readFloat();
        m.shakeIntensity = buf.readFloat();
        m.typewriter = buf.readBoolean();
        m.typewriterSpeed = buf.readFloat();
        m.typewriterSound = buf.readBoolean();
        String mode = buf.method_19772();
        m.obfuscateMode = mode.isEmpty() ? null : ObfuscateMode.valueOf(mode);
        m.obfuscateSpeed = buf.readFloat();
        if (buf.readBoolean()) m.subtext = read(buf);
        return m;
    }

    // Style: optional colour, bold, italic, optional font id.
    private static void writeStyle(class_2540 buf, class_2583 st) {
        Integer rgb = st.getColorRgb();
        buf.method_52964(rgb != null);
        if (rgb != null) buf.method_53002(rgb);
        buf.method_52964(st.method_10984());
        buf.method_52964(st.method_10966());
        String font = st.method_27708().toString();
        buf.method_10814(font.equals("minecraft:default") ? "" : font);
    }

    private static class_2583 readStyle(class_2540 buf) {
        class_2583 st = class_2583.field_24360;
        if (buf.readBoolean()) st = st.method_36139(buf.readInt());
        if (buf.readBoolean()) st = st.method_10982(true);
        if (buf.readBoolean()) st = st.method_10978(true);
        String font = buf.method_19772();
        if (!font.isEmpty()) st = st.method_27704(class_2960.method_60654(font));
        return st;
    }

    private static void writeColor(class_2540 buf, ImmersiveColor c) {
        buf.method_52964(c != null);
        if (c != null) buf.method_53002(c.getRGB());
    }

    private static ImmersiveColor readColor(class_2540 buf) {
        return buf.readBoolean() ? new ImmersiveColor(buf.readInt()) : null;
    }
}
