/*
 * Draws a quest book over the game from client-side ForceData and the quest lists from
 * QuestManager: a chapter column, cards for the chosen chapter's quests, and a detail panel for
 * the selected quest. init lays out a centred window, chooses a chapter through firstOpen and
 * select, and adds the buttons. The chapter index, the cached quest list, the selected quest, both
 * scroll offsets and the help flag are shared by mouse input and drawing. Each frame render
 * re-reads ForceData and calls refreshAttune to set button labels and states, and the buttons send
 * quest payloads to the server.
 */
package com.pelvinor.client.gui;

import com.pelvinor.economy.Credits;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestHints;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.quest.QuestRoutes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Holocron quest book.
 *
 * A chapter column, quest cards and a detail panel. The ? HOW button swaps the
 * quest description for hints on the objectives still open.
 */
public class QuestBookScreen extends Screen {
    /** Chapters column. */
    private static final int SIDE = 138;
    /** Detail column (right). */
    private static final int DETAIL = 230;
    /**
     * Card height in pixels; card rows are 38 apart, so 4 pixels of gap show between cards.
     */
    private static final int CARD_H = 34;

    /**
     * Chapter names in QuestManager order; every chapter index and scroll offset refers to this
     * list.
     */
    private final List<String> chapters = QuestManager.chapters();
    /**
     * Stays -1 until the first init, so a later init, such as after a resize, keeps the chapter
     * already chosen instead of calling firstOpen again.
     */
    private int chapter = -1;
    private int chapterScroll;
    private int cardScroll;
    /**
     * Quests of the current chapter, rebuilt only by select and used for both card drawing and
     * card hit-testing.
     */
    private List<Quest> quests = List.of();
    private Quest selected;

    private Button attune;
    private Button help;
    private Button assist;
    /**
     * When true, the detail panel shows hints in place of the description and the skip button may
     * become visible.
     */
    private boolean helpOn;

    private int left;
    private int top;
    private int w;
    private int h;

    public QuestBookScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        // The window is 16 pixels smaller than the screen and capped at 660×370; e.g. width 480
        // gives w = 464 and left = 8.
        w = Math.min(width - 16, 660);
        h = Math.min(height - 16, 370);
        left = (width - w) / 2;
        top = (height - h) / 2;

        if (chapter < 0) {
            chapter = firstOpen();
        }
        // Runs before the widgets exist, so refreshAttune's null check on attune matters only if
        // rendering could happen first.
        select(chapter);

