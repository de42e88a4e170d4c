/*
 * Populates the Death Star's cells with prisoners once per world and lets a player free each of
 * them by hand. ensure stores a version number in StructureState before it spawns anything. jail
 * spawns each prisoner through DeathStar.guard, then freezes it, makes it invulnerable and silent,
 * and marks it with TAG and a stored display label. onInteract blocks every normal interaction
 * with a tagged mob and frees it only if no living Imperial mob within reach is targeting the
 * player. free undoes the jail settings, pays rewards, and then the prisoner follows the player,
 * joins as a companion or stays on its own.
 */
package com.pelvinor.world.deathstar;

import com.pelvinor.PelviNor;
import com.pelvinor.economy.Credits;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.Companions;
import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.R2D2Entity;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.world.structure.StructureState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Detention block prisoners: locked in their cells once, and freed by the player when no guard is on them. */
@EventBusSubscriber(modid = "pelvinor")
public final class Prisoners {
    private Prisoners() {}

    /**
     * The marker onInteract checks for; free removes it, so a freed mob is never handled again.
     */
    public static final String TAG = "swm_prisoner";
    private static final int VERSION = 1;

    private record Cell(int x, int z, String who) {}

    /** Fills the cells once per world; the stored version keeps it from running again. */
    static void ensure(ServerLevel ds) {
        StructureState st = StructureState.get(ds);
        // A missing key reads as 0, so a fresh world is below VERSION and fills its cells; raising
        // VERSION would run the whole fill again on worlds that stored a lower value.
        if (st.extra.getInt("DeathStarPrisoners") >= VERSION) return;
        // The flag is stored before any spawn, so a cell whose spawn returns null stays empty and
        // is not retried.
        st.extra.putInt("DeathStarPrisoners", VERSION);
        st.setDirty();
        // A fixed seed gives guard the same random sequence on every world.
        RandomSource r = RandomSource.create(2187);
        final int y = 24;
        Cell[] cells = {
                new Cell(809, 383, "r2"), new Cell(809, 389, "luke"),
                new Cell(809, 401, "youngling"), new Cell(809, 413, "wookiee"),
                new Cell(827, 383, "c3po"), new Cell(827, 395, "chewbacca"),
                new Cell(827, 407, "youngling"),
                new Cell(827, 419, "wookiee"), new Cell(827, 431, "mace")
        };
        // Nine cells plus the two at the detention block make at most eleven prisoners.
        for (Cell c : cells) jail(ds, c.who, new BlockPos(c.x, y, c.z), r);
        // two more at the detention block itself: an R2 unit and a Wookiee
        jail(ds, "r2", DeathStar.DETENTION, r);
        jail(ds, "wookiee", DeathStar.DETENTION.offset(3, 0, 0), r);
        PelviNor.LOGGER.info("Death Star prisoners locked up");
    }

    /**
     * Any who not listed, including "wookiee", falls to the default Wookiee type and label.
     */
    private static void jail(ServerLevel ds, String who, BlockPos at, RandomSource r) {
        EntityType<? extends Mob> type = switch (who) {
            case "r2" -> ModEntities.R2D2.get();
            case "c3po" -> ModEntities.C3PO.get();
            case "luke" -> ModEntities.LUKE.get();
            case "chewbacca" -> ModEntities.CHEWBACCA.get();
            case "mace" -> ModEntities.MACE_WINDU.get();
            case "youngling" -> ModEntities.YOUNGLING.get();
            default -> ModEntities.WOOKIEE.get();
        };
        String label = switch (who) {
            case "r2" -> "R2 unit"; case "c3po" -> "Protocol droid"; case "luke" -> "Luke Skywalker";
            case "chewbacca" -> "Chewbacca"; case "mace" -> "Jedi Master"; case "youngling" -> "Jedi youngling";
            default -> "Wookiee";
        };
        // A null result means nothing spawned, and the prisoner is skipped.
        Mob m = DeathStar.guard(ds, type, at, 1, r);
        if (m == null) return;
        // Only TAG stays on the mob, so code that selects by the swm_deathstar tag does not pick
        // up prisoners.
        m.removeTag("swm_deathstar");
        m.addTag(TAG);
        // No AI, invulnerable and silent until free reverses each of these three settings.
        m.setNoAi(true);
        m.setInvulnerable(true);
        m.setSilent(true);
        // The label is also kept in persistent data because free clears the custom name and still
        // needs the label for its messages.
        m.getPersistentData().putString("swm_prisoner_name", label);
        m.setCustomName(Component.literal("§7Prisoner: " + label));
        m.setCustomNameVisible(true);
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getTarget() instanceof Mob m)) return;
        if (!m.getTags().contains(TAG)) return;
        // Cancelled before the side and hand checks, so no vanilla interaction with a prisoner
        // happens on either side or with either hand.
        e.setCanceled(true);
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Only the main-hand event frees the prisoner, so the off-hand event never runs the guard
        // check a second time.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        ServerLevel level = p.serverLevel();
        // guards around will not let you
        boolean guarded = !level.getEntitiesOfClass(Mob.class,
                        m.getBoundingBox().inflate(10), g -> (g instanceof StormtrooperEntity || g instanceof ImperialCrewEntity) && g.isAlive() && g.getTarget() == p)
                .isEmpty();
        // Only guards that are alive and targeting this player, within 10 blocks of the prisoner's
        // box on each axis, block the release; passive guards nearby do not.
        if (guarded) {
            p.displayClientMessage(Component.literal("§cNot with the guards on you. Deal with them first."), true);
            return;
        }
        free(p, level, m);
    }

    private static void free(ServerPlayer p, ServerLevel level, Mob m) {
        // Read before the name is cleared; a missing key gives an empty name in the messages.
        String name = m.getPersistentData().getString("swm_prisoner_name");
        m.removeTag(TAG);
        m.setNoAi(false);
        m.setInvulnerable(false);
        m.setSilent(false);
        m.setCustomName(null);
        m.setCustomNameVisible(false);
        level.playSound(null, m.blockPosition(), SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.0f, 0.8f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, m.getX(), m.getY() + 1, m.getZ(), 12, 0.4, 0.6, 0.4, 0);
        // Each release shifts alignment by 4, adds 1 to the story counter and gives 60 XP, and
        // then d.save writes all of it before the 60 credits are paid.
        ForceData d = ForceData.get(p);
        Alignment.shift(p, d, 4, "freed a prisoner");
        d.recordStoryProgress("deathstar_prisoners_freed", 1);
        d.addXp(60);
        d.save(p);
        Credits.give(p, 60, "freed a prisoner");

        // they follow out, if room in the squad
        if (m instanceof R2D2Entity r2) {
            r2.tame(p);
            p.sendSystemMessage(Component.literal("§b" + name + " §7whistles happily and rolls after you. §8(It's yours now.)"));
        } else if (m instanceof AllyNpcEntity && Companions.of(p, 256).size() < Companions.maxFor(d)) {
            // Ownership and the FOLLOW order are given only through these persistent-data keys.
            m.getPersistentData().putUUID("sw_owner", p.getUUID());
            m.getPersistentData().putString("sw_order", "FOLLOW");
            p.sendSystemMessage(Component.literal("§a" + name + " §7is free, and falls in beside you. §8(Companion: get them off this station!)"));
        } else {
            p.sendSystemMessage(Component.literal("§a" + name + " §7is free. §8(No room in your squad: they'll make their own way out.)"));
        }
    }
}
