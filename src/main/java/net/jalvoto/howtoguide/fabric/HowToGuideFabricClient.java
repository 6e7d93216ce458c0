/*
 * Points the shared HowToGuide hooks at client handlers and routes the three server payloads
 * through them. It draws popups on the HUD and after each screen render, and sends left clicks on
 * screens to the popup click areas unless Dev Mode is open. Each time a screen is initialised it
 * gets its own render, click, close and key listeners. Presets and Dev Mode settings are loaded
 * when the client has started, and the four key bindings are polled at the end of every client
 * tick.
 */
package net.jalvoto.howtoguide.fabric;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.client.GuideEditorKeys;
import net.jalvoto.howtoguide.client.GuideItemLootRenderer;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.client.gui.DevModeScreen;
import net.jalvoto.howtoguide.client.gui.PresetEditorScreen;
import net.jalvoto.howtoguide.client.rendering.PopupDebugOverlay;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.DevGuiConfig;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

/**
 * HowToGuide's Fabric start on the client: receives the payloads, draws popups on the HUD and over
 * every screen, passes screen clicks to click areas, loads the presets and acts on the key bindings.
 */
@Environment(EnvType.CLIENT)
public final class HowToGuideFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        HowToGuide.sendToServer = ClientPlayNetworking::send;
        HowToGuide.onScreenPopupReceived = GuideScreenMessages::handleScreenPopup;
        HowToGuide.onItemLootReceived = GuideItemLootRenderer::receive;
        HowToGuide.onClearAllReceived = GuideScreenMessages::handleClearAll;
        // The lambdas read the HowToGuide fields each time a payload arrives, so reassigning a
        // field later redirects that payload without registering a new receiver.
        ClientPlayNetworking.registerGlobalReceiver(ShowPopupPayload.TYPE, (p, ctx) -> HowToGuide.onScreenPopupReceived.accept(p));
        ClientPlayNetworking.registerGlobalReceiver(GuideItemLootPayload.TYPE, (p, ctx) -> HowToGuide.onItemLootReceived.accept(p));
        ClientPlayNetworking.registerGlobalReceiver(ClearAllPopupsPayload.TYPE, (p, ctx) -> HowToGuide.onClearAllReceived.accept(p));

        HudRenderCallback.EVENT.register((g, tickCounter) -> {
            // The same frame delta feeds both the popup renderer and the debug overlay, so they
            // animate in step on the HUD.
            float delta = tickCounter.method_60636();
            GuideScreenMessages.renderDirectHud(g, delta);
            GuideItemLootRenderer.renderHud(g);
            PopupDebugOverlay.render(g, delta);
        });
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            ScreenEvents.afterRender(screen).register((s, g, mx, my, delta) -> {
                GuideScreenMessages.onScreenRender(g, delta);
                if (s instanceof DevModeScreen dev) dev.renderTopLayer(g, mx, my);
                // The debug overlay is drawn here as well as on the HUD, so it stays visible over
                // open screens.
                PopupDebugOverlay.render(g, delta);
            });
            // Dev Mode drags click areas with the left button, so its clicks must not fire them.
            ScreenMouseEvents.allowMouseClick(screen).register((s, mx, my, button) ->
                    button != 0 || s instanceof DevModeScreen || !GuideScreenMessages.handleClick(mx, my));
            // Every screen removal is reported to GuideScreenMessages, including when one screen
            // replaces another.
            ScreenEvents.remove(screen).register(s -> GuideScreenMessages.onScreenClose());
            // Key bindings are not pressed while a screen is open, so these two also listen here.
            ScreenKeyboardEvents.afterKeyPress(screen).register((s, key, scancode, modifiers) -> {
                // The two checks are independent, so a key bound to both actions both skips the
                // popup and toggles the overlay.
                if (GuideEditorKeys.SKIP_POPUP.method_1417(key, scancode)) skipPopup();
                if (GuideEditorKeys.TOGGLE_DEBUG.method_1417(key, scancode)) PopupDebugOverlay.toggle();
            });
        });
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Loading here fills the preset list up front; ClientGuideCommands.fire still loads it
            // itself if the list is empty.
            PresetConfigManager.load();
            DevGuiConfig.load();
        });

        // All four bindings are registered, but only SKIP_POPUP and TOGGLE_DEBUG are also checked
        // while a screen is open.
        for (class_304 key : List.of(GuideEditorKeys.OPEN_EDITOR, GuideEditorKeys.TOGGLE_DEBUG,
                GuideEditorKeys.SKIP_POPUP, GuideEditorKeys.OPEN_OVERLAY)) {
            KeyBindingHelper.registerKeyBinding(key);
        }
        // Each while loop keeps going until its binding reports no more presses, so several
        // presses since the last tick are each handled.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (GuideEditorKeys.OPEN_EDITOR.method_1436()) client.method_1507(new PresetEditorScreen(client.field_1755));
            while (GuideEditorKeys.TOGGLE_DEBUG.method_1436()) PopupDebugOverlay.toggle();
            while (GuideEditorKeys.SKIP_POPUP.method_1436()) skipPopup();
            while (GuideEditorKeys.OPEN_OVERLAY.method_1436()) client.method_1507(overlayScreen());
        });
    }

    /** Applies the SKIP click action to the sequencer's current popup. */
    private static void skipPopup() {
        // The active message is null once the sequencer's popup has finished or been cut short, so
        // the action then receives null.
        new ClickAction().execute(PopupSequencer.getActiveMessage(), Set.of());
    }

    /** A screen with no widgets and no background: the HUD stays visible and the mouse is free to click its popups. */
    private static class_437 overlayScreen() {
        return new class_437(class_2561.method_43471("key.howtoguide.open_overlay")) {
            @Override
            public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}

            // Returning false here keeps the game running while the overlay screen is open.
            @Override
            public boolean method_25421() { return false; }
        };
    }
}
