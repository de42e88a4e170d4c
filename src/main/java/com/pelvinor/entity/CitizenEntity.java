/*
 * Defines a persistent pathfinding mob whose species, profession and look variant are held as
 * synced integers. These are set once by configure, using the dimension's path as the planet key,
 * either by the caller or during finalizeSpawn, and are saved to and loaded from NBT together with
 * a home position. Its prioritized goals float, panic, flee the one player last passed to spook,
 * avoid stormtroopers, battle droids and strongly dark-aligned players, and otherwise keep it
 * wandering near home. Talking to it on the server records story progress, plays a species sound
 * and sends the player a payload about it. The static spawnAround adds small groups near a player
 * while local density allows.
 */
package com.pelvinor.entity;

import com.pelvinor.economy.Market;
import com.pelvinor.economy.PlanetLore;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.world.structure.Build;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.InteractGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A named background citizen with a species, a planet profession and a look variant.
 * Flees stormtroopers, battle droids and dark-aligned players, otherwise wanders near home.
 */
public class CitizenEntity extends PathfinderMob {

    /** Species a citizen can be. */
    public enum Species { HUMAN, TWILEK, RODIAN, JAWA, GUNGAN, KAMINOAN, EWOK, DUROS, MUSTAFARIAN,
            WOOKIEE, TOGRUTA, ZABRAK }

