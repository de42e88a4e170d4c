package com.pelvinor.entity;

import com.pelvinor.combat.Combat;
import com.pelvinor.economy.Credits;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.Rank;
import com.pelvinor.network.StarWarsNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Companions: hireable / recruitable allies who fight for you (attacking what you fight, defending you,
 *  healing back up). Owned via UUID in persistent data. Hireable folks name a price on shift-right-click.
 *  B toggles follow/hold, sneak+B sends them at your target; orders can also target a single companion. */
@EventBusSubscriber(modid = "pelvinor")
public final class Companions {

    // Per-entity state in persistent data: who owns this entity and what its current order is.
    public static final String OWNER = "sw_owner";  // owner's UUID
    public static final String ORDER = "sw_order";  // current FOLLOW / HOLD / ATTACK
    public enum Order { FOLLOW, HOLD, ATTACK }

    /** What this mob asks to join you. Price 0 with no refusal = not for hire. */
    record Terms(int price, String refusal) {}

    /**
     * Returns a price, a refusal line, or neither; the mob's kind and the player's alignment and
     * rank decide which.
     */
    static Terms terms(Mob m, ForceData d) {
        if (m instanceof CloneTrooperEntity ct) {
            // Clone troopers under Order 66 cannot be hired at all and give no refusal line.
            return ct.isOrder66() ? new Terms(0, null)
                                  : new Terms(300, null);
        }
        if (m instanceof EwokEntity) return new Terms(120, null);
        if (m instanceof AllyNpcEntity a) {
            int al = d.getAlignment();
            return switch (a.kind()) {
                case HAN_SOLO -> new Terms(1200, null);
                case CHEWBACCA -> al < -20 ? new Terms(0, "Chewbacca growls. He doesn't trust you.") : new Terms(1500, null);
                case LEIA -> al < 0 ? new Terms(0, "\"I don't work with people like you.\"") : new Terms(1400, null);
                // Luke needs both alignment 30 or more and at least Knight rank; failing either
                // one gets the same refusal.
                case LUKE -> al >= 30 && d.getRank().ordinal() >= Rank.KNIGHT.ordinal() ? new Terms(2500, null)
                        : new Terms(0, "\"Come back when you walk the light as a Knight.\"");
                case ANAKIN -> d.getRank().ordinal() < Rank.KNIGHT.ordinal()
                        ? new Terms(0, "\"I don't take orders from Padawans.\"") : new Terms(2500, null);
                case MACE_WINDU -> al >= 40 && d.getRank() == Rank.MASTER ? new Terms(3000, null)
                        : new Terms(0, "\"Only a Master of the light may ask this of me.\"");
                case WOOKIEE -> new Terms(350, null);
                default -> new Terms(0, null); // other kinds are not for hire
            };
        }
        return new Terms(0, null);
    }

    /**
     * Each rank ordinal adds one slot: the first rank leads 1 companion, the third leads 3.
     */
    public static int maxFor(ForceData d) { return d.getRank().ordinal() + 1; }

    public static UUID owner(Entity e) {
        CompoundTag t = e.getPersistentData();
        return t.hasUUID(OWNER) ? t.getUUID(OWNER) : null;
    }

    public static boolean ownedBy(Entity e, Player p) { return p.getUUID().equals(owner(e)); }

    public static Order order(Entity e) {
        // A missing key reads as an empty string, which valueOf rejects, so a mob with no stored
        // order counts as FOLLOW.
        try { return Order.valueOf(e.getPersistentData().getString(ORDER)); }
        catch (IllegalArgumentException x) { return Order.FOLLOW; }
    }

    /**
     * Only HOLD records an anchor position, and it is the block the mob stands on when the order
     * is given; later moves back toward that block.
     */
    static void setOrder(Mob m, Order o) { m.getPersistentData().putString(ORDER, o.name()); if (o == Order.HOLD) m.getPersistentData().putLong("sw_hold", m.blockPosition().asLong()); }

    /** The living mobs this player owns within the given range. */
    public static List<Mob> of(ServerPlayer p, double range) {
        return p.serverLevel().getEntitiesOfClass(Mob.class,
                new AABB(p.blockPosition()).inflate(range),
                m -> m.isAlive() && ownedBy(m, p));
    }

