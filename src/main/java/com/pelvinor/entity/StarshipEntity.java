package com.pelvinor.entity;

import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.ship.ShipCollision;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.ship.ShipLayouts;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public abstract class StarshipEntity extends PathfinderMob {
    protected int fireCooldown;
    protected float speed;
    protected boolean playerOwned;
    protected boolean fighterAi;
    protected Entity quarry;
    private int breakTicks;
    private Vec3 breakDir = Vec3.ZERO;
    protected boolean warlike;
    protected boolean parked;
    private UUID captain;

    /** What a person at a seat can do. Only the PILOT flies. */
    public enum Role { PILOT, COPILOT, GUNNER }
    /** Side a ship fights for; NEUTRAL ships are never picked as targets. */
    public enum Faction { REBEL, EMPIRE, NEUTRAL }

    /** A seat: ship-local rider position (+x right, +y up, +z forward) and, for gunners,
     *  a muzzle offset. Both are scaled by hullScale() and turned with the hull's yaw. */
    public record Seat(Role role, Vec3 pos, Vec3 gun) {}

    private static final Seat[] SOLO = { new Seat(Role.PILOT, null, null) };

    private static final EntityDataAccessor<Integer> PILOT =
        SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COPILOT =
        SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SHIELDS =
        SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> SHIELD_POWER =
        SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.FLOAT);
    /** Hull colour as 0xRRGGBB, or -1 for the hull's own paint. */
    private static final EntityDataAccessor<Integer> PAINT =
        SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.INT);

    /** Upgrade levels, 0 up to MAX_UPGRADE. */
    private int weaponLvl, shieldLvl, hullLvl;
    private long repairReady;

    private static final ResourceLocation HULL_BONUS =
        ResourceLocation.fromNamespaceAndPath("pelvinor", "hull_plating");

    protected StarshipEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** The side this ship fights for; subclasses override. */
    public Faction faction() { return Faction.REBEL; }

    /** Fly this craft at a target and fight it. */
    public void chase(Entity target) { this.quarry = target; this.fighterAi = true; this.warlike = true; }

    /** Turn this ship into an AI fighter that attacks enemy ships. */
    public void makeFighter() { this.fighterAi = true; this.warlike = true; }

    public boolean isPlayerOwned() { return playerOwned; }

    public boolean isParked() { return parked; }

    /** Stop the ship where it is and hold it there. */
    public void park() { this.parked = true; this.speed = 0; setDeltaMovement(Vec3.ZERO); }
    public UUID captain() { return captain; }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor lvl, DifficultyInstance diff,
                                        MobSpawnType reason, SpawnGroupData data) {
        if (reason == MobSpawnType.SPAWN_EGG || reason == MobSpawnType.DISPENSER) {
            // Spawn-egg and dispenser ships belong to a player and never fly themselves.
            playerOwned = true; // spawn egg or dispenser: yours
            fighterAi = false;
        }
        return super.finalizeSpawn(lvl, diff, reason, data);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PlayerOwned", playerOwned);
        tag.putBoolean("FighterAi", fighterAi);
        tag.putBoolean("Warlike", warlike);
        tag.putBoolean("Parked", parked);
        // The interior slot is only saved when assigned. A missing tag reads back as 0, meaning no
        // interior.
        if (interiorSlot > 0) tag.putInt("InteriorSlot", interiorSlot);
        if (captain != null) tag.putUUID("Captain", captain);
        tag.putInt("Paint", paint());
        tag.putInt("WeaponLvl", weaponLvl);
        tag.putInt("ShieldLvl", shieldLvl);
        tag.putInt("HullLvl", hullLvl);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        playerOwned = tag.getBoolean("PlayerOwned");
        fighterAi = tag.getBoolean("FighterAi");
        warlike = tag.getBoolean("Warlike");
        parked = tag.getBoolean("Parked");
        interiorSlot = tag.getInt("InteriorSlot");
        captain = tag.hasUUID("Captain") ? tag.getUUID("Captain") : null;
        // Paint is only set when saved, leaving the synced default -1 (hull's own colour) for
        // older data.
        if (tag.contains("Paint")) setPaint(tag.getInt("Paint"));
        weaponLvl = tag.getInt("WeaponLvl");
        shieldLvl = tag.getInt("ShieldLvl");
        hullLvl = tag.getInt("HullLvl");
        // Reapply the hull health bonus from the loaded level; the modifier is removed first, so
        // loading twice never stacks it.
        applyHull();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // PILOT starts at -2, unlike COPILOT's -1; neither matches an entity id that
        // isPilot/isCopilot would accept for a real rider.
        b.define(PILOT, -2);
        b.define(COPILOT, -1);
        b.define(SHIELDS, false);
        b.define(SHIELD_POWER, 100f);
        b.define(PAINT, -1);
    }

    public boolean isCopilot(Entity e) {
        // A rider's entity id alone isn't enough; the entity must also still be a passenger.
        return e != null && e.getId() == entityData.get(COPILOT) && getPassengers().contains(e);
    }

    private boolean hasCopilot() {
        for (Entity e : getPassengers()) if (isCopilot(e)) return true;
        return false;
    }

    public boolean shieldsUp() { return entityData.get(SHIELDS); }
    public float shieldPower() { return entityData.get(SHIELD_POWER); }

    /** RGB paint, or -1 for the hull's own colour. */
    public int paint() { return entityData.get(PAINT); }
    public void setPaint(int rgb) { entityData.set(PAINT, rgb); }

    public int weaponLevel() { return weaponLvl; }
    public int shieldLevel() { return shieldLvl; }
    public int hullLevel() { return hullLvl; }
    /** +25% bolt damage per weapon level. */
    public float weaponMult() { return 1f + 0.25f * weaponLvl; }
    public float maxShield() { return 100 + 50 * shieldLvl; }

    /** Highest level each upgrade track can reach. */
    public static final int MAX_UPGRADE = 3;

    /** Raises one track ("weapons", "shields" or "hull") by a level.
     *  @return true if accepted (false = at the cap or unknown part). */
    public boolean upgrade(String part) {
        switch (part) {
            case "weapons" -> { if (weaponLvl >= MAX_UPGRADE) return false; weaponLvl++; }
            case "shields" -> { if (shieldLvl >= MAX_UPGRADE) return false; shieldLvl++; }
            // A hull upgrade raises max health and then fully heals the ship.
            case "hull" -> { if (hullLvl >= MAX_UPGRADE) return false; hullLvl++; applyHull(); heal(getMaxHealth()); }
            default -> { return false; }
        }
        return true;
    }

    private void applyHull() {
        var hp = getAttribute(Attributes.MAX_HEALTH);
        if (hp == null) return;
        hp.removeModifier(HULL_BONUS);
        // Each hull level adds 25% of base max health, e.g. level 3 is +75%.
        if (hullLvl > 0) hp.addPermanentModifier(new AttributeModifier(HULL_BONUS, 0.25 * hullLvl,
            AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    // ==================================================================
    // Multi-seat roster. Ships with an interior override layout();
    // the rest are 1-seaters.
    // ==================================================================

    /** The interior this ship walks you into; null = 1-seat and cockpit-only entry. */
    public ShipLayouts layout() { return null; }
    public Seat[] seats() { return layout() != null ? layout().seats : SOLO; }

    /** Interior slot assigned to this ship (0 = none). */
    private int interiorSlot;
    public int interiorSlot() { return interiorSlot; }
    public void setInteriorSlot(int slot) { this.interiorSlot = slot; }

    public boolean isPilot(Entity e) {
        return e != null && e.getId() == entityData.get(PILOT) && getPassengers().contains(e);
    }

    private boolean hasPilot() {
        for (Entity e : getPassengers()) if (isPilot(e)) return true;
        return false;
    }

    /** Free seats of one role = declared seats minus who's there. */
    public int freeSeats(Role role) {
        // Taken seats are derived: at most one pilot and one co-pilot, and every other passenger
        // counts as a gunner. With two seats but three riders this can go negative.
        int declared = 0;
        for (Seat s : seats()) if (s.role() == role) declared++;
        int pilots = hasPilot() ? 1 : 0;
        int copilots = hasCopilot() ? 1 : 0;
        int taken = switch (role) {
            case PILOT -> pilots;
            case COPILOT -> copilots;
            case GUNNER -> getPassengers().size() - pilots - copilots;
        };
        return declared - taken;
    }

    /** Subclasses may refuse some pilots. */
    public boolean canPilot(Player p) { return true; }

    /** Hook for subclasses: called after a player boarded a seat. */
    protected void onBoarded(Player p, Role role) {}

    /** What seat this boarding was for — set by board() only around the
     *  startRiding call, so addPassenger knows which flag to set. */
    private Role boardingAs;

    /** Board a specific seat. The pilot seat refuses players canPilot() rejects. null role = first free role. */
    public boolean board(Player p, Role role) {
        if (role == null) {
            // With no role asked for: pilot if that seat is free and this player may fly, else
            // co-pilot, else gunner. The check below still refuses if even the gunner seats are
            // full.
            role = freeSeats(Role.PILOT) > 0 && canPilot(p) ? Role.PILOT
                : freeSeats(Role.COPILOT) > 0 ? Role.COPILOT : Role.GUNNER;
        }
        if (freeSeats(role) <= 0 || (role == Role.PILOT && !canPilot(p))) return false;
        // boardingAs only carries the role into addPassenger during startRiding. The finally block
        // clears it even if mounting throws, so a later unrelated mount can't inherit it.
        boardingAs = role;
        boolean ok;
        try {
            ok = p.startRiding(this, true);
        } finally {
            boardingAs = null;
        }
        if (ok) {
            if (role == Role.PILOT) {
                // A new pilot cancels parking and homing and turns noPhysics off, so the ship
                // flies under the player with collision. An unowned ship becomes player-owned and
                // stops its AI.
                parked = false; homeTo = null; noPhysics = false;
                if (!playerOwned) { playerOwned = true; fighterAi = false; }
            }
            // the first pilot becomes the captain
            if (role == Role.PILOT && captain == null) captain = p.getUUID();
            if (role == Role.PILOT && p instanceof net.minecraft.server.level.ServerPlayer sp
                && sp.getUUID().equals(captain)) com.pelvinor.world.Nav.rememberShip(sp, this);
            onBoarded(p, role);
            com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(p);
            d.recordStoryProgress("ship_flown", 1);
            if (layout() == ShipLayouts.FALCON) d.recordStoryProgress("falcon_flown", 1);
            d.save(p);
            p.displayClientMessage(net.minecraft.network.chat.Component.literal(switch (role) {
                case PILOT -> "§bPILOT §7W/S throttle • look to steer • Sprint boost • Space climb"
                    + " • LMB fire (hold = heavy) • H hyperdrive • Shift leave";
                case COPILOT -> "§eCO-PILOT §7Tap LMB shields on/off • hold LMB repair the"
                    + " hull • H plot a hyperspace jump • Shift leave";
                case GUNNER -> "§cGUNNER §7Aim with the mouse • tap LMB burst • hold for a heavy"
                    + " shot • Shift leave";
            }), true);
        }
        return ok;
    }

    @Override
    protected void addPassenger(Entity e) {
        super.addPassenger(e);
        if (level().isClientSide) return;
        // Seat flags are set server-side only; clients get them through synced data.
        if (e instanceof Player && (boardingAs == Role.PILOT
                || (boardingAs == null && !hasPilot()))) entityData.set(PILOT, e.getId());
        else if (e instanceof Player && boardingAs == Role.COPILOT)
            entityData.set(COPILOT, e.getId());
    }

    @Override
    protected void removePassenger(Entity e) {
        // Seat flags are read before super.removePassenger, because isPilot/isCopilot check
        // passenger membership and would be false afterwards.
        boolean wasPilot = isPilot(e);
        boolean wasCopilot = isCopilot(e);
        super.removePassenger(e);
        if (level().isClientSide) return; // see addPassenger: crew flags are server-owned
        if (wasPilot) {
            entityData.set(PILOT, -1);
            // A pilot stepping off a slow ship parks it where it is.
            if (isAlive() && !isRemoved() && Math.abs(speed) < 0.35f && !ShipInteriors.transferring
                && getPassengers().stream().noneMatch(this::isPilot)) {
                park();
                if (e instanceof Player pl) pl.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§7Ship parked §8— it stays right here until someone takes the controls."
                        + " §7Press §fH§7 on foot to call it back."), true);
            }
            // Remember the captain's ship so it can be called back.
            if (e instanceof net.minecraft.server.level.ServerPlayer sp
                    && sp.getUUID().equals(captain) && isAlive() && !isRemoved()
                    && !ShipInteriors.transferring) com.pelvinor.world.Nav.rememberShip(sp, this);
        }
        if (wasCopilot) entityData.set(COPILOT, -1);

        // Leaving a seat on a ship with an interior sends the player back into the interior.
        if (e instanceof net.minecraft.server.level.ServerPlayer sp
                && layout() != null && interiorSlot > 0 && isAlive() && !isRemoved()
                && !ShipInteriors.transferring) {
            ShipInteriors.queueReturn(sp, this);
        }
    }

    /** The seat (role + muzzle) this person occupies, by passenger order. */
    public Seat seatOf(Entity e) {
        Seat[] all = seats();
        if (isPilot(e)) { for (Seat s : all) if (s.role() == Role.PILOT) return s; }
        if (isCopilot(e)) { for (Seat s : all) if (s.role() == Role.COPILOT) return s; }
        // Gunner k is this rider's position among the non-pilot, non-copilot passengers in
        // passenger order. When riders leave, the remaining gunners can shift seats.
        int k = 0; // gunner #k
        for (Entity p : getPassengers()) {
            if (p == e) break;
            if (!isPilot(p) && !isCopilot(p)) k++;
        }
        for (Seat s : all) {
            if (s.role() == Role.GUNNER && k-- == 0) return s;
        }
        // Falls back to the first seat when there is no matching seat, e.g. a 1-seater's passenger
        // or more gunners than gunner seats.
        return all[0];
    }

    /** Ship-local → world: +x right, +y up, +z forward; hull yaw only. */
    protected Vec3 localToWorld(Vec3 v) {
        // Only yaw is applied: seat and gun offsets ignore pitch, so riders and turrets stay level
        // when the nose dips.
        Vec3 fwd = Vec3.directionFromRotation(0, getYRot());
        Vec3 right = Vec3.directionFromRotation(0, getYRot() + 90f);
        return fwd.scale(v.z).add(right.scale(v.x)).add(0, v.y, 0);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // AI-flown ships refuse every interaction, on both sides.
        if (isAiPiloted()) return InteractionResult.FAIL;
        if (!level().isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            interactFrom(sp, player.isShiftKeyDown());
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** True if a player can board: not AI-flown, alive, and with a seat free. */
    public boolean boardable() {
        // Counts total riders against total seats, without checking whether the seat the player
        // wants is free.
        return !isAiPiloted() && isAlive() && getPassengers().size() < seats().length;
    }

    /** Board from a server interaction. Interiors: walk aboard. 1-seaters: cockpit. */
    public void interactFrom(net.minecraft.server.level.ServerPlayer sp, boolean walkAboard) {
        if (isAiPiloted()) return;
        if (layout() != null && walkAboard) {
            ShipInteriors.enter(sp, this);
        } else if (!board(sp, null)) {
            sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                freeSeats(Role.PILOT) > 0
                    ? "§cThe flight controls are encrypted to another pilot."
                    : "§cNo free seat."), true);
        }
    }

    // ==================================================================
    // Call-back: fly the empty ship home to a landing point.
    // ==================================================================

    private Vec3 homeTo;
    private int homeTicks;

    /** Fly home: cruise to the point, then settle onto it. */
    public void comeTo(Vec3 landing) { this.homeTo = landing; this.homeTicks = 0; parked = false; fighterAi = false; playerOwned = true; }

    public boolean homing() { return homeTo != null; }

    private void flyHome() {
        // After 900 ticks (45 s) of homing the ship is snapped onto the landing point and parked,
        // so an unreachable target can't keep it flying.
        if (++homeTicks > 900) { // safety: never drive forever
            noPhysics = false; moveTo(homeTo.x, homeTo.y, homeTo.z); touchDown(); return;
        }
        Vec3 flat = new Vec3(homeTo.x - getX(), 0, homeTo.z - getZ());
        double dist = flat.length();
        Vec3 want;
        if (dist > 3) {
            // Outside space the ship cruises 16 blocks above the landing height and passes through
            // terrain. Within 3 blocks it turns collision back on and settles.
            double cruise = homeTo.y + (inSpace() ? 0 : 16);
            // Cruise speed is 5% of the remaining distance, from 0.3 up to 80% of top speed; e.g.
            // 40 blocks away gives 2.0, then clamped.
            double sp = Mth.clamp(dist * 0.05, 0.3, topSpeed() * 0.8);
            want = flat.normalize().scale(sp).add(0,
                Mth.clamp((cruise - getY()) * 0.1, -0.5, 0.6), 0);
            noPhysics = true; // pass through terrain while cruising
        } else {
            noPhysics = false;
            boolean down = inSpace() ? Math.abs(getY() - homeTo.y) < 1.5
                : (onGround() || getY() - homeTo.y < 0.1);
            if (down) { touchDown(); return; }
            want = new Vec3(flat.x * 0.15,
                inSpace() ? Mth.clamp((homeTo.y - getY()) * 0.1, -0.3, 0.3)
                    : Math.max(-0.35, (homeTo.y - getY()) * 0.08 - 0.05), flat.z * 0.15);
        }
        Vec3 v = getDeltaMovement().lerp(want, 0.15);
        setDeltaMovement(v);
        move(net.minecraft.world.entity.MoverType.SELF, v);
        if (v.horizontalDistanceSqr() > 0.01) {
            setYRot(Mth.approachDegrees(getYRot(),
                (float) (Mth.atan2(v.z, v.x) * (180 / Math.PI)) - 90f, 8f));
            yBodyRot = yHeadRot = getYRot();
        }
        setXRot(Mth.approachDegrees(getXRot(), 0, 4f));
        speed = (float) v.length();
    }

    private void touchDown() {
        homeTo = null;
        noPhysics = false;
        park();
        // let Nav know the ship has landed
        com.pelvinor.world.Nav.shipArrived(this);
    }

    // ==================================================================
    // Flight model: ships move by momentum.
    // ==================================================================

    /**
     * Target choice: the chased entity while it lives, then whoever hurt us recently,
     * then (warlike craft only) the nearest enemy ship within 120 blocks.
     */
    private Entity pickTarget() {
        if (quarry != null && quarry.isAlive()) return quarry;
        // Whoever hurt the ship is chased only for 600 ticks (30 s) and within 160 blocks; after
        // that a non-warlike ship has no target.
        LivingEntity hurtBy = getLastHurtByMob();
        if (hurtBy != null && hurtBy.isAlive()
                && tickCount - getLastHurtByMobTimestamp() < 600
                && distanceToSqr(hurtBy) < 160.0 * 160.0) return hurtBy;
        if (!warlike) return null;
        Entity best = null;
        double bd = 120.0 * 120.0;
        // The box search is a cube inflated by 120, so the squared-distance check narrows it to a
        // 120-block sphere. Neutral ships and same-faction ships are skipped.
        for (StarshipEntity s : level().getEntitiesOfClass(StarshipEntity.class,
                getBoundingBox().inflate(120),
                o -> o != this && o.faction() != faction() && o.faction() != Faction.NEUTRAL)) {
            double d = s.distanceToSqr(this);
            if (d < bd) { bd = d; best = s; }
        }
        return best;
    }

    /** Autopilot: fly at the target, or hold a slow banking circle if there is none. */
    protected void aiFly() {
        // Clients only replay the synced motion; target choice and firing happen on the server.
        if (level().isClientSide) {
            move(MoverType.SELF, getDeltaMovement());
            return;
        }
        Entity target = pickTarget();
        Vec3 desired;
        if (target == null) {
            // With no target, heading 1.5° off the nose every tick makes the ship fly a slow
            // circle at 45% of top speed.
            desired = Vec3.directionFromRotation(0, getYRot() + 1.5f).scale(topSpeed() * 0.45);
        } else {
            Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0).subtract(position());
            double dist = to.length();
            if (breakTicks > 0) {
                // crossing break: shear off on a random vector, then come back
                breakTicks--;
                desired = breakDir.scale(topSpeed());
            } else if (dist < 10) {
                breakTicks = 40 + random.nextInt(30);
                breakDir = new Vec3(random.nextGaussian(), random.nextGaussian() * 0.4, random.nextGaussian()).normalize();
                desired = breakDir.scale(topSpeed());
            } else {
                desired = to.normalize().scale(topSpeed());
            }
            // fire only when the nose points at the target (within about 14°)
            Vec3 fwd = Vec3.directionFromRotation(getXRot(), getYRot());
            // A dot product over 0.97 means the nose is within about 14° of the target; no firing
            // during a break or beyond 60 blocks.
            if (breakTicks == 0 && dist < 60 && fwd.dot(to.normalize()) > 0.97) fire();
        }
        // Outside space the autopilot adds lift whenever it's less than 12 blocks above the
        // highest motion-blocking block below it.
        if (!inSpace() && getY() < level().getHeight(Heightmap.Types.MOTION_BLOCKING,
                blockPosition().getX(), blockPosition().getZ()) + 12) {
            desired = desired.add(0, 0.4, 0);
        }
        Vec3 v = getDeltaMovement().lerp(desired, 0.06);
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        // terrain that stopped the ship hard counts as a crash
        if (lostToTerrain > 1.0 && tickCount > GRACE_TICKS && tickCount - lastCrash > 20) {
            crash(lostToTerrain);
        }
        if (v.lengthSqr() > 0.001) { // turn the model toward travel, not the goal
            float yaw = (float) (Mth.atan2(v.z, v.x) * (180 / Math.PI)) - 90f;
            float pitch = (float) -(Mth.atan2(v.y, v.horizontalDistance()) * (180 / Math.PI));
            setYRot(Mth.approachDegrees(getYRot(), yaw, 6f));
            setXRot(Mth.approachDegrees(getXRot(), pitch, 4f));
            yBodyRot = yHeadRot = getYRot();
        }
        speed = (float) v.length();
    }

    /** Top speed; each subclass sets its own. */
    protected abstract float maxSpeed();

    /** Movement-speed attribute relative to its base, clamped to 0.5–2.5 so attribute
     *  changes can't make a ship unflyable. */
    public float speedMultiplier() {
        AttributeInstance m = getAttribute(Attributes.MOVEMENT_SPEED);
        if (m == null || m.getBaseValue() <= 0) return 1f;
        // The ratio compares the current movement speed with its base, so only modifiers count. A
        // base of zero or less falls back to 1.
        return (float) Mth.clamp(m.getValue() / m.getBaseValue(), 0.5, 2.5);
    }

    /** Every speed consumer routes through here, so the clamp covers all of them. */
    protected final float topSpeed() { return maxSpeed() * speedMultiplier(); }

    /** Wing cannons in ship-local units (+x right, +y up, +z forward). */
    protected abstract Vec3[] gunOffsets();

    /** Scale applied to seat and gun offsets. */
    public float hullScale() { return 1f; }

    /** Heavy-shot charge time in ticks. */
    public static final int CHARGE_TICKS = 16;

    /** Server: game time at which the next heavy shot is allowed. */
    private long heavyReady;

    /** Per-shot damage for this hull. */
    protected float boltDamage() { return 9f; }

    public float getSpeed() { return speed; }

    public boolean inSpace() {
        return level().dimension().equals(ModDimensions.SPACE);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        for (Entity e : getPassengers()) {
            if (e instanceof Player p && isPilot(p)) return p;
        }
        return null;
    }

    // Multi-seat: gate capacity by declared seats, every passenger may ride.
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Capacity is the number of declared seats, so a 1-seater carries exactly one rider.
        return getPassengers().size() < seats().length;
    }
    @Override public boolean isPushable() { return false; }
    @Override protected void pushEntities() { }
    @Override protected void doPush(Entity e) { }
    @Override public boolean causeFallDamage(float d, float m, net.minecraft.world.damagesource.DamageSource s) { return false; }
    @Override public boolean shouldRiderSit() { return true; }
    @Override protected void registerGoals() { }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        return new Vec3(player.xxa, 0, player.zza);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return 1f;
    }

    @Override
    protected void tickRidden(Player player, Vec3 travelVector) {
        super.tickRidden(player, travelVector);
        // The ridden ship copies the pilot's yaw exactly and 90% of the pitch.
        setYRot(player.getYRot());
        yRotO = getYRot();
        yBodyRot = yHeadRot = getYRot();
        setXRot(player.getXRot() * 0.9f);
    }

    @Override
    public void travel(Vec3 input) {
        if (getControllingPassenger() instanceof Player p && isControlledByLocalInstance()) {
            // Throttle forward aims at top speed (×1.6 while sprinting), back aims at -0.15
            // reverse, and no input decays 1.5% a tick. The actual speed then eases 5% or 2% of
            // the gap per tick.
            float target = input.z > 0 ? topSpeed() * (p.isSprinting() ? 1.6f : 1f)
                : input.z < 0 ? -0.15f : Math.max(0, speed * 0.985f);
            // ease toward the target speed, faster while the throttle is held
            speed += (target - speed) * (input.z != 0 ? 0.05f : 0.02f);

            Vec3 look = Vec3.directionFromRotation(getXRot(), getYRot());
            Vec3 right = Vec3.directionFromRotation(0, getYRot() + 90f);
            Vec3 want = look.scale(speed).add(right.scale(-input.x * 0.25));
            // Climb input adds a fixed 0.35 upward to the wanted motion, on top of throttle.
            if (jumping) want = want.add(0, 0.35, 0);

            // Outside space a ship slower than 0.15 that isn't on the ground sinks, so stalling
            // brings it down.
            if (!inSpace() && Math.abs(speed) < 0.15f && !onGround()) want = want.add(0, -0.12, 0);

            setDeltaMovement(getDeltaMovement().lerp(want, 0.25));
            Vec3 tried = getDeltaMovement();
            move(MoverType.SELF, tried);
            // report terrain losses so the server can judge a crash
            if (lostToTerrain > 0) reportCrash(lostToTerrain);

            // terrain costs the share of travel it stopped
            speed *= keptSpeed(tried);
            calculateEntityAnimation(false);
        } else if (getControllingPassenger() == null && homeTo != null && !level().isClientSide) {
            flyHome();
        } else if (isAiPiloted()) {
            aiFly();
        } else if (getControllingPassenger() == null && parked) {
            // parked: hold still
            speed = 0; setDeltaMovement(Vec3.ZERO);
        } else if (getControllingPassenger() == null && !isAiPiloted()) {
            // abandoned: coast to a stop, sinking outside space
            speed *= 0.9f;
            setNoGravity(inSpace());
            Vec3 v = getDeltaMovement().scale(inSpace() ? 0.95 : 0.8);
            if (!inSpace()) v = v.add(0, -0.06, 0);
            setDeltaMovement(v);
            move(MoverType.SELF, v);
        } else {
            super.travel(input);
        }
    }

    /** Climb input for the pilot, applied in travel(). */
    public void setJumpingInput(boolean jump) { this.jumping = jump; }

    /** Piloted and AI flight resolves against terrain through {@link ShipCollision}, sliding
     *  along blocked axes and recording the travel lost to terrain. Other movement, and
     *  noPhysics, uses vanilla physics. */
    @Override
    public void move(MoverType type, Vec3 movement) {
        boolean flying = getControllingPassenger() != null || isAiPiloted();
        // Only piloted or AI flight goes through ShipCollision. Parked, homing (noPhysics),
        // coasting, and pushed-by-piston/shulker movement use vanilla physics and report no
        // terrain loss.
        if (noPhysics || !flying
                || type == MoverType.PISTON || type == MoverType.SHULKER_BOX
                || type == MoverType.SHULKER) {
            lostToTerrain = 0;
            super.move(type, movement);
            return;
        }
        // The last argument is false only for player-type moves.
        var r = ShipCollision.resolve(this, movement, hullScale(), type != MoverType.PLAYER);
        var got = r.move();
        // Position is set directly with the resolved offset, so the collision flags below must be
        // rebuilt by hand because super.move never runs on this path.
        setPos(getX() + got.x, getY() + got.y, getZ() + got.z);
        boolean bx = !Mth.equal(movement.x, got.x);
        boolean bz = !Mth.equal(movement.z, got.z);
        // climbing over terrain is not a collision
        horizontalCollision = (bx || bz) && !r.climbing();
        minorHorizontalCollision = false;
        verticalCollision = movement.y != got.y && !r.climbing();
        verticalCollisionBelow = verticalCollision && movement.y < 0;
        setOnGroundWithMovement(verticalCollisionBelow, got);
        // travel lost to terrain: horizontal or upward, whichever is larger; none while climbing
        lostToTerrain = r.climbing() ? 0
            : Math.max(movement.horizontalDistance() - got.horizontalDistance(),
                movement.y > 0 ? movement.y - got.y : 0);
        Vec3 dm = getDeltaMovement();
        if (horizontalCollision || verticalCollision) {
            // Only blocked axes are zeroed; while climbing, horizontal momentum is kept so the
            // ship keeps riding over the terrain.
            setDeltaMovement(bx && !r.climbing() ? 0 : dm.x, verticalCollision ? 0 : dm.y,
                bz && !r.climbing() ? 0 : dm.z);
        }
        // leaf particles where a fast hull brushes through foliage (client only)
        if (level().isClientSide && speed > 0.3f && tickCount % 2 == 0) {
            var at = new net.minecraft.core.BlockPos.MutableBlockPos();
            for (int i = 0; i < 3; i++) {
                var s = com.pelvinor.ship.ShipCollision.sample(this, at);
                if (s.is(net.minecraft.tags.BlockTags.LEAVES)) {
                    level().addParticle(new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK, s),
                        at.getX() + random.nextDouble(), at.getY() + random.nextDouble(),
                        at.getZ() + random.nextDouble(), 0, 0, 0);
                }
            }
        }
    }

    /** Fraction of speed kept after the terrain losses of this move, at least 0.35. */
    protected float keptSpeed(Vec3 tried) {
        double want = tried.length();
        // Keeps speed in proportion to the travel that got through, never below 35%; e.g. tried
        // 1.0 with 0.4 lost keeps 0.6 of the speed. A near-zero move keeps everything so the
        // division can't blow up.
        return want < 0.001 ? 1f : (float) Mth.clamp(1 - lostToTerrain / want, 0.35, 1);
    }

    protected boolean isAiPiloted() {
        // only unowned, unparked fighters with no pilot aboard fly themselves
        return fighterAi && !playerOwned && !parked && getControllingPassenger() == null;
    }

    /** An AI fighter that is hostile to players. */
    public boolean hostileAi() {
        // Counts as hostile to players when it is an Empire warlike AI, or is chasing or was hit
        // by a player.
        return isAiPiloted() && ((warlike && faction() == Faction.EMPIRE)
            || quarry instanceof Player || getLastHurtByMob() instanceof Player);
    }

    @Override
    public void tick() {
        super.tick();
        // Airborne = weightless: riding a flier must not plummet it.
        setNoGravity(getControllingPassenger() != null || isAiPiloted() || inSpace() || parked || homeTo != null);
        if (fireCooldown > 0) fireCooldown--;
        if (!level().isClientSide) {
            float pw = shieldPower();
            if (shieldsUp()) {
                // Raised shields lose 0.03 power a tick; at 100 that is about 167 s. Lowered
                // shields regain 0.12 ×(1+0.5·level) a tick up to maxShield, e.g. 0.3 a tick at
                // level 3.
                pw = Math.max(0, pw - 0.03f); // raised shields drain power
                if (pw <= 0) entityData.set(SHIELDS, false);
            } else {
                pw = Math.min(maxShield(), pw + 0.12f * (1f + 0.5f * shieldLvl));
            }
            // Synced data is only written when the value changed, to avoid redundant syncs.
            if (pw != shieldPower()) entityData.set(SHIELD_POWER, pw);
        }
        if (!level().isClientSide) { tickTow(); tickHazards(); }
        // pilot bursts are fired server-side, one volley every other tick
        if (!level().isClientSide && burstLeft > 0 && tickCount % 2 == 0) {
            burstLeft--;
            // Each burst volley clears the cooldown so fire() can't refuse it; after the third
            // volley a 4-tick pause is set.
            fireCooldown = 0;
            fire();
            if (burstLeft == 0) fireCooldown = 4; // short pause after a burst
        }
        // queued turret shots, one every other tick
        if (!level().isClientSide && !turretQueue.isEmpty() && tickCount % 2 == 0) {
            // Queued turret shots still go through fireTurret's own 2-tick per-gunner cooldown.
            turretQueue.remove(0).run();
        }
        if (level().isClientSide && (getControllingPassenger() != null || isAiPiloted()) && tickCount % 2 == 0) {
            engineTrail();
        }
        // keep the interior in step with the ship once a second
        if (!level().isClientSide && interiorSlot > 0 && tickCount % 20 == 0) ShipInteriors.track(this);
    }

    /** An exhaust flame behind the ship while under power — overridable per hull. */
    protected void engineTrail() {
        Vec3 back = Vec3.directionFromRotation(getXRot(), getYRot()).scale(-getBbWidth() * 0.7);
        level().addParticle(ParticleTypes.FLAME, getX() + back.x, getY() + 0.6 + back.y,
            getZ() + back.z, 0, 0, 0);
    }

    /** Fire all wing cannons (5-tick cooldown). Used by pilot bursts and the AI. */
    public void fire() {
        if (fireCooldown > 0 || level().isClientSide) return;
        fireCooldown = 5;
        Vec3 fwd = Vec3.directionFromRotation(getXRot(), getYRot());
        Vec3 right = Vec3.directionFromRotation(0, getYRot() + 90f);
        // Up is recomputed from forward and right so wing guns pitch with the nose; negating the
        // cross product makes it point upward.
        Vec3 up = fwd.cross(right).scale(-1);
        LivingEntity shooter = getControllingPassenger() != null ? getControllingPassenger() : this;
        for (Vec3 g : gunOffsets()) {
            // gunOffsets are full-scale; a scaled hull's cannons sit in scaled space
            float k = hullScale();
            Vec3 pos = position().add(0, 0.6, 0).add(right.scale(g.x * k)).add(up.scale(g.y * k)).add(fwd.scale(g.z * k));
            // Wing volleys hit for 1.6× the hull's bolt damage times the weapon upgrade, e.g. 9 ×
            // 1.5 × 1.6 = 21.6 at weapon level 2.
            BlasterBolt bolt = new BlasterBolt(level(), shooter, boltDamage() * weaponMult() * 1.6f);
            bolt.setPos(pos.x, pos.y, pos.z);
            bolt.setExplosive(inSpace() ? 3f : 1.6f, inSpace() && shooter instanceof Player);
            // Bolts add the ship's forward speed so they don't fall behind a fast ship; reverse
            // speed isn't subtracted.
            bolt.shoot(fwd.x, fwd.y, fwd.z, 4.5f + Math.max(0, speed), 0.4f);
            level().addFreshEntity(bolt);
        }
        level().playSound(null, getX(), getY(), getZ(), ModSounds.BLASTER_SHOOT.get(),
            SoundSource.NEUTRAL, 1.2f, 0.65f);
    }

    private int burstLeft;
    private Player burstBy;

    /** A player's fire input, by role: co-pilot console, heavy shot, pilot burst
     *  (3 volleys) or gunner turret (3 queued shots). */
    public void fireFrom(Player p, boolean heavy) {
        if (isCopilot(p)) { copilotAction(p, heavy); return; }
        if (heavy) { fireHeavy(p); return; }

        if (isPilot(p)) {
            // start a burst; tick() fires it
            if (burstLeft <= 0 && fireCooldown <= 0) { burstLeft = 3; burstBy = p; fireCooldown = 0; }
        } else {
            // gunners queue three turret shots, fired from tick()
            for (int i = 0; i < 3; i++) turretQueue.add(() -> fireTurret(p));
        }
    }

    // turret shot queue, drained every other tick
    private final java.util.List<Runnable> turretQueue = new java.util.ArrayList<>();

    /** Co-pilot console: tap LMB toggles the shields, holding LMB drives the repair
     *  droids through the hull (heal, with cooldown). */
    private void copilotAction(Player p, boolean hold) {
        long now = level().getGameTime();
        if (!hold) {
            // A tap switches shields on only while they are off and above 10 power; any other tap
            // turns them off.
            boolean on = !shieldsUp() && shieldPower() > 10;
            entityData.set(SHIELDS, on);
            level().playSound(null, blockPosition(),
                on ? net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE
                    : net.minecraft.sounds.SoundEvents.BEACON_DEACTIVATE,
                SoundSource.NEUTRAL, 1f, 1.4f);
            for (Entity e : getPassengers()) if (e instanceof Player pl)
                pl.displayClientMessage(net.minecraft.network.chat.Component.literal(on
                    ? "§b⛨ Deflector shields up" : "§7⛨ Shields down - recharging"), true);
            return;
        }
        if (repairReady > now) {
            p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "§7Repair droids busy: " + (repairReady - now) / 20 + "s"), true);
            return;
        }
        // Repair is a 400-tick (20 s) cooldown and heals 15% of max health; the countdown shown is
        // in whole seconds.
        repairReady = now + 400; // 20 s cooldown
        heal(getMaxHealth() * 0.15f);
        if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + getBbHeight() / 2, getZ(),
                40, getBbWidth() / 3, 0.5, getBbWidth() / 3, 0.2);
        }
        level().playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_USE,
            SoundSource.NEUTRAL, 0.8f, 1.6f);
        for (Entity e : getPassengers()) if (e instanceof Player pl)
            pl.displayClientMessage(net.minecraft.network.chat.Component.literal("§a🔧 Hull patched (+15%)"), true);
    }

    /** Ticks after the entity appears before collisions count. */
    private static final int GRACE_TICKS = 100;
    /** Game time of the last crash report; reports go out at most once a second. */
    private long reportedAt;
    private static final double CRASH_SPEED = 1.0;

    /** Travel lost to terrain on the last move(). */
    private double lostToTerrain;
    private int lastCrash;

    /** Client side: tell the server about a hard collision, at most once a second.
     *  The server validates it and applies the damage. */
    private void reportCrash(double impact) {
        // Client-side filter: small losses, the first GRACE_TICKS after appearing, and reports
        // within 20 game ticks of the last one are dropped before any packet goes out.
        if (impact < CRASH_SPEED || tickCount < GRACE_TICKS
                || level().getGameTime() - reportedAt < 20) return;
        reportedAt = level().getGameTime();
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
            new com.pelvinor.network.StarWarsNetwork.ShipCrashPayload((float) impact));
    }

    /** Server-side: validate and apply a client-reported collision. The reporter must be
     *  the pilot, past the grace window, with the crash cooldown clear; the impact is
     *  capped by what the ship's engines allow. */
    public void crashReported(Player pilot, float impact) {
        // A report is only honoured from the current pilot, after the grace window, and 20 ticks
        // after the last crash, so repeated packets can't stack damage.
        if (!isPilot(pilot) || tickCount < GRACE_TICKS || tickCount - lastCrash < 20) return;
        // The reported impact is capped at 1.7× the hull's base top speed plus 0.3, so a client
        // can't claim more than its engines could give; with maxSpeed 1.0 the cap is 2.0, i.e. at
        // most 18.4 damage.
        double sane = Math.min(impact, maxSpeed() * 1.7f + 0.3f); // can't out-hit your own engines
        crash(sane);
    }

    /** Burns the hull near the top of the space dimension (too close to the star). */
    private void tickHazards() {
        if (inSpace() && getY() > level().getMaxBuildHeight() - 24 && tickCount % 10 == 0) {
            hurt(damageSources().onFire(), 4f);
            if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1, getZ(), 20,
                    getBbWidth() / 2, 0.5, getBbWidth() / 2, 0.05);
            }
            for (Entity e : getPassengers()) if (e instanceof Player p)
                p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§6☀ Too close to the star! §7Hull is burning - dive away"), true);
        }
    }

    /**
     * Crash damage grows linearly past 1.0 of lost travel: 1.0 gives (0.15)*16 = 2.4, 1.5 gives
     * 0.65*16 = 10.4. Anything under 1.0 still resets the crash cooldown but deals nothing.
     */
    private void crash(double speed) {
        lastCrash = tickCount;
        if (speed < 1.0) return;
        float dmg = (float) ((speed - 1.0 + 0.15) * 16);
        hurt(damageSources().flyIntoWall(), dmg);
        if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + getBbHeight() / 2, getZ(),
                3, getBbWidth() / 3, 0.4, getBbWidth() / 3, 0);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + getBbHeight() / 2, getZ(),
                20, getBbWidth() / 3, 0.4, getBbWidth() / 3, 0.05);
        }
        level().playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.NEUTRAL, 1f, 1.3f);
        level().playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_LAND,
            SoundSource.NEUTRAL, 1f, 0.5f);
        for (Entity e : getPassengers()) if (e instanceof Player p)
            p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "§c⚠ COLLISION! §7Hull " + Math.round(getHealth() / getMaxHealth() * 100) + "%"), true);
    }

    // ==================================================================
    // Snowspeeder harpoon: tether an AT-AT and keep the cable on it for
    // 80 ticks (within 45 blocks) to bring it down.
    // ==================================================================

    private com.pelvinor.entity.AtAtEntity towed;
    private int towTicks;
    private Player towBy;

    /** Throw the harpoon along the gunner's line of sight: the best-aligned walker inside
     *  the cone is tethered to this ship. */
    private boolean harpoon(Player gunner, Vec3 aim) {
        com.pelvinor.entity.AtAtEntity best = null;
        // Dot over 0.88 means within about 28° of the gunner's aim. Walkers are aimed at 3 blocks
        // above their feet, and the box search reaches 40 blocks.
        double bd = 0.88; // ~28° cone
        for (com.pelvinor.entity.AtAtEntity a : level().getEntitiesOfClass(
                com.pelvinor.entity.AtAtEntity.class, getBoundingBox().inflate(40), alive -> alive.isAlive())) {
            double dot = a.position().add(0, 3, 0).subtract(gunner.getEyePosition()).normalize().dot(aim);
            if (dot > bd) { bd = dot; best = a; }
        }
        if (best == null) return false;
        towed = best; towTicks = 80; towBy = gunner;
        level().playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.CROSSBOW_SHOOT,
            SoundSource.NEUTRAL, 1.5f, 0.6f);
        for (Entity e : getPassengers()) if (e instanceof Player pl)
            pl.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "§eHarpoon attached! §7Keep the cable tight - fly around its legs"), true);
        return true;
    }

    private void tickTow() {
        if (towed == null) return;
        // The tether breaks if the walker dies or gets more than 45 blocks away; towTicks is then
        // simply ignored until the next harpoon.
        if (!towed.isAlive() || distanceTo(towed) > 45) { towed = null; return; }
        if (level() instanceof net.minecraft.server.level.ServerLevel sl && tickCount % 2 == 0) {
            Vec3 a = position().add(0, 0.5, 0), b = towed.position().add(0, 2, 0);
            for (int i = 0; i <= 16; i++) {
                Vec3 q = a.lerp(b, i / 16.0);
                sl.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.6f, 0.6f, 0.65f), 0.6f), q.x, q.y, q.z, 1, 0, 0, 0, 0);
            }
        }
        if (--towTicks <= 0) {
            com.pelvinor.entity.AtAtEntity at = towed;
            towed = null;
            // the cable held long enough: the walker goes down
            if (level() instanceof net.minecraft.server.level.ServerLevel sl) sl.sendParticles(
                ParticleTypes.EXPLOSION_EMITTER, at.getX(), at.getY() + 4, at.getZ(), 1, 0, 0, 0, 0);
            // When the tether holds for 80 ticks, the walker takes twice its max health, credited
            // to the harpoon gunner when there is one.
            at.hurt(towBy != null ? damageSources().playerAttack(towBy) : damageSources().mobAttack(this),
                at.getMaxHealth() * 2f);
            // story credit goes to the whole party of the harpoon gunner
            if (towBy instanceof net.minecraft.server.level.ServerPlayer sp)
                com.pelvinor.quest.Party.share(sp, "AT-AT tripped", member -> {
                    com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(member);
                    d.recordStoryProgress("atat_tripped", 1);
                    d.save(member);
                });
            for (Entity e : getPassengers()) if (e instanceof Player pl)
                pl.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§a§lThe walker goes down!"), true);
        }
    }

    /** Heavy shot, server: the pilot fires from every wing gun, a gunner from their seat's
     *  muzzle; 30-tick cooldown. */
    public void fireHeavy(Player p) {
        long now = level().getGameTime();
        if (level().isClientSide || heavyReady > now) return;
        // The heavy-shot cooldown is stamped before the harpoon check, so a harpoon throw also
        // uses up the 30 ticks.
        heavyReady = now + 30;
        boolean pilot = isPilot(p);
        Vec3 aim = pilot ? Vec3.directionFromRotation(getXRot(), getYRot()) : p.getLookAngle();
        java.util.List<Vec3> muzzles = new java.util.ArrayList<>();

        if (pilot) {
            Vec3 right = Vec3.directionFromRotation(0, getYRot() + 90f);
            Vec3 up = aim.cross(right).scale(-1);
            for (Vec3 g : gunOffsets()) muzzles.add(position().add(0, 0.6, 0)
                .add(right.scale(g.x * hullScale())).add(up.scale(g.y * hullScale()))
                .add(aim.scale(g.z * hullScale())));
        } else {
            Seat seat = seatOf(p);
            // A gunner whose seat has no gun fires nothing, but the cooldown is already spent.
            if (seat.gun() == null) return; // no gun at this seat
            muzzles.add(position().add(0, 0.6, 0).add(localToWorld(seat.gun().scale(hullScale()))).add(aim.scale(1.5)));
        }
        // Snowspeeder: the gunner's heavy shot is the harpoon when a walker is in the cone
        if (!pilot && layout() == ShipLayouts.SNOWSPEEDER && harpoon(p, aim)) return;

        boolean missile = pilot && layout() == ShipLayouts.FALCON; // Falcon pilots fire missiles
        for (Vec3 m : muzzles) {
            // Heavy bolts are 3.5× base damage, and Falcon pilot missiles 5×, both times the
            // weapon upgrade.
            BlasterBolt bolt = new BlasterBolt(level(), p, boltDamage() * weaponMult() * (missile ? 5f : 3.5f));
            bolt.setPos(m.x, m.y, m.z);
            bolt.setExplosive(missile ? (inSpace() ? 6f : 3.5f) : (inSpace() ? 5f : 3f), true);
            bolt.setHeavy(true);
            bolt.shoot(aim.x, aim.y, aim.z, 3.2f + Math.max(0, speed), 0.1f);
            level().addFreshEntity(bolt);
        }
        if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
            for (Vec3 m : muzzles) sl.sendParticles(ParticleTypes.FLASH, m.x, m.y, m.z, 1, 0, 0, 0, 0);
        }
        level().playSound(null, getX(), getY(), getZ(), ModSounds.BLASTER_SHOOT.get(),
            SoundSource.NEUTRAL, 2f, 0.4f);
        level().playSound(null, getX(), getY(), getZ(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.NEUTRAL, 0.6f, 1.6f);
    }

    /** Per-gunner turret cooldown: game time when each gunner may fire again. */
    private final java.util.Map<java.util.UUID, Long> turretReady = new java.util.HashMap<>();

    public void fireTurret(Player gunner) {
        if (level().isClientSide) return;
        Seat seat = seatOf(gunner);
        if (seat.role() != Role.GUNNER || seat.gun() == null) return; // only gunner seats with a gun
        long now = level().getGameTime();
        // Cooldowns are kept per gunner UUID, so several gunners fire independently; entries are
        // never removed.
        if (turretReady.getOrDefault(gunner.getUUID(), 0L) > now) return;
        turretReady.put(gunner.getUUID(), now + 2); // at most ~10 shots a second

        Vec3 aim = gunner.getLookAngle();
        Vec3 muzzle = position().add(0, 0.6, 0).add(localToWorld(seat.gun().scale(hullScale()))).add(aim.scale(1.5));
        for (int side = -1; side <= 1; side += 2) { // twin guns
            // Twin bolts sit 0.35 to either side across the aim on the horizontal plane. A
            // straight-up or straight-down aim gives a zero cross product.
            Vec3 across = aim.cross(new Vec3(0, 1, 0)).normalize().scale(0.35 * side);
            BlasterBolt bolt = new BlasterBolt(level(), gunner, boltDamage() * weaponMult() * 0.75f);
            bolt.setPos(muzzle.x + across.x, muzzle.y, muzzle.z + across.z);
            bolt.setExplosive(inSpace() ? 2.5f : 1.2f, inSpace());
            bolt.shoot(aim.x, aim.y, aim.z, 4.5f, 0.6f);
            level().addFreshEntity(bolt);
        }
        level().playSound(null, getX(), getY(), getZ(), ModSounds.BLASTER_SHOOT.get(),
            SoundSource.NEUTRAL, 1f, 0.85f);
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource src, float amount) {
        // Damage caused by one of the ship's own riders is ignored, so crew bolts and punches
        // never hurt it.
        if (src.getEntity() != null && getPassengers().contains(src.getEntity())) return false;
        // Sneak-punching an owned ship with an empty hand packs it up.
        if (!level().isClientSide && playerOwned
                && src.getDirectEntity() instanceof net.minecraft.server.level.ServerPlayer sp
                && (src.getEntity() == sp && sp.isShiftKeyDown() && sp.getMainHandItem().isEmpty())) {
            com.pelvinor.item.PackedShipItem.tryPack(sp, this);
            return false;
        }
        // Falls, drowning, suffocation and plant scrapes don't hurt a ship.
        if (src.is(DamageTypes.IN_WALL) || src.is(DamageTypes.CRAMMING)
                || src.is(DamageTypes.DROWN) || src.is(DamageTypes.FALL)
                || src.is(DamageTypes.CACTUS) || src.is(DamageTypes.SWEET_BERRY_BUSH)) return false;
        // Deflectors: a shielded hull soaks most of it and bleeds power instead.
        if (shieldsUp() && !level().isClientSide) {
            // Shields absorb 60% of a hit plus 5% per level, and drain 1.2 power per absorbed
            // point; e.g. 20 damage at level 2 absorbs 14, drains 16.8 power, and 6 gets through.
            float absorbed = amount * (0.6f + 0.05f * shieldLvl); // 60% absorbed at stock, +5% per level
            entityData.set(SHIELD_POWER, Math.max(0, shieldPower() - absorbed * 1.2f));
            // Power drained to zero drops the shields; they then need 10 power and a co-pilot tap
            // to come back.
            if (shieldPower() <= 0) entityData.set(SHIELDS, false); // offline until recharged
            amount -= absorbed;
            if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ENCHANTED_HIT, getX(), getY() + getBbHeight() / 2, getZ(),
                    20, getBbWidth() / 2, getBbHeight() / 2, getBbWidth() / 2, 0.1);
            }
        }
        boolean hit = super.hurt(src, amount);
        // let the interior react to hull damage
        if (hit && interiorSlot > 0 && !level().isClientSide) ShipInteriors.onShipHurt(this, amount);
        return hit;
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource src) {
        super.die(src);
        // drop the interior and forget the ship
        if (!level().isClientSide) { ShipInteriors.onShipDestroyed(this); com.pelvinor.world.Nav.shipLost(this); }
        if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 0.5, getZ(),
                1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.5, getZ(),
                30, 1.0, 1.0, 1.0, 0.05);
            sl.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.NEUTRAL, 2f, 0.8f);
        }
        ejectPassengers();
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity e, EntityDimensions d, float scale) {
        // riders at their seat's ship-local position, scaled with the hull
        Seat seat = seatOf(e);
        Vec3 local = seat.pos() != null ? seat.pos().scale(hullScale())
            : new Vec3(0, d.height() * 0.34, d.width() * 0.12);
        return localToWorld(local);
    }

    protected static float wrap(float a) { return Mth.wrapDegrees(a); }
}
