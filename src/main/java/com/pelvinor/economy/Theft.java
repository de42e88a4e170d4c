package com.pelvinor.economy;

import com.pelvinor.entity.AhsokaEntity;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.JabbaEntity;
import com.pelvinor.entity.JediBossEntity;
import com.pelvinor.entity.ObiWanEntity;
import com.pelvinor.entity.ProtectedNpcs;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.PlayerClass;
import com.pelvinor.geopol.Geopol;
import com.pelvinor.quest.Missions;
import com.pelvinor.world.Territory;
import com.pelvinor.world.Townsfolk;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Robbery. Sneak behind someone and pick their pockets, or slice a mission board's
 * network. The kind of theft decides what it costs: the locals and the Jedi push you
 * toward the dark side, robbing the Empire or the crime lords pushes you the other way.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "pelvinor")
public final class Theft {
    /**
     * Prefix of the per-player lockout key for slicing; the Mark name is appended, so one lockout
     * exists per network kind, not per board block.
     */
    private static final String SLICED = "sw_sliced_";

    private Theft() {
    }

    /**
     * The kinds of theft, with their progress key, alignment shift and credit range.
     */
    public enum Mark {
        /**
         * Alignment is added as-is: negative pushes dark, positive pushes light. Credits are drawn
         * uniformly from least to most inclusive, so most must be at least least.
         */
        PEOPLE("stolen_people", -3, 12, 30, "You robbed %s, who couldn't stop you."), JEDI("stolen_jedi", -5, 8, 20, "You stole from the Jedi."), EMPIRE("stolen_empire", 3, 15, 40, "You took back what the Empire took."), UNDERWORLD("stolen_underworld", 2, 30, 70, "You robbed the crime lords.");

        public final String key;
        public final int alignment;
        public final int least;
        public final int most;
        public final String why;

        Mark(String key, int alignment, int least, int most, String why) {
            this.key = key;
            this.alignment = alignment;
            this.least = least;
            this.most = most;
            this.why = why;
        }

        /**
         * Returns null for anything that can't be robbed, including a null entity; callers must
         * check for null before using the result.
         */
        public static Mark of(Entity e) {
            return switch (e) {
                case CitizenEntity c -> PEOPLE;
                case net.minecraft.world.entity.npc.AbstractVillager v -> PEOPLE;
                case StormtrooperEntity t -> EMPIRE;
                case ImperialCrewEntity i -> EMPIRE;
                case JabbaEntity j -> UNDERWORLD;
                case JediBossEntity j -> JEDI;
                case ObiWanEntity o -> JEDI;
                case AhsokaEntity a -> JEDI;
                case AllyNpcEntity a -> switch (a.kind()) {
                    case YOUNGLING -> JEDI;
                    case BARTENDER, BOUNTY_BROKER -> UNDERWORLD;
                    // Only younglings, bartenders and bounty brokers among allies have a mark.
                    default -> null;   // other kinds can't be robbed
                };
                case null, default -> null;
            };
        }

        /**
         * The network a Missions board runs through.
         */
        public static Mark of(Missions.Board board) {
            // No default branch: a new Board constant must get a case here or the switch stops
            // compiling.
            return switch (board) {
                case TEMPLE -> JEDI;
                case IMPERIAL -> EMPIRE;
                case CANTINA -> UNDERWORLD;
            };
        }
    }

    /**
     * Base pickpocket chance, tuned by class (smugglers are light-fingered)
     * and by the mark - the Jedi are hard to rob.
     */
    public static float chance(ForceData d, Mark mark) {
        // Ranges from 0.4 (non-smuggler robbing Jedi) to 0.9 (smuggler robbing anyone else); never
        // reaches 1, so every attempt can fail.
        return 0.7f + (d.getPlayerClass() == PlayerClass.SMUGGLER ? 0.20f : 0f)
                - (mark == Mark.JEDI ? 0.30f : 0f);
    }

        /**
     * True when the thief stands behind the mark (or right on top of them).
     */
    public static boolean behind(LivingEntity mark, Entity thief) {
        // Offset from mark to thief, flattened to the horizontal plane so height differences don't
        // count.
        Vec3 to = thief.position().subtract(mark.position()).multiply(1, 0, 1);
        // Zero offset is accepted first because normalize of a zero vector can't give a direction.
        // Otherwise a negative dot with the facing vector means the thief is in the rear
        // half-plane.
        return to.lengthSqr() < 0.0001
                || net.minecraft.world.phys.Vec3.directionFromRotation(0, mark.yBodyRot).dot(to.normalize()) < 0.0;
    }

        /**
     * Record a theft: bumps the aggregate "thefts" and the per-kind key. Stealing from
     * the people also feeds "innocents_wronged".
     */
    public static void record(ForceData d, Mark mark) {
        d.recordStoryProgress("thefts", 1);
        d.recordStoryProgress(mark.key, 1);
        if (mark == Mark.PEOPLE) d.recordStoryProgress(Alignment.WRONGED, 1);
    }

    /**
     * A target won't be hit twice in a day.
     */
    private static boolean wary(long last, long now) {
        // A stored 0 means never robbed. 24000 ticks is one in-game day, measured in game time,
        // not time of day.
        return last != 0 && now - last < 24000;
    }

