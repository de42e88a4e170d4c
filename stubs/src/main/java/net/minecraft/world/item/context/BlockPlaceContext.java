// Stand-in for the Minecraft/NeoForge host: BlockPlaceContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        // Uses the context-free canBeReplaced, whereas the game passes this context so that, for
        // example, a slab can accept a matching slab item.
        replaceClicked = ctx.getLevel().getBlockState(ctx.getHitResult().getBlockPos()).canBeReplaced();
        relativePos = ctx.getHitResult().getBlockPos().relative(ctx.getHitResult().getDirection());
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return getLevel().getBlockState(getClickedPos()).canBeReplaced(); }
}
