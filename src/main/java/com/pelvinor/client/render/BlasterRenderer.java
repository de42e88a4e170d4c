package com.pelvinor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders each Star Wars blaster from primitive blocky boxes (no vanilla item model).
 */
public class BlasterRenderer extends BlockEntityWithoutLevelRenderer {

    private static final int BLACK = 0xFF18191B;   // carbonite casing
    private static final int GUN = 0xFF2B2D30;     // gunmetal
    private static final int STEEL = 0xFF6E7278;   // steel trim
    private static final int SILVER = 0xFFA6AAB0;  // vents / highlights
    private static final int WOOD = 0xFF5A3A22;    // wood grip / stock
    private static final int TAN = 0xFF7A6040;     // heavy stock
    private static final int REPUBLIC = 0xFF3A62B8; // blue accent
    private static final int LENS = 0xFF5AB0FF;    // sight/power lens

    /**
     * Each rig is built once per renderer and reused for every stack of that kind.
     */
    private final Rig pistol = pistol(), rifle = rifle(), heavy = heavy(), dc17m = dc17m(),
            longblaster = longblaster(), rotary = rotary();

    public BlasterRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    // --- shared detail builders -------------------------------

    /** Adds a colored cube to the node. */
    private static void box(Rig.Node n, float x0, float y0, float z0, float x1, float y1, float z1, int c) {
        n.cube(x0, y0, z0, x1, y1, z1, c);
    }

    // ---------------- pistol / holdout ----------------
    private static Rig pistol() {
        Rig r = new Rig();
        Rig.Node n = r.add(null, 0, 0, 0);
        // body block
        box(n, -0.9f, -3, 0, 0.9f, 2.5f, 3, GUN);
        // grip
        box(n, -0.7f, 2.5f, 1, 0.7f, 9, 2.6f, BLACK);
        // slide + barrel ring
        box(n, -1.1f, 7.5f, 0.8f, 1.1f, 10.5f, 2.8f, GUN);
        // Four thin rings spaced 0.7 apart along y, from 8 to 10.1, within the 7.5..10.5 slide.
        for (int i = 0; i < 4; i++) box(n, -1.15f, 8 + i * 0.7f, 1.4f, 1.15f, 8.3f + i * 0.7f, 2.2f, STEEL);
        // rear sight + foresight
        box(n, -0.5f, -2, 3, 0.5f, 3.5f, 4.2f, STEEL);
        box(n, -0.6f, 3.3f, 2.9f, 0.6f, 3.7f, 4.4f, SILVER);
        // trigger guard bar
        box(n, -0.9f, -2.8f, -4.5f, 0.9f, -0.4f, 0, WOOD);
        box(n, -0.3f, -0.4f, -1.8f, 0.3f, 1.6f, -1.4f, STEEL);
        // chrome trim detail
        box(n, -1, -1, 0.6f, -0.9f, 2, 2.2f, SILVER);
        return r;
    }

    // ---------------- blaster rifle ----------------
    private static Rig rifle() {
        Rig r = new Rig();
        Rig.Node n = r.add(null, 0, 0, 0);
        // long receiver
        box(n, -1.1f, -5, 0, 1.1f, 3, 3.2f, GUN);
        // long barrel with rings
        box(n, -0.9f, 3, 0.6f, 0.9f, 14, 2.6f, BLACK);
        // Six rings spaced 1.6 apart along y, the last at 12..12.6, just short of the 13..15
        // muzzle block.
        for (int i = 0; i < 6; i++) box(n, -0.95f, 4 + i * 1.6f, 1.3f, 0.95f, 4.6f + i * 1.6f, 1.9f, STEEL);
        box(n, -1.2f, 13, 0.4f, 1.2f, 15, 2.8f, GUN);
        // magazine housing (bottom block)
        box(n, -1.6f, -3, 3.2f, -0.4f, 3, 4.4f, BLACK);
        // stock
        box(n, -2.8f, -1.5f, -0.5f, -1.1f, 2, 1.8f, STEEL);
        // grip + trigger
        box(n, -0.8f, -4, -4.5f, 0.8f, -1.8f, 0, BLACK);
        box(n, -0.3f, -1.8f, -1.8f, 0.3f, 0.5f, -1.4f, STEEL);
        // power cell at the front
        box(n, -0.4f, -12, 2.4f, 0.4f, -5, 3, STEEL);
        box(n, -1.4f, -12.6f, 1.2f, 1.4f, -12, 3.4f, STEEL);
        return r;
    }

