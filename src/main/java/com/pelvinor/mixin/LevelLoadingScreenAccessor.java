/*
 * Mixin accessor that lets other code read LevelLoadingScreen's progressListener field, the
 * listener that stores chunk loading progress.
 */
package com.pelvinor.mixin;

import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.server.level.progress.StoringChunkProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the StoringChunkProgressListener of vanilla's level-loading screen. */
@Mixin(LevelLoadingScreen.class)
public interface LevelLoadingScreenAccessor {
    @Accessor("progressListener")
    StoringChunkProgressListener pelvinor$progress();
}
