// Stand-in for the Minecraft/NeoForge host: EntityModelSet.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    private static final String[] PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "ear", "cloak", "jacket", "left_sleeve", "right_sleeve", "left_pants", "right_pants"};

    /**
     * The layer is ignored and the parts are empty, unlike Minecraft's geometry for each layer.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Map<String, ModelPart> children = new HashMap<>();
        for (String name : PARTS) children.put(name, new ModelPart(Map.of()));
        return new ModelPart(children);
    }
}
