// Stand-in for the Minecraft/NeoForge host: BucketItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) { super(properties); this.content = content; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Only water buckets place fluid here. Vanilla handles every fluid, and empty buckets, in
        // use through a ray trace.
        if (content != Fluids.WATER) return super.useOn(ctx);
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        if (!level.getBlockState(pos).canBeReplaced()) pos = pos.relative(ctx.getClickedFace());
        if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            level.setBlock(pos, Blocks.WATER.defaultBlockState(), 11);
            if (ctx.getPlayer() != null && !ctx.getPlayer().getAbilities().instabuild) ctx.getPlayer().setItemInHand(ctx.getHand(), new ItemStack(Items.BUCKET));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
