/*
 * Shows the saga director: the player picks a saga mode, browses that mode's films and their
 * chapters, toggles hero and scene options, and either goes to the active chapter or starts or
 * stops a chapter replay. The fields film, filmScroll and chapterScroll hold the selection. init()
 * rebuilds every button from them and is called again through rebuildWidgets after each change,
 * while render draws the chapter rows directly, so scrolling chapters needs no rebuild.
 * mouseClicked hit-tests rows and scrollbars with the same geometry that render uses. Each setting
 * change goes to the server as a payload and is also written into the local ForceData so the
 * screen updates at once.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.FilmCampaign;
import com.pelvinor.quest.HeroRoster;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.quest.Replays;
import com.pelvinor.quest.SagaMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The saga director. A wide {@link SWTheme} panel: the top row picks which
 * campaign you're playing (Story / Release / From IV / Free play), the left
 * column lists that campaign's films, and the right half shows the chapters of
 * the selected film with their medals. A finished chapter can be replayed, and
 * in play-as-hero mode clicking a chapter cycles through its heroes.
 */
public class SagaScreen extends Screen {

    /**
     * Panel size in GUI pixels; every position below is an offset from left() and top() inside
     * this box.
     */
    private static final int W = 316, H = 216;
    /**
     * Pitch of one chapter row, shared by render, click hit-testing, and the scroll and drag math,
     * so all of them stay aligned.
     */
    private static final int CHAPTER_H = 11;
    private final Screen parent;
    // which film's chapters are shown for the selected campaign
    private int film;
    /**
     * Index of the first film button shown; init clamps it to 0..films-visibleFilms.
     */
    private int filmScroll;
    /**
     * Index of the first chapter row drawn; render clamps it every frame.
     */
    private int chapterScroll;
    /**
     * Set by a click on a scrollbar track and cleared on any mouse release; while set,
     * mouseDragged moves that list instead of the widgets.
     */
    private boolean draggingFilm;
    private boolean draggingChapter;
    /**
     * Guards the one-time jump to the active chapter so later rebuilds keep the player's own
     * selection; choose() clears it.
     */
    private boolean initializedFilm;

    public SagaScreen(Screen parent) {
        super(Component.literal("The Saga"));
        this.parent = parent;
    }

    private ForceData data() {
        // With no player a fresh ForceData is made on each call, so setters called on it during
        // that time are not kept.
        return minecraft != null && minecraft.player != null ? ForceData.get(minecraft.player) : new ForceData();
    }

    private SagaMode mode() {
        return SagaMode.of(data().getSagaMode());
    }

    private int left() {
        return (width - W) / 2;
    }

    private int top() {
        // Keeps the panel at least 16 pixels below the window top on short windows.
        return Math.max(16, (height - H) / 2);
    }

    private int contentTop() {
        // Content band runs from 48 below the panel top to 32 above its bottom, leaving the bottom
        // strip for the option buttons at H-26.
        return top() + 48;
    }

    private int contentBottom() {
        return top() + H - 32;
    }

    private int visibleFilms() {
        // Film buttons are 20 tall with a 2 pixel gap, so 22 per row; with H=216 the band is
        // 216-32-48=136, giving 6 buttons.
        return Math.max(1, (contentBottom() - contentTop()) / 22);
    }

    private int visibleChapters() {
        // Chapter rows start at top()+66, matching render's listTop; with H=216 that is
        // (216-32-66)/11 = 10 rows.
        return Math.max(1, (contentBottom() - (top() + 66)) / CHAPTER_H);
    }

