/*
 * Shows a talk-and-trade dialogue for one citizen entity, built from a server payload. The
 * constructor parses the offer strings into rows once. rebuild then recreates the widgets for the
 * active mode, talk or shop, and runs again on init, on mode toggles and on scrolling. Talk
 * buttons only swap the speech text, which render reads every frame. Buy and Sell send a trade
 * request naming the citizen and the offer's index. render draws the panel, portrait, credits and
 * mode content, then the widgets, then item tooltips.
 */
package com.pelvinor.client.gui;

import com.pelvinor.economy.Credits;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Opened by the {@link com.pelvinor.network.StarWarsNetwork.OpenCitizenPayload} packet. */
public class CitizenScreen extends Screen {

    private static final int W = 360, H = 230;

    private final StarWarsNetwork.OpenCitizenPayload data;
    /** One offer, parsed from "index|itemId|count|buy|sell[|deal]". */
    private record Row(int index, ItemStack stack, int buy, int sell, boolean deal) {}
    private final List<Row> rows = new ArrayList<>();
    /**
     * Current dialogue text. It starts as the greeting and is replaced by the lore or rumor
     * buttons.
     */
    private String speech;
    private boolean shop;
    private int left, top;
    /**
     * Index of the first visible offer row in shop mode; reset to 0 on each mode toggle.
     */
    private int scroll;

    public static void open(StarWarsNetwork.OpenCitizenPayload payload) {
        Minecraft.getInstance().setScreen(new CitizenScreen(payload));
    }

    private CitizenScreen(StarWarsNetwork.OpenCitizenPayload payload) {
        super(Component.literal(payload.name()));
        this.data = payload;
        this.speech = payload.greeting();
        for (String offer : payload.offers()) {
            String[] f = offer.split("\\|");
            // The fields are: 0 the server offer index, 1 the item id, 2 the stack count, 3 the
            // buy price, 4 the sell price, and an optional 5 deal flag that counts only when it is
            // exactly "1". A line with fewer than five fields, or a number field that is not
            // numeric, throws here.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(f[1]));
            rows.add(new Row(Integer.parseInt(f[0]), new ItemStack(item, Integer.parseInt(f[2])),
                    Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                    f.length > 5 && f[5].equals("1")));
        }
    }

    @Override
    protected void init() {
        // Centres the fixed 360×230 panel. Doing this on every init keeps it centred after a
        // resize.
        left = (width - W) / 2;
        top = (height - H) / 2;
        rebuild();
    }

    private void rebuild() {
        // Clearing first means each rebuild shows only the current mode's buttons and visible
        // rows.
        clearWidgets();
        int bx = left + 108, by = top + H - 26;
        Button toggle = addRenderableWidget(Button.builder(
                Component.literal(shop ? "« Talk" : "Trade »"), b -> {
                    shop = !shop;
                    scroll = 0;
                    rebuild();
                }).bounds(bx, by, 70, 18).build());
        // With no offers the Trade button is disabled in talk mode, but the Talk button stays
        // usable in shop mode.
        toggle.active = shop || !rows.isEmpty();
        addRenderableWidget(Button.builder(Component.literal("Goodbye"), b -> onClose())
                .bounds(left + W - 80, by, 70, 18).build());
        if (!shop) {
            addRenderableWidget(Button.builder(Component.literal("Tell me about this place"),
                            b -> speech = data.lore())
                    .bounds(left + 108, top + 150, 240, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Any work around here?"),
                            b -> speech = data.rumor())
                    .bounds(left + 108, top + 172, 240, 18).build());
        } else {
            // Shows at most six rows, starting at scroll. Each row's buttons capture the Row
            // itself, so they send its server index rather than its list position.
            for (int i = 0; i < 6 && i + scroll < rows.size(); i++) {
                Row row = rows.get(i + scroll);
                int y = top + 40 + i * 25;
                addRenderableWidget(Button.builder(Component.literal("Buy " + row.buy + "¢"),
                                b -> trade(row, true))
                        .bounds(left + W - 150, y, 68, 18).build());
                addRenderableWidget(Button.builder(Component.literal("Sell " + row.sell + "¢"),
                                b -> trade(row, false))
                        .bounds(left + W - 78, y, 68, 18).build());
            }
            if (rows.size() > 6) {
                addRenderableWidget(Button.builder(Component.literal("▲"), b -> {
                    // The buttons page by six while the wheel moves by one, and ▼ stops at the
                    // last row rather than the last full page. With 8 rows, ▼ goes 0, 6, 7,
                    // leaving one row on screen.
                    scroll = Math.max(0, scroll - 6);
                    rebuild();
                }).bounds(left + 186, top + H - 26, 20, 18).build());
                addRenderableWidget(Button.builder(Component.literal("▼"), b -> {
                    scroll = Math.min(rows.size() - 1, scroll + 6);
                    rebuild();
                }).bounds(left + 208, top + H - 26, 20, 18).build());
            }
        }
    }

