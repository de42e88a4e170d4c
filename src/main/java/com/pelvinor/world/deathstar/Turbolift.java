/*
 * Runs a lift network in which any lift pad on the Death Star can send the player to any stop.
 * padOf resolves each stop's pad from a fixed position, from the deck origin, from a position
 * saved in StructureState, or from a fallback. placePads places the fixed pads and finds floors
 * for the archive and throne pads, saving where they landed, so padOf can only return those placed
 * pads after it has run. menu lists the stops as clickable commands carrying each stop id, and
 * ride checks that the player is near a lift block and teleports them to the pad matching that id.
 */
package com.pelvinor.world.deathstar;

import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.StructureState;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Turbolift network: from any lift pad on the Death Star, every stop can be selected.
 */
public final class Turbolift {
    private Turbolift() {}

    /** @param pad fixed pad position, or null when it is looked up at run time */
    record Stop(String id, String label, BlockPos pad) {}

    /**
     * Array order is the menu order, and SelfTest reads index 0 as the hangar; ids are the strings
     * ride matches, and null pads are resolved by padOf.
     */
    static final Stop[] STOPS = {
            new Stop("hangar", "Hangar 327", new BlockPos(690, 24, 610)),
            new Stop("concourse", "Turbolift concourse", new BlockPos(834, 24, 582)),
            new Stop("detention", "Detention Block AA-23", new BlockPos(832, 24, 452)),
            new Stop("tractor", "Tractor beam reactor", new BlockPos(820, 24, 772)),
            new Stop("core", "Reactor core - equator gallery", new BlockPos(912, 24, 588)),
            new Stop("power", "Reactor core - power distribution", new BlockPos(912, 64, 588)),
            new Stop("reactor", "Reactor control", new BlockPos(912, 104, 588)),
            new Stop("upper", "Reactor core - upper gallery", new BlockPos(912, 144, 588)),
            new Stop("crown", "Reactor core - crown gallery", new BlockPos(912, 184, 588)),
            new Stop("superlaser", "Superlaser fire control", new BlockPos(950, 207, 634)),
            new Stop("deck", "Command Deck and overbridge", null),
            new Stop("hall", "Main hall (old wing)", null),
            new Stop("archive", "Level 127 - plans archive", null),
            new Stop("throne", "Throne room", null),
    };

    /**
     * Lookup order: the fixed pad, then the deck offset, then a saved "Lift_<id>" key, then per-id
     * fallbacks; any other id with no pad falls to THRONE.
     */
    static BlockPos padOf(ServerLevel ds, Stop s) {
        if (s.pad() != null) return s.pad();
        // the deck pad sits next to the command deck origin
        if (s.id().equals("deck")) return CommandDeck.O.offset(0, 1, 4);
        // throne/archive recorded their floor here
        StructureState st = StructureState.get(ds);
        String key = "Lift_" + s.id();
        // If the stored tag cannot be read as a position, the lookup continues to the fallbacks.
        if (st.extra.contains(key)) {
            var p = NbtUtils.readBlockPos(st.extra, key);
            if (p.isPresent()) return p.get();
        }
        return switch (s.id()) {
            case "hall" -> st.extra.contains("LiftHall") ? NbtUtils.readBlockPos(st.extra, "LiftHall").orElse(DeathStar.MAIN_HALL) : DeathStar.MAIN_HALL;
            case "archive" -> DeathStar.LEVEL_127;
            default -> DeathStar.THRONE;
        };
    }

