/*
 * Shows a mission terminal's state from an opening payload and sends the player's pick back as an
 * action code. The constructor decodes the board type and the offer strings once. init and render
 * then read the player's ForceData on each call, showing either the current mission with an
 * abandon button or one card and Accept button per offer. Each action sends a MissionActionPayload
 * with the terminal position and an index (the offer number, -1 to abandon or -2 to wipe heat),
 * then closes the screen.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Mission terminal UI: the board's offers (or your current job), plus a record wipe at the cantina. */
public class MissionBoardScreen extends Screen {

    // Panel size and the height of one offer card.
    private static final int W = 380, H = 256, ROW = 46;

    /**
     * Kept for its position, which every action payload sends back.
     */
    private final StarWarsNetwork.OpenMissionsPayload data;
    private final com.pelvinor.quest.Missions.Board board;
    private int left, top;

    public static void open(StarWarsNetwork.OpenMissionsPayload data) {
        Minecraft.getInstance().setScreen(new MissionBoardScreen(data));
    }

    /**
     * The offers list is filled here even though it is declared further down, because field
     * initializers run before the constructor body.
     */
    private MissionBoardScreen(StarWarsNetwork.OpenMissionsPayload data) {
        super(Component.literal("Missions"));
        this.data = data;
        this.board = com.pelvinor.quest.Missions.Board.parse(data.board());
        for (String s : data.offers()) offers.add(com.pelvinor.quest.Missions.Offer.decode(s));
    }

    private final java.util.List<com.pelvinor.quest.Missions.Offer> offers = new java.util.ArrayList<>();
    /**
     * Read fresh on each call, so the screen follows the player's current mission. An empty tag
     * means there is no job.
     */
    private CompoundTag active() { return ForceData.get(minecraft.player).getMission(); }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
        clearWidgets();
        CompoundTag m = active();
        // While a job is running, only Abandon is offered. Accept buttons appear only when the
        // player has no job.
        if (!m.isEmpty()) {
            addRenderableWidget(Button.builder(Component.literal("§cAbandon job"), b -> {
                PacketDistributor.sendToServer(
                        new StarWarsNetwork.MissionActionPayload(data.pos(), -1));
                onClose();
            }).bounds(left + W / 2 - 60, top + 120, 120, 20).build());
        } else {
            for (int i = 0; i < offers.size(); i++) {
                final int idx = i;
                // Each Accept sends its offer's list index. The button sits 14 pixels into its
                // card, which starts at top + 30 + i*ROW.
                addRenderableWidget(Button.builder(Component.literal("Accept"), b -> {
                    PacketDistributor.sendToServer(
                            new StarWarsNetwork.MissionActionPayload(data.pos(), idx));
                    onClose();
                }).bounds(left + W - 64, top + 32 + i * ROW + 12, 54, 18).build());
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + W - 64, top + H - 24, 54, 18).build());
        // Cantina board doubles as the desk for wiping your heat.
        ForceData d = ForceData.get(minecraft.player);
        // Only the cantina board offers a record wipe, and only while heat is above zero. The cost
        // shown comes from Territory.clearCost.
        if (board == com.pelvinor.quest.Missions.Board.CANTINA && d.getHeat() > 0) {
            addRenderableWidget(Button.builder(
                    Component.literal("§eWipe my record (" + com.pelvinor.world.Territory.clearCost(d) + "¢)"),
                    b -> {
                PacketDistributor.sendToServer(
                        new StarWarsNetwork.MissionActionPayload(data.pos(), -2));
                onClose();
            }).bounds(left + W - 200, top + H - 24, 132, 18).build());
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fillGradient(0, 0, width, height, 0xC0020408, 0xC0060C14);
        // The switch covers all three board types, so no default is needed, and each type gets its
        // own border colour.
        int edge = switch (board) {
            case CANTINA -> 0xFFE0A040;   // bargain amber
            case TEMPLE -> 0xFF4AC8FF;    // Jedi blue
            case IMPERIAL -> 0xFFE04040;  // comms red
        };
        g.fill(left, top, left + W, top + H, 0xF00A0E16);
        g.fill(left, top, left + W, top + 1, edge);
        g.fill(left, top + H - 1, left + W, top + H, edge);
        g.fill(left, top, left + 1, top + H, edge);
        g.fill(left + W - 1, top, left + W, top + H, edge);
        // Card backgrounds are ROW - 4 = 42 pixels tall, leaving a 4-pixel gap between offers.
        if (active().isEmpty()) {
            for (int i = 0; i < offers.size(); i++)
                g.fill(left + 6, top + 30 + i * ROW, left + W - 6, top + 30 + i * ROW + ROW - 4, 0x60101A28);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        g.drawString(font, board.color + "§l◈ " + board.label.toUpperCase(Locale.ROOT), left + 10, top + 9, 0xFFFFFFFF, false);
        var d = ForceData.get(minecraft.player);
        // Right-aligned by measuring the text without its colour codes, so it ends 10 pixels
        // inside the right edge.
        g.drawString(font, "§7Jobs done: §f" + d.getMissionsDone() + "  §7Credits: §6" + d.getCredits(),
                left + W - 10 - font.width("Jobs done: " + d.getMissionsDone() + "  Credits: " + d.getCredits()),
                top + 9, 0xFFFFFFFF, false);
        CompoundTag m = active();
        if (!m.isEmpty()) {
            g.drawCenteredString(font, "§eCurrent job: §f" + m.getString("Title"), left + W / 2, top + 50, 0xFFFFFFFF);
            g.drawCenteredString(font, "§7" + m.getString("Obj"), left + W / 2, top + 64, 0xFFFFFFFF);
            g.drawCenteredString(font, "§6" + m.getInt("Credits") + " ¢ §b+" + m.getInt("Xp") + " XP §7on completion",
                    left + W / 2, top + 78, 0xFFFFFFFF);
            g.drawCenteredString(font, "§8Finish it (the tracker on the left points the way) or abandon it for a new one.",
                    left + W / 2, top + 98, 0xFFFFFFFF);
        } else {
            for (int i = 0; i < offers.size(); i++) {
                var o = offers.get(i);
                int y = top + 30 + i * ROW;
                // The tier fills that many stars and greys out the rest of three. String.repeat
                // rejects a negative count, so the tier must be 0 to 3.
                g.drawString(font, "§e" + o.type().icon + " §f§l" + o.title() + " §r§6"
                                + "★".repeat(o.tier()) + "§8" + "★".repeat(3 - o.tier()),
                        left + 12, y + 4, 0xFFFFFFFF, false);
                // Wrap the brief clear of the button column on the right, within the card
                int ly = y + 15;
                // Wrapped to W - 96 pixels to clear the Accept button. Lines stop once they would
                // pass y + 30, which allows two lines (at y + 15 and y + 24) before the footer at
                // y + 33.
                for (var line : font.split(Component.literal("§7" + o.brief()), W - 96)) {
                    if (ly > y + ROW - 16) break;
                    g.drawString(font, line, left + 12, ly, 0xFFFFFFFF, false);
                    ly += 9;
                }
                g.drawString(font, "§8" + o.type().label + " • §6" + o.credits() + " ¢ §b" + o.xp() + " XP",
                        left + 12, y + ROW - 13, 0xFFFFFFFF, false);
            }
        }
        g.drawString(font, "§8New jobs every dawn • Sneak-click the terminal to switch boards",
                left + 10, top + H - 36, 0xFFFFFFFF, false);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
