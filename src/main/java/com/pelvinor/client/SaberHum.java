/*
 * A client tick handler starts a looping hum whenever the local player holds an active lightsaber
 * in either hand and no hum is playing. The hum then runs itself: each tick it re-checks the held
 * items, follows the player and eases volume and pitch toward levels raised by the attack swing,
 * fading out and stopping once no lit saber is held.
 */
package com.pelvinor.client;

import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModSounds;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/** Keeps a continuous hum while a lit lightsaber is held in either hand. */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class SaberHum {
    private SaberHum() {}

    private static Hum hum;

    static boolean holding(Player p) {
        return (p.getMainHandItem().getItem() instanceof LightsaberItem
                && LightsaberItem.isActive(p.getMainHandItem()))
                || (p.getOffhandItem().getItem() instanceof LightsaberItem
                && LightsaberItem.isActive(p.getOffhandItem()));
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post e) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Clearing the reference when there is no player lets the next check start a fresh hum
        // bound to the new player object.
        if (mc.player == null) { hum = null; return; }
        if (holding(mc.player) && (hum == null || hum.isStopped())) {
            hum = new Hum(mc.player);
            mc.getSoundManager().play(hum);
        }
    }

    /** Positional loop that follows the player and swells on the attack swing. */
    static final class Hum extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
        private final Player p;
        Hum(Player p) {
            super(ModSounds.LIGHTSABER_HUM.get(), net.minecraft.sounds.SoundSource.PLAYERS,
                    net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom());
            this.p = p;
            this.looping = true;
            this.delay = 0;
            this.volume = 0.01f;
        }

        @Override
        public void tick() {
            if (p.isRemoved() || !holding(p)) { this.volume *= 0.6f; if (volume < 0.01f) this.stop(); return; }
            this.x = p.getX();
            this.y = p.getY() + 1.0;
            this.z = p.getZ();
            float motion = Math.min(1f, p.getAttackAnim(1f) * 1.5f);
            // The target runs from 0.22 at rest to 0.47 at full swing, and each tick closes 15% of
            // the gap, so the starting 0.01 rises to about 0.04 after one tick.
            this.volume += (0.22f + motion * 0.25f - volume) * 0.15f;
            this.pitch += (0.95f + motion * 0.15f - pitch) * 0.15f;
        }
    }
}
