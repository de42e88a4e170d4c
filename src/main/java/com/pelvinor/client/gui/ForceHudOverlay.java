/*
 * Draws a HUD layer above the hotbar with a left-side tracker and a Force panel in the
 * bottom-right corner. The tracker lists the current mission, any live activity and the guided
 * quest step. Each frame, render reads the player's ForceData and draws the tracker first. It then
 * draws either the themed panel or the classic panel, depending on PelviNorConfig.customScreens().
 * The static trackerOn flag is seeded once from the client config, and waypoint turns a world
 * position into an arrow and a distance for the tracker lines.
 */
package com.pelvinor.client.gui;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.client.StarWarsKeybinds;
import com.pelvinor.client.TrackerGuide;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestHints;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.quest.QuestRoutes;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ForceHudOverlay implements LayeredDraw.Layer {
    private static final ResourceLocation OVERLAY_ID = ResourceLocation.fromNamespaceAndPath("pelvinor", "force_hud");

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, OVERLAY_ID, new ForceHudOverlay());
    }

    /**
     * Relative bearing arrow + distance to a world position, for the mission
     * tracker line.
     */
    public static String waypoint(Player p, double x, double z) {
        double dx = x - p.getX(), dz = z - p.getZ();
        // bearing is the angle to the target measured from the player's facing, positive
        // clockwise; atan2(dz, dx) − 90 equals the player's yaw when the target is dead ahead.
        // Rounding to 45° steps with floorMod gives an index 0–7 even for negative angles. For
        // example, with yaw 0 (facing +Z) and the target at dx=10, dz=0, bearing is −90, −2 wraps
        // to 6, and the arrow is "←".
        double bearing = Math.toDegrees(Math.atan2(dz, dx)) - 90.0 - p.getYRot();
        int i = Math.floorMod(Math.round(bearing / 45.0), 8);
        String[] arrows = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};
        // Distance is horizontal only and truncated, e.g. dx=3, dz=4 gives "5m".
        return arrows[i] + " " + (int) Math.sqrt(dx * dx + dz * dz) + "m";
    }

    /** Synced from the config on first use. */
    public static boolean trackerOn = true;
    /**
     * This flag is set on the first render so the config is read once. If that read throws
     * IllegalStateException, the default true stays and no retry follows.
     */
    private static boolean trackerLoaded;

    /** Guided quest line with a live distance/bearing waypoint, left side. */
    private static void renderTracker(GuiGraphics g, Font font,
                                      ForceData d, int sh) {
        Quest next = QuestManager.nextStep(d);
        // Nothing is drawn when the tracker is off, or when there is no next quest step, no
        // mission and no activity. It also stays hidden while any screen is open.
        if (!trackerOn || (next == null && !d.hasMission() && d.getActivity().isEmpty())) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return; // never over a GUI
        int x = 6, y = sh / 2 - 24, w = 150;
        ArrayList<FormattedCharSequence> lines = new ArrayList<>();
        // Current mission first.
        if (d.hasMission()) {
            CompoundTag m = d.getMission();
            lines.addAll(font.split(Component.literal("§6✦ " + m.getString("Title")), w));
            // The mission's Dim string must match the player's dimension id for a live arrow,
            // which aims at the block centre (+0.5). Otherwise a travel hint to that dimension is
            // shown instead.
            boolean here = mc.player.level().dimension().location()
                    .toString().equals(m.getString("Dim"));
            String where = here
                    ? "§f" + waypoint(mc.player, m.getInt("X") + 0.5, m.getInt("Z") + 0.5)
                    : "§6➜ " + QuestRoutes.travelHint(m.getString("Dim"));
            lines.addAll(font.split(
                    Component.literal("§e" + m.getString("Obj") + "  " + where), w));
        }
        // Live in-world activity.
        if (!d.getActivity().isEmpty()) {
            CompoundTag act = d.getActivity();
            lines.addAll(font.split(Component.literal("§c⚑ " + act.getString("Title")), w));
            lines.addAll(font.split(Component.literal("§e" + act.getString("Obj") + "  §f"
                    + waypoint(mc.player, act.getInt("X") + 0.5, act.getInt("Z") + 0.5)), w));
        }
        // Guided quest step.
        TrackerGuide.Current cur =
                TrackerGuide.current();
        // A guided step with no objective is shown as done and points the player to the Holocron
        // to attune.
        if (cur != null && cur.objective() == null) {
            lines.addAll(font.split(
                    Component.literal("§b◆ " + cur.quest().title().getString()), w));
            lines.addAll(font.split(Component.literal("§a✔ Open the Holocron (J) and attune"), w));
        } else if (cur != null) {
            Quest.Objective o = cur.objective();
            int stuck = TrackerGuide.stuckTicks();
            lines.addAll(font.split(Component.literal("§b◆ " + cur.quest().title().getString()), w));
            // Progress is capped at the requirement, and the counter appears only when more than
            // one is required, e.g. 5 of 3 shows "3/3".
            int prog = Math.min(o.required(), QuestManager.objectiveProgress(o, d));
            lines.addAll(font.split(Component.literal("§e" + o.text()
                    + (o.required() > 1 ? " §f" + prog + "/" + o.required() : "")), w));
            String where;
            // On the wrong world, this shows a travel hint if the route names a dimension and a
            // landing prompt if it does not. On the right world, it shows an arrow plus an
            // optional label when there is a target, otherwise just the label or nothing.
            if (!cur.onRightWorld() && cur.route().dimension() != null) {
                where = "§6➜ " + QuestRoutes.travelHint(cur.route().dimension());
            } else if (!cur.onRightWorld()) {
                where = "§6➜ Land on any planet";
            } else if (cur.target() != null) {
                // Once stuck reaches PULSE, the arrow alternates between bold yellow and white
                // every 10 player ticks.
                boolean blink = stuck >= TrackerGuide.PULSE && (mc.player.tickCount / 10) % 2 == 0;
                where = (blink ? "§e§l" : "§f")
                        + waypoint(mc.player, cur.target().x, cur.target().z)
                        + (cur.targetLabel().isEmpty() ? "" : " §7" + cur.targetLabel());
            } else {
                where = cur.targetLabel().isEmpty() ? "" : "§7at " + cur.targetLabel();
            }
            if (!where.isEmpty()) lines.addAll(font.split(Component.literal(where), w));
            String why = QuestRoutes.why(cur.quest());
            if (!why.isEmpty()) lines.addAll(font.split(Component.literal("§8§o" + why), w));
            String hint = QuestHints.hint(o.key());
            // The hint is always listed: dim until stuck reaches HINT, then highlighted.
            lines.addAll(font.split(Component.literal(
                    stuck >= TrackerGuide.HINT ? "§eHint: §f" + hint : "§7" + hint), w));
            // The prompt shows the guide key's current binding name, so it follows rebinding.
            if (stuck >= TrackerGuide.GUIDE || TrackerGuide.guiding()) {
                lines.addAll(font.split(Component.literal("§b[" + StarWarsKeybinds.KEY_GUIDE
                        .getTranslatedKeyMessage().getString()
                        + "] Guide me"), w));
            }
        }
        // Each line takes 9 pixels, plus 6 for padding. y is clamped so the block ends 56 pixels
        // above the bottom but never starts above 4. For example, sh=240 with 10 lines gives h=96,
        // and y moves from 96 to 88.
        int h = lines.size() * 9 + 6;
        // Clamp to the screen, keeping clear of the hotbar area.
        y = Math.max(4, Math.min(y, sh - h - 56));
        g.fill(x - 3, y - 3, x + w + 3, y + h - 3, 0x88080E18);
        g.fill(x - 3, y - 3, x - 2, y + h - 3, 0xFF00AAFF);
        for (var line : lines) { g.drawString(font, line, x, y, 0xFFFFFFFF, false); y += 9; }
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        ForceData data = ForceData.get(mc.player);
        Font f = mc.font;
        if (!trackerLoaded) { trackerLoaded = true; try { trackerOn = PelviNorConfig.CLIENT.showTracker.get(); } catch (IllegalStateException ignored) {} }
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        // The tracker is drawn before a panel style is chosen, so it appears in both modes. The
        // themed branch returns before any classic drawing.
        renderTracker(graphics, f, data, sh);
        if (PelviNorConfig.customScreens()) { themed(graphics, f, data, sw, sh); return; }
        int x = sw - 130;
        int y = sh - 45;

        // Background (inset from the corner)
        graphics.fill(x - 4, y - 4, x + 124, y + 36, 0xAA080E18);

        // Top and bottom border lines
        graphics.fill(x - 5, y - 5, x + 125, y - 4, 0xFF00AAFF);
        graphics.fill(x - 5, y + 36, x + 125, y + 37, 0xFF00AAFF);

        // Wanted stars
        if (data.getWanted() > 0 || data.getHeat() > 0) {
            // Shown while either the wanted level or the heat is above zero. It draws red stars
            // for the wanted level, then dark stars to make up five.
            graphics.drawString(f, "§cWanted " + "★".repeat(data.getWanted())
                    + "§8" + "★".repeat(5 - data.getWanted()), x, y - 16, 0xFFFFFFFF, true);
        }

        // Rank title + stats
        String rank = data.getRankTitle();
        // Alignment above 20 colours the rank and energy fill cyan, below −20 red, and otherwise
        // gold.
        int rankColor = data.getAlignment() > 20 ? 0xFF00DDFF : data.getAlignment() < -20 ? 0xFFFF3333 : 0xFFFFD700;
        graphics.drawString(f, rank, x, y, rankColor, false);

        // Energy bar
        int barW = 120;
        int barH = 6;
        // The fill width is the energy fraction of 120, clamped to the bar, e.g. half energy fills
        // 60 pixels.
        int filled = (int)((data.getEnergy() / data.getMaxEnergy()) * barW);
        graphics.fill(x, y + 11, x + barW, y + 11 + barH, 0xFF222222);
        graphics.fill(x, y + 11, x + Math.max(0, Math.min(barW, filled)), y + 11 + barH, rankColor);

        // Morality bar
        for (int i = 0; i < barW; i++) {
            // One-pixel columns form a red-to-blue gradient. Red fades from 240 to 48 across the
            // left half, blue rises from 48 to 240 across the right half, and the other channels
            // stay at 0x18. The mask below swaps the alpha to 0x90.
            float t = (float) i / barW;
            int col;
            if (t < 0.5f) {
                int r = (int)(192 * (1 - t * 2) + 48);
                col = 0xFF000000 | (r << 16) | 0x001818;
            } else {
                int b = (int)(48 + 192 * (t * 2 - 1));
                col = 0xFF181800 | b;
            }
            graphics.fill(x + i, y + 11 + 7, x + i + 1, y + 11 + 9, col & 0x00FFFFFF | 0x90000000);
        }
        // Alignment marker
        int markerX = x + (int)(((data.getAlignment() + 100) / 200f) * (barW - 1));
        // The marker maps alignment −100..100 onto columns 0..119 (alignment 0 gives 59) and
        // sticks out one pixel above and below the strip.
        graphics.fill(markerX - 1, y + 11 + 6, markerX + 2, y + 11 + 10, 0xFFFFFFFF);

        // Selected power + keybind hints
        ForcePowers sp = data.getSelectedPower();
        // The cost is rounded to whole Force points. The bracketed keys are fixed text.
        String powLabel = "[V] " + sp.displayName + " (" + Math.round(data.powerCost(sp)) + "F)";
        graphics.drawString(f, powLabel, x, y + 20, 0xFFFFFFFF, false);
        String keyHint = "[R] Cycle  [I] Menu | Lv." + data.getLevel();
        graphics.drawString(f, keyHint, x, y + 28, 0xFFAAAAAA, false);
    }

    /** Themed Force panel: alignment-colored rank, credits, segmented energy bar
     *  that pulses when full, alignment strip and selected power; wanted stars above. */
    private static void themed(GuiGraphics g, Font f, ForceData d, int sw, int sh) {
        int w = 156, h = 58, x = sw - w - 4, y = sh - h - 4;
        int align = d.getAlignment();
        // The themed panel uses ±30 as its alignment thresholds, wider than the classic panel's
        // ±20.
        int stripe = align >= 30 ? 0xFF4FC3F7
                : align <= -30 ? 0xFFFF3A30 : 0xFFFFE81F;
        if (d.getWanted() > 0 || d.getHeat() > 0) {
            g.drawString(f, "§cWANTED " + "★".repeat(d.getWanted()) + "§8" + "★".repeat(5 - d.getWanted()),
                    x, y - 11, 0xFFFFFFFF, true);
        }
        SWTheme.panel(g, x, y, x + w, y + h);
        // alignment emblem
        int dx = x + 5, dy = y + 5;
        // These fills draw a 12-pixel octagon outline in the stripe colour. A white vertical bar
        // and a grey cross piece are then laid over it.
        g.fill(dx + 2, dy, dx + 10, dy + 1, stripe); g.fill(dx + 2, dy + 11, dx + 10, dy + 12, stripe);
        g.fill(dx, dy + 2, dx + 1, dy + 10, stripe); g.fill(dx + 11, dy + 2, dx + 12, dy + 10, stripe);
        g.fill(dx + 1, dy + 1, dx + 2, dy + 2, stripe); g.fill(dx + 10, dy + 1, dx + 11, dy + 2, stripe);
        g.fill(dx + 1, dy + 10, dx + 2, dy + 11, stripe); g.fill(dx + 10, dy + 10, dx + 11, dy + 11, stripe);
        g.fill(dx + 5, dy - 2, dx + 7, dy + 14, 0xFFFFFFFF); g.fill(dx + 4, dy + 8, dx + 8, dy + 10, 0xFF8A8E96);
        g.drawString(f, d.getRankTitle(), x + 21, y + 4, stripe, false);
        String lv = "Lv " + d.getLevel();
        // Level and rank text are right-aligned by subtracting their measured width from the
        // panel's inner right edge.
        g.drawString(f, "§7" + lv, x + w - 5 - f.width(lv), y + 4, 0xFFFFFFFF, false);
        // Locale.ROOT grouping gives comma separators whatever the user's locale, e.g. 12345
        // becomes "12,345".
        String cr = "¢ " + String.format(Locale.ROOT, "%,d", d.getCredits());
        g.drawString(f, cr, x + 21, y + 14, 0xFFE0B040, false);
        String rank = d.getRank().label.toUpperCase(Locale.ROOT);
        g.drawString(f, "§8" + rank, x + w - 5 - f.width(rank), y + 14, 0xFFFFFFFF, false);
        // 24-segment energy bar with pulsing full
        int segs = 24, bx = x + 5, by = y + 26, bw = w - 10;
        float frac = Math.max(0f, Math.min(1f, d.getEnergy() / d.getMaxEnergy()));
        // Only a full bar pulses, with alpha swinging between 0.8 and 1.0 of 255. Below full, lit
        // segments are opaque.
        float pulse = frac >= 0.999f ? 0.8f + 0.2f * (float) Math.sin(System.currentTimeMillis() / 250.0) : 1f;
        for (int i = 0; i < segs; i++) {
            // Integer division spreads the 146-pixel width over 24 segments. Segment 0 fills
            // pixels 0–4 and segment 1 fills 6–10 relative to bx, with the −1 leaving a one-pixel
            // gap.
            int segX0 = bx + i * bw / segs, segX1 = bx + (i + 1) * bw / segs - 1;
            // The lit count is frac × 24 rounded, e.g. half energy lights 12. Lit segments also
            // get a faint one-pixel cap above.
            boolean on = i < Math.round(frac * segs);
            int col = on ? (stripe & 0x00FFFFFF) | ((int) (255 * pulse) << 24) : 0x40202838;
            g.fill(segX0, by, segX1, by + 5, col);
            if (on) g.fill(segX0, by - 1, segX1, by, (stripe & 0x00FFFFFF) | 0x50000000);
        }
        g.drawString(f, "§8FORCE §7" + Math.round(d.getEnergy()) + "/" + Math.round(d.getMaxEnergy()), bx, by + 7, 0xFFFFFFFF, false);
        // Alignment strip (red→blue).
        int ly = by + 17;
        for (int i = 0; i < bw; i++) {
            // This is the same red-to-blue gradient as the classic bar, but with alpha 0xA0 and
            // spanning the panel's inner width.
            float t = (float) i / bw;
            int c = t < 0.5f ? 0xA0000000 | (int) (192 * (1 - t * 2) + 48) << 16 | 0x1818
                    : 0xA0181800 | (int) (48 + 192 * (t * 2 - 1));
            g.fill(bx + i, ly, bx + i + 1, ly + 2, c);
        }
        int amx = bx + (int) (((align + 100) / 200f) * (bw - 1));
        g.fill(amx - 1, ly - 1, amx + 2, ly + 3, 0xFFFFFFFF);
        // Selected power line.
        ForcePowers sp = d.getSelectedPower();
        String pw = sp.displayName + " §8" + Math.round(d.powerCost(sp)) + "F";
        // The power name and cost are cut to the panel width minus 20 so the line stays inside the
        // panel.
        g.drawString(f, "§e▸ §f" + f.plainSubstrByWidth(pw, w - 20), bx, y + h - 12 + 1, 0xFFFFFFFF, false);
    }
}
