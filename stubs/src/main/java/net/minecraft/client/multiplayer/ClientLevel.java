// Stand-in for the Minecraft/NeoForge host: ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), false);
        this.source = source;
    }

    /**
     * Rain and thunder levels are dropped here, unlike Minecraft, where they set the weather the
     * level reports.
     */
    public void setRainLevel(float level) {}
    public void setThunderLevel(float level) {}

    @Override public long getGameTime() { return source.getGameTime(); }
    @Override public long getDayTime() { return source.getDayTime(); }
    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }
    @Override public Entity getEntity(int id) { var p = net.minecraft.client.Minecraft.getInstance().player; return p != null && p.getId() == id ? p : source.getEntity(id); }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) { return source.getEntities(except, box, test); }
    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) { return source.getEntitiesOfClass(type, box, test); }
    @Override public List<? extends Player> players() { return source.players(); }
}