    /**
     * Stored as the enum ordinal; species() wraps it with floorMod, so an out-of-range saved value
     * still maps to a real constant.
     */
    private static final EntityDataAccessor<Integer> SPECIES =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PROF =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.INT);
    /**
     * configure sets 0 to 3, and variant() returns it raw without any wrapping.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.INT);

    /**
     * Set by configure and by loading, so finalizeSpawn does not re-roll an identity chosen before
     * spawning; the flag itself is not written to NBT.
     */
    private boolean configured;

    /** Who terrified them, and until when. */
    private Player scaredBy;
    /**
     * Game-time tick at which the fright ends; scaredOf and the flee goal treat that tick itself
     * as no longer scared.
     */
    private long scaredUntil;
    /**
     * 200 ticks of fright; the 14-block range is compared squared, as 196, against distanceToSqr.
     */
    private static final int SCARED_TICKS = 200, SCARED_RANGE = 14;

    public CitizenEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps citizens from despawning.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(SPECIES, 0);
        b.define(PROF, 0);
        b.define(VARIANT, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Shares priority 1 with RunFromFrightGoal, so once either is running the other cannot
        // interrupt it, while both outrank avoidance and wandering.
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(1, new RunFromFrightGoal());
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, StormtrooperEntity.class, 8.0F, 1.0, 1.3));
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, BattleDroidEntity.class, 8.0F, 1.0, 1.3));
        // The VIP check reads this citizen's own persistent data, not the player's, so a citizen
        // holding an "sw_vip" UUID never flees; otherwise alignment -60 triggers fleeing and -59
        // does not.
        goalSelector.addGoal(2, new AvoidEntityGoal<Player>(this, Player.class, 7.0F, 1.0, 1.35,
                e -> e instanceof Player pl && !getPersistentData().hasUUID("sw_vip")
                        && ForceData.get(pl).getAlignment() <= -60));
        // Pulls the citizen back inside the 20-block home area set by restrictTo.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.8));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new InteractGoal(this, CitizenEntity.class, 5.0F, 0.05F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /** Something you did has made them afraid. */
    public void spook(Player p) {
        // Only one scarer is tracked, so a second call replaces the first player and restarts the
        // 200 ticks.
        this.scaredBy = p;
        this.scaredUntil = level().getGameTime() + SCARED_TICKS;
    }

    public boolean scaredOf(Player p) {
        // Uses reference equality on the player object and is false for everyone once scaredUntil
        // is reached.
        return scaredBy == p && level().getGameTime() < scaredUntil;
    }

    /** Runs to a random spot away from whoever scared them, while the fright lasts and they are close. */
    public final class RunFromFrightGoal extends Goal {

        /**
         * Computed in canUse and consumed by start, so start relies on canUse having just returned
         * true.
         */
        private Path path;

        RunFromFrightGoal() {
            // Claims only movement, so the look goals can keep running while the citizen flees.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (scaredBy == null) return false;
            // Clearing scaredBy here means later calls exit on the first check until spook is
            // called again.
            if (!scaredBy.isAlive() || level().getGameTime() >= scaredUntil) { scaredBy = null; return false; }
            // Compared squared to avoid a square root.
            if (distanceToSqr(scaredBy) > SCARED_RANGE * SCARED_RANGE) return false;           // too far away to care
            // Picks a spot up to 16 blocks across and 7 up or down, away from the scarer; this is
            // null when no spot is found.
            Vec3 away = DefaultRandomPos.getPosAway(CitizenEntity.this, 16, 7, scaredBy.position());
            // The goal only starts when both a spot and a path to it exist.
            path = away == null ? null : getNavigation().createPath(away.x, away.y, away.z, 0);
            return path != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps running even after the fright ends or the scarer leaves range; canUse
            // re-checks those only when the next run is considered.
            return !getNavigation().isDone();                                  // run the whole lane, then re-think
        }

        @Override
        public void start() {
            getNavigation().moveTo(path, 1.45);
        }
    }

    /**
     * Example: with 12 species, a stored 13 gives TWILEK and a stored -1 gives ZABRAK.
     */
    public Species species() { return Species.values()[Math.floorMod(entityData.get(SPECIES), Species.values().length)]; }
    public Market.Profession profession() { return Market.Profession.values()[Math.floorMod(entityData.get(PROF), Market.Profession.values().length)]; }
    public int variant() { return entityData.get(VARIANT); }

    /** Assigns species, profession, variant and name from the planet's population. */
    public void configure(String planet, Market.Profession forced, RandomSource r) {
        PlanetLore.Pop pop = PlanetLore.population(planet);
        Species s = pop.species(r);
        entityData.set(SPECIES, s.ordinal());
        // A non-null forced profession overrides the planet's random pick; species is still drawn
        // from the population.
        entityData.set(PROF, (forced != null ? forced : pop.profession(r)).ordinal());
        entityData.set(VARIANT, r.nextInt(4));
        // The name is drawn for the chosen species, so setSpecies must re-roll it to keep the two
        // matching.
        setCustomName(Component.literal(PlanetLore.name(s, r)));
        setCustomNameVisible(false);
        configured = true;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance diff,
                                        MobSpawnType reason, SpawnGroupData data) {
        if (!configured) {
            String planet = level.getLevel().dimension().location().getPath();
            configure(planet, null, level.getRandom());
        }
        // Runs on every finalizeSpawn, so home is always the block where spawning was finalized,
        // even for a citizen already configured.
        restrictTo(blockPosition(), 20);           // stay within 20 blocks of where they spawned
        return super.finalizeSpawn(level, diff, reason, data);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putInt("Species", entityData.get(SPECIES));
        t.putInt("Prof", entityData.get(PROF));
        t.putInt("Variant", entityData.get(VARIANT));
        // Home is written only when a restriction exists; loading without it leaves the citizen
        // free to roam.
        if (hasRestriction()) t.put("Home", NbtUtils.writeBlockPos(getRestrictCenter()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        // Raw integers are restored without range checks because the getters wrap them.
        entityData.set(SPECIES, t.getInt("Species"));
        entityData.set(PROF, t.getInt("Prof"));
        entityData.set(VARIANT, t.getInt("Variant"));
        // Marks a loaded citizen as configured so it keeps its saved identity.
        configured = true;
        NbtUtils.readBlockPos(t, "Home").ifPresent(p -> restrictTo(p, 20));
    }

    /** Changes the species and picks a new name to match it. */
    public void setSpecies(Species s, RandomSource r) {
        entityData.set(SPECIES, s.ordinal());
        // Profession, variant and name visibility are left unchanged.
        setCustomName(Component.literal(PlanetLore.name(s, r)));
    }

    public String planet() { return level().dimension().location().getPath(); }
    public String displayName() { return getCustomName() != null ? getCustomName().getString() : "Stranger"; }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only a server player using the main hand triggers the talk; off-hand and client calls
        // skip straight to the return.
        if (player instanceof ServerPlayer sp && hand == InteractionHand.MAIN_HAND) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            ForceData d = ForceData.get(sp);
            // Three counters are bumped per talk: global, per planet, and per species, the species
            // name lower-cased with the root locale, such as "talk_wookiee".
            d.recordStoryProgress("talk_citizen", 1);                  // talked to any citizen
            d.recordStoryProgress("talk_citizen_" + planet(), 1);      // talked here
            d.recordStoryProgress("talk_" + species().name().toLowerCase(Locale.ROOT), 1); // talked species
            // Saves once after all three counters are updated.
            d.save(sp);
            playSound(talkSound(), 0.8F, species() == Species.JAWA || species() == Species.EWOK ? 1.6F : 1.0F);
            PacketDistributor.sendToPlayer(sp, StarWarsNetwork.OpenCitizenPayload.of(this, sp));
        }
        // Reports success on either side and for either hand, so the interaction is consumed even
        // when nothing happened.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Species-tied small sounds, reused from vanilla voices. */
    SoundEvent talkSound() {
        return switch (species()) {
            case JAWA, EWOK -> SoundEvents.FOX_AMBIENT;
            case KAMINOAN -> SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM;
            case WOOKIEE -> SoundEvents.RAVAGER_AMBIENT;
            default -> SoundEvents.VILLAGER_AMBIENT;
        };
    }

    @Override
    protected SoundEvent getAmbientSound() { return random.nextInt(4) == 0 ? talkSound() : null; }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.VILLAGER_HURT; }

    @Override
    public boolean removeWhenFarAway(double d) { return false; }

    @Override
    public float getVoicePitch() {
        return species() == Species.JAWA || species() == Species.EWOK ? 1.5F : super.getVoicePitch();
    }

    /**
     * On inhabited planets, spawns one or two citizens on solid, dry ground 28 to 51 blocks
     * from the player, unless the area around the player already holds enough of them.
     */
    public static void spawnAround(ServerLevel level, ServerPlayer p) {
        String planet = level.dimension().location().getPath();
        // Only dimensions that PlanetLore marks as inhabited get citizens.
        if (!PlanetLore.inhabited(planet)) return;
        // Counts citizens within 64 blocks of the player's box; at or above the planet's density,
        // nothing spawns.
        if (level.getEntitiesOfClass(CitizenEntity.class, p.getBoundingBox().inflate(64))
                .size() >= PlanetLore.population(planet).density()) return;
        RandomSource r = level.random;
        // Picks a random angle and a distance of 28 to 51 blocks, since nextInt(24) yields 0 to
        // 23.
        double a = r.nextDouble() * Math.PI * 2, dist = 28 + r.nextInt(24);
        // Example: angle 0 and distance 30 give x = player x + 30 with z unchanged; the int cast
        // truncates toward zero.
        int x = (int) (p.getX() + Math.cos(a) * dist), z = (int) (p.getZ() + Math.sin(a) * dist);
        BlockPos pos = Build.surface(level, x, z);
        // Aborts the whole group when the block below is not solid or there is fluid at the spot.
        if (!level.getBlockState(pos.below()).isSolid() || !level.getFluidState(pos).isEmpty()) return;
        // One or two citizens, sharing the same surface spot.
        int n = 1 + r.nextInt(2);
        for (int k = 0; k < n; k++) {
            CitizenEntity c = ModEntities.CITIZEN.get().create(level);
            // Stops the remaining spawns if the entity cannot be created.
            if (c == null) return;
            // Each later citizen is shifted one block further along x so they don't overlap; the
            // yaw is random.
            c.moveTo(pos.getX() + 0.5 + k, pos.getY(), pos.getZ() + 0.5, r.nextFloat() * 360, 0);
            // Called before adding the entity so configure runs with this planet and home is set
            // at the spawn spot.
            c.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            level.addFreshEntity(c);
        }
    }
}
