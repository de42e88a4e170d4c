/*
 * Runs one bounty contract per player, stored as a compound in the player's persistent data under
 * KEY. interact first checks that the player is on the Mandalorian path. It then pays out a
 * finished contract, reports where a live mark is, or replaces a lost mark with a freshly spawned
 * one. onKill sets Done when the killed entity's UUID matches the stored Target, and target
 * exposes that UUID. The expected flow is interact to issue a contract, onKill to complete it,
 * then interact again to collect and clear it.
 */
package com.pelvinor.entity;

import com.pelvinor.economy.Credits;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.structure.Build;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Bounty Board: a broker running contracts for the Mandalorian path — pays out in
 *  credits plus beskar. One contract at a time; the mark is a Mandalorian or Boba Fett
 *  spawned some distance from the broker. */
public final class BountyBoard {
    private BountyBoard() {}

    /**
     * The compound under this key holds Target (the mark's UUID), Name, Reward and, once the mark
     * is killed, Done.
     */
    private static final String KEY = "pelvinor_bounty";
    private static final String[] NAMES = {
        "Greeata the Slicer", "Vukorra Mek", "Dengar's Cousin", "Kraal Dosh",
        "Ziro's Enforcer", "Bossk's Rival", "Tobbi Venn", "Sarn Vok the Deserter"
    };

