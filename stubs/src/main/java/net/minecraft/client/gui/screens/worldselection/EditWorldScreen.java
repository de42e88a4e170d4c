// Stand-in for the Minecraft/NeoForge host: EditWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditWorldScreen extends Screen {
    protected EditWorldScreen(Component title) { super(title); }
}
