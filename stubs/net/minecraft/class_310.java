// Stand-in for Minecraft's net.minecraft.client.MinecraftClient (intermediary class_310): the client singleton. The
// host or a test creates it (the newest instance is the one method_1551 returns) and sets the player, world and
// screen. Tasks handed to execute() wait in a queue until runTasks(), as on the real client thread's queue.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public final class_312 field_1729 = new class_312();
    public final class_309 field_1774 = new class_309();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;

    private final class_1041 window;
    private final class_1144 soundManager = new class_1144();
    private final List<class_2960> resourceIds = new ArrayList<>(List.of(
            class_2960.method_60656("textures/block/stone.png"),
            class_2960.method_60656("textures/block/oak_planks.png"),
            class_2960.method_60656("textures/block/diamond_block.png"),
            class_2960.method_60656("textures/item/diamond.png"),
            class_2960.method_60656("textures/item/emerald.png"),
            class_2960.method_60656("textures/item/apple.png"),
            class_2960.method_60656("textures/misc/pumpkinblur.png"),
            class_2960.method_60656("textures/font/ascii.png"),
            class_2960.method_60656("font/default.json"),
            class_2960.method_60655("howtoguide", "font/vault_ui.json")));
    private final class_3300 resourceManager = class_3300.of(resourceIds);
    private final class_1092 bakedModelManager = new class_1092(resourceIds);
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private BufferedImage lastFrame;

    // A 480x270 GUI at scale 2 (a 960x540 window).
    public class_310(File runDirectory) {
        this(runDirectory, 480, 270, 2.0);
    }

    public class_310(File runDirectory, int scaledWidth, int scaledHeight, double scaleFactor) {
        this.field_1697 = runDirectory;
        this.window = new class_1041(scaledWidth, scaledHeight, scaleFactor);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1092 method_1554() {
        return bakedModelManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    // The resource ids the resource manager lists (mutable; block/ and item/ textures are also atlas sprites).
    public List<class_2960> getResourceIds() {
        return resourceIds;
    }

    // setScreen: the old screen is told it is removed (then Fabric's remove event fires for it), and the new one
    // is initialised at the scaled size.
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.method_25432();
            ScreenEvents.remove(old).invoker().onRemove(old);
        }
        // This stub keeps a null screen as it is. The real client puts up the title screen instead
        // when no world is loaded.
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    @Override
    public void execute(Runnable task) {
        // This stub always queues the task. On the real client, a call from the client thread
        // while no task is running runs the task at once.
        tasks.add(task);
    }

    // Runs the queued tasks, including ones they queue.
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    // A context over a new frame of the window's raw size, filled with a flat backdrop (sky when a world is
    // loaded, else dark grey); it becomes the last frame.
    public class_332 beginFrame() {
        class_332 context = new class_332(this);
        lastFrame = context.getImage();
        context.method_25294(0, 0, window.method_4486(), window.method_4502(), field_1687 != null ? 0xFF7BA4D9 : 0xFF202020);
        return context;
    }

    public BufferedImage getLastFrame() {
        return lastFrame;
    }
}