    /** The bounty board only deals with people walking the Mandalorian path: committed to
     *  the Independent creed, or wearing Mandalorian armor. */
    public static boolean onMandoPath(Player p) {
        var d = ForceData.get(p);
        // Counts any completed quest whose id starts with "neutral".
        boolean independent = d.getCompletedQuests().stream().anyMatch(q -> q.startsWith("neutral"));
        boolean beskar = p.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.MANDALORIAN_HELMET.get())
            || p.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.MANDALORIAN_CHESTPLATE.get());
        return independent || beskar;
    }

    /** Right-click the broker. Server-side. */
    public static InteractionResult interact(AllyNpcEntity broker, Player player) {
        // Client calls and non-server players get SUCCESS with no side effects.
        if (!(player instanceof ServerPlayer sp) || !(broker.level() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        String brokerPrefix = "§a[Bounty Broker] §f";
        if (!onMandoPath(sp)) {
            sp.sendSystemMessage(Component.literal(brokerPrefix
                + "Contracts are for hunters. Come back in beskar, or once you've walked your own path. §7(Wear Mandalorian armor or complete an Independent trial.)"));
            return InteractionResult.SUCCESS;
        }
        // With no contract stored this reads as an empty compound, so Done is false, there is no
        // Target, and a new contract is issued.
        CompoundTag b = sp.getPersistentData().getCompound(KEY);
        if (b.getBoolean("Done")) {
            int reward = b.getInt("Reward");
            // Reward is 6 to 15. Example: reward 9 gives 1 + 9/4 = 3 beskar (integer division) and
            // 225 credits.
            sp.addItem(new ItemStack(ModItems.BESKAR_INGOT.get(), 1 + reward / 4));
            Credits.give(sp, reward * 25, "bounty contract");
            var d = ForceData.get(sp);
            d.addXp(120);
            d.recordStoryProgress("bounties_claimed", 1);
            d.save(sp);
            // Clearing the key makes the next interaction issue a new contract.
            sp.getPersistentData().remove(KEY);
            sp.sendSystemMessage(Component.literal(brokerPrefix + "Clean work. Here's your cut: §6"
                + (reward * 25) + " credits§f and beskar. This is the Way."));
            level.playSound(null, broker.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1f, 0.7f);
            return InteractionResult.SUCCESS;
        }
        if (b.hasUUID("Target")) {
            // Only finds a mark that is loaded in this level. One in an unloaded chunk reads as
            // null, and the contract is then replaced.
            Entity t = level.getEntity(b.getUUID("Target"));
            if (t != null && t.isAlive()) {
                BlockPos pos = t.blockPosition();
                sp.sendSystemMessage(Component.literal(brokerPrefix + "Your mark is §c" + b.getString("Name")
                    + "§f, last seen near §e" + pos.getX() + " " + pos.getY() + " " + pos.getZ() + "§f."));
                return InteractionResult.SUCCESS;
            }
            sp.sendSystemMessage(Component.literal(brokerPrefix + "Your mark slipped away. I'll post a new one."));
            // Falls through so the same click issues a new contract.
            sp.getPersistentData().remove(KEY);
        }
        // New contract: drop a mark 70 to 139 blocks from the broker.
        var r = level.random;
        // The distance is 70 plus 0 to 69, so the mark lands 70 to 139 blocks away at a random
        // angle.
        double ang = r.nextDouble() * Math.PI * 2, dist = 70 + r.nextInt(70);
        BlockPos at = Build.surface(level, (int) (broker.getX() + Math.cos(ang) * dist),
            (int) (broker.getZ() + Math.sin(ang) * dist));
        Mob mark = (r.nextBoolean() ? ModEntities.MANDALORIAN.get() : ModEntities.BOBA_FETT.get()).create(level);
        // If creation fails, nothing is stored, so the player still has no contract.
        if (mark == null) return InteractionResult.SUCCESS;
        String name = NAMES[r.nextInt(NAMES.length)];
        mark.moveTo(at.getX() + .5, at.getY(), at.getZ() + .5, r.nextFloat() * 360f, 0);
        mark.setCustomName(Component.literal("§c" + name));
        mark.setCustomNameVisible(true);
        mark.setPersistenceRequired();
        // Glowing lasts 24000 ticks, with no particles and no icon.
        mark.addEffect(new MobEffectInstance(MobEffects.GLOWING, 24000, 0, false, false));
        level.addFreshEntity(mark);
        // Escort detail — it travels with muscle.
        for (int k = 0; k < 2; k++) {
            Mob guard = ModEntities.STORMTROOPER.get().create(level);
            if (guard != null) {
                // The two guards stand 2 blocks east and west of the mark, offset 2 blocks south.
                guard.moveTo(at.getX() + 2 - k * 4, at.getY(), at.getZ() + 2, 0, 0);
                guard.setPersistenceRequired();
                level.addFreshEntity(guard);
            }
        }
        // Ranges from 6 to 15 and is scaled by 25 into credits when shown and paid.
        int reward = 6 + r.nextInt(10);
        CompoundTag nb = new CompoundTag();
        nb.putUUID("Target", mark.getUUID());
        nb.putString("Name", name);
        nb.putInt("Reward", reward);
        sp.getPersistentData().put(KEY, nb);
        sp.sendSystemMessage(Component.literal(brokerPrefix + "Got a puck for you. Mark: §c" + name
            + "§f. Reward: §6" + (reward * 25) + " credits + beskar§f."));
        sp.sendSystemMessage(Component.literal("§7Last seen near " + at.getX() + " " + at.getY() + " " + at.getZ()
            + " — the mark is glowing on your scanner."));
        level.playSound(null, broker.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.NEUTRAL, 1f, 1f);
        return InteractionResult.SUCCESS;
    }

    /** Called on player kills: closes a matching contract. */
    public static void onKill(ServerPlayer killer, Entity dead) {
        var b = killer.getPersistentData().getCompound(KEY);
        // Only the stored Target UUID counts; other kills leave the contract untouched.
        if (b.hasUUID("Target") && b.getUUID("Target").equals(dead.getUUID())) {
            b.putBoolean("Done", true);
            // The updated compound is written back under KEY so the Done flag persists for the
            // payout.
            killer.getPersistentData().put(KEY, b);
            killer.sendSystemMessage(Component.literal("§a[Bounty] §fTarget eliminated. Return to the cantina broker to collect."));
        }
    }

    /**
     * Returns null when the player has no contract or it has no target.
     */
    public static UUID target(Player p) {
        var b = p.getPersistentData().getCompound(KEY);
        return b.hasUUID("Target") ? b.getUUID("Target") : null;
    }
}