    /**
     * The payoff: record the theft, shift alignment, hand over the take. "Scale" is a
     * credit multiplier for the bigger jobs (a sliced network, not a pocket).
     */
    private static void pay(ServerPlayer p, ForceData d, Mark mark, int scale, String from) {
        record(d, mark);
        Alignment.shift(p, d, mark.alignment, mark.why.formatted(from));
        // Random range is most - least + 1 so most itself can be drawn. Example: PEOPLE at scale 1
        // pays 12 to 30; a sliced CANTINA network at scale 3 pays 90 to 210.
        Credits.give(p, scale * (mark.least + p.getRandom().nextInt(mark.most - mark.least + 1)),
                "stolen from " + from);
    }

        /**
     * Sneak-right-click to pickpocket, from behind, when your hand is empty. Runs before
     * the entity's own interaction and cancels it once a theft is attempted.
     */
    @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGH)
    public static void onInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Main hand only, so the event firing once per hand doesn't double an attempt.
        if (e.getHand() != InteractionHand.MAIN_HAND || !p.isShiftKeyDown() || !p.getMainHandItem().isEmpty()) return;
        if (!(e.getTarget() instanceof net.minecraft.world.entity.Mob m)) return;
        // Mobs that have yielded or are reserved are never robbed and keep their normal
        // interaction.
        if (m.getPersistentData().contains("sw_yielded") || ProtectedNpcs.reserved(m)) return;
        Mark mark = Mark.of(m);
        if (mark == null) return;
        if (Geopol.safeZone(m.level(), m.blockPosition())) {
            p.displayClientMessage(Component.literal("§6No stealing in the Safe Zone."), true);
            return;
        }
        // Strips formatting codes so the name reads cleanly inside the messages.
        String who = m.getName().getString().replaceAll("§.", "");
        // Fighting someone isn't stealing from them.
        if (m.getTarget() == p || !behind(m, p)) {
            p.displayClientMessage(Component.literal("§7" + who + " can see you. Get behind them to steal."), true);
            return;
        }
        // Cancelled only from here on: seen or refused attempts still let the normal interaction
        // through.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
        long now = p.level().getGameTime();
        // The wary check comes after cancelling, so a repeat attempt doesn't open the mob's own
        // interaction either.
        if (wary(m.getPersistentData().getLong("sw_robbed"), now)) {
            p.displayClientMessage(Component.literal("§7" + who + " is keeping a hand on their pockets."), true);
            return;
        }
        // The timestamp is stored before the roll, so a failed attempt also uses up the day's
        // chance on this mob.
        m.getPersistentData().putLong("sw_robbed", now);
        ForceData d = ForceData.get(p);
        if (p.getRandom().nextFloat() < chance(d, mark)) {
            p.level().playSound(null, p.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.6f);
            pay(p, d, mark, 1, who);
            return;
        }
        // Caught - varies by who you picked.
        p.displayClientMessage(Component.literal("§c" + who + " caught your hand!"), true);
        m.playSound(SoundEvents.VILLAGER_NO, 1.0f, 1.0f);
        // A caught EMPIRE theft makes the mob attack and adds 20 heat; citizens scatter; everyone
        // else only records the player as their last attacker.
        if (mark == Mark.EMPIRE) {
            m.setTarget(p);
            Territory.addHeat(p, d, 20);
        } else if (m instanceof CitizenEntity) {
            Townsfolk.scatter(m, p);
        } else {
            m.setLastHurtByMob(p);     // everyone else remembers who did it
        }
    }

        /**
     * Slice a mission board's network. Daily lockout per board, a chance of a feedback
     * surge on a miss, heat if it was the Empire's network, and a payout scaled up over
     * pocket change. Returns false only when locked out.
     */
    public static boolean slice(ServerPlayer p, net.minecraft.core.BlockPos pos, Missions.Board board) {
        Mark mark = Mark.of(board);
        String lock = SLICED + mark.name();
        long now = p.level().getGameTime();
        // The lockout is per player, not per board, so it follows the thief to every board of the
        // same network.
        if (wary(p.getPersistentData().getLong(lock), now)) {
            p.displayClientMessage(Component.literal("§c⌁ Locked out §7- the " + board.label
                    + " network has flagged your spike. Try again tomorrow."), true);
            return false;
        }
        // Set before the roll: success and failure both start the one-day lockout.
        p.getPersistentData().putLong(lock, now);
        ForceData d = ForceData.get(p);
        net.minecraft.server.level.ServerLevel level = p.serverLevel();
        if (p.getRandom().nextFloat() < chance(d, mark)) {
            p.displayClientMessage(Component.literal("§b⌁ Spike in §7- you're inside the " + board.label + "."), false);
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.8f, 0.7f);
            pay(p, d, mark, 3, "the " + board.label);   // a sliced network pays better than one pocket
            return true;
        }
        p.displayClientMessage(Component.literal("§c⌁ Slice failed §7- feedback surge!"), true);
        p.hurt(level.damageSources().lightningBolt(), 2f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 16, 0.3, 0.3, 0.3, 0.3);
        level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.8f, 1.6f);
        if (mark == Mark.EMPIRE) Territory.addHeat(p, d, 20);   // the Empire notices
        // A failed slice still returns true; false means only that the lockout blocked the
        // attempt.
        return true;
    }
}
