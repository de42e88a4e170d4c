/*
 * Draws the Force skill grid each frame from the local ForceData: one column per Skill.Branch and
 * one row per tier, under a header with rank, point breakdown and next-promotion needs. open()
 * asks the server for fresh force data, then shows the screen. Clicking a learnable node sends its
 * enum name in a SkillPayload, and the respec bar sends "RESPEC". The screen changes no data
 * itself and waits for the server's reply to update ForceData. Every position goes through the
 * helpers that subtract scroll, so render() and mouseClicked() test the same rectangles.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.ForceData;
import com.pelvinor.force.Rank;
import com.pelvinor.force.Skill;
import com.pelvinor.network.StarWarsNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Force skill screen: one column of nodes per skill branch, a point
 * breakdown in the header and a respec button below the tree.
 *
 * Force points come from levels plus rank/form bonuses, minus the points
 * already spent.
 */
public class SkillTreeScreen extends Screen {

    private static final int NODE_H = 26;
    private static final int GAP = 9;
    private static final int HEADER = 64; // header block height (title, sub, rank)
    private static final Skill.Branch[] BRANCHES = Skill.Branch.values();
    /**
     * The row count is the highest tier plus one, because tiers start at 0.
     */
    private static final int TIERS = 1 + Arrays.stream(Skill.values())
            .mapToInt(s -> s.tier).max().orElse(0);
    // mouse-wheel scroll offset for the whole content block; clamped in mouseScrolled()
    private int scroll;

    public SkillTreeScreen() {
        super(Component.literal("Skill Tree"));
    }

    public static void open() {
        PacketDistributor.sendToServer(new StarWarsNetwork.RequestForceDataPayload());
        Minecraft.getInstance().setScreen(new SkillTreeScreen());
    }

    // branches scale down to fit the window instead of clipping its edges; the
    // full tree may be taller than the window — the mouse wheel scrolls it
    private int colW() { return Math.min(104, (width - 8) / BRANCHES.length); }
    /**
     * Leaves 8 px between columns, half on each side. With three branches on a 200 px window, colW
     * is (192 / 3) = 64 and nodeW is 56.
     */
    private int nodeW() { return colW() - 8; }
    /** top of the node area given the current scroll offset. */
    private int top() { return 72 - scroll; }
    /** x of a branch's node column, centered on screen. */
    private int nodeX(int b) { return width / 2 - BRANCHES.length * colW() / 2 + b * colW() + (colW() - nodeW()) / 2; }
    /**
     * The 14 px offset leaves room for the branch label drawn at nodeY(0) - 12. Tiers are 35 px
     * apart (26 + 9), so tier 2 starts at top + 84.
     */
    private int nodeY(int tier) { return top() + 14 + tier * (NODE_H + GAP); }
    /**
     * The respec bar is 120 px wide, centred.
     */
    private int respecX() { return width / 2 - 60; }
    /**
     * The bar sits 12 px below the bottom of the last tier.
     */
    private int respecY() { return nodeY(TIERS - 1) + NODE_H + 12; }
    /** Total scrollable height, measured in unscrolled content pixels. */
    private int contentHeight() { return respecY() + 40 + scroll; }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // A fixed, nearly opaque gradient. Unlike the settings screen, it ignores the
        // themed-screens setting.
        g.fillGradient(0, 0, width, height, 0xF4020610, 0xF4081626); // Kyber night
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        ForceData d = ForceData.get(minecraft.player);
        // The header is offset by scroll too, so it moves with the tree.
        int hy = 8 - scroll;
        g.drawCenteredString(font, "§l◈  FORCE SKILL TREE  ◈", width / 2, hy, 0xFF55DFFF);
        g.drawCenteredString(font, "§b" + d.getRankTitle() + " §8• §fRank " + d.getRank().label
                + " §8• Level " + d.getLevel() + " • Alignment " + d.getAlignment(), width / 2, hy + 12, 0xFFFFFFFF);
        // the point breakdown, so the count is never a mystery
        g.drawCenteredString(font, "§eForce points: §f" + d.skillPoints()
                + " §8(levels " + (d.getLevel() - 1) + " + rank/forms " + d.bonusPoints()
                + " − spent " + d.skillPointsSpent() + ")", width / 2, hy + 24, 0xFFFFFFFF);
        // what the next promotion still needs
        Rank next = d.getRank().next();
        // next() is null at the top rank. Otherwise the rank lists what is still missing.
        String need = next == null ? "§aYou have reached the highest rank."
                : "§7Next: §f" + next.label + "§7 — needs " + String.join(", ", next.missing(d));
        // Truncated to the window width minus 20 px, so a long list of requirements cannot run off
        // screen.
        g.drawCenteredString(font, font.plainSubstrByWidth(need, width - 20), width / 2, hy + 36, 0xFFFFFFFF);
        g.drawCenteredString(font, "§8Masters of a saber form (U) earn +1 point, Grand Masters +2 "
                + "• Promotions grant points too", width / 2, hy + 48, 0xFFFFFFFF);