    // ---------------- heavy blaster cannon ----------------
    private static Rig heavy() {
        Rig r = new Rig();
        Rig.Node n = r.add(null, 0, 0, 0);
        // big receiver
        box(n, -1.3f, -9, -0.5f, 1.3f, 2, 3.6f, GUN);
        // massive barrel
        box(n, -1.3f, 2, 0.2f, 1.3f, 22, 3, BLACK);
        // Nine rings spaced 2.1 apart along y; the last sits at 19.8..20.7, inside the barrel that
        // ends at 22.
        for (int i = 0; i < 9; i++) box(n, -1.35f, 3 + i * 2.1f, 0.9f, 1.35f, 3.9f + i * 2.1f, 2.3f, STEEL);
        box(n, -0.6f, 22, 1.0f, 0.6f, 24, 2.2f, STEEL); // muzzle flash hider
        // carry handle / top rail
        box(n, -1.6f, -6, 3.6f, 0.2f, 1, 4.8f, BLACK);
        // heavy stock
        box(n, -0.9f, -5, -5, 0.9f, -2.5f, -0.5f, TAN);
        box(n, -1, 6, -4.2f, 1, 8, -0.4f, TAN);
        // power pack (underneath)
        box(n, -1.2f, -16, 0.4f, 1.2f, -9, 3, GUN);
        // barrel shroud ribs
        box(n, -3.2f, 14, -3.5f, -2.6f, 15, 0.2f, STEEL);
        box(n, 2.6f, 14, -3.5f, 3.2f, 15, 0.2f, STEEL);
        return r;
    }

    // ---------------- DC-17m clone rifle (iconic) ----------------
    private static Rig dc17m() {
        Rig r = new Rig();
        Rig.Node n = r.add(null, 0, 0, 0);
        // sleek receiver
        box(n, -1.3f, -6, 0, 1.3f, 4, 3.4f, GUN);
        box(n, -1.35f, -1, 1.2f, 1.35f, 1.5f, 1.8f, REPUBLIC); // republic-blue stripes
        // long barrel
        box(n, -0.8f, 4, 1.0f, 0.8f, 13, 2.6f, BLACK);
        box(n, -1.1f, 12, 0.7f, 1.1f, 14, 2.9f, STEEL);
        // integrated power pack + cell
        box(n, -1.0f, -4, 3.4f, 1.0f, 3, 5.4f, BLACK);
        // The power cell glow sits in its own child node so it is drawn apart from the plain cubes
        // in n.
        Rig.Node cell = r.add(null, n, 0, 0, 0);
        cell.glow(-0.7f, 3, 3.7f, 0.7f, 3.3f, 5.1f, LENS);
        // venting forward of power pack
        box(n, 1.3f, -2, 0.5f, 2.6f, 2, 2.6f, STEEL);
        // small stock + grip + trigger
        box(n, -0.8f, -4.5f, -4.5f, 0.8f, -2.3f, 0, BLACK);
        box(n, -0.3f, -2.3f, -1.8f, 0.3f, 0.2f, -1.4f, STEEL);
        // rear block
        box(n, -0.9f, -12, 0.6f, 0.9f, -6, 3, GUN);
        box(n, -1.2f, -12.6f, -0.6f, 1.2f, -11.8f, 3.2f, GUN);
        return r;
    }

