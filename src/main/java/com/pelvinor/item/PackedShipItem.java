/*
 * Turns a live starship entity into an item stack that holds its saved entity data, and later
 * turns that stack back into a ship. tryPack runs on the server and works in this order: it checks
 * the refusal conditions, then saves the ship into a tag, strips the runtime keys and writes the
 * type id under "id", stores the tag in the stack's ENTITY_DATA component, removes the ship and
 * hands the stack to the player. useOn reverses this: it resolves the stored id, creates and loads
 * the entity, places it against the clicked face, checks for room and spawns it. getName and
 * appendHoverText read the same component for display only, and a stack without ENTITY_DATA is
 * treated as an empty capsule.
 */
package com.pelvinor.item;

import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.registry.ModItems;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.world.Nav;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/** A retired ship in capsule form. The full entity NBT is stashed on the stack, along with its custom name. */
public class PackedShipItem extends Item {
    public PackedShipItem(Properties props) {
        super(props);
    }

    /** Runtime-only state that must not be frozen into a stored tag or carried into a new body. */
    private static final String[] PLACE_KEYS = {
            "UUID", "Pos", "Motion", "Rotation", "Passengers", "FallDistance", "Fire", "Air",
            "OnGround", "PortalCooldown", "Leash", "HurtTime", "HurtByTimestamp", "DeathTime"
    };

    /** Tries to pack a ship the player can retire. */
    public static boolean tryPack(ServerPlayer p, StarshipEntity ship) {
        // Holds the refusal message; the else-if chain means only the first matching condition is
        // reported. A null captain puts no ownership limit on the ship, and creative players may
        // pack any captain's ship.
        String why = null;
        if (!ship.isAlive() || !ship.isPlayerOwned()) why = "§cThat isn't a ship you can pack up.";
        else if (ship.captain() != null && !ship.captain().equals(p.getUUID()) && !p.isCreative())
            why = "§cThis ship belongs to another captain.";
        else if (!ship.getPassengers().isEmpty()) why = "§cSomeone is still aboard.";
        else if (ShipInteriors.hasCrewInside(ship)) why = "§cThere's still crew walking around inside.";
        else if (ship.homing()) why = "§cWait until it has landed.";
        else if (ship.getTags().contains("swm_campaign")) why = "§cThis ship is part of a mission.";
        // The second argument true shows the message on the action bar rather than in chat, and
        // the ship is left untouched.
        if (why != null) {
            p.displayClientMessage(Component.literal(why), true);
            return false;
        }

        CompoundTag tag = new CompoundTag();
        // saveWithoutId writes every field except the entity type, so "id" is added back below for
        // useOn to know what to create.
        ship.saveWithoutId(tag);
        // Drops UUID, position, motion and other transient values so that the ship loaded in useOn
        // is a new entity and is placed by moveTo rather than by the saved position.
        for (String k : PLACE_KEYS) tag.remove(k);
        tag.putString("id", EntityType.getKey(ship.getType()).toString());

        ItemStack stack = new ItemStack(ModItems.PACKED_SHIP.get());
        stack.set(DataComponents.ENTITY_DATA, CustomData.of(tag));
        // The name is also copied onto the stack so it shows as the item name, and useOn applies
        // the stack's name back to the ship.
        if (ship.hasCustomName()) stack.set(DataComponents.CUSTOM_NAME, ship.getCustomName());

        Nav.forgetShip(p, ship);
        ServerLevel l = p.serverLevel();
        // Thirty cloud particles at the vertical middle of the hitbox, spread horizontally by a
        // third of its width.
        l.sendParticles(ParticleTypes.CLOUD, ship.getX(), ship.getY() + ship.getBbHeight() / 2, ship.getZ(),
                30, ship.getBbWidth() / 3, 0.5, ship.getBbWidth() / 3, 0.02);
        // A null player sends the sound to everyone nearby, the packer included.
        l.playSound(null, ship.blockPosition(), SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 1f, 0.8f);
        ship.discard();
        // When the inventory is full, the stack is dropped at the player instead of being lost.
        if (!p.getInventory().add(stack)) p.drop(stack, false);
        // The ship is already discarded here, but its type can still be read for the message.
        p.displayClientMessage(
                Component.literal("§aPacked up your " + ship.getType().getDescription().getString()
                        + ". §7Right-click the ground to set it down."), true);
        return true;
    }

