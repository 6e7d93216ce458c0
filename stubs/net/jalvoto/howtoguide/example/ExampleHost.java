// Example host: does the part of Minecraft and Fabric Loader that starts HowToGuide, and no more. It makes the
// stand-in client and an integrated server with one operator player, calls the entry points fabric.mod.json
// names as the loader would, fires the command registration, then reads lines from standard input:
//   /<command>        runs as the player's command and prints its feedback or error
//   key <name>        presses the key of a key binding, named by the end of its translation key: open_editor,
//                     toggle_debug, skip_popup, open_overlay (the player's options bind them to F6, F7, F8, F9)
//   click <x> <y>     clicks the left mouse button at GUI coordinates on the open screen
//   type <text>       types the text into the open screen
//   press <keycode>   presses a GLFW key code (256 = Esc) on the open screen, or in game when none is open
//   scroll <x> <y> <n> turns the mouse wheel n notches over the open screen (a negative n moves down)
//   resize <w> <h>    changes the window's GUI size, and the open screen lays itself out again
//   frames <n>        runs n client ticks, each drawing a HUD frame and, with a screen open, a screen frame
//   shot <file.png>   saves the last frame, in the run directory (the first argument; "run" by default)
// Run: mvn -q compile exec:java -Dexec.mainClass=net.jalvoto.howtoguide.example.ExampleHost < sample-input.txt
package net.jalvoto.howtoguide.example;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class ExampleHost {
    /** GLFW_KEY_F6; the key bindings are bound from here on, in registration order. */
    private static final int FIRST_KEY = 295;

    public final class_310 client;
    public final MinecraftServer server;
    public final class_3222 player;
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Path runDir;

    public ExampleHost(Path runDir) throws Exception {
        this.runDir = Files.createDirectories(runDir);
        client = new class_310(runDir.toFile());
        client.field_1724 = new class_746("Player");
        client.field_1724.setPermissionLevel(4);
        client.field_1687 = new class_638();
        client.field_1687.setTimeOfDay(1000);

        // The loader: the "main" entry points, then the "client" ones, then the client has started.
        JsonObject entrypoints;
        try (Reader in = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"), UTF_8)) {
            entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Only plain class-name strings work, and a missing list throws; Fabric Loader also takes
        // objects with an adapter and value, and Class::member references.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) newInstance(name.getAsString())).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) newInstance(name.getAsString())).onInitializeClient();
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        // The player's options bind the registered key bindings.
        for (int i = 0; i < KeyBindingHelper.REGISTERED.size(); i++) {
            KeyBindingHelper.REGISTERED.get(i).method_1422(class_3675.method_15985(FIRST_KEY + i, 0));
        }
        class_304.method_1426();

        // The integrated server starts with its commands, and the player joins it.
        server = new MinecraftServer(runDir);
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, new class_7157() {}, class_2170.class_5364.INTEGRATED);
        player = server.addPlayer(new class_3222(server, "Player"));
        player.setPermissionLevel(4);
        ClientPlayNetworking.connect(player);
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Runs one input line; returns what it prints (empty for none). */
    public String run(String line) throws Exception {
        if (line.startsWith("/")) return command(line.substring(1));
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        class_437 screen = client.field_1755;
        switch (words[0]) {
            case "key" -> press(boundKey(arg));
            case "press" -> press(Integer.parseInt(arg));
            case "frames" -> frames(Integer.parseInt(arg));
            case "shot" -> ImageIO.write(client.getLastFrame(), "png", runDir.resolve(arg).toFile());
            case "resize" -> {
                String[] wh = arg.split(" ");
                int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
                client.method_22683().setScaledSize(w, h);
                if (screen != null) screen.method_25410(client, w, h);
            }
            case "click", "type", "scroll" -> {
                if (screen == null) return "no screen is open";
                if (words[0].equals("type")) {
                    for (char c : arg.toCharArray()) screen.method_25400(c, 0);
                } else if (words[0].equals("scroll")) {
                    String[] xya = arg.split(" ");
                    int notches = Integer.parseInt(xya[2]); // one wheel event a notch
                    for (int i = 0; i < Math.abs(notches); i++) {
                        screen.method_25401(Double.parseDouble(xya[0]), Double.parseDouble(xya[1]), 0, Math.signum(notches));
                    }
                } else {
                    String[] xy = arg.split(" ");
                    click(screen, Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
                }
            }
            default -> { return "unknown line: " + line; }
        }
        return "";
    }

    /** Runs a command as the player; returns its feedback and errors, one a line. */
    public String command(String command) {
        class_2168 source = class_2168.forPlayer(player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            return e.getMessage();
        }
        List<String> lines = new ArrayList<>();
        // All feedback comes before all errors, whatever order the command sent them in.
        source.feedback.forEach(t -> lines.add(t.getString()));
        source.errors.forEach(t -> lines.add(t.getString()));
        return String.join("\n", lines);
    }

    private int boundKey(String name) {
        for (class_304 binding : KeyBindingHelper.REGISTERED) {
            if (binding.method_1431().equals("key.howtoguide." + name)) {
                return FIRST_KEY + KeyBindingHelper.REGISTERED.indexOf(binding);
            }
        }
        throw new IllegalArgumentException("no key binding " + name);
    }

    /** A key press: to the open screen, or to the key bindings in game, as the keyboard hands it on. */
    public void press(int keyCode) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            class_304.method_1420(class_3675.method_15985(keyCode, 0));
        } else {
            // Fabric's allowKeyPress and beforeKeyPress hooks are not fired here; only
            // afterKeyPress follows.
            screen.method_25404(keyCode, 0, 0);
            ScreenKeyboardEvents.afterKeyPress(screen).invoker().afterKeyPress(screen, keyCode, 0, 0);
        }
    }

    /** A left click at GUI coordinates: the mouse moves there, Fabric's hook may cancel it, then press and release. */
    public void click(class_437 screen, double x, double y) {
        double scale = client.method_22683().method_4495();
        client.field_1729.setPosition(x * scale, y * scale);
        // Only allowMouseClick is fired, and the release is sent even after a cancelled press;
        // Fabric also has before/after click and release hooks.
        if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, x, y, 0)) {
            screen.method_25402(x, y, 0);
        }
        screen.method_25406(x, y, 0);
    }

    /** Client ticks, each followed by a frame; a frame lasts one tick (20 frames a second). */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            client.runTasks();
            if (client.field_1755 != null) client.field_1755.method_25393();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);

            class_332 g = client.beginFrame();
            HudRenderCallback.EVENT.invoker().onHudRender(g, () -> 1f);
            class_437 screen = client.field_1755;
            if (screen != null) {
                double scale = client.method_22683().method_4495();
                int mx = (int) (client.field_1729.method_1603() / scale);
                int my = (int) (client.field_1729.method_1604() / scale);
                screen.method_25394(g, mx, my, 1f);
                ScreenEvents.afterRender(screen).invoker().afterRender(screen, g, mx, my, 1f);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String out = host.run(line);
            if (!out.isEmpty()) System.out.println(out);
        }
    }
}
