/*
 * Runs random timed events for each survival-mode player on planet dimensions: a sandstorm or
 * blizzard, a droid caravan, or a patrol sent toward the player. A per-player tick handler rolls
 * for an event; the storm state lives in a static map and is then advanced every tick by storm(),
 * which blocks new rolls until it ends. Caravans and patrols are built from mobs placed by
 * spawn(), and the hauler droid is tagged so the death handler can drop its cargo.
 */
package com.pelvinor.world;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.space.TravelRisk;
import com.pelvinor.world.structure.Build;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Random per-player world events on planets: storms, droid caravans and patrols.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class WorldEvents {
    private WorldEvents() {}

    /**
     * Game time at which each player's storm ends, keyed by player UUID. It is held only in
     * memory, so storms do not survive a server restart.
     */
    private static final java.util.Map<java.util.UUID, Long> STORM = new java.util.HashMap<>();

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isSpectator() || player.isCreative()) return;
        ServerLevel level = player.serverLevel();
        String planet = level.dimension().location().getPath();

        // While a storm is running it takes over the whole tick, so no other event can start until
        // the map entry is removed.
        Long stormUntil = STORM.get(player.getUUID());
        if (stormUntil != null) {
            storm(player, level, planet, stormUntil);
            return;
        }

        // Roughly once every two minutes, a local event may begin.
        if (player.tickCount % 2400 != 1200 || ShipInteriors.inInterior(player)) return;
        // With an event rate of 1.0 this passes 35% of the time, at each tick where tickCount %
        // 2400 is 1200, which is once per 2400 ticks per player.
        if (level.random.nextFloat() >= 0.35F * PelviNorConfig.eventRate()) return;

        boolean sandstorm = planet.equals("tatooine") || planet.equals("jakku") || planet.equals("hoth");
        boolean caravan = planet.equals("tatooine") || planet.equals("jakku") || planet.equals("naboo")
                || planet.equals("kashyyyk") || planet.equals("endor") || planet.equals("kamino")
                || planet.equals("yavin4") || planet.equals("kijimi") || planet.equals("pasaana")
                || planet.equals("cantonica") || planet.equals("takodana") || planet.equals("vandor")
                || planet.equals("corellia") || planet.equals("jedha") || planet.equals("utapau");
        // patrols roam any known planet except Dagobah, space and the Death Star
        boolean patrol = !planet.equals("dagobah") && !planet.equals("space")
                && !planet.equals("death_star") && ModDimensions.PLANETS.containsKey(planet);
        // Planets missing from the control table count as 50.
        int control = TravelRisk.CONTROL.getOrDefault(planet, 50);
        // One roll chooses the event. A storm takes 0–29 on storm planets, so a caravan there only
        // gets 30–59; on other caravan planets it gets 0–59. A patrol is only reached when those
        // branches miss, and it then needs a second roll: with control 50 that is 40 + 25 = 65%.
        int roll = level.random.nextInt(100);
        if (sandstorm && roll < 30) {
            // The storm lasts 1200 ticks from now.
            STORM.put(player.getUUID(), level.getGameTime() + 1200);
            player.sendSystemMessage(Component.literal(planet.equals("hoth")
                    ? "\u00A7b\u2744 A blizzard is rolling in. Get under a roof or build a fire!"
                    : "\u00A76\u263C A sandstorm is sweeping in. Find shelter!"));
        } else if (caravan && roll < 60) {
            caravan(player, level);
        } else if (patrol && level.random.nextInt(100) < 40 + control / 2) {
            // higher control of the planet makes patrols more likely
            patrol(player, level);
        }
    }

    private static void storm(ServerPlayer player, ServerLevel level, String planet, long until) {
        // The storm also ends as soon as the player is on a planet that has no storms, for example
        // after changing dimension.
        if (level.getGameTime() > until || !(planet.equals("tatooine") || planet.equals("jakku") || planet.equals("hoth"))) {
            STORM.remove(player.getUUID());
            player.displayClientMessage(Component.literal("\u00A77The storm passes."), true);
            return;
        }
        boolean hoth = planet.equals("hoth");
        net.minecraft.core.particles.ParticleOptions drift = hoth
                ? ParticleTypes.SNOWFLAKE
                : new BlockParticleOption(ParticleTypes.FALLING_DUST, net.minecraft.world.level.block.Blocks.SAND.defaultBlockState());
        // This overload of sendParticles sends the packet to this player only, with 40 particles
        // every other tick spread over 8×3×8 blocks.
        if (player.tickCount % 2 == 0) {
            level.sendParticles(player, drift, true,
                    player.getX(), player.getY() + 1.5, player.getZ(), 40, 8, 3, 8, 0.2);
        }
        // The effects last 40 ticks and are reapplied every 20, so they stay active without a gap
        // while the player remains under open sky.
        if (player.tickCount % 20 == 0) {
            // The block above the player's feet is tested, so any roof over the player's head
            // gives shelter.
            if (level.canSeeSky(player.blockPosition().above())) {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, false));
                if (!hoth) player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, true, false));
                ForceData data = ForceData.get(player);
                if (hoth) {
                    data.setBodyTemp(data.getBodyTemp() - 3);
                } else {
                    data.setHydration(data.getHydration() - 0.25F * PelviNorConfig.thirstRate());
                }
                // The sound check sits inside the 20-tick check, so it fires whenever tickCount is
                // a multiple of 100.
                if (player.tickCount % 100 == 0) {
                    level.playSound(null, player.blockPosition(), hoth ? SoundEvents.POWDER_SNOW_STEP : SoundEvents.SAND_BREAK, SoundSource.WEATHER, 1F, 0.5F);
                }
            }
        }
    }

    /**
     * Returns null when the entity cannot be created or when the surface block holds fluid, so
     * callers must check the result.
     */
    private static net.minecraft.world.entity.Mob spawn(ServerLevel level,
                                                        net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob> type, BlockPos at) {
        net.minecraft.world.entity.Mob mob = type.create(level);
        if (mob == null) return null;
        // Only the X and Z of the target are used; the height is taken from the surface at that
        // column.
        BlockPos ground = Build.surface(level, at.getX(), at.getZ());
        if (!level.getFluidState(ground).isEmpty()) return null;
        mob.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0, 0);
        // The mob is finalized with the EVENT spawn type before it is added to the world.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), net.minecraft.world.entity.MobSpawnType.EVENT, null);
        level.addFreshEntity(mob);
        return mob;
    }

    private static void patrol(ServerPlayer player, ServerLevel level) {
        double angle = level.random.nextDouble() * Math.PI * 2;
        // The squad appears 45 blocks from the player, in a random direction on the horizontal
        // plane.
        BlockPos from = BlockPos.containing(player.getX() + Math.cos(angle) * 45,
                player.getY(), player.getZ() + Math.sin(angle) * 45);
        // The squad has 3 or 4 troopers.
        int squad = 3 + level.random.nextInt(2);
        for (int i = 0; i < squad; i++) {
            net.minecraft.world.entity.Mob trooper = spawn(level, ModEntities.STORMTROOPER.get(),
                    from.offset(i * 2 - squad, 0, (i % 2) * 2));
            if (trooper != null) {
                // The first trooper that spawns is tagged with the OFFICER role. If it fails to
                // spawn, no trooper gets the role.
                if (i == 0) trooper.getPersistentData().putString("sw_role", "OFFICER");
                // Each trooper paths toward the player's position at the moment it spawns, at
                // speed 0.9.
                trooper.getNavigation().moveTo(player, 0.9);
            }
        }
        player.displayClientMessage(Component.literal("\u00A7c\u26A0 "
                + (Era.current() == Era.IMPERIAL ? "An Imperial" : "A " + Era.current().faction)
                + " patrol is sweeping the area."), false);
    }

    // ---------------- Commerce ----------------
    // Droid caravans: a slow cargo hauler with a battle droid escort passes the player.

    private static void caravan(ServerPlayer player, ServerLevel level) {
        double angle = level.random.nextDouble() * Math.PI * 2;
        Vec3 outward = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        // The midpoint is 35 blocks out. The route runs along the perpendicular (-z, x): it starts
        // 30 blocks along it and ends 40 blocks the other way, so the caravan crosses 70 blocks in
        // front of the player.
        BlockPos from = BlockPos.containing(player.position().add(outward.scale(35))
                .add(-outward.z * 30, 0, outward.x * 30));
        BlockPos to = BlockPos.containing(player.position().add(outward.scale(35))
                .add(outward.z * 40, 0, -outward.x * 40));
        net.minecraft.world.entity.Mob hauler = spawn(level, ModEntities.SUPER_BATTLE_DROID.get(), from);
        // If the hauler cannot be placed, the whole caravan is dropped, including its escort and
        // the message.
        if (hauler == null) return;
        hauler.setCustomName(Component.literal("\u00A7eCargo Hauler Droid"));
        hauler.setCustomNameVisible(true);
        // This flag is what onDeath checks to decide whether to drop cargo.
        hauler.getPersistentData().putBoolean("sw_cargo", true);
        // Slowness II for 2400 ticks, so the hauler stays slow for its trip.
        hauler.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 2400, 1));
        hauler.getNavigation().moveTo(to.getX(), to.getY(), to.getZ(), 0.8);
        // battle droid escort heading to the same destination
        for (int i = 0; i < 3; i++) {
            // The escorts stand at X offsets -2, 0 and 2, two blocks along Z from the start, and
            // path to the same end point a little faster than the hauler.
            net.minecraft.world.entity.Mob guard = spawn(level, ModEntities.BATTLE_DROID.get(), from.offset(i * 2 - 2, 0, 2));
            if (guard != null) guard.getNavigation().moveTo(to.getX(), to.getY(), to.getZ(), 0.9);
        }
        player.displayClientMessage(Component.literal(
                "\u00A7e\u2699 A droid caravan is trundling past with cargo. Ambush it for loot!"), false);
    }

    /** A destroyed cargo hauler drops its cargo. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The cheap persistent-data check comes first, so most deaths leave this handler at once.
        if (!event.getEntity().getPersistentData().getBoolean("sw_cargo")) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        net.minecraft.util.RandomSource random = level.random;
        // The cargo is 4–8 durasteel, 6–11 power cells and 1–3 credit sticks. It also has either
        // an emitter matrix (1 in 3) or 4 plastoid sheets, a capacitor 1 time in 4, and a possible
        // blueprint.
        net.minecraft.world.item.ItemStack[] cargo = {
                new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.DURASTEEL_INGOT.get(), 4 + random.nextInt(5)),
                new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.POWER_CELL.get(), 6 + random.nextInt(6)),
                new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.CREDIT_STICK.get(), 1 + random.nextInt(3)),
                random.nextInt(3) == 0
                        ? new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.EMITTER_MATRIX.get())
                        : new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.PLASTOID_SHEET.get(), 4),
                random.nextInt(4) == 0
                        ? new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.BLASTER_CAPACITOR.get())
                        : net.minecraft.world.item.ItemStack.EMPTY,
                com.pelvinor.item.Blueprints.maybe(random, 4)};
        for (net.minecraft.world.item.ItemStack stack : cargo) {
            // Empty stacks are skipped here, which covers the capacitor slot when its roll misses.
            if (!stack.isEmpty()) event.getEntity().spawnAtLocation(stack);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, event.getEntity().getX(), event.getEntity().getY() + 1,
                event.getEntity().getZ(), 2, 0.4, 0.4, 0.4, 0);
    }
}
