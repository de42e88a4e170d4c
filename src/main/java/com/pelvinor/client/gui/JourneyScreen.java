/*
 * Collects a new player's starting choices on one page and hands them on as a pending record for
 * the networking code to send. init lays out every control from top to bottom using the current
 * index fields. Each click changes a field and calls rebuildWidgets, which reruns init so the
 * labels and ▶ markers match the new state. describe keeps a title and text, and render draws them
 * beside or under the controls. Continue or closing stores the choices in the static pending
 * field, Skip clears it, and both open the next screen; sendPending later sends the choice and
 * clears it.
 */
package com.pelvinor.client.gui;

import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.SagaMode;
import com.pelvinor.world.Era;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** One creation screen: planet, origin, campaign and start are choices on the
 *  same page, with a live journey summary and an always-visible description of
 *  whatever you're touching. The choices end up in a StartJourneyPayload. */
public class JourneyScreen extends Screen {
    /** The choices sendPending sends to the server (see StartJourneyPayload). */
    public record Choice(String planet, String origin, float difficulty, int alignment,
                         boolean kit, String mode, String era) {}
    /**
     * Shared across screen instances. It is set by rememberChoice and cleared by Skip and by
     * sendPending, so null means there is nothing to send.
     */
    public static Choice pending = null;

    /**
     * Parallel to PLANET_NAMES by index, with 31 entries each. Index 0 is the homeworld, which
     * describePlanet handles on its own instead of looking it up in the travel info.
     */
    static final String[] PLANETS = {"home","tatooine","naboo","coruscant","hoth","endor",
            "kashyyyk","dagobah","kamino","jakku","mustafar","yavin4","geonosis","utapau",
            "bespin","jedha","eadu","scarif","corellia","vandor","takodana","starkiller","ahch_to",
            "cantonica","crait","pasaana","kijimi","kef_bir","exegol","korriban","bogano"};
    static final String[] PLANET_NAMES = {"Your homeworld","Tatooine","Naboo","Coruscant",
            "Hoth","Endor","Kashyyyk","Dagobah","Kamino","Jakku","Mustafar","Yavin 4",
            "Geonosis","Utapau","Bespin","Jedha","Eadu","Scarif","Corellia","Vandor",
            "Takodana","Starkiller Base","Ahch-To",
            "Cantonica","Crait","Pasaana","Kijimi","Kef Bir","Exegol","Korriban","Bogano"};
    /**
     * Each row is {id sent to the server, button label, description}. The buttons are laid out
     * four per row, so these eight fill two rows.
     */
    static final String[][] ORIGINS = {
        {"jedi","Jedi","A Force-sensitive trained in the old ways. Starts leaning to the light with a blue training saber."},
        {"sith","Sith","Anger is a path to power. Starts leaning to the dark with a red saber."},
        {"smuggler","Smuggler","Fast ship, faster blaster. Jetpack, black-market discounts, a pistol and credits."},
        {"rebel","Rebel","Rebellions are built on hope. Commando training, a rifle, bacta and grenades."},
        {"imperial","Imperial","Order through strength. Commando training and full stormtrooper armour - the garrison won't blink."},
        {"bounty_hunter","Bounty Hunter","Guild contracts and a price on everything. A rifle, detonators, credits, and the hunter's jetpack."},
        {"mandalorian","Mandalorian","This is the Way. A beskar helmet, ingots for the forge, and a Creed to keep."},
        {"none","Undecided","Choose your role later (K), with nothing extra to start."}};
    /**
     * Starting alignment for each origin, matched to ORIGINS by index. Picking an origin
     * overwrites the alignment slider with this value.
     */
    static final int[] ORIGIN_ALIGN = {30, -30, 0, 10, -10, 0, 0, 0};

    private static final String HOME_INFO =
            "The normal overworld, with the galaxy's leftovers in it: droid and trooper patrols, "
          + "crash landings, Rebel hideouts, landmarks to find. The other worlds are a hyperspace jump away.";

    /**
     * Only the first two entries change settings in applyPreset. Custom is also what custom()
     * marks after a manual edit to planet, campaign or kit.
     */
    private static final String[][] PRESETS = {
        {"Story campaign", "The films in story order, with a starting kit. The full experience: the campaign takes you where the story happens."},
        {"Free play", "No campaign: your homeworld with Star Wars life in it, and the whole galaxy to explore at your own pace."},
        {"Custom", "Pick everything yourself below."}};

