/*
 * Drives the mod's key mappings through Game's console helpers and checks what each key changes:
 * the open screen, the HUD tracker flag, the player's Force data, the saber guard and the player's
 * velocity and health. Each test presses keys by mapping name with Game.play, then reads state
 * straight from the client or the player. All tests share one started world and one player, so
 * those that move the player call Game.ground to put them back at spawn, standing still.
 */
package com.pelvinor.force;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.client.gui.ClassSelectScreen;
import com.pelvinor.client.gui.ForceHudOverlay;
import com.pelvinor.client.gui.PowerSelectScreen;
import com.pelvinor.client.gui.SaberFormScreen;
import com.pelvinor.client.gui.SkillTreeScreen;
import com.pelvinor.combat.Combat;
import com.pelvinor.quest.QuestHints;
import host.Launcher;
import org.junit.jupiter.api.Test;

/** Job 29: the key mappings and the packets they send. */
class KeybindsTest {
    @Test
    void clientKeysOpenScreensToggleTheTrackerAndGuide() {
        // The two arrays are paired by index: each key must open the screen class at the same
        // position, and Game.open closes any earlier screen, so the four opens can run back to
        // back.
        String[] keys = {"power_menu", "saber_forms", "skill_tree", "squad_role"};
        Class<?>[] screens = {PowerSelectScreen.class, SaberFormScreen.class, SkillTreeScreen.class, ClassSelectScreen.class};
        for (int i = 0; i < keys.length; i++) assertInstanceOf(screens[i], Game.open(keys[i]), keys[i]);
        Game.play("press escape");
        // The flag is compared with its value read just before the key, so the test holds
        // whichever way this static field starts.
        boolean tracker = ForceHudOverlay.trackerOn;
        Game.play("key key.pelvinor.quest_tracker");
        assertEquals(!tracker, ForceHudOverlay.trackerOn);
        // the first tutorial step has no place to lead to, so the guide gives its hint in chat
        String out = Game.play("key key.pelvinor.guide_me");
        assertTrue(out.contains("[chat] §e" + QuestHints.hint("codex_opened")), out);
    }

    @Test
    void forceKeysCastOnTheServer() {
        Game.play("tick 20");
        ForceData d = Game.data();
        // Push is selected first so cycling has a known start; the power after PUSH is expected to
        // be JUMP.
        d.selectPower(ForcePowers.PUSH);
        Game.play("key key.pelvinor.cycle_force");
        assertEquals(ForcePowers.JUMP, d.getSelectedPower());
        // powers_cast keeps counting across tests, so only its rise is checked: if it reads 5
        // here, it must read 6 after the cast key and 7 after quick push.
        int cast = d.getStoryProgress("powers_cast");
        // Health is kept to show later that the landing did no damage.
        float hp = Launcher.player.getHealth();
        Game.play("key key.pelvinor.cast_force");       // V casts the selected power: a Force jump
        assertEquals(cast + 1, d.getStoryProgress("powers_cast"));
        // An upward speed above 1 is taken as the sign that the jump power was applied.
        assertTrue(Launcher.player.getDeltaMovement().y > 1, Launcher.player.getDeltaMovement().toString());
        Game.play("tick 10", "key key.pelvinor.quick_push");   // Z casts Push whatever is selected
        assertEquals(cast + 2, d.getStoryProgress("powers_cast"));
        // Quick push casts without touching the selection, so JUMP is still selected.
        assertEquals(ForcePowers.JUMP, d.getSelectedPower());
        // Force Pull needs level 2: the quick key is refused, nothing cast
        String out = Game.play("tick 10", "key key.pelvinor.quick_pull");
        assertTrue(out.contains("You have not learned §fForce Pull"), out);
        // Still cast + 2: a refused cast adds nothing to the counter.
        assertEquals(cast + 2, d.getStoryProgress("powers_cast"));
        // Sixty ticks give the jump time to come down before the ground and health checks.
        Game.play("tick 60");
        assertTrue(Launcher.player.onGround(), "the jump comes down: " + Launcher.player.position());
        assertEquals(hp, Launcher.player.getHealth(), "Slow Falling breaks the fall");
        Game.ground();
    }

    @Test
    void guardKeyRaisesAGuardOnlyWithALitBladeWhileHeld() {
        // With a stick in hand the guard key does nothing; only after the saber is given and used
        // does the same key raise the guard.
        Game.play("give minecraft:stick", "key key.pelvinor.saber_guard");
        assertFalse(Combat.isGuarding(Launcher.player));
        Game.play("give pelvinor:blue_lightsaber", "use", "key key.pelvinor.saber_guard");
        assertTrue(Combat.isGuarding(Launcher.player));
        Game.play("tick");                               // the key is released
        assertFalse(Combat.isGuarding(Launcher.player));
    }

    @Test
    void dodgeKeyRollsBackwardWithoutMovementInput() {
        Game.ground();
        // The dodges counter is read first and must rise by exactly one.
        int dodges = Game.data().getStoryProgress("dodges");
        Game.play("look 0 0", "tick 30", "key key.pelvinor.dodge"); // facing +Z
        assertEquals(dodges + 1, Game.data().getStoryProgress("dodges"));
        // With no movement key, the roll goes against the facing, so z speed is the negative value
        // -1.05.
        assertEquals(-1.05, Launcher.player.getDeltaMovement().z, 1e-6);
        Game.ground();
    }

    @Test
    void jumpInMidAirBurstsTheJetpackOnlyForASmuggler() {
        // A commando is tried first to show that a class other than smuggler gets no burst.
        Game.play("/starwars class commando");
        // Six blocks above the y of 64 that Game.ground uses, so the jump key is pressed in
        // mid-air.
        Launcher.player.setPos(0.5, 70, 0.5);
        Game.play("tick", "key key.jump");
        // Negative vertical speed means the jump key gave no lift.
        assertTrue(Launcher.player.getDeltaMovement().y < 0, "no burst: still falling");
        Game.play("/starwars class smuggler", "tick", "key key.jump");
        // The smuggler's burst sets the vertical speed to exactly 0.75.
        assertEquals(0.75, Launcher.player.getDeltaMovement().y, 1e-6);
        Game.ground();
        Game.play("tick", "key key.jump");                // on the ground: a plain jump
        assertTrue(Launcher.player.getDeltaMovement().y <= 0, "no burst");
    }
}