        // The hovered node is only recorded during the loop. The tooltip is drawn after every
        // node, so it stays on top.
        Skill hovered = null;
        for (int b = 0; b < BRANCHES.length; b++) {
            Skill.Branch br = BRANCHES[b];
            int cx = nodeX(b) + nodeW() / 2;
            g.drawCenteredString(font, "§l" + br.label, cx, nodeY(0) - 12, br.color);
            // Scans every skill for each branch and keeps only that branch's skills.
            for (Skill s : Skill.values()) {
                if (s.branch != br) continue;
                int x = nodeX(b), y = nodeY(s.tier);
                // connector from prerequisite
                if (s.requires != null) g.fill(cx - 1, y - GAP, cx + 1, y, d.has(s.requires) ? br.color : 0x55445566);
                boolean own = d.has(s);
                // A null blocker means the skill can be learned now. mouseClicked() uses the same
                // test.
                boolean can = d.skillBlocker(s) == null;
                boolean hover = mx >= x && mx < x + nodeW() && my >= y && my < y + NODE_H;
                if (hover) hovered = s;
                // An owned node gets the full branch colour. A learnable one gets the branch RGB
                // at alpha 0xCC, so 0xFF3366FF becomes 0xCC3366FF. Anything else gets dim grey.
                int edge = own ? br.color : can ? (0xCC000000 | (br.color & 0xFFFFFF)) : 0x66445566;
                // An owned node is tinted with its branch RGB at alpha 0x50. Others are dark, a
                // shade lighter when hovered and learnable.
                int fill = own ? (br.color & 0xFFFFFF) | 0x50000000 : (hover && can ? 0xE0102438 : 0xE00A1624);
                g.fill(x, y, x + nodeW(), y + NODE_H, fill);
                // These four fills draw a 1 px border: top, bottom, left, then right.
                g.fill(x, y, x + nodeW(), y + 1, edge);
                g.fill(x, y + NODE_H - 1, x + nodeW(), y + NODE_H, edge);
                g.fill(x, y, x + 1, y + NODE_H, edge);
                g.fill(x + nodeW() - 1, y, x + nodeW(), y + NODE_H, edge);
                g.drawCenteredString(font, font.plainSubstrByWidth((own ? "§a✔ §f" : (can ? "§f" : "§8")) + s.label, nodeW() - 4), cx, y + 4, 0xFFFFFFFF);
                // The first match wins: learned, then power-unlocking skill, then saber form, then
                // plain cost.
                String sub = own ? "§7learned"
                        : s.unlocks != null ? "§7Power • Cost " + s.cost
                        : s.formRank > 0 ? "§7Form • Cost " + s.cost
                        : "§7Cost " + s.cost;
                g.drawCenteredString(font, sub, cx, y + 15, 0xFFFFFFFF);
            }
        }
        // respec
        boolean hr = mx >= respecX() && mx < respecX() + 120 && my >= respecY() && my < respecY() + 16;
        // The 120 × 16 rectangle must match the hit test in mouseClicked().
        g.fill(respecX(), respecY(), respecX() + 120, respecY() + 16, hr ? 0xE0301820 : 0xE0180C14);
        g.drawCenteredString(font, "§cRespec §8(500 credits)", respecX() + 60, respecY() + 4, 0xFFFFFFFF);
        g.drawCenteredString(font, "§8You have " + d.getCredits() + " credits • Light Path needs alignment 20+, Dark Path -20 or lower",
                width / 2, respecY() + 24, 0xFFFFFFFF);

        if (hovered != null) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal("§l" + hovered.label + " §7(" + hovered.cost + " pt)"));
            tip.add(Component.literal("§f" + hovered.description));
            if (hovered.unlocks != null) tip.add(Component.literal("§7" + hovered.unlocks.description));
            String why = d.skillBlocker(hovered);
            // skillBlocker can also give a reason for an owned skill. That reason is shown in
            // green rather than red.
            if (why != null) tip.add(Component.literal((d.has(hovered) ? "§a" : "§c") + why));
            g.renderComponentTooltip(font, tip, mx, my);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // A wheel step dy = 1 scrolls up 16 px. Scroll is clamped between 0 and contentHeight -
        // height. Because contentHeight adds scroll back, the limit does not depend on the current
        // scroll. For example, with four tiers: 72 + 14 + 105 + 26 + 12 + 40 = 269, so on a 240 px
        // window the most scroll is 29.
        scroll = Math.max(0, Math.min(Math.max(0, contentHeight() - height), scroll - (int) (dy * 16)));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Repeats render()'s node layout so clicks land on the same rectangles that were drawn.
        for (int b = 0; b < BRANCHES.length; b++) {
            for (Skill s : Skill.values()) {
                if (s.branch != BRANCHES[b]) continue;
                int x = nodeX(b), y = nodeY(s.tier);
                if (mx >= x && mx < x + nodeW() && my >= y && my < y + NODE_H) {
                    // A request is sent and the sound played only when the local data says the
                    // skill is learnable. A click on a blocked node is still consumed.
                    if (ForceData.get(minecraft.player).skillBlocker(s) == null) {
                        PacketDistributor.sendToServer(new StarWarsNetwork.SkillPayload(s.name()));
                        minecraft.getSoundManager().play(SimpleSoundInstance
                                .forUI(SoundEvents.BEACON_POWER_SELECT, 1.4f));
                    }
                    return true;
                }
            }
        }
        if (mx >= respecX() && mx < respecX() + 120 && my >= respecY() && my < respecY() + 16) {
            // No credit check here. The server receives "RESPEC" and decides.
            PacketDistributor.sendToServer(new StarWarsNetwork.SkillPayload("RESPEC"));
            return true;
        }
        // Clicks outside the nodes and the bar fall through to the base screen's widgets.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
