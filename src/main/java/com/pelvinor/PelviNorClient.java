/*
 * Connects the mod's client-side visuals to the game at startup. During client setup it attaches
 * an "active" item property to each listed lightsaber item, so item models can tell an ignited
 * saber from an unlit one. During renderer registration it binds each listed mod entity type to a
 * renderer factory. Both handlers are static, keep no state and are driven by the mod event bus.
 * Renderers come in three styles: dedicated classes, shared classes given an enum kind, and
 * SkinnedHumanoidRenderer instances configured inline through chained accessory calls.
 */
package com.pelvinor;

import com.pelvinor.client.render.entity.AccessoryLayer;
import com.pelvinor.client.render.entity.AhsokaRenderer;
import com.pelvinor.client.render.entity.AtAtRenderer;
import com.pelvinor.client.render.entity.AtStRenderer;
import com.pelvinor.client.render.entity.BattleDroidRenderer;
import com.pelvinor.client.render.entity.BeastRenderers;
import com.pelvinor.client.render.entity.BlasterBoltRenderer;
import com.pelvinor.client.render.entity.BobaFettRenderer;
import com.pelvinor.client.render.entity.CitizenRenderer;
import com.pelvinor.client.render.entity.CraftRenderer;
import com.pelvinor.client.render.entity.DarthVaderRenderer;
import com.pelvinor.client.render.entity.ForceLightningRenderer;
import com.pelvinor.client.render.entity.GrievousRenderer;
import com.pelvinor.client.render.entity.ImperialTrooperRenderer;
import com.pelvinor.client.render.entity.JabbaRenderer;
import com.pelvinor.client.render.entity.JediBossRenderer;
import com.pelvinor.client.render.entity.MandalorianRenderer;
import com.pelvinor.client.render.entity.NpcRenderer;
import com.pelvinor.client.render.entity.ObiWanRenderer;
import com.pelvinor.client.render.entity.PalpatineRenderer;
import com.pelvinor.client.render.entity.R2D2Renderer;
import com.pelvinor.client.render.entity.RepublicStarfighterRenderer;
import com.pelvinor.client.render.entity.SithBossRenderer;
import com.pelvinor.client.render.entity.SkinnedHumanoidRenderer;
import com.pelvinor.client.render.entity.StormtrooperRenderer;
import com.pelvinor.client.render.entity.ThrownSaberRenderer;
import com.pelvinor.client.render.entity.TieFighterRenderer;
import com.pelvinor.client.render.entity.TurretRenderer;
import com.pelvinor.client.render.entity.YodaRenderer;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.ImperialTrooperEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;

import java.util.List;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Limiting both annotations to Dist.CLIENT means this class, and the renderer classes it
 * references, are never loaded on a dedicated server, which lacks the client rendering classes.
 * The subscriber targets the MOD bus because client setup and renderer registration are lifecycle
 * events fired there, not on the game bus.
 */
