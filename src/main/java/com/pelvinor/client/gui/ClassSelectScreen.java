/*
 * A full-screen picker that lays out four role cards in a row and sends the role the player clicks
 * to the server. render first calls super.render, which draws the starfield background. It then
 * draws a header with the player's role-change cooldown, then each card. Cards slide up into place
 * as open climbs toward 1 over successive frames. Each card's text comes from its PlayerClass and
 * from every ForcePowers entry whose onlyFor matches that role. A click inside a card sends a
 * SelectClassPayload, plays a UI sound and closes the screen.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.Classes;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.force.PlayerClass;
import com.pelvinor.network.StarWarsNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Role selection screen. Four role cards with animated holo insignia, ability preview and
 * one-click selection.
 */
public class ClassSelectScreen extends Screen {

    /**
     * ROLES, JOB and TINT are parallel arrays indexed by card position, and emblem's switch keys
     * on the same index, so reordering one means reordering all of them.
     */
    private static final PlayerClass[] ROLES = {
            PlayerClass.GUARDIAN, PlayerClass.CONSULAR, PlayerClass.SMUGGLER, PlayerClass.COMMANDO};
    private static final String[] JOB = {"FRONTLINE • TANK", "SUPPORT • HEALER", "STRIKER • MOBILITY", "HEAVY • CONTROL"};
    private static final int[] TINT = {0xFF3A7BFF, 0xFF3AD8FF, 0xFFFFA630, 0xFF5AE06A};
    private static final int CW = 118, CH = 190;
    /**
     * Entrance progress from 0 to 1, raised by 0.06 each rendered frame, so the cards settle after
     * about 17 frames.
     */
    private float open;

