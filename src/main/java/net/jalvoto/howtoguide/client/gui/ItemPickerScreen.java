/*
 * A client-only item chooser that draws a centered panel and fills a grid with stacks, either from
 * every registered item key or from the player's inventory. The search text narrows that list, and
 * clicking a stack passes it back to the caller before returning to the parent screen.
 * method_25426 computes the layout fields. The tabs, search box, renderer and mouse handlers all
 * share filtered and scrollTop, and hovered is set while drawing and read on the next click.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class ItemPickerScreen extends class_437 {

	/**
	 * Each cell is a CELL-pixel square; stacks are drawn 2 px in from its corner and the hover
	 * highlight fills it.
	 */
	private static final int CELL   = 20;
	private static final int PAD    = 4;
	/**
	 * Width held back from the column count for the scrollbar; the drawn track is 4 px wide.
	 */
	private static final int SCROLLBAR_W = 6;

	/**
	 * Sorted item keys shared by all instances, built once by ensureCache.
	 */
	private static List<class_2960> cachedItems = null;

	private final class_437 parent;
	private final Consumer<String> onSelected;

	private class_342 searchBox;
	private final List<class_1799> filtered  = new ArrayList<>();
	private final List<class_1799> inventoryItems = new ArrayList<>();
	/**
	 * Chooses the source for filtered: false reads cachedItems, true reads inventoryItems.
	 */
	private boolean showInventory = false;
	/**
	 * First visible row; every scroll handler clamps it to 0..totalRows - rows.
	 */
	private int scrollTop = 0;

	/**
	 * For a 320x240 window the panel is 300x220, giving gridW 292, gridH 152, cols (292 - 6) / 20
	 * = 14 and rows 152 / 20 = 7.
	 */
	private int cols, rows, gridX, gridY, gridW, gridH;
	/**
	 * Stack under the cursor in the last drawn frame; the click handler uses it instead of testing
	 * cells again.
	 */
	private class_1799 hovered = null;
	private final Consumer<class_1799> onStackSelected;
	private boolean sbDragging = false;
	/**
	 * Gap between the thumb top and the grab point, so a drag does not snap the thumb's top to the
	 * cursor.
	 */
	private int sbDragOffsetY = 0;

	/**
	 * Key mode: a click passes the item's key as a string.
	 */
	public ItemPickerScreen(class_437 parent, Consumer<String> onSelected) {
		super(class_2561.method_43470("Choose Item"));
		this.parent = parent;
		this.onSelected = onSelected;
		this.onStackSelected = null;
	}

	/**
	 * Stack mode: the callback receives method_7972 of the clicked stack.
	 */
	public static ItemPickerScreen forStack(class_437 parent, Consumer<class_1799> callback) {
		return new ItemPickerScreen(parent, null, callback);
	}

	private ItemPickerScreen(class_437 parent, Consumer<String> onSelected, Consumer<class_1799> onStackSelected) {
		super(class_2561.method_43470("Choose Item"));
		this.parent = parent;
		this.onSelected = onSelected;
		this.onStackSelected = onStackSelected;
	}

	/**
	 * Skips class_1802.field_8162 and items with no key, then sorts by the full key string, so
	 * keys group by namespace first.
	 */
	private static void ensureCache() {
		if (cachedItems != null) return;
		cachedItems = new ArrayList<>();
		for (class_1792 item : class_7923.field_41178) {
			if (item == class_1802.field_8162) continue;
			class_2960 key = class_7923.field_41178.method_10221(item);
			if (key != null) cachedItems.add(key);
		}
		cachedItems.sort(Comparator.comparing(class_2960::toString));
	}

	@Override
	protected void method_25426() {
		ensureCache();

		// The panel is 20 px smaller than the window, capped at 400x300, and centered;
		// method_25420 repeats this formula, so both must change together.
		int W = Math.min(this.field_22789 - 20, 400);
		int H = Math.min(this.field_22790 - 20, 300);
		int px = (this.field_22789 - W) / 2;
		int py = (this.field_22790 - H) / 2;

		// The two tabs split the inner width around a 2 px gap, e.g. (300 - 8 - 2) / 2 = 145 each.
		int tabW = (W - PAD * 2 - 2) / 2;
		this.method_37063(class_4185.method_46430(class_2561.method_43470("All Items"), b -> {
			showInventory = false;
			scrollTop = 0;
			rebuildFiltered(searchBox != null ? searchBox.method_1882() : "");
		}).method_46434(px + PAD, py + PAD + 12, tabW, 12).method_46431());

		this.method_37063(class_4185.method_46430(class_2561.method_43470("Inventory"), b -> {
			showInventory = true;
			scrollTop = 0;
			// Inventory stacks are gathered again on each switch, so the list matches the
			// inventory at that moment.
			buildInventoryItems();
			rebuildInventory(searchBox != null ? searchBox.method_1882() : "");
		}).method_46434(px + PAD + tabW + 2, py + PAD + 12, tabW, 12).method_46431());

		searchBox = new class_342(this.field_22793, px + PAD, py + PAD + 28, W - PAD * 2, 12,
				class_2561.method_43473());
		searchBox.method_1880(128);
		// Any edit resets scrolling and refilters the active tab.
		searchBox.method_1863(s -> {
			scrollTop = 0;
			if (showInventory) rebuildInventory(s);
			else rebuildFiltered(s);
		});
		this.method_37063(searchBox);

		this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> this.field_22787.method_1507(parent))
				.method_46434(px + W - 54, py + H - 16, 52, 14).method_46431());

		gridX = px + PAD;
		gridY = py + PAD + 44;
		gridW = W - PAD * 2;
		gridH = H - PAD * 2 - 60;
		// Both counts are at least 1, so later divisions by cols never see zero.
		cols = Math.max(1, (gridW - SCROLLBAR_W) / CELL);
		rows = Math.max(1, gridH / CELL);
		scrollTop = 0; // the list starts over, full, in the new grid
		rebuildFiltered("");
	}

	private void buildInventoryItems() {
		inventoryItems.clear();
		class_310 mc = class_310.method_1551();
		// With no player the list stays empty and the Inventory tab shows nothing.
		if (mc.field_1724 == null) return;
		// Collects from field_7547, then field_7548, then the first entry of field_7544, skipping
		// stacks where method_7960 is true.
		for (class_1799 stack : mc.field_1724.method_31548().field_7547) {
			if (!stack.method_7960()) inventoryItems.add(stack.method_7972());
		}
		for (class_1799 stack : mc.field_1724.method_31548().field_7548) {
			if (!stack.method_7960()) inventoryItems.add(stack.method_7972());
		}
		class_1799 offhand = mc.field_1724.method_31548().field_7544.get(0);
		if (!offhand.method_7960()) inventoryItems.add(offhand.method_7972());
	}

	private void rebuildInventory(String query) {
		filtered.clear();
		// The query is lower-cased and trimmed. If it is empty, every stack stays; otherwise a
		// stack stays if its key string or lower-cased display name contains it.
		String q = query.toLowerCase().trim();
		for (class_1799 stack : inventoryItems) {
			if (q.isEmpty()) {
				filtered.add(stack);
				continue;
			}
			class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
			String keyStr = key != null ? key.toString() : "";
			String name = stack.method_7964().getString().toLowerCase();
			if (keyStr.contains(q) || name.contains(q)) filtered.add(stack);
		}
	}

	/**
	 * Matches only the key string, so "Stone " becomes "stone" and keeps every key containing it;
	 * each match becomes a new stack of its item.
	 */
	private void rebuildFiltered(String query) {
		filtered.clear();
		String q = query.toLowerCase().trim();
		for (class_2960 rl : cachedItems) {
			if (!q.isEmpty() && !rl.toString().contains(q)) continue;
			class_1792 item = class_7923.field_41178.method_10223(rl);
			if (item != class_1802.field_8162) filtered.add(new class_1799(item));
		}
	}

	@Override
	public void method_25420(class_332 g, int mx, int my, float pt) {
		super.method_25420(g, mx, my, pt);
		int W = Math.min(this.field_22789 - 20, 400);
		int H = Math.min(this.field_22790 - 20, 300);
		int px = (this.field_22789 - W) / 2;
		int py = (this.field_22790 - H) / 2;

		g.method_25294(px, py, px + W, py + H, 0xEC050518);
		g.method_49601(px, py, W, H, 0xFF4040A0);

		g.method_51433(this.field_22793, "Choose Item", px + PAD, py + PAD, 0xFFAABBFF, false);

		// tab indicators
		int tabW = (W - PAD * 2 - 2) / 2;
		int tabY = py + PAD + 12;
		// A translucent overlay marks the active tab: the left half for All Items, the right half
		// for Inventory.
		if (!showInventory) {
			g.method_25294(px + PAD, tabY, px + PAD + tabW, tabY + 12, 0x60FFFFFF);
		} else {
			g.method_25294(px + PAD + tabW + 2, tabY, px + PAD + tabW * 2 + 2, tabY + 12, 0x60FFFFFF);
		}
	}

	@Override
	public void method_25394(class_332 g, int mx, int my, float pt) {
		super.method_25394(g, mx, my, pt);
		hovered = null;

		// Only rows scrollTop through scrollTop + rows - 1 are drawn; with 14 columns and
		// scrollTop 2, the first stack shown is index 28.
		int startIdx = scrollTop * cols;
		int endIdx   = Math.min(filtered.size(), startIdx + cols * rows);

		for (int i = startIdx; i < endIdx; i++) {
			int slot = i - startIdx;
			int col  = slot % cols;
			int row  = slot / cols;
			int cx   = gridX + col * CELL;
			int cy   = gridY + row * CELL;
			class_1799 stack = filtered.get(i);
			boolean over = mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL;

			if (over) {
				hovered = stack;
				g.method_25294(cx, cy, cx + CELL, cy + CELL, 0x80FFFFFF);
			}
			g.method_51427(stack, cx + 2, cy + 2);
		}

		// The thumb is sized by the visible share of rows, at least 8 px, and travels gridH -
		// thumbH. For example, 100 stacks in 14 columns give 8 rows and maxScrollTop 1; thumbH is
		// 152 * 7 / 8 = 133, and at scrollTop 1 the thumb sits 19 px down.
		int totalRows = (int) Math.ceil((double) filtered.size() / cols);
		int maxScrollTop = Math.max(0, totalRows - rows);
		int sbX = gridX + gridW - 4;
		g.method_25294(sbX, gridY, sbX + 4, gridY + gridH, 0x30FFFFFF);
		if (maxScrollTop > 0) {
			int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
			int thumbY = gridY + (int)((long)(gridH - thumbH) * scrollTop / maxScrollTop);
			g.method_25294(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xCC7777BB);
		}

		if (hovered != null) {
			g.method_51446(this.field_22793, hovered, mx, my);
		}
	}

	@Override
	public boolean method_25402(double mx, double my, int button) {
		// This thumb math must match method_25394 so presses hit the thumb where it was drawn.
		if (button == 0) {
			int totalRows = (int) Math.ceil((double) filtered.size() / cols);
			int maxScrollTop = Math.max(0, totalRows - rows);
			int sbX = gridX + gridW - 4;
			// A press on the track is consumed even when nothing can scroll.
			if (mx >= sbX && mx < sbX + 4 && my >= gridY && my < gridY + gridH) {
				if (maxScrollTop > 0) {
					int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
					int thumbY = gridY + (int)((long)(gridH - thumbH) * scrollTop / maxScrollTop);
					if (my >= thumbY && my < thumbY + thumbH) {
						sbDragging = true;
						sbDragOffsetY = (int) my - thumbY;
					} else {
						// A press beside the thumb maps its offset from gridY onto 0..maxScrollTop
						// and jumps there.
						int clickPos = (int) my - gridY;
						scrollTop = (int)((long) clickPos * maxScrollTop / Math.max(1, gridH - thumbH));
						scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
					}
				}
				return true;
			}
			// Uses hovered from the last frame; the stack callback takes priority over the key
			// callback, and either way the screen returns to parent.
			if (hovered != null) {
				if (this.onStackSelected != null) {
					this.onStackSelected.accept(hovered.method_7972());
				} else if (this.onSelected != null) {
					var key = class_7923.field_41178.method_10221(hovered.method_7909());
					if (key != null) this.onSelected.accept(key.toString());
				}
				this.field_22787.method_1507(parent);
				return true;
			}
		}
		return super.method_25402(mx, my, button);
	}

	@Override
	public boolean method_25403(double mx, double my, int button, double dx, double dy) {
		if (button == 0 && sbDragging) {
			int totalRows = (int) Math.ceil((double) filtered.size() / cols);
			int maxScrollTop = Math.max(0, totalRows - rows);
			if (maxScrollTop > 0) {
				int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
				// The thumb top follows the cursor minus the grab offset and is converted to a row
				// by the same ratio as a track press.
				int thumbTopY = (int) my - sbDragOffsetY - gridY;
				scrollTop = (int)((long) thumbTopY * maxScrollTop / Math.max(1, gridH - thumbH));
				scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
			}
			return true;
		}
		return super.method_25403(mx, my, button, dx, dy);
	}

	@Override
	public boolean method_25406(double mx, double my, int button) {
		if (button == 0 && sbDragging) {
			sbDragging = false;
			return true;
		}
		return super.method_25406(mx, my, button);
	}

	@Override
	public boolean method_25401(double mx, double my, double sx, double sy) {
		int maxScrollTop = Math.max(0, (int) Math.ceil((double) filtered.size() / cols) - rows);
		// Each wheel event moves one row whatever its size; a positive sy scrolls up toward row 0.
		this.scrollTop = Math.max(0, Math.min(maxScrollTop, this.scrollTop - (int) Math.signum(sy)));
		return true;
	}

	@Override
	public boolean method_25421() { return false; }

	// Escape goes back to the parent screen, like Cancel.
	@Override
	public void method_25419() { this.field_22787.method_1507(parent); }
}
