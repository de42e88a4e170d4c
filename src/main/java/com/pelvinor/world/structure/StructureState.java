/*
 * Keeps per-level state in the level's saved-data storage under one key, created empty on first
 * lookup or rebuilt from the stored tag by load. Save always writes the extra tag and writes the
 * arrival position only when it is set. Callers must call setDirty after changing fields so that
 * the storage writes them out.
 */
package com.pelvinor.world.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-level saved state: an optional arrival position and a free-form
 *  tag for extra flags. */
public class StructureState extends SavedData {

    public BlockPos arrival;
    public CompoundTag extra = new CompoundTag();

    public static StructureState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(StructureState::new, StructureState::load, null),
                "pelvinor_landing");
    }

    static StructureState load(CompoundTag tag, HolderLookup.Provider registries) {
        StructureState state = new StructureState();
        // getCompound returns an empty tag when the key is missing, so a save without "Extra"
        // still loads.
        state.extra = tag.getCompound("Extra");
        if (tag.contains("Arrival")) {
            // An unreadable position becomes null, which is treated the same as no arrival.
            state.arrival = NbtUtils.readBlockPos(tag, "Arrival").orElse(null);
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Extra", extra);
        if (arrival != null) {
            tag.put("Arrival", NbtUtils.writeBlockPos(arrival));
        }
        return tag;
    }
}
