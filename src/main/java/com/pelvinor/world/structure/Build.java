/*
 * Structure-drawing helper whose offsets are all relative to one origin block in a server level.
 * Every placement goes through set, which uses setBlock with only the client-update flag, so
 * neighbouring blocks get no update. Box, clear, room, foundation, cyl and dome are built on set.
 * The public repair flag makes chest and spawn do nothing, so a redraw neither refills loot nor
 * adds mobs.
 */
package com.pelvinor.world.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Drawing tools for a building; everything is placed relative to an origin block. */
public final class Build {
    public final ServerLevel level;
    /**
     * Origin that every dx, dy, dz is added to.
     */
    public final BlockPos o;
    /** Repair mode: chests and mobs are left out. */
    public boolean repair;

    public Build(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.o = origin;
    }

    /** The first free position above the ground at a horizontal spot. */
    public static BlockPos surface(ServerLevel level, int x, int z) {
        // Loads the chunk first, so the heightmap is ready; the shift gives the chunk coordinate,
        // e.g. x = -1 gives chunk -1.
        level.getChunk(x >> 4, z >> 4);
        // Y is taken from the heightmap, which ignores leaves, so the result is the first position
        // above the highest motion-blocking non-leaf block.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, 0, z));
    }

    public static BlockState s(Block block) { return block.defaultBlockState(); }

    public void set(int dx, int dy, int dz, BlockState state) {
        level.setBlock(o.offset(dx, dy, dz), state, Block.UPDATE_CLIENTS);
    }

    public void set(int dx, int dy, int dz, Block block) { set(dx, dy, dz, s(block)); }

    public BlockState get(int dx, int dy, int dz) {
        return level.getBlockState(o.offset(dx, dy, dz));
    }

    public void box(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        // Corners may come in any order and bounds are inclusive, e.g. (0,0,0) to (2,0,1) sets 6
        // blocks.
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                    set(x, y, z, state);
    }

    public void box(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        box(x0, y0, z0, x1, y1, z1, s(block));
    }

    /** Fill the box with air. */
    public void clear(int x0, int y0, int z0, int x1, int y1, int z1) {
        box(x0, y0, z0, x1, y1, z1, Blocks.AIR.defaultBlockState());
    }

    /** Shell of a room with an air interior. */
    public void room(int x0, int y0, int z0, int x1, int y1, int z1,
                     BlockState wall, BlockState floor, BlockState roof) {
        // Clearing first leaves the interior air; the floor, roof and walls share their edge
        // blocks, and later calls overwrite earlier ones.
        clear(x0, y0, z0, x1, y1, z1);
        box(x0, y0, z0, x1, y0, z1, floor);
        box(x0, y1, z0, x1, y1, z1, roof);
        box(x0, y0, z0, x0, y1, z1, wall);
        box(x1, y0, z0, x1, y1, z1, wall);
        box(x0, y0, z0, x1, y1, z0, wall);
        box(x0, y0, z1, x1, y1, z1, wall);
    }

    /** Fill downward from the floor until hitting terrain, so buildings sit on the slope. */
    public void foundation(int x0, int z0, int x1, int z1, BlockState material) {
        // Each column is filled from dy -1 downward through air, replaceable blocks or fluid until
        // the first other block, but at most 39 blocks deep.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = -1; y > -40; y--) {
                    BlockState under = get(x, y, z);
                    if (under.isAir() || under.canBeReplaced() || !under.getFluidState().isEmpty()) set(x, y, z, material);
                    else break;
                }
    }

    /** Vertical cylinder, hollow or solid. */
    public void cyl(int cx, int cz, int y0, int y1, double r, BlockState wall, boolean hollow) {
        // Columns within r + 0.35 are used, and the outer band beyond r - 1 is wall. For r = 3:
        // (3,0) at 3.0 and (2,2) at 2.83 are wall, (1,1) at 1.41 is interior, and (3,2) at 3.61 is
        // skipped.
        int ri = (int) Math.ceil(r);
        for (int x = -ri; x <= ri; x++)
            for (int z = -ri; z <= ri; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > r + 0.35) continue;
                boolean edge = d > r - 1.0;
                for (int y = y0; y <= y1; y++)
                    if (hollow && !edge) set(cx + x, y, cz + z, Blocks.AIR.defaultBlockState());
                    else set(cx + x, y, cz + z, wall);
            }
    }

    /** Hemisphere, hollow or solid. */
    public void dome(int cx, int cy, int cz, double r, BlockState shell, boolean hollow) {
        // Y runs only from 0 up, so only the upper half is drawn; the shell is the band from r -
        // 0.8 to r + 0.4.
        int ri = (int) Math.ceil(r);
        for (int x = -ri; x <= ri; x++)
            for (int y = 0; y <= ri; y++)
                for (int z = -ri; z <= ri; z++) {
                    double d = Math.sqrt(x * x + y * y + z * z);
                    if (d > r + 0.4) continue;
                    if (hollow && d < r - 0.8) set(cx + x, cy + y, cz + z, Blocks.AIR.defaultBlockState());
                    else set(cx + x, cy + y, cz + z, shell);
                }
    }

    /** A chest with some loot scattered into it. */
    public void chest(int dx, int dy, int dz, net.minecraft.core.Direction facing, net.minecraft.world.item.ItemStack... items) {
        if (repair) return; // repair mode leaves chests alone
        set(dx, dy, dz, Blocks.CHEST.defaultBlockState()
                .setValue(net.minecraft.world.level.block.ChestBlock.FACING, facing));
        // Items go to slot 0, then each next slot is 1 to 3 further on, e.g. 0, 2, 5. Leftover
        // items are dropped once the slot reaches 27, the size of a single chest.
        if (level.getBlockEntity(o.offset(dx, dy, dz)) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) {
            int slot = 0;
            for (net.minecraft.world.item.ItemStack stack : items) {
                chest.setItem(slot, stack);
                slot += 1 + level.random.nextInt(3);
                if (slot >= 27) break;
            }
        }
    }

    public <T extends net.minecraft.world.entity.Mob> T spawn(net.minecraft.world.entity.EntityType<T> type,
                                                              double dx, double dy, double dz, float yaw) {
        // Returns null both in repair mode and when the type cannot be created, so callers must
        // allow for null.
        if (repair) return null; // repair mode spawns nothing
        T mob = type.create(level);
        if (mob == null) return null;
        // Loads the chunk the mob stands in; the addition binds before the shift.
        level.getChunk(o.getX() + (int) dx >> 4, o.getZ() + (int) dz >> 4);
        mob.moveTo(o.getX() + dx + 0.5, o.getY() + dy, o.getZ() + dz + 0.5, yaw, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                net.minecraft.world.entity.MobSpawnType.STRUCTURE, null);
        // Marked persistent so the mob does not despawn.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        return mob;
    }
}
