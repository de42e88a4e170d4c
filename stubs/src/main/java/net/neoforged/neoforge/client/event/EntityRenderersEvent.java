// Stand-in for the Minecraft/NeoForge host: EntityRenderersEvent.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skins;
        private final EntityRendererProvider.Context context;

        public AddLayers(EntityRenderDispatcher dispatcher) {
            this.skins = dispatcher.playerRenderers;
            this.context = dispatcher.context();
        }

        public Set<PlayerSkin.Model> getSkins() { return skins.keySet(); }
        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model skin) { return skins.get(skin); }
        public EntityRendererProvider.Context getContext() { return context; }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public RegisterRenderers(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) { dispatcher.providers.put(type, provider); }
    }
}
