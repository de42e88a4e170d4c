/*
 * Defines one ridable craft type whose stats, guns, hull scale and ship layout all come from its
 * Kind constant, with the shared flying behaviour inherited from StarshipEntity. The attributes
 * builder turns a kind's hp into health and armor, and each override returns a field of the
 * instance's kind. Hover kinds replace the inherited travel with ground-hugging throttle physics
 * for a locally controlled rider, and tickRidden zeroes their pitch again after the inherited
 * ridden tick.
 */
package com.pelvinor.entity;

import com.pelvinor.ship.ShipLayouts;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** A ridable craft — a StarshipEntity with per-kind stats: faction, hull, speed, armament and size.
 *  The hover kinds (T-47 / speeder bike / podracer) ride just above the ground instead of flying freely.
 *  One class covers every kind; more variants just add enum constants. */
public class CraftEntity extends StarshipEntity {

    /**
     * Guns are varargs, so a kind listing none, such as PODRACER, gets an empty array; PODRACER
     * also deals 0 bolt damage.
     */
    public enum Kind {
        // name, faction, hp, speed, damage, hover, size, gun offsets
        FALCON        ("Millennium Falcon", Faction.REBEL,  420, 2.0f, 11f, false, 2.5f, new Vec3(-1.2, 1.2, 0.5), new Vec3(1.2, 1.2, 0.5)),
        A_WING        ("A-wing",            Faction.REBEL,   90, 2.4f,  8f, false, 1.0f, new Vec3(-1.6, 0, 1.5), new Vec3(1.6, 0, 1.5)),
        Y_WING        ("Y-wing",            Faction.REBEL,  220, 1.5f, 13f, false, 1.0f, new Vec3(-0.3, 0.3, 3.2), new Vec3(0.3, 0.3, 3.2)),
        TIE_INTERCEPTOR("TIE Interceptor",  Faction.EMPIRE,  70, 2.2f,  7f, false, 1.8f, new Vec3(-2.0, 0.8, 1.0), new Vec3(2.0, 0.8, 1.0), new Vec3(-2.0, -0.8, 1.0), new Vec3(2.0, -0.8, 1.0)),
        NABOO_N1      ("Naboo N-1 Starfighter", Faction.REBEL,120, 2.0f,  8f, false, 1.8f, new Vec3(-0.5, 0, 2.2), new Vec3(0.5, 0, 2.2)),
        SLAVE_ONE     ("Slave I",           Faction.NEUTRAL,320, 1.8f, 12f, false, 2.0f, new Vec3(-1.0,-1.0, 2.0), new Vec3(1.0,-1.0, 2.0)),
        SNOWSPEEDER   ("T-47 Snowspeeder",  Faction.REBEL,  120, 1.0f,  8f, true,  1.0f, new Vec3(-1.0, 0, 1.8), new Vec3(1.0, 0, 1.8)),
        SPEEDER_BIKE  ("74-Z Speeder Bike", Faction.EMPIRE,  40, 1.1f,  5f, true,  1.0f, new Vec3(0, 0, 1.2)),
        PODRACER      ("Podracer",          Faction.NEUTRAL, 50, 1.25f, 0f, true,  1.2f);

        public final String title; public final Faction faction; public final double hp; public final float speed,damage,size; public final boolean hover; final Vec3[] guns;
        Kind(String t, Faction f, double hp, float speed, float damage, boolean hover, float size, Vec3... guns) {
            this.title=t; this.faction=f; this.hp=hp; this.speed=speed; this.damage=damage; this.hover=hover; this.size=size; this.guns=guns;
        }
    }

    private final Kind kind;
    public CraftEntity(EntityType<? extends PathfinderMob> t, Level l, Kind k) { super(t, l); this.kind = k; }
    public Kind kind() { return kind; }

