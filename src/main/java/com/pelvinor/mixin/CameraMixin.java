package com.pelvinor.mixin;

import com.pelvinor.client.ShipCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Moves the detached (third-person) camera to the chase position computed by {@link ShipCamera};
 *  when that returns null the vanilla position is kept. */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    public abstract Vector3f getLookVector();

    /**
     * Runs at TAIL, so it replaces the position vanilla setup has just finished computing.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void pelvinor$shipChaseCam(BlockGetter level, Entity viewer, boolean detached,
                                          boolean mirrored, float partialTick, CallbackInfo ci) {
        // only the third-person camera is moved
        if (!detached) return;
        // getLookVector() is a Vector3f, not a Vec3 — re-wrap it.
        Vector3f f = getLookVector();
        // Called with the detached camera's look direction. A null result keeps the vanilla
        // third-person position.
        Vec3 at = ShipCamera.chase(level, viewer, new Vec3(f.x(), f.y(), f.z()), partialTick);
        if (at != null) setPosition(at);
    }
}
