package com.pelvinor.ship;

import com.pelvinor.entity.StarshipEntity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Physical ship customization — paint jobs and crafted upgrade components applied directly to a
 * built ship:
 *
 * <ul>
 *   <li>PAINT SPRAY — right-click any starship to repaint it. Shift-right-click to restore the
 *       factory colours.</li>
 *   <li>COMPONENT KITS — crafted parts installed on a hull. WEAPONS revamp the cannons (+25% damage),
 *       SHIELDS reinforce the deflector (+capacity, faster recharge, bigger absorption), HULL adds
 *       strength. Each system goes up to 3 levels; a fully upgraded system refuses further kits.</li>
 * </ul>
 *
 * Paint lives in {@link StarshipEntity#paint()}. Upgrade levels are kept by the ship.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ShipCustomization {
    private ShipCustomization() {}

    /** 0xRRGGBB tints selectable from the spray can, cycled in order. */
    public static final int[] PAINTS = {
            0xC8302A, // rebel red
            0x2A5AC8, // squadron blue
            0x2E8A3A, // forest green
            0xE0B020, // naboo gold
            0x7A3AB0, // royal purple
            0xE06A1A, // racing orange
            0x1A1A1E, // stealth black
            0xE8E8EC, // imperial white
            0x8A6A4A, // desert tan
            0x3AB0B0  // kamino teal
    };
    public static final String[] PAINT_NAMES = {
            "Rebel red", "Squadron blue", "Forest green", "Naboo gold", "Royal purple",
            "Racing orange", "Stealth black", "Imperial white", "Desert tan", "Kamino teal"
    };

    /** Crafted ship parts. The {@code kind} is the upgrade tag installed on the ship. */
    public static class UpgradeItem extends Item {
        public final String kind;
        public UpgradeItem(String kind) {
            // Paint cans are single, damageable items with 32 uses; every other kind stacks to 16
            // and has no durability, since one is consumed per install.
            super(kind.equals("paint") ? new Properties().durability(32) : new Properties().stacksTo(16));
            this.kind = kind;
        }
        @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> tip, TooltipFlag f) {
            // Any kind other than weapons, shields or hull shows the paint tooltip, so an unknown
            // kind reads as a spray can.
            tip.add(Component.literal(switch (kind) {
                case "weapons" -> "§7Right-click a starship: §a+25% cannon damage §8(up to 3 levels)";
                case "shields" -> "§7Right-click a starship: §a+50 shield capacity, faster recharge, soaks more §8(up to 3)";
                case "hull" -> "§7Right-click a starship: §a+25% hull strength §8(up to 3)";
                default -> "§7Right-click a starship to repaint it. Sneak-right-click to restore factory colours.";
            }));
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !(e.getTarget() instanceof StarshipEntity ship)) return;
        if (!(e.getItemStack().getItem() instanceof UpgradeItem up)) return;
        // The event is cancelled as soon as the player holds an UpgradeItem on a starship, so the
        // ship's own interaction never runs for kits, even when the upgrade is later refused.
        e.setCanceled(true);
        ServerLevel level = p.serverLevel();
        ItemStack held = e.getItemStack();

        if (up.kind.equals("paint")) {
            if (p.isShiftKeyDown()) {
                ship.setPaint(-1);
                p.displayClientMessage(Component.literal("§7Factory colours restored."), true);
            } else {
                // Cycle to the next tint (current → next in the list, wrapping).
                int i = 0;
                // If the current paint is not in the list (including the -1 factory value), i
                // stays 0 and the cycle starts at the first tint; a match on the last tint gives i
                // = 10, which the modulo wraps to 0.
                for (int k = 0; k < PAINTS.length; k++) if (PAINTS[k] == ship.paint()) i = k + 1;
                i %= PAINTS.length;
                ship.setPaint(PAINTS[i]);
                p.displayClientMessage(Component.literal("§bPaint job: §f" + PAINT_NAMES[i]), true);
            }
            // Only the spray can wears down, by one use per click, for both repaint and factory
            // reset; the slot is chosen from the hand that triggered the event.
            held.hurtAndBreak(1, p, e.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            level.sendParticles(ParticleTypes.CLOUD, ship.getX(), ship.getY() + ship.getBbHeight() / 2, ship.getZ(),
                    20, ship.getBbWidth() / 3, .4, ship.getBbWidth() / 3, .02);
            level.playSound(null, ship.blockPosition(), SoundEvents.BRUSH_GENERIC, SoundSource.NEUTRAL, 1, 1);
            return;
        }

        // Component upgrade.
        if (!ship.upgrade(up.kind)) {
            p.displayClientMessage(Component.literal("§7That system is already fully upgraded."), true);
            return;
        }
        // Creative players keep the kit; in survival exactly one item of the stack is consumed per
        // successful install.
        if (!p.isCreative()) held.shrink(1);
        p.displayClientMessage(Component.literal("§a🔧 Installed. §7Cannons " + ship.weaponLevel() + "/3"
                + " • Shields " + ship.shieldLevel() + "/3 • Hull " + ship.hullLevel() + "/3"), false);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, ship.getX(), ship.getY() + ship.getBbHeight() / 2, ship.getZ(),
                30, ship.getBbWidth() / 3, .4, ship.getBbWidth() / 3, .2);
        level.playSound(null, ship.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.NEUTRAL, 0.8F, 1.4F);
    }
}
