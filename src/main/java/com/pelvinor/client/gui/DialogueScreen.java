/*
 * Shows one node of a server-driven conversation and sends the player's answer back. show opens a
 * screen per received payload, and an empty dialogue id closes it instead. Text appears at two
 * characters per tick. While it is typing, a click or key first completes the text, and only a
 * later action sends a DialogueChoicePayload. The answered flag allows one reply per screen, so
 * the next payload from the server brings a new screen.
 */
package com.pelvinor.client.gui;

import com.pelvinor.network.StarWarsNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * KotOR-style dialogue: the speaker's portrait, name and current line, with
 * the player's replies below. Typewriter text reveal; clicking or SPACE
 * finishes/continues. Closes itself when the server sends an empty payload.
 */
public class DialogueScreen extends Screen {
    private final StarWarsNetwork.DialoguePayload line;
    /**
     * Ticks since the screen opened; drives the typewriter reveal and the blip sound.
     */
    private int ticks;
    /**
     * Set by the first reply sent, after which pick does nothing.
     */
    private boolean answered;

    private int top, panelH, rowH;
    private static final int PORTRAIT = 32;

    private DialogueScreen(StarWarsNetwork.DialoguePayload line) {
        super(Component.literal(line.speaker()));
        this.line = line;
    }

    /**
     * An empty payload closes the screen only if a DialogueScreen is showing, so it leaves any
     * other open screen alone.
     */
    public static void show(StarWarsNetwork.DialoguePayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (p.dialogue().isEmpty()) {
            if (mc.screen instanceof DialogueScreen) mc.setScreen(null);
            return;
        }
        mc.setScreen(new DialogueScreen(p));
    }

    /**
     * Two characters per tick, capped at the text length: a 50-character line is fully shown after
     * 25 ticks.
     */
    private int typed() { return Math.min(line.text().length(), ticks * 2); }
    private boolean typing() { return typed() < line.text().length(); }

    @Override
    protected void init() {
        int n = line.choices().size();
        int bw = Math.min(300, width - 40);
        int x = (width - bw) / 2;

        // Panel height grows with the line length so long text never overflows.
        int textLines = font.split(Component.literal(line.text()), bw - PORTRAIT - 8).size();
        // The panel is at least the 32-pixel portrait plus 4, otherwise 13 pixels for the name
        // plus 9 per wrapped line: 5 lines give 58. With height 240, three choices (54 px) and
        // panelH 58, top = 240-14-54-10-58 = 104.
        panelH = Math.max(PORTRAIT + 4, 13 + textLines * 9);
        rowH = 18;
        int below = n == 0 ? 22 : n * rowH;
        top = Math.max(8, height - 14 - below - 10 - panelH);
        // Still too tall (many long choices) → compress the rows instead of
        // overlapping the panel.
        if (top + panelH + 10 + below > height - 12) {
            // Only reached when top was clamped to 8. Rows shrink to fit the remaining height, but
            // never below 12 pixels, and Math.max guards the division when there are no choices.
            rowH = Math.max(12, (height - 14 - top - panelH - 10) / Math.max(1, n));
        }
        int y = top + panelH + 10;
        if (n == 0) {
            addRenderableWidget(SWTheme.button(x + bw - 90, y, 90, 18,
                    Component.literal("Continue ▶"), b -> pick(-1)));
            return;
        }
        for (int i = 0; i < n; i++) {
            int idx = i;
            // Expects tags to have an entry for every choice: "light" gets an aqua sun mark,
            // "dark" a red moon, and anything else a grey arrow.
            String tag = line.tags().get(i);
            String mark = tag.equals("light") ? "§b☀ " : tag.equals("dark") ? "§c☾ " : "§7» ";
            Button b = SWTheme.button(x, y + i * rowH, bw, rowH - 2,
                    Component.literal((i + 1) + ". " + mark + "§f" + line.choices().get(i)),
                    btn -> pick(idx));
            addRenderableWidget(b);
        }
    }