    /** Shift+right-click a mob to hire it, or to open the orders screen for one you already own. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !p.isShiftKeyDown() || !(e.getTarget() instanceof Mob m)) return;
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        // Yielded mobs can't be hired or ordered here.
        if (m.getPersistentData().contains("sw_yielded")) return;
        if (ownedBy(m, p)) { // owner → open the Companion Guide to their orders
            e.setCanceled(true);
            PacketDistributor.sendToPlayer(p, new StarWarsNetwork.OpenCompanionPayload(m.getId(), m.getName().getString(), order(m).name()));
            return;
        }
        if (owner(m) != null) return; // already someone else's
        ForceData d = ForceData.get(p);
        Terms t = terms(m, d);
        // Returning without cancelling lets the normal interaction with the mob still happen.
        if (t.price() <= 0 && t.refusal() == null) return; // not for hire — fall through to normal interact
        e.setCanceled(true);
        String name = m.getName().getString();
        if (t.refusal() != null) { p.sendSystemMessage(Component.literal("§7" + name + ": §f" + t.refusal())); return; }
        // The count uses a 256-block box around the player, so companions farther away do not
        // count toward the limit.
        int have = of(p, 256).size();
        if (have >= maxFor(d)) {
            p.sendSystemMessage(Component.literal("§cYou already lead " + have + " companion" + (have > 1 ? "s" : "") + ". §7(" + d.getRank().label + "s can lead " + maxFor(d) + "; rank up for more.)"));
            return;
        }
        // Hire flow: first shift-click quotes the price; second click within 5s confirms && spends.
        long now = p.level().getGameTime();
        CompoundTag pt = p.getPersistentData();
        // Two clicks on the same mob within 100 ticks (5 s at 20 ticks per second) confirm the
        // hire; a later second click only quotes the price again and restarts the window.
        if (pt.getInt("sw_hire_target") == m.getId() && now - pt.getLong("sw_hire_at") <= 100) {
            // The pending target is cleared before spending, so a failed payment still needs a
            // fresh quote and confirm.
            pt.remove("sw_hire_target");
            if (!Credits.spend(p, t.price())) { p.sendSystemMessage(Component.literal("§c" + name + ": \"Credits first.\"")); return; }
            m.getPersistentData().putUUID(OWNER, p.getUUID());
            setOrder(m, Order.FOLLOW);
            m.setPersistenceRequired();
            m.setTarget(null);
            d.recordStoryProgress("companions_hired", 1);
            d.save(p);
            p.sendSystemMessage(Component.literal("§a✔ " + name + " joins you. §7Press B to switch follow/hold, sneak + B to attack your target, sneak-right-click them for orders."));
            p.serverLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER, m.getX(), m.getY() + 1.5, m.getZ(), 10, .4, .4, .4, 0);
            p.level().playSound(null, m.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1, 1);
        } else {
            pt.putInt("sw_hire_target", m.getId());
            pt.putLong("sw_hire_at", now);
            p.sendSystemMessage(Component.literal("§e" + name + " §fwill join you for §6" + Credits.fmt(t.price()) + "§f. §7Sneak-right-click again to hire."));
        }
    }

    /** Makes the mob a companion of this player for free. */
    public static void enlist(ServerPlayer p, Mob m) {
        m.getPersistentData().putUUID(OWNER, p.getUUID());
        setOrder(m, Order.FOLLOW);
        m.setPersistenceRequired();
        m.setTarget(null);
    }

    /** Server: an order from the owner. A negative id acts on all their companions within 48 blocks,
     *  otherwise only on that one companion. */
    public static void command(ServerPlayer p, int entityId, String what) {
        // A positive id only counts if that entity is a Mob owned by this player; otherwise the
        // list is empty and the player gets the no-companions message.
        List<Mob> mine = entityId < 0 ? of(p, 48)
                : p.level().getEntity(entityId) instanceof Mob m && ownedBy(m, p) ? List.of(m) : List.of();
        if (mine.isEmpty()) { p.displayClientMessage(Component.literal("§7No companions nearby."), true); return; }
        switch (what) {
            case "TOGGLE" -> { // B: flip between follow and hold, based on the first companion's order
                // With mixed orders, the first companion's order decides the new order for all of
                // them.
                Order next = order(mine.get(0)) == Order.HOLD ? Order.FOLLOW : Order.HOLD;
                for (Mob m : mine) {
                    setOrder(m, next);
                    if (next == Order.HOLD) m.getNavigation().stop();
                }
                p.displayClientMessage(Component.literal(next == Order.HOLD ? "§e⛨ Companions: hold position" : "§a➹ Companions: follow me"), true);
            }
            case "ATTACK" -> { // sneak+B: attack whatever you're looking at
                LivingEntity t = Combat.crosshairTarget(p, 40, 0.9);
                // Aiming at your own companion is rejected, so sneak+B cannot set companions
                // against each other.
                if (t == null || ownedBy(t, p)) { p.displayClientMessage(Component.literal("§7Look at an enemy to send them in."), true); return; }
                for (Mob m : mine) { setOrder(m, Order.ATTACK); m.setTarget(t); }
                p.displayClientMessage(Component.literal("§c⚔ Companions: attack " + t.getName().getString() + "!"), true);
            }
            case "FOLLOW", "HOLD" -> { for (Mob m : mine) setOrder(m, Order.valueOf(what)); p.displayClientMessage(Component.literal(what.equals("HOLD") ? "§e⛨ Hold position" : "§a➹ Follow me"), true); }
            // Dismissing clears owner and order but keeps the persistence flag and any hold
            // position.
            case "DISMISS" -> { for (Mob m : mine) { m.getPersistentData().remove(OWNER); m.getPersistentData().remove(ORDER); } p.displayClientMessage(Component.literal("§7Companion dismissed."), true); }
        }
    }

