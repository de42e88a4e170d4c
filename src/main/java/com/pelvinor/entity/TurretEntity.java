/*
 * A stationary mob that picks targets, aims and fires blaster bolts, with rate, damage and range
 * set by its kind. Each tick it cancels horizontal and upward motion. On the server it refreshes
 * its mounted and powered flags every 100 ticks and looks for hostile starships and for players
 * hostile to the owner while it has no target. It drops a target that leaves range or stops
 * qualifying, turns toward its aim point and fires once the cooldown has run out and the heading
 * is within 12 degrees. The kind and the mounted flag both feed range(), which also becomes the
 * follow-range attribute used by the target goal.
 */
package com.pelvinor.entity;

import com.pelvinor.block.PowerGeneratorBlock;
import com.pelvinor.geopol.Geopol;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Placed defense turret with three kinds that differ in stats. A nearby Power
 * Generator keeps it firing at full rate; unpowered turrets fire slower.
 * Turrets on a turret mount block get longer range and self-repair.
 */
public class TurretEntity extends PathfinderMob {
    /**
     * Per-kind stats: range in blocks, cooldown in ticks between shots, damage per bolt. For
     * example an ION turret that is powered fires every 32 ticks for 9 damage; unpowered it fires
     * every 96 ticks for 6.3.
     */
    public enum Kind {
        LIGHT("Defence Turret", 32, 10, 7f),
        REPEATER("Heavy Repeater Turret", 28, 4, 4.5f),
        ION("Ion Cannon Turret", 48, 32, 9f);

        public final String title;
        public final double range;
        public final int cooldown;
        public final float damage;

        Kind(String title, double range, int cooldown, float damage) {
            this.title = title;
            this.range = range;
            this.cooldown = cooldown;
            this.damage = damage;
        }

        public Item item() {
            return switch (this) {
                case LIGHT -> ModItems.DEFENSE_TURRET.get();
                case REPEATER -> ModItems.REPEATER_TURRET.get();
                case ION -> ModItems.ION_TURRET.get();
            };
        }
    }

    /**
     * Holds the Kind ordinal as a synced byte, so clients read the same kind; the default 0 is
     * LIGHT.
     */
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(TurretEntity.class, EntityDataSerializers.BYTE);

    private UUID owner; // null = unowned (no war targeting)
    /**
     * Decremented only on server ticks that reach the firing check with a valid target, so it does
     * not count down while the turret is idle.
     */
    private int cooldown;
    /**
     * Starts at 0, so the first server tick after spawn or load runs the mounted and power check
     * at once.
     */
    private int powerCheck;
    /**
     * Cycles through 0 to 3, moving on one step per repeater shot.
     */
    private int barrel; // repeater barrel index
    /**
     * Neither this nor mounted is saved; both are recomputed on the first server tick because
     * powerCheck starts at 0.
     */
    private boolean powered;
    /** Turrets on a turret mount block get +50% range, self-repair and take
     *  less damage. */
    private boolean mounted;

