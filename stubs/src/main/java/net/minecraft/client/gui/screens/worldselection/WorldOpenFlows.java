// Stand-in for the Minecraft/NeoForge host: WorldOpenFlows.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    public void hostStart(String levelId) { minecraft.worldStarter.accept(levelId); }

    /**
     * Only the seed is kept and the other arguments are ignored, unlike Minecraft, which builds
     * the new world from them.
     */
    public <P, D> void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options, Function<P, D> dimensions, Screen lastScreen) {
        minecraft.hostSeed = options.seed();
        hostStart(levelName);
    }

    public void openWorld(String levelId, Runnable onFail) { hostStart(levelId); }
}