    private void trade(Row row, boolean buy) {
        // Holding shift asks for eight trades in one request.
        int times = hasShiftDown() ? 8 : 1;
        PacketDistributor.sendToServer(new StarWarsNetwork.TradePayload(
                data.entityId(), row.index, buy, times));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        if (shop && rows.size() > 6) {
            // Wheel up (positive dy) lowers scroll by one. The clamp keeps a full page in view, so
            // with 8 rows scroll stays within 0 to 2.
            scroll = Math.max(0, Math.min(rows.size() - 6, scroll - (int) Math.signum(dy)));
            rebuild();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, dx, dy);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(g);
        g.fill(left, top, left + W, top + H, 0xE00A1220);
        g.fill(left, top, left + W, top + 1, 0xFF3AA8FF);
        g.fill(left, top + H - 1, left + W, top + H, 0xFF3AA8FF);
        // portrait panel
        g.fill(left + 4, top + 4, left + 100, top + H - 4, 0x60000000);
        // The portrait is drawn only when the client has the citizen loaded and it is a
        // LivingEntity.
        if (minecraft.level != null && minecraft.level.getEntity(data.entityId()) instanceof LivingEntity le) {
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, left + 6, top + 20,
                    left + 98, top + 190, 38, 0.0625f, mouseX, mouseY, le);
        }
        g.drawCenteredString(font, "§f" + data.name(), left + 52, top + 8, 0xFFFFFF);
        g.drawCenteredString(font, "§7" + data.profession(), left + 52, top + 196, 0xFFFFFF);
        // right side: credits header
        ForceData pf = ForceData.get(minecraft.player);
        g.drawString(font, "§6◈ " + Credits.fmt(pf.getCredits()), left + 108, top + 8, 0xFFFFFF);
        if (!shop) {
            g.fill(left + 106, top + 24, left + W - 8, top + 142, 0x40203A58);
            int y = top + 30;
            // Speech wraps at 236 px with an 11 px line step, inside the box above the talk
            // buttons.
            for (FormattedCharSequence line : font.split(
                    Component.literal("\"" + speech + "\""), 236)) {
                g.drawString(font, line, left + 112, y, 0xFFE8EEF4);
                y += 11;
            }
        } else {
            g.drawString(font, "§7Today's stock  §8(changes every dawn • shift = ×8)",
                    left + 108, top + 24, 0xFFFFFF);
            for (int i = 0; i < 6 && i + scroll < rows.size(); i++) {
                Row row = rows.get(i + scroll);
                // Uses the same row layout as rebuild, so the icons line up with their Buy and
                // Sell buttons.
                int y = top + 40 + i * 25;
                g.fill(left + 106, y - 3, left + W - 8, y + 21,
                        i % 2 == 0 ? 0x30203A58 : 0x20101820);
                g.renderItem(row.stack, left + 110, y);
                g.renderItemDecorations(font, row.stack, left + 110, y);
                String name = row.stack.getHoverName().getString();
                // Names wider than 70 px are cut to 66 px, which leaves room for the ellipsis.
                if (font.width(name) > 70) name = font.plainSubstrByWidth(name, 66) + "…";
                // Falls back to white when the rarity has no colour.
                g.drawString(font, name, left + 130, y + 5, row.stack.getRarity().color() != null
                        ? 0xFF000000 | row.stack.getRarity().color().getColor() : -1);
                if (row.deal) g.drawString(font, "§a★ DEAL", left + 130, y + 14, -1);
            }
        }
        // Drawn after the panel so the buttons sit on top, and before the tooltips so those cover
        // the buttons.
        super.render(g, mouseX, mouseY, partialTick);
        // item tooltips on top
        if (shop) {
            for (int i = 0; i < 6 && i + scroll < rows.size(); i++) {
                int y = top + 40 + i * 25;
                // The hover box is 20×18 around the 16 px item icon.
                if (mouseX >= left + 108 && mouseX < left + 128 && mouseY >= y && mouseY < y + 18) {
                    g.renderTooltip(font, rows.get(i + scroll).stack, mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Left empty because render already draws the transparent background; otherwise super.render
     * would paint it again over the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
