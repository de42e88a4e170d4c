// Stand-in for the Minecraft/NeoForge host: LevelLoadingScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.progress.StoringChunkProgressListener;

public class LevelLoadingScreen extends Screen {
    /**
     * Kept but never drawn here.
     */
    private final StoringChunkProgressListener progressListener;

    public LevelLoadingScreen(StoringChunkProgressListener progressListener) {
        super(Component.empty());
        this.progressListener = progressListener;
    }
}
