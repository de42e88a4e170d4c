// Stand-in for the Minecraft/NeoForge host: GuiEventListener.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    default boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    default boolean keyPressed(int key, int scanCode, int modifiers) { return false; }
    default boolean keyReleased(int key, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char c, int modifiers) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
    /**
     * Minecraft leaves setFocused and isFocused abstract; here they default to no-op and false.
     */
    default void setFocused(boolean focused) {}
    default boolean isFocused() { return false; }
}
