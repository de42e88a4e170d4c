/*
 * Reads the composed HUD through the console's hud command. Between reads the tests press or hold
 * keys, flip client config flags and spawn entities near the player. The assertions look for
 * formatted fragments, § colour codes included, that each layer draws. spawn() puts an entity at
 * the player's height. Tests that spawn one discard it in finally, and config flags are set back.
 */
package com.pelvinor.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import host.Launcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Job 49: the HUD layers, read with the console's {@code hud}. */
class HudTest {
    /**
     * Creates the entity in the player's level at (x, player's y, z) with the given yaw and zero
     * pitch, then adds it so the HUD can find it.
     */
    private static Entity spawn(EntityType<?> type, double x, double z, float yaw) {
        Entity e = type.create(Launcher.player.level());
        e.moveTo(x, Launcher.player.getY(), z, yaw, 0);
        Launcher.player.level().addFreshEntity(e);
        return e;
    }

    @Test
    void hudShowsTheForcePanelTrackerCompassAndSurvival() {
        String hud = Play.run("play", "hud");
        assertTrue(hud.contains("Force Initiate"), hud);          // rank on the themed panel
        assertTrue(hud.contains("§8FORCE §7"), hud);              // energy readout
        assertTrue(hud.contains("§e▸ §fForce Push §825F"), hud);  // selected power and its cost
        assertTrue(hud.contains("§b◆ "), hud);                    // the tracker's quest step
        assertTrue(hud.contains("  ◆ "), hud);                    // the compass readout of that target
        assertTrue(hud.contains("§aComfortable"), hud);           // body temperature
    }

    @Test
    void trackerKeyCompassSettingAndPlainScreensChangeWhatIsDrawn() {
        Play.run("play");
        // The tracker key toggles: the first press hides the quest step, the second shows it
        // again.
        assertFalse(Play.run("key key.pelvinor.quest_tracker", "hud").contains("§b◆ "), "tracker hidden by its key");
        assertTrue(Play.run("key key.pelvinor.quest_tracker", "hud").contains("§b◆ "), "and shown again");
        PelviNorConfig.CLIENT.showCompass.set(false);
        assertFalse(Play.run("hud").contains("  ◆ "), "compass switched off");
        PelviNorConfig.CLIENT.showCompass.set(true);
        // customScreens is turned back on before any assertion reads the plain text, so a failure
        // cannot leave it off.
        PelviNorConfig.CLIENT.customScreens.set(false);
        String plain = Play.run("hud");
        PelviNorConfig.CLIENT.customScreens.set(true);
        assertTrue(plain.contains("[V] Force Push (25F)") && plain.contains("[R] Cycle  [I] Menu | Lv."), plain);
        assertTrue(plain.contains("§6◈ §f"), "the survival HUD shows the wallet instead: " + plain);
    }

    @Test
    void stealPromptAsksToGetBehindTheMark() {
        Play.run("play", "give minecraft:air"); // an empty hand
        // The citizen stands two blocks toward +z from the player. Yaw 180 faces back toward the
        // player.
        LivingEntity citizen = (LivingEntity) spawn(ModEntities.CITIZEN.get(), Launcher.player.getX(), Launcher.player.getZ() + 2, 180f);
        // Yaw 0 looks toward +z, straight at the citizen.
        Play.run("look 0 0", "hold key.sneak"); // the citizen in the crosshair
        try {
            // The prompt is chosen from the body rotation. 180° faces the player, so the steal
            // needs a rear approach.
            citizen.yBodyRot = 180f; // facing the player
            assertTrue(Play.run("hud").contains("§7Get behind them to steal"));
            // 0° faces +z, away from the player.
            citizen.yBodyRot = 0f;   // back turned
            assertTrue(Play.run("hud").contains("§f[Right-click] §7Pick their pocket"));
            Play.run("release key.sneak");
            assertFalse(Play.run("hud").contains("pocket"), "only while sneaking");
        } finally {
            // Released again in case an assertion failed while sneak was still held.
            Play.run("release key.sneak");
            citizen.discard();
        }
    }

    @Test
    void boardingPromptNamesTheShipInView() {
        Play.run("play");
        // The ship is placed five blocks toward +z, where the player is looking by default.
        Entity falcon = spawn(ModEntities.FALCON.get(), Launcher.player.getX(), Launcher.player.getZ() + 5, 0f);
        try {
            String hud = Play.run("tick", "hud");
            assertTrue(hud.contains("§f[Right-click] §7Board the "), hud);
            assertTrue(hud.contains("§8[Shift + Right-click] §7Walk aboard"), "the Falcon has an interior: " + hud);
        } finally {
            falcon.discard();
        }
    }
}
