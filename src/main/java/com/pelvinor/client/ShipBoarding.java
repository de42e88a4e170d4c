/*
 * Finds the boardable starship under the crosshair and turns a use-key press on it into a boarding
 * request to the server. aimed() first checks the game's own crosshair hit, then casts its own ray
 * out to REACH. The click handler and the crosshair prompt both call aimed() each time they run,
 * so the prompt shows exactly when a click would be acted on (apart from the vanilla-entity case
 * noted in onClick). The prompt layer is registered through the nested Layers class on the mod
 * bus, which forwards to onLayers.
 */
package com.pelvinor.client;

import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Boarding starships. Right-clicking a boardable ship under the crosshair
 * (within reach) asks the server to board it; shift + right-click asks to
 * walk aboard instead. A prompt under the crosshair shows the options.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class ShipBoarding {
    /**
     * Reach in blocks for the custom ray; aimed() also squares it to get the distance limit passed
     * to getEntityHitResult.
     */
    public static final double REACH = 8.0;

    private ShipBoarding() { }

    /** The boardable ship the crosshair is on, or null. */
    public static StarshipEntity aimed() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // A player who is already riding something or is spectating gets no target, so neither the
        // prompt nor the click handler does anything.
        if (p == null || mc.level == null || p.getVehicle() != null || p.isSpectator()) return null;
        // When the game's own crosshair hit is already on an entity, that entity decides the
        // result; no longer ray is cast, even if it isn't a boardable ship.
        if (mc.hitResult instanceof EntityHitResult eh) {
            return eh.getEntity() instanceof StarshipEntity s && s.boardable() ? s : null;
        }
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getViewVector(1f);
        double range = REACH;
        // A block under the crosshair shortens the ray so ships behind it are not picked; for
        // example, a wall 5 blocks away cuts the range from 8 to 5.
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            range = Math.min(range, mc.hitResult.getLocation().distanceTo(eye));
        }
        // The search box is the player's box swept along the look vector and grown by 1. Only
        // boardable starships pass the filter, and the last argument is the squared range.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                p, eye, eye.add(look.scale(range)),
                p.getBoundingBox().expandTowards(look.scale(range)).inflate(1),
                e -> e instanceof StarshipEntity s && s.boardable(), range * range);
        return hit != null && hit.getEntity() instanceof StarshipEntity s ? s : null;
    }

    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.getInstance();
        // Only the use key counts. If the game already targets an entity, the click is left to the
        // normal interaction, so this handler only acts on ships that only aimed()'s longer ray
        // finds.
        if (!e.isUseItem() || mc.hitResult instanceof EntityHitResult) return;
        StarshipEntity s = aimed();
        if (s == null) return;
        // Cancelling stops the normal use action, and turning off the swing keeps the arm still.
        e.setCanceled(true);
        e.setSwingHand(false);
        // Holding shift picks "board_walk" over "board"; the ship is named by its entity id.
        PacketDistributor.sendToServer(new StarWarsNetwork.NavPayload(
                mc.player.isShiftKeyDown() ? "board_walk" : "board", s.getId()));
    }

    /** The registration fires on the mod bus, while the other handlers here use the game bus. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            onLayers(e);
        }
    }

    /**
     * Puts the prompt above the vanilla crosshair; called from Layers during registration.
     */
    public static void onLayers(RegisterGuiLayersEvent e) {
        e.registerAbove(VanillaGuiLayers.CROSSHAIR,
                ResourceLocation.fromNamespaceAndPath("pelvinor", "board_prompt"),
                ShipBoarding::prompt);
    }

    private static void prompt(GuiGraphics g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn when the GUI is hidden or any screen is open.
        if (mc.options.hideGui || mc.screen != null) return;
        StarshipEntity s = aimed();
        if (s == null) return;
        int cx = g.guiWidth() / 2;
        int y = g.guiHeight() / 2 + 12;
        String name = s.getType().getDescription().getString();
        g.drawCenteredString(mc.font, "§f[Right-click] §7Board the " + name, cx, y, 0xFFFFFFFF);
        // The walk-aboard line appears only for ships that have a layout, and the next line moves
        // down 10 pixels to make room for it.
        if (s.layout() != null) {
            g.drawCenteredString(mc.font, "§8[Shift + Right-click] §7Walk aboard", cx, y + 10, 0xFFFFFFFF);
        }
        // The pack-up hint shows only while shift is held with an empty main hand. It sits at +20
        // below the first line when the walk-aboard line is present, or +10 otherwise.
        if (mc.player.isShiftKeyDown() && mc.player.getMainHandItem().isEmpty()) {
            g.drawCenteredString(mc.font, "§8[Shift + Punch] §7Pack up your ship", cx,
                    y + (s.layout() != null ? 20 : 10), 0xFFFFFFFF);
        }
    }
}
