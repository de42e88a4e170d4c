/*
 * Runs the saber workbench screen. One hilt, one crystal and one emitter, each slot accepting only
 * items SaberParts recognises, are combined by button 0 into a built saber in the output slot.
 * Outside creative, crafting requires the player's ForceData level to reach
 * ForceAnvilBlock.PADAWAN_LEVEL. A successful craft then records story progress, grants XP, saves
 * the data and plays effects at the block. Shift-clicks send each part to its own slot and outputs
 * to the inventory, and parts left in the slots are returned when the menu closes.
 */
package com.pelvinor.menu;

import com.pelvinor.block.ForceAnvilBlock;
import com.pelvinor.item.SaberParts;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Saber workbench: slot a hilt + crystal + emitter → the finished saber in one click. */
public class SaberWorkbenchMenu extends AbstractContainerMenu {
    public static final int HILT = 0, CRYSTAL = 1, EMITTER = 2, RESULT = 3;

    private final Container inv = new SimpleContainer(4);
    private final ContainerLevelAccess access;

    public SaberWorkbenchMenu(int id, Inventory player) { this(id, player, ContainerLevelAccess.NULL); }

    public SaberWorkbenchMenu(int id, Inventory player, ContainerLevelAccess access) {
        super(ModMenus.SABER_WORKBENCH.get(), id);
        this.access = access;

        addSlot(new Slot(inv, HILT, 26, 35) {
            @Override public boolean mayPlace(ItemStack s) { return SaberParts.hilt(s.getItem()) != null; }
            @Override public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(inv, CRYSTAL, 53, 35) {
            @Override public boolean mayPlace(ItemStack s) { return SaberParts.crystal(s.getItem()) != null; }
            @Override public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(inv, EMITTER, 80, 35) {
            @Override public boolean mayPlace(ItemStack s) { return SaberParts.emitter(s.getItem()) != null; }
            @Override public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(inv, RESULT, 138, 35) {
            @Override public boolean mayPlace(ItemStack s) { return false; }
        });

        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(player, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(player, c, 8 + c * 18, 142));
    }

    /**
     * Returns whatever stack the container holds at that index; for example, part(EMITTER) gives
     * the emitter slot.
     */
    public ItemStack part(int slot) { return inv.getItem(slot); }

    @Override
    public boolean clickMenuButton(Player p, int button) {
        // Refuses while a finished saber still sits in the output, so one craft never overwrites
        // another.
        if (button != 0 || !inv.getItem(RESULT).isEmpty()) return false;
        SaberParts.HiltKind h = SaberParts.hilt(inv.getItem(HILT).getItem());
        SaberParts.Crystal c = SaberParts.crystal(inv.getItem(CRYSTAL).getItem());
        SaberParts.Emitter e = SaberParts.emitter(inv.getItem(EMITTER).getItem());
        // All three lookups must succeed before the level check or any consumption happens.
        if (h == null || c == null || e == null) return false;
        // needs Force level 3 unless in creative
        com.pelvinor.force.ForceData data = com.pelvinor.force.ForceData.get(p);
        // Creative players skip the check. Others get an action-bar message (the true overlay
        // flag), and nothing is consumed.
        if (data.getLevel() < ForceAnvilBlock.PADAWAN_LEVEL && !p.isCreative()) {
            p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "§cYou can't feel the crystal yet. §7(Force level " + ForceAnvilBlock.PADAWAN_LEVEL + " needed)"), true);
            return false;
        }

        // The loop relies on HILT, CRYSTAL and EMITTER being the consecutive indices 0 to 2. The
        // parts were already resolved into h, c and e, so build still sees them after the stacks
        // are emptied.
        for (int s = HILT; s <= EMITTER; s++) inv.getItem(s).shrink(1);
        ItemStack saber = SaberParts.build(h, c, e);
        inv.setItem(RESULT, saber);

        // record story progress and grant Force XP
        data.recordStoryProgress("lightsaber_crafted", 1);
        data.recordStoryProgress("sabers_built", 1);
        data.addXp(80);
        data.save(p);
        p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
            "§bThe parts lock together and the crystal hums. §7You built: §f"
                + saber.getHoverName().getString()));

        // Particles are sent only on a ServerLevel: 30 electric sparks spread 0.3, 0.2, 0.3 around
        // a point 1.1 above the block's centre. Both sounds pass a null player, which sends them
        // to every nearby listener.
        access.execute((level, pos) -> {
            if (level instanceof net.minecraft.server.level.ServerLevel sl)
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 30, 0.3, 0.2, 0.3, 0.1);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.SMITHING_TABLE_USE,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.2f);
            level.playSound(null, pos, com.pelvinor.registry.ModSounds.LIGHTSABER_OPEN.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.1f);
        });
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack s = slot.getItem();
        ItemStack copy = s.copy();
        // Slots 0 to 3 are the workbench. Anything there goes to inventory menu slots 4 to 39,
        // filled from the hotbar end first.
        if (index < 4) {
            if (!moveItemStackTo(s, 4, 40, true)) return ItemStack.EMPTY;
        } else if (SaberParts.hilt(s.getItem()) != null) {
            if (!moveItemStackTo(s, HILT, CRYSTAL, false)) return ItemStack.EMPTY;
        } else if (SaberParts.crystal(s.getItem()) != null) {
            if (!moveItemStackTo(s, CRYSTAL, EMITTER, false)) return ItemStack.EMPTY;
        } else if (SaberParts.emitter(s.getItem()) != null) {
            if (!moveItemStackTo(s, EMITTER, RESULT, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (s.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player p) {
        return stillValid(access, p, ModBlocks.SABER_WORKBENCH.get());
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // Only with a real level access does clearContainer hand the parts and any unclaimed saber
        // back to the player.
        access.execute((l, pos) -> clearContainer(p, inv));
    }
}