    @Override
    protected void init() {
        // The switch in shortName covers exactly four modes, so four 72-wide buttons with 4 gaps
        // take 300 pixels, the panel width minus both 8 margins.
        int x = left() + 8, y = top() + 8;
        SagaMode[] modes = SagaMode.values();
        int bw = 72;
        for (int i = 0; i < modes.length; i++) {
            SagaMode m = modes[i];
            // The label is built from mode() at build time, so the yellow marker moves only when
            // widgets are rebuilt.
            SWTheme.SWButton b = new SWTheme.SWButton(x + i * (bw + 4), y, bw, 20,
                    Component.literal((m == mode() ? "\u00a7e\u25b6 " : "\u00a7f") + shortName(m)),
                    btn -> choose(m));
            b.setTooltip(Tooltip.create(Component.literal("\u00a7e" + m.title + "\n\u00a77" + m.description)));
            addRenderableWidget(b);
        }

        List<FilmCampaign.Film> films = FilmCampaign.filmsIn(mode());
        ForceData d = data();
        // On the first build only, centre both lists on the chapter of the player's next quest;
        // e.g. film 7 of 10 with 6 visible gives filmScroll clamp(7-3,0,4)=4.
        if (!initializedFilm && !films.isEmpty()) {
            initializedFilm = true;
            Quest next = QuestManager.nextStep(d);
            FilmCampaign.Chapter activeCh = next == null ? null : FilmCampaign.chapter(next.id());
            if (activeCh != null) {
                for (int i = 0; i < films.size(); i++) {
                    if (films.get(i).id().equals(activeCh.film())) {
                        film = i;
                        filmScroll = Mth.clamp(i - visibleFilms() / 2, 0, Math.max(0, films.size() - visibleFilms()));
                        int cIdx = films.get(i).chapters().indexOf(activeCh);
                        // indexOf gives -1 if the chapter is not in the film's list, in which case
                        // chapterScroll is left as it was.
                        if (cIdx >= 0) chapterScroll = Mth.clamp(cIdx - visibleChapters() / 2, 0, Math.max(0, films.get(i).chapters().size() - visibleChapters()));
                        break;
                    }
                }
            }
        }

        // Pulls the selection back into range after a mode switch; an empty list leaves it at 0.
        film = Math.min(film, Math.max(0, films.size() - 1));
        int maxFilmScroll = Math.max(0, films.size() - visibleFilms());
        filmScroll = Mth.clamp(filmScroll, 0, maxFilmScroll);
        // Only the films in the scroll window get buttons; a click selects the film, resets the
        // chapter scroll and rebuilds so the highlight colour moves.
        int filmEnd = Math.min(films.size(), filmScroll + visibleFilms());
        for (int i = filmScroll; i < filmEnd; i++) {
            final int idx = i;
            FilmCampaign.Film f = films.get(i);
            int by = contentTop() + (i - filmScroll) * 22;
            addRenderableWidget(new SWTheme.SWButton(x, by, 132, 20,
                    Component.literal((i == film ? "\u00a7e" : "\u00a7f") + shortFilm(f.title()) + " \u00a77"
                            + done(f) + "/" + f.chapters().size()), btn -> { film = idx; chapterScroll = 0; rebuildWidgets(); }));
        }

        // Heroes toggle: play each chapter as its hero, or as your own character beside them.
        SWTheme.SWButton heroes = new SWTheme.SWButton(left() + 8, top() + H - 26, 78, 20,
                Component.literal("Heroes: " + (d.playsAsHeroes() ? "\u00a7aOn" : "\u00a77Off")),
                btn -> option("heroes", d.playsAsHeroes() ? "off" : "on", () -> d.setPlayAsHeroes(!d.playsAsHeroes())));
        // The toggle sends the opposite of the current value under key "heroes" and flips the
        // local flag to match.
        heroes.setTooltip(Tooltip.create(Component.literal(
                "\u00a7ePlay as the heroes\n\u00a77On: in each film chapter you become its hero (look, kit and Force powers). Click a chapter to choose which hero.\nOff: you play your own character beside them.")));
        addRenderableWidget(heroes);
        // Scenes: whether the actors include you in the shot during campaign cutscenes.
        SWTheme.SWButton scenes = new SWTheme.SWButton(left() + 90, top() + H - 26, 86, 20,
                Component.literal("Scenes: " + (d.joinsScenes() ? "\u00a7aJoin" : "\u00a77Watch")),
                btn -> option("scenes", d.joinsScenes() ? "watch" : "join", () -> d.setJoinScenes(!d.joinsScenes())));
        // Same pattern as the heroes toggle, under key "scenes" with values join/watch.
        scenes.setTooltip(Tooltip.create(Component.literal(
                "\u00a7eYour part in the big scenes\n\u00a77Watch: cutscenes play from the side; heroes fight the duels while you hold the line.\nJoin: you're in the shot during cutscenes, and you fight in the duels yourself.")));
        addRenderableWidget(scenes);
        // While a replay runs, offer to stop it; otherwise "Go to Scene" asks the server
        // to take you to the active chapter and stage its scene.
        Quest next = QuestManager.nextStep(d);
        FilmCampaign.Chapter activeCh = next == null ? null : FilmCampaign.chapter(next.id());
        // A running replay takes precedence: "Stop replay" sends the "stop" action and closes, and
        // "Go to Scene" is not offered.
        if (!Replays.active(d).isEmpty()) {
            addRenderableWidget(new SWTheme.SWButton(left() + 180, top() + H - 26, 74, 20,
                    Component.literal("\u00a7cStop replay"), btn -> {
                PacketDistributor.sendToServer(new StarWarsNetwork.ReplayPayload("stop"));
                onClose();
            }));
            addRenderableWidget(new SWTheme.SWButton(left() + W - 58, top() + H - 26, 50, 20,
                    Component.literal("Done"), btn -> onClose()));
        } else if (activeCh != null) {
            SWTheme.SWButton goBtn = new SWTheme.SWButton(left() + 180, top() + H - 26, 74, 20,
                    Component.literal("\u00a7e\u25b6 Go to Scene"), btn -> {
                // The server is told to stage the current chapter; the tooltip names the chapter
                // and its place.
                PacketDistributor.sendToServer(new StarWarsNetwork.TravelPlanetPayload("stage_current"));
                onClose();
            });
            goBtn.setTooltip(Tooltip.create(Component.literal(
                    "\u00a7e" + activeCh.title() + "\n\u00a77Jump to " + activeCh.where().place()
                            + " and stage the current chapter scene.")));
            addRenderableWidget(goBtn);
            addRenderableWidget(new SWTheme.SWButton(left() + W - 58, top() + H - 26, 50, 20,
                    Component.literal("Done"), btn -> onClose()));
        } else {
            // With no active chapter and no replay, Done is the only bottom-right button, so it is
            // wider and shifted left.
            addRenderableWidget(new SWTheme.SWButton(left() + W - 68, top() + H - 26, 60, 20,
                    Component.literal("Done"), btn -> onClose()));
        }
    }