    public ClassSelectScreen() {
        super(Component.literal("Choose your role"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new ClassSelectScreen());
    }

    private int cardX(int i) {
        // Centres four cards with 10-pixel gaps: the row is 4*118+30 = 502 wide, so on an 854-wide
        // screen card 0 starts at 427-251 = 176 and each next card sits 128 further right.
        return width / 2 - (CW * 4 + 10 * 3) / 2 + i * (CW + 10);
    }

    private int cardY() {
        // Shifted 12 pixels down from centre to leave room for the header drawn 42 pixels above
        // the cards.
        return height / 2 - CH / 2 + 12;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fillGradient(0, 0, width, height, 0xF4020610, 0xF4081626);
        long t = System.currentTimeMillis();
        for (int i = 0; i < 90; i++) {
            // Each star's column is a fixed hash of its index, so stars keep their x every frame;
            // the max(1, ...) guards the modulo when the size is zero.
            long h = (i * 73856093L ^ i * 19349663L);
            int x = (int) ((h & 0x7FFFFFFFL) % Math.max(1, width));
            // The y drifts downward with time and wraps, at one of seven speeds: one pixel every
            // 40 to 112 ms depending on i % 7.
            int y = (int) (((i * 83492791L & 0x7FFFFFFFL) % Math.max(1, height)) + t / (40 + (i % 7) * 12)) % Math.max(1, height);
            g.fill(x, y, x + 1, y + 1, (i % 5 == 0 ? 0xFFBFE8FF : 0x88FFFFFF));
        }
        // scanline
        int scan = (int) ((t / 12) % Math.max(1, height));
        // The scanline moves down one pixel every 12 ms and wraps at the bottom.
        g.fill(0, scan, width, scan + 1, 0x183AD8FF);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        open = Math.min(1f, open + 0.06f);
        // Without a player the current role is NONE, so no card shows ACTIVE.
        PlayerClass current = minecraft.player == null ? PlayerClass.NONE : ForceData.get(minecraft.player).getPlayerClass();
        int top = cardY() - 42;
        g.drawCenteredString(font, "§l◈  SQUAD ROLE ASSIGNMENT  ◈", width / 2, top, 0xFF55DFFF);
        String sub = "Every squad needs a shield, a healer, a gun and a hammer. Choose yours.";
        long left = minecraft.player == null ? 0 : Classes.remainingMs(ForceData.get(minecraft.player));
        // Minutes round up: 90000 ms left shows 2 min and 59999 ms shows 1, so a positive
        // remainder never shows 0.
        String note = left > 0 ? "§cRole change available in " + (left / 60000 + 1) + " min"
                : "§8You can change role later (30 min cooldown)";
        // Shrinks the subtitle to fit width minus 20 pixels but never enlarges it past scale 1.
        float sc = Math.min(1f, (width - 20f) / font.width(sub));
        g.pose().pushPose();
        g.pose().translate(width / 2f, top + 13, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawCenteredString(font, sub, 0, 0, 0xFF8FA8BE);
        g.pose().popPose();
        g.drawCenteredString(font, note, width / 2, top + 24, 0xFFFFFFFF);

        for (int i = 0; i < ROLES.length; i++) card(g, i, mx, my, current);
    }

    private void card(GuiGraphics g, int i, int mx, int my, PlayerClass current) {
        PlayerClass pc = ROLES[i];
        // Slide-in offset grows with the card index: at open = 0 card 0 starts 30 pixels low and
        // card 3 starts 120 pixels low, giving a staggered rise, and both reach 0 at open = 1.
        int x = cardX(i), y = cardY() + (int) ((1f - open) * 30 * (i + 1));
        boolean hover = mx >= x && mx < x + CW && my >= y && my < y + CH;
        boolean active = pc == current;
        int tint = TINT[i];
        // Keeps the tint's RGB but replaces its alpha, 0xAA on hover and 0x55 otherwise.
        int glow = (tint & 0xFFFFFF) | (hover ? 0xAA000000 : 0x55000000);
        g.fillGradient(x, y, x + CW, y + CH, 0xE00A1624, 0xE0050B14);
        g.fill(x, y, x + CW, y + 1, glow);
        g.fill(x, y + CH - 1, x + CW, y + CH, glow);
        g.fill(x, y, x + 1, y + CH, glow);
        g.fill(x + CW - 1, y, x + CW, y + CH, glow);
        // Draws L-shaped corner brackets at the top-left and bottom-right.
        g.fill(x + 2, y + 2, x + 12, y + 3, tint);
        g.fill(x + 2, y + 2, x + 3, y + 12, tint);
        g.fill(x + CW - 12, y + CH - 3, x + CW - 2, y + CH - 2, tint);
        g.fill(x + CW - 3, y + CH - 12, x + CW - 2, y + CH - 2, tint);

        emblem(g, i, x + CW / 2, y + 30, tint, hover);

        // Shows only the part of the label before " / ", uppercased and prefixed with the role's
        // colour code.
        g.drawCenteredString(font, pc.color + "§l" + pc.label.split(" / ")[0].toUpperCase(), x + CW / 2, y + 58, 0xFFFFFFFF);
        g.drawCenteredString(font, "§8" + JOB[i], x + CW / 2, y + 70, 0xFFFFFFFF);

        int ty = y + 84;
        // Perks wrap to the card width less the 6-pixel margins; ty keeps running so the ability
        // list starts below the last perk line.
        for (var seq : font.split(Component.literal(pc.perks), CW - 12)) {
            g.drawString(font, seq, x + 6, ty, 0xFFAFC4D6, false);
            ty += 10;
        }
        ty += 4;
        List<String> abilities = new ArrayList<>();
        // Abilities are collected in ForcePowers declaration order, and each name is cut to CW-20
        // pixels.
        for (ForcePowers p : ForcePowers.values()) if (p.onlyFor == pc) abilities.add(p.displayName);
        for (String s : abilities) {
            g.drawString(font, "§b▸ §f" + font.plainSubstrByWidth(s, CW - 20), x + 6, ty, 0xFFFFFFFF, false);
            ty += 10;
        }
        // ACTIVE takes precedence over the hover highlight.
        String cta = active ? "§a● ACTIVE" : hover ? "§e▶ SELECT" : "§7SELECT";
        g.drawCenteredString(font, cta, x + CW / 2, y + CH - 14, 0xFFFFFFFF);
    }

    private void emblem(GuiGraphics g, int i, int cx, int cy, int tint, boolean hover) {
        // Pulse swings between 0.2 and 1.0, with a period of about 1.9 seconds.
        float pulse = 0.6f + 0.4f * Mth.sin(System.currentTimeMillis() / 300f);
        int soft = (int) (64 * (hover ? 1.6f : pulse)) << 24 | (tint & 0xFFFFFF);
        // The mask caps the alpha at 0x30 so the backing square stays faint.
        g.fill(cx - 18, cy - 18, cx + 18, cy + 18, soft & 0x30FFFFFF);
        switch (i) {
            case 0 -> { // Guardian crossed lightsabers
                // Two 2-pixel diagonals cross at the centre, a tinted one falling and a red one
                // rising, with a grey hilt drawn below.
                for (int k = -12; k <= 12; k++) {
                    g.fill(cx + k, cy + k, cx + k + 2, cy + k + 2, tint);
                    g.fill(cx + k, cy - k, cx + k + 2, cy - k + 2, 0xFFFF4040);
                }
                g.fill(cx - 3, cy + 9, cx + 4, cy + 14, 0xFFB0B4BA);
            }
            case 1 -> { // Consular ring with a cross
                for (int k = 0; k < 40; k++) {
                    // Forty steps of pi/20 trace one full circle of radius 13.
                    double ang = k * Math.PI / 20;
                    g.fill(cx + (int) (Math.cos(ang) * 13), cy + (int) (Math.sin(ang) * 13),
                            cx + (int) (Math.cos(ang) * 13) + 2, cy + (int) (Math.sin(ang) * 13) + 2, tint);
                }
                g.fill(cx - 2, cy - 8, cx + 2, cy + 8, 0xFFFFFFFF);
                g.fill(cx - 8, cy - 2, cx + 8, cy + 2, 0xFFFFFFFF);
            }
            case 2 -> { // Smuggler blaster
                g.fill(cx - 14, cy - 4, cx + 12, cy + 2, 0xFF2A2C30);
                g.fill(cx + 12, cy - 3, cx + 16, cy + 1, 0xFF6A6E74);
                g.fill(cx - 10, cy + 2, cx - 4, cy + 12, 0xFF6A4A2A);
                g.fill(cx - 12, cy - 8, cx + 2, cy - 4, 0xFF4A4E54);
                g.fill(cx + 16, cy - 2, cx + 19, cy, tint);
            }
            default -> { // Commando helmet
                // Light shell, dark visor bar and chin slot, topped by a tinted band.
                g.fill(cx - 11, cy - 12, cx + 11, cy + 10, 0xFFECEEF0);
                g.fill(cx - 8, cy - 3, cx + 8, cy, 0xFF101214);
                g.fill(cx - 2, cy, cx + 2, cy + 7, 0xFF101214);
                g.fill(cx - 11, cy - 12, cx + 11, cy - 10, tint);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        for (int i = 0; i < ROLES.length; i++) {
            // Hit testing uses the resting card position without the slide-in offset, so a click
            // mid-animation lands where the card will settle.
            int x = cardX(i), y = cardY();
            if (mx >= x && mx < x + CW && my >= y && my < y + CH) {
                // The role is sent as its enum name, whatever cooldown the header shows.
                PacketDistributor.sendToServer(new StarWarsNetwork.SelectClassPayload(ROLES[i].name()));
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.BEACON_POWER_SELECT, 1.4f));
                // Closes at once, without waiting for any reply from the server.
                onClose();
                return true;
            }
        }
        // Clicks outside every card fall through to the default Screen handling.
        return super.mouseClicked(mx, my, b);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen.
        return false;
    }
}
