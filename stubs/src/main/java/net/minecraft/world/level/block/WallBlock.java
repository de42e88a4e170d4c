// Stand-in for the Minecraft/NeoForge host: WallBlock.
package net.minecraft.world.level.block;

/**
 * No state properties, unlike Minecraft's wall.
 */
public class WallBlock extends Block {
    public WallBlock(Properties properties) {
        super(properties);
    }
}
