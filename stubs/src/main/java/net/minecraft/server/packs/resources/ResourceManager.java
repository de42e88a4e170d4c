// Stand-in for the Minecraft/NeoForge host: ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final String root;

    public ResourceManager(String root) { this.root = root; }

    public Optional<Resource> getResource(ResourceLocation id) {
        // Looks only on the classpath under root, whereas the game searches its loaded resource
        // packs.
        return Optional.ofNullable(ResourceManager.class.getResource("/" + root + "/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
    }
}
