/*
 * Builds a paged list of fast-travel destinations from the player's nav data, keeping only points
 * in the current dimension. Points are sorted by horizontal distance, and points elsewhere are
 * only counted. init reads the data into fields and creates the buttons, and rebuildWidgets calls
 * it again on every page change, so the list reloads each time. renderBackground and render read
 * the same fields to draw row stripes, labels, waypoint text and the ship line. Travel and
 * ship-call requests are sent to the server as NavPayloads, and the screen then closes.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The fast-travel list: known places on the current world, nearest first,
 * plus a button to call your ship.
 */
public class FastTravelScreen extends Screen {
    /**
     * index is the point's position in the nav "Points" list, kept because sorting reorders the
     * list and the server is sent this index.
     */
    private record Place(int index, String label, int x, int y, int z, double dist) {}

    private static final int ROWS = 7;
    private final List<Place> here = new ArrayList<>();
    /**
     * Count of nav points in other dimensions, shown only as a total.
     */
    private int elsewhere;
    private int page;
    /**
     * The nav "Ship" compound; it counts as a ship only when it holds the UUID "Id".
     */
    private CompoundTag ship = new CompoundTag();

    public FastTravelScreen() { super(Component.literal("Fast Travel")); }

    public static void open() { Minecraft.getInstance().setScreen(new FastTravelScreen()); }

    /**
     * Centres a 300-pixel column, with a top edge that stays at least 24 pixels below the screen's
     * top.
     */
    private int left() { return width / 2 - 150; }
    private int top() { return Math.max(24, height / 2 - 106); }

    @Override
    protected void init() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        here.clear();
        elsewhere = 0;
        CompoundTag nav = ForceData.get(p).getNav();
        String dim = p.level().dimension().location().toString();
        ListTag list = nav.getList("Points", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Points are matched by full dimension id. Distance uses only X and Z, so height
            // differences do not affect order or the 24-block "Here" check.
            if (!t.getString("Dim").equals(dim)) { elsewhere++; continue; }
            double dx = t.getInt("X") - p.getX(), dz = t.getInt("Z") - p.getZ();
            here.add(new Place(i, t.getString("Label"), t.getInt("X"), t.getInt("Y"), t.getInt("Z"),
                    Math.sqrt(dx * dx + dz * dz)));
        }
        here.sort(Comparator.comparingDouble(Place::dist));
        ship = nav.getCompound("Ship");

        // Rounds up, with at least one page: 15 places make 3 pages, and page 2 shows index 14.
        // The page is clamped in case the list shrank since the last init.
        int pages = Math.max(1, (here.size() + ROWS - 1) / ROWS);
        page = Math.min(page, pages - 1);
        int x = left(), y = top() + 34;
        for (int r = 0; r < ROWS; r++) {
            int k = page * ROWS + r;
            if (k >= here.size()) break;
            Place pl = here.get(k);
            SWTheme.SWButton b = new SWTheme.SWButton(x + 236, y + r * 22, 64, 18,
                    Component.literal(pl.dist < 24 ? "§8Here" : "Travel"),
                    btn -> go(pl));
            // Within 24 blocks the button reads "Here" and is disabled.
            b.active = pl.dist >= 24;
            addRenderableWidget(b);
        }
        // Paging + ship call.
        int by = top() + 34 + ROWS * 22 + 6;
        if (pages > 1) {
            addRenderableWidget(new SWTheme.SWButton(x, by, 40, 18, Component.literal("◀"),
                    b -> { page = (page + pages - 1) % pages; rebuildWidgets(); }));
            addRenderableWidget(new SWTheme.SWButton(x + 260, by, 40, 18, Component.literal("▶"),
                    b -> { page = (page + 1) % pages; rebuildWidgets(); }));
        }
        SWTheme.SWButton call = new SWTheme.SWButton(x + 50, by, 120, 18,
                Component.literal("Call my ship"),
                b -> { PacketDistributor.sendToServer(new StarWarsNetwork.NavPayload("call_ship", 0));
                       onClose(); });
        // Ship calls are offered only for a known ship and when the player is not riding anything.
        call.active = ship.hasUUID("Id") && p.getVehicle() == null;
        call.setTooltip(Tooltip.create(Component.literal(ship.hasUUID("Id")
                ? "Your " + ship.getString("Name") + " flies in and lands beside you.\n§7Shortcut: H on foot."
                : "Fly a ship and it becomes yours to call.")));
        addRenderableWidget(call);
        addRenderableWidget(new SWTheme.SWButton(x + 176, by, 74, 18,
                Component.literal("Close"), b -> onClose()));
    }

    private void go(Place pl) {
        PacketDistributor.sendToServer(new StarWarsNetwork.NavPayload("fast_travel", pl.index));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        int x = left(), y = top();
        // The stripes are drawn 2 pixels above the rows drawn in render, and only for rows that
        // exist on this page.
        SWTheme.panel(g, x - 12, y - 12, x + 312, y + 34 + ROWS * 22 + 34);
        for (int r = 0; r < ROWS; r++) {
            if (page * ROWS + r >= here.size()) break;
            g.fill(x - 2, y + 32 + r * 22, x + 300, y + 52 + r * 22,
                    r % 2 == 0 ? 0x30FFFFFF : 0x18FFFFFF);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        int x = left(), y = top();
        SWTheme.heading(g, font, "Fast Travel", width / 2, y - 28, SWTheme.YELLOW);

        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        // Shows only the dimension's path, with underscores turned into spaces and in upper case.
        String world = p.level().dimension().location().getPath().replace('_', ' ');
        g.drawString(font, "§7Known places on §f" + world.toUpperCase(Locale.ROOT), x, y, 0xFFFFFFFF);

        if (ship.hasUUID("Id")) {
            // Waypoint text needs the ship to be in this dimension; the +0.5 aims at the block's
            // centre.
            boolean shipHere = ship.getString("Dim").equals(p.level().dimension().location().toString());
            g.drawString(font, "§b✈ " + ship.getString("Name")
                    + (shipHere ? " §7" + ForceHudOverlay.waypoint(p, ship.getInt("X") + 0.5, ship.getInt("Z") + 0.5)
                                : " §8(on another world)"),
                    x, y + 12, 0xFFFFFFFF);
        }

        if (here.isEmpty()) {
            var lines = font.split(Component.literal(
                    "§7Nothing found here yet. Explore: every landmark you discover and every landing site becomes a place to travel back to."), 290);
            for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), x, y + 40 + i * 10, 0xFFFFFFFF);
        }
        for (int r = 0; r < ROWS; r++) {
            int k = page * ROWS + r;
            if (k >= here.size()) break;
            Place pl = here.get(k);
            int ry = y + 34 + r * 22;
            g.drawString(font, "§f" + pl.label, x + 2, ry + 1, 0xFFFFFFFF);
            g.drawString(font, "§7" + ForceHudOverlay.waypoint(p, pl.x + 0.5, pl.z + 0.5) + " §8· y" + pl.y,
                    x + 2, ry + 10, 0xFFFFFFFF);
        }
        // Other-world places are only counted here, and the message adds a plural "s" for any
        // count except one.
        if (elsewhere > 0) {
            g.drawString(font, "§8+" + elsewhere + " place" + (elsewhere == 1 ? "" : "s")
                    + " on other worlds (galaxy map first)", x, y + 34 + ROWS * 22 + 26, 0xFFFFFFFF);
        }
    }

    @Override public boolean isPauseScreen() { return false; }
}
