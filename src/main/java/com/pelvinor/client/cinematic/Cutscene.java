package com.pelvinor.client.cinematic;

import net.minecraft.sounds.SoundEvent;

/** A scripted story scene: a list of shots with subtitles, pans and effects. */
public final class Cutscene {

    /** One beat of a scene. {@code pan} is degrees of yaw drift per tick. */
    public record Shot(String speaker, int color, String text, float pan,
                       float pitch, int hold, float fade,
                       /** Optional centered title card (chapter intro). */
                       String title, SoundEvent sound) {
    }

    private Cutscene() {
    }
}
