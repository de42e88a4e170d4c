/*
 * Shows a card or board game table driven by a TablePayload, whose string fields list actions,
 * cards and pieces separated by '|'. Each button sends a TableMovePayload back to the server,
 * carrying the game id, a move name and an integer. show() reuses an open screen for the same game
 * by swapping the payload and rebuilding widgets; otherwise it opens a new screen. render draws
 * the felt, then the widgets, then the cards. Hand buttons use the same sizes and positions as the
 * drawn cards, so a highlight frames its card.
 */
package com.pelvinor.client.gui;

import com.pelvinor.network.StarWarsNetwork;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shared table screen for card and board games such as Pazaak, Sabacc and Dejarik. */
public class TableScreen extends Screen {
    /**
     * ARGB colours for the felt, card faces, card backs and the semi-transparent hologram boards.
     */
    private static final int FELT = 0xFF0E3B2A, FELT_EDGE = 0xFF2A6B4A, CARD = 0xFFEDE6D2, CARD_EDGE = 0xFF5A4A30, BACK = 0xFF2E5C88, HOLO = 0x904FC3F7;
    /**
     * Replaced in place by show() while the screen stays open.
     */
    private StarWarsNetwork.TablePayload state;

    public TableScreen(StarWarsNetwork.TablePayload s) {
        super(Component.literal(title(s.game())));
        this.state = s;
    }

    private static String title(String g) {
        return switch (g) {
            case "pazaak" -> "Pazaak";
            case "sabacc" -> "Sabacc";
            case "dejarik" -> "Dejarik";
            // Other ids are looked up as registered table games, and the raw id becomes the title
            // when none is found.
            default -> { var t = com.pelvinor.api.Galaxy.tableGame(g); yield t != null ? t.title() : g; }
        };
    }

    public static void show(StarWarsNetwork.TablePayload s) {
        Minecraft mc = Minecraft.getInstance();
        // For the same game, the state is swapped and the widgets rebuilt on the open screen. For
        // another game or another screen, a new TableScreen is opened.
        if (mc.screen instanceof TableScreen t && t.state.game().equals(s.game())) {
            t.state = s;
            t.rebuildWidgets();
        } else {
            mc.setScreen(new TableScreen(s));
        }
    }

    private static List<String> split(String s) {
        // An empty string gives an empty list, because splitting "" would return one empty element
        // and draw a blank card.
        return s.isEmpty() ? List.of() : Arrays.asList(s.split("\\|"));
    }

    private void send(String move, int arg) {
        PacketDistributor.sendToServer(new StarWarsNetwork.TableMovePayload(state.game(), move, arg));
    }

    private int cx() { return width / 2; }

    private int top() { return Math.max(10, height / 2 - 110); }

    /**
     * Any game id containing "dejarik" gets the board layout.
     */
    private boolean dejarik() { return state.game().contains("dejarik"); }