    // ---------------- DLT-20A longblaster ----------------
    private static Rig longblaster() {
        Rig r = new Rig();
        Rig.Node n = r.add(null, 0, 0, 0);
        // compact receiver
        box(n, -1.0f, -6, 0, 1.0f, 3, 3.0f, GUN);
        // long barrel
        box(n, -0.6f, 3, 1.2f, 0.6f, 22, 2.4f, BLACK);
        // barrel rings + muzzle
        for (int i = 0; i < 4; i++) box(n, -0.8f, 6 + i * 4, 1.0f, 0.8f, 7 + i * 4, 2.6f, STEEL);
        box(n, -0.9f, 21, 0.9f, 0.9f, 23, 2.7f, GUN);
        // scope
        box(n, -0.8f, -4, 3.0f, 0.8f, 6, 4.6f, BLACK);
        box(n, -1.0f, -4.4f, 2.8f, 1.0f, -3.4f, 4.8f, STEEL);
        box(n, -1.0f, 5, 2.8f, 1.0f, 6, 4.8f, STEEL);
        // scope lens glow
        Rig.Node tip = r.add(null, n, 0, 0, 0);
        tip.glow(-0.6f, 6, 3.2f, 0.6f, 6.2f, 4.4f, 0xFFFF6040);
        // grip + stock
        box(n, -0.8f, -4.5f, -4.5f, 0.8f, -2.3f, 0, WOOD);
        box(n, -0.8f, -15, 0.4f, 0.8f, -6, 2.6f, WOOD);
        box(n, -1.1f, -15.6f, -1.2f, 1.1f, -14.6f, 2.8f, WOOD);
        return r;
    }

    // ---------------- Z-6 rotary cannon ----------------
    private static Rig rotary() {
        Rig r = new Rig();
        Rig.Node n = r.add(null, 0, 0, 0);
        // double receiver housing
        box(n, -2, -8, -1, 2, 4, 4, GUN);
        box(n, -2.05f, -4, 2.2f, 2.05f, 0, 2.8f, REPUBLIC);
        // top rail
        box(n, -0.5f, -5, 4, 0.5f, 2, 5.5f, STEEL);
        // heavy stock + handle
        box(n, -0.9f, -6, -5, 0.9f, -3.5f, -1, BLACK);
        box(n, -0.8f, 1, -4, 0.8f, 3, -1, BLACK);
        // side ammo drum
        box(n, 2, -7, 0, 3, -2, 2, STEEL);
        // SPINNING barrel cluster — animated via the "spin" node
        Rig.Node spin = r.add("spin", n, 0, 0, 1.5f);
        for (int i = 0; i < 6; i++) {
            // Six barrels 60 degrees apart on a 1.4 radius; i = 1 gives x ≈ 0.7, z ≈ 1.21.
            double a = i * Math.PI / 3;
            float x = (float) Math.cos(a) * 1.4f, z = (float) Math.sin(a) * 1.4f;
            spin.cube(x - 0.35f, 4, z - 0.35f, x + 0.35f, 20, z + 0.35f, BLACK);
        }
        // carrier rings + center rod
        spin.cube(-2, 5, -2, 2, 6, 2, STEEL).cube(-2, 16, -2, 2, 17, 2, STEEL).cube(-0.5f, 4, -0.5f, 0.5f, 20, 0.5f, STEEL);
        return r;
    }

    // ---------------- render ----------------
    @Override
    public void renderByItem(ItemStack s, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buf,
                             int light, int overlay) {
        // Any stack not matched here, including unknown items, falls back to the pistol rig.
        Rig rig = s.is(ModItems.HEAVY_BLASTER.get()) ? heavy
                : s.is(ModItems.BLASTER_RIFLE.get()) ? rifle
                : s.is(ModItems.DC17M_RIFLE.get()) ? dc17m
                : s.is(ModItems.DLT20A_LONGBLASTER.get()) ? longblaster
                : s.is(ModItems.Z6_ROTARY_BLASTER.get()) ? rotary : pistol;
        if (rig == rotary) {
            LocalPlayer p = Minecraft.getInstance().player;
            // The rotary rig is shared by every stack, so its spin is reset each frame; otherwise
            // a held angle would stick to stacks that are not being used.
            rig.reset(); // clear any previous spin before applying this frame's
            // Spins only while the local player is using an item of the same kind as this stack.
            if (p != null && p.isUsingItem() && ItemStack.isSameItem(p.getUseItem(), s)) {
                // Using ticks plus the partial tick keep the angle smooth between ticks; it grows
                // by 0.9 per tick, so about 18 per second at 20 ticks.
                float t = p.getTicksUsingItem() + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
                rig.get("spin").ry = t * 0.9f;
            }
        }
        pose.pushPose();
        // Moves the rig origin to the centre of the item's unit cube.
        pose.translate(0.5, 0.5, 0.5);
        rig.render(pose, buf, light, overlay);
        pose.popPose();
    }
}
