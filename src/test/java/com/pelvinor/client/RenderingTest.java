/*
 * Exercises client rendering. Every registered mod entity is rendered, the player renderers' layer
 * lists are read by reflection, and two sabers are drawn lit and unlit through their custom item
 * renderer. It also checks the space sky effect, the story hero's skin and the pose of a Force
 * push. Because the drawing itself is never inspected, the assertions read what the code sets:
 * renderers, layers, model rotations and skin fields. assertClientMixin checks that each hook
 * these paths need is listed in the mixin config and that its class loads.
 */
package com.pelvinor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.Play;
import com.pelvinor.client.anim.ClientAnims;
import com.pelvinor.client.render.JarKaiTwinLayer;
import com.pelvinor.client.render.PlayerGearLayer;
import com.pelvinor.client.render.SaberRenderer;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModItems;
import host.Launcher;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.Test;

/** Job 51: renderers, layers, hero skins and combat poses; the stand-in draws nothing, so what the code sets is read. */
class RenderingTest {
    /**
     * One buffer source is shared by every draw in this class.
     */
    private static final MultiBufferSource.BufferSource BUF = new MultiBufferSource.BufferSource();

    @Test
    void everyModEntityHasARendererThatRendersIt() {
        Play.run("play");
        EntityRenderDispatcher d = Minecraft.getInstance().getEntityRenderDispatcher();
        List<String> missing = new ArrayList<>();
        for (var holder : ModEntities.ENTITIES.getEntries()) {
            Entity e = ((EntityType<?>) holder.get()).create(Launcher.player.level());
            // create can return null. Null entities and entities without a renderer are collected
            // by id and skipped, so one assertion reports all of them.
            if (e == null || d.getRenderer(e) == null) { missing.add(holder.getId().toString()); continue; }
            e.setPos(3, 64, 3);
            // The arguments are the offset (3, 0, 3), yaw 0 and partial tick 0.5. 0xF000F0 is the
            // packed full-bright light value.
            d.render(e, 3, 0, 3, 0f, 0.5f, new PoseStack(), BUF, 0xF000F0);
        }
        // Comparing with an empty list makes a failure print the missing ids.
        assertEquals(List.of(), missing);
    }

    @Test
    void playerRenderersCarryTheGearAndTwinSaberLayers() throws ReflectiveOperationException {
        Play.run("play");
        // The layers field is not public, so reflection reads it from each player renderer.
        var field = LivingEntityRenderer.class.getDeclaredField("layers");
        field.setAccessible(true);
        // Every skin model is checked, since each has its own renderer.
        for (PlayerSkin.Model m : PlayerSkin.Model.values()) {
            List<?> layers = (List<?>) field.get(Minecraft.getInstance().getEntityRenderDispatcher().playerRenderers.get(m));
            assertTrue(layers.stream().anyMatch(l -> l instanceof PlayerGearLayer), m + " gear layer");
            assertTrue(layers.stream().anyMatch(l -> l instanceof JarKaiTwinLayer), m + " twin layer");
        }
    }

    @Test
    void sabersGetTheSaberRendererLitOrNotAndSpaceItsSky() {
        Play.run("play");
        for (var item : List.of(ModItems.BLUE_LIGHTSABER.get(), ModItems.DARKSABER.get())) {
            var renderer = IClientItemExtensions.of(item).getCustomRenderer();
            assertInstanceOf(SaberRenderer.class, renderer);
            // Each saber is drawn twice: a plain stack and the copy returned by
            // LightsaberItem.lit.
            for (ItemStack s : List.of(new ItemStack(item), com.pelvinor.item.LightsaberItem.lit(new ItemStack(item))))
                renderer.renderByItem(s, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, new PoseStack(), BUF, 0xF000F0, 0);
        }
        // The sky effect is looked up by the id pelvinor:space.
        assertNotNull(DimensionSpecialEffects.EFFECTS.get(ResourceLocation.fromNamespaceAndPath("pelvinor", "space")), "space sky");
    }

    @Test
    void theStoryHeroGivesThePlayerTheHerosSkin() throws Exception {
        // 120 ticks give the story time to assign its hero.
        Play.run("play", "tick 120");
        // The skin is looked up by the player's entity id.
        PlayerSkin skin = HeroSkins.skin(Minecraft.getInstance().player.getId());
        assertNotNull(skin, "hero skin for the local player");
        assertEquals("pelvinor:textures/entity/obi_wan.png", skin.texture().toString());
        assertEquals(PlayerSkin.Model.WIDE, skin.model());
        // the skin reaches the player's renderer through a client mixin on AbstractClientPlayer.getSkin
        assertClientMixin("AbstractClientPlayerMixin");
    }

    @Test
    void aForcePushPosesTheOpenHandInThirdPerson() throws Exception {
        Play.run("play", "tick 10");
        Minecraft.getInstance().setScreen(null); // a story crawl may have opened
        Play.run("key key.pelvinor.quick_push");
        var local = Minecraft.getInstance().player;
        // A fresh model baked from the vanilla player layer; false picks the wide-arm model.
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        // The pose is taken at tickCount + 10, so the model is posed for an age ten ticks after
        // the push.
        ClientAnims.pose(model, local, local.tickCount + 10f);
        // xRot is in radians. Below -1 (about -57°) the left arm is raised forward.
        assertTrue(model.leftArm.xRot < -1f, "the push thrusts the open hand forward: " + model.leftArm.xRot);
        assertClientMixin("HumanoidModelMixin");
    }

    /** The stand-in applies no mixins: the hook that joins the code to the game is checked to be listed and to load. */
    private static void assertClientMixin(String name) throws Exception {
        var cfg = JsonParser.parseString(Launcher.text("pelvinor.mixins.json")).getAsJsonObject();
        // The name is matched with its quotes, so a longer name that contains it does not count.
        assertTrue(cfg.getAsJsonArray("client").toString().contains('"' + name + '"'), name + " listed");
        // Class.forName throws if no class of that name is in the config's package, which fails
        // the test.
        Class.forName(cfg.get("package").getAsString() + "." + name);
    }
}
