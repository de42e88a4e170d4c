/*
 * Runs timed set pieces inside the ModDimensions.DEATH_STAR level from NeoForge events: a garbage
 * compactor whose wall planes close and reopen, a chasm bridge built row by row, two coupling
 * levers, an ignition lever that plays a particle sequence, and reactor ambience. The server-tick
 * handler drives all of it once the StructureState flag Interior is at least 1, while right-clicks
 * on buttons start the bridge or teleport the presser. Progress lives in static fields, with wall
 * and bridge extents mirrored into StructureState so restore can undo them on the next run. A
 * server stop resets the run-time counters, and story flags are written to each player's
 * ForceData.
 */
package com.pelvinor.world.deathstar;

import com.pelvinor.force.ForceData;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.StructureState;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Server-tick driven systems of the Death Star interior:
 *
 *  - the garbage compactor - walls that close in, with a co-op valve puzzle for the story quest
 *  - the chasm - a bridge that extends from whichever end's button was pressed
 *  - the tractor-beam couplings - both levers thrown switches the beam off
 *  - the superlaser ignition lever - a particle and sound sequence
 *  - ambience around the reactor core
 */
@EventBusSubscriber(modid = "pelvinor")
public final class StationSystems {
    private StationSystems() {
    }

    // ---------------------------------------------------------------- Compactor
    private static final AABB COMPACTOR = new AABB(797, 3, 373, 840, 15, 392);
    /**
     * Bright green dust at scale 2.2, used for the ignition beams and the firing column.
     */
    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.35f, 1f, 0.30f), 2.2f);
    /**
     * Set by the first restore of a server run; stopped clears it so the next run restores again.
     */
    private static boolean restored;
    // states: 0 idle, 1 closing (one plane per step), 2 crushing, 3 opening
    private static int mashStage, mash, mashTimer, mashWait;
    /**
     * True when the crush started with a story player inside; it slows the walls, swaps the timed
     * release for chip damage and waits for the valves or an empty room.
     */
    private static boolean puzzle;
    // the three valve levers of the co-op puzzle
    static final BlockPos[] VALVES = {
            new BlockPos(801, 6, 382), new BlockPos(826, 6, 382), new BlockPos(836, 6, 382)};
    // no new crush starts before this game time
    private static long mashCooldownUntil;

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Static fields outlive a server stop within the same process, so every run-time counter
        // and lever memory is reset here; the null lever memories make the next reads seed
        // themselves silently.
        restored = false;
        mashWait = 0;
        mashTimer = 0;
        mash = 0;
        mashStage = 0;
        mashCooldownUntil = 0;
        puzzle = false;
        bridgeHold = 0;
        bridgeDir = 0;
        bridgeRows = 0;
        ignition = -1;
        ignitionReadyAt = 0;
        lastIgnitionLever = null;
        lastCouplings = null;
    }

    // ---------------- buttons: the chasm buttons extend the bridge; other buttons next to a
    // command block with an "@p" teleport move the presser directly
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock e) {
        // Only main-hand clicks on the server side in the station dimension count, so the off-hand
        // event fired for the same click does nothing.
        if (e.getHand() != InteractionHand.MAIN_HAND
                || !(e.getLevel() instanceof ServerLevel l)
                || !l.dimension().equals(ModDimensions.DEATH_STAR)) {
            return;
        }
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        BlockPos pos = e.getPos();
        BlockState st = l.getBlockState(pos);
        if (!(st.getBlock() instanceof ButtonBlock)) {
            return;
        }
        // the chasm buttons: each extends the bridge from its own end
        if (pos.equals(Interior.CHASM_BUTTON_N) || pos.equals(Interior.CHASM_BUTTON_S)) {
            // The event is left uncancelled here, so the button itself still presses as usual.
            extendBridge(l, pos.equals(Interior.CHASM_BUTTON_N));
            return;
        }
        // Cancelling with SUCCESS stops the block's own use from running after the teleport.
        if (oldLiftButton(p, l, pos)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    private static final Pattern TP = Pattern.compile(
            "^/?(?:tp|teleport) @p (-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+)(?: (~?-?[\\d.]*) (~?-?[\\d.]*))?\\s*$");

    /**
     * A button with a command block nearby holding an @p teleport: the player is moved
     * server-side to the command's target. Integer x and z are centered on the block
     * (+0.5); values with a dot are used as given. Returns true = handled.
     */
    private static boolean oldLiftButton(ServerPlayer p, ServerLevel l, BlockPos button) {
        // Scans the 5x5x5 cube around the button, 125 positions; the first command block in
        // iteration order whose command matches wins.
        for (BlockPos q : BlockPos.betweenClosed(button.offset(-2, -2, -2), button.offset(2, 2, 2))) {
            if (!(l.getBlockEntity(q) instanceof CommandBlockEntity cb)) {
                continue;
            }
            String cmd = cb.getCommandBlock().getCommand().trim();
            Matcher m = TP.matcher(cmd);
            if (!m.matches()) {
                continue;
            }
            double x = Double.parseDouble(m.group(1));
            double y = Double.parseDouble(m.group(2));
            double z = Double.parseDouble(m.group(3));
            // Example: tp @p 810 20 400 gives x 810.5, y 20, z 400.5, while tp @p 810.2 20 400
            // gives x 810.2 and z 400.5; y is never shifted.
            if (m.group(1).indexOf('.') < 0) {
                x += 0.5;
            }
            if (m.group(3).indexOf('.') < 0) {
                z += 0.5;
            }
            float yaw = p.getYRot();
            // A yaw token replaces the player's yaw with its number once the ~ is stripped, so ~90
            // becomes 90 and a lone ~ becomes 0; the pitch token is matched but not read, and
            // pitch is set to 0.
            if (m.group(4) != null && !m.group(4).isEmpty()) {
                String ys = m.group(4).replace("~", "");
                yaw = ys.isEmpty() ? 0f : Float.parseFloat(ys);
            }
            l.playSound(null, button, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1f, 0.6f);
            // An empty relative set makes every coordinate absolute.
            p.teleportTo(l, x, y, z, Set.of(), yaw, 0f);
            // Clears the accumulated fall distance so a drop taken before the teleport does not
            // hurt on landing.
            p.fallDistance = 0f;
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        ServerLevel l = e.getServer().getLevel(ModDimensions.DEATH_STAR);
        // With no player in the dimension no timer advances: the compactor, bridge and ignition
        // freeze where they are until someone returns.
        if (l == null || l.players().isEmpty()) {
            return;
        }
        int t = e.getServer().getTickCount();
        // Once a second the interior is checked through Interior.ensure, and the first such pass
        // of a run also restores what the previous run left.
        if (t % 20 == 0) {
            Interior.ensure(l);
            if (!restored) {
                restore(l);
            }
        }
        if (StructureState.get(l).extra.getInt("Interior") < 1) {
            return; // nothing to run until the interior is built
        }
        // compactor and bridge step every tick; the lever pollers run every 10 ticks, so a lever
        // flip is noticed within half a second.
        compactor(l, t);
        bridge(l);
        if (t % 10 == 0) {
            couplings(l);
            ignitionLever(l);
        }
        // The ignition sequence advances one step per tick while it is running.
        if (ignition >= 0) {
            ignition(l);
        }
        if (t % 20 == 0) {
            ambience(l);
        }
    }

    // ---------------- restore once per server run: walls back, water back, valves gone, bridge in
    private static void restore(ServerLevel l) {
        restored = true;
        StructureState st = StructureState.get(l);
        // undo whatever crush the last session left behind
        int m = st.extra.getInt("MashStep");
        for (int k = m; k >= 1; k--) {
            mashPlane(l, k, false);
        }
        // Clears any valve levers and hatch bars a puzzle left standing; the iron blocks under the
        // valves stay.
        puzzleProps(l, false);
        // The flag only says the bridge was out, not how far, so every row of the span is cleared.
        if (st.extra.getBoolean("BridgeOut")) {
            for (int z = Interior.CHASM_Z0; z <= Interior.CHASM_Z1; z++) {
                bridgeRow(l, z, false);
            }
        }
        // Both flags are written after the loops too, so the run starts from their resting values.
        st.extra.putInt("MashStep", 0);
        st.extra.putBoolean("BridgeOut", false);
        st.setDirty();
    }

    // ---------------------------------------------------------------- co-op puzzle
    private static boolean storyInside(List<ServerPlayer> inside) {
        // True when any player inside could still take the compactor quest: it exists, is not
        // completed, its prerequisites are met and compactor_escaped is still 0, so a player who
        // once escaped no longer triggers the puzzle.
        for (ServerPlayer p : inside) {
            ForceData d = ForceData.get(p);
            Quest q = QuestManager.getQuestById("ep4_compactor");
            if (q != null && !d.hasCompletedQuest(q.id()) && QuestManager.prerequisitesMet(q, d)
                    && d.getStoryProgress("compactor_escaped") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With on, each valve gets an iron block beneath it and an unpowered floor lever; with off
     * only levers are removed. The hatch bars are written both ways, so off turns the 3x3 patch at
     * x796 to air whatever stood there.
     */
    private static void puzzleProps(ServerLevel l, boolean on) {
        for (BlockPos v : VALVES) {
            if (on) {
                l.setBlock(v.below(), Blocks.IRON_BLOCK.defaultBlockState(), 3);
                l.setBlock(v,
                        Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR), 3);
            } else if (l.getBlockState(v).getBlock() instanceof LeverBlock) {
                l.setBlock(v, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // the bars sealing the hatch
        for (int y = 6; y <= 8; y++) {
            for (int z = 381; z <= 383; z++) {
                l.setBlock(new BlockPos(796, y, z),
                        on ? Blocks.IRON_BARS.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    private static boolean valvesTurned(ServerLevel l) {
        for (BlockPos v : VALVES) {
            BlockState b = l.getBlockState(v);
            // A valve that is missing or not a lever counts as unturned, so all three levers must
            // exist and be powered.
            if (!(b.getBlock() instanceof LeverBlock) || !b.getValue(LeverBlock.POWERED)) {
                return false;
            }
        }
        return true;
    }

    private static void compactor(ServerLevel l, int t) {
        // Spectators and dead players are left out, so they neither start a crush nor take damage.
        List<ServerPlayer> inside = l.getEntitiesOfClass(ServerPlayer.class, COMPACTOR,
                p -> !p.isSpectator() && p.isAlive());
        // the co-op escape: the valves vent the crush and the hatch grinds open
        if (puzzle && mashStage != 3) {
            if (inside.isEmpty()) {
                mashStage = 3; // the compactor sorts itself out once it's empty
                mashTimer = 0;
                puzzle = false;
                puzzleProps(l, false);
            } else if (t % 10 == 0 && valvesTurned(l)) {
                say(inside, "\u00a79[R2-D2] \u00a7f*a triumphant whistle over the comlink* \u00a77The valves vent;"
                        + " the walls shudder and grind back. The hatch unlocks!");
                // Each player inside gets compactor_escaped = 1, which keeps storyInside false for
                // them on later crushes.
                for (ServerPlayer p : inside) {
                    p.connection.send(new ClientboundSetTitleTextPacket(
                            Component.literal("\u00a7aTHE WALLS STOP")));
                    ForceData d = ForceData.get(p);
                    d.recordStoryProgress("compactor_escaped", 1);
                    d.save(p);
                }
                l.playSound(null, BlockPos.containing(COMPACTOR.getCenter()),
                        SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 2f, 0.6f);
                mashStage = 3; // hand back to the retract branch
                mashTimer = 0;
                puzzle = false;
                puzzleProps(l, false);
                // Returning keeps the state machine from also advancing on this tick.
                return;
            }
        }
        // bubbles in the water around a random player inside
        if (t % 40 == 0 && !inside.isEmpty()) {
            ServerPlayer p = inside.get(l.random.nextInt(inside.size()));
            l.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP,
                    p.getX() + l.random.nextGaussian() * 3, 5.2,
                    p.getZ() + l.random.nextGaussian() * 3, 12, 0.6, 0.1, 0.6, 0.05);
        }
        switch (mashStage) {
            case 0 -> {
                // mashWait counts ticks while someone is inside and the cooldown has passed; an
                // empty room or an active cooldown resets it, so the 120 ticks must be continuous.
                // A hint goes out at 20 ticks and the crush starts at 120.
                if (!inside.isEmpty() && l.getGameTime() >= mashCooldownUntil) {
                    mashWait++;
                    if (mashWait == 20) {
                        say(inside, "\u00a78*something brushes past your leg in the murk*");
                    }
                    if (mashWait >= 120) { // ~6s inside
                        mashStage = 1;
                        mashTimer = 0;
                        // Puzzle mode is decided once here, from who is inside when the walls
                        // start.
                        puzzle = storyInside(inside);
                        say(inside, "\u00a77A clang echoes round the compactor... \u00a7cthe walls are moving!");
                        for (ServerPlayer p : inside) {
                            p.connection.send(new ClientboundSetTitleTextPacket(
                                    Component.literal("\u00a7cTHE WALLS ARE MOVING")));
                        }
                        if (puzzle) {
                            puzzleProps(l, true);
                            say(inside, "\u00a76[Han] \u00a7fThe hatch is sealed! There have to be pressure"
                                    + " valves in here somewhere. \u00a77(Three levers stand down the middle"
                                    + " of the room. Turn them all.)");
                            for (ServerPlayer p : inside) {
                                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(
                                        "\u00a77Turn the three pressure valves before the walls meet!")));
                            }
                        }
                    }
                } else {
                    mashWait = 0;
                    return;
                }
            }
            case 1 -> { // close one plane every 1.5s, or every 5s in puzzle mode
                // mashTimer starts at 0 after the stage change, so the first plane closes 30 ticks
                // in, or 100 with the puzzle; closing all MASH_STEPS planes takes MASH_STEPS times
                // that.
                if (++mashTimer % (puzzle ? 100 : 30) != 0) {
                    return;
                }
                mash++;
                mashPlane(l, mash, true);
                l.playSound(null, BlockPos.containing(COMPACTOR.getCenter()),
                        SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 2f, 0.4f);
                l.playSound(null, BlockPos.containing(COMPACTOR.getCenter()),
                        SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.6f, 0.5f);
                if (mash == 3) {
                    say(inside, "\u00a76[Han] \u00a7fDon't just stand there - try to brace it with something!");
                }
                // Once all MASH_STEPS planes are shut, stage 2 holds the walls closed.
                if (mash >= Interior.MASH_STEPS) {
                    mashStage = 2;
                    mashTimer = 0;
                    if (!puzzle) {
                        say(inside, "\u00a76[Luke] \u00a7fThreepio! Shut down all the garbage mashers on"
                                + " the detention level!");
                    }
                }
            }
            case 2 -> {
                if (puzzle) { // puzzle mode: chip damage until the valves are turned
                    // Deals 3 damage every 20 ticks to everyone inside; the release only comes
                    // from the escape branch above.
                    if (++mashTimer % 20 == 0) {
                        for (ServerPlayer p : inside) {
                            p.hurt(l.damageSources().cramming(), 3f);
                        }
                    }
                    return;
                }
                // Outside puzzle mode the walls stay shut for 80 ticks, 4s, before stage 3 opens
                // them.
                if (++mashTimer < 80) {
                    return;
                }
                say(inside, "\u00a7e[C-3PO] \u00a7fShut them all down! Hurry! ...Listen to them, they're"
                        + " dying, R2! \u00a77(the walls grind back)");
                mashStage = 3;
                mashTimer = 0;
            }
            case 3 -> {
                // Retraction removes the highest closed plane first, mirroring the closing order;
                // with mash 5 it takes five steps of 8 ticks, 40 ticks, before stage 0 and the
                // cooldown.
                if (++mashTimer % 8 != 0) {
                    return; // retract a plane every 0.4s
                }
                if (mash > 0) {
                    mashPlane(l, mash, false);
                }
                mash--;
                if (mash <= 0) {
                    mash = 0;
                    mashStage = 0;
                    mashWait = 0;
                    // a minute's rest before the next crush
                    mashCooldownUntil = l.getGameTime() + 1200;
                }
            }
            // An unknown stage falls back to idle.
            default -> {
                mashStage = 0;
                return;
            }
        }
    }

    /** Moves plane k of both walls in (wall blocks) or back out (water at y4..5, air above),
     *  and saves how far the walls have closed. */
    private static void mashPlane(ServerLevel l, int k, boolean in) {
        // Plane k sits k blocks in from each wall origin: with k = 2 the rows at MASH_N + 2 and
        // MASH_S - 2 change, so the two walls close from both ends.
        int zn = Interior.MASH_N + k;
        int zs = Interior.MASH_S - k;
        for (int x = Interior.MASH_X0; x <= Interior.MASH_X1; x++) {
            for (int y = Interior.MASH_Y0; y <= Interior.MASH_Y1; y++) {
                BlockState back = in ? Interior.mashWall(x, y)
                        : (y <= 5 ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState());
                // Flag 2 sends each change to clients without neighbour block updates.
                l.setBlock(new BlockPos(x, y, zn), back, 2);
                l.setBlock(new BlockPos(x, y, zs), back, 2);
            }
        }
        if (in) { // never wedge a body inside an advancing wall
            for (LivingEntity en : l.getEntitiesOfClass(LivingEntity.class, COMPACTOR)) {
                // An entity closer than 1.3 past the north plane's block start is moved to zn +
                // 1.5, the middle of the row just inside; one beyond zs - 0.3 goes to zs - 0.5.
                // Example: with zn 376 an entity at z 377.0 moves to 377.5.
                if (en.getZ() < zn + 1.3) {
                    en.teleportTo(en.getX(), en.getY(), zn + 1.5);
                } else if (en.getZ() > zs - 0.3) {
                    en.teleportTo(en.getX(), en.getY(), zs - 0.5);
                }
            }
        }
        StructureState st = StructureState.get(l);
        // Closing records k and opening records k - 1, so MashStep equals the planes still shut as
        // long as planes change in order.
        st.extra.putInt("MashStep", in ? k : k - 1);
        st.setDirty();
    }

    /**
     * Sends the message to each listed player's chat.
     */
    private static void say(List<ServerPlayer> to, String msg) {
        for (ServerPlayer p : to) {
            p.sendSystemMessage(Component.literal(msg));
        }
    }

    /** Crushes and reopens the compactor, extends and retracts the bridge, and reports the results. */
    static String selfTest(ServerLevel l) {
        // Calls mashPlane and bridgeRow directly, bypassing the stage fields, so mash and
        // mashStage stay as they were while the blocks and MashStep change.
        BlockPos mid = new BlockPos(818, 8, 379);
        for (int k = 1; k <= Interior.MASH_STEPS; k++) {
            mashPlane(l, k, true);
        }
        // shut reports the block name at the centre and whether (818, 8, 382) is air with every
        // plane closed.
        String shut = l.getBlockState(mid).getBlock().getName().getString()
                + "/gap=" + l.getBlockState(new BlockPos(818, 8, 382)).isAir();
        for (int k = Interior.MASH_STEPS; k >= 1; k--) {
            mashPlane(l, k, false);
        }
        // open reports whether the centre is air and whether the block at y 4 below it holds a
        // water source.
        String open = l.getBlockState(mid).isAir()
                + "/water=" + l.getBlockState(mid.atY(4)).getFluidState().isSource();
        // the chasm bridge: out over the whole span (platform x817..819, z686..702) and back in
        for (int z = Interior.CHASM_Z0; z <= Interior.CHASM_Z1; z++) {
            bridgeRow(l, z, true);
        }
        boolean out = !l.getBlockState(new BlockPos(818, 23, 694)).isAir();
        for (int z = Interior.CHASM_Z0; z <= Interior.CHASM_Z1; z++) {
            bridgeRow(l, z, false);
        }
        // MashStep is read last, after plane 1 has reopened and written 0.
        return "compactor shut=" + shut + " reopened=" + open
                + " bridgeOut=" + out + " bridgeIn=" + l.getBlockState(new BlockPos(818, 23, 694)).isAir()
                + " mashStep=" + StructureState.get(l).extra.getInt("MashStep");
    }

    // ---------------------------------------------------------------- chasm bridge
    private static int bridgeRows, bridgeDir /*1 out, -1 in, 0 still*/, bridgeHold;
    private static boolean bridgeFromNorth; // which end the pressed button sits on

    /** Extends the bridge from the pressed button's end (north grows z 686->702, south grows
     *  z 702->686). While it is moving or out, a press keeps it out for at least 10s more. */
    private static void extendBridge(ServerLevel l, boolean fromNorth) {
        // A press while the bridge is moving or out only raises the hold to at least 200 ticks:
        // with 50 left it becomes 200, with 250 left it stays 250. A new extension starts only
        // from fully in and still.
        if (bridgeDir != 0 || bridgeRows > 0) {
            bridgeHold = Math.max(bridgeHold, 200); // already moving or out - keep it out
            return;
        }
        bridgeFromNorth = fromNorth;
        bridgeDir = 1;
        // The hold counts down only once the bridge is fully out, so the 15s start after the last
        // row is laid.
        bridgeHold = 300; // 15s out
        l.playSound(null, fromNorth ? Interior.CHASM_BUTTON_N : Interior.CHASM_BUTTON_S,
                SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.5f, 0.7f);
        StructureState st = StructureState.get(l);
        // BridgeOut is saved at the start of extension, so restore clears the rows even if the
        // server stops midway.
        st.extra.putBoolean("BridgeOut", true);
        st.setDirty();
    }

    private static void bridge(ServerLevel l) {
        // Seventeen rows, z686 through 702.
        int len = Interior.CHASM_Z1 - Interior.CHASM_Z0 + 1; // z686..702
        if (bridgeDir == 1) {
            // One row per tick: from the north rows 0..16 fill z686 up to 702, from the south z702
            // down to 686, so the full span takes 17 ticks.
            bridgeRow(l, bridgeFromNorth ? Interior.CHASM_Z0 + bridgeRows : Interior.CHASM_Z1 - bridgeRows, true);
            if (++bridgeRows >= len) {
                bridgeDir = 0;
            }
        } else if (bridgeDir == 0 && bridgeRows > 0) {
            // Counts down only while the bridge rests out; at 60 ticks left a warning goes to the
            // action bar of players in the box around the chasm.
            if (--bridgeHold == 60) { // 3s heads-up before the gap reopens
                for (ServerPlayer p : l.getEntitiesOfClass(ServerPlayer.class,
                        new AABB(800, 23, 670, 837, 31, 720))) {
                    p.displayClientMessage(Component.literal("\u00a7c\u26a0 Bridge retracting"), true);
                }
            }
            if (bridgeHold <= 0) {
                bridgeDir = -1;
            }
        } else if (bridgeDir == -1) {
            // Decrementing first targets the last row laid, so retraction runs back toward the
            // pressed end, one row per tick.
            bridgeRows--;
            bridgeRow(l, bridgeFromNorth ? Interior.CHASM_Z0 + bridgeRows : Interior.CHASM_Z1 - bridgeRows, false);
            if (bridgeRows <= 0) {
                bridgeRows = 0;
                bridgeDir = 0;
                StructureState st = StructureState.get(l);
                st.extra.putBoolean("BridgeOut", false);
                st.setDirty();
            }
        }
    }

    /** One 3-wide row of the bridge: FLOOR2 in the middle, DARK at the sides - or air when in. */
    private static void bridgeRow(ServerLevel l, int z, boolean out) {
        // Flag 3 updates neighbours and clients for each bridge block.
        for (int x = 817; x <= 819; x++) {
            l.setBlock(new BlockPos(x, 23, z),
                    out ? (x == 818 ? CommandDeck.FLOOR2 : CommandDeck.DARK) : Blocks.AIR.defaultBlockState(), 3);
        }
        // Multiples of 3 in the span are z687, 690, 693, 696, 699 and 702, so a full pass plays
        // six sounds.
        if (z % 3 == 0) { // a grinding sound on every third row
            l.playSound(null, new BlockPos(818, 23, z), SoundEvents.CHAIN_PLACE,
                    SoundSource.BLOCKS, 1f, 0.6f);
        }
    }

    // ---------------------------------------------------------------- tractor beam couplings
    private static Boolean lastCouplings;

    private static void couplings(ServerLevel l) {
        // Only COUPLING_A's chunk is checked for loading before both levers are read.
        if (!l.isLoaded(Interior.COUPLING_A)) {
            return;
        }
        BlockState a = l.getBlockState(Interior.COUPLING_A);
        BlockState b = l.getBlockState(Interior.COUPLING_B);
        // With either lever missing nothing happens and the remembered state stays.
        if (!(a.getBlock() instanceof LeverBlock) || !(b.getBlock() instanceof LeverBlock)) {
            return;
        }
        // off needs both levers powered; eitherThrown with off false means exactly one is thrown.
        boolean off = a.getValue(LeverBlock.POWERED) && b.getValue(LeverBlock.POWERED);
        boolean eitherThrown = a.getValue(LeverBlock.POWERED) || b.getValue(LeverBlock.POWERED);
        // The first reading of a run only seeds the memory, so levers found already thrown
        // announce nothing.
        if (lastCouplings == null) {
            lastCouplings = off;
            return;
        }
        StructureState st = StructureState.get(l);
        // Players within 12 blocks of COUPLING_A's block box get the titles and hints.
        List<ServerPlayer> near = l.getEntitiesOfClass(ServerPlayer.class,
                new AABB(Interior.COUPLING_A).inflate(12));
        if (off != lastCouplings) {
            lastCouplings = off;
            // TractorOff in StructureState follows each change, on or off.
            st.extra.putBoolean("TractorOff", off);
            st.setDirty();
            for (ServerPlayer p : near) {
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal(
                        off ? "\u00a7bTRACTOR BEAM OFFLINE" : "\u00a7cTRACTOR BEAM ONLINE")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(
                        off ? "\u00a77The ships in the hangar are free to go"
                                : "\u00a77Someone has re-engaged the coupling")));
                if (off) {
                    ForceData fd = ForceData.get(p);
                    // The flag is recorded once per player; later toggles skip the save.
                    if (fd.getStoryProgress("tractor_beam_off") == 0) {
                        fd.recordStoryProgress("tractor_beam_off", 1);
                        fd.save(p);
                    }
                }
            }
            l.playSound(null, Interior.COUPLING_A,
                    off ? SoundEvents.BEACON_DEACTIVATE : SoundEvents.BEACON_ACTIVATE,
                    SoundSource.BLOCKS, 2f, 0.7f);
        } else if (eitherThrown && !off) { // one coupling only: still holding
            // Sent every poll, so the hint stays on the action bar while only one lever is thrown.
            for (ServerPlayer p : near) {
                p.displayClientMessage(Component.literal(
                        "\u00a77Coupling disengaged - \u00a7fthe other one too"), true);
            }
        }
    }

    // ---------------------------------------------------------------- superlaser ignition
    private static int ignition = -1; // ticks into the sequence, -1 = idle
    /**
     * Game time when a new sequence may begin; zero lets the first pull of a run fire at once.
     */
    private static long ignitionReadyAt; // charge timer between attempts
    private static Boolean lastIgnitionLever;

    private static void ignitionLever(ServerLevel l) {
        if (!l.isLoaded(Interior.IGNITION)) {
            return;
        }
        BlockState s = l.getBlockState(Interior.IGNITION);
        if (!(s.getBlock() instanceof LeverBlock)) {
            return;
        }
        // Any change of position, up or down, counts as a pull; the first reading only seeds
        // lastIgnitionLever.
        boolean on = s.getValue(LeverBlock.POWERED);
        if (lastIgnitionLever == null) {
            lastIgnitionLever = on;
            return;
        }
        if (on == lastIgnitionLever) {
            return;
        }
        // The memory updates before the busy and charging checks, so a flip rejected there is not
        // replayed later.
        lastIgnitionLever = on;
        if (ignition >= 0) {
            return; // the sequence is already running
        }
        if (l.getGameTime() < ignitionReadyAt) { // the kyber's still recharging from the last one
            for (ServerPlayer p : l.getEntitiesOfClass(ServerPlayer.class,
                    new AABB(Interior.IGNITION).inflate(8))) {
                p.displayClientMessage(Component.literal("\u00a77The kyber matrix is still recharging..."), true);
            }
            return;
        }
        // tick runs the first step on this same tick, since its ignition check follows the lever
        // poll.
        ignition = 0;
    }

    /** ~7.5s: tributary beam traces run inward, the focus glows, then the beam column fires upward. */
    private static void ignition(ServerLevel l) {
        // t is this call's step while the field already points at the next; 150 one-tick steps
        // give the 7.5s.
        int t = ignition++;
        // Titles go to players within 70 blocks of the focus.
        List<ServerPlayer> crew = l.getEntitiesOfClass(ServerPlayer.class,
                new AABB(Interior.FOCUS).inflate(70));
        Vec3 focus = Vec3.atCenterOf(Interior.FOCUS);
        if (t == 0) {
            for (ServerPlayer p : crew) {
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal("\u00a7aCOMMENCE PRIMARY IGNITION")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal("\u00a77Tributary beams charging")));
            }
            l.playSound(null, Interior.FOCUS, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 4f, 0.5f);
        }
        // Every third tick from 10 to 109, eight beams start on a ring of radius 20 at 45 degree
        // steps at y 218.5; f grows from 0 at t 10 to 1 at t 70, so at t 40 the 13 points reach
        // halfway to the focus and from t 70 on they span the whole line.
        if (t >= 10 && t < 110 && t % 3 == 0) { // 8 beams reaching in
            for (int i = 0; i < 8; i++) {
                double ang = i * Math.PI / 4;
                Vec3 from = new Vec3(Interior.CX + 0.5 + Math.cos(ang) * 20, 218 + 0.5,
                        Interior.CZ + 0.5 + Math.sin(ang) * 20);
                double f = Math.min(1.0, (t - 10) / 60.0);
                for (int k = 0; k <= 12; k++) {
                    Vec3 q = from.lerp(focus, k / 12.0 * f);
                    l.sendParticles(GREEN, q.x, q.y, q.z, 2, 0.15, 0.15, 0.15, 0);
                }
                // Within the every-third-tick window this fires at t 12, 24 and so on up to 108,
                // flashing at each beam origin.
                if (t % 12 == 0) {
                    l.sendParticles(ParticleTypes.END_ROD, from.x, from.y, from.z, 6, 0.4, 0.4, 0.4, 0.05);
                }
            }
        }
        // Hums at t 10, 30, 50, 70 and 90 with pitch 0.5 + t/200, rising from 0.55 to 0.95.
        if (t % 20 == 10 && t < 110) { // charging hum
            l.playSound(null, Interior.FOCUS, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 4f, 0.5f + t / 200f);
        }
        // The focus glows for the 40 ticks before firing.
        if (t >= 70 && t < 110) {
            l.sendParticles(ParticleTypes.GLOW, focus.x, focus.y, focus.z, 20, 1.5, 1.5, 1.5, 0.1);
        }
        if (t == 110) { // fire
            l.playSound(null, Interior.FOCUS, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.BLOCKS, 6f, 0.5f);
            l.playSound(null, Interior.FOCUS, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4f, 0.5f);
            for (ServerPlayer p : crew) {
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a7a\u00a7lFIRE")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(
                        "\u00a77...and somewhere a planet is gone")));
            }
        }
        if (t >= 110 && t < 150) { // the beam column goes up
            // Twenty-four puffs from focus height up to 46 blocks above, every tick for 40 ticks.
            for (int y = 0; y < 48; y += 2) {
                l.sendParticles(GREEN, focus.x, focus.y + y, focus.z, 6, 0.8, 0.4, 0.8, 0);
            }
        }
        // At step 150 the sequence ends, and the next may start 600 ticks later.
        if (t >= 150) {
            ignition = -1;
            ignitionReadyAt = l.getGameTime() + 600; // 30s: the kyber matrix recharges
        }
    }

    /** While anyone is near the core: sparks over the reactor sphere, light rising up the
     *  conduit and a drone now and then. */
    private static void ambience(ServerLevel l) {
        boolean anyone = false;
        for (ServerPlayer p : l.players()) {
            double dx = p.getX() - Interior.CX, dz = p.getZ() - Interior.CZ;
            // A player counts as near with horizontal distance under 56 from the core axis and y
            // below 200.
            if (dx * dx + dz * dz < 56 * 56 && p.getY() < 200) {
                anyone = true;
                break;
            }
        }
        if (!anyone) {
            return;
        }
        // Six sparks at random points on a sphere of radius 19 round (CX, REACTOR_Y, CZ): ang
        // picks the longitude and tilt a latitude between -90 and 90 degrees.
        for (int i = 0; i < 6; i++) {
            double ang = l.random.nextDouble() * Math.PI * 2;
            double tilt = (l.random.nextDouble() - 0.5) * Math.PI;
            double x = Interior.CX + 0.5 + Math.cos(ang) * Math.cos(tilt) * 19;
            double y = Interior.REACTOR_Y + 0.5 + Math.sin(tilt) * 19;
            double z = Interior.CZ + 0.5 + Math.sin(ang) * Math.cos(tilt) * 19;
            l.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 4, 0.3, 0.3, 0.3, 0.1);
        }
        // Eight motes, one per 25-block band from y 10 up to 209, each at a random height in its
        // band along x CX + 0.5, z 605.6.
        for (int y = 10; y < 200; y += 25) {
            l.sendParticles(ParticleTypes.END_ROD, Interior.CX + 0.5, y + l.random.nextInt(25), 605.6,
                    1, 0, 0.5, 0, 0.02);
        }
        // ambience runs every 20 ticks, so with game time advancing in step, one call in four
        // lands in the 20-tick window and plays the drone.
        if (l.getGameTime() % 80 < 20) {
            l.playSound(null, new BlockPos(Interior.CX, Interior.REACTOR_Y, Interior.CZ), SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 6f, 0.5f);
        }
    }
}
