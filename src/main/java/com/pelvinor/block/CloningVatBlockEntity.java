/*
 * Keeps a cloning vat's state (whether a template is loaded, who ordered the clone, and a tick
 * countdown) and turns a finished countdown into a named clone trooper. loadTemplate must succeed
 * before start will work; start checks the owner's squad size and then calls begin to set the
 * timer. serverTick counts the timer down, by two per call while the cached power check holds, and
 * calls finish when it reaches zero. Every state change goes through sync, which marks the entity
 * dirty and passes the template and growing flags to CloningVatBlock.show on the server.
 */
package com.pelvinor.block;

import com.pelvinor.entity.CloneTrooperEntity;
import com.pelvinor.entity.Companions;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The cloning vat's state: a loaded genetic template and a growth timer. A clone
 *  takes ~2 minutes, half that while the vat is powered by a nearby generator.
 *  When done, the clone steps out in front of the vat and joins its owner's squad. */
public class CloningVatBlockEntity extends BlockEntity {

    /**
     * At 20 ticks a second this is 120 seconds when unpowered, and 1200 calls or 60 seconds when
     * every step subtracts two.
     */
    public static final int GROW_TICKS = 2400; // 2 minutes
    /**
     * Stays set after a clone finishes, so one template serves any number of cycles.
     */
    private boolean template;
    private UUID owner;
    /**
     * Ticks still to grow; zero or less means idle, and both growing() and percent() derive from
     * it.
     */
    private int left;
    /**
     * Cached power result, refreshed only on game times divisible by 100; it is not saved, so
     * after a load it reads false until the next refresh.
     */
    private boolean powered;

    public CloningVatBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CLONING_VAT.get(), pos, state);
    }

    public boolean hasTemplate() { return template; }
    public boolean growing() { return left > 0; }

    /** Loads a genetic template, or returns why it can't. */
    public String loadTemplate() {
        // Returns null on success and a message otherwise; level is used directly, so the entity
        // must already be placed in a level.
        if (template) return "This vat already holds a genetic template.";
        template = true;
        sync();
        level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.8f, 1.6f);
        return null;
    }

    /** Starts a growth cycle for the player, or returns why it can't begin. */
    public String start(ServerPlayer sp) {
        if (!template) return "Load a genetic template first.";
        if (growing()) return "A clone is already growing (" + percent() + "%).";
        // the vat-grown squad may be two larger than the player's companion cap
        int cap = Companions.maxFor(ForceData.get(sp)) + 2;
        // Only companions carrying the sw_vatgrown flag that finish sets are counted; with a cap
        // of 5 and five such clones the request is refused as 5/5.
        long mine = Companions.of(sp, 512).stream()
                .filter(m -> m.getPersistentData().getBoolean("sw_vatgrown"))
                .count();
        if (mine >= cap)
            return "Your clone squad is full (" + mine + "/" + cap + "). Rank up for a bigger squad.";
        begin(sp.getUUID());
        sp.displayClientMessage(Component.literal(
                "§bGrowth cycle started. §7A clone will be ready in about 2 minutes (half that on a powered base grid)."), true);
        return null;
    }

    /**
     * Sets the owner and a full timer without checking the template or squad, since start performs
     * those checks; calling it mid-cycle discards progress.
     */
    public void begin(UUID player) {
        this.owner = player;
        this.left = GROW_TICKS;
        sync();
        level.playSound(null, worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1f, 0.7f);
    }

    /**
     * Rounded share of the cycle done: with 1800 ticks left, 100*600/2400 gives 25.
     */
    private int percent() { return Math.round(100f * (GROW_TICKS - left) / GROW_TICKS); }

    public String status() {
        if (!template) return "§7Cloning vat §8— load a genetic template (Kamino traders, or Jango Fett himself), then add a clone growth kit.";
        if (!growing()) return "§7Cloning vat ready §8— add a clone growth kit to grow a clone trooper.";
        // Queries power live rather than reading the cached flag, so the text can show double
        // speed up to 100 ticks before growth speeds up.
        return "§bGrowing: " + percent() + "%"
                + (PowerGeneratorBlock.powered(level, worldPosition) ? " §a(grid power: double speed)" : " §8(a running GNK station nearby doubles the speed)");
    }

    void serverTick() {
        if (left <= 0) return;
        if (level.getGameTime() % 100 == 0) powered = PowerGeneratorBlock.powered(level, worldPosition);
        // A powered step can take left from 1 to -1; finish then resets it to 0.
        left -= powered ? 2 : 1;
        // Otherwise the entity is marked dirty once every 20 game ticks, so the remaining time is
        // saved about once a second.
        if (left <= 0) finish();
        else if (level.getGameTime() % 20 == 0) setChanged();
    }

    public void finish() {
        left = 0;
        // On a non-server level only the timer is cleared, and the owner reset and sync are
        // skipped.
        if (!(level instanceof ServerLevel sl)) return;
        // The clone spawns in the block in front of the vat's FACING side and faces the same way.
        BlockPos out = worldPosition.relative(getBlockState().getValue(TallMachineBlock.FACING));
        CloneTrooperEntity c = ModEntities.CLONE_TROOPER.get().create(sl);
        if (c != null) {
            c.moveTo(out.getX() + 0.5, out.getY(), out.getZ() + 0.5,
                    getBlockState().getValue(TallMachineBlock.FACING).toYRot(), 0);
            c.finalizeSpawn(sl, sl.getCurrentDifficultyAt(out), MobSpawnType.MOB_SUMMONED, null);
            // nextInt(9000) yields 0 to 8999, so names run from CT-1000 to CT-9999 and can repeat.
            c.setCustomName(Component.literal("CT-" + (1000 + sl.random.nextInt(9000))));
            // start counts this flag against the squad cap.
            c.getPersistentData().putBoolean("sw_vatgrown", true);
            c.setPersistenceRequired();
            // enlist directly when the owner is online, otherwise just remember the owner
            ServerPlayer sp = owner != null && sl.getPlayerByUUID(owner) instanceof ServerPlayer p ? p : null;
            if (sp != null) Companions.enlist(sp, c);
            else if (owner != null) c.getPersistentData().putUUID("sw_owner", owner);
            sl.addFreshEntity(c);
            sl.sendParticles(ParticleTypes.CLOUD, out.getX() + 0.5, out.getY() + 1, out.getZ() + 0.5,
                    20, 0.3, 0.6, 0.3, 0.02);
            sl.playSound(null, worldPosition, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.BLOCKS, 1.2f, 1f);
            sl.playSound(null, worldPosition, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1f, 0.8f);
            if (sp != null) {
                sp.sendSystemMessage(Component.literal("§b" + c.getName().getString()
                        + " §freports for duty. §7(Press B to switch follow/hold, sneak-right-click them for orders.)"));
                // Story credit and the save happen only when the owner is online when the clone
                // finishes.
                ForceData d = ForceData.get(sp);
                d.recordStoryProgress("clones_grown", 1);
                d.save(sp);
            }
        }
        owner = null;
        sync();
    }

    private void sync() {
        setChanged();
        // show runs only on the server; a client-side copy just marks itself dirty.
        if (level != null && !level.isClientSide)
            CloningVatBlock.show(level, worldPosition, template, left > 0);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider r) {
        super.saveAdditional(tag, r);
        tag.putBoolean("Template", template);
        tag.putInt("Left", left);
        // Owner is written only when set, and loadAdditional restores null when the key is absent.
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider r) {
        super.loadAdditional(tag, r);
        template = tag.getBoolean("Template");
        // A missing Left key reads as 0, which leaves the vat idle.
        left = tag.getInt("Left");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
