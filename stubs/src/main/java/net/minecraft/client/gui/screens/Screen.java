// Stand-in for the Minecraft/NeoForge host: Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    protected final List<AbstractWidget> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        clearWidgets();
        if (ClientHooks.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget)).isCanceled()) return;
        init();
        ClientHooks.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    protected void init() {}

    public void tick() {}

    public void added() {}

    public void removed() {}

    public void onClose() { minecraft.setScreen(null); }

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    public List<? extends GuiEventListener> children() { return children; }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    private void addEventWidget(GuiEventListener widget) {
        if (widget instanceof AbstractWidget w) renderables.add(w);
        children.add(widget);
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
        renderables.remove(widget);
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : new ArrayList<>(renderables)) w.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only posts the event; Minecraft also draws a background first.
        ClientHooks.post(new ScreenEvent.BackgroundRendered(this, g));
    }

    public void renderTransparentBackground(GuiGraphics g) {}

    /**
     * Always false here; Minecraft reads the live shift key.
     */
    public static boolean hasShiftDown() { return false; }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Every child may take the key, in order; Minecraft passes it only to the focused child
        // and adds Tab navigation.
        for (GuiEventListener c : new ArrayList<>(children)) if (c.keyPressed(key, scanCode, modifiers)) return true;
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks do not move focus to the child, as Minecraft's do.
        for (GuiEventListener c : new ArrayList<>(children)) if (c.mouseClicked(mouseX, mouseY, button)) return true;
        return false;
    }
}
