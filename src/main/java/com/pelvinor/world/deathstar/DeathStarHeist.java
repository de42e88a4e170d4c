/*
 * Runs the archive-slicing heist. A terminal use starts a timed slice per player, and a server
 * tick handler advances it every 10 ticks with a progress bar. The tick handler cancels the slice
 * if the player dies or walks more than 6 blocks from the terminal, and summons troopers at the
 * 80-tick mark. On completion the player gets the plans item, the party records plans_stolen, and
 * a station alert spawns more troopers and Darth Vader behind the player. Leaving the station
 * dimension with the plans records plans_escaped for party members who already have plans_stolen;
 * SLICING is the state shared by useTerminal, tick and onLeave.
 */
package com.pelvinor.world.deathstar;

import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.quest.Party;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The plans heist. The archive vault slices for ~10s; an alarm sounds and Imperial troopers
 * flood the sector. Leaving the station with the plans confirms the escape for the whole party.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class DeathStarHeist {
    private DeathStarHeist() {
    }

    /**
     * Slice length in game ticks; progress is elapsed*100/200, so 100 elapsed ticks shows 50%.
     */
    private static final int SLICE_TICKS = 200; // 10 seconds

    /**
     * start is the level game time when slicing began; tick measures elapsed time against the same
     * level clock.
     */
    private record Slice(BlockPos terminal, long start) {
    }

    /**
     * Keyed by player UUID, so each player has at most one slice in progress.
     */
    private static final Map<UUID, Slice> SLICING = new HashMap<>();

    public static void useTerminal(ServerPlayer p, BlockPos terminal) {
        // A player already carrying the plans cannot start a second slice.
        if (hasPlans(p)) {
            p.displayClientMessage(Component.literal(
                    "§7The archive is empty - the plans are in your pack. §fGet them to the hangar!"), true);
            return;
        }
        // A repeated use while slicing is ignored, so the start time is not reset.
        if (SLICING.containsKey(p.getUUID())) {
            return;
        }
        SLICING.put(p.getUUID(), new Slice(terminal, p.serverLevel().getGameTime()));
        p.sendSystemMessage(Component.literal(
                "§b[Archive] §7Slicing into the Imperial data vault... §fstay at the terminal."));
        p.serverLevel().playSound(null, terminal, ModSounds.R2_BEEP.get(), net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
    }

    /**
     * Checks the main inventory list, then the offhand; armor slots are not checked.
     */
    public static boolean hasPlans(Player p) {
        for (ItemStack s : p.getInventory().items) {
            if (s.is(ModItems.DEATH_STAR_PLANS.get())) {
                return true;
            }
        }
        return p.getOffhandItem().is(ModItems.DEATH_STAR_PLANS.get());
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        // Throttles work to one pass every 10 server ticks, and skips it entirely when nothing is
        // being sliced.
        if (SLICING.isEmpty() || e.getServer().getTickCount() % 10 != 0) {
            return;
        }
        Iterator<Map.Entry<UUID, Slice>> it = SLICING.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer p = e.getServer().getPlayerList().getPlayer(en.getKey());
            Slice s = en.getValue();
            // Drops the slice when the player is offline, dead, or no longer passes
            // DeathStar.inside.
            if (p == null || !p.isAlive() || !DeathStar.inside(p)) {
                it.remove();
                continue;
            }
            // 36 is 6 blocks squared, measured to the center of the terminal block.
            if (p.distanceToSqr(Vec3.atCenterOf(s.terminal)) > 36) {
                p.displayClientMessage(Component.literal("§cConnection lost - you walked away from the terminal."), true);
                it.remove();
                continue;
            }
            ServerLevel l = p.serverLevel();
            long t = l.getGameTime() - s.start;
            // Clamped because elapsed time can overshoot 200; for example, t=150 gives 75% and 7
            // filled bars.
            int pct = (int) Math.min(100, t * 100 / SLICE_TICKS);
            int bars = pct / 10;
            p.displayClientMessage(Component.literal("§bSlicing the archive §f" + pct + "% §3"
                    + "▮".repeat(bars) + "§8" + "▯".repeat(10 - bars)), true);
            l.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                    s.terminal.getX() + 0.5, s.terminal.getY() + 1.1, s.terminal.getZ() + 0.5, 4, 0.3, 0.2, 0.3, 0.05);
            if (t % 40 == 0) {
                l.playSound(null, s.terminal, ModSounds.R2_BEEP.get(), net.minecraft.sounds.SoundSource.BLOCKS,
                        0.8f, 0.8f + l.random.nextFloat() * 0.6f);
            }
            // The 10-tick window matches the 10-tick scan interval, so this first alarm fires on
            // one pass only.
            if (t >= 80 && t < 90) {
                alarm(p, l, 3, "§c⚠ INTRUDER ALERT §7— troopers are on their way to the vault!");
            }
            // Removed through the iterator before transfer, which avoids a
            // ConcurrentModificationException while the map is being walked.
            if (t >= SLICE_TICKS) {
                it.remove();
                transfer(p, l, s.terminal);
            }
        }
    }

    /**
     * Each of the requested troopers gets one placement attempt within 16 blocks. Spots that are
     * missing or within 6 blocks of the player are skipped, so fewer troopers may appear. Each
     * spawned trooper is tagged swm_heist and aimed at the player.
     */
    private static void alarm(ServerPlayer p, ServerLevel l, int troopers, String msg) {
        l.playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.4f);
        p.sendSystemMessage(Component.literal(msg));
        for (int k = 0; k < troopers; k++) {
            BlockPos at = DeathStar.floor(l, p.blockPosition(), 16, l.random);
            if (at == null || at.distSqr(p.blockPosition()) <= 36) {
                continue;
            }
            var m = DeathStar.guard(l, ModEntities.STORMTROOPER.get(), at, 1, l.random);
            if (m != null) {
                m.addTag("swm_heist");
                m.setTarget(p);
            }
        }
    }

    private static void transfer(ServerPlayer p, ServerLevel l, BlockPos terminal) {
        ItemStack plans = new ItemStack(ModItems.DEATH_STAR_PLANS.get());
        // If the inventory cannot take the plans, they are dropped at the player instead.
        if (!p.addItem(plans)) {
            p.drop(plans, false);
        }
        // The callback runs once per sharer. plans_stolen is written only while it is still 0, so
        // repeat heists leave it unchanged, and each sharer's data is saved.
        Party.share(p, "stole the Death Star plans", sharer -> {
            ForceData d = ForceData.get(sharer);
            if (d.getStoryProgress("plans_stolen") == 0) {
                d.recordStoryProgress("plans_stolen", 1);
            }
            d.save(sharer);
        });
        // Every player Party.around returns receives the title and subtitle.
        for (ServerPlayer ally : Party.around(p)) {
            ally.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    Component.literal("§6THE PLANS ARE YOURS")));
            ally.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    Component.literal("§7Now get them off this station")));
        }
        l.playSound(null, terminal, SoundEvents.BEACON_POWER_SELECT,
                net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1.2f);
        alarm(p, l, 4, "§c⚠ STATION-WIDE ALERT §7— the hangar is your only way out. §8(Lift buttons by the doors • \"To Hangar Bay 327\")");
        // Vader appears in the corridor behind the player, about 14 blocks back.
        Vec3 back = p.position().subtract(p.getLookAngle().multiply(1, 0, 1).normalize().scale(14));
        // The look vector's y is zeroed before normalizing, so pitch does not shorten the 14-block
        // offset behind the player. A floor spot is then searched within 6 blocks of that point.
        BlockPos at = DeathStar.floor(l, BlockPos.containing(back), 6, l.random);
        if (at != null) {
            var vader = DeathStar.guard(l, ModEntities.DARTH_VADER.get(), at, 1, l.random);
            // The sounds and the warning play only when Vader actually spawned.
            if (vader != null) {
                vader.addTag("swm_heist");
                vader.setTarget(p);
                l.playSound(null, at, ModSounds.LIGHTSABER_OPEN.get(), net.minecraft.sounds.SoundSource.HOSTILE, 2f, 0.8f);
                l.playSound(null, at, ModSounds.VADER_BREATH.get(), net.minecraft.sounds.SoundSource.HOSTILE, 2f, 1f);
                p.sendSystemMessage(Component.literal("§4The corridor lights die behind you. §cBreathing. §8Run."));
            }
        }
    }

    /** Leaving with the plans = escape confirmed for everyone near you. */
    @SubscribeEvent
    public static void onLeave(PlayerEvent.PlayerChangedDimensionEvent e) {
        // Reacts only to server players whose move is out of the DEATH_STAR dimension.
        if (!e.getFrom().equals(ModDimensions.DEATH_STAR) || !(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        // Any unfinished slice is cancelled on departure, whether or not the player has the plans.
        SLICING.remove(p.getUUID());
        if (!hasPlans(p)) {
            return;
        }
        ForceData d = ForceData.get(p);
        // The leaver must have stolen the plans and not yet escaped. Each sharer is checked again
        // inside the callback, so party members without plans_stolen gain nothing.
        if (d.getStoryProgress("plans_stolen") == 0 || d.getStoryProgress("plans_escaped") > 0) {
            return;
        }
        Party.share(p, "escaped with the plans", sharer -> {
            ForceData od = ForceData.get(sharer);
            if (od.getStoryProgress("plans_stolen") > 0 && od.getStoryProgress("plans_escaped") == 0) {
                od.recordStoryProgress("plans_escaped", 1);
            }
            od.save(sharer);
        });
        // All nearby allies get the escape title, which tells them to use the plans item.
        for (ServerPlayer ally : Party.around(p)) {
            ally.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    Component.literal("§6HOPE")));
            ally.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    Component.literal("§7The plans are away. Read them (use) to find the station's weakness")));
        }
    }
}
