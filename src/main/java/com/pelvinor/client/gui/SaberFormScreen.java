/*
 * Shows a full-screen picker of the saber forms as cards in two rows, each with the first user's
 * name, the title, the effect text, the other users or the motto, and a mastery bar read from the
 * player's ForceData. A click on a card or keys 1 to 7 go to choose(), which sends the choice to
 * the server, sets it locally so the cards show it at once, plays a sound and closes the screen.
 * Drawing and click testing both place cards through cardX and cardY, so they share one layout.
 * The game is not paused while it is open.
 */
package com.pelvinor.client.gui;

import com.pelvinor.combat.SaberForm;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Lightsaber form picker. Shows the seven lightsaber forms as cards with a
 * description, their users and the player's mastery; picking one switches
 * the player's form.
 */
public class SaberFormScreen extends Screen {

    private static final int CW = 150;   // card width
    private static final int CH = 112;   // card height
    private static final int GAP = 8;

    /**
     * One color per card, indexed by the form's position in SaberForm.values(); used for the name,
     * the border and the mastery bar.
     */
    private static final int[] TINT = {
            0xFF7FD8FF, 0xFFE8C860, 0xFF4AB0FF, 0xFF6AE080,
            0xFFFF8A40, 0xFFB080FF, 0xFFFF4A4A
    };

    public SaberFormScreen() {
        super(Component.literal("Lightsaber Forms"));
    }

    /**
     * Replaces whatever screen is open with a new picker.
     */
    public static void open() {
        Minecraft.getInstance().setScreen(new SaberFormScreen());
    }

    // Two rows: four cards on top, three below.
    private int cardX(int i) {
        // On an 854-wide screen the top row spans 4 * 150 + 3 * 8 = 624, so card 0 starts at 427 -
        // 312 = 115; card 5 is second in the 466-wide lower row, at 427 - 233 + 158 = 352.
        int row = i < 4 ? 0 : 1;
        int n = row == 0 ? 4 : 3;
        int col = row == 0 ? i : i - 4;
        return width / 2 - (n * CW + (n - 1) * GAP) / 2 + col * (CW + GAP);
    }

