/*
 * Decides at click time whether a CONDITIONAL action takes its then branch or its else branch.
 * evaluate upper-cases the type and answers the constant and preset cases inline from the passed
 * set, while the item, advancement, time and permission checks read live client state. Each helper
 * that uses try catches its own exceptions and returns false, so a bad id or a missing world gives
 * false instead of an error. An unknown type gives true.
 */
package net.jalvoto.howtoguide.config;

import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.minecraft.class_9336;
import net.jalvoto.howtoguide.api.IClickCondition;
import net.jalvoto.howtoguide.client.ClientAdvancementTracker;

import org.jetbrains.annotations.Nullable;

/**
 * Condition evaluated at click time, used by CONDITIONAL click actions.
 */
public class ClickCondition implements IClickCondition {
    /**
     * One of: ALWAYS, HAS_ITEM, HAS_ADVANCEMENT, PRESET_SHOWN, PRESET_NOT_SHOWN,
     * IS_DAYTIME, IS_NIGHTTIME, HAS_PERMISSION, NEVER
     */
    public String type = "ALWAYS";

    // HAS_ITEM ──────────────────────────────────────────────────────────────────
    @Nullable public String itemId;
    /**
     * This is the minimum total across matching slots, checked as found >= count. A value of 0 or
     * less therefore passes whenever the item id resolves and field_1724 is non-null.
     */
    public int count = 1;
    /**
     * Parsed only when nbtCheck is not NONE. A parse failure leaves refStack empty, and the result
     * is the same item-only count that NONE gives.
     */
    @Nullable public String itemNbt;  // item stack as SNBT string
    /**
     * Compared after upper-casing, so "strict" works, and a null value acts as NONE.
     */
    public String nbtCheck = "NONE"; // "NONE", "STRICT", anything else = partial match

    // HAS_ADVANCEMENT ───────────────────────────────────────────────────────────
    @Nullable public String advancementId; // "modid:path"

    // PRESET_SHOWN / PRESET_NOT_SHOWN ────────────────────────────────────────────
    @Nullable public String presetName;

    // HAS_PERMISSION ────────────────────────────────────────────────────────────
    public int permissionLevel = 2;

    /**
     * Evaluate this condition.
     *
     * @param shownPresets Names of all presets currently on screen.
     *                     Pass {@code Set.of()} if not applicable.
     */
    @Override
    @Environment(EnvType.CLIENT)
    public boolean evaluate(Set<String> shownPresets) {
        // A null type means ALWAYS, and the default case also returns true, so a misspelled type
        // never blocks thenActions.
        return switch (type != null ? type.toUpperCase() : "ALWAYS") {
            case "ALWAYS"           -> true;
            case "NEVER"            -> false;
            case "HAS_ITEM"         -> evaluateHasItem();
            case "HAS_ADVANCEMENT"  -> evaluateHasAdvancement();
            case "IS_DAYTIME"       -> evaluateDaytime(true);
            case "IS_NIGHTTIME"     -> evaluateDaytime(false);
            // A null presetName makes PRESET_SHOWN false and PRESET_NOT_SHOWN true, so the two
            // stay exact opposites. Both cases require shownPresets to be non-null.
            case "PRESET_SHOWN"     -> presetName != null && shownPresets.contains(presetName);
            case "PRESET_NOT_SHOWN" -> presetName == null || !shownPresets.contains(presetName);
            case "HAS_PERMISSION"   -> evaluateHasPermission();
            default                 -> true;
        };
    }

    @Environment(EnvType.CLIENT)
    private boolean evaluateHasItem() {
        if (itemId == null || itemId.isBlank()) return false;
        var mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        try {
            class_2960 rl = class_2960.method_60654(itemId);
            class_1792 item = class_7923.field_41178.method_17966(rl).orElse(null);
            if (item == null) return false;

            String mode = nbtCheck != null ? nbtCheck.toUpperCase() : "NONE";

            // Parse the stored NBT snapshot into a reference stack (only when an NBT check is requested).
            class_1799 refStack = class_1799.field_8037;
            // SNBT is parsed only for STRICT or partial mode with non-blank text. Any failure is
            // swallowed and leaves refStack at field_8037.
            if (!"NONE".equals(mode) && itemNbt != null && !itemNbt.isBlank()) {
                try {
                    class_6903<class_2520> ops = class_6903.method_46632(class_2509.field_11560, mc.field_1724.method_56673());
                    class_2487 tag = class_2522.method_10718(itemNbt);
                    refStack = class_1799.field_49266.parse(ops, tag).result().orElse(class_1799.field_8037);
                } catch (Exception ignored) {}
            }

            int found = 0;
            // Sums the counts over field_7547 only, filtering each stack by item first and then by
            // the selected mode. For example, matching stacks of 16, 16 and 4 give found = 36,
            // which meets a count of 32.
            for (class_1799 stack : mc.field_1724.method_31548().field_7547) {
                if (!stack.method_31574(item)) continue;
                if ("NONE".equals(mode) || refStack.method_7960()) {
                    found += stack.method_7947();
                } else if ("STRICT".equals(mode)) {
                    if (class_1799.method_31577(stack, refStack)) {
                        found += stack.method_7947();
                    }
                } else { // partial — every component of the reference must match
                    // Each component of the reference must equal the same component read from the
                    // slot. Components on the slot that the reference lacks are ignored, so a
                    // stack with extra components still matches.
                    boolean matches = true;
                    for (class_9336<?> entry : refStack.method_57353()) {
                        if (!Objects.equals(stack.method_57824(entry.comp_2443()), entry.comp_2444())) {
                            matches = false; break;
                        }
                    }
                    if (matches) found += stack.method_7947();
                }
            }
            return found >= count;
        } catch (Exception ignored) {}
        // Reached only when an exception is thrown during the lookup or the scan.
        return false;
    }

    @Environment(EnvType.CLIENT)
    private boolean evaluateHasAdvancement() {
        if (advancementId == null || advancementId.isBlank()) return false;
        try {
            class_2960 id = class_2960.method_60654(advancementId);
            return ClientAdvancementTracker.isCompleted(id);
        } catch (Exception ignored) {}
        return false;
    }

    @Environment(EnvType.CLIENT)
    private boolean evaluateDaytime(boolean wantDay) {
        try {
            var mc = class_310.method_1551();
            // With no world, both IS_DAYTIME and IS_NIGHTTIME are false, so they are not opposites
            // in that case.
            if (mc.field_1687 == null) return false;
            // Day is 0 to 12999 after taking the remainder modulo 24000. For example, 37000 gives
            // 13000, which counts as night. A negative remainder fails time >= 0 and also counts
            // as night.
            long time = mc.field_1687.method_8532() % 24000L;
            boolean isDay = time >= 0 && time < 13000;
            return wantDay == isDay;
        } catch (Exception ignored) {}
        return false;
    }

    @Environment(EnvType.CLIENT)
    private boolean evaluateHasPermission() {
        var mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        return mc.field_1724.method_5687(permissionLevel);
    }
}
