/*
 * Lets the player place the HUD compass bar by dragging it, nudging it with the arrow keys or
 * picking a preset button. Every path ends in PelviNorConfig.setCompassPos with fractional
 * coordinates. Presets pass fixed fractions, while dragging and the arrow keys work in pixels and
 * convert through CompassHud.toNormX and toNormY. Each frame reads the position back through
 * CompassHud.left and top, so the config holds the only stored position and the preview follows it
 * at once. The dragging, grab offset and snappedX fields carry state between the press, drag and
 * release handlers.
 */
package com.pelvinor.client.gui;

import com.pelvinor.PelviNorConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Drag-to-place the HUD compass bar. */
public class CompassPositionScreen extends Screen {

	/**
	 * Screen to reopen when this one closes.
	 */
	private final Screen back;
	private boolean dragging;
	/**
	 * Cursor offset from the bar's top-left corner at the moment of the grab, so a drag moves the
	 * bar without jumping its corner to the cursor.
	 */
	private int grabDx, grabDy;
	/** True while the bar is snapped to centre; brightens the centre guide. */
	private boolean snappedX;

	public CompassPositionScreen(Screen back) {
		super(Component.literal("Move Compass"));
		this.back = back;
	}

	private static Button btn(Component msg, Button.OnPress press, int x, int y, int w, int h) {
		return SWTheme.button(x, y, w, h, msg, press);
	}

	@Override
	protected void init() {
		// Four 66 px buttons at 70 px spacing span 276 px, so offsetting by 138 centres the grid;
		// render uses the same py for the panel.
		int px = width / 2 - 138;
		int py = height / 2 - 14;

		addRenderableWidget(btn(Component.literal("Top-Left"), b -> setPos(0f, 0f), px, py, 66, 20));
		addRenderableWidget(btn(Component.literal("Top-Mid"), b -> setPos(0.5f, 0f), px + 70, py, 66, 20));
		addRenderableWidget(btn(Component.literal("Top-Right"), b -> setPos(1f, 0f), px + 140, py, 66, 20));
		addRenderableWidget(btn(Component.literal("Bottom"), b -> setPos(0.5f, 1f), px + 210, py, 66, 20));
		addRenderableWidget(btn(Component.literal("Reset"), b -> setPos(0.5f, 0f), px, py + 24, 136, 20));
		addRenderableWidget(btn(Component.literal("Done"), b -> onClose(), px + 140, py + 24, 136, 20));
	}