    private int cardY(int i) {
        // On a 480-high screen row 0 starts at 240 - 116 + 14 = 138 and row 1 one card plus GAP
        // lower, at 258.
        return height / 2 - CH - 4 + (i < 4 ? 0 : CH + GAP) + 14;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fillGradient(0, 0, width, height, 0xF4020610, 0xF40A1424);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Base rendering first, then the cards on top.
        super.render(g, mx, my, pt);
        // With no player, d and current stay null: no card is marked in use and every bar shows
        // zero xp.
        ForceData d = minecraft.player == null ? null : ForceData.get(minecraft.player);
        SaberForm current = d == null ? null : d.getSaberForm();

        g.drawCenteredString(font, "§l◈  THE SEVEN FORMS OF LIGHTSABER COMBAT  ◈",
                width / 2, cardY(0) - 30, 0xFF55DFFF);
        g.drawCenteredString(font, "§7Fight like your hero. Press §f1-7§7 or click to switch instantly."
                        + " Mastery grows with every strike, block and parry.",
                width / 2, cardY(0) - 18, 0xFFFFFFFF);

        SaberForm[] forms = SaberForm.values();
        for (int i = 0; i < forms.length; i++) {
            SaberForm f = forms[i];
            int x = cardX(i);
            int y = cardY(i);
            int tint = TINT[i];
            // Same hit test as mouseClicked, so the highlighted card is the one a click picks.
            boolean hover = mx >= x && mx < x + CW && my >= y && my < y + CH;
            boolean active = f == current;

            // Card background + border.
            g.fill(x, y, x + CW, y + CH, active ? 0xE0102A40 : 0xD00A1624);
            // Border is the tint's RGB with alpha by state: opaque for the current form, C0 when
            // hovered, 50 otherwise.
            int edge = (tint & 0xFFFFFF) | (active ? 0xFF000000 : hover ? 0xC0000000 : 0x50000000);
            g.fill(x, y, x + CW, y + 1, edge);
            g.fill(x, y + CH - 1, x + CW, y + CH, edge);
            g.fill(x, y, x + 1, y + CH, edge);
            g.fill(x + CW - 1, y, x + CW, y + CH, edge);

            // Header: first user's name + keybind number.
            g.drawString(font, "§l" + font.plainSubstrByWidth(f.users.split(", ")[0], CW - 24),
                    x + 5, y + 4, tint, false);
            // The number shown is index + 1, the key keyPressed maps to this card.
            g.drawString(font, "§8" + (i + 1), x + CW - 10, y + 4, 0xFFFFFFFF, false);
            g.drawString(font, "§f" + font.plainSubstrByWidth(f.title, CW - 10), x + 5, y + 14, 0xFFFFFFFF, false);

            // Effect blurb.
            int ty = y + 26;
            for (FormattedCharSequence line : font.split(Component.literal(f.effect), CW - 10)) {
                // Lines run 9 pixels apart from y + 26 and stop past y + 78, so at most six lines
                // show above the Also line and the bar.
                if (ty > y + CH - 34) break;
                g.drawString(font, line, x + 5, ty, 0xFFAFC4D6, false);
                ty += 9;
            }

            // Who else uses it (or the motto if there is no one else).
            String fights = f.users.contains(", ")
                    ? f.users.substring(f.users.indexOf(", ") + 2) : f.motto;
            // users is a comma-space list; everything after the first name is shown, or the motto
            // when there is only one name.
            g.drawString(font, "§8Also: §7" + font.plainSubstrByWidth(fights, CW - 40),
                    x + 5, y + CH - 32, 0xFFFFFFFF, false);

            // Mastery progress bar.
            int xp = d == null ? 0 : d.getFormXp(f);
            // The bar fills the share of the way from this rank's threshold to the next: if
            // RANK_XP[rank] is 100 and the next is 300, xp 150 gives 50 / 200 = 0.25; at the last
            // rank next equals the current threshold and frac is 1.
            int rank = SaberForm.rankFor(xp);
            int next = rank + 1 < SaberForm.RANK_XP.length
                    ? SaberForm.RANK_XP[rank + 1] : SaberForm.RANK_XP[rank];
            float frac = rank + 1 < SaberForm.RANK_XP.length
                    ? (float) (xp - SaberForm.RANK_XP[rank]) / (next - SaberForm.RANK_XP[rank]) : 1f;
            g.fill(x + 5, y + CH - 20, x + CW - 5, y + CH - 17, 0x60000000);
            g.fill(x + 5, y + CH - 20, x + 5 + (int) ((CW - 10) * frac), y + CH - 17, tint);
            String rn = SaberForm.RANK[rank];
            g.drawString(font, rn + (rank < 3 ? " §8" + xp + "/" + next : ""),
                    x + 5, y + CH - 13, 0xFFFFFFFF, false);
            if (active) {
                g.drawString(font, "§a● IN USE", x + CW - 50, y + CH - 13, 0xFFFFFFFF, false);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        SaberForm[] forms = SaberForm.values();
        for (int i = 0; i < forms.length; i++) {
            int x = cardX(i);
            int y = cardY(i);
            if (mx >= x && mx < x + CW && my >= y && my < y + CH) {
                // Cards in a row are GAP apart and the rows do not overlap, so at most one card
                // holds the point.
                choose(forms[i]);
                return true;
            }
        }
        return super.mouseClicked(mx, my, b);
    }

    private void choose(SaberForm f) {
        // The form travels by its enum name.
        PacketDistributor.sendToServer(new StarWarsNetwork.SelectFormPayload(f.name()));
        // Optimistic local update so the gui reflects the choice immediately.
        if (minecraft.player != null) {
            ForceData.get(minecraft.player).setSaberForm(f);
            minecraft.player.displayClientMessage(Component.literal(
                    "§b✦ Fighting like " + f.users.split(", ")[0] + " §7- " + f.title), true);
        }
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BEACON_POWER_SELECT, 1.2f));
        // Closes the picker once the choice is made.
        onClose();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // GLFW key codes 1 to 7 are consecutive, so key - GLFW_KEY_1 gives indexes 0 to 6.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_7) {
            choose(SaberForm.values()[key - GLFW.GLFW_KEY_1]);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }
}
