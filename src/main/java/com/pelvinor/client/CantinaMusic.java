package com.pelvinor.client;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.registry.ModSounds;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * While the mod's own music is switched off, plays the Cantina Band song
 * continuously while the listener is inside a tavern — signalled by the
 * bartender / bounty-broker NPC nearby AND a sheltered space (ceiling above
 * head). Outside either, the track fades out.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class CantinaMusic {
    private CantinaMusic() {}

    private static Loop playing;

    static boolean inCantina(net.minecraft.world.entity.player.Player p) {
        // sheltered: a roof above the player's head
        net.minecraft.core.BlockPos head = p.blockPosition().above(2);
        // The heightmap's top motion-blocking block above the head means something solid
        // overhangs; open sky gives a height at or below head level.
        boolean roofed = p.level().getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, head).getY()
                > head.getY();
        if (!roofed) return false;
        // patron presence: the unique tavern staff
        return !p.level().getEntitiesOfClass(
                com.pelvinor.entity.AllyNpcEntity.class,
                p.getBoundingBox().inflate(18, 6, 18),
                e -> e.kind() == com.pelvinor.entity.AllyNpcEntity.Kind.BARTENDER
                        || e.kind() == com.pelvinor.entity.AllyNpcEntity.Kind.BOUNTY_BROKER).isEmpty();
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post e) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || mc.level == null) { playing = null; return; }
        // Re-evaluates only every 10 player ticks, so fades stay driven by Loop.tick between
        // checks.
        if (mc.player.tickCount % 10 != 0) return;
        if (PelviNorConfig.musicEnabled()) {
            // With mod music on, the cantina loop yields to MusicDirector and fades out rather
            // than stopping abruptly.
            if (playing != null) playing.wanted = false;
            return;
        }

        boolean inside = inCantina(mc.player);
        // A stopped loop is replaced, so re-entering after a full fade starts the track fresh at
        // low volume.
        if (inside && (playing == null || playing.isStopped())) {
            mc.getMusicManager().stopPlaying(); // silence the vanilla theme underneath
            playing = new Loop();
            mc.getSoundManager().play(playing);
        }
        if (playing != null) playing.wanted = inside;
    }

    /** Self-fading looping track, played relative to the listener so it stays ambient. */
    static final class Loop extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
        boolean wanted = true;
        Loop() {
            super(ModSounds.CANTINA_BAND.get(), net.minecraft.sounds.SoundSource.RECORDS,
                    net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            this.relative = true;
            this.volume = 0.05f;
            this.attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
        }

        @Override
        public void tick() {
            float target = wanted ? 0.85f : 0f;
            // Eases 8% of the gap per tick, e.g. from 0.05 toward 0.85 the first step adds 0.064.
            this.volume += (target - this.volume) * 0.08f;
            // keep vanilla music stopped while this plays
            var mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player != null) mc.getMusicManager().stopPlaying();
            // Stops only once nearly silent, so leaving the tavern never cuts the track mid-fade.
            if (!wanted && this.volume < 0.02f) this.stop();
        }
    }
}
