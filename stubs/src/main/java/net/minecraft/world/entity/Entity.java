// Stand-in for the Minecraft/NeoForge host: Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public boolean noPhysics, hurtMarked, hasImpulse, horizontalCollision, verticalCollision, verticalCollisionBelow, minorHorizontalCollision;
    public float fallDistance, moveDist;
    public int invulnerableTime;
    private boolean onGround, noGravity, invulnerable, silent, glowingTag, shiftKeyDown, sprinting, customNameVisible;
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private int remainingFireTicks, ticksFrozen, airSupply = 300;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        this.entityData = b.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void hostTick() {
        xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (vehicle != null) {
            if (vehicle.isRemoved()) stopRiding();
            else setPos(vehicle.getPassengerRidingPosition(this));
        }
        tick();
    }

    public void tick() {
        // Fire only counts down here; Minecraft's base tick also deals burning damage and updates
        // water, fluid and portal state.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    public void move(MoverType type, Vec3 m) {
        if (noPhysics) {
            setPos(x + m.x, y + m.y, z + m.z);
            horizontalCollision = verticalCollision = verticalCollisionBelow = onGround = false;
            moveDist += (float) m.horizontalDistance() * 0.6f;
            return;
        }
        AABB box = getBoundingBox();
        Vec3 got = collide(box, m);
        boolean blocked = got.x != m.x || got.z != m.z;
        if (blocked && maxUpStep() > 0 && (onGround || m.y < 0 && got.y != m.y)) {
            double up = clip(box, 1, maxUpStep());
            AABB b = box.move(0, up, 0);
            Vec3 h = collide(b, new Vec3(m.x, 0, m.z));
            double down = clip(b.move(h.x, 0, h.z), 1, -up);
            if (h.horizontalDistanceSqr() > got.horizontalDistanceSqr()) got = new Vec3(h.x, up + down, h.z);
        }
        setPos(x + got.x, y + got.y, z + got.z);
        moveDist += (float) got.horizontalDistance() * 0.6f;
        horizontalCollision = got.x != m.x || got.z != m.z;
        verticalCollision = got.y != m.y;
        verticalCollisionBelow = verticalCollision && m.y < 0;
        // Also true when a box lies within 0.01 below and m.y is zero, whereas Minecraft sets
        // onGround only from a downward vertical collision.
        onGround = verticalCollisionBelow || m.y <= 0 && clip(getBoundingBox(), 1, -0.01) > -0.01;
        if (horizontalCollision || verticalCollision)
            deltaMovement = new Vec3(got.x != m.x ? 0 : deltaMovement.x, verticalCollision ? 0 : deltaMovement.y, got.z != m.z ? 0 : deltaMovement.z);
        if (isInWater()) fallDistance = 0;
        else if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1f, damageSources().source(DamageTypes.FALL));
            fallDistance = 0;
        } else if (got.y < 0) fallDistance -= (float) got.y;
    }

    /** The movement left of m once the blocks' collision shapes stop it, axis by axis (y, x, z). */
    private Vec3 collide(AABB box, Vec3 m) {
        // Minecraft resolves z before x when the z movement is larger; this stub always takes x
        // first.
        double dy = clip(box, 1, m.y);
        box = box.move(0, dy, 0);
        double dx = clip(box, 0, m.x);
        double dz = clip(box.move(dx, 0, 0), 2, m.z);
        return new Vec3(dx, dy, dz);
    }

    private double clip(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double lo = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, hi = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
        for (AABB b : level.hostCollisionBoxes(box.expandTowards(new Vec3(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0)))) {
            double blo = axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ, bhi = axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
            boolean across = (axis == 0 || box.minX < b.maxX && box.maxX > b.minX) && (axis == 1 || box.minY < b.maxY && box.maxY > b.minY)
                    && (axis == 2 || box.minZ < b.maxZ && box.maxZ > b.minZ);
            if (!across) continue;
            if (d > 0 && blo >= hi - 1e-7) d = Math.min(d, blo - hi);
            else if (d < 0 && bhi <= lo + 1e-7) d = Math.max(d, bhi - lo);
        }
        return d;
    }

    public float maxUpStep() { return 0; }
    protected double getDefaultGravity() { return 0; }
    public double getGravity() { return isNoGravity() ? 0 : getDefaultGravity(); }

    protected float nextStep() { return (int) moveDist + 1; }

    public HitResult pick(double distance, float partial, boolean fluids) {
        Vec3 eye = getEyePosition(partial);
        // The fluids argument is ignored, so fluids never stop the ray, unlike Minecraft, which
        // uses Fluid.ANY when it is true.
        return level.clip(new ClipContext(eye, eye.add(getViewVector(partial).scale(distance)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getScoreboardName() { return uuid.toString(); }
    public PlayerTeam getTeam() {
        MinecraftServer s = getServer();
        return s == null ? null : s.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getPosition(float partial) { return new Vec3(xo + (x - xo) * partial, yo + (y - yo) * partial, zo + (z - zo) * partial); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z); xo = x; yo = y; zo = z; setYRot(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot;
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 v) { moveTo(v.x, v.y, v.z); }
    /** What rides this goes along, still aboard. */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
        for (Entity p : passengers) { Vec3 at = getPassengerRidingPosition(p); p.teleportTo(at.x, at.y, at.z); }
    }
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<RelativeMovement> rel, float yRot, float xRot) {
        if (to != level) changeDimension(new DimensionTransition(to, new Vec3(x, y, z), deltaMovement, yRot, xRot, DimensionTransition.DO_NOTHING));
        else moveTo(x, y, z, yRot, xRot);
        return true;
    }
    public Entity changeDimension(DimensionTransition t) {
        if (!(level instanceof ServerLevel from) || isRemoved()) return null;
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, t.newLevel().dimension())).isCanceled()) return null;
        stopRiding();
        ejectPassengers();
        // The same instance moves and is returned, whereas Minecraft creates a copy in the new
        // level and removes the original with CHANGED_DIMENSION.
        from.removeEntityForTravel(this);
        level = t.newLevel();
        moveTo(t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
        setDeltaMovement(t.speed());
        t.newLevel().addFreshEntity(this);
        return this;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float f) { yRot = f; }
    public void setXRot(float f) { xRot = f; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float f) { }
    public void setYBodyRot(float f) { }
    public Vec3 getLookAngle() { return getViewVector(1f); }
    /**
     * partial is ignored, so the current rotation is used; Minecraft interpolates from the
     * previous tick's rotation when partial is below 1.
     */
    public Vec3 getViewVector(float partial) { return Vec3.directionFromRotation(xRot, getYHeadRot()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); hasImpulse = true; }
    public boolean onGround() { return onGround; }
    public void setOnGroundWithMovement(boolean b, Vec3 movement) { onGround = b; }

    /**
     * Sizes always come from the type's default dimensions; Minecraft uses the entity's current
     * dimensions, which follow pose and scale.
     */
    public float getBbWidth() { return type.getDimensions().width(); }
    public float getBbHeight() { return type.getDimensions().height(); }
    public float getEyeHeight() { return type.getDimensions().eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partial) { Vec3 p = getPosition(partial); return new Vec3(p.x, p.y + getEyeHeight(), p.z); }
    public AABB getBoundingBox() { return type.getDimensions().makeBoundingBox(x, y, z); }
    public double distanceToSqr(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public CompoundTag getPersistentData() { return persistentData == null ? persistentData = new CompoundTag() : persistentData; }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    /**
     * The reason is dropped and only the removed flag changes; Minecraft records the reason and
     * notifies the level's entity callback.
     */
    public void remove(RemovalReason reason) { removed = true; stopRiding(); ejectPassengers(); }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean shouldBeSaved() { return !removed; }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    /** Seen from the client while it handles its player's input, the console's player aboard is the client's own. */
    public Entity getFirstPassenger() {
        Entity first = passengers.isEmpty() ? null : passengers.get(0);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.hostOnClient && first != null && first == net.neoforged.neoforge.network.PacketDistributor.serverPlayer ? mc.player : first;
    }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }
    public boolean isPassengerOfSameVehicle(Entity e) { return vehicle != null && getRootVehicle() == e.getRootVehicle(); }
    public LivingEntity getControllingPassenger() { return null; }
    public boolean isControlledByLocalInstance() { return true; }
    public boolean startRiding(Entity e) { return startRiding(e, false); }
    public boolean startRiding(Entity e, boolean force) {
        if (e == this || e == vehicle) return false;
        if (!force && !e.canAddPassenger(this)) return false;
        stopRiding();
        vehicle = e;
        e.addPassenger(this);
        setPos(e.getPassengerRidingPosition(this));
        return true;
    }
    public void stopRiding() {
        if (vehicle == null) return;
        Entity v = vehicle;
        vehicle = null;
        v.removePassenger(this);
    }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    protected void addPassenger(Entity e) { passengers.add(e); }
    protected void removePassenger(Entity e) { passengers.remove(e); }
    protected boolean canAddPassenger(Entity e) { return passengers.isEmpty(); }
    public boolean shouldRiderSit() { return true; }
    public Vec3 getPassengerRidingPosition(Entity e) { return position().add(getPassengerAttachmentPoint(e, type.getDimensions(), 1f)); }
    protected Vec3 getPassengerAttachmentPoint(Entity e, EntityDimensions d, float scale) { return new Vec3(0, d.height(), 0); }

    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    public boolean fireImmune() { return false; }
    public void setNoGravity(boolean b) { noGravity = b; }
    public boolean isNoGravity() { return noGravity; }
    public void setInvulnerable(boolean b) { invulnerable = b; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setSilent(boolean b) { silent = b; }
    public void setGlowingTag(boolean b) { glowingTag = b; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean b) { sprinting = b; }
    /**
     * Checks only the fluid at the block position right now; Minecraft uses a per-tick flag set
     * from fluid heights across the whole bounding box.
     */
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }
    public boolean isSpectator() { return false; }
    public void sendSystemMessage(Component message) { }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean isPickable() { return !removed; }
    public boolean isPushable() { return false; }
    public boolean isPushedByFluid() { return true; }
    protected void pushEntities() { }
    protected void doPush(Entity e) { }
    /**
     * A fixed range of 128 blocks; Minecraft scales the range by the bounding-box size and the
     * view scale.
     */
    public boolean shouldRenderAtSqrDistance(double d) { return d < 64 * 64 * 4; }
    public void handleEntityEvent(byte id) { }
    public void igniteForSeconds(float s) { remainingFireTicks = Math.max(remainingFireTicks, (int) (s * 20)); }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int t) { ticksFrozen = t; }
    public int getTicksRequiredToFreeze() { return 140; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int a) { airSupply = a; }
    public int getMaxAirSupply() { return 300; }

    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component c) { customName = c; }
    public void setCustomNameVisible(boolean b) { customNameVisible = b; }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0f); }
    public ItemEntity spawnAtLocation(ItemStack stack, float dy) {
        if (stack.isEmpty() || level.isClientSide) return null;
        // No pickup delay is set, so the item can be collected at once, unlike Minecraft, which
        // applies the default delay.
        ItemEntity e = new ItemEntity(level, x, y + dy, z, stack);
        level.addFreshEntity(e);
        return e;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Pos and Motion are compounds with X, Y, Z, and Rotation holds Yaw and Pitch; Minecraft
        // writes number lists, so such tags do not load across the two.
        tag.put("Pos", vec(x, y, z));
        tag.put("Motion", vec(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        CompoundTag r = new CompoundTag();
        r.putFloat("Yaw", yRot);
        r.putFloat("Pitch", xRot);
        tag.put("Rotation", r);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        // Stored as plain text, so styling is lost; Minecraft stores the name as JSON text and
        // also saves passengers under Passengers, which this stub never writes.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowingTag) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag l = new ListTag();
            for (String t : tags) l.add(StringTag.valueOf(t));
            tag.put("Tags", l);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("Pos")) { CompoundTag p = tag.getCompound("Pos"); moveTo(p.getDouble("X"), p.getDouble("Y"), p.getDouble("Z")); }
        if (tag.contains("Motion")) { CompoundTag m = tag.getCompound("Motion"); setDeltaMovement(m.getDouble("X"), m.getDouble("Y"), m.getDouble("Z")); }
        if (tag.contains("Rotation")) { CompoundTag r = tag.getCompound("Rotation"); setYRot(r.getFloat("Yaw")); setXRot(r.getFloat("Pitch")); }
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        if (tag.contains("Tags")) {
            tags.clear();
            ListTag l = tag.getList("Tags", 8);
            for (int i = 0; i < l.size(); i++) tags.add(l.getString(i));
        }
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    private static CompoundTag vec(double x, double y, double z) {
        CompoundTag t = new CompoundTag();
        t.putDouble("X", x); t.putDouble("Y", y); t.putDouble("Z", z);
        return t;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