    private static String shortName(SagaMode m) {
        // The switch is exhaustive without a default, so adding a SagaMode constant fails to
        // compile until it gets a label here.
        return switch (m) {
            case STORY -> "Story";
            case RELEASE -> "Release";
            case CLASSIC -> "From IV";
            case FREE -> "Free play";
        };
    }

    /** Trim a film title ("Episode IV — A New Hope") to a short filter chip. */
    private static String shortFilm(String title) {
        // E.g. "Episode IV — A New Hope" becomes "IV · A New Hope"; dash+3 skips the three
        // characters of " — ". Titles without that dash are returned with only the "Episode "
        // prefix removed.
        String t = title.replace("Episode ", "");
        int dash = t.indexOf(" \u2014 ");
        return dash < 0 ? t : t.substring(0, dash) + " \u00b7 " + t.substring(dash + 3);
    }

    private int done(FilmCampaign.Film f) {
        // Counts chapters whose quest id the player has completed; used for the "done/total" text
        // on each film button.
        int n = 0;
        for (FilmCampaign.Chapter c : f.chapters()) if (data().hasCompletedQuest(c.id())) n++;
        return n;
    }

    /** Send a saga option to the server and mirror it locally, then refresh the view. */
    private void option(String key, String value, Runnable local) {
        // Sends first, then applies the same change locally and rebuilds so button labels show the
        // new state without waiting for the server.
        PacketDistributor.sendToServer(new StarWarsNetwork.SagaOptionPayload(key, value));
        local.run();
        rebuildWidgets();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Everything left of left()+144 is the film column (buttons end at +140, the track sits at
        // +141); the rest scrolls chapters.
        if (mx < left() + 144) {
            List<FilmCampaign.Film> films = FilmCampaign.filmsIn(mode());
            int max = Math.max(0, films.size() - visibleFilms());
            // Only the sign of dy is used, so each notch moves one row; scrolling up (positive dy)
            // lowers the index.
            int next = Mth.clamp(filmScroll - (int) Math.signum(dy), 0, max);
            if (next != filmScroll) {
                filmScroll = next;
                // Film rows are widgets and need a rebuild; chapter rows are drawn in render, so
                // changing chapterScroll is enough.
                rebuildWidgets();
                return true;
            }
        } else {
            List<FilmCampaign.Film> films = FilmCampaign.filmsIn(mode());
            if (!films.isEmpty()) {
                FilmCampaign.Film f = films.get(Math.min(film, films.size() - 1));
                int max = Math.max(0, f.chapters().size() - visibleChapters());
                int next = Mth.clamp(chapterScroll - (int) Math.signum(dy), 0, max);
                if (next != chapterScroll) {
                    chapterScroll = next;
                    return true;
                }
            }
        }
        // Reached when nothing moved, including at either end of a list, so the event goes on to
        // the base screen.
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingFilm) {
            List<FilmCampaign.Film> films = FilmCampaign.filmsIn(mode());
            // The pointer's fraction down the track picks one of max+1 positions; e.g. track 130,
            // max 4, pointer 65 below the top gives (int)(0.5*5)=2. Above the track the value goes
            // negative and clamps to 0.
            int trackH = visibleFilms() * 22 - 2;
            float ratio = (float) (my - contentTop()) / Math.max(1, trackH);
            int max = Math.max(0, films.size() - visibleFilms());
            int next = Mth.clamp((int) (ratio * (max + 1)), 0, max);
            if (next != filmScroll) { filmScroll = next; rebuildWidgets(); }
            return true;
        }
        if (draggingChapter) {
            List<FilmCampaign.Film> films = FilmCampaign.filmsIn(mode());
            if (!films.isEmpty()) {
                FilmCampaign.Film f = films.get(Math.min(film, films.size() - 1));
                // Chapter track height has no 2 pixel trim, matching the bar drawn in render.
                int trackH = visibleChapters() * CHAPTER_H;
                float ratio = (float) (my - (top() + 66)) / Math.max(1, trackH);
                int max = Math.max(0, f.chapters().size() - visibleChapters());
                chapterScroll = Mth.clamp((int) (ratio * (max + 1)), 0, max);
            }
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Both drag flags clear on release of any button.
        draggingFilm = false;
        draggingChapter = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so buttons always win over row and track hits.
        if (super.mouseClicked(mx, my, button)) return true;
        // Scrollbar drags, then chapter rows: the replay icon replays a finished chapter,
        // elsewhere on the row the chapter's hero is cycled (play-as-hero mode only).
        List<FilmCampaign.Film> films = FilmCampaign.filmsIn(mode());
        // An empty list means free play, where there is nothing else to click.
        if (films.isEmpty()) return false;
        FilmCampaign.Film f = films.get(Math.min(film, films.size() - 1));
        // The film track is only live when its scrollbar is drawn; the hit zone reaches 2 pixels
        // left and 6 right of the 3 pixel bar at left()+141.
        if (films.size() > visibleFilms()) {
            int trackX = left() + 8 + 133, trackY = contentTop(), trackH = visibleFilms() * 22 - 2;
            if (mx >= trackX - 2 && mx <= trackX + 6 && my >= trackY && my <= trackY + trackH) {
                draggingFilm = true;
                float ratio = (float) (my - trackY) / Math.max(1, trackH);
                int max = Math.max(0, films.size() - visibleFilms());
                int next = Mth.clamp((int) (ratio * (max + 1)), 0, max);
                if (next != filmScroll) { filmScroll = next; rebuildWidgets(); }
                return true;
            }
        }
        int vis = visibleChapters();
        int listTop = top() + 66;
        if (f.chapters().size() > vis) {
            int trackX = left() + W - 6, trackY = listTop, trackH = vis * CHAPTER_H;
            // Hit zone spans 3 pixels left and 5 right of the 2 pixel chapter bar so it is easier
            // to grab.
            if (mx >= trackX - 3 && mx <= trackX + 5 && my >= trackY && my <= trackY + trackH) {
                draggingChapter = true;
                float ratio = (float) (my - trackY) / Math.max(1, trackH);
                int max = Math.max(0, f.chapters().size() - vis);
                chapterScroll = Mth.clamp((int) (ratio * (max + 1)), 0, max);
                return true;
            }
        }
        int cx = left() + 148, cy = listTop;
        // floor keeps a pointer just above the list negative instead of truncating to 0; e.g. 25
        // below listTop with chapterScroll 3 gives floor(25/11)+3 = row 5.
        int row = (int) Math.floor((my - cy) / (double) CHAPTER_H) + chapterScroll;
        // Hits count only inside the chapter column, in a visible row, and on a row that exists.
        if (mx < cx || mx > left() + W - 8 || my < cy || my >= cy + vis * CHAPTER_H || row < 0 || row >= f.chapters().size())
            return false;
        FilmCampaign.Chapter c = f.chapters().get(row);
        // The rightmost 16 pixels hold the replay icon, drawn at W-14; a click there replays a
        // finished chapter and closes, but only when no replay is running.
        if (mx >= left() + W - 16 && data().hasCompletedQuest(c.id()) && Replays.active(data()).isEmpty()) {
            PacketDistributor.sendToServer(new StarWarsNetwork.ReplayPayload(c.id()));
            onClose();
            return true;
        }
        // Anywhere else on the row cycles the hero, which only applies in play-as-hero mode and
        // with at least two heroes to choose from.
        if (!data().playsAsHeroes()) return false;
        if (c.heroes().size() < 2) return false;
        // Advances to the next hero and wraps; with heroes [A,B,C] and C playing, (2+1)%3=0 gives
        // A. heroFor always returns a listed name here, so indexOf is never -1.
        String now = heroFor(c), next = c.heroes().get((c.heroes().indexOf(now) + 1) % c.heroes().size());
        // Stored under key "pick:" plus the chapter id so each chapter keeps its own choice.
        option("pick:" + c.id(), next, () -> data().setHeroPick(c.id(), next));
        return true;
    }

    /** The hero playing a chapter: your choice, else the chapter's first hero. */
    private String heroFor(FilmCampaign.Chapter c) {
        String pick = data().heroPick(c.id());
        // A stored pick counts only while it is still in the chapter's list; otherwise the first
        // hero is used, or "" when the list is empty.
        return c.heroes().contains(pick) ? pick : (c.heroes().isEmpty() ? "" : c.heroes().get(0));
    }

    private void choose(SagaMode m) {
        // Re-selecting the current mode does nothing, so no packet is sent.
        if (m == mode()) return;
        PacketDistributor.sendToServer(new StarWarsNetwork.SagaModePayload(m.id));
        data().setSagaMode(m.id); // mirror locally so the rebuild reflects the change at once
        // Selection and scroll reset, and clearing initializedFilm makes the next init centre on
        // the active chapter within the new mode's films.
        film = 0;
        filmScroll = 0;
        chapterScroll = 0;
        initializedFilm = false;
        rebuildWidgets();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Starfield first, then the panel frame over it.
        SWTheme.starfield(g, width, height, 0f);
        SWTheme.panel(g, left(), top(), left() + W, top() + H);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Widgets are drawn first and the text and chapter rows go on top.
        super.render(g, mx, my, pt);
        SWTheme.heading(g, font, "The Saga", width / 2, top() - 18, SWTheme.YELLOW);
        int x = left() + 8, y = top() + 32;
        // The mode line is cut to the panel width minus both margins.
        g.drawString(font, font.plainSubstrByWidth("\u00a77" + mode().title + ": " + mode().description, W - 16), x, y, 0xFFFFFFFF, false);

        List<FilmCampaign.Film> films = FilmCampaign.filmsIn(mode());
        // No films means free play: an explanation is wrapped to the panel width and the method
        // returns before any list or scrollbar is drawn.
        if (films.isEmpty()) {
            List<FormattedCharSequence> lines = font.split(Component.literal(
                    "\u00a7fFree play: the film campaign is switched off. \u00a77Your character grows from fights, board missions, bounties, "
                            + "planet activities and the Holocron's side quests. Pick a campaign above to play the films again; your progress in them is kept."), W - 16);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(font, lines.get(i), x, y + 16 + i * 10, 0xFFFFFFFF, false);
            }
            return;
        }

        if (films.size() > visibleFilms()) {
            int trackX = x + 133, trackY = contentTop(), trackH = visibleFilms() * 22 - 2;
            g.fill(trackX, trackY, trackX + 3, trackY + trackH, 0x40000000);
            // Thumb size is proportional with a 12 pixel minimum; e.g. 10 films with 6 visible on
            // a 130 track gives 78, and filmScroll 2 of max 4 puts it (130-78)*2/4=26 down.
            int thumbH = Math.max(12, trackH * visibleFilms() / films.size());
            int thumbY = trackY + (trackH - thumbH) * filmScroll / Math.max(1, films.size() - visibleFilms());
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFF4FC3F7);
        }

