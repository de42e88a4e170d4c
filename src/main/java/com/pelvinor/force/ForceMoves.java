package com.pelvinor.force;

import com.pelvinor.combat.Combat;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.BattleDroidEntity;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Force techniques and related powers: {@link #sense}, {@link #stasis}, {@link #repulse},
 * {@link #battleMeditation}, plus the military/tech powers (Squad Shield, Taunt, Thermal
 * Detonator). The Guardian armor perk also lives here.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ForceMoves {

    private ForceMoves() {}

    // ---- Guardian perk: bonus armor ----

    private static final ResourceLocation GUARDIAN_ARMOR =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "guardian_armor");

    /** Guardians get +4 armor; the modifier is removed for other classes. */
    public static void applyPerks(Player p) {
        AttributeInstance armor = p.getAttribute(Attributes.ARMOR);
        if (armor == null) return;
        boolean guardian = ForceData.get(p).getPlayerClass() == PlayerClass.GUARDIAN;
        // Both checks keep the step idempotent: the +4 modifier is added once for Guardians and
        // removed for any other class, so calling this repeatedly never stacks it.
        if (guardian && !armor.hasModifier(GUARDIAN_ARMOR))
            armor.addPermanentModifier(new AttributeModifier(GUARDIAN_ARMOR, 4, AttributeModifier.Operation.ADD_VALUE));
        if (!guardian && armor.hasModifier(GUARDIAN_ARMOR))
            armor.removeModifier(GUARDIAN_ARMOR);
    }

    /**
     * Sense: glow all living things within 48 blocks for 15 seconds, mark active quest targets
     * green, and reveal kyber ore within 16 blocks with a shimmer only the caster sees.
     */
    public static void sense(Player p, ServerLevel level) {
        int n = 0, quest = 0;
        Set<String> wanted = activeObjectives(p);
        // The box reaches 48 blocks along each axis, so corners are farther than 48 blocks away.
        // The caster is excluded; 300 ticks is 15 seconds.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(48.0), x -> x != p)) {
            // Plain glow for everything; quest targets additionally join the green team so
            // their outline is colored.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0, false, false));
            n++;
            if (isQuestTarget(e, wanted)) {
                markGreen(e, level.getGameTime() + 300);
                quest++;
            }
        }
        // Quest items on the ground get the same treatment.
        if (!wanted.isEmpty()) {
            for (ItemEntity it : level.getEntitiesOfClass(
                    ItemEntity.class, p.getBoundingBox().inflate(48.0))) {
                if (isQuestTarget(it, wanted)) {
                    it.setGlowingTag(true);
                    markGreen(it, level.getGameTime() + 300);
                    quest++;
                }
            }
        }
        // Kyber ore reveal within 16 blocks, sent only to the caster.
        int ore = 0;
        if (p instanceof ServerPlayer sp) {
            BlockPos c = p.blockPosition();
            // Scans a 33×33×33 cube (35,937 positions) around the caster on every cast.
            for (BlockPos b : BlockPos.betweenClosed(c.offset(-16, -16, -16), c.offset(16, 16, 16))) {
                BlockState st = level.getBlockState(b);
                if (st.is(ModBlocks.KYBER_ORE.get()) || st.is(ModBlocks.DEEPSLATE_KYBER_ORE.get())) {
                    // Particles are sent only to this player, with force set to true so they show
                    // at long range.
                    level.sendParticles(sp, ParticleTypes.END_ROD, true, b.getX() + .5, b.getY() + .5, b.getZ() + .5, 12, .3, .3, .3, .01);
                    ore++;
                    // With the kyber objective active, the ore also gets green sparkles.
                    if (wanted.contains("kyber_mined"))
                        level.sendParticles(sp, ParticleTypes.HAPPY_VILLAGER, true, b.getX() + .5, b.getY() + .5, b.getZ() + .5, 10, .4, .4, .4, .01);
                }
            }
        }
        level.playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1, 0.7f);
        p.displayClientMessage(Component.literal("§b✦ You sense " + n + " lives"
                + (ore > 0 ? " and " + ore + " singing kyber crystals" : "") + " around you."
                + (quest > 0 ? " §a" + quest + " marked for your quest." : "")), true);
    }

    // ---- Quest-target radar: Sense puts active objective targets on a green scoreboard team ----

    /** Entity -> world gameTime at which to drop it from the green team. */
    private static final Map<Entity, Long> GREEN = new WeakHashMap<>();
    private static final String GREEN_TEAM = "sw_quest_sense";

    /** Keys of unfinished objectives in available quests, minus any "bounty_" prefix. */
    private static Set<String> activeObjectives(Player p) {
        Set<String> keys = new HashSet<>();
        ForceData d = ForceData.get(p);
        for (Quest q : QuestManager.getQuests()) {
            // Skips completed quests and quests whose prerequisites are not met. An empty result
            // means sense marks nothing green and skips the item scan.
            if (d.hasCompletedQuest(q.id()) || !QuestManager.prerequisitesMet(q, d)) continue;
            for (Quest.Objective o : q.objectives())
                if (QuestManager.objectiveProgress(o, d) < o.required())
                    keys.add(o.key().replaceFirst("^bounty_", ""));
        }
        return keys;
    }

    /**
     * Lowercases and strips underscores and hyphens, so "Kyber_Crystal" and "kyber-crystal" both
     * become "kybercrystal".
     */
    private static String norm(String s) { return s.toLowerCase(Locale.ROOT).replace("_", "").replace("-", ""); }

    /** Normalized name match (substring match only for suffixes longer than 3 chars). Covers
     *  entity types, ally kinds, duelist kinds, citizens (plus their species) and item
     *  entities on the ground. */
    private static boolean isQuestTarget(Entity e, Set<String> wanted) {
        Set<String> tags = new HashSet<>();
        tags.add(norm(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()));
        if (e instanceof AllyNpcEntity a) tags.add(norm(a.kind().name()));
        if (e instanceof DuelistBossEntity duelist) tags.add(norm(duelist.kind().name()));
        if (e instanceof CitizenEntity c) { tags.add("citizen"); tags.add(norm(c.species().name())); }
        if (e instanceof ItemEntity it)
            tags.add(norm(BuiltInRegistries.ITEM.getKey(it.getItem().getItem()).getPath()));
        for (String key : wanted) {
            String suffix;
            // Must come before the general "talk_" branch, or "talk_citizen..." keys would get a
            // suffix built from the rest of the key instead of "citizen".
            if (key.startsWith("talk_citizen")) suffix = "citizen";
            else if (key.startsWith("talk_")) suffix = norm(key.substring(5));
            else if (key.startsWith("kill_")) suffix = norm(key.substring(5));
            else if (key.equals("kyber_mined")) suffix = "kybercrystal";
            else if (key.equals("plans_stolen")) suffix = "plans";
            else if (key.equals("innocents_wronged") || key.equals("stolen_people")) suffix = "citizen";
            else continue;
            // Short suffixes must match a tag exactly. Longer ones may also match as a substring.
            // For example, "plans" (5 chars) matches any tag containing "plans", while a 3-char
            // suffix such as "orc" would have to equal a tag exactly.
            for (String t : tags) if (t.equals(suffix) || (suffix.length() > 3 && t.contains(suffix))) return true;
        }
        return false;
    }

    /** Green outline until the given game time. Leaves entities already on another team alone. */
    private static void markGreen(Entity e, long until) {
        var sb = e.level().getServer().getScoreboard();
        var team = sb.getPlayerTeam(GREEN_TEAM);
        // The team is created the first time it is needed and kept on the scoreboard. Later calls
        // reuse it.
        if (team == null) { team = sb.addPlayerTeam(GREEN_TEAM); team.setColor(ChatFormatting.GREEN); }
        // An entity on any other scoreboard team is skipped and never tracked in GREEN, so
        // expireGreen never pulls it out of its own team.
        if (e.getTeam() != null && e.getTeam() != team) return;
        sb.addPlayerToTeam(e.getScoreboardName(), team);
        // Weak keys let an unloaded or collected entity drop out of the map without an explicit
        // removal. Marking again only replaces the expiry time.
        GREEN.put(e, until);
    }

    @SubscribeEvent
    public static void expireGreen(ServerTickEvent.Post ev) {
        if (GREEN.isEmpty() || ev.getServer().getTickCount() % 20 != 0) return;
        var sb = ev.getServer().getScoreboard();
        var it = GREEN.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Entity e = en.getKey();
            // Entries stay until the entity is removed or its level's game time passes the stored
            // expiry. This runs once every 20 server ticks, so an outline can last up to a second
            // past its expiry.
            if (!e.isRemoved() && e.level().getGameTime() < en.getValue()) continue;
            // Takes the entity off the team only if it is still on the sense team, so a team it
            // joined later is not touched.
            if (e.getTeam() != null && GREEN_TEAM.equals(e.getTeam().getName()))
                sb.removePlayerFromTeam(e.getScoreboardName(), sb.getPlayerTeam(GREEN_TEAM));
            // Item entities got the glowing tag directly in sense, so it is cleared here. Living
            // entities lose their glow when the Glowing effect ends.
            if (e instanceof ItemEntity) e.setGlowingTag(false);
            it.remove();
        }
    }

    // ---- Stasis: freeze the entity you're aiming at and any blaster bolt flying near your gaze ----

    /** Internal record so unfreeze restores exactly what stasis took. */
    private record Held(Entity e, long until, boolean hadGravity, boolean hadAi) {}
    private static final List<Held> HELD = new ArrayList<>();

    public static void stasis(Player p, ServerLevel level) {
        long until = level.getGameTime() + 80; // 4 seconds
        LivingEntity target = Combat.crosshairTarget(p, 20, 0.9);
        if (target != null) hold(target, until);
        // Freeze any bolt within 10 blocks that lies in front of the player's gaze.
        Vec3 look = p.getLookAngle();
        int bolts = 0;
        for (BlasterBolt b : level.getEntitiesOfClass(BlasterBolt.class, p.getBoundingBox().inflate(10),
                b -> b.position().subtract(p.getEyePosition()).normalize().dot(look) > 0.4)) {
            hold(b, until);
            bolts++;
        }
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 0.5f);
        p.displayClientMessage(Component.literal(target == null && bolts == 0 ? "§7Nothing to hold."
                : "§b✦ Stasis" + (target != null ? ": " + target.getName().getString() : "")
                        + (bolts > 0 ? " (" + bolts + " bolts frozen)" : "")), true);
    }

    /**
     * Records the entity's state before stasis so unfreezing can restore it. An entity that is not
     * a Mob counts as having AI, so only Mobs ever get setNoAi toggled back. If the entity is
     * already held, the earlier record's flags win. Without that, a second cast would save the
     * frozen state (no gravity, no AI) and leave the entity stuck after release.
     */
    private static void hold(Entity e, long until) {
        boolean hadGravity = !e.isNoGravity(), hadAi = !(e instanceof Mob m) || !m.isNoAi();
        // Re-holding an entity keeps the state from before the first hold.
        for (Held h : HELD) if (h.e == e) { hadGravity = h.hadGravity; hadAi = h.hadAi; }
        // There is at most one Held per entity: the old entry is dropped before the new one is
        // added, so a re-hold only moves the expiry time.
        HELD.removeIf(h -> h.e == e);
        HELD.add(new Held(e, until, hadGravity, hadAi));
        e.setNoGravity(true);
        if (e instanceof Mob mob) mob.setNoAi(true);
        if (e instanceof LivingEntity living)
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 9, false, false));
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post ev) {
        if (HELD.isEmpty()) return;
        Iterator<Held> it = HELD.iterator();
        while (it.hasNext()) {
            Held h = it.next();
            Entity e = h.e;
            // Removed entities are dropped without being restored. Live ones get their saved
            // gravity and AI flags back once the game time reaches until. For a cast, that is 80
            // ticks after stasis.
            if (e.isRemoved() || e.level().getGameTime() >= h.until) {
                if (!e.isRemoved()) {
                    e.setNoGravity(!h.hadGravity);
                    if (e instanceof Mob m) m.setNoAi(!h.hadAi);
                    // A frozen bolt that times out is discarded instead of resuming flight.
                    if (e instanceof BlasterBolt) e.discard();
                }
                it.remove();
                continue;
            }
            // Hard-pin it: no movement at all while held (gravity is off, so y stays put too).
            e.setDeltaMovement(Vec3.ZERO);
            // Marks velocity as changed so the zeroed motion is sent to clients each tick and the
            // held entity does not drift on their side.
            e.hurtMarked = true;
            // Uses the entity's own tickCount, so an enchant puff appears about every 4 ticks
            // while it is held.
            if (e.level() instanceof ServerLevel sl && e.tickCount % 4 == 0)
                sl.sendParticles(ParticleTypes.ENCHANT, e.getX(), e.getY() + e.getBbHeight() / 2, e.getZ(), 3, .3, .3, .3, .2);
        }
    }

    // ---- Repulse: force wave - knocks everything away, damages it, shatters glass ----

    public static void repulse(Player p, ServerLevel level, float damage) {
        // Everything in the wave is knocked straight away with a strong outward impulse and
        // takes one layer of Force damage (tripled against battle droids).
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(8.0),
                c -> c != p && c.distanceToSqr(p) < 64)) {     // creative/spectator can't be shoved
            if (t instanceof Player o && (o.isCreative() || o.isSpectator())) continue;
            Vec3 d = t.position().subtract(p.position()).normalize();
            // The direction is normalized from the player's position. A target standing exactly on
            // the player gives a zero vector, and d is then NaN.
            t.push(d.x * 3.0, 0.8, d.z * 3.0);
            t.hurtMarked = true;                                                     // droids/NPCs included
            t.hurt(p.damageSources().indirectMagic(p, p), t instanceof BattleDroidEntity ? damage * 3 : damage);
            // Setting channelBroken interrupts whatever the target is channeling.
            Combat.of(t).channelBroken = true;   // concentration breaks
        }
        // Shatter glass blocks and panes in a small bubble around the player.
        BlockPos c = p.blockPosition();
        for (BlockPos b : BlockPos.betweenClosed(c.offset(-6, -2, -6), c.offset(6, 4, 6)))
            if (level.getBlockState(b).is(Tags.Blocks.GLASS_BLOCKS) || level.getBlockState(b).is(Tags.Blocks.GLASS_PANES))
                level.destroyBlock(b, false, p);
        // Rings of cloud particles rolling outward along the wave front.
        for (int ring = 1; ring <= 4; ring++)
            for (int i = 0; i < 24; i++) {
                // The angle steps by 15° for 24 points per ring, and the rings have radii 2, 4, 6
                // and 8. With a count of 0, sendParticles treats the offset as a velocity, so each
                // puff drifts outward.
                double a = i * Math.PI / 12, r = ring * 2.0;
                level.sendParticles(ParticleTypes.CLOUD, p.getX() + Math.cos(a) * r, p.getY() + 0.8,
                        p.getZ() + Math.sin(a) * r, 0, Math.cos(a), 0.05, Math.sin(a), 0.4);
            }
        level.playSound(null, p.blockPosition(), ModSounds.FORCE_PUSH.get(), SoundSource.PLAYERS, 1.6f, 0.6f);
        level.playSound(null, p.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 1.5f);
    }

    // ---- Battle Meditation: long group buff for every player within 24 blocks ----

    public static void battleMeditation(Player p, ServerLevel level) {
        int n = 0;
        // The caster is included, so n counts the caster too. Amplifier 1 means level II of each
        // effect for 30 seconds.
        for (Player ally : level.getPlayers(o -> o.distanceToSqr(p) < 24 * 24)) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 1));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 1));
            ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1));
            level.sendParticles(ParticleTypes.END_ROD, ally.getX(), ally.getY() + 1, ally.getZ(), 20, .5, .8, .5, .05);
            if (ally != p) ally.displayClientMessage(Component.literal("§b✦ " + p.getName().getString() + "'s Battle Meditation strengthens you"), true);
            n++;
        }
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 0.8f);
        p.displayClientMessage(Component.literal("§b✦ Battle Meditation: " + n + " allies empowered"), true);
    }

    // ---- Squad Shield: players in 6 blocks get resistance + absorption (military Force dome) ----

    public static void squadShield(Player p, ServerLevel level) {
        for (Player ally : level.getPlayers(o -> o.distanceToSqr(p) < 6 * 6)) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, 1));
            ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 240, 1));
        }
        for (int i = 0; i < 60; i++) {   // dome sparks
            // Picking b from 0 to π/2 keeps the sparks on the upper half of a sphere of radius 5.
            double a = level.random.nextDouble() * Math.PI * 2, b = level.random.nextDouble() * Math.PI / 2;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX() + Math.cos(a) * Math.cos(b) * 5,
                    p.getY() + Math.sin(b) * 5, p.getZ() + Math.sin(a) * Math.cos(b) * 5, 1, 0, 0, 0, 0);
        }
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.4f);
    }

    // ---- Taunt: every hostile or already-targeting mob within 12 blocks turns on you ----

    public static void taunt(Player p, ServerLevel level) {
        int n = 0;
        for (Mob m : level.getEntitiesOfClass(Mob.class,
                p.getBoundingBox().inflate(12), x -> x instanceof Enemy || x.getTarget() != null)) {
            m.setTarget(p);
            n++;
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, m.getX(), m.getEyeY() + 0.5, m.getZ(), 2, .2, .2, .2, 0);
        }
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 0));   // a beat of cover
        level.playSound(null, p.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.6f, 1.4f);
        p.displayClientMessage(Component.literal("§9✦ " + n + " enemies turn on you"), true);
    }

    // ---- Thermal Detonator: an arcing throw that explodes on impact ----

    public static void thermal(Player p, ServerLevel level) {
        BlasterBolt d = new BlasterBolt(level, p, 12f);
        // Cleared explicitly so the bolt follows a ballistic arc.
        d.setNoGravity(false);              // a thermal det arcs - throw timing matters
        d.setExplosive(3f, false);
        Vec3 look = p.getLookAngle();
        d.setPos(p.getX(), p.getEyeY() - 0.2, p.getZ());
        // The extra 0.2 on y lobs the throw slightly upward.
        d.shoot(look.x, look.y + 0.2, look.z, 1.3f, 1f);
        level.addFreshEntity(d);
        level.playSound(null, p.blockPosition(), ModSounds.THERMAL_BEEP.get(), SoundSource.PLAYERS, 1f, 1f);
    }

}
