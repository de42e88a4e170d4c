// Stand-in for the Minecraft/NeoForge host: LocalPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();
    public Entity hostVehicle;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /**
     * The message is printed to standard output instead of being shown in chat or the action bar.
     */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) { System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString()); }
    @Override
    public Entity getVehicle() { return hostVehicle; }
    @Override
    public boolean isPassenger() { return hostVehicle != null; }
    /** It stands for the console's server player in the entities both sides share (a vehicle's passengers). */
    @Override
    public boolean equals(Object o) { return o == this || o != null && o == PacketDistributor.serverPlayer; }
    @Override
    public int hashCode() { return PacketDistributor.serverPlayer == null ? super.hashCode() : PacketDistributor.serverPlayer.hashCode(); }
    /**
     * partialTick is ignored, unlike Minecraft, which blends with the previous tick's rotation.
     */
    public float getViewXRot(float partialTick) { return getXRot(); }
    public float getViewYRot(float partialTick) { return getYRot(); }
}
