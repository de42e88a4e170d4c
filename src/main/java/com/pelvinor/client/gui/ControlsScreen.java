/*
 * Lists the mod's key bindings with their current keys, followed by fixed mouse and movement
 * controls, in pages of eleven rows. Buttons page through the list, open the vanilla key binding
 * screen and go back. init gathers the bindings and builds the buttons, and render draws the
 * current page's rows from the same list.
 */
package com.pelvinor.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

/** Controls screen: the mod's keybinds plus fixed ship/combat mouse controls, with a link to re-bind keys. */
public class ControlsScreen extends Screen {

	/**
	 * Each row is {input, what it does}; render shows the description on the left and the input
	 * right-aligned.
	 */
	private static final String[][] EXTRA = {
			{"Right-click a ship", "Board it (shift: walk aboard ships with an interior)"},
			{"Left-click in a ship", "Fire (hold for a heavy shot)"},
			{"Sneak in a ship", "Get out"},
			{"F5 in a ship", "Chase camera behind the hull"},
			{"Hold RMB (Z-6)", "Spin up and keep firing"},
			{"Hold RMB (longblaster)", "Aim and charge, release to fire"},
			{"Sneak + RMB blaster", "Fit the off-hand attachment or cell"},
			{"Jump twice (Smuggler)", "Jetpack burst"},
	};

	private final Screen back;
	private final List<KeyMapping> keys = new ArrayList<>();
	private int page;
	private static final int ROWS = 11;

	public ControlsScreen(Screen back) {
		super(Component.literal("Controls"));
		this.back = back;
	}

	/**
	 * Rows span 320 px from left(), centred on the screen; top() keeps at least 26 px above for
	 * the heading.
	 */
	private int left() { return width / 2 - 160; }
	private int top() { return Math.max(26, height / 2 - 100); }

	@Override
	protected void init() {
		keys.clear();
		for (KeyMapping k : minecraft.options.keyMappings) {
			// Only mappings in the mod's key category are listed. Clearing first stops
			// rebuildWidgets, which runs init again, from adding them twice.
			if ("key.categories.pelvinor".equals(k.getCategory())) keys.add(k);
		}
		// Ceiling division over bound keys plus fixed rows: 5 keys and 8 rows give (13 + 10) / 11
		// = 2 pages.
		int pages = (keys.size() + EXTRA.length + ROWS - 1) / ROWS;
		int y = top() + ROWS * 15 + 8;
		if (pages > 1) {
			// The page button wraps back to the first page and rebuilds the widgets, so its own
			// label shows the new page number.
			addRenderableWidget(new SWTheme.SWButton(left(), y, 60, 20,
					Component.literal("§7Page " + (page + 1) + "/" + pages),
					b -> { page = (page + 1) % pages; rebuildWidgets(); }));
		}
		// KeyBindsScreen gets this screen as its parent, so finishing there comes back here and
		// init reloads the bindings.
		addRenderableWidget(new SWTheme.SWButton(left() + 70, y, 120, 20, Component.literal("Change keys"),
				b -> minecraft.setScreen(new KeyBindsScreen(this, minecraft.options))));
		addRenderableWidget(new SWTheme.SWButton(left() + 200, y, 120, 20, Component.literal("Done"),
				b -> onClose()));
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		// The panel height covers the eleven rows plus the button row below them.
		SWTheme.panel(g, left() - 12, top() - 12, left() + 332, top() + ROWS * 15 + 38);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		SWTheme.heading(g, font, "Controls", width / 2, top() - 28, SWTheme.YELLOW);
		int y = top();
		for (int r = 0; r < ROWS; r++) {
			// The row index runs across both lists, first the key mappings and then the EXTRA
			// entries offset by the key count; rows past both stay blank.
			int k = page * ROWS + r;
			if (k < keys.size()) {
				KeyMapping m = keys.get(k);
				// Unbound mappings show a grey placeholder instead of a key name.
				String bound = m.isUnbound() ? "§8(none)"
						: "§e" + m.getTranslatedKeyMessage().getString();
				g.drawString(font, "§f" + Component.translatable(m.getName()).getString(), left(), y, 0xFFFFFFFF);
				g.drawString(font, bound, left() + 320 - font.width(bound), y, 0xFFFFFFFF);
			} else if (k - keys.size() < EXTRA.length) {
				String[] e = EXTRA[k - keys.size()];
				g.drawString(font, "§7" + e[1], left(), y, 0xFFFFFFFF);
				g.drawString(font, "§b" + e[0], left() + 320 - font.width(e[0]), y, 0xFFFFFFFF);
			}
			y += 15;
		}
	}

	@Override
	public void onClose() { minecraft.setScreen(back); }

	@Override
	public boolean isPauseScreen() { return false; }
}
