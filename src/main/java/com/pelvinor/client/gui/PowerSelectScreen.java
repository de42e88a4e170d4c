/*
 * Lists the player's Force powers in the order ForceData gives for the current sort, shows as many
 * rows as fit vertically, and scrolls through the rest. A power can be chosen by clicking its row
 * or pressing 1–9 for a visible row. The choice is stored locally and sent to the server with the
 * sort ordinal, then the screen closes. The sort button cycles the sort, reorders the list and
 * sends the new sort with -1 in place of a power. scroll is the index of the first visible power
 * and is re-clamped before use.
 */
package com.pelvinor.client.gui;

import com.pelvinor.client.StarWarsKeybinds;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.network.StarWarsNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Scrollable, sortable power selector. */
public class PowerSelectScreen extends Screen {
    /**
     * Row height in pixels and list width. The hard-coded 110 offsets elsewhere are half of W.
     */
    private static final int ROW = 16, W = 220;

    private List<ForcePowers> powers = List.of();
    private Button sortButton;
    private int scroll;

    public PowerSelectScreen() {
        super(Component.literal("Force Powers"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new PowerSelectScreen());
    }

    private ForceData data() {
        return ForceData.get(minecraft.player);
    }

    private int rows() {
        // Fits rows between the 34px header (sort button) and a 30px footer, with at least 1 and
        // at most the list size.
        return Math.max(1, Math.min(powers.size(), (height - 34 - 30) / ROW));
    }

    private int top() {
        // Centres the list vertically but never above y=34, which would overlap the sort button.
        return Math.max(34, height / 2 - rows() * ROW / 2);
    }

    private void clampScroll() {
        // Limits the first visible index to size minus rows. When every power fits, this pins
        // scroll to 0.
        scroll = Math.max(0, Math.min(scroll, powers.size() - rows()));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One row per wheel notch; scrolling up moves toward the start of the list.
        scroll -= (int) Math.signum(sy);
        clampScroll();
        return true;
    }

    @Override
    protected void init() {
        // init also runs on resize, so the ordered list is re-read then.
        powers = data().getOrderedPowers();
        sortButton = addRenderableWidget(Button.builder(Component.literal("Sort: " + data().getSort().label), b -> {
            data().setSort(data().getSort().next());
            b.setMessage(Component.literal("Sort: " + data().getSort().label));
            powers = data().getOrderedPowers();
            send(-1);
        }).bounds(width / 2 - 110, 8, 220, 20).build());
    }

    private void send(int power) {
        PacketDistributor.sendToServer(new StarWarsNetwork.SelectPowerPayload(power, data().getSort().ordinal()));
    }

    private void choose(ForcePowers p) {
        data().selectPower(p);
        send(p.ordinal());
        onClose();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so the sort button is never treated as a row.
        if (super.mouseClicked(mx, my, button)) return true;
        // For example, top=100, my=135 and scroll=3 gives row 2, which is power index 5.
        int i = (int) ((my - top()) / ROW) + scroll;
        if (mx >= width / 2 - 110 && mx < width / 2 + 110
                && my >= top() && my < top() + rows() * ROW
                && i >= 0 && i < powers.size()) {
            choose(powers.get(i));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Key N picks the Nth visible row, offset by scroll, and only when that row is both on
        // screen and within the list.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9
                && scroll + key - GLFW.GLFW_KEY_1 < powers.size() && key - GLFW.GLFW_KEY_1 < rows()) {
            choose(powers.get(scroll + key - GLFW.GLFW_KEY_1));
            return true;
        }
        // The power-menu key toggles the screen closed.
        if (StarWarsKeybinds.KEY_POWER_MENU.matches(key, scan)) { onClose(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        ForcePowers sel = data().getSelectedPower();
        // Re-clamped each frame because a resize or re-sort can change rows() or the list.
        clampScroll();
        int x = width / 2 - 110, y0 = top(), n = rows();
        for (int r = 0; r < n; r++) {
            ForcePowers p = powers.get(scroll + r);
            int y = y0 + r * ROW;
            boolean hover = mx >= x && mx < x + W && my >= y && my < y + ROW;
            g.fill(x, y, x + W, y + ROW - 1,
                    p == sel ? 0xCC1E6FB0 : hover ? 0xAA2A3A4C : 0x99101820);
            // Only the first nine visible rows get a number, matching keys 1–9.
            g.drawString(font, (r < 9 ? (r + 1) + " " : "  ") + p.displayName, x + 4, y + 4,
                    p == sel ? 0xFFFFFFFF : 0xFFC8D8E8, false);
            String cost = p.energyCost + "F";
            g.drawString(font, cost, x + W - 4 - font.width(cost), y + 4, 0xFF66CCFF, false);
        }
        if (powers.size() > n) {
            // Thumb height is proportional to the visible share of the track, with a minimum of
            // 12. For example, n=10 of 20 powers gives 80 of 160 px, and scroll=10 places it at
            // y0+80.
            int bh = Math.max(12, n * ROW * n / powers.size());
            int by = y0 + (n * ROW - bh) * scroll / (powers.size() - n);
            g.fill(x + W + 3, y0, x + W + 5, y0 + n * ROW, 0x66000000);
            g.fill(x + W + 3, by, x + W + 5, by + bh, 0xFF66CCFF);
        }
        // Shows the description of the hovered row below the list. The y0 check keeps hr from
        // pointing above the first row.
        int hr = (my - y0) / ROW;
        if (mx >= x && mx < x + W && my >= y0 && hr < n)
            g.drawCenteredString(font, "§7" + powers.get(scroll + hr).description, width / 2,
                    y0 + n * ROW + 8, 0xFFFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
