// Stand-in for the Minecraft/NeoForge host: ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private GameType gameType = GameType.SURVIVAL;
    private final Set<ResourceLocation> knownRecipes = new HashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override
    public MinecraftServer getServer() { return server; }

    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        // Only creative mode gives flight, instant building and invulnerability here, whereas in
        // the game spectator mode also makes the player invulnerable and flying.
        getAbilities().instabuild = getAbilities().mayfly = getAbilities().invulnerable = type == GameType.CREATIVE;
        if (type != GameType.CREATIVE) getAbilities().flying = false;
        onUpdateAbilities();
        return true;
    }
    @Override
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override
    public boolean hasPermissions(int level) { return true; }
    /**
     * Always false here, while in the game it turns true once the player's connection has closed.
     */
    public boolean hasDisconnected() { return false; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int n = 0;
        // Only records the ids and counts the new ones, whereas the game also unlocks them in the
        // recipe book and tells the client.
        for (RecipeHolder<?> r : recipes) if (knownRecipes.add(r.id())) n++;
        return n;
    }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    /**
     * Prints to standard output instead of sending a chat packet to the client as the game does.
     */
    public void sendSystemMessage(Component message, boolean overlay) { hostPrint(overlay ? "actionbar" : "chat", message); }
    /** What this player is sent, on the console: tagged with his name unless he is the console's own player. */
    public void hostPrint(String kind, Component message) {
        ServerPlayer console = net.neoforged.neoforge.network.PacketDistributor.serverPlayer;
        System.out.println("[" + kind + (console == null || console == this ? "] " : " to " + getGameProfile().getName() + "] ") + message.getString());
    }
    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    @Override
    public void die(DamageSource source) {
        boolean was = dead;
        super.die(source);
        if (was || !dead) return;
        Entity by = source.getEntity();
        String cause = source.getMsgId() + (by == null ? "" : " by " + by.getName().getString());
        System.out.println("[host] " + getGameProfile().getName() + " died (" + cause + "): `respawn` brings them back");
        if (this == net.neoforged.neoforge.network.PacketDistributor.serverPlayer)
            net.minecraft.client.Minecraft.getInstance().setScreen(new net.minecraft.client.gui.screens.DeathScreen(Component.literal(cause), false));
    }

    /** The game makes a new player at respawn; the host brings this one back as that new one is: whole, unhurt, nothing on it. */
    public void hostRevive() {
        dead = false;
        stopRiding();
        deathTime = hurtTime = 0;
        removeAllEffects();
        setAbsorptionAmount(0);
        setRemainingFireTicks(0);
        fallDistance = 0;
        setDeltaMovement(Vec3.ZERO);
        stopUsingItem();
        setHealth(getMaxHealth());
    }

    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        teleportTo(to, x, y, z, Set.of(), yRot, xRot);
    }

    /** The player steps off what he rides before he is moved. */
    @Override
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<RelativeMovement> rel, float yRot, float xRot) {
        stopRiding();
        return super.teleportTo(to, x, y, z, rel, yRot, xRot);
    }

    @Override
    public Entity changeDimension(DimensionTransition t) {
        ResourceKey<Level> from = level().dimension();
        Entity e = super.changeDimension(t);
        if (e != null) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, t.newLevel().dimension()));
        return e;
    }
}