@Mod(value = "pelvinor", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class PelviNorClient {

    public PelviNorClient(ModContainer container) {
    }

    /**
     * Runs once while the client sets up. FMLClientSetupEvent is dispatched in parallel across
     * mods, so calling straight into shared vanilla registries such as ItemProperties from here
     * could race with other mods.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs this lambda later on the main thread, after parallel dispatch ends.
        // That is why every ItemProperties.register call sits inside it and not directly in the
        // handler.
        event.enqueueWork(() -> {
            // Register the "active" item property for lightsabers
            ItemProperties.register(ModItems.BLUE_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            // Every saber uses the same property id "pelvinor:active". Item model overrides
            // that test "active" rely on the property returning exactly 1.0 when ignited and 0.0
            // otherwise, so the value must stay at these two numbers.
            ItemProperties.register(ModItems.GREEN_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            // The lambda ignores level and entity, which the game may pass as null when the item
            // is drawn without a holder, such as in a GUI slot. The property therefore depends
            // only on the stack and is null-safe on those two arguments.
            ItemProperties.register(ModItems.RED_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            // Properties are stored per item. Each saber needs its own register call here, even
            // though the id and the lambda are identical, or its model cannot read the "active"
            // value.
            ItemProperties.register(ModItems.PURPLE_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            ItemProperties.register(ModItems.YELLOW_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            ItemProperties.register(ModItems.WHITE_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            ItemProperties.register(ModItems.DARKSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            // Double-bladed and crossguard sabers use the same 1.0/0.0 predicate as single blades.
            // Any difference in how they look when ignited has to come from their item models,
            // because this property only reports isActive.
            ItemProperties.register(ModItems.DOUBLE_RED_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            ItemProperties.register(ModItems.DOUBLE_BLUE_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            ItemProperties.register(ModItems.CROSSGUARD_RED_LIGHTSABER.get(),
                    ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                    (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            // The remaining sabers share an identical registration, so adding one only needs a new
            // entry in this list. List.of throws NullPointerException if any entry is null, so
            // each ModItems field named here must be initialised before this runs.
            for (var saber : List.of(
                    ModItems.BLACK_LIGHTSABER,
                    ModItems.SHOTO_BLUE_LIGHTSABER,
                    ModItems.SHOTO_GREEN_LIGHTSABER,
                    ModItems.JARKAI_BLUE_LIGHTSABER,
                    ModItems.JARKAI_WHITE_LIGHTSABER,
                    ModItems.JARKAI_RED_LIGHTSABER)) {
                // saber is a registry holder, and .get() resolves it to the Item. This only works
                // once item registration has finished, as it has by client setup.
                ItemProperties.register(saber.get(),
                        ResourceLocation.fromNamespaceAndPath("pelvinor", "active"),
                        (stack, level, entity, seed) -> LightsaberItem.isActive(stack) ? 1.0f : 0.0f);
            }
        });
    }

    /**
     * Each call stores a provider keyed by entity type. The game later calls that provider with an
     * EntityRendererProvider.Context, named c below, whenever it builds renderers, including after
     * resource reloads. Because entries are keyed by type, the order of these calls does not
     * matter, and registering the same type twice keeps only the last provider.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // A constructor reference such as BlasterBoltRenderer::new fits the provider interface
        // only if the class has a constructor that takes the Context alone. Renderers that need
        // more arguments are wrapped in a lambda further down.
        event.registerEntityRenderer(ModEntities.BLASTER_BOLT.get(), BlasterBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.THROWN_SABER.get(), ThrownSaberRenderer::new);
        event.registerEntityRenderer(ModEntities.FORCE_LIGHTNING.get(), ForceLightningRenderer::new);
        event.registerEntityRenderer(ModEntities.AT_AT.get(), AtAtRenderer::new);
        event.registerEntityRenderer(ModEntities.AT_ST.get(), AtStRenderer::new);
        event.registerEntityRenderer(ModEntities.DEFENSE_TURRET.get(), TurretRenderer::new);
        event.registerEntityRenderer(ModEntities.STORMTROOPER.get(), StormtrooperRenderer::new);
        event.registerEntityRenderer(ModEntities.BATTLE_DROID.get(), BattleDroidRenderer::new);
        event.registerEntityRenderer(ModEntities.MANDALORIAN.get(), MandalorianRenderer::new);
        event.registerEntityRenderer(ModEntities.SITH_BOSS.get(), SithBossRenderer::new);
        event.registerEntityRenderer(ModEntities.JEDI_BOSS.get(), JediBossRenderer::new);
        event.registerEntityRenderer(ModEntities.YODA.get(), YodaRenderer::new);
        event.registerEntityRenderer(ModEntities.DARTH_VADER.get(), DarthVaderRenderer::new);
        event.registerEntityRenderer(ModEntities.PALPATINE.get(), PalpatineRenderer::new);
        event.registerEntityRenderer(ModEntities.BOBA_FETT.get(), BobaFettRenderer::new);
        event.registerEntityRenderer(ModEntities.OBI_WAN.get(), ObiWanRenderer::new);
        event.registerEntityRenderer(ModEntities.AHSOKA.get(), AhsokaRenderer::new);
        event.registerEntityRenderer(ModEntities.R2D2.get(), R2D2Renderer::new);
        event.registerEntityRenderer(ModEntities.REPUBLIC_STARFIGHTER.get(), RepublicStarfighterRenderer::new);
        event.registerEntityRenderer(ModEntities.TIE_FIGHTER.get(), TieFighterRenderer::new);
        event.registerEntityRenderer(ModEntities.CITIZEN.get(), CitizenRenderer::new);
        // Vehicles share one renderer.
        event.registerEntityRenderer(ModEntities.FALCON.get(), CraftRenderer::new);
        // CraftRenderer::new is called separately for each craft type, so each vehicle type gets
        // its own renderer instance of the shared class. No argument tells the vehicles apart
        // here.
        event.registerEntityRenderer(ModEntities.A_WING.get(), CraftRenderer::new);
        event.registerEntityRenderer(ModEntities.Y_WING.get(), CraftRenderer::new);
        event.registerEntityRenderer(ModEntities.TIE_INTERCEPTOR.get(), CraftRenderer::new);
        event.registerEntityRenderer(ModEntities.NABOO_N1.get(), CraftRenderer::new);
        event.registerEntityRenderer(ModEntities.SLAVE_ONE.get(), CraftRenderer::new);
        event.registerEntityRenderer(ModEntities.SNOWSPEEDER.get(), CraftRenderer::new);
        event.registerEntityRenderer(ModEntities.SPEEDER_BIKE.get(), CraftRenderer::new);
        event.registerEntityRenderer(ModEntities.PODRACER.get(), CraftRenderer::new);
        // Ally NPCs (shared renderer, given their kind).
        event.registerEntityRenderer(ModEntities.ANAKIN.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.ANAKIN));
        event.registerEntityRenderer(ModEntities.HAN_SOLO.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.HAN_SOLO));
        // JABBA uses its own renderer class, not NpcRenderer with a Kind.
        event.registerEntityRenderer(ModEntities.JABBA.get(), JabbaRenderer::new);
        // Skinned humanoids dressed with accessory boxes, glows and capes.
        event.registerEntityRenderer(ModEntities.DARTH_MAUL.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "darth_maul", 1.02f, p -> {
                    // horn is a local constant reused by all six head boxes, so they all get the
                    // same final int argument. Editing it once changes them together.
                    final int horn = 0xFFD8C8A0;
                    // The head boxes come in mirrored pairs. The first box's first and fourth
                    // floats, -3.2 and -2.4, become 2.4 and 3.2 in the second box by negating and
                    // swapping them, while the other four floats stay the same. Keep this pattern
                    // when editing one side, or the pair stops matching.
                    p.box(AccessoryLayer.Anchor.HEAD, -3.2f, -9.6f, -2.5f, -2.4f, -8.0f, -1.7f, horn)
                     .box(AccessoryLayer.Anchor.HEAD,  2.4f, -9.6f, -2.5f,  3.2f, -8.0f, -1.7f, horn)
                     .box(AccessoryLayer.Anchor.HEAD, -1.4f,-10.2f, -1.2f, -0.6f, -8.0f, -0.4f, horn)
                     .box(AccessoryLayer.Anchor.HEAD,  0.6f,-10.2f, -1.2f,  1.4f, -8.0f, -0.4f, horn)
                     .box(AccessoryLayer.Anchor.HEAD, -3.2f, -9.4f,  0.8f, -2.4f, -8.0f,  1.6f, horn)
                     .box(AccessoryLayer.Anchor.HEAD,  2.4f, -9.4f,  0.8f,  3.2f, -8.0f,  1.6f, horn)
                     .box(AccessoryLayer.Anchor.BODY, -4.5f, 10.0f, -2.5f, 4.5f, 20.0f, 2.5f, 0xFF141214)
                     .cape(0xFF101010, 20.0f);
                }));
        // Builder calls chain in any order here. Dooku calls cape first and then box, while Darth
        // Maul calls cape last.
        event.registerEntityRenderer(ModEntities.COUNT_DOOKU.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "count_dooku", 1.04f, p -> {
                    // The cape's second argument is 22.0f here, against 20.0f for Darth Maul.
                    p.cape(0xFF3A2418, 22.0f)
                     .box(AccessoryLayer.Anchor.BODY, -3.0f, 0.2f, -2.6f, 3.0f, 1.0f, -2.2f, 0xFFC0C0C8)
                     .box(AccessoryLayer.Anchor.BODY, -4.4f, 11.0f, -2.4f, 4.4f, 20.0f, 2.4f, 0xFF2C221E);
                }));
        event.registerEntityRenderer(ModEntities.JANGO_FETT.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "jango_fett", 1.0f, p -> {
                    // GLOW feeds both glow calls below. Their first and fourth floats run -3.0 to
                    // -1.0 and 1.0 to 3.0, the same mirror pattern as Darth Maul's horns.
                    final int GLOW = 0xFFFF9020;
                    // glow is a separate builder method from box with the same argument shape: an
                    // anchor, six floats and an int. It chains the same way.
                    p.box(AccessoryLayer.Anchor.HEAD, -4.4f, -8.5f, -4.4f, 4.4f, -6.0f, 4.4f, 0xFF96A6B6)
                     .box(AccessoryLayer.Anchor.HEAD,  4.0f, -8.0f, -1.0f, 5.0f, -2.0f, 0.0f, 0xFF3A3A40)
                     .box(AccessoryLayer.Anchor.HEAD,  4.2f,-11.0f, -0.5f, 4.8f, -8.0f, 0.0f, 0xFF3A3A40)
                     .box(AccessoryLayer.Anchor.BODY, -3.5f,  0.0f,  2.0f, 3.5f,  8.0f, 4.5f, 0xFFA8B4C0)
                     .box(AccessoryLayer.Anchor.BODY, -1.0f, -2.5f,  3.0f, 1.0f,  1.0f, 4.0f, 0xFF4A4A50)
                     .glow(AccessoryLayer.Anchor.BODY, -3.0f, 8.0f, 2.6f, -1.0f, 9.0f, 4.2f, GLOW)
                     .glow(AccessoryLayer.Anchor.BODY,  1.0f, 8.0f, 2.6f,  3.0f, 9.0f, 4.2f, GLOW);
                }));
        event.registerEntityRenderer(ModEntities.TUSKEN_RAIDER.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "tusken_raider", 1.0f, p -> {
                    // Three constants are declared on one line. WRAP is shared by three head
                    // boxes, while CLOAK and BONE are each used by a single box.
                    final int WRAP = 0xFF8A6A48, CLOAK = 0xFFA8906A, BONE = 0xFF6E6E72;
                    // The two RIGHT_ARM boxes meet end to end. The first box's third and sixth
                    // floats span -12.0 to 8.0, a length of 20, and the second box spans -14.0 to
                    // -12.0, so they touch at -12.0.
                    p.box(AccessoryLayer.Anchor.HEAD, -1.0f,-10.0f, -1.0f, 1.0f, -8.0f, 1.0f, WRAP)
                     .box(AccessoryLayer.Anchor.HEAD, -3.5f, -9.2f, -0.5f,-2.5f, -8.0f, 0.5f, WRAP)
                     .box(AccessoryLayer.Anchor.HEAD,  2.5f, -9.2f, -0.5f, 3.5f, -8.0f, 0.5f, WRAP)
                     .box(AccessoryLayer.Anchor.HEAD, -1.2f, -3.0f, -5.0f, 1.2f,  0.0f,-4.0f, BONE)
                     .box(AccessoryLayer.Anchor.BODY, -4.4f, 10.0f, -2.4f, 4.4f, 22.0f, 2.4f, CLOAK)
                     .box(AccessoryLayer.Anchor.RIGHT_ARM, -1.6f, 9.0f,-12.0f,-0.6f,10.0f, 8.0f, 0xFF5A4028)
                     .box(AccessoryLayer.Anchor.RIGHT_ARM, -2.1f, 8.0f,-14.0f,-0.1f,11.0f,-12.0f, 0xFF8A8A90);
                }));
        // Super battle droid: bulkier armored body, darker chest plate, arm
        // plating and a red glow on the right arm.
        event.registerEntityRenderer(ModEntities.SUPER_BATTLE_DROID.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "super_battle_droid", 1.1f, p -> {
                    // D is reused by the body box and both arm boxes, DEEP by one box, and OPT
                    // only by the glow call.
                    final int D = 0xFF424C5C, DEEP = 0xFF5A6678, OPT = 0xFFFF3020;
                    // The two arm boxes mirror each other. RIGHT_ARM runs -3.6 to 1.6 in its first
                    // and fourth floats, while LEFT_ARM runs -1.6 to 3.6.
                    p.box(AccessoryLayer.Anchor.BODY, -5.5f, 0.0f, -3.5f, 5.5f, 8.0f, 3.5f, D)
                     .box(AccessoryLayer.Anchor.BODY, -3.5f, 1.0f, -3.8f, 3.5f, 6.0f, -3.4f, DEEP)
                     // arm cannons
                     .box(AccessoryLayer.Anchor.RIGHT_ARM, -3.6f, -2.5f, -2.6f, 1.6f, 4.0f, 2.6f, D)
                     .box(AccessoryLayer.Anchor.LEFT_ARM,  -1.6f, -2.5f, -2.6f, 3.6f, 4.0f, 2.6f, D)
                     .box(AccessoryLayer.Anchor.RIGHT_ARM, -3.4f,  5.0f, -3.0f, 1.4f,10.0f,-2.2f, 0xFF1E2228)
                     .glow(AccessoryLayer.Anchor.RIGHT_ARM, -1.4f, 9.0f,-3.2f,-0.6f,10.0f,-3.0f, OPT);
                }));
        // Ewok: small figure with a hood, ears and a spear.
        event.registerEntityRenderer(ModEntities.EWOK.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "ewok", 0.55f, p -> {
                    // 0.55f is the smallest third argument among these humanoids, about half the
                    // 1.0f most others pass. FUR is used by only one box.
                    final int FUR = 0xFF8A4A30;
                    // The RIGHT_ARM pair repeats the Tusken Raider layout with a longer first box.
                    // It spans -16.0 to 8.0, a length of 24 against 20, and the second box spans
                    // -18.0 to -16.0, so the two meet at -16.0.
                    p.box(AccessoryLayer.Anchor.HEAD, -4.4f, -8.8f, -3.6f, 4.4f, -4.5f, 4.6f, FUR)
                     .box(AccessoryLayer.Anchor.HEAD, -4.0f,-10.5f, -1.0f,-2.4f, -8.6f, 1.0f, 0xFF704C2E)
                     .box(AccessoryLayer.Anchor.HEAD,  2.4f,-10.5f, -1.0f, 4.0f, -8.6f, 1.0f, 0xFF704C2E)
                     .box(AccessoryLayer.Anchor.RIGHT_ARM, -1.6f, 9.0f,-16.0f,-0.6f,10.0f, 8.0f, 0xFF7A5A34)
                     .box(AccessoryLayer.Anchor.RIGHT_ARM, -2.0f, 8.6f,-18.0f,-0.2f,10.4f,-16.0f, 0xFF8A8A90);
                }));
        // GENERAL_GRIEVOUS has its own renderer class and needs no kind or accessory setup here.
        event.registerEntityRenderer(ModEntities.GENERAL_GRIEVOUS.get(), GrievousRenderer::new);
        // Imperial trooper variants share ImperialTrooperRenderer, given their kind.
        event.registerEntityRenderer(ModEntities.DEATH_TROOPER.get(), c -> new ImperialTrooperRenderer(c, ImperialTrooperEntity.Kind.DEATH));
        // These four registrations differ only in entity type and Kind. A new trooper variant
        // needs both a matching Kind value and a line of its own.
        event.registerEntityRenderer(ModEntities.TROOPER_COMMANDER.get(), c -> new ImperialTrooperRenderer(c, ImperialTrooperEntity.Kind.COMMANDER));
        event.registerEntityRenderer(ModEntities.PURGE_TROOPER.get(), c -> new ImperialTrooperRenderer(c, ImperialTrooperEntity.Kind.PURGE));
        event.registerEntityRenderer(ModEntities.INCINERATOR_TROOPER.get(), c -> new ImperialTrooperRenderer(c, ImperialTrooperEntity.Kind.INCINERATOR));
        // Imperial officer cap, and the engineer's helmet, visor, pack and light.
        event.registerEntityRenderer(ModEntities.IMPERIAL_OFFICER.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "imperial_officer", 1.0f, p ->
                        p.box(AccessoryLayer.Anchor.HEAD, -4.4f, -9.2f, -4.4f, 4.4f, -7.6f, 4.4f, 0xFF5E6258)
                         .box(AccessoryLayer.Anchor.HEAD, -4.4f, -8.0f, -5.6f, 4.4f, -7.6f,-4.4f, 0xFF1A1A1C)));
        // Like the officer above, the configurer is an expression lambda, so the whole chain is a
        // single expression. Switch to a block body, as in other entries, if local constants are
        // needed.
        event.registerEntityRenderer(ModEntities.IMPERIAL_ENGINEER.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "imperial_engineer", 1.0f, p ->
                        p.box(AccessoryLayer.Anchor.HEAD, -4.5f, -8.8f, -4.5f, 4.5f, -1.0f, 4.5f, 0xFF1A1A1E)
                         .box(AccessoryLayer.Anchor.HEAD, -3.6f, -5.4f, -4.7f, 3.6f, -3.8f,-4.5f, 0xFF384050)
                         .box(AccessoryLayer.Anchor.BODY, -3.0f, 1.0f, 2.0f, 3.0f, 6.0f, 3.2f, 0xFF3A3A40)
                         .glow(AccessoryLayer.Anchor.BODY, 1.0f, 5.0f,-2.3f, 2.0f, 6.0f,-2.1f, 0xFF3CC85A)));
        // Clone trooper: white helmet with a crest and dark visor, chest plate
        // and shoulder plates.
        event.registerEntityRenderer(ModEntities.CLONE_TROOPER.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "clone_trooper", 1.0f, p -> {
                    // ARMOR is used twice, DARK four times, across helmet crest, chest stripe and
                    // both shoulders, and CHAIN twice. Changing DARK therefore affects all four
                    // places.
                    final int ARMOR = 0xFFECECE8, DARK = 0xFF2856AA, CHAIN = 0xFFD8D8D4;
                    // The helmet side pieces mirror each other at -4.8 to -4.4 and 4.4 to 4.8 in
                    // the first and fourth floats. The shoulder boxes mirror at -3.4 to 1.4 and
                    // -1.4 to 3.4.
                    p.box(AccessoryLayer.Anchor.HEAD, -4.4f, -8.6f, -4.4f, 4.4f, -4.6f, 4.4f, ARMOR)
                     .box(AccessoryLayer.Anchor.HEAD, -0.5f, -9.2f, -3.5f, 0.5f, -8.6f, 3.5f, DARK)
                     // visor slit: dark band across the front at eye line
                     .box(AccessoryLayer.Anchor.HEAD, -3.6f, -5.2f, -4.7f, 3.6f, -4.4f,-4.4f, 0xFF141416)
                     .box(AccessoryLayer.Anchor.HEAD, -0.6f, -4.4f, -4.7f, 0.6f, -1.6f,-4.4f, 0xFF141416)
                     // helmet side pieces
                     .box(AccessoryLayer.Anchor.HEAD, -4.8f, -4.6f, -2.0f,-4.4f, -2.0f, 2.0f, CHAIN)
                     .box(AccessoryLayer.Anchor.HEAD,  4.4f, -4.6f, -2.0f, 4.8f, -2.0f, 2.0f, CHAIN)
                     .box(AccessoryLayer.Anchor.BODY, -3.8f, 0.6f, -2.5f, 3.8f, 5.2f, -2.1f, ARMOR)
                     .box(AccessoryLayer.Anchor.BODY, -0.8f, 0.6f, -2.6f, 0.8f, 5.2f, -2.5f, DARK)
                     .box(AccessoryLayer.Anchor.RIGHT_ARM, -3.4f, -2.4f, -2.4f, 1.4f, 1.0f, 2.4f, DARK)
                     .box(AccessoryLayer.Anchor.LEFT_ARM, -1.4f, -2.4f, -2.4f, 3.4f, 1.0f, 2.4f, DARK);
                }));
        // LEIA sits apart from the other ally NPCs, but since registrations are keyed by type, its
        // position in this method has no effect.
        event.registerEntityRenderer(ModEntities.LEIA.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.LEIA));
        // Fallen Anakin: dark cape, hood, mask with glowing eyes and a robe.
        event.registerEntityRenderer(ModEntities.FALLEN_ANAKIN.get(), c ->
                new SkinnedHumanoidRenderer<>(c, "fallen_anakin", 1.0f, p -> {
                    // R and HAIR hold the same value under two names, so the mask sides and the
                    // hair box currently match. Editing only one of them separates the two.
                    final int C = 0xFF0C0A0C, R = 0xFF120E10, HAIR = 0xFF120E10;
                    // The two glow calls mirror each other at -2.0 to -1.0 and 1.0 to 2.0 in the
                    // first and fourth floats. Both share third and sixth values of -4.03 and
                    // -4.01, a depth of only 0.02.
                    p.cape(C, 22.0f)
                     .box(AccessoryLayer.Anchor.HEAD, -4.6f, -8.8f, -3.8f, 4.6f, -6.6f, 4.6f, HAIR)
                     // dark mask: side pieces + amber eye slits on the face
                     .box(AccessoryLayer.Anchor.HEAD, -4.6f, -6.6f, -1.5f,-4.2f, 0.0f, 4.6f, R)
                     .box(AccessoryLayer.Anchor.HEAD,  4.2f, -6.6f, -1.5f, 4.6f, 0.0f, 4.6f, R)
                     .glow(AccessoryLayer.Anchor.HEAD, -2.0f, -5.0f,-4.03f,-1.0f,-4.0f,-4.01f, 0xFFFFC020)
                     .glow(AccessoryLayer.Anchor.HEAD,  1.0f, -5.0f,-4.03f, 2.0f,-4.0f,-4.01f, 0xFFFFC020)
                     // black robe over the torso
                     .box(AccessoryLayer.Anchor.BODY, -4.5f, 10.0f, -2.5f, 4.5f, 21.0f, 2.5f, 0xFF0E0C0E);
                }));
        // Beasts.
        event.registerEntityRenderer(ModEntities.RANCOR.get(), BeastRenderers.Rancor::new);
        // Each beast uses a nested class of BeastRenderers whose constructor takes the Context
        // alone, so a plain constructor reference works.
        event.registerEntityRenderer(ModEntities.WAMPA.get(), BeastRenderers.Wampa::new);
        event.registerEntityRenderer(ModEntities.DROIDEKA.get(), BeastRenderers.Droideka::new);
        event.registerEntityRenderer(ModEntities.TAUNTAUN.get(), BeastRenderers.Tauntaun::new);
        event.registerEntityRenderer(ModEntities.REEK.get(), BeastRenderers.Reek::new);
        event.registerEntityRenderer(ModEntities.ACKLAY.get(), BeastRenderers.Acklay::new);
        event.registerEntityRenderer(ModEntities.NEXU.get(), BeastRenderers.Nexu::new);
        event.registerEntityRenderer(ModEntities.VARACTYL.get(), BeastRenderers.Varactyl::new);
        event.registerEntityRenderer(ModEntities.FATHIER.get(), BeastRenderers.Fathier::new);
        event.registerEntityRenderer(ModEntities.BANTHA.get(), BeastRenderers.Bantha::new);
        // More ally NPCs on the shared NpcRenderer, given their kind.
        event.registerEntityRenderer(ModEntities.LUKE.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.LUKE));
        event.registerEntityRenderer(ModEntities.PADME.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.PADME));
        event.registerEntityRenderer(ModEntities.C3PO.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.C3PO));
        event.registerEntityRenderer(ModEntities.MACE_WINDU.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.MACE_WINDU));
        event.registerEntityRenderer(ModEntities.CHEWBACCA.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.CHEWBACCA));
        event.registerEntityRenderer(ModEntities.WOOKIEE.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.WOOKIEE));
        event.registerEntityRenderer(ModEntities.YOUNGLING.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.YOUNGLING));
        event.registerEntityRenderer(ModEntities.BARTENDER.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.BARTENDER));
        // An entity type left out of this method gets no renderer provider from this class.
        event.registerEntityRenderer(ModEntities.BOUNTY_BROKER.get(), c -> new NpcRenderer(c, AllyNpcEntity.Kind.BOUNTY_BROKER));
    }
}