    @Override
    protected void init() {
        int y = top() + 200;
        // Once a result exists, only Play again and Leave are offered. Play again sends the "new"
        // move with the same stake.
        if (!state.result().isEmpty()) {
            addRenderableWidget(new SWTheme.SWButton(cx() - 104, y, 100, 20,
                    Component.literal("Play again"), b -> send("new", state.stake())));
            addRenderableWidget(new SWTheme.SWButton(cx() + 4, y, 100, 20,
                    Component.literal("Leave"), b -> onClose()));
            return;
        }
        List<String> actions = split(state.actions());
        // Each action is "label:move", and the part after the first ':' is sent on click. Buttons
        // are 90 wide with 6-pixel gaps, so two actions start at cx-96 and cx.
        int w = 90, x = cx() - actions.size() * (w + 6) / 2;
        for (String a : actions) {
            String[] kv = a.split(":");
            addRenderableWidget(new SWTheme.SWButton(x, y, w, 20, Component.literal(kv[0]),
                    b -> send(kv[1], 0)));
            x += w + 6;
        }
        // Clickable hand cards (your board pieces in Dejarik)
        List<String> hand = dejarik() ? split(state.mine()) : split(state.hand());
        int cw = dejarik() ? 84 : 26, ch = dejarik() ? 42 : 36, gap = 6;
        int hy = dejarik() ? top() + 134 : top() + 156;
        int hx = cx() - (hand.size() * (cw + gap) - gap) / 2;
        for (int i = 0; i < hand.size(); i++) {
            int idx = i;
            // A piece whose second ';' field is "0" is off the board, and its button is disabled.
            boolean dead = dejarik() && hand.get(i).split(";").length > 1
                    && hand.get(i).split(";")[1].equals("0");
            var btn = new Button(hx + i * (cw + gap), hy, cw, ch, Component.empty(),
                    b -> send(state.handMove(), idx), s -> Component.literal("card")) {
                @Override
                protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    if (isHoveredOrFocused() && active)
                        g.fill(getX() - 2, getY() - 2, getX() + width + 2, getY() + height + 2, 0xFFFFE81F);
                }
            };
            btn.active = !dead;
            addRenderableWidget(btn);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Felt and heading are drawn before the widgets so the widget highlights sit over the
        // table, and the cards after so they sit over the highlights.
        renderBackground(g, mx, my, pt);
        int cx = cx(), t = top();
        g.fill(cx - 190, t, cx + 190, t + 226, FELT_EDGE);
        g.fill(cx - 186, t + 4, cx + 186, t + 222, FELT);
        // The heading moves inside the table when the position above it would be off-screen.
        SWTheme.heading(g, font, title(state.game()) + "  ·  stake " + state.stake(), cx,
                t - 14 < 0 ? t + 6 : t - 14, SWTheme.YELLOW);
        g.drawCenteredString(font, "§7The house", cx, t + 10, 0xFFFFFFFF);
        // super.render is not called. Widgets are drawn by iterating renderables here, which keeps
        // them between the felt and the cards.
        for (var r : renderables) r.render(g, mx, my, pt);
        if (dejarik()) {
            row(g, split(state.theirs()), t + 24, true, false);
            g.drawCenteredString(font, "§7Your board", cx, t + 122, 0xFFFFFFFF);
            row(g, split(state.mine()), t + 134, true, true);
        } else {
            row(g, split(state.theirs()), t + 24, false, false);
            g.drawCenteredString(font, "§7You", cx, t + 72, 0xFFFFFFFF);
            row(g, split(state.mine()), t + 84, false, false);
            if (!state.hand().isEmpty()) {
                g.drawCenteredString(font, state.game().equals("pazaak")
                        ? "§7Side cards (click to play)" : "§7Click a card to swap it", cx, t + 144, 0xFFFFFFFF);
                row(g, split(state.hand()), t + 156, false, true);
            }
        }
        String msg = state.result().isEmpty() ? "§f" + state.status() : state.result();
        var lines = font.split(Component.literal(msg), 360);
        // In Dejarik the message grows upward from top+180 as it gains lines. Other games use
        // fixed tops: 128, or 140 once there is a result.
        int y = dejarik() ? t + 180 - (lines.size() - 1) * 10
                : (state.result().isEmpty() ? t + 128 : t + 140);
        for (var l : lines) { g.drawCenteredString(font, l, cx, y, 0xFFFFFFFF); y += 10; }
    }

    /** @param monsters true in Dejarik mode (boards are hp/atk/def piece summaries). */
    private void row(GuiGraphics g, List<String> items, int y, boolean monsters, boolean hand) {
        // Pieces are 84x42, hand cards 26x36 and table cards 30x40. The row is centred on its
        // total width of n*(cw+gap)-gap.
        int cw = monsters ? 84 : (hand ? 26 : 30), ch = monsters ? 42 : (hand ? 36 : 40), gap = 6;
        int x = cx() - (items.size() * (cw + gap) - gap) / 2;
        for (String it : items) {
            if (monsters) {
                // A piece is "name;hp;atk;def". Stats show only with four or more fields, and hp
                // "0" dims the piece.
                String[] m = it.split(";");
                boolean dead = m.length > 1 && m[1].equals("0");
                g.fill(x, y, x + cw, y + ch, dead ? 0x40303030 : HOLO);
                g.fill(x, y + ch - 2, x + cw, y + ch, dead ? 0xFF404040 : 0xFF4FC3F7);
                g.drawCenteredString(font, (dead ? "§8" : "§f") + m[0], x + cw / 2, y + 5, 0xFFFFFFFF);
                if (m.length >= 4)
                    g.drawCenteredString(font, dead ? "§8off the board"
                            : "§c♥" + m[1] + "  §e⚔" + m[2] + "  §b⛨" + m[3], x + cw / 2, y + 20, 0xFFFFFFFF);
            } else if (it.equals("?")) {
                g.fill(x, y, x + cw, y + ch, CARD_EDGE);
                g.fill(x + 2, y + 2, x + cw - 2, y + ch - 2, BACK);
                g.drawCenteredString(font, "✦", x + cw / 2, y + ch / 2 - 4, 0xFFFFE81F);
            } else {
                g.fill(x, y, x + cw, y + ch, CARD_EDGE);
                g.fill(x + 2, y + 2, x + cw - 2, y + ch - 2, CARD);
                boolean neg = it.startsWith("-");
                // An entry longer than 4 characters is cut at its first space, and the rest is
                // drawn beneath as a caption. For example "+3 flip" shows "+3" with "flip" below.
                // A long entry with no space stays whole.
                String face = it.length() > 4 ? it.substring(0, it.indexOf(' ') > 0 ? it.indexOf(' ') : it.length()) : it;
                g.drawCenteredString(font, (neg ? "§c" : "§1") + face, x + cw / 2, y + ch / 2 - 4, 0xFFFFFFFF);
                if (!face.equals(it))
                    g.drawCenteredString(font, "§7" + it.substring(face.length()).trim(), x + cw / 2, y + ch + 3, 0xFFFFFFFF);
            }
            x += cw + gap;
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
