package com.pelvinor.client.gui;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.client.TrackerGuide;
import com.pelvinor.client.cinematic.CinematicManager;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * A compass bar on the HUD: rolling headings with the cardinals, guide marks projected onto
 * the bar by their bearing, and a readout of the mark nearest the needle. When the bar would
 * overlap the boss bar, the boss bar is moved below it. The position is stored normalized
 * (0..1) in the config.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class CompassHud {
    /** Bar geometry. */
    public static final int W = 200;
    public static final int H = 12;
    public static final int TOP = 3;
    /** Room kept free below the bar, for the readout row. */
    public static final int LABEL_SPACE = 54;

    /**
     * Compared as a squared distance below, so 400 blocks becomes 400 × 400 = 160000.
     */
    private static final int NEAR_POINTS = 400; // nav points within 400 blocks are shown
    /** Set while the boss bar is pushed down, so the Post event pops exactly the push the
     *  Pre event made. */
    private static boolean shifted;

    private CompassHud() {}

    /** The registration fires on the mod bus, while the other handlers here use the game bus. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            onLayers(e);
        }
    }

    public static void onLayers(RegisterGuiLayersEvent e) {
        e.registerBelow(VanillaGuiLayers.BOSS_OVERLAY,
            ResourceLocation.fromNamespaceAndPath("pelvinor", "compass"),
            CompassHud::render);
    }

    // --- position math: config side is 0..1 normalized, pixels are clamped on-screen ---

    public static int left(int guiW) {
        // Available travel is screen width minus bar width; on screens narrower than the bar it is
        // 0 and the bar sits at x = 0.
        int max = Math.max(0, guiW - W);
        return net.minecraft.util.Mth.clamp(
            Math.round(PelviNorConfig.compassX() * max), 0, max);
    }

    public static int top(int guiH) {
        // Keeps the bar plus the readout space on screen; never below TOP even on very short
        // screens.
        int max = Math.max(TOP, guiH - H - LABEL_SPACE);
        return net.minecraft.util.Mth.clamp(
            Math.round(TOP + PelviNorConfig.compassY() * (max - TOP)), TOP, max);
    }

    public static float toNormX(int x0, int guiW) {
        // At least 1 so the division never divides by zero; toNormX is the inverse of left.
        int max = Math.max(1, guiW - W);
        return net.minecraft.util.Mth.clamp((float) x0 / max, 0f, 1f);
    }

    public static float toNormY(int y0, int guiH) {
        // At least TOP + 1 so max - TOP is never zero; inverse of top.
        int max = Math.max(TOP + 1, guiH - H - LABEL_SPACE);
        return net.minecraft.util.Mth.clamp((float) (y0 - TOP) / (max - TOP), 0f, 1f);
    }

    /** True when the compass bar would cross the boss-bar strip at top-center. */
    public static boolean overlapsBossBar(int guiW, int guiH) {
        int x0 = left(guiW), y0 = top(guiH);
        // The boss-bar strip is taken as 192 pixels centred horizontally and the top 32 pixels.
        return y0 < 32 && x0 < guiW / 2 + 96 && x0 + W > guiW / 2 - 96;
    }

    /** A mark on the bar; y is NaN when the mark carries no height. */
    private record Mark(double x, double y, double z, String icon, int color, String label, int priority) {
        Mark(double x, double z, String icon, int color, String label, int priority) {
            // NaN height means the readout omits the up/down arrow for this mark.
            this(x, Double.NaN, z, icon, color, label, priority);
    }}

    /** Priorities: 5 = tracker target · 4 = mission / activity · 3 = ship / death spot ·
     *  1 = saved nav points. */
    private static List<Mark> marks(Minecraft mc) {
        List<Mark> out = new ArrayList<>();
        LocalPlayer p = mc.player;
        ForceData fd = ForceData.get(p);
        String dim = p.level().dimension().location().toString();
        TrackerGuide.Current cur = TrackerGuide.current();
        if (cur != null && cur.target() != null)
            out.add(new Mark(cur.target().x, cur.target().y, cur.target().z,
                "◆", 0xFF4FE3FF,
                cur.targetLabel().isEmpty() ? cur.quest().title().getString() : cur.targetLabel(),
                5));
        // The mission mark shows only in the mission's dimension; the activity mark below has no
        // dimension check.
        if (fd.hasMission() && fd.getMission().getString("Dim").equals(dim))
            out.add(new Mark(fd.getMission().getInt("X") + 0.5, fd.getMission().getInt("Z") + 0.5,
                "✦", 0xFFFFC040, fd.getMission().getString("Title"), 4));
        if (!fd.getActivity().isEmpty())
            out.add(new Mark(fd.getActivity().getInt("X") + 0.5, fd.getActivity().getInt("Z") + 0.5,
                "⚑", 0xFFFF5050, fd.getActivity().getString("Title"), 4));
        net.minecraft.nbt.CompoundTag nav = fd.getNav();
        net.minecraft.nbt.CompoundTag ship = nav.getCompound("Ship");
        // A ship mark needs a stored id; an empty compound has none and is skipped.
        if (ship.hasUUID("Id") && ship.getString("Dim").equals(dim))
            out.add(new Mark(ship.getInt("X") + 0.5, ship.getInt("Z") + 0.5,
                "✈", 0xFF9FD8FF, "Your " + ship.getString("Name"), 3));
        net.minecraft.nbt.CompoundTag death = nav.getCompound("Death");
        if (!death.isEmpty() && death.getString("Dim").equals(dim))
            out.add(new Mark(death.getInt("X") + 0.5, death.getInt("Z") + 0.5,
                "☠", 0xFFB0B0B0, "Where you fell", 3));
        net.minecraft.nbt.ListTag pts = nav.getList("Points", Tag.TAG_COMPOUND);
        for (int i = 0; i < pts.size(); i++) {
            net.minecraft.nbt.CompoundTag pt = pts.getCompound(i);
            if (!pt.getString("Dim").equals(dim)) continue;
            double dx = pt.getInt("X") - p.getX(), dz = pt.getInt("Z") - p.getZ();
            // Saved points beyond 400 blocks are left out to keep the bar uncluttered.
            if (dx * dx + dz * dz < (double) NEAR_POINTS * NEAR_POINTS)
                out.add(new Mark(pt.getInt("X") + 0.5, pt.getInt("Z") + 0.5,
                    "▴", 0xC0E0E0E0, pt.getString("Label"), 1));
        }
        return out;
    }

    static boolean visible() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && !mc.options.hideGui
            && PelviNorConfig.showCompass()
            && !CinematicManager.active()
            && !(mc.screen instanceof CompassPositionScreen)
            && !(mc.player.getVehicle() instanceof StarshipEntity);
    }

    // Moves the boss bar below the compass while the two would overlap.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void bossPre(RenderGuiLayerEvent.Pre e) {
        // Runs at lowest priority so the translate is applied after other listeners have had their
        // say.
        if (!e.getName().equals(VanillaGuiLayers.BOSS_OVERLAY) || !visible()) return;
        int guiW = e.getGuiGraphics().guiWidth(), guiH = e.getGuiGraphics().guiHeight();
        if (!overlapsBossBar(guiW, guiH)) return;
        e.getGuiGraphics().pose().pushPose();
        // Shifts the boss bar down by the bar's bottom edge plus 2 pixels of gap.
        e.getGuiGraphics().pose().translate(0, top(guiH) + H + 2, 0);
        // Must be paired with the Post handler's pop; an unmatched push would shift all later
        // layers.
        shifted = true;
    }

    @SubscribeEvent
    public static void bossPost(RenderGuiLayerEvent.Post e) {
        // Pops only when Pre actually pushed, so a cancelled or skipped shift never unbalances the
        // pose stack.
        if (e.getName().equals(VanillaGuiLayers.BOSS_OVERLAY) && shifted) {
            e.getGuiGraphics().pose().popPose();
            shifted = false;
        }
    }

    private static void render(GuiGraphics g, DeltaTracker dt) {
        if (!visible()) return;
        Minecraft mc = Minecraft.getInstance();
        int x0 = left(g.guiWidth()), y0 = top(g.guiHeight());
        drawBar(g, x0, y0, mc.player.getViewYRot(dt.getGameTimeDeltaPartialTick(true)), marks(mc), true);
    }

    /** Draws the bar with its top-left at (x0, y0); marks and readout only while in a world. */
    public static void drawPreview(GuiGraphics g, int x0, int y0) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the preview faces yaw 180, which puts N at the needle.
        float yaw = mc.player != null ? mc.player.getYRot() : 180f;
        drawBar(g, x0, y0, yaw, mc.player != null ? marks(mc) : List.of(), mc.player != null);
    }

    private static void drawBar(GuiGraphics g, int x0, int y0, float yaw, List<Mark> marks, boolean needleHint) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        Font font = mc.font;
        int cx = x0 + W / 2, x1 = x0 + W;

        // Backdrop gradient and a line under the bar.
        g.fillGradient(x0, y0, x1, y0 + H, 0x90061020, 0x7002040A);
        g.fill(x0, y0 + H, x1, y0 + H + 1, 0x802E5C88);

        // Rolling headings every 15 degrees within ±92 of the view; longer ticks every 45.
        g.enableScissor(x0, y0 - 1, x1, y0 + H + 10);
        // Minecraft yaw 0 faces south, hence S at 0, W at 90, N at 180, E at 270.
        for (int deg = 0; deg < 360; deg += 15) {
            float rel = Mth.wrapDegrees(deg - yaw);
            // Slightly wider than ±90 so a heading at the edge stays drawn while the scissor trims
            // it.
            if (Math.abs(rel) > 92) continue;
            // 90 degrees maps to half the bar width: rel = 45 places the tick 50 pixels right of
            // centre.
            int x = cx + Math.round(rel / 90f * (W / 2f));
            String label = switch (deg) {
                case 0 -> "S";
                case 90 -> "W";
                case 180 -> "N";
                case 270 -> "E";
                default -> null;
            };
            if (label != null)
                g.drawCenteredString(font, label, x, y0 + 2,
                    label.equals("N") ? 0xFFFF6A50 : 0xFFDDE8F4);
            else
                g.fill(x, y0 + (deg % 45 == 0 ? 4 : 7), x + 1, y0 + H - 2, 0x70DDE8F4);
        }

        // Marks by bearing: the one nearest the needle (within 8 degrees) becomes the focus.
        Mark focus = null;
        float focusAbs = 8f;
        if (p != null && !marks.isEmpty()) {
            // Drawn in ascending priority so higher-priority icons end up on top.
            List<Mark> draw = new ArrayList<>(marks);
            draw.sort((a, b) -> Integer.compare(a.priority, b.priority));
            for (Mark m : draw) {
                // atan2 gives the angle from +X; subtracting 90 converts it to Minecraft yaw,
                // where 0 is +Z.
                float to = (float) (Mth.atan2(m.z - p.getZ(), m.x - p.getX()) * (180.0 / Math.PI)) - 90;
                float rel = Mth.wrapDegrees(to - yaw);
                boolean cut = Math.abs(rel) > 90;
                // Off-bar marks below priority 3 are skipped; the rest are dimmed and clamped
                // to the bar's ends.
                if (cut && m.priority < 3) continue;
                // The 4-pixel inset keeps clamped edge icons inside the bar.
                int x = cx + Math.round(Mth.clamp(rel, -90, 90) / 90f * (W / 2f - 4));
                // Keeps the colour but forces alpha to half for marks behind the player.
                int col = cut ? (m.color & 0x00FFFFFF) | 0x80000000 : m.color;
                g.drawCenteredString(font, m.icon, x, y0 + 2, col);
                if (!cut && Math.abs(rel) < focusAbs
                    && (focus == null || m.priority >= focus.priority)) {
                    focusAbs = Math.abs(rel);
                    focus = m;
                }
            }
        }
        g.disableScissor();

        if (!needleHint || p == null) return;
        // Readout: the focus mark; else the highest-priority objective (priority 4+) with an
        // arrow to its side; else the tracker's current step.
        String legend = null;
        int col = 0xFF4FE3FF;
        if (focus != null) {
            int dist = (int) Math.sqrt((focus.x - p.getX()) * (focus.x - p.getX())
                + (focus.z - p.getZ()) * (focus.z - p.getZ()));
            String h = "";
            if (!Double.isNaN(focus.y)) {
                int dh = (int) Math.round(focus.y - p.getY());
                // Height differences under 5 blocks are not shown.
                if (dh <= -5) h = " §e▼" + (-dh) + "m";
                else if (dh >= 5) h = " §e▲" + dh + "m";
            }
            legend = focus.label + " §7" + dist + "m" + h;
            col = focus.color | 0xFF000000;
        } else {
            Mark tracked = null;
            for (Mark m : marks)
                if (m.priority >= 4 && (tracked == null || m.priority > tracked.priority)) tracked = m;
            if (tracked != null) {
                float to = (float) (Mth.atan2(tracked.z - p.getZ(), tracked.x - p.getX())
                    * (180.0 / Math.PI)) - 90;
                float rel = Mth.wrapDegrees(to - yaw);
                int dist = (int) Math.sqrt(
                    (tracked.x - p.getX()) * (tracked.x - p.getX())
                        + (tracked.z - p.getZ()) * (tracked.z - p.getZ()));
                String h = "";
                if (!Double.isNaN(tracked.y)) {
                    int dh = (int) Math.round(tracked.y - p.getY());
                    if (dh <= -5) h = " §e▼" + (-dh) + "m";
                    else if (dh >= 5) h = " §e▲" + dh + "m";
                }
                // A negative relative angle means the mark lies to the left, so the arrow goes
                // before the text.
                String side = rel < 0 ? "◀ " : " ▶";
                legend = rel < 0 ? side + tracked.icon + " " + tracked.label + " §7" + dist + "m" + h
                    : tracked.icon + " " + tracked.label + " §7" + dist + "m" + h + side;
                col = tracked.color | 0xFF000000;
            } else {
                TrackerGuide.Current cur = TrackerGuide.current();
                if (cur != null)
                    legend = !cur.onRightWorld() && cur.route() != null && !cur.route().place().isEmpty()
                        ? "◆ Travel to " + cur.route().place()
                        : cur.objective() != null ? "◆ " + cur.objective().text() : null;
            }
        }
        if (legend != null) {
            // Below the bar, or above it when there is no room below.
            int ly = y0 > g.guiHeight() - 80 || y0 + H + 14 > g.guiHeight()
                ? y0 - 13 : y0 + H + 2;
            int wd = font.width(legend) + 8;
            g.fill(cx - wd / 2, ly, cx + wd / 2, ly + 11, 0x90020408);
            g.drawCenteredString(font, legend, cx, ly + 2, col);
        }
    }
}