    private final Screen next;
    private int preset = 0;
    /**
     * These are indexes into PLANETS, ORIGINS, SagaMode.values() and Era.values(). The pickers
     * wrap them with floorMod so they stay in range, e.g. planet 0 stepped back gives floorMod(-1,
     * 31) = 30.
     */
    private int planet = 0, origin = 0, mode = 0, era = Era.IMPERIAL.ordinal();
    /**
     * Starts at the value for origin 0 so the slider agrees with the preselected origin.
     */
    private int alignment = ORIGIN_ALIGN[0];
    private float difficulty = 1.0f;
    private boolean kit = true;
    /**
     * An empty title tells init to show the selected origin's description on the first layout.
     */
    private String focusTitle = "", focusText = "";

    public JourneyScreen(Screen next) {
        super(Component.literal("Begin Your Journey"));
        this.next = next;
    }

    /**
     * At 520 pixels or more the panel gains a description column on the right. Below that, the
     * description is squeezed into two lines under the origin buttons.
     */
    private boolean wide() { return width >= 520; }
    private int panelW() { return wide() ? 500 : 316; }
    private int gap() { return height < 290 ? 22 : 24; }
    /**
     * Mirrors the vertical steps init takes: the preset and planet rows, two origin rows (plus 22
     * when narrow for the description lines), the campaign, era and slider rows, the bottom button
     * row, and the margins. With gap 24 on a wide screen that is 20+48+44+72+20+2 = 206.
     */
    private int panelH() { return 20 + (2 * gap()) + 44 + (wide() ? 0 : 22) + (3 * gap()) + 20 + 2; }
    private int left() { return width / 2 - panelW() / 2 + 8; }
    /**
     * Centres the panel, shifted down 10, but never higher than 24 or 32, so the heading drawn
     * above top() stays on screen.
     */
    private int top() { return Math.max(height < 290 ? 24 : 32, (height - panelH()) / 2 + 10); }

    /**
     * Story and Free play reset the planet to the homeworld and turn the kit on. Other settings,
     * including origin and era, are kept.
     */
    private void applyPreset(int p) {
        preset = p;
        SagaMode[] modes = SagaMode.values();
        if (p == 0) { mode = indexOf(modes, SagaMode.STORY); planet = 0; kit = true; }
        else if (p == 1) { mode = indexOf(modes, SagaMode.FREE); planet = 0; kit = true; }
        describe(PRESETS[p][0], PRESETS[p][1]);
    }

    /**
     * Compares by identity, which works for enum constants. A value that is not found falls back
     * to index 0.
     */
    private static int indexOf(Object[] all, Object v) {
        for (int i = 0; i < all.length; i++) if (all[i] == v) return i;
        return 0;
    }

    private void describe(String title, String text) { focusTitle = title; focusText = text; }
    private void custom() { preset = 2; }

