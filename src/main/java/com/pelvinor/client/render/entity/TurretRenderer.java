package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.entity.TurretEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Emplaced turret: three kinds share one base/yoke armature ({@link Rig})
 *  and differ only in the weapon on the gun bone. */
public class TurretRenderer extends EntityRenderer<TurretEntity> {
    private static final int HULL = 0xFF9EA2A8; // light grey
    private static final int DARK = 0xFF343A3B; // dark grey
    private static final int MECH = 0xFF5C6066; // mid grey
    /**
     * One rig per kind is built once in the constructor, so render only looks one up and never
     * rebuilds geometry.
     */
    private final Map<TurretEntity.Kind, Rig> rigs = new EnumMap<>(TurretEntity.Kind.class);

    public TurretRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.6f;
        // Every Kind value gets a rig here, so rigs.get in render cannot return null for a known
        // kind.
        for (var k : TurretEntity.Kind.values()) {
            rigs.put(k, model(k));
        }
    }

    /** Default model: the light turret. */
    public static Rig model() {
        return model(TurretEntity.Kind.LIGHT);
    }

    /** Shared base, yaw-rotating yoke and gun cradle bone, then the
     *  per-kind weapon on the gun bone. */
    public static Rig model(TurretEntity.Kind kind) {
        Rig r = new Rig();
        Rig.Node base = r.add("base", 0, 0, 0);
        base.cube(-7f, 0, -7f, 7, 3, 7, DARK);          // footing
        base.cube(-5f, 3, -5f, 5, 10, 5, MECH);          // column
        base.cube(-6f, 10, -6f, 6, 12, 6, HULL);         // column cap
        Rig.Node yaw = r.add("yaw", base, 0, 12, 0);
        yaw.cube(-5f, 0, -4f, 5, 4, 4, MECH);            // yoke housing
        yaw.cube(-1.5f, 4, -1.5f, 1.5f, 7, 1.5f, DARK);  // post up to the gun
        Rig.Node gun = r.add("gun", yaw, 0, 9, 0);       // pitch pivot
        // The switch covers each kind; a new Kind with no case leaves the gun bone with the cradle
        // post only and no weapon.
        switch (kind) {
            case LIGHT -> {
                // Twin barrels.
                gun.cube(-5, -3, -5, 5, 3, 5, HULL);             // cradle block
                gun.cube(-4, 3, -4, 4, 4, 3, MECH);              // top plate
                // Negative z points forward, so barrels run from z = -5 at the cradle out to -16
                // at the muzzle.
                gun.cube(-3.5f, -1f, -16, -1.5f, 1f, -5, DARK);  // barrels
                gun.cube( 1.5f, -1f, -16,  3.5f, 1f, -5, DARK);
                gun.cube(-4, -1.5f, -9, -1f, 1.5f, -6, MECH);    // barrel collars
                gun.cube( 1, -1.5f, -9,  4, 1.5f, -6, MECH);
                gun.g(-2.5f, 0, -16.3f, 1.4f, 1.4f, 0.4f, 0xFFFF5040); // muzzle glow
                gun.g(2.5f, 0, -16.3f, 1.4f, 1.4f, 0.4f, 0xFFFF5040);
            }
            case REPEATER -> {
                // Four barrels in a 2x2 bundle with a side box.
                gun.cube(-6, -3, -5, 6, 3, 5, MECH);             // cradle
                gun.cube(-6.5f, -3.5f, -2, -6, 3.5f, 4, HULL);   // side plate
                gun.cube(6, -2, -3, 9, 2, 3, DARK);              // side box
                for (int i = 0; i < 4; i++) {                    // quad barrel bundle
                    // Loop indices map to corners: i = 0 is (-1.8, 1), 1 is (1.8, 1), 2 is (-1.8,
                    // -1), 3 is (1.8, -1).
                    float bx = (i % 2 == 0) ? -1.8f : 1.8f, by = i < 2 ? 1f : -1f;
                    gun.cube(bx - 0.7f, by - 0.7f, -14, bx + 0.7f, by + 0.7f, -5, DARK);
                    gun.g(bx, by, -14.2f, 1.0f, 1.0f, 0.3f, 0xFFFF5040);
                }
                gun.cube(-3.6f, -2.6f, -8, 3.6f, 2.6f, -6.5f, HULL);  // barrel bands
                gun.cube(-3.6f, -2.6f, -12.5f, 3.6f, 2.6f, -11.5f, HULL);
            }
            case ION -> {
                // Long grille barrel with glowing rings.
                gun.cube(-5, -4, -5, 5, 4, 6, HULL);             // cradle
                gun.cube(-4, 4, -3, 4, 5, 5, MECH);              // top plate
                gun.mat(Rig.Material.GRILLE).cube(-2.2f, -2.2f, -20, 2.2f, 2.2f, -5, DARK); // grille sheath
                for (int i = 0; i < 4; i++) {                     // glowing rings along the barrel
                    // The rings sit at z = -8, -11, -14 and -17, all within the sheath from -5 to
                    // -20.
                    gun.g(0, 0, -8 - i * 3, 5.2f, 5.2f, 0.8f, 0xFF4AA8FF);
                }
                gun.cube(-1.2f, -1.2f, -24, 1.2f, 1.2f, -20, MECH); // emitter tip
                gun.g(0, 0, -24.2f, 1.8f, 1.8f, 0.4f, 0xFF9AD8FF); // emitter glow
            }
        }
        return r;
    }

    @Override
    public void render(TurretEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        pose.pushPose();
        var rig = rigs.get(e.kind());
        // Rigs are shared by every turret of a kind, so bone angles from the last turret drawn
        // must be cleared before new ones are set.
        rig.reset();
        // Yoke follows the head yaw, gun follows the pitch.
        rig.get("yaw").ry = (float) Math.toRadians(180 - Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot));
        rig.get("gun").rx = (float) Math.toRadians(-Mth.lerp(pt, e.xRotO, e.getXRot()));
        rig.render(pose, buf, light, OverlayTexture.pack(0, e.hurtTime > 0 ? 3 : 10));
        pose.popPose();
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(TurretEntity e) {
        return Rig.WHITE;
    }
}
