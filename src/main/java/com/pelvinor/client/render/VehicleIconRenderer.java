/*
 * Shows each listed vehicle spawn egg as a small live render of the entity it spawns. register
 * hooks one lazily built renderer onto thirteen egg items. renderByItem looks up the egg's entity
 * type, takes a cached instance created in the current client level, scales it by its bounding box
 * and hands it to the entity render dispatcher. The cache belongs to one level and is emptied when
 * the client's level object changes.
 */
package com.pelvinor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.registry.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Renders the vehicle entity of a spawn egg as its item icon, using one
 * cached entity per type for the current client level.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class VehicleIconRenderer extends BlockEntityWithoutLevelRenderer {

    private static VehicleIconRenderer instance;
    /**
     * Holds one entity per type, created in modelsFor and reused every frame. Entries are removed
     * only by the level-change check.
     */
    private final Map<EntityType<?>, Entity> models = new HashMap<>();
    private Level modelsFor;

    public VehicleIconRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @SubscribeEvent
    public static void register(RegisterClientExtensionsEvent event) {
        IClientItemExtensions ext = new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first request, when the constructor can read the client's dispatcher
                // and entity models.
                if (instance == null) instance = new VehicleIconRenderer();
                return instance;
            }
        };
        event.registerItem(ext,
                ModItems.FALCON_SPAWN_EGG.get(), ModItems.A_WING_SPAWN_EGG.get(),
                ModItems.Y_WING_SPAWN_EGG.get(), ModItems.TIE_INTERCEPTOR_SPAWN_EGG.get(),
                ModItems.NABOO_N1_SPAWN_EGG.get(), ModItems.SLAVE_ONE_SPAWN_EGG.get(),
                ModItems.SNOWSPEEDER_SPAWN_EGG.get(), ModItems.SPEEDER_BIKE_SPAWN_EGG.get(),
                ModItems.PODRACER_SPAWN_EGG.get(), ModItems.XWING_SPAWN_EGG.get(),
                ModItems.TIE_FIGHTER_SPAWN_EGG.get(), ModItems.AT_AT_SPAWN_EGG.get(),
                ModItems.AT_ST_SPAWN_EGG.get());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose,
                             MultiBufferSource buf, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(stack.getItem() instanceof SpawnEggItem egg)) return;
        // The comparison is by identity, so any new level object drops the entities created in the
        // old one.
        if (modelsFor != mc.level) {          // world changed: forget old models
            models.clear();
            modelsFor = mc.level;
        }

        EntityType<?> type = egg.getType(stack);
        // When create returns null, HashMap stores no entry, so creation is retried on the next
        // frame and nothing is drawn.
        Entity e = models.computeIfAbsent(type, t -> t.create(mc.level));
        if (e == null) return;

        // scale to fill the icon's cube
        float size = Math.max(e.getBbWidth(), e.getBbHeight());
        // Scales the larger bounding-box side to 0.95 of the item cube in the GUI and 0.7
        // elsewhere. Width 3 and height 2 give s = 0.95 / 3 ≈ 0.317, and the GUI lift 0.5 - 2 *
        // 0.317 / 2 ≈ 0.183 centers the 0.633-tall model.
        float s = (ctx == ItemDisplayContext.GUI ? 0.95f : 0.7f) / size;

        pose.pushPose();
        // in the GUI center the model vertically; elsewhere place it low
        pose.translate(0.5, ctx == ItemDisplayContext.GUI ? 0.5 - e.getBbHeight() * s / 2 : 0.2, 0.5);
        pose.scale(s, s, s);
        if (ctx == ItemDisplayContext.GUI) {
            // Tilts 20 degrees about X and turns 215 degrees about Y for an angled GUI view. Other
            // contexts leave the entity unrotated.
            pose.mulPose(Axis.XP.rotationDegrees(20f));
            pose.mulPose(Axis.YP.rotationDegrees(215f));
        }
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(false);
        // draw the entity without its shadow
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Shadows are off only around this call and switched back on afterwards, so entities
        // rendered later keep theirs.
        dispatcher.setRenderShadow(false);
        // Rendered at the local origin with yaw 0, the current partial tick and the item's light
        // value.
        dispatcher.render(e, 0, 0, 0, 0f, pt, pose, buf, light);
        dispatcher.setRenderShadow(true);
        pose.popPose();
    }
}
