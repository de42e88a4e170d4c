/*
 * Draws extra geometry over a player for a fixed set of helmets and chestplates from this mod's
 * own item namespace. The constructor builds two name-keyed tables of AccessoryLayer instances,
 * one for helmets and one for chests, and fills each entry through its own build callback. Each
 * frame, render maps the head and chest items to set names through set. It then renders the
 * matching helmet layer followed by the matching chest layer; a slot with no match draws nothing.
 * Register adds a separate instance to each player renderer, so the tables are built once per
 * renderer, not per frame.
 */
package com.pelvinor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.client.render.entity.AccessoryLayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * One layer draws whichever accessory matches the equipped helmet and chest. Geometry is looked up
 * by the item id with its "_helmet" / "_chestplate" suffix removed.
 */
public class PlayerGearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Keyed by set name, the item path without its "_helmet" suffix; each value holds geometry
     * built once in the constructor.
     */
    private final Map<String, AccessoryLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> helmets
            = new HashMap<>();
    /**
     * Same scheme keyed by the path without "_chestplate"; a name may appear in both maps, as
     * "inquisitor" does, without clashing.
     */
    private final Map<String, AccessoryLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> chests
            = new HashMap<>();

    private static final AccessoryLayer.Anchor H = AccessoryLayer.Anchor.HEAD;
    private static final AccessoryLayer.Anchor B = AccessoryLayer.Anchor.BODY;

    public PlayerGearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        // Must be assigned before any helmet or chest call below, since those read it through
        // renderer() to construct each AccessoryLayer. The two maps already exist here because
        // their field initializers run right after super().
        parentRef = parent;
        // --- Helmets ---------------------------------------------------------------------------
        // Shared trooper shell, colored per set.
        for (String t : new String[]{"stormtrooper","snowtrooper","sandtrooper","death_trooper","scout","plastoid"}) {
            int base = t.equals("sandtrooper") ? 0xFFD6C6A8 : t.equals("death_trooper") ? 0xFF222226 : 0xFFEEEEEA;
            int dark = t.equals("death_trooper") ? 0xFF3A3A42 : 0xFF55595F;
            // Each loop pass declares fresh t, base and dark values, so every builder captures its
            // own set. The name checks inside run once, when helmet() invokes the builder, not
            // during rendering.
            helmet(t, l -> {
                l.box(H,-5.2f,-6.4f,-5.5f, 5.2f,-5.7f,-5.0f, base);                 // brow plate
                l.box(H,-1.5f,-2.5f,-5.7f, 1.5f,-0.8f,-5.0f, dark);                 // mouth plate
                l.box(H,-1.1f,-2.3f,-5.8f,-0.8f,-1.0f,-5.7f, 0xFF1C1D20);           // grille slots
                l.box(H,-0.15f,-2.3f,-5.8f,0.15f,-1.0f,-5.7f, 0xFF1C1D20);
                l.box(H, 0.8f,-2.3f,-5.8f, 1.1f,-1.0f,-5.7f, 0xFF1C1D20);
                l.box(H,-5.5f,-4.8f,-1.4f,-5.0f,-2.4f, 1.4f, base);                 // cheek left
                l.box(H, 5.0f,-4.8f,-1.4f, 5.5f,-2.4f, 1.4f, base);                 // cheek right
                l.box(H,-5.6f,-4.1f,-0.4f,-5.5f,-3.1f, 0.4f, 0xFF8A8E96);           // vent left
                l.box(H, 5.5f,-4.1f,-0.4f, 5.6f,-3.1f, 0.4f, 0xFF8A8E96);           // vent right
                // Stormtrooper, sandtrooper and plastoid keep only the shared parts; scout,
                // death_trooper and snowtrooper each add the extras below.
                if (t.equals("scout")) l.box(H,-4.8f,-4.8f,-5.6f, 4.8f,-3.6f,-5.0f, 0xFF16161A); // goggles
                if (t.equals("death_trooper")) {
                    l.glow(H,-3.2f,-4.9f,-5.2f,-2.4f,-4.3f,-5.05f, 0xFF50FF80);     // glowing lenses
                    l.glow(H, 2.4f,-4.9f,-5.2f, 3.2f,-4.3f,-5.05f, 0xFF50FF80);
                }
                if (t.equals("snowtrooper")) l.box(H,-5.4f,-1.2f,-4.0f,5.4f,1.2f,5.5f, 0xFFE8E8EC); // wide cheek sweep
            });
        }
        helmet("clone_trooper", l -> {
            l.box(H,-0.5f,-9.8f,-4.0f, 0.5f,-9.0f,4.0f, 0xFF2856AA);
            l.box(H,-5.4f,-4.8f,-1.6f,-5.0f,-2.2f,1.6f, 0xFFD8D8D4);
            l.box(H, 5.0f,-4.8f,-1.6f, 5.4f,-2.2f,1.6f, 0xFFD8D8D4);
            l.box(H,-4.0f,-5.6f,-5.4f, 4.0f,-5.1f,-5.0f, 0xFFECECE8);
        });
        helmet("mandalorian", l -> {
            l.box(H,-5.5f,-5.0f,-1.8f,-5.0f,-1.4f,1.8f, 0xFF9EA4AE);            // cheek plate left
            l.box(H, 5.0f,-5.0f,-1.8f, 5.5f,-1.4f,1.8f, 0xFF9EA4AE);            // cheek plate right
            l.box(H,-4.2f,-6.0f,-5.4f, 4.2f,-5.4f,-5.0f, 0xFFB0B6C0);           // brow band
        });
        helmet("boba_fett", l -> {
            l.box(H,-5.5f,-5.0f,-1.8f,-5.0f,-1.4f,1.8f, 0xFF4A6A48);
            l.box(H, 5.0f,-5.0f,-1.8f, 5.6f,-1.4f,1.8f, 0xFF4A6A48);
            l.box(H, 5.3f,-9.5f,-0.6f, 5.8f,-5.0f,0.0f, 0xFF3A3A3A);            // tall right ear
            l.box(H, 5.3f,-9.8f,-3.2f, 5.8f,-9.2f,0.0f, 0xFF3A3A3A);
            l.box(H,-2.0f,-9.3f,-3.0f,-0.5f,-9.0f,-1.5f, 0xFF6A5A40);           // stripe
        });
        helmet("vader", l -> {
            l.box(H,-6.2f,-2.0f,-3.8f, 6.2f,0.8f,6.2f, 0xFF121214);             // lower flare
            l.box(H,-2.0f,-2.6f,-5.7f, 2.0f,-1.6f,-5.0f, 0xFF36363E);           // face mask
            l.box(H,-1.4f,-1.6f,-5.7f, 1.4f,-0.6f,-5.0f, 0xFF36363E);
            l.box(H,-0.8f,-0.6f,-5.7f, 0.8f,0.2f,-5.0f, 0xFF36363E);
            l.box(H,-5.2f,-6.2f,-5.5f, 5.2f,-5.6f,-5.0f, 0xFF16161A);           // mask edge
            l.box(H,-0.6f,-5.6f,-5.6f, 0.6f,-2.6f,-5.0f, 0xFF16161A);
        });
        helmet("royal_guard", l -> {
            l.box(H,-3.5f,-11.5f,-3.5f, 3.5f,-9.0f,3.5f, 0xFFA01418);          // tall ridge
            l.box(H,-5.4f,-9.0f,-5.4f, 5.4f,1.0f,5.6f, 0xFFA8161A);             // crimson helm
            l.box(H,-3.0f,-5.4f,-5.6f, 3.0f,-4.4f,-5.3f, 0xFF140A0A);           // slit
        });
        helmet("rebel_pilot", l -> {
            l.box(H,-0.6f,-9.9f,-4.5f, 0.6f,-9.0f,3.5f, 0xFFDC6E1E);
            l.box(H,-4.6f,-6.2f,-5.5f, 4.6f,-3.6f,-5.0f, 0xFF1E2228);
            l.box(H,-1.8f,-1.6f,-5.6f, 1.8f,0.0f,-5.0f, 0xFF60646C);
            l.box(H,-5.4f,-4.0f,-1.0f,-5.0f,-2.0f,1.0f, 0xFFDC6E1E);
            l.box(H, 5.0f,-4.0f,-1.0f, 5.4f,-2.0f,1.0f, 0xFFDC6E1E);
        });
        helmet("temple_guard", l -> {
            l.box(H,-1.0f,-12.0f,-1.0f, 1.0f,-9.0f,1.0f, 0xFFC8A03C);
            l.box(H,-4.8f,-6.0f,-5.5f, 4.8f,-5.4f,-5.0f, 0xFFC8A03C);
        });
        helmet("inquisitor", l -> {
            l.box(H,-5.3f,-7.0f,-5.4f, 5.3f,-6.3f,-5.0f, 0xFF3A3A42);           // straight brow
            l.box(H,-1.0f,-9.8f,-4.0f, 1.0f,-9.0f,4.0f, 0xFF3A3A42);            // tall crest
        });

        // --- Chest plates ----------------------------------------------------------------------
        chest("jedi", l -> l.cape(0xFF5A3E26, 20.0f));
        chest("jedi_robes", l -> l.cape(0xFF4E3620, 21.0f));
        chest("sith", l -> l.cape(0xFF120E10, 21.0f));
        chest("inquisitor", l -> l.cape(0xFF1A1618, 16.0f));
        chest("royal_guard", l -> l.cape(0xFF9A1216, 22.0f));
        // The builder's chained result is discarded by the Consumer, so only what the calls add to
        // l matters.
        chest("vader", l -> l.cape(0xFF0C0C0E, 23.0f)
                .box(B,-2.4f,2.0f,-3.3f, 2.4f,5.0f,-2.6f, 0xFF36363E)
                .glow(B,-1.8f,2.6f,-3.45f,-1.0f,3.2f,-3.3f, 0xFFFF2020)
                .glow(B,-0.2f,2.6f,-3.45f, 0.6f,3.2f,-3.3f, 0xFF3080FF)
                .glow(B, 1.2f,3.8f,-3.45f, 1.8f,4.4f,-3.3f, 0xFF30FF60));
        chest("boba_fett", l -> l.box(B,-3.5f,0.0f,3.0f,3.5f,8.0f,6.0f, 0xFF4E6E4C)
                .box(B,-1.0f,-3.0f,4.0f,1.0f,0.5f,5.5f, 0xFF6A6A6A)
                .glow(B,-3.0f,8.0f,3.5f,-1.0f,9.0f,5.5f, 0xFFFF9020)
                .glow(B, 1.0f,8.0f,3.5f, 3.0f,9.0f,5.5f, 0xFFFF9020));
        chest("mandalorian", l -> l.box(B,-3.2f,0.5f,3.0f,3.2f,7.5f,5.2f, 0xFF9EA4AE)
                .glow(B,-2.6f,7.5f,3.4f,-1.0f,8.3f,4.8f, 0xFF60B0FF)
                .glow(B, 1.0f,7.5f,3.4f, 2.6f,8.3f,4.8f, 0xFF60B0FF));
        // Of the six shell sets only stormtrooper also has a chest entry, next to clone_trooper. A
        // snowtrooper, sandtrooper, death_trooper, scout or plastoid chestplate finds no key and
        // draws nothing on the body.
        chest("clone_trooper", l -> l.box(B,-3.0f,1.0f,3.0f,3.0f,6.5f,4.4f, 0xFFDCDCD8));
        chest("stormtrooper", l -> l.box(B,-3.0f,1.0f,3.0f,3.0f,7.0f,4.2f, 0xFFDCDCE0));
    }

    /**
     * Holds the renderer this layer was attached to, shared as parent by every AccessoryLayer
     * built in the constructor.
     */
    private RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parentRef;

    /**
     * Creates a layer on the parent renderer, lets the callback add its geometry, then stores it
     * under the name; a repeated name would replace the earlier layer.
     */
    private void helmet(String prefix, Consumer<AccessoryLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> build) {
        var layer = new AccessoryLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>(renderer());
        build.accept(layer);
        helmets.put(prefix, layer);
    }

    /**
     * Same steps as helmet, but the result goes into the chest map.
     */
    private void chest(String prefix, Consumer<AccessoryLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> build) {
        var layer = new AccessoryLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>(renderer());
        build.accept(layer);
        chests.put(prefix, layer);
    }

    private RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer() {
        return parentRef;
    }

    /** Item namespace + path suffix filter; null for armor outside our set (vanilla, modded). */
    private static String set(ItemStack s, String suffix) {
        // An empty slot yields null at once.
        if (s.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getItem());
        // Only ids in the pelvinor namespace whose path ends with the suffix qualify. For example,
        // pelvinor:vader_helmet with "_helmet" yields "vader", while a chestplate id or another
        // namespace's helmet yields null.
        if (!id.getNamespace().equals("pelvinor") || !id.getPath().endsWith(suffix)) return null;
        // A path that is only the suffix gives an empty string, which neither map holds, so
        // nothing is drawn.
        return id.getPath().substring(0, id.getPath().length() - suffix.length());
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buf, int light, AbstractClientPlayer p,
                       float limb, float limbAmt, float pt, float age, float yaw, float pitch) {
        String h = set(p.getItemBySlot(EquipmentSlot.HEAD), "_helmet");
        String c = set(p.getItemBySlot(EquipmentSlot.CHEST), "_chestplate");
        // Helmet geometry is rendered before chest geometry, each with the arguments the player
        // renderer passed in. The containsKey checks stop set names with no entry from reaching a
        // null lookup.
        if (h != null && helmets.containsKey(h))
            helmets.get(h).render(pose, buf, light, p, limb, limbAmt, pt, age, yaw, pitch);
        if (c != null && chests.containsKey(c))
            chests.get(c).render(pose, buf, light, p, limb, limbAmt, pt, age, yaw, pitch);
    }

    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Register {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers e) {
            for (PlayerSkin.Model model : e.getSkins()) {
                // Skin models whose renderer isn't a PlayerRenderer get no gear layer.
                if (e.getSkin(model) instanceof PlayerRenderer r) r.addLayer(new PlayerGearLayer(r));
            }
        }
    }
}