    private void pick(int choice) {
        if (answered) return;
        // Choice -1 means continue and -2 means leave. While text is still typing, any choice
        // except -2 only completes the text, because setting ticks to the length makes typed()
        // equal the length. ESC therefore sends its reply even mid-line.
        if (typing() && choice != -2) { ticks = line.text().length(); return; }
        answered = true;
        PacketDistributor.sendToServer(
                new StarWarsNetwork.DialogueChoicePayload(line.dialogue(), line.node(), choice));
        Minecraft.getInstance().getSoundManager()
                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f));
    }

    @Override
    public void tick() {
        ticks++;
        if (ticks % 3 == 0 && typing()) {
            Minecraft.getInstance().getSoundManager()
                    .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                            .forUI(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_HAT.value(), 1.8f, 0.08f));
        }
        // Choice buttons stay disabled until typing ends. With no choices, the Continue button
        // stays active, so clicking it mid-line skips the typing through pick.
        for (var w : children()) if (w instanceof Button b) b.active = !typing() || line.choices().isEmpty();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Key codes: 256 is ESC, 32 SPACE, 257 ENTER, and 49 to 52 are the top-row digits 1 to 4.
        // Digit keys pressed during typing fall through to the default handling.
        if (key == 256) { pick(-2); onClose(); return true; }   // ESC closes
        if (key == 32 || key == 257) {                          // SPACE / ENTER
            if (typing()) ticks = line.text().length();
            else if (line.choices().isEmpty()) pick(-1);
            return true;
        }
        if (key >= 49 && key <= 52 && !typing()) {              // 1-4
            int i = key - 49;
            if (i < line.choices().size()) pick(i);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Returning false keeps the game running behind the dialogue in singleplayer.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Light screen-bottom fade so the world stays visible.
        g.fillGradient(0, height / 2, width, height, 0x00000000, 0xC0000000);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        int bw = Math.min(300, width - 40);
        int x = (width - bw) / 2;
        SWTheme.panel(g, x - 6, top - 6, x + bw + 6, top + panelH + 2);
        // Portrait — colour-framed swatch with the head texture drawn on top
        // when there is one; 64-wide textures also get their overlay layer.
        g.fill(x - 1, top - 1, x + PORTRAIT + 1, top + PORTRAIT + 1, 0xFF000000 | (line.color() & 0xFFFFFF));
        g.fill(x, top, x + PORTRAIT, top + PORTRAIT, 0xFF0A1420);
        if (!line.portrait().isEmpty()) {
            net.minecraft.resources.ResourceLocation tex = net.minecraft.resources.ResourceLocation.parse(line.portrait());
            int tw = Math.max(1, line.texW());
            // A size-by-size region at u, v of a square texture tw pixels wide is scaled into the
            // 32-pixel box; Math.max keeps a zero texW from becoming a zero texture size.
            g.blit(tex, x, top, PORTRAIT, PORTRAIT, line.u(), line.v(), line.size(), line.size(), tw, tw);
            // For 64-wide textures, a second layer is drawn from 32 pixels to the right of the
            // first region.
            if (tw == 64) g.blit(tex, x, top, PORTRAIT, PORTRAIT, line.u() + 32, line.v(), line.size(), line.size(), tw, tw);
        }
        int tx = x + PORTRAIT + 8;
        int tw = bw - PORTRAIT - 8;
        g.drawString(font, line.speaker(), tx, top, 0xFF000000 | (line.color() & 0xFFFFFF), true);
        // Only the revealed prefix is wrapped, again every frame, at the text column width.
        List<FormattedCharSequence> lines = font.split(
                Component.literal(line.text().substring(0, typed())), tw);
        int y = top + 11;
        for (FormattedCharSequence l : lines) { g.drawString(font, l, tx, y, 0xFFDDE8F4, false); y += 9; }
        if (!typing()) {
            String hint = line.choices().isEmpty() ? "§8[SPACE] continue  [ESC] leave" : "§8[1-4] choose  [ESC] leave";
            g.drawString(font, hint, x, height - 10, 0xFFFFFFFF, false);
        }
    }
}
