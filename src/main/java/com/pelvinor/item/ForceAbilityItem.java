/*
 * Defines a held item bound to one Force power. On the server, use passes the player and that
 * power to Combat.cast, while the client only gets the success result.
 */
package com.pelvinor.item;

import com.pelvinor.combat.Combat;
import com.pelvinor.force.ForcePowers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A Force power held in the hand: using it casts the power. Combat.cast keeps the cooldown,
 * energy and unlock checks.
 */
public class ForceAbilityItem extends Item {

    /**
     * Maps each item variant to the ForcePowers value it casts.
     */
    public enum Ability {
        PUSH(ForcePowers.PUSH),
        PULL(ForcePowers.PULL),
        HEAL(ForcePowers.HEAL),
        CHOKE(ForcePowers.CHOKE);

        public final ForcePowers power;

        Ability(ForcePowers power) {
            this.power = power;
        }
    }

    private final Ability ability;

    public ForceAbilityItem(Ability ability) {
        super(new Properties().stacksTo(1));
        this.ability = ability;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Casts only on the server. The client still returns success, which makes the hand swing.
        if (player instanceof ServerPlayer sp) Combat.cast(sp, ability.power);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
