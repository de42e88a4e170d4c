/*
 * Handles client input and HUD for riders. Each client tick, onTick passes the jump key to a
 * ridden MountEntity or ship. While aboard a ship it counts the ticks the attack key is held, and
 * on release sends one FireShipPayload, flagged heavy at 16 ticks or more. The hyperdrive key
 * sends a "call_ship" request when on foot and unmounted, or opens PlanetTravelScreen for the
 * pilot or copilot. The static held counter is shared between onTick and the HUD's charge bar.
 * While aboard, attack clicks and the vanilla vehicle-health layer are suppressed, and the HUD
 * draws one of three layouts chosen by seat.
 */
package com.pelvinor.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.pelvinor.client.gui.PlanetTravelScreen;
import com.pelvinor.entity.MountEntity;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side ship input and HUD: the jump key for ridden mounts and ships,
 * the fire button (tap for a burst, hold and release for a heavy shot), the
 * hyperdrive key, suppressing attacks while aboard, and the per-seat status HUD.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class ShipControls {
    /**
     * Defaults to the H key; it only becomes active once Keys.keys registers it on the mod bus.
     */
    public static final KeyMapping HYPERDRIVE = new KeyMapping(
            "key.pelvinor.hyperdrive", InputConstants.Type.KEYSYM,
            InputConstants.KEY_H, "key.categories.pelvinor");

    private ShipControls() { }

    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            e.register(HYPERDRIVE);
        }

        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            onLayers(e);
        }
    }

    /** Ticks the attack key has been held aboard a ship (for the charge meter and heavy shot). */
    private static int held;

    private static void chargeBar(GuiGraphics g, int cx, int y, int col) {
        // The bar stays hidden for the first 3 held ticks so quick taps don't flash it.
        if (held <= 3) return;
        // Fills over 16 ticks, the same count onTick uses for a heavy shot; for example, held 8
        // gives c = 0.5, which is 25 of the 50 pixels.
        float c = Math.min(1f, held / 16f);
        g.fill(cx - 25, y, cx + 25, y + 3, 0x66000000);
        g.fill(cx - 25, y, cx - 25 + (int) (50 * c), y + 3, c >= 1f ? 0xFFFF5030 : col);
        if (c >= 1f) g.drawCenteredString(Minecraft.getInstance().font,
                "§cHEAVY SHOT READY", cx, y + 5, 0xFFFFFFFF);
    }

    private static StarshipEntity ship() {
        LocalPlayer p = Minecraft.getInstance().player;
        // Returns null when there is no player or the player is not riding a starship; every
        // handler below treats null as "not aboard".
        return p != null && p.getVehicle() instanceof StarshipEntity s ? s : null;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        StarshipEntity s = ship();
        // Pass the jump key on to a ridden mount
        if (mc.player != null && mc.player.getVehicle() instanceof MountEntity m) {
            // The mount receives the raw jump-key state every tick, before the ship check, so it
            // doesn't depend on any ship being present.
            m.wantsJump = mc.options.keyJump.isDown();
        }
        if (s == null) {
            // When not aboard, hyperdrive presses are still drained each tick so they don't pile
            // up. A ship is requested (with id 0) only when no screen is open and the player rides
            // nothing.
            while (HYPERDRIVE.consumeClick()) {
                if (mc.screen == null && mc.player != null && mc.player.getVehicle() == null) {
                    PacketDistributor.sendToServer(
                            new StarWarsNetwork.NavPayload("call_ship", 0));
                }
            }
            return;
        }
        // The ship's jump input follows the jump key every tick; the HUD labels this as climb.
        s.setJumpingInput(mc.options.keyJump.isDown());
        // Fire on release; held for 16 ticks or more makes it a heavy shot
        boolean down = mc.screen == null && mc.options.keyAttack.isDown();
        // held grows by one each held tick. The first tick after release with held > 0 sends
        // exactly one shot and resets the count: a 5-tick hold is a burst, and a 16-tick hold is
        // heavy.
        if (down) held++;
        else if (held > 0) {
            PacketDistributor.sendToServer(new StarWarsNetwork.FireShipPayload(held >= 16));
            held = 0;
        }
        // Only the pilot or copilot opens the travel screen; a gunner's presses are consumed with
        // no effect.
        while (HYPERDRIVE.consumeClick()) {
            if (mc.screen == null && (s.isPilot(mc.player) || s.isCopilot(mc.player))) {
                mc.setScreen(new PlanetTravelScreen());
            }
        }
    }

    /** No attacking or arm swinging while aboard a ship. */
    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered e) {
        // Attacks are blocked only while aboard; use-key events pass through untouched.
        if (ship() == null) return;
        if (e.isAttack()) {
            e.setCanceled(true);
            e.setSwingHand(false);
        }
    }

    /** Hide vanilla's mount health hearts while aboard a ship. */
    @SubscribeEvent
    public static void hideMountHearts(RenderGuiLayerEvent.Pre e) {
        if (ship() != null && e.getName().equals(VanillaGuiLayers.VEHICLE_HEALTH)) {
            e.setCanceled(true);
        }
    }

    public static void onLayers(RegisterGuiLayersEvent e) {
        e.registerAbove(VanillaGuiLayers.CROSSHAIR,
                ResourceLocation.fromNamespaceAndPath("pelvinor", "ship_hud"),
                ShipControls::hud);
    }

    /**
     * Chooses a layout by seat in a fixed order: copilot first, then any rider who is neither
     * pilot nor copilot as gunner, then the pilot; each earlier branch returns.
     */
    private static void hud(GuiGraphics g, DeltaTracker dt) {
        StarshipEntity s = ship();
        Minecraft mc = Minecraft.getInstance();
        if (s == null || mc.options.hideGui) return;
        int w = g.guiWidth(), h = g.guiHeight();
        int cx = w / 2, cy = h / 2;
        // Crew is the current passenger count, and seats is the length of the ship's seat array.
        int crew = s.getPassengers().size(), seats = s.seats().length;

        if (s.isCopilot(mc.player)) {
            // ── Second-seater: repair + shield station ──
            float hull = s.getHealth() / s.getMaxHealth();
            // Shield power is read against 100 and capped at full; for example, 50 fills 60 of the
            // 120-pixel bar.
            float sp = Math.min(1f, s.shieldPower() / 100f);
            int bx = cx - 60, by = cy + 30;
            g.drawString(mc.font, s.shieldsUp() ? "§bSHIELDS UP" : "§7SHIELDS DOWN",
                    bx, by - 11, 0xFFFFFFFF, false);
            g.fill(bx, by, bx + 120, by + 5, 0x66001828);
            g.fill(bx, by, bx + (int) (120 * sp), by + 5,
                    s.shieldsUp() ? 0xDD4AB0FF : 0xDD4A6A80);
            g.drawString(mc.font, "HULL " + Math.round(hull * 100) + "%   CREW " + crew + "/" + seats,
                    bx, by + 9, hull > 0.35f ? 0xFF5AFFB0 : 0xFFFF4040, false);
            g.drawCenteredString(mc.font,
                    "§8Tap LMB shields • hold LMB repair • H hyperdrive • SHIFT leave seat",
                    cx, h - 92, 0xFFFFFFFF);
            return;
        }

        if (!s.isPilot(mc.player)) {
            // ── Gunner: sniper scope HUD ──
            int r = 0xCCFF5A4A; // faint reticle
            g.fill(cx - 10, cy, cx - 3, cy + 1, r); g.fill(cx + 4, cy, cx + 11, cy + 1, r);
            g.fill(cx, cy - 10, cx + 1, cy - 3, r); g.fill(cx, cy + 4, cx + 1, cy + 11, r);
            // Faint scope rim (decorative only)
            for (int a = 0; a < 24; a++) {
                double t = a * Math.PI / 12;
                g.fill(cx + (int) (Math.cos(t) * 16), cy + (int) (Math.sin(t) * 16),
                        cx + (int) (Math.cos(t) * 16) + 1, cy + (int) (Math.sin(t) * 16) + 1, r);
            }
            float hull = s.getHealth() / s.getMaxHealth();
            g.drawCenteredString(mc.font,
                    "§cGUNNER §7• hull " + Math.round(hull * 100) + "% • crew " + crew + "/" + seats,
                    cx, cy + 40, 0xFFFFFFFF);
            // Heavy-shot charge meter (shown once the key is held past 3 ticks)
            chargeBar(g, cx, cy + 24, 0xDDFF5A4A);
            g.drawCenteredString(mc.font,
                    "§8Tap LMB burst • hold & release heavy shot • SHIFT leave station",
                    cx, h - 92, 0xFFFFFFFF);
            return;
        }

        // Pilot seat: crosshair
        int c = 0xCC5AFFB0;
        g.fill(cx - 14, cy, cx - 5, cy + 1, c); g.fill(cx + 6, cy, cx + 15, cy + 1, c);
        g.fill(cx, cy - 14, cx + 1, cy - 5, c); g.fill(cx, cy + 6, cx + 1, cy + 15, c);
        // Reticle brackets
        g.fill(cx - 22, cy - 22, cx - 16, cy - 21, c); g.fill(cx - 22, cy - 22, cx - 21, cy - 16, c);
        g.fill(cx + 17, cy - 22, cx + 23, cy - 21, c); g.fill(cx + 22, cy - 22, cx + 23, cy - 16, c);
        g.fill(cx - 22, cy + 22, cx - 16, cy + 23, c); g.fill(cx - 22, cy + 17, cx - 21, cy + 23, c);
        g.fill(cx + 17, cy + 22, cx + 23, cy + 23, c); g.fill(cx + 22, cy + 17, cx + 23, cy + 23, c);
        // Speed tape (left) and hull status (right)
        int bh = 80, bx = cx - 90, by = cy - bh / 2;
        // Throttle is speed over 2.6, clamped to 0..1, and the bar fills up from the bottom. The
        // readout below shows speed × 60 (ticks per second × 3), so 0.5 reads as 30 m/s and a full
        // tape at 2.6 reads as 156.
        float thr = Math.max(0f, Math.min(1f, s.getSpeed() / 2.6f));
        g.fill(bx, by, bx + 5, by + bh, 0x66001810);
        g.fill(bx, by + (int) (bh * (1 - thr)), bx + 5, by + bh, 0xDD5AFFB0);
        g.drawString(mc.font, "THR", bx - 4, by + bh + 3, 0xFF5AFFB0, false);
        float hull = s.getHealth() / s.getMaxHealth();
        int hx = cx + 86;
        g.fill(hx, by, hx + 5, by + bh, 0x66180000);
        // The hull bar fills from the bottom the same way; at 25% hull, only the bottom 20 of its
        // 80 pixels are lit, in red.
        g.fill(hx, by + (int) (bh * (1 - hull)), hx + 5, by + bh,
                hull > 0.35f ? 0xDD5AFFB0 : 0xDDFF4040);
        g.drawString(mc.font, "HULL", hx - 6, by + bh + 3, hull > 0.35f ? 0xFF5AFFB0 : 0xFFFF4040, false);
        // Readouts under the crosshair
        g.drawCenteredString(mc.font,
                String.format("%.0f m/s   ALT %d", s.getSpeed() * 20 * 3, (int) s.getY())
                        + (seats > 1 ? "   CREW " + crew + "/" + seats : ""),
                cx, cy + 50, 0xFF5AFFB0);
        // Laser charge meter
        chargeBar(g, cx, cy + 30, 0xDD5AFFB0);
        g.drawCenteredString(mc.font,
                "§8Tap LMB burst • hold & release heavy shot • SPACE climb • SPRINT boost • H hyperdrive",
                cx, h - 92, 0xFFFFFFFF);
    }

}
