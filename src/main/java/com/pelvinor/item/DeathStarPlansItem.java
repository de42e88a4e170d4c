/*
 * On the server, sends the holder a lore line and, when the Deep Space level exists, the exhaust
 * port's coordinates from DeathStar.exhaustPort, then puts the item on a 40-tick cooldown. The
 * client returns success at once and sends nothing.
 */
package com.pelvinor.item;

import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.deathstar.DeathStar;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Recovered Death Star plans. Using them prints the exhaust-port coordinates
 * in Deep Space.
 */
public class DeathStarPlansItem extends Item {

    public DeathStarPlansItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Messages and the cooldown are handled on the server only; the client result only plays
        // the use.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        player.sendSystemMessage(Component.literal(
                "\u00a7b[Plans] \u00a77A small thermal exhaust port, right below the main port, leads directly to the reactor system."));
        var server = level.getServer();
        // getLevel returns null when no level with that key exists, and then only the lore line is
        // sent.
        ServerLevel space = server.getLevel(ModDimensions.SPACE);
        if (space != null) {
            BlockPos port = DeathStar.exhaustPort(space);
            player.sendSystemMessage(Component.literal(
                    "\u00a7e\u00bb Exhaust port: \u00a7f" + port.getX() + " " + port.getY() + " " + port.getZ()
                            + " \u00a77(Deep Space, south face of the trench). \u00a78Fly a starfighter in close and hold LMB for a charged shot."));
        }
        // 40 ticks is two seconds. The cooldown applies even when no coordinates were sent, so the
        // messages repeat at most once per two seconds.
        player.getCooldowns().addCooldown(this, 40);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.literal("\u00a77Technical readout of the DS-1 Orbital Battle Station"));
        tip.add(Component.literal("\u00a78Use to study the schematics"));
    }
}