    @Override
    protected void init() {
        if (focusTitle.isEmpty()) describe(ORIGINS[origin][1], ORIGINS[origin][2]);
        int x = left(), y = top(), w = 300;
        // --- quick starts ---
        for (int i = 0; i < PRESETS.length; i++) {
            final int idx = i;
            // Three 98-wide buttons placed 101 apart fill the 300-pixel control column, and the
            // selected preset gets a yellow marker.
            addRenderableWidget(new SWTheme.SWButton(x + i * 101, y, 98, 18,
                    Component.literal((i == preset ? "§e▶ " : "§f") + PRESETS[i][0]),
                    b -> { applyPreset(idx); rebuildWidgets(); }));
        }
        y += gap();
        // --- planet picker ---
        picker(x, y, w, "Start", PLANET_NAMES[planet],
                d -> { planet = Math.floorMod(planet + d, PLANETS.length); custom(); describePlanet(); });
        y += gap();
        // --- origin buttons ---
        for (int i = 0; i < ORIGINS.length; i++) {
            final int idx = i;
            // i % 4 picks the column and i / 4 the row, e.g. index 5 lands in column 1 of row 1.
            // Choosing an origin resets alignment to that origin's default but leaves the preset
            // selection alone.
            addRenderableWidget(new SWTheme.SWButton(x + (i % 4) * 76, y + (i / 4) * 22, 72, 20,
                    Component.literal((i == origin ? "§e▶ " : "§f") + ORIGINS[i][1]),
                    b -> { origin = idx; alignment = ORIGIN_ALIGN[idx]; describe(ORIGINS[idx][1], ORIGINS[idx][2]); rebuildWidgets(); }));
        }
        y += 44;
        // Narrow layouts leave this 22-pixel band free for the two description lines that render
        // draws at top + 2*gap + 45.
        if (!wide()) y += 22;
        // --- campaign + era pickers ---
        SagaMode[] modes = SagaMode.values();
        // Changing the campaign marks the preset as Custom, since both presets pick a campaign.
        picker(x, y, w, "Campaign", modes[mode].title, d -> {
            mode = Math.floorMod(mode + d, modes.length); custom();
            describe(modes[mode].title, modes[mode].description + " §7You can switch later in the Saga menu (M).");
        });
        y += gap();
        Era[] eras = Era.values();
        // The era is not part of any preset, so changing it does not switch to Custom.
        picker(x, y, w, "Era", eras[era].title, d -> {
            era = Math.floorMod(era + d, eras.length);
            describe(eras[era].title, eras[era].description + " §7Set once, for the whole world.");
        });
        y += gap();
        // --- sliders + kit ---
        addRenderableWidget(new Slider(x, y, 146, "Difficulty", 0.5f, 2.0f, difficulty, v -> difficulty = v));
        addRenderableWidget(new Slider(x + 154, y, 146, "Alignment", -100f, 100f, alignment, v -> alignment = Math.round(v)));
        // The two extra pixels separate the 20-high sliders from the bottom buttons.
        y += gap() + 2;
        addRenderableWidget(new SWTheme.SWButton(x, y, 98, 20,
                Component.literal("Kit: " + (kit ? "§aYes" : "§7No")),
                b -> { kit = !kit; custom(); describe("Starting kit", kit
                        ? "Your origin's gear plus a lightsaber or blaster, rations, a Galactic Datapad and the Quest Book."
                        : "Start with empty pockets."); rebuildWidgets(); }));
        // Skip clears pending, so a choice remembered earlier is not sent.
        SWTheme.SWButton skip = new SWTheme.SWButton(x + 101, y, 98, 20, Component.literal("Skip"),
                b -> { pending = null; go(); });
        skip.setTooltip(Tooltip.create(Component.literal(
                "Make a world with no journey choices (you can still pick an origin later).")));
        addRenderableWidget(skip);
        addRenderableWidget(new SWTheme.SWButton(x + 202, y, 98, 20, Component.literal("§eContinue ▶"),
                b -> { rememberChoice(); go(); }));
    }

    /**
     * Builds a ◀ / label / ▶ row. The label button steps forward, or backward with Shift held.
     * Each step passes -1 or +1 to the caller's IntConsumer and then rebuilds so the new value
     * shows.
     */
    private void picker(int x, int y, int w, String label, String value, java.util.function.IntConsumer step) {
        addRenderableWidget(new SWTheme.SWButton(x, y, 20, 20, Component.literal("◀"),
                b -> { step.accept(-1); rebuildWidgets(); }));
        addRenderableWidget(new SWTheme.SWButton(x + 22, y, w - 44, 20,
                Component.literal("§7" + label + ": §f" + value),
                b -> { step.accept(hasShiftDown() ? -1 : 1); rebuildWidgets(); }));
        addRenderableWidget(new SWTheme.SWButton(x + w - 20, y, 20, 20, Component.literal("▶"),
                b -> { step.accept(1); rebuildWidgets(); }));
    }

    private void describePlanet() {
        String id = PLANETS[planet];
        // The homeworld has its own text. Other planets look up their id in
        // PlanetTravelScreen.INFO and use its third column, turning " • " separators into
        // sentences, e.g. "A • B" becomes "A. B.". An id with no entry gets an empty description.
        if (id.equals("home")) { describe("Your homeworld", HOME_INFO); return; }
        for (String[] p : PlanetTravelScreen.INFO)
            if (p[0].equals(id)) { describe(PLANET_NAMES[planet], p[2].replace(" • ", ". ") + "."); return; }
        describe(PLANET_NAMES[planet], "");
    }

    /**
     * Turns the selected indexes into the string ids that the server payload carries.
     */
    private void rememberChoice() {
        pending = new Choice(PLANETS[planet], ORIGINS[origin][0], difficulty, alignment,
                kit, SagaMode.values()[mode].id, Era.values()[era].id);
    }

    /**
     * Sets ThemedScreens.bypassCreate before opening the next screen. Skip, Continue and closing
     * all leave through here.
     */
    private void go() { ThemedScreens.bypassCreate = true; minecraft.setScreen(next); }

