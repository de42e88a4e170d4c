// Stand-in for the Minecraft/NeoForge host: Camera.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    /**
     * Ignores detached and mirrored, so the view stays at the eyes; Minecraft turns a mirrored
     * camera around and backs a detached one off.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.toRadians(180 - yRot), (float) Math.toRadians(-xRot), 0);
        forwards.set(0, 0, 1).rotate(rotation);
    }

    protected void setPosition(Vec3 position) { this.position = position; }

    public Vec3 getPosition() { return position; }
    public Vector3f getLookVector() { return forwards; }
    public Quaternionf rotation() { return rotation; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Entity getEntity() { return entity; }
}
