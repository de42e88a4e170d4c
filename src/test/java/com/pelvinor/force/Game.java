package com.pelvinor.force;

import com.pelvinor.Play;
import com.pelvinor.entity.Companions;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.Mob;

/** The world as a player starts it for these tests: cutscenes skipped in SW Settings, the film campaign set to free play. */
final class Game {
    private Game() {}

    /** Runs console lines, first starting the world once in this JVM. */
    static String play(String... lines) {
        // Launcher.player stays null until the world is started, so the setup clicks run before
        // the first call only. Every later call shares that world and whatever earlier tests left
        // in it.
        if (Launcher.player == null)
            Play.run("click 7", "click 6", "click 15", "play", "key key.pelvinor.saga", "click 4", "click 7", "tick 50");
        return Play.run(lines);
    }

    static ForceData data() { return ForceData.get(Launcher.player); }

    /** The Force data as saved in the player's own NBT. */
    static CompoundTag saved() { return Launcher.player.getPersistentData().getCompound("pelvinor_force"); }

    static Screen screen() { return Minecraft.getInstance().screen; }

    /** Opens a screen by its key mapping, closing whatever screen was open first. */
    static Screen open(String key) {
        if (screen() != null) play("press escape");
        play("key key.pelvinor." + key);
        return screen();
    }

    /** Hatches a spawn egg where the player stands, so that it is the nearest mob; returns it. */
    static Mob spawn(String egg) {
        // The empty call makes sure the world is started before the player is read.
        play();
        // loot and mobs left from earlier tests are cleared (the player's companions stay), so that
        // `attack` and `interact` reach the new mob
        Launcher.player.level().getEntities(Launcher.player, Launcher.player.getBoundingBox().inflate(16),
                e -> !(e instanceof Player) && !Companions.ownedBy(e, Launcher.player)).forEach(Entity::discard);
        // The egg is used on the block under the player's feet, so the mob hatches in the player's
        // own block.
        play("give pelvinor:" + egg + "_spawn_egg", "useon " + Launcher.player.getBlockX() + " "
                + (Launcher.player.getBlockY() - 1) + " " + Launcher.player.getBlockZ());
        // Searching one block around the player, with companions left out, the first match is the
        // hatched mob. If nothing hatched, get(0) throws.
        return Launcher.player.level().getEntitiesOfClass(Mob.class, Launcher.player.getBoundingBox().inflate(1),
                m -> !Companions.ownedBy(m, Launcher.player)).get(0);
    }

    /** Right-clicks the nearest mob while sneaking. */
    static String sneakInteract() {
        return play("hold key.sneak", "interact", "release key.sneak");
    }

    /** Back on the ground at spawn, standing still. */
    static void ground() {
        // The empty call makes sure the world is started before the player is moved.
        play();
        // Speed is zeroed before the move, so a jump or fall in progress does not carry on after
        // it.
        Launcher.player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        Launcher.player.setPos(0.5, 64, 0.5);
    }

    /** Clicks the open screen's widget with this label, by its console number. */
    static String click(String label) {
        // Console widget numbers count from 1, so the list index is shifted by one. The first
        // widget whose label matches is the one clicked.
        var w = Launcher.widgets(screen());
        for (int i = 0; i < w.size(); i++)
            if (w.get(i).getMessage().getString().equals(label)) return Play.run("click " + (i + 1));
        throw new AssertionError("no widget " + label + " on " + screen());
    }
}
