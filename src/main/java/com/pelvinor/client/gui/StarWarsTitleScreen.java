/*
 * Builds a custom main menu. On init it starts a one-time asynchronous scan of saved worlds, fits
 * a logo and a centred column of buttons to the window, and adds a Continue button when a loadable
 * world was found. The scan result is kept in static fields, so it survives new instances of the
 * screen. rescan() clears the flag so the next init scans again, and the scan callback rebuilds
 * the widgets if this screen is still the open one. Each frame draws a starfield whose speed
 * depends on hover and button presses, then the animated logo, a fading subtitle and a rotating
 * tip, all timed from construction.
 */
package com.pelvinor.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/** Themed title screen: opening crawl with moving starfield and a rolling tip of the day. */
public class StarWarsTitleScreen extends Screen {
    /**
     * Tips are shown one at a time at the bottom of the screen. render picks the index from
     * elapsed time modulo the array length, so adding entries only lengthens the rotation.
     */
    private static final String[] TIPS = {
            "Press H on foot to call your ship. It flies in and lands beside you.",
            "Every landmark you discover becomes a fast-travel point: Datapad > Travel.",
            "Stuck? Press Y and the tracker lays a trail to your objective.",
            "The compass at the top of the screen marks your objective, your ship and where you fell.",
            "Replay any film chapter from the Saga menu (M). Earn all four medals for a Gold Saga Medal.",
            "Hold G to raise your lightsaber guard. Time it right to parry and reflect blaster bolts.",
            "Stray astromechs turn up near crash sites. Give one durasteel or redstone and it's yours.",
            "Found a Rebel hideout? The X-wing parked outside is yours if you can fly it.",
            "Press K to pick your squad role, U for lightsaber forms, N for the skill tree.",
            "Right-click a ship to board it, shift + right-click to walk aboard ships with an interior.",
            "Jobs on mission boards pay credits and reputation, and show up on your compass.",
            "Your homeworld has its own Star Wars life: patrols, crash landings and landmarks to find."};

    /**
     * Construction time in milliseconds. Every animation in render is timed from here, so each new
     * instance restarts the logo, subtitle and tip sequence.
     */
    private final long opened = System.currentTimeMillis();
    /**
     * Set when a navigation button is pressed, which drives the starfield at full speed. init
     * clears it, so a resize or a return to this screen calms the background again.
     */
    private boolean jumping;
    private boolean showTip;
    /**
     * Layout computed in init and read in render: logoY and logoW place the logo, and buttonsY is
     * the top of the button column.
     */
    private int logoY, logoW, buttonsY;

    /**
     * Static so every instance shares the asynchronous scan result. Null means no world qualified
     * or no scan has finished yet.
     */
    private static net.minecraft.world.level.storage.LevelSummary latest;
    /**
     * Set before the scan completes, so another init during a running scan does not start a second
     * one. Only rescan() clears it.
     */
    private static boolean scanned;

    /** Makes the next opening of the screen scan the saved worlds again. */
    public static void rescan() { scanned = false; }

    public StarWarsTitleScreen() {
        super(Component.literal("StarWCraft"));
    }

    /** Find the most recently played, loadable singleplayer world (async, cached). */
    private void scanWorlds() {
        // The level source comes from minecraft, so the scan is skipped until the screen is
        // attached to a client.
        if (scanned || minecraft == null) return;
        scanned = true;
        try {
            var src = minecraft.getLevelSource();
            // The summaries arrive on another thread. The loop skips locked, disabled, unplayable
            // and conversion-needing worlds and keeps the largest last-played time, so times 100
            // and 250 leave the 250 world.
            src.loadLevelSummaries(src.findLevelCandidates()).thenAccept(list -> {
                net.minecraft.world.level.storage.LevelSummary best = null;
                for (var s : list) {
                    if (s.isLocked() || s.isDisabled() || !s.primaryActionActive()
                            || s.requiresManualConversion()) continue;
                    if (best == null || s.getLastPlayed() > best.getLastPlayed()) best = s;
                }
                var found = best;
                // minecraft.execute hands the result back to the client thread, where widgets may
                // be changed. rebuildWidgets re-runs init so the Continue button appears, but only
                // while this instance is still the open screen.
                minecraft.execute(() -> {
                    latest = found;
                    if (minecraft.screen == this) rebuildWidgets();
                });
            });
        } catch (Exception ignored) {}
    }