    public TurretEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps placed turrets from
        // despawning.
        this.setPersistenceRequired();
    }

    /**
     * Zero movement speed and full knockback resistance keep it in place; the follow range of 32
     * is replaced by applyRange once a kind is set.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.MOVEMENT_SPEED, 0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1)
                .add(Attributes.ARMOR, 10)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(KIND, (byte) 0);
    }

    /**
     * A stored byte outside the enum's ordinals, including a negative one, falls back to LIGHT.
     */
    public Kind kind() {
        Kind[] all = Kind.values();
        int i = entityData.get(KIND);
        return i >= 0 && i < all.length ? all[i] : Kind.LIGHT;
    }

    /**
     * Range depends on kind, so the follow-range attribute is updated straight away to keep the
     * target goal's search radius in step.
     */
    public void setKind(Kind k) {
        entityData.set(KIND, (byte) k.ordinal());
        applyRange();
    }

    /**
     * For example a mounted REPEATER reaches 28 × 1.5 = 42 blocks.
     */
    private double range() {
        return kind().range * (mounted ? 1.5 : 1.0);
    }

    private void applyRange() {
        AttributeInstance a = getAttribute(Attributes.FOLLOW_RANGE);
        if (a != null) a.setBaseValue(range());
    }

    /**
     * Accepts monsters, entities carrying either persistent-data boolean flag, and starships whose
     * hostileAi() is true.
     */
    public static boolean isTargetable(LivingEntity e) {
        return e instanceof Enemy
                || e.getPersistentData().getBoolean("sw_counter")
                || e.getPersistentData().getBoolean("sw_hunter")
                || e instanceof StarshipEntity s && s.hostileAi();
    }

    @Override
    protected void registerGoals() {
        // Searches only Mob instances, so players are never chosen here and come only through
        // huntWarEnemies. Other turrets and tamed animals are excluded, and the target must be
        // visible.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Mob.class, 5, true, false,
                e -> isTargetable(e) && !(e instanceof TurretEntity)
                        && (!(e instanceof TamableAnimal t) || !t.isTame())));
    }

    public void setOwner(UUID id) {
        this.owner = id;
    }

    public boolean isPowered() {
        return powered;
    }

    public boolean isMounted() {
        return mounted;
    }

    @Override
    public void tick() {
        super.tick();
        // Hold position; only falling is allowed.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        // All targeting and firing below runs on the server only.
        if (level().isClientSide) return;

        // The mount block counts either at the turret's own block or directly beneath it; a
        // mounted turret is always treated as powered.
        if (--powerCheck <= 0) {
            boolean was = mounted;
            mounted = level().getBlockState(blockPosition()).is(ModBlocks.TURRET_MOUNT.get())
                    || level().getBlockState(blockPosition().below()).is(ModBlocks.TURRET_MOUNT.get());
            powered = mounted || PowerGeneratorBlock.powered(level(), blockPosition());
            // Range is recomputed only when the mounted flag flips, because that is the only thing
            // besides kind that changes it.
            if (was != mounted) applyRange();
            powerCheck = 100;
        }

        // mounted turrets self-repair
        if (mounted && tickCount % 40 == 0 && getHealth() < getMaxHealth()) heal(1f);

        // The ship search runs on ticks where tickCount % 20 is 0 and the player search 10 ticks
        // later, so the two never run on the same tick and a ship found first takes priority.
        if (getTarget() == null && tickCount % 20 == 0) huntShips();
        if (getTarget() == null && tickCount % 20 == 10) huntWarEnemies();

        LivingEntity t = getTarget();
        double r = range();
        // Comparing squared distance with r × r avoids a square root. A target is dropped when it
        // is dead, out of range, or neither generally targetable nor a war target of the owner.
        if (t == null || !t.isAlive() || distanceToSqr(t) > r * r
                || !(isTargetable(t) || warTarget(t))) {
            setTarget(null);
            return;
        }
        // lead starships by their velocity
        Vec3 aimAt = t instanceof StarshipEntity
                ? t.position().add(0, t.getBbHeight() / 2f, 0)
                        .add(t.getDeltaMovement().scale(distanceTo(t) / 3.5))
                : t.getEyePosition();
        // The aim point for a starship is its mid-height plus its velocity scaled by distance /
        // 3.5. At 35 blocks that leads a ship moving 0.5 per tick by 5 blocks; other targets are
        // aimed at their eyes.
        Vec3 d = aimAt.subtract(getEyePosition());
        // atan2(z, x) in degrees minus 90 gives the game's yaw. A target straight along +z gives
        // 90 − 90 = 0.
        float yaw = (float) (Mth.atan2(d.z, d.x) * (float) (180 / Math.PI)) - 90f;
        // ION turrets turn at most 10 degrees per tick, the others 20.
        setYHeadRot(Mth.approachDegrees(getYHeadRot(), yaw, kind() == Kind.ION ? 10 : 20));
        // Pitch is negated, so a target above the turret gives a negative X rotation.
        setXRot((float) -(Mth.atan2(d.y, d.horizontalDistance()) * (float) (180 / Math.PI)));

        // The cooldown keeps counting down while the turret turns, so a shot goes off on the first
        // tick the heading is within 12 degrees and the target is in sight.
        if (--cooldown <= 0 && hasLineOfSight(t) && Math.abs(Mth.wrapDegrees(getYHeadRot() - yaw)) < 12) {
            fire(d.normalize());
            // Without power the wait is three times as long; a LIGHT turret goes from 10 to 30
            // ticks.
            cooldown = kind().cooldown * (powered ? 1 : 3);
        }
    }

    /** Targets the nearest hostile starship in range and line of sight. */
    private void huntShips() {
        // The box is inflated by r on each side, and the strict squared-distance check then trims
        // its corners to a true radius of r.
        double r = range();
        StarshipEntity best = null;
        double bd = r * r;
        for (StarshipEntity s : level().getEntitiesOfClass(StarshipEntity.class,
                getBoundingBox().inflate(r), StarshipEntity::hostileAi)) {
            double dd = distanceToSqr(s);
            if (dd >= bd) continue;
            if (!hasLineOfSight(s)) continue;
            bd = dd;
            best = s;
        }
        if (best != null) setTarget(best);
    }

    /** Players that Geopol rates hostile to the owner are valid targets. */
    private boolean warTarget(LivingEntity t) {
        // Requires a running server; Geopol.hostile decides whether the owner and this player are
        // hostile to each other.
        return t instanceof Player p && level().getServer() != null
                && Geopol.hostile(level().getServer(), owner, p);
    }

    private void huntWarEnemies() {
        // An unowned turret never hunts players.
        if (owner == null) return;
        double r = range();
        Player best = null;
        double bd = r * r;
        // Scans every player in the level and keeps the closest one that is in range, hostile and
        // in sight.
        for (Player p : level().players()) {
            double dd = distanceToSqr(p);
            if (dd >= bd || !warTarget(p) || !hasLineOfSight(p)) continue;
            bd = dd;
            best = p;
        }
        if (best != null) setTarget(best);
    }

    private void fire(Vec3 dir) {
        if (!(level() instanceof ServerLevel sl)) return;
        Kind k = kind();
        // Unpowered shots deal 70% damage, so an unpowered LIGHT bolt does 4.9.
        float dmg = k.damage * (powered ? 1f : 0.7f);
        // A horizontal vector at right angles to the aim, 0.3 long, used to offset the barrels
        // sideways.
        Vec3 side = new Vec3(-dir.z, 0, dir.x).normalize().scale(0.3);
        switch (k) {
            case LIGHT -> {
                // LIGHT fires two bolts per shot, one 0.3 to each side.
                for (int i = -1; i <= 1; i += 2) shoot(sl, dir, side.scale(i), dmg, 3.0f, 1.5f, BlasterBolt.Kind.STANDARD);
            }
            case REPEATER -> {
                // The repeater fires one bolt per shot and steps through four barrels. Barrel 1 is
                // right-upper, 2 left-lower, 3 right-lower and 0 left-upper, each 0.18 to the side
                // and 0.12 up or down.
                barrel = (barrel + 1) % 4;
                shoot(sl, dir, side.scale(barrel % 2 == 0 ? -0.6 : 0.6)
                        .add(0, barrel < 2 ? 0.12 : -0.12, 0), dmg, 3.4f, 2.6f, BlasterBolt.Kind.STANDARD);
            }
            // ION fires a single centred bolt with the lowest spread and the ION bolt kind.
            case ION -> shoot(sl, dir, Vec3.ZERO, dmg, 3.5f, 0.4f, BlasterBolt.Kind.ION);
        }
        // Volume and pitch depend on kind; only the LIGHT turret's pitch changes with power.
        sl.playSound(null, getX(), getY(), getZ(),
                ModSounds.TURRET_FIRE.get(), SoundSource.BLOCKS,
                k == Kind.REPEATER ? 0.7f : 1.2f, k == Kind.ION ? 0.5f : k == Kind.REPEATER ? 1.3f : (powered ? 0.8f : 0.65f));
    }

    private void shoot(ServerLevel sl, Vec3 dir, Vec3 offset, float dmg, float speed, float spread, BlasterBolt.Kind kind) {
        BlasterBolt bolt = new BlasterBolt(sl, this, dmg).kind(kind);
        // The bolt starts 1.1 blocks from the eyes along the aim direction, plus the barrel
        // offset.
        Vec3 at = getEyePosition().add(dir.scale(1.1)).add(offset);
        bolt.setPos(at.x, at.y, at.z);
        bolt.shoot(dir.x, dir.y, dir.z, speed, spread);
        sl.addFreshEntity(bolt);
    }

    @Override
    public InteractionResult mobInteract(Player p, InteractionHand hand) {
        // A plain right-click shows status in the action bar. Only the owner is told about packing
        // up.
        if (!p.isShiftKeyDown()) {
            if (!level().isClientSide) p.displayClientMessage(Component.literal("§7" + kind().title + ": "
                    + (mounted ? "§amounted (powered, longer range, self-repair)"
                            : powered ? "§apowered" : "§eno grid power (slow fire)")
                    + " §7• hull " + Math.round(getHealth()) + "/" + Math.round(getMaxHealth())
                    + (p.getUUID().equals(owner) ? " §8• sneak + right-click to pack up" : "")), true);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // An owned turret can be packed up only by its owner or a creative player; an unowned one
        // can be packed up by anyone.
        if (owner != null && !p.getUUID().equals(owner) && !p.isCreative()) return InteractionResult.FAIL;
        if (!level().isClientSide) {
            // Packing up drops the kind's item and removes the entity without killing it, so the
            // death loot is not dropped.
            spawnAtLocation(new ItemStack(kind().item()));
            discard();
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        // The owner's hits do nothing unless they sneak. On a mounted turret a 10-damage hit
        // becomes 6.7.
        if (src.getEntity() instanceof Player p && p.getUUID().equals(owner) && !p.isShiftKeyDown()) return false;
        // mounted turrets take about a third less damage
        return super.hurt(src, mounted ? amount * 0.67f : amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource src, boolean hit) {
        super.dropCustomDeathLoot(level, src, hit);
        // On death two durasteel ingots drop in addition to the normal loot.
        spawnAtLocation(new ItemStack(ModItems.DURASTEEL_INGOT.get(), 2));
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
        // The kind is saved by enum name rather than ordinal, so reordering the enum does not
        // change saved turrets.
        tag.putString("Kind", kind().name());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        try {
            // A missing or unknown name makes valueOf throw, and the turret falls back to LIGHT.
            // Either way setKind sets the unmounted range until the first tick's mount check.
            setKind(Kind.valueOf(tag.getString("Kind")));
        } catch (IllegalArgumentException e) {
            setKind(Kind.LIGHT);
        }
    }
}
