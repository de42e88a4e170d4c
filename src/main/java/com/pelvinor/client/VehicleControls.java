/*
 * Client-side controls for armed mounts and camera shake from walkers. When the player drives a
 * mount that has a weapon, use-item clicks are cancelled and sent to the server as fire requests.
 * stomp() raises a shared shake value based on distance. onTick decays that value every tick, and
 * onCamera turns it into pitch and roll wobble.
 */
package com.pelvinor.client;

import com.pelvinor.entity.MountEntity;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class VehicleControls {
    private static float shake;

    private VehicleControls() {
    }

    private static MountEntity armedMount() {
        LocalPlayer p = Minecraft.getInstance().player;
        // The player must be the controlling passenger, so other riders keep their normal use-item
        // behaviour.
        return p != null && p.getVehicle() instanceof MountEntity m && m.hasMountedWeapon()
                && m.getControllingPassenger() == p ? m : null;
    }

    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered e) {
        if (!e.isUseItem() || armedMount() == null) return;
        // Cancelling the event stops the vanilla use action, and no hand swing is shown.
        e.setCanceled(true);
        e.setSwingHand(false);
        PacketDistributor.sendToServer(new StarWarsNetwork.FireMountPayload());
    }

    public static void stomp(Entity walker, float strength) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        double d = p.distanceTo(walker);
        if (d > 24) return;
        // A rider of the walker gets the full strength; anyone else gets a share that falls
        // linearly to zero at 24 blocks, times 0.7, so strength 1 at 12 blocks gives 0.35.
        // Math.max keeps the strongest shake.
        float s = p.getVehicle() == walker ? strength
                : strength * (float) (1.0 - d / 24.0) * 0.7F;
        shake = Math.max(shake, s);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        // At 0.72 per tick a shake of 1.0 drops below 0.01 after 15 ticks; snapping it to 0 then
        // lets onCamera stop early.
        shake *= 0.72F;
        if (shake < 0.01F) shake = 0;
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
        if (shake <= 0 || Minecraft.getInstance().options.hideGui && Minecraft.getInstance().screen != null)
            return;
        // Tick count plus partial tick gives smooth motion every frame; the different frequencies
        // keep pitch and roll out of step, with at most 1.6 and 1.1 degrees at shake 1.
        double t = e.getPartialTick() + (Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.tickCount : 0);
        e.setPitch(e.getPitch() + (float) Math.sin(t * 2.7) * shake * 1.6F);
        e.setRoll(e.getRoll() + (float) Math.cos(t * 3.3) * shake * 1.1F);
    }
}