        FilmCampaign.Film f = films.get(Math.min(film, films.size() - 1));
        // cx works out to left()+148 and listTop to top()+66, the same origin mouseClicked uses
        // for row hits.
        int cx = x + 140, cy = top() + 52;
        g.drawString(font, "\u00a7e" + shortFilm(f.title()), cx, cy, 0xFFFFFFFF, false);
        ForceData d = data();
        int listTop = cy + 14, vis = visibleChapters();
        int maxChScroll = Math.max(0, f.chapters().size() - vis);
        // Clamped every frame because the film or window size can change without a rebuild.
        chapterScroll = Mth.clamp(chapterScroll, 0, maxChScroll);
        int chEnd = Math.min(f.chapters().size(), chapterScroll + vis);
        for (int i = chapterScroll; i < chEnd; i++) {
            FilmCampaign.Chapter c = f.chapters().get(i);
            int rowY = listTop + (i - chapterScroll) * CHAPTER_H;
            Quest q = QuestManager.getQuestById(c.id());
            // Completed gets a green check, an open quest a yellow arrow, and anything else,
            // including an id with no quest, the locked cross.
            String mark = d.hasCompletedQuest(c.id()) ? "\u00a7a\u2714 "
                    : (q != null && QuestManager.prerequisitesMet(q, d) ? "\u00a7e\u25b6 " : "\u00a78\u2716 ");
            String line = mark + (d.hasCompletedQuest(c.id()) ? "\u00a77" : "\u00a7f") + c.title();
            if (d.playsAsHeroes() && !c.heroes().isEmpty()) { // hero-specific roster line, only in play-as-hero mode
                HeroRoster.Hero h = HeroRoster.get(heroFor(c));
                // Only the hero's first name is shown, with the cycle sign when there is more than
                // one hero to switch to.
                if (h != null) line += " \u00a7b(" + h.name().split(" ")[0]
                        + (c.heroes().size() > 1 ? " \u27f3" : "") + ")";
            }
            boolean finished = d.hasCompletedQuest(c.id());
            // Finished rows are cut to 116 pixels so the text does not run into the medals at W-52
            // and the replay icon at W-14.
            g.drawString(font, font.plainSubstrByWidth(line, finished ? 116 : 160), cx, rowY, 0xFFFFFFFF, false);
            if (finished) {
                // Each medal lights when its value is above 0; the choice medal maps values 1, 2
                // and 3 to three symbols and shows a grey one for any other value.
                String m = (Replays.medal(d, c.id(), "time") > 0 ? "\u00a7e\u23f1" : "\u00a78\u23f1")
                        + (Replays.medal(d, c.id(), "untouched") > 0 ? "\u00a7c\u2665" : "\u00a78\u2665")
                        + (Replays.medal(d, c.id(), "collectible") > 0 ? "\u00a7b\u25c6" : "\u00a78\u25c6")
                        + switch (Replays.medal(d, c.id(), "choice")) {
                            case 1 -> "\u00a79\u2600";
                            case 2 -> "\u00a74\u263e";
                            case 3 -> "\u00a7d\u262f";
                            default -> "\u00a78\u2600";
                        };
                g.drawString(font, m, left() + W - 52, rowY, 0xFFFFFFFF, false);
                // The replay slot shows a yellow arrow while this chapter is being replayed, and
                // the replay sign otherwise.
                g.drawString(font, Replays.replaying(d, c.id()) ? "\u00a7e\u25b6" : "\u00a77\u21ba", left() + W - 14, rowY, 0xFFFFFFFF, false);
            }
        }
        if (f.chapters().size() > vis) {
            int trackX = left() + W - 6, trackY = listTop, trackH = vis * CHAPTER_H;
            g.fill(trackX, trackY, trackX + 2, trackY + trackH, 0x40000000);
            int thumbH = Math.max(10, trackH * vis / f.chapters().size());
            int thumbY = trackY + (trackH - thumbH) * chapterScroll / Math.max(1, f.chapters().size() - vis);
            g.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, 0xFF4FC3F7);
        }
        // Hovering the film title line, 10 pixels tall, shows the legend for marks and medals,
        // plus the hero hint in play-as-hero mode.
        if (mx >= cx && my >= cy && my < cy + 10) {
            List<Component> tip = new ArrayList<>(List.of(
                    Component.literal("\u00a7a\u2714 done  \u00a7e\u25b6 open now  \u00a78\u2716 locked"),
                    Component.literal("\u00a77Medals: \u00a7e\u23f1 par time \u00a7c\u2665 untouched \u00a7b\u25c6 hidden shard \u00a79\u2600\u00a74\u263e choice"),
                    Component.literal("\u00a77\u21ba replay a finished chapter for its medals")));
            if (d.playsAsHeroes()) tip.add(Component.literal("\u00a7b(Hero \u27f3): click a chapter to switch hero"));
            g.renderComponentTooltip(font, tip, mx, my);
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing to the game.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