    /** Places the lift pad blocks for the fixed stops and for the archive and throne room. */
    static void placePads(ServerLevel ds) {
        StructureState st = StructureState.get(ds);
        // A fixed seed makes DeathStar.floor choose the same spots on each call.
        RandomSource r = RandomSource.create(66);
        for (Stop s : STOPS) {
            if (s.pad() != null) {
                // Loads the chunk first so the following reads and writes hit real terrain.
                ds.getChunk(s.pad());
                // A support block is placed only when the block below the pad has no sturdy top
                // face.
                if (!ds.getBlockState(s.pad().below()).isFaceSturdy(ds, s.pad().below(), Direction.UP))
                    ds.setBlock(s.pad().below(), CommandDeck.FLOOR2, Block.UPDATE_CLIENTS);
                ds.setBlock(s.pad(), ModBlocks.IMPERIAL_LIFT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                // 2 clear blocks up so the ride never traps you
                ds.setBlock(s.pad().above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                ds.setBlock(s.pad().above(2), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            } else if (s.id().equals("archive") || s.id().equals("throne")) {
                // Searches for a floor near the fallback position; on null nothing is placed or
                // saved, and padOf keeps returning the fallback.
                BlockPos at = DeathStar.floor(ds, padOf(ds, s), 4, r);
                if (at != null) {
                    ds.setBlock(at, ModBlocks.IMPERIAL_LIFT.get().defaultBlockState(), Block.UPDATE_ALL);
                    st.extra.put("Lift_" + s.id(), NbtUtils.writeBlockPos(at));
                }
            }
        }
        st.setDirty();
    }

    /** The floor select. Called when a player is standing on a pad. */
    public static void menu(ServerPlayer p, BlockPos pad) {
        ServerLevel ds = p.serverLevel();
        if (!ds.dimension().equals(ModDimensions.DEATH_STAR)) return;
        // Both are built before padOf is queried, so the deck pad and the stored positions exist
        // when the list is made.
        Interior.ensure(ds);
        CommandDeck.ensure(ds);
        ds.playSound(null, pad, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.BLOCKS, 0.6f, 1.6f);
        p.sendSystemMessage(Component.literal("§8§m          §r §7TURBOLIFT §8- §fselect a level §8§m          "));
        for (Stop s : STOPS) {
            // Strictly closer than 6 blocks; the reactor-core stops are 40 blocks apart
            // vertically, so only one of them can be marked as here.
            boolean here = padOf(ds, s).closerThan(pad, 6);
            Component line = here
                    ? Component.literal("  §8▸ " + s.label() + " §7(you are here)")
                    : Component.literal("  §b▸ §f" + s.label()).withStyle(st -> st
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/starwars lift " + s.id()))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Ride to " + s.label()))));
            p.sendSystemMessage(line);
        }
    }

    public static boolean ride(ServerPlayer p, String id) {
        ServerLevel ds = p.serverLevel();
        if (!ds.dimension().equals(ModDimensions.DEATH_STAR)) return false;
        boolean onPad = false;
        // Any lift block in the 7×5×7 box around the player counts, not only the pad menu was
        // opened from.
        for (BlockPos q : BlockPos.betweenClosed(p.blockPosition().offset(-3, -2, -3), p.blockPosition().offset(3, 2, 3)))
            if (ds.getBlockState(q).is(ModBlocks.IMPERIAL_LIFT.get())) { onPad = true; break; }
        if (!onPad) { p.displayClientMessage(Component.literal("§7Stand at a turbolift pad to call the lift."), true); return false; }
        // An id that matches no stop returns false without any message.
        for (Stop s : STOPS) {
            if (!s.id().equals(id)) continue;
            BlockPos to = padOf(ds, s);
            ds.getChunk(to);
            // Centred on the pad and 0.2 above it; the empty set makes the coordinates absolute,
            // yaw is kept and pitch reset to 0.
            p.teleportTo(ds, to.getX() + 0.5, to.getY() + 0.2, to.getZ() + 0.5, Set.of(),
                    p.getYRot(), 0);
            // Clears the fall distance built up before the jump, so the teleport causes no fall
            // damage.
            p.fallDistance = 0;
            ds.playSound(null, to, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1, 0.6f);
            p.displayClientMessage(Component.literal("§7Turbolift: §f" + s.label()), true);
            return true;
        }
        return false;
    }
}