	private void setPos(float x, float y) {
		// Marks the bar as snapped when the preset's x is the centre fraction, so Top-Mid, Bottom
		// and Reset light the centre guide; the tolerance absorbs float rounding.
		snappedX = Math.abs(x - 0.5f) < 0.001f;
		PelviNorConfig.setCompassPos(x, y);
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// In a world, or with custom screens off, a translucent gradient keeps the game visible
		// behind the editor; otherwise the themed starfield is drawn.
		if (minecraft.level != null || !PelviNorConfig.customScreens()) {
			g.fillGradient(0, 0, width, height, 0x6002040A, 0x80061020);
		} else {
			SWTheme.starfield(g, width, height, 0);
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		renderBackground(g, mouseX, mouseY, partialTick);

		// Centre guide: 1px down the middle of the screen, brighter while the bar is snapped there.
		int cx = width / 2;
		g.fill(cx, 0, cx + 1, height, snappedX ? 0xA04FC3F7 : 0x30DDE8F4);

		int py = height / 2 - 14;
		if (PelviNorConfig.customScreens()) {
			SWTheme.panel(g, cx - 148, py - 34, cx + 148, py + 52);
		} else {
			g.fill(cx - 148, py - 34, cx + 148, py + 52, 0xB0000000);
		}
		SWTheme.heading(g, font, "Move Compass", cx, py - 26, SWTheme.YELLOW);
		g.drawCenteredString(font, "§7Drag the bar, arrow keys to nudge, or pick a preset", cx, py - 12, 0xFFFFFFFF);
		super.render(g, mouseX, mouseY, partialTick);

		// Bar outline + preview at the current position.
		int x0 = CompassHud.left(width), y0 = CompassHud.top(height);
		boolean hovered = hit(mouseX, mouseY, x0, y0);
		// Border colour shows the bar's state, and dragging takes priority over hover.
		int border = dragging ? 0xFFFFE81F : hovered ? 0xFF4FC3F7 : 0x80DDE8F4;
		// The four fills are the top, bottom, left and right edges of a 1 px frame just outside
		// the W by H bar. They come after super.render so the frame sits above the widgets.
		g.fill(x0 - 1, y0 - 1, x0 + CompassHud.W + 1, y0, border);
		g.fill(x0 - 1, y0 + CompassHud.H + 1, x0 + CompassHud.W + 1, y0 + CompassHud.H + 2, border);
		g.fill(x0 - 1, y0, x0, y0 + CompassHud.H + 1, border);
		g.fill(x0 + CompassHud.W, y0, x0 + CompassHud.W + 1, y0 + CompassHud.H + 1, border);
		CompassHud.drawPreview(g, x0, y0);
	}

	/**
	 * The hit area is the bar grown by 4 px on every side, so a thin bar is easy to grab.
	 */
	private static boolean hit(double mx, double my, int x0, int y0) {
		return mx >= x0 - 4 && mx <= x0 + CompassHud.W + 4
				&& my >= y0 - 4 && my <= y0 + CompassHud.H + 4;
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// Buttons get the click first, so a preset button overlapping the bar wins over starting a
		// drag.
		if (super.mouseClicked(mx, my, button)) return true;
		if (button == 0) {
			int x0 = CompassHud.left(width), y0 = CompassHud.top(height);
			if (hit(mx, my, x0, y0)) {
				dragging = true;
				grabDx = (int) Math.round(mx) - x0;
				grabDy = (int) Math.round(my) - y0;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
		if (dragging && button == 0) {
			int nx = (int) Math.round(mx) - grabDx;
			int ny = (int) Math.round(my) - grabDy;
			// Snap to horizontal centre when within 5px. Hold Shift to place freely.
			int center = (width - CompassHud.W) / 2;
			// center is the left edge that centres the bar. With width 400 and W 200 it is 100: a
			// drag to nx 104 snaps to 100, while 106, or holding Shift, leaves the bar where it
			// is.
			if (!hasShiftDown() && Math.abs(nx - center) <= 5) {
				nx = center;
				snappedX = true;
			} else {
				snappedX = false;
			}
			// The pixel position is turned back into the fractions the config stores, on every
			// drag event.
			PelviNorConfig.setCompassPos(
					CompassHud.toNormX(nx, width), CompassHud.toNormY(ny, height));
			return true;
		}
		return super.mouseDragged(mx, my, button, dx, dy);
	}

	@Override
	public boolean mouseReleased(double mx, double my, int button) {
		// Releasing clears the snap highlight along with the drag.
		if (button == 0 && dragging) {
			dragging = false;
			snappedX = false;
			return true;
		}
		return super.mouseReleased(mx, my, button);
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		// Each arrow press moves the bar 2 px from its current pixel position, or 10 px with
		// Shift.
		int step = hasShiftDown() ? 10 : 2;
		int x0 = CompassHud.left(width), y0 = CompassHud.top(height);
		// The cases are the GLFW key codes for left, right, up and down.
		switch (key) {
			case 263 -> PelviNorConfig.setCompassPos(CompassHud.toNormX(x0 - step, width), CompassHud.toNormY(y0, height));
			case 262 -> PelviNorConfig.setCompassPos(CompassHud.toNormX(x0 + step, width), CompassHud.toNormY(y0, height));
			case 265 -> PelviNorConfig.setCompassPos(CompassHud.toNormX(x0, width), CompassHud.toNormY(y0 - step, height));
			case 264 -> PelviNorConfig.setCompassPos(CompassHud.toNormX(x0, width), CompassHud.toNormY(y0 + step, height));
			default -> {
				// Other keys fall through to the default screen handling.
				return super.keyPressed(key, scan, mods);
			}
		}
		return true;
	}

	@Override
	public void onClose() {
		// Returns to the screen that opened this one instead of closing to the game.
		minecraft.setScreen(back);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