    /**
     * Empty when the stack has no entity data or when its "id" names no registered entity type.
     */
    private static Optional<EntityType<?>> shipType(ItemStack stack) {
        CustomData data = stack.get(DataComponents.ENTITY_DATA);
        if (data == null) return Optional.empty();
        return EntityType.byString(data.copyTag().getString("id"));
    }

    /**
     * With a known type the name becomes the translated packed-ship name with the type's
     * description as its argument; otherwise the plain item name is used.
     */
    @Override
    public Component getName(ItemStack stack) {
        return shipType(stack)
                .<Component>map(t -> Component.translatable("item.pelvinor.packed_ship.of", t.getDescription()))
                .orElse(super.getName(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
        // A stack with no entity data is an empty capsule, so it shows only the how-to line.
        CustomData data = stack.get(DataComponents.ENTITY_DATA);
        if (data == null) {
            lines.add(Component.translatable("item.pelvinor.packed_ship.how").withStyle(ChatFormatting.GRAY));
            return;
        }
        CompoundTag t = data.copyTag();
        // Saved health is rounded to a whole number, for example 37.6 shows as "Hull: 38".
        if (t.contains("Health"))
            lines.add(Component.literal("§7Hull: §f" + Math.round(t.getFloat("Health"))));
        lines.add(Component.translatable("item.pelvinor.packed_ship.hint").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        ItemStack stack = ctx.getItemInHand();
        CustomData data = stack.get(DataComponents.ENTITY_DATA);
        // PASS lets other interactions happen when the capsule is empty.
        if (data == null) return InteractionResult.PASS;
        // On the client it just reports success so the hand swings; the spawning happens only on
        // the server.
        if (!(ctx.getLevel() instanceof ServerLevel l)) return InteractionResult.SUCCESS;

        CompoundTag tag = data.copyTag();
        Optional<EntityType<?>> type = EntityType.byString(tag.getString("id"));
        if (type.isEmpty()) return InteractionResult.FAIL;
        Entity e = type.get().create(l);
        // Only a StarshipEntity may be unpacked; any other entity that was created is discarded
        // and never added to the level.
        if (!(e instanceof StarshipEntity ship)) {
            if (e != null) e.discard();
            return InteractionResult.FAIL;
        }
        // Restores the saved state; position and rotation were stripped and are set just below.
        ship.load(tag);

        // The block next to the clicked face, so clicking the top of a block at y 64 places the
        // ship's base centred at y 65.
        BlockPos on = ctx.getClickedPos().relative(ctx.getClickedFace());
        Vec3 at = Vec3.atBottomCenterOf(on);
        // Adding 180 degrees makes the ship face the player; with no player it faces yaw 0.
        float yaw = ctx.getPlayer() != null ? ctx.getPlayer().getYRot() + 180f : 0f;
        ship.moveTo(at.x, at.y, at.z, yaw, 0f);
        ship.setYHeadRot(yaw);
        ship.setYBodyRot(yaw);
        if (!l.noCollision(ship)) {
            // No room at floor level? -> try one block up, else refuse.
            ship.moveTo(at.x, at.y + 1, at.z, yaw, 0f);
            if (!l.noCollision(ship)) {
                if (ctx.getPlayer() != null)
                    ctx.getPlayer().displayClientMessage(Component.literal("§cNot enough room to set it down here."), true);
                ship.discard();
                return InteractionResult.FAIL;
            }
        }
        // Applied after load, so a name given to the stack overrides the one saved in the tag.
        if (stack.has(DataComponents.CUSTOM_NAME))
            ship.setCustomName(stack.get(DataComponents.CUSTOM_NAME));

        l.addFreshEntity(ship);
        l.playSound(null, on, SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 1f, 0.9f);
        if (ctx.getPlayer() instanceof ServerPlayer sp) {
            // The ship is remembered for the player only when it has no captain or the player is
            // its captain.
            if (ship.captain() == null || ship.captain().equals(sp.getUUID())) Nav.rememberShip(sp, ship);
            // Creative players keep the capsule, and everyone else uses it up.
            if (!sp.getAbilities().instabuild) stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
