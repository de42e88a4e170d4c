package com.pelvinor.client;

import com.pelvinor.PelviNorConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Plays the mod's Star Wars soundtrack automatically.
 *
 * While one of our tracks plays, vanilla background music is stopped and not
 * selected. State is re-evaluated on a slow tick loop and tracks fade in/out so
 * transitions never pop.
 *
 * Cue priority, highest first:
 *   1. Vader's theme — a Vader cinematic scene is playing, or Vader is nearby
 *   2. Combat — a boss or an aggressive hostile nearby, or a recent exchange of hits
 *   3. World — cantina, Death Star, space and the known planets get their own cue
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class MusicDirector {
    private MusicDirector() {}

    /** Galaxy worlds that have their own track. */
    private static final java.util.Set<String> PLANETS = java.util.Set.of(
            "tatooine", "hoth", "endor", "mustafar", "dagobah", "kamino", "coruscant",
            "naboo", "kashyyyk", "jakku", "yavin4", "bogano", "korriban", "exegol",
            "kef_bir", "kijimi", "pasaana", "crait", "cantonica", "ahch_to",
            "starkiller", "takodana", "vandor", "corellia", "scarif", "eadu",
            "jedha", "bespin", "utapau", "geonosis");

    private static Track current;
    private static int ticks;
    private static String currentId;

    /** One-shot scored moments (e.g. defeat). Plays over the bed, ducking it. */
    public static void sting(String id) {
        // Unknown ids are ignored so Sting never looks up a missing sound.
        if (!PelviNorConfig.musicEnabled() || !com.pelvinor.registry.ModSounds.MUSIC.containsKey(id)) return;
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Only one sting plays at a time; a new one cuts the previous.
        if (sting != null) mc.getSoundManager().stop(sting);
        sting = new Sting(id);
        mc.getSoundManager().play(sting);
    }

    private static Sting sting;

    /** Game time until which the combat cue holds after the last fighting signal. */
    private static long combatUntil;

    private static boolean wasDead;

    /** Which track should be playing right now, or null for none of ours. */
    static String desired(net.minecraft.client.Minecraft mc) {
        if (mc.screen instanceof com.pelvinor.client.cinematic.OpeningCrawlScreen) return "intro";
        if (mc.level == null || mc.player == null) return "menu";
        String scene = com.pelvinor.client.cinematic.CinematicManager.sceneId();
        // Vader's theme leads everything during his own scenes
        if (scene.contains("vader") || VADER_SCENES.contains(scene)) return "vader";
        if (scene.contains("medals") || scene.contains("message")) return "hope";

        var p = mc.player;
        long now = mc.level.getGameTime();
        String dim = mc.level.dimension().location().getPath();
        boolean ours = PLANETS.contains(dim) || dim.equals("space") || dim.equals("death_star");

        boolean boss = false, fight = false, vader = false;
        float bossHealth = 1f;
        for (var e : mc.level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                p.getBoundingBox().inflate(28), x -> x instanceof net.minecraft.world.entity.monster.Enemy && x.isAlive())) {
            // 150 max health marks a boss; the extra distance check trims the box corners to a
            // 28-block sphere.
            if (e.getMaxHealth() >= 150 && e.distanceTo(p) < 28) {
                boss = true;
                bossHealth = Math.min(bossHealth, e.getHealth() / e.getMaxHealth());
            }
            if (e instanceof com.pelvinor.entity.DarthVaderBossEntity) vader = true;
            if (e instanceof net.minecraft.world.entity.Mob m
                    && (m.isAggressive() && e.distanceTo(p) < 16)) fight = true;
        }
        // struck or landing a hit within the last ~5s keeps the fight going
        // even if nothing is within the scan radius
        if (p.tickCount - p.getLastHurtByMobTimestamp() < 100 && p.getLastHurtByMob() != null) fight = true;
        if (p.getLastHurtMob() != null && p.tickCount - p.getLastHurtMobTimestamp() < 100
                && p.getLastHurtMob() instanceof net.minecraft.world.entity.monster.Enemy) fight = true;
        // Each fighting signal pushes the tail forward, so combat music holds 8 or 10 seconds past
        // the last one.
        if (fight || boss) combatUntil = now + (boss ? 200 : 160); // 10s boss / 8s fight tail past disengagement

        if (vader) return "vader";
        // Uses the higher-ranked phase track, so a boss healing back above a threshold never drops
        // the music to an earlier phase.
        if (boss && now < combatUntil) return phaseRank(currentId) > phaseRank(bossPhaseTrack(bossHealth))
                ? currentId : bossPhaseTrack(bossHealth); // only climb, never cool — the score builds
        if (now < combatUntil && (ours || fight)) {
            // a boss's phase track outranks the plain combat bed
            return phaseRank(currentId) > 0 || "vader".equals(currentId) ? currentId : "combat";
        }
        if (com.pelvinor.client.CantinaMusic.inCantina(p)) return "cantina";
        if (dim.equals("death_star")) return "deathstar";
        if (dim.equals("space")) return com.pelvinor.world.Era.of(com.pelvinor.world.Era.clientEra).spaceTrack();
        if (PLANETS.contains(dim)) return dim;
        return null; // modded / unknown dimension: no track of ours
    }

    private static final java.util.Set<String> VADER_SCENES = java.util.Set.of(
            "duel_anakin_gone", "duel_chosen_one");

    private static String bossPhaseTrack(float hp) {
        // Above 66% health the first boss track, above 33% the second, else the third.
        return hp > 0.66f ? "combat_boss" : hp > 0.33f ? "boss_phase2" : "boss_phase3";
    }

    private static int phaseRank(String id) {
        return switch (id == null ? "" : id) {
            case "combat_boss" -> 1;
            case "boss_phase2" -> 2;
            case "boss_phase3" -> 3;
            default -> 0;
        };
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post e) {
        var mc = net.minecraft.client.Minecraft.getInstance();

        // play the defeat sting when the death screen opens
        boolean dead = mc.screen instanceof net.minecraft.client.gui.screens.DeathScreen;
        // Checked before the enable and volume gates, so the sting call runs even while music is
        // off; sting itself then returns if music is disabled.
        if (dead && !wasDead) sting("defeat");
        wasDead = dead;

        if (!PelviNorConfig.musicEnabled()) { stopAll(mc); return; }
        // Music volume at zero stops ours as well, so tracks do not keep running silent.
        if (mc.options.getSoundSourceVolume(net.minecraft.sounds.SoundSource.MUSIC) <= 0) {
            stopAll(mc);
            return;
        }
        // Decides only once a second, but at once whenever nothing of ours is playing.
        if (++ticks % 20 != 0 && current != null && !current.isStopped()) return;

        String want = desired(mc);
        if (want != null && want.equals(currentId) && current != null && !current.isStopped()) return;
        if (want == null && currentId == null) return;

        // crossfade: let the old one drain while the new one fades in
        if (current != null) current.fadeOut();
        current = null;
        currentId = want;
        if (want == null) return;

        // Vanilla music is stopped before ours starts; selectMusic then keeps it from being chosen
        // again.
        mc.getMusicManager().stopPlaying(); // stop vanilla music before ours starts
        current = new Track(want);
        mc.getSoundManager().play(current);
    }

    private static void stopAll(net.minecraft.client.Minecraft mc) {
        if (current != null) {
            current.fadeOut();
            current = null;
        }
        currentId = null;
    }

    /** Keep the game's own (vanilla) music silent while ours plays. */
    @SubscribeEvent
    public static void selectMusic(net.neoforged.neoforge.client.event.SelectMusicEvent e) {
        if (PelviNorConfig.musicEnabled() && current != null && !current.isStopped()) e.setMusic(null);
    }

    static float master() { return com.pelvinor.PelviNorConfig.musicVolume(); }

    static final class Track extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
        private boolean out;
        private float level = 0.01f; // eased toward the target volume each tick

        Track(String id) {
            super(com.pelvinor.registry.ModSounds.MUSIC.get(id).get(),
                    net.minecraft.sounds.SoundSource.MUSIC,
                    net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            this.relative = true;
            this.attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
            this.volume = 0.01f;
        }

        void fadeOut() { this.out = true; }

        @Override public void tick() {
            // scored stings over the bed: duck only while one is actually playing
            boolean ducked = MusicDirector.sting != null && !MusicDirector.sting.isStopped();
            float target = out ? 0f : ducked ? 0.25f : 1f;
            // Fades out faster than in: 6% versus 4% of the gap per tick.
            level += (target - level) * (out ? 0.06f : 0.04f);
            // Kept above zero, since canStartSilent lets the track start at a near-zero volume.
            this.volume = Math.max(0.0001f, level * MusicDirector.master());
            // level, not volume, decides the stop, so a zero master volume still ends the fade.
            if (out && level < 0.01f) this.stop();
        }

        @Override public boolean canStartSilent() { return true; }
    }

    /** One-shot scored moment; plays once over the bed. */
    static final class Sting extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
        Sting(String id) {
            super(com.pelvinor.registry.ModSounds.MUSIC.get(id).get(),
                    net.minecraft.sounds.SoundSource.MUSIC,
                    net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom());
            this.looping = false;
            this.relative = true;
            this.attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
            this.volume = MusicDirector.master();
        }
        /**
         * Follows the volume setting live while the sting plays.
         */
        @Override public void tick() { this.volume = MusicDirector.master(); }
    }
}
