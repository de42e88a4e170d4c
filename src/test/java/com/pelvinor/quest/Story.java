package com.pelvinor.quest;

import com.pelvinor.Play;
import com.pelvinor.client.cinematic.CinematicManager;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** What the quest tests share: a new character in free play, and people put beside the player. */
final class Story {
    private Story() {}

    /** The world started, the player's record that of a new character in free play, pockets empty, standing on
     *  the ground, nobody near, no scene playing. */
    static ForceData fresh() {
        Play.run("play", "give minecraft:air");
        ServerPlayer p = Launcher.player;
        p.getInventory().clearContent();
        // Every non-player entity within 64 blocks is removed, so earlier tests' spawns do not get
        // in the way.
        p.level().getEntities(p, p.getBoundingBox().inflate(64), e -> !(e instanceof Player)).forEach(Entity::discard);
        // A knock-back lifts the player for good where nothing pulls them down.
        p.setDeltaMovement(Vec3.ZERO);
        BlockPos ground = p.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, p.blockPosition());
        // Only where the column has ground above the world's floor; over a void the player stays
        // put.
        if (ground.getY() > p.level().getMinBuildHeight()) p.teleportTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
        ForceData d = ForceData.get(p);
        // Loading a new record's NBT resets every field in place, so the object callers hold stays
        // the same.
        d.deserializeNBT(new ForceData().serializeNBT());
        d.setSagaMode("free");
        d.setPlayAsHeroes(false);
        d.recordStoryProgress("crawl_free", 1);
        // The client gets the reset record too, so screens drawn from it show the fresh state.
        PacketDistributor.sendToPlayer(p, new StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
        Minecraft.getInstance().setScreen(null);
        // A scene still playing is skipped with sneak.
        if (CinematicManager.active()) Play.run("key key.sneak");
        return d;
    }

    /** What the player is shown while the client sends the server this message, and a tick passes. */
    static String send(CustomPacketPayload message) {
        return shown(() -> PacketDistributor.sendToServer(message));
    }

    /** What the player is shown while the action runs, and a tick passes. */
    static String shown(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Printed lines go to the buffer while the action runs; finally puts stdout back even if
        // it throws.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        // The captured text is still echoed, so the test's log keeps it.
        out.print(buf.toString(StandardCharsets.UTF_8));
        return buf.toString(StandardCharsets.UTF_8) + Play.run("tick");
    }

    /** An entity of that type, put down dx, dz blocks from the player. */
    static <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
        ServerPlayer p = Launcher.player;
        T e = type.create(p.level());
        // At the player's height, with yaw and pitch 0.
        e.moveTo(p.getX() + dx, p.getY(), p.getZ() + dz, 0, 0);
        p.level().addFreshEntity(e);
        return e;
    }
}
