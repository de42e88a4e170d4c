/*
 * Shows six origin buttons in two columns. A click sends that origin's id to the server and
 * returns to the parent screen, with no confirmation step. render() draws each origin's
 * description under its button using the same grid arithmetic as init(), and shows the current
 * species from the local ForceData.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One-time species choice; the selected id is sent to the server.
 */
public class SpeciesSelectionScreen extends Screen {

    private final Screen parent;

    /**
     * Each row holds the id sent to the server, the button label, and the description drawn under
     * the button.
     */
    private static final String[][] OPTIONS = {
            {"human",   "Human",    "Adaptable: +10% Force experience"},
            {"togruta", "Togruta",  "Agile: faster movement and Force recovery"},
            {"twilek",  "Twi'lek",  "Diplomat: settlement supplies count double"},
            {"zabrak",  "Zabrak",   "Heat-hardened: resistant to Mustafar"},
            {"wookiee", "Wookiee",  "Mighty: natural strength"},
            {"chiss",   "Chiss",    "Tactician: superior low-light vision"},
    };

    public SpeciesSelectionScreen(Screen parent) {
        super(Component.literal("Choose Origin"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Columns are 160 px apart and rows 42 px apart, leaving room under each 20 px button for
        // the description at +23. Six options fill three rows, the last at y + 84, so BACK at y +
        // 138 clears its description.
        int x = width / 2 - 155, y = height / 2 - 90;
        for (int i = 0; i < OPTIONS.length; i++) {
            // A per-iteration final copy, so each button's lambda captures its own row.
            final String[] o = OPTIONS[i];
            addRenderableWidget(Button.builder(Component.literal(o[1]), b -> choose(o[0]))
                    .bounds(x + (i % 2) * 160, y + (i / 2) * 42, 150, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("BACK"), b -> minecraft.setScreen(parent))
                .bounds(width / 2 - 40, y + 138, 80, 20).build());
    }

    /**
     * No client-side check that a species is already set. The server receives every choice.
     */
    private void choose(String id) {
        PacketDistributor.sendToServer(new StarWarsNetwork.SelectSpeciesPayload(id));
        minecraft.setScreen(parent);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fillGradient(0, 0, this.width, this.height, 0xF0040911, 0xF00C1724);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Must match init()'s origin, or the descriptions drift away from their buttons.
        int x = width / 2 - 155, y = height / 2 - 90;
        g.drawCenteredString(font, "CHOOSE YOUR ORIGIN", width / 2, y - 24, 0xFF55DFFF);
        // With no player, "unselected" is shown instead of reading ForceData.
        String current = minecraft.player == null ? "unselected" : ForceData.get(minecraft.player).getSpecies();
        g.drawCenteredString(font, "This choice is permanent • Current: " + current, width / 2, y - 12, 0xFF9BB0C4);
        for (int i = 0; i < OPTIONS.length; i++) {
            g.drawString(font, OPTIONS[i][2], x + (i % 2) * 160, y + (i / 2) * 42 + 23, 0xFF9FB4C8, false);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