        attune = addRenderableWidget(Button.builder(Component.literal("ATTUNE"), b -> attuneSelected())
                .bounds(left + w - DETAIL + 8, top + h - 28, 152, 20)
                .build());
        help = addRenderableWidget(Button.builder(Component.literal("? HOW"), b -> helpOn = !helpOn)
                .bounds(left + w - 8 - 58, top + h - 28, 58, 20)
                .build());
        // Skip request for the selected quest, sent with the "assist:" prefix.
        assist = addRenderableWidget(Button.builder(Component.literal("SKIP"), b -> {
                // Clicks are ignored while nothing is selected; the server gets the quest id with
                // an "assist:" prefix on the same payload type used by ATTUNE.
                if (selected != null) {
                    PacketDistributor.sendToServer(
                            new StarWarsNetwork.AttuneQuestPayload("assist:" + selected.id()));
                }
            }).bounds(left + w - DETAIL + 8, top + h - 50, 214, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("\u2715"), b -> onClose())
                .bounds(left + w - 22, top + 6, 16, 16)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Saga"),
                        b -> minecraft.setScreen(new SagaScreen(this)))
                .bounds(left + w - 70, top + 6, 44, 16)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Origin"),
                        b -> minecraft.setScreen(new SpeciesSelectionScreen(this)))
                .bounds(left + 8, top + h - 28, 122, 20)
                .build());

        // Asks the server for fresh Force data each time the screen is laid out; render reads
        // ForceData every frame rather than caching it.
        PacketDistributor.sendToServer(new StarWarsNetwork.RequestForceDataPayload());
    }

    /**
     * Uses the local player's data when a client player exists; otherwise it asks ForceData for
     * the entry of a fixed UUID made from two zero longs.
     */
    private ForceData data() {
        return minecraft != null && minecraft.player != null
                ? ForceData.get(minecraft.player) : ForceData.get(new UUID(0, 0));
    }

    /**
     * Matches by exact chapter name, keeping QuestManager's quest order, which is also the card
     * order.
     */
    private List<Quest> questsOf(String c) {
        return QuestManager.getQuests().stream()
                .filter(q -> q.chapter().equals(c))
                .toList();
    }

    // ----- Selection ------------------------------------------------------

    private void select(int c) {
        // Clamps the requested index into the chapter list, so a stale or too-large index lands on
        // the last chapter.
        chapter = Mth.clamp(c, 0, chapters.size() - 1);
        cardScroll = 0;
        // Centres the chosen chapter in the column; e.g. chapter 12 of 25 with 19 visible gives 12
        // − 9 = 3, inside the range 0..6.
        chapterScroll = Mth.clamp(chapter - visibleChapters() / 2, 0,
                Math.max(0, chapters.size() - visibleChapters()));
        quests = questsOf(chapters.get(chapter));

        // Default-select the quest that is actually OPEN: the route onward if
        // it lives here, else the first unlocked uncompleted quest.
        ForceData d = data();
        // The quest the route points to next wins only if it belongs to this chapter; otherwise
        // the first unlocked, uncompleted quest is chosen, then the first quest, then null for an
        // empty chapter.
        Quest next = QuestManager.nextStep(d);
        if (next != null && next.chapter().equals(chapters.get(chapter))) {
            selected = next;
        } else {
            selected = quests.stream()
                    .filter(q -> !d.hasCompletedQuest(q.id()) && QuestManager.prerequisitesMet(q, d))
                    .findFirst()
                    .orElse(quests.isEmpty() ? null : quests.get(0));
        }
        if (selected != null) {
            int idx = quests.indexOf(selected);
            if (idx >= 0) {
                // Scrolls the cards so the default selection sits near the middle, clamped so the
                // list never scrolls past its end.
                cardScroll = Mth.clamp(idx - visibleCards() / 2, 0,
                        Math.max(0, quests.size() - visibleCards()));
            }
        }
    }

    /**
     * Picks the chapter of the next route step when it is in the list; otherwise it takes the
     * first chapter, skipping those starting with Side, Bounty or Tales, that holds an unlocked,
     * uncompleted quest, and falls back to 0.
     */
    private int firstOpen() {
        ForceData d = data();
        Quest next = QuestManager.nextStep(d);
        if (next != null) {
            int idx = chapters.indexOf(next.chapter());
            if (idx >= 0) return idx;
        }
        for (int i = 0; i < chapters.size(); i++) {
            String c = chapters.get(i);
            if (c.startsWith("Side") || c.startsWith("Bounty") || c.startsWith("Tales")) continue;
            if (questsOf(c).stream().anyMatch(q -> QuestManager.prerequisitesMet(q, d) && !d.hasCompletedQuest(q.id()))) {
                return i;
            }
        }
        return 0;
    }

    private void attuneSelected() {
        if (selected == null) return;
        PacketDistributor.sendToServer(new StarWarsNetwork.AttuneQuestPayload(selected.id()));
    }

    // ----- Input ----------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Chapter column.
        if (mx >= left + 6 && mx < left + SIDE - 6 && my >= top + 58 && my < top + h - 34) {
            // Rows are 14 pixels tall from top + 58; e.g. a click 42 pixels below that start is
            // row 3, plus chapterScroll.
            int i = (int) ((my - top - 58) / 14) + chapterScroll;
            if (i >= 0 && i < chapters.size()) {
                select(i);
                return true;
            }
        }
        // Quest cards.
        int cx = left + SIDE;
        int cw = w - SIDE - DETAIL;
        if (mx >= cx + 6 && mx < cx + cw - 6 && my >= top + 58) {
            // Card hits use 38-pixel rows counted from top + 58, while cards are drawn from top +
            // 62.
            int i = (int) ((my - top - 58) / 38) + cardScroll;
            if (i >= 0 && i < quests.size()) {
                selected = quests.get(i);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Any wheel motion moves by one row: dy > 0 gives step −1 (scroll up), dy < 0 gives +1.
        int step = (int) -Math.signum(dy);
        // The pointer's x picks the column; over the detail panel nothing scrolls, but the event
        // is still consumed by returning true.
        if (mx < left + SIDE) {
            chapterScroll = Mth.clamp(chapterScroll + step, 0, Math.max(0, chapters.size() - visibleChapters()));
        } else if (mx < left + w - DETAIL) {
            cardScroll = Mth.clamp(cardScroll + step, 0, Math.max(0, quests.size() - visibleCards()));
        }
        return true;
    }

    private int visibleChapters() {
        // Rows that fit between the header and the bottom buttons; with h = 370 that is 278 / 14 =
        // 19.
        return (h - 92) / 14;
    }

    private int visibleCards() {
        // With h = 370 this is 306 / 38 = 8 cards.
        return (h - 64) / 38;
    }

    // ----- Render ---------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Backdrop is drawn in render(); nothing behind.
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        ForceData d = data();
        g.fillGradient(0, 0, width, height, 0xD0020610, 0xE0040C18);

        // Window.
        g.fill(left, top, left + w, top + h, 0xF0060D18);
        border(g, left, top, w, h, 0xFF1FB8E8);

        // Header: identity + alignment + credits.
        g.fill(left + 1, top + 1, left + w - 1, top + 48, 0xFF0A1828);
        g.drawString(font, "\u00a7b\u25c8 THE HOLOCRON", left + 10, top + 8, 0xFFFFFFFF, false);
        String who = d.getSpecies().toUpperCase(Locale.ROOT) + " \u2022 " + d.getRankTitle()
                + " \u2022 Force Lv " + d.getLevel();
        g.drawString(font, "\u00a77" + font.plainSubstrByWidth(who, w - 160), left + 10, top + 20, 0xFFFFFFFF, false);
        // XP bar.
        int bx = left + 10;
        int by = top + 33;
        int bw = 150;
        g.fill(bx, by, bx + bw, by + 5, 0xFF1A2633);
        // The fill fraction is clamped to 0..1 and the divisor kept at least 1; e.g. 30 of 120 XP
        // fills 37 of 150 pixels.
        g.fill(bx, by, bx + (int) (bw * Mth.clamp((float) d.getXp() / Math.max(1, d.getXpForNextLevel()), 0f, 1f)),
                by + 5, 0xFF45CFFF);
        // Alignment meter.
        int ax = left + 180;
        // The meter takes the room left before the credits area, kept between 60 and 160 pixels.
        int aw = Math.max(60, Math.min(160, left + w - 150 - ax));
        g.fillGradient(ax, by, ax + aw / 2, by + 5, 0xFFB02020, 0xFFB02020);
        g.fill(ax, by, ax + aw / 2, by + 5, 0xFFB02020);
        g.fill(ax + aw / 2, by, ax + aw, by + 5, 0xFF2070D0);
        // Maps alignment −100..100 across the meter; e.g. 50 with aw = 160 puts the mark at 150 /
        // 200 × 160 = 120. Values outside that range are not clamped and fall off the meter.
        int mark = ax + (int) (((d.getAlignment() + 100) / 200f) * aw);
        g.fill(mark - 1, by - 3, mark + 2, by + 8, 0xFFFFFFFF);
        g.drawString(font, "\u00a7cSith", ax, by + 7, 0xFFFFFFFF, false);
        g.drawString(font, "\u00a79Jedi", ax + aw - font.width("Jedi"), by + 7, 0xFFFFFFFF, false);
        // Credits.
        g.drawString(font, "\u00a76\u25c8 " + Credits.fmt(d.getCredits()), left + w - 130, top + 20, 0xFFFFFFFF, false);
        long done = QuestManager.getQuests().stream().filter(q -> d.hasCompletedQuest(q.id())).count();
        g.drawString(font, "\u00a77Trials attuned: \u00a7f" + done + "/" + QuestManager.getQuests().size(),
                left + w - 130, top + 32, 0xFFFFFFFF, false);

        // Chapter column.
        renderChapters(g, d, mx, my);

        // Quest cards.
        renderCards(g, d, mx, my);

        // Detail panel.
        renderDetail(g, d);

        // Button state is recomputed here, before super.render draws the widgets, so labels match
        // the data read this frame.
        refreshAttune(d);

        super.render(g, mx, my, pt);
    }

    private void renderChapters(GuiGraphics g, ForceData d, int mx, int my) {
        int x = left + 6;
        int y = top + 54;
        g.fill(left + 1, top + 48, left + SIDE, top + h - 1, 0xFF081220);
        String lastGroup = "";
        // Draws only the visible window of chapters, from chapterScroll up to visibleChapters
        // rows.
        for (int i = chapterScroll; i < chapters.size() && i < chapterScroll + visibleChapters(); i++) {
            String c = chapters.get(i);
            int yy = top + 58 + (i - chapterScroll) * 14;
            List<Quest> qs = questsOf(c);
            long dn = qs.stream().filter(q -> d.hasCompletedQuest(q.id())).count();
            boolean any = qs.stream().anyMatch(q -> QuestManager.prerequisitesMet(q, d));
            boolean hover = mx >= x && mx < left + SIDE - 6 && my >= yy - 2 && my < yy + 12;
            if (i == chapter) {
                g.fill(x - 2, yy - 2, left + SIDE - 4, yy + 11, 0xFF15324A);
            } else if (hover) {
                g.fill(x - 2, yy - 2, left + SIDE - 4, yy + 11, 0xFF0F2234);
            }
            // Shortens known long chapter names, then cuts any remaining label at its first spaced
            // em dash and trims it past 94 pixels.
            String label = c.replace("Tales of ", "\u2726 ")
                    .replace("Side Jobs \u2014 Across the Galaxy", "Side Jobs")
                    .replace("Bounty Board \u2014 Repeatable", "Bounties");
            if (label.contains(" \u2014 ")) label = label.substring(0, label.indexOf(" \u2014 "));
            if (font.width(label) > 94) label = font.plainSubstrByWidth(label, 90) + "\u2026";
            // Green when every quest is done, which also holds for a chapter with no quests;
            // bright when any quest is unlocked; dim otherwise.
            int col = dn == qs.size() ? 0xFF6FE08A : any ? 0xFFE8F0F8 : 0xFF5A6878;
            g.drawString(font, label, x + 2, yy, col, false);
            g.drawString(font, dn + "/" + qs.size(), left + SIDE - 28, yy, 0xFF7A8A9A, false);
        }
        // Scroll arrows.
        if (chapterScroll > 0) {
            g.drawCenteredString(font, "\u25b2", left + SIDE / 2, top + 50, 0xFF7A8A9A);
        }
        if (chapterScroll + visibleChapters() < chapters.size()) {
            g.drawCenteredString(font, "\u25bc", left + SIDE / 2, top + h - 40, 0xFF7A8A9A);
        }
    }

    private void renderCards(GuiGraphics g, ForceData d, int mx, int my) {
        int cx = left + SIDE;
        int cw = w - SIDE - DETAIL;
        g.drawString(font, "\u00a7e" + font.plainSubstrByWidth(chapters.get(chapter).toUpperCase(Locale.ROOT), cw - 16),
                cx + 8, top + 50, 0xFFFFFFFF, false);
        for (int i = cardScroll; i < quests.size() && i < cardScroll + visibleCards(); i++) {
            Quest q = quests.get(i);
            int y = top + 62 + (i - cardScroll) * 38;
            int x = cx + 6;
            int xw = cw - 12;
            boolean dn = d.hasCompletedQuest(q.id());
            boolean unlocked = QuestManager.prerequisitesMet(q, d);
            boolean ready = unlocked && QuestManager.objectivesMet(q, d);
            // Selection outranks the completed, ready, unlocked and locked states when choosing
            // the card background.
            int bg = q == selected ? 0xFF17354E
                    : dn ? 0xFF10281E
                    : ready ? 0xFF33290E
                    : unlocked ? 0xFF0E1C2A
                    : 0xFF0A0F16;
            g.fill(x, y, x + xw, y + CARD_H, bg);
            // Path accent stripe.
            g.fill(x, y, x + 3, y + CARD_H, q.path().color);
            if (q == selected) {
                border(g, x, y, xw, CARD_H, 0xFFFFFFFF);
            }
            String icon = dn ? "\u00a7a\u2714" : ready ? "\u00a7e\u2605" : unlocked ? "\u00a7b\u25cb" : "\u00a78\u2716";
            String title = q.title().getString();
            if (font.width(title) > xw - 26) {
                title = font.plainSubstrByWidth(title, xw - 32) + "\u2026";
            }
            g.drawString(font, icon + " " + (unlocked ? "\u00a7f" : "\u00a78") + title, x + 8, y + 5, 0xFFFFFFFF, false);
            // Progress line.
            float prog = 0f;
            for (Quest.Objective o : q.objectives()) {
                // Each objective counts at most 1; e.g. 3/6 and 10/5 give 0.5 + 1 = 1.5, then 1.5
                // / 2 = 0.75 below.
                prog += Math.min(1f, QuestManager.objectiveProgress(o, d) / (float) o.required());
            }
            // A completed quest always shows a full bar; the max with 1 keeps a quest without
            // objectives at zero instead of dividing by zero.
            prog = dn ? 1f : prog / Math.max(1, q.objectives().size());
            g.fill(x + 8, y + 20, x + xw - 8, y + 24, 0xFF1A2633);
            g.fill(x + 8, y + 20, x + 8 + (int) ((xw - 16) * prog), y + 24,
                    dn ? 0xFF4FC06A : ready ? 0xFFE0B030 : q.path().color);
        }
        if (quests.size() > visibleCards()) {
            g.drawString(font, "\u00a78scroll for more", cx + 8, top + h - 12, 0xFFFFFFFF, false);
        }
    }

    private void renderDetail(GuiGraphics g, ForceData d) {
        int x = left + w - DETAIL;
        int y = top + 52;
        g.fill(x, top + 48, left + w - 1, top + h - 1, 0xFF081220);
        // The panel background is drawn even when nothing is selected.
        if (selected == null) return;
        Quest q = selected;

        int tx = x + 8;
        int tw = DETAIL - 16;
        // Title in path color.
        for (FormattedCharSequence line : font.split(q.title(), tw)) {
            g.drawString(font, line, tx, y, q.path().color, false);
            y += 10;
        }
        g.drawString(font, "\u00a78" + q.path().label + " path \u2022 " + q.chapter(), tx, y, 0xFFFFFFFF, false);
        y += 14;

        // Why + where for the open objective.
        boolean dn = d.hasCompletedQuest(q.id());
        if (!dn) {
            // WHY and WHERE appear only while the quest is unfinished.
            String why = QuestRoutes.why(q);
            for (FormattedCharSequence line : font.split(net.minecraft.network.chat.Component.literal("\u00a76WHY \u00a7f" + why), tw)) {
                g.drawString(font, line, tx, y, 0xFFFFFFFF, false);
                y += 10;
            }
            Quest.Objective open = null;
            // The first objective still below its required count decides the WHERE line.
            for (Quest.Objective o : q.objectives()) {
                if (QuestManager.objectiveProgress(o, d) < o.required()) {
                    open = o;
                    break;
                }
            }
            if (open != null) {
                QuestRoutes.Route r = QuestRoutes.route(q, open);
                // An any-planet route names an optional place, a route with no dimension reads
                // "anywhere", and otherwise the world name is shown with an optional place.
                String where = r.anyPlanet() ? "any planet" + (r.place().isEmpty() ? "" : " - " + r.place())
                        : r.dimension() == null ? "anywhere"
                        : QuestRoutes.worldName(r.dimension())
                                + (r.place().isEmpty() ? "" : " - " + r.place());
                for (FormattedCharSequence line : font.split(net.minecraft.network.chat.Component.literal("\u00a76WHERE \u00a7f" + where), tw)) {
                    g.drawString(font, line, tx, y, 0xFFFFFFFF, false);
                    y += 10;
                }
            }
            y += 4;
        }

        if (helpOn && !dn) {
            g.drawString(font, "\u00a7b? HOW TO DO THIS", tx, y, 0xFFFFFFFF, false);
            y += 12;
            for (Quest.Objective o : q.objectives()) {
                // Hints are listed only for objectives not yet met.
                if (QuestManager.objectiveProgress(o, d) >= o.required()) continue;
                for (FormattedCharSequence line : font.split(
                        net.minecraft.network.chat.Component.literal("\u00a7e" + o.text() + ": \u00a77"
                                + QuestHints.hint(o.key())), tw)) {
                    // Stops this objective's hint lines once y passes 60 pixels above the window
                    // bottom, leaving room for the skip and attune rows.
                    if (y > top + h - 60) break;
                    g.drawString(font, line, tx, y, 0xFFC7D9E8, false);
                    y += 10;
                }
                y += 3;
            }
            y += 4;
        } else {
            for (FormattedCharSequence line : font.split(q.description(), tw)) {
                g.drawString(font, line, tx, y, 0xFFC7D9E8, false);
                y += 10;
            }
            y += 6;
        }

        // Objectives with progress bars.
        g.drawString(font, "\u00a77OBJECTIVES", tx, y, 0xFFFFFFFF, false);
        y += 12;
        for (Quest.Objective o : q.objectives()) {
            // A completed quest shows every objective as full; otherwise progress is capped at the
            // required count, so the bar never overruns.
            int have = dn ? o.required() : Math.min(o.required(), QuestManager.objectiveProgress(o, d));
            for (FormattedCharSequence line : font.split(
                    net.minecraft.network.chat.Component.literal((have >= o.required() ? "\u00a7a\u2714 " : "\u00a7e\u25cb ") + o.text()),
                    tw - 40)) {
                g.drawString(font, line, tx, y, 0xFFFFFFFF, false);
                y += 10;
            }
            // The count is right-aligned on the objective's last wrapped line, which is why it is
            // drawn at y − 10; the text was wrapped 40 pixels narrower to leave room for it.
            g.drawString(font, "\u00a77" + have + "/" + o.required(), x + DETAIL - 10 - font.width(have + "/" + o.required()), y - 10,
                    0xFFFFFFFF, false);
            g.fill(tx, y, tx + tw, y + 3, 0xFF1A2633);
            g.fill(tx, y, tx + (int) ((float) (tw * have) / o.required()), y + 3,
                    have >= o.required() ? 0xFF4FC06A : 0xFF3AA8FF);
            y += 8;
        }
        y += 4;

        // Rewards.
        g.drawString(font, "\u00a77REWARDS", tx, y, 0xFFFFFFFF, false);
        y += 11;
        List<String> rw = new ArrayList<>(q.rewards());
        rw.add("\u00a7b+" + q.forceXpReward() + " Force XP");
        // A credits line is added only when no listed reward already mentions credits, so they are
        // not shown twice.
        if (!q.rewards().stream().anyMatch(reward -> reward.contains("credits"))) {
            rw.add("\u00a76+" + QuestManager.creditReward(q) + " credits");
        }
        for (String r : rw) {
            for (FormattedCharSequence line : font.split(net.minecraft.network.chat.Component.literal("\u00a7f\u2022 " + r), tw)) {
                // The bottom limit is 58 pixels with help open, which also shows the skip button,
                // and 44 otherwise.
                if (y > top + h - (helpOn ? 58 : 44)) break;
                g.drawString(font, line, tx, y, 0xFFFFFFFF, false);
                y += 10;
            }
        }

        // Prereqs.
        if (!QuestManager.prerequisitesMet(q, d) && y < top + h - (helpOn ? 58 : 44)) {
            y += 4;
            g.drawString(font, "\u00a7cLocked \u2014 first complete:", tx, y, 0xFFFFFFFF, false);
            y += 10;
            for (String p : q.prerequisites()) {
                // Each prerequisite string lists alternatives separated by '|', shown joined with
                // "or"; unknown ids are shown as raw ids.
                String names = String.join(" or ", Arrays.stream(p.split("\\|"))
                        .map(id -> {
                            Quest pq = QuestManager.getQuestById(id);
                            return pq == null ? id : pq.title().getString();
                        }).toList());
                for (FormattedCharSequence line : font.split(net.minecraft.network.chat.Component.literal("\u00a77" + names), tw)) {
                    if (y > top + h - (helpOn ? 58 : 44)) break;
                    g.drawString(font, line, tx, y, 0xFFFFFFFF, false);
                    y += 10;
                }
            }
        }
    }

    /**
     * Runs every frame, so the button labels and states follow data changes without reopening the
     * screen.
     */
    private void refreshAttune(ForceData d) {
        if (attune == null) return;
        if (assist != null) {
            // Skip is only shown with help open, for an unlocked step that is not yet done.
            boolean can = selected != null && !d.hasCompletedQuest(selected.id())
                    && QuestManager.prerequisitesMet(selected, d)
                    && !QuestManager.objectivesMet(selected, d);
            // Cost 0 is labelled free; otherwise QuestHints' credit cost appears on the button.
            int cost = selected == null ? 0 : QuestHints.assistCost(selected);
            assist.visible = helpOn && can;
            assist.setMessage(net.minecraft.network.chat.Component.literal(
                    cost == 0 ? "SKIP THIS STEP (free)" : "SKIP THIS STEP (" + cost + " credits)"));
            // Help toggle label.
            help.setMessage(net.minecraft.network.chat.Component.literal(helpOn ? "\u2715 HOW" : "? HOW"));
        }
        if (selected == null) {
            attune.active = false;
            return;
        }
        boolean dn = d.hasCompletedQuest(selected.id());
        boolean unlocked = QuestManager.prerequisitesMet(selected, d);
        boolean ready = unlocked && QuestManager.objectivesMet(selected, d);
        // ATTUNE is clickable only when the quest is unlocked, its objectives are met, and it is
        // not yet completed; the label also marks repeatable quests as bounties.
        attune.active = ready && !dn;
        attune.setMessage(net.minecraft.network.chat.Component.literal(
                dn ? "\u2714 ATTUNED"
                        : ready ? (QuestManager.isRepeatable(selected) ? "\u2605 CLAIM BOUNTY" : "\u2605 ATTUNE")
                        : unlocked ? "IN PROGRESS" : "LOCKED"));
    }

    /**
     * Outlines the rectangle with four 1-pixel strips drawn inside its bounds.
     */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening the book does not pause the game.
        return false;
    }
}