    // --- rendering ---

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        SWTheme.starfield(g, width, height, 0);
        int x0 = width / 2 - panelW() / 2, y0 = top() - 10;
        SWTheme.panel(g, x0, y0, x0 + panelW(), y0 + panelH());
        // A one-pixel divider between the 300-pixel control column and the description column,
        // drawn only in the wide layout.
        if (wide()) g.fill(left() + 308, top(), left() + 309, top() + panelH() - 20, 0x502E5C88);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        SWTheme.heading(g, font, "Begin your journey", width / 2, top() - (height < 290 ? 22 : 26), SWTheme.YELLOW);
        if (!wide()) {
            // Narrow: the description line under the controls.
            var lines = font.split(Component.literal("§e" + focusTitle + ": §7" + focusText), 300);
            for (int i = 0; i < lines.size() && i < 2; i++)
                g.drawString(font, lines.get(i), left(), top() + 2 * gap() + 45 + i * 10, 0xFFFFFFFF);
            return;
        }
        // Wide: description panel on the right, journey summary below it.
        int cx = left() + 318, cy = top() + 2, cw = panelW() - 334;
        g.drawString(font, "§e" + focusTitle, cx, cy, 0xFFFFFFFF);
        var lines = font.split(Component.literal("§7" + focusText), cw);
        for (int i = 0; i < lines.size() && i < 11; i++)
            g.drawString(font, lines.get(i), cx, cy + 14 + i * 10, 0xFFFFFFFF);
        // The summary is anchored 72 pixels above the panel's bottom edge, so it moves with the
        // panel height.
        int sy = top() + panelH() - 72;
        g.drawString(font, "§8YOUR JOURNEY", cx, sy, 0xFFFFFFFF);
        g.drawString(font, "§f" + ORIGINS[origin][1] + " §7on §f" + PLANET_NAMES[planet], cx, sy + 11, 0xFFFFFFFF);
        g.drawString(font, "§7" + SagaMode.values()[mode].title, cx, sy + 21, 0xFFFFFFFF);
        g.drawString(font, "§7" + Era.values()[era].title, cx, sy + 31, 0xFFFFFFFF);
        g.drawString(font, "§7" + (kit ? "With a starting kit" : "No starting kit"), cx, sy + 41, 0xFFFFFFFF);
    }

    @Override
    public void onClose() { rememberChoice(); go(); }

    /** Difficulty / Alignment slider with live value text. */
    private static final class Slider extends SWTheme.SWSlider {
        final String label; final float min, max; final java.util.function.Consumer<Float> set;
        Slider(int x, int y, int w, String label, float min, float max, float v, java.util.function.Consumer<Float> set) {
            // The base slider holds a 0–1 fraction, e.g. difficulty 1.0 in 0.5–2.0 starts at
            // 0.5/1.5 ≈ 0.333, and alignment 30 in -100–100 starts at 0.65.
            super(x, y, w, 20, (v - min) / (max - min));
            this.label = label; this.min = min; this.max = max; this.set = set; updateMessage();
        }
        /**
         * Maps the 0–1 fraction back onto min..max.
         */
        float v() { return min + (float) value * (max - min); }
        @Override protected void updateMessage() {
            float v = v();
            // Alignment reads Light at 20 or more, Dark at -20 or less, and Gray in between.
            setMessage(Component.literal(label.equals("Alignment")
                ? "Alignment: " + (v >= 20 ? "§bLight " : v <= -20 ? "§cDark " : "§eGray ") + Math.round(v)
                : String.format(java.util.Locale.ROOT, "Difficulty: ×%.2f", v)));
        }
        @Override protected void applyValue() {
            // Alignment is rounded to a whole number and difficulty to steps of 0.05, e.g. 1.234
            // becomes round(24.68)/20 = 1.25.
            set.accept(label.equals("Alignment") ? (float) Math.round(v()) : Math.round(v() * 20f) / 20f);
        }
    }

    /**
     * Takes and clears pending before sending, so each remembered choice is sent at most once.
     * With no pending choice it does nothing.
     */
    public static void sendPending() {
        if (pending == null) return;
        Choice c = pending; pending = null;
        PacketDistributor.sendToServer(new StarWarsNetwork.StartJourneyPayload(
                c.planet(), c.origin(), c.difficulty(), c.alignment(), c.kit(), c.mode(), c.era()));
    }

}
