/*
 * Registers the mod's sound events through one deferred register: a fixed set of effect sounds as
 * named constants, plus one music event for each entry in MUSIC_TRACKS, created in a static block
 * and indexed by track ID in MUSIC. Each event is a variable-range event whose location matches
 * its registry name. The cantina song key is only built, not registered. register(IEventBus)
 * attaches the register once all entries are queued.
 */
package com.pelvinor.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.JukeboxSong;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    /**
     * BuiltInRegistries.SOUND_EVENT.key() is the sound event registry key, so every entry lands
     * under pelvinor in that registry.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT.key(), "pelvinor");

    // ── Sound events ──────────────────────────────────────────────────────
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTSABER_HUM        = register("lightsaber_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTSABER_OPEN       = register("lightsaber_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTSABER_CLOSE      = register("lightsaber_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTSABER_SWING      = register("lightsaber_swing");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTSABER_HIT        = register("lightsaber_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLASTER_SHOOT         = register("blaster_shoot");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLASTER_RELOAD        = register("blaster_reload");
    public static final DeferredHolder<SoundEvent, SoundEvent> FORCE_PUSH            = register("force_push");
    public static final DeferredHolder<SoundEvent, SoundEvent> FORCE_LIGHTNING       = register("force_lightning");
    public static final DeferredHolder<SoundEvent, SoundEvent> VADER_BREATH          = register("vader_breath");
    public static final DeferredHolder<SoundEvent, SoundEvent> R2_BEEP               = register("r2_beep");
    public static final DeferredHolder<SoundEvent, SoundEvent> HYPERSPACE_JUMP       = register("hyperspace_jump");
    public static final DeferredHolder<SoundEvent, SoundEvent> WALKER_STEP           = register("walker_step");
    public static final DeferredHolder<SoundEvent, SoundEvent> AT_ST_CANNON          = register("at_st_cannon");
    public static final DeferredHolder<SoundEvent, SoundEvent> AT_ST_SERVO           = register("at_st_servo");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURRET_FIRE           = register("turret_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> THERMAL_BEEP          = register("thermal_beep");
    public static final DeferredHolder<SoundEvent, SoundEvent> DROID_CHATTER         = register("droid_chatter");
    public static final DeferredHolder<SoundEvent, SoundEvent> WIND_AMBIENT          = register("wind_ambient");
    /**
     * This event and the CANTINA_SONG key below share the path cantina_band without clashing,
     * since one lives in the sound event registry and the other in the jukebox song registry;
     * creating that key registers no song.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CANTINA_BAND          = register("cantina_band");

    /** JukeboxSong resource key for the cantina band. */
    public static final ResourceKey<JukeboxSong> CANTINA_SONG =
            ResourceKey.create(
                    Registries.JUKEBOX_SONG,
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "cantina_band"));

    // ── Background music ──────────────────────────────────────────────────
    /** Music track IDs; each is registered as "music_" + ID. */
    public static final String[] MUSIC_TRACKS = {
        "menu", "space", "deathstar", "combat", "combat_boss", "cantina",
        "tatooine", "hoth", "endor", "mustafar", "dagobah", "kamino",
        "coruscant", "naboo", "kashyyyk", "jakku",
        "victory", "defeat", "intro", "vader",
        // Planet tracks
        "yavin4", "bogano", "korriban", "exegol", "kef_bir",
        "kijimi", "pasaana", "crait", "cantonica", "ahch_to",
        "starkiller", "takodana", "vandor", "corellia",
        "scarif", "eadu", "jedha", "bespin", "utapau", "geonosis",
        // Per-era space tracks
        "space_old_republic", "space_high_republic",
        "space_clone_wars",   "space_new_republic", "space_first_order",
        "hope",
        "boss_phase2",
        "boss_phase3",
    };

    /** Map of track ID → registered {@link SoundEvent} holder. */
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> MUSIC = new HashMap<>();

    static {
        // Runs after SOUNDS, MUSIC_TRACKS and MUSIC exist, because static initializers run in
        // textual order; moved above them, it would hit null fields. A repeated track ID would
        // make SOUNDS.register throw on the duplicate name rather than just overwrite the map
        // entry.
        for (String t : MUSIC_TRACKS) {
            // For the ID "boss_phase2" this registers pelvinor:music_boss_phase2 and stores its
            // holder under the bare key boss_phase2, so lookups in MUSIC use the ID without the
            // prefix.
            MUSIC.put(t, register("music_" + t));
        }
    }

    /**
     * Calling this static method first initializes the class, so the static block has already
     * queued every music event before SOUNDS is attached; each holder stays unbound until the
     * registry event runs.
     */
    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }

    /** Registers a variable-range sound event under the mod namespace. */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // The name serves as both registry name and sound location, so register("r2_beep") creates
        // pelvinor:r2_beep; the supplier runs only at registration, and a variable-range event's
        // hearing distance grows with the volume it is played at.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("pelvinor", name)));
    }
}