    public static AttributeSupplier.Builder attributes(Kind k) {
        // Health is double the kind's hp and armor steps at 200: FALCON 420 gives 840 health and
        // 16 armor, while A_WING 90 gives 180 health and 10 armor.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, k.hp * 2).add(Attributes.ARMOR, k.hp > 200 ? 16 : 10)
                .add(Attributes.ARMOR_TOUGHNESS, 6).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.FOLLOW_RANGE, 120);
    }

    @Override public Faction faction() { return kind.faction; }
    @Override public float hullScale() { return kind.size; }
    @Override public ShipLayouts layout() {
        return switch (kind) {
            case FALCON -> ShipLayouts.FALCON; case A_WING -> ShipLayouts.AWING; case Y_WING -> ShipLayouts.YWING;
            case TIE_INTERCEPTOR -> ShipLayouts.TIE; case NABOO_N1 -> ShipLayouts.N1; case SLAVE_ONE -> ShipLayouts.SLAVE_ONE;
            case SNOWSPEEDER -> ShipLayouts.SNOWSPEEDER;
            // These two kinds return null from layout(), so any caller must handle a null layout.
            case SPEEDER_BIKE, PODRACER -> null; // no ship layout for these
        };
    }
    @Override protected float maxSpeed() { return kind.speed; }
    @Override protected Vec3[] gunOffsets() { return kind.guns; }
    @Override protected float boltDamage() { return kind.damage; }
    /**
     * The value compared is a squared distance, hence 180 * 180 = 32400, meaning 180 blocks;
     * despawn needs all four conditions.
     */
    @Override public boolean removeWhenFarAway(double d) { return !playerOwned && !parked && fighterAi && d > 180 * 180; }

    /** Hover craft ride about 1.4 blocks above the ground (jump lifts them higher) and never pitch; throttle
     *  builds up while held and bleeds off on release. Sprint = boost. */
    @Override
    public void travel(Vec3 input) {
        // Non-hover kinds, riderless craft and non-local control all fall through to the inherited
        // travel.
        if (kind.hover && getControllingPassenger() instanceof Player rider && isControlledByLocalInstance()) {
            // Forward aims at top speed, or 1.4 times it when sprinting; reverse aims at -0.15; no
            // input aims at 97% of the current speed, floored at 0, so the craft coasts down.
            float target = input.z > 0 ? topSpeed() * (rider.isSprinting() ? 1.4f : 1f)
                    : (input.z < 0 ? -0.15f : Math.max(0, speed * 0.97f));
            // Speed eases 8% of the gap per tick under input and 3% without, so from rest toward a
            // target of 1.0 it reaches 0.08 after one tick.
            speed += (target - speed) * (input.z != 0 ? 0.08f : 0.03f);
            Vec3 fwd = Vec3.directionFromRotation(0F, getYRot()), side = Vec3.directionFromRotation(0F, getYRot() + 90F);
            int groundY = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, getBlockX(), getBlockZ());
            // Flooring at three blocks below the current height makes a drop gradual: at Y 80 over
            // ground at 60 the aim is 78.4, not 61.4.
            double wantY = Math.max(groundY, getY() - 3) + 1.4 + (jumping ? 2.5 : 0); // floor snap + jump = lift
            // Vertical motion closes 30% of the height gap each tick, and strafing uses 0.3 of the
            // side input.
            Vec3 want = fwd.scale(speed).add(side.scale(-input.x * 0.3)).add(0, (wantY - getY()) * 0.3, 0);
            // Blending only 35% toward the wanted motion keeps some of the previous momentum.
            setDeltaMovement(getDeltaMovement().lerp(want, 0.35));
            Vec3 prev = getDeltaMovement();
            move(MoverType.SELF, prev); setXRot(0F); speed *= keptSpeed(prev);
            return;
        }
        super.travel(input);
    }

    /** Hover vehicles never pitch — clear the X rotation after the regular ridden tick. */
    @Override
    protected void tickRidden(Player rider, Vec3 input) {
        super.tickRidden(rider, input);
        // Run after the inherited tick so any pitch it set is overwritten.
        if (kind.hover) setXRot(0F);
    }
}