    /** Companion brain: follow the owner, heal up, hold positions. Targets come from orders and from the
     *  fight rules in onHurt. */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post e) {
        if (!(e.getEntity() instanceof Mob m) || !(m.level() instanceof ServerLevel)) return;
        // The brain runs every 10 ticks; the heal check below runs every 40, so it adds 1 health
        // every 2 seconds.
        if (m.tickCount % 10 != 0) return;
        UUID id = owner(m);
        if (id == null) return;
        // With the owner offline or in another dimension, the companion stops and keeps all of its
        // state.
        if (!(m.level().getPlayerByUUID(id) instanceof ServerPlayer p)) { m.getNavigation().stop(); return; } // owner offline: wait
        // Never fight their owner or their fellow companions.
        if (m.getTarget() == p || m.getTarget() instanceof Mob tm && ownedBy(tm, p)) m.setTarget(null);
        if (m.getTarget() != null && !m.getTarget().isAlive()) m.setTarget(null);
        Order o = order(m);
        // An attack order drops back to follow once the target is gone or dead.
        if (o == Order.ATTACK && m.getTarget() == null) { setOrder(m, Order.FOLLOW); o = Order.FOLLOW; } // job's done
        if (m.tickCount % 40 == 0 && m.getHealth() < m.getMaxHealth() && m.getTarget() == null) m.heal(1); // slow out-of-combat healing
        double d = m.distanceTo(p);
        switch (o) {
            case FOLLOW -> {
                // Past 36 blocks the companion teleports next to the owner, offset by one block on
                // X and Z.
                if (d > 36) { m.teleportTo(p.getX() + 1, p.getY(), p.getZ() + 1); m.getNavigation().stop(); }
                else if (m.getTarget() == null && d > 5) m.getNavigation().moveTo(p, d > 12 ? 1.3 : 1.0);
                // back off if a fight drifted too far from the owner
                else if (m.getTarget() != null && d > 20) { m.setTarget(null); m.getNavigation().moveTo(p, 1.3); }
            }
            case HOLD -> {
                BlockPos hold = BlockPos.of(m.getPersistentData().getLong("sw_hold"));
                // The distance is squared: the companion walks back when more than 3 blocks from
                // the anchor, and drops its target beyond 16 blocks.
                if (m.getTarget() == null && m.blockPosition().distSqr(hold) > 9) m.getNavigation().moveTo(hold.getX() + .5, hold.getY(), hold.getZ() + .5, 1.0);
                if (m.getTarget() != null && m.blockPosition().distSqr(hold) > 256) m.setTarget(null); // leash
            }
            default -> { }
        }
    }

    /** Friendly fire is off, && whatever the player hurts or gets hurt by becomes the target of the player's
     *  idle, non-holding companions within 20 blocks. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent e) {
        LivingEntity v = e.getEntity();
        if (!(v.level() instanceof ServerLevel)) return;
        Entity src = e.getSource().getEntity();
        // never hurt your own
        if (src instanceof ServerPlayer p && ownedBy(v, p)) { e.setCanceled(true); return; }
        if (v instanceof ServerPlayer p && src != null && ownedBy(src, p)) { e.setCanceled(true); return; }
        // Companions of the same owner cannot hurt each other, even when neither is near that
        // owner.
        if (src != null && owner(src) != null && owner(v) != null && owner(src).equals(owner(v))) { e.setCanceled(true); return; }
        // pull the player's companions into the fight
        ServerPlayer leader = src instanceof ServerPlayer sp ? sp : (v instanceof ServerPlayer vp ? vp : null);
        // If the player attacked, the victim is the foe; if the player was hit, the attacker is
        // the foe, as long as it is a living entity.
        LivingEntity foe = src instanceof ServerPlayer ? v : (src instanceof LivingEntity l ? l : null);
        if (leader == null || foe == null || foe == leader || ownedBy(foe, leader)) return;
        // Only companions with no target that are not holding join in, so an existing fight or a
        // hold order is kept.
        for (Mob m : of(leader, 20)) if (m.getTarget() == null && order(m) != Order.HOLD) m.setTarget(foe);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        UUID id = owner(e.getEntity());
        // The fallen message goes to the owner only when they are loaded in the same level.
        if (id == null || !(e.getEntity().level().getPlayerByUUID(id) instanceof ServerPlayer p)) return;
        p.sendSystemMessage(Component.literal("§c✝ Your companion " + e.getEntity().getName().getString() + " has fallen."));
    }

    private Companions() {}
}