    @Override
    protected void init() {
        // Cleared on every init so the starfield is calm again after a resize or on return to this
        // screen.
        jumping = false;
        scanWorlds();
        // Tips need vertical room. Below 300 scaled pixels they are hidden, and the footer reserve
        // shrinks from 50 to 24.
        showTip = height >= 300;
        int footer = showTip ? 50 : 24;
        // Height of the button column: five 20-pixel rows, three 4-pixel gaps and a 10-pixel gap
        // before the last row, giving 122. Another 24 is added when the Continue row exists.
        int stack = (latest != null ? 24 : 0) + 20 + 4 + 20 + 4 + 20 + 4 + 20 + 10 + 20;
        // The logo starts at 62% of the width, at least 220 and at most the width minus 40.
        logoW = Math.min(width - 40, Math.max(220, (int) (width * 0.62f)));
        // The logo width is then capped so its height, at the logo's 1094:176 aspect ratio, fits
        // what remains after footer, buttons and 34 pixels of spacing. The cap never goes below
        // 90.
        logoW = Math.min(logoW, Math.max(90, (height - footer - stack - 34) * 1094 / 176));
        int logoH = logoW * 176 / 1094;
        // Worked example at 854x480 with no Continue button: logoW 529, logoH 85 and free
        // 480-50-122-85-18=205. That gives logoY 68 and buttonsY 68+85+16+68=237, so a third of
        // the spare height sits above the logo and a third below it.
        int free = Math.max(0, height - footer - stack - logoH - 18);
        logoY = Math.max(6, free / 3);
        buttonsY = logoY + logoH + 16 + free / 3;
        // Half-width buttons are (210-6)/2=102 pixels wide, so a pair with a 6-pixel gap fills the
        // 210-pixel column.
        int w = 210;
        int x = width / 2 - w / 2;
        int y = buttonsY;
        int half = (w - 6) / 2;
        if (latest != null) {
            // Captured so the button opens the world found at this init, even if a later scan
            // replaces latest.
            var last = latest;
            var cont = new SWTheme.SWButton(x, y, w, 20,
                    Component.literal("§eContinue: §f" + font.plainSubstrByWidth(last.getLevelName(), w - 90)),
                    b -> {
                        jumping = true;
                        // Clearing the scan flag before leaving lets the next title screen pick up
                        // the new last-played order.
                        rescan();
                        minecraft.createWorldOpenFlows().openWorld(last.getLevelId(),
                                () -> minecraft.setScreen(new StarWarsTitleScreen()));
                    });
            cont.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    Component.literal("Jump straight back into the world you played last.")));
            addRenderableWidget(cont);
            y += 24;
        }
        // New Game and Load Game also clear the scan flag, because either can create or change
        // worlds before the player returns here.
        add(x, y, half, "New Game", () -> {
            rescan();
            net.minecraft.client.gui.screens.worldselection.CreateWorldScreen.openFresh(minecraft, this);
        });
        add(x + w - half, y, half, "Load Game", () -> {
            rescan();
            minecraft.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(this));
        });
        add(x, y + 24, w, "Multiplayer", () ->
                minecraft.setScreen(new net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen(this)));
        add(x, y + 48, half, "Mods", () ->
                minecraft.setScreen(new net.neoforged.neoforge.client.gui.ModListScreen(this)));
        add(x + w - half, y + 48, half, "Options", () ->
                minecraft.setScreen(new net.minecraft.client.gui.screens.options.OptionsScreen(this, minecraft.options)));
        add(x, y + 72, half, "Codex", () -> minecraft.setScreen(new CodexScreen()));
        add(x + w - half, y + 72, half, "SW Settings", () -> minecraft.setScreen(new SettingsScreen(this)));
        // The button's action is the link-confirmation handler, so the link opens only after the
        // player confirms it.
        var chat = new SWTheme.SWButton(x, y + 102, half, 20, Component.literal("§b✦ Chat Server"),
                net.minecraft.client.gui.screens.ConfirmLinkScreen.confirmLink(this, CHAT_SERVER, true));
        chat.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.literal(
                "Join the StarWCraft community: news, help, screenshots and friends to play with.\n§7"
                        + CHAT_SERVER.replace("https://", ""))));
        addRenderableWidget(chat);
        addRenderableWidget(new SWTheme.SWButton(x + w - half, y + 102, half, 20, Component.literal("Quit Game"),
                b -> minecraft.stop()));
        addRenderableWidget(new SWTheme.SWButton(width - 86, height - 20, 82, 16,
                Component.literal("Classic menu"), b -> {
                    ThemedScreens.bypassTitle = true;
                    minecraft.setScreen(new TitleScreen());
                }));
    }

    /**
     * Every button made here sets jumping before running its action, so the starfield speeds up
     * for whatever screen change follows.
     */
    private void add(int x, int y, int w, String label, Runnable go) {
        addRenderableWidget(new SWTheme.SWButton(x, y, w, 20, Component.literal(label), b -> {
            jumping = true;
            go.run();
        }));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Hover is detected by label text: starts with "New Game" or contains "Continue". Renaming
        // those buttons removes the slow drift effect.
        boolean hoverPlay = children().stream().anyMatch(c -> c instanceof SWTheme.SWButton b
                && b.isHovered() && (b.getMessage().getString().startsWith("New Game")
                || b.getMessage().getString().contains("Continue")));
        // Starfield speed is 1 while jumping, 0.18 while a play button is hovered, and 0
        // otherwise.
        SWTheme.starfield(g, width, height, jumping ? 1f : (hoverPlay ? 0.18f : 0f));
        // Soft vignette so text stays readable over busy space backgrounds
        g.fillGradient(0, height - 40, width, height, 0, 0x90000000);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        float t = (System.currentTimeMillis() - opened) / 1000f;
        // The logo animates with progress t/1.2 and returns its drawn height, which places the
        // subtitle just below it.
        int h = SWTheme.logo(g, width / 2, logoY, logoW, t / 1.2f);
        // Subtitle alpha ramps from 0 at 0.8 s to 255 at 2.0 s, so t=1.4 gives 127. Text at alpha
        // 8 or below is not drawn.
        int a = (int) (Math.max(0, Math.min(1, (t - 0.8f) / 1.2f)) * 255);
        if (a > 8) g.drawCenteredString(font, "A long time ago in a galaxy far, far away...",
                width / 2, logoY + h + 4, (a << 24) | 0x6FD0FF);

        // Rolling tip of the day
        float cycle = 7f;
        // Each tip gets a 7-second slot, offset by 2 s, fading in over the first 0.6 s and out
        // over the last 0.6 s. For t=10: t+2=12, phase 5, index 1 and fade 1, so alpha is 200.
        float phase = (t + 2f) % cycle;
        int tip = (int) ((t + 2f) / cycle) % TIPS.length;
        float fade = Math.min(1f, Math.min(phase / 0.6f, (cycle - phase) / 0.6f));
        int ta = (int) (Math.max(0, fade) * 200);
        // No tip is shown during the first 1.5 s. At that point the phase is 3.5, so tip 0 appears
        // already fully opaque.
        if (showTip && ta > 8 && t > 1.5f) {
            String s = "§eTip: §f" + TIPS[tip];
            // Wrapped to at most 420 pixels, or the width minus 24, and capped at two lines. The
            // last line always sits at height-32, so a two-line tip starts at height-42.
            var lines = font.split(Component.literal(s), Math.min(width - 24, 420));
            for (int i = 0; i < lines.size() && i < 2; i++)
                g.drawCenteredString(font, lines.get(i), width / 2,
                        height - 32 - (Math.min(lines.size(), 2) - 1 - i) * 10, (ta << 24) | 0xFFFFFF);
        }

        // Looks up the version of the "pelvinor" mod container, falling back to an empty string
        // when it is absent.
        String ver = net.neoforged.fml.ModList.get().getModContainerById("pelvinor")
                .map(c -> c.getModInfo().getVersion().toString()).orElse("");
        g.drawString(font, "StarWCraft " + ver + "  •  Minecraft "
                + net.minecraft.SharedConstants.getCurrentVersion().getName(), 6, height - 18, 0x90FFFFFF, true);
        g.drawString(font, "§7Made by §eOuter Rim Games §8• §7not affiliated with Lucasfilm", 6, height - 9, 0xB0FFFFFF, false);
    }

    /**
     * Escape does nothing here, and the game is not paused while this screen is shown.
     */
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }

    /** Community chat invite link. */
    public static final String CHAT_SERVER = "https://chat.example/i/STARWARS";
}
