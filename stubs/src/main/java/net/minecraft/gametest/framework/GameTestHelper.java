// Stand-in for the Minecraft/NeoForge host: GameTestHelper.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

public class GameTestHelper {
    record Delayed(long tick, Runnable task) {}
    final ServerLevel level;
    final BlockPos origin;
    final List<Delayed> delayed = new ArrayList<>();
    Runnable condition;
    Throwable lastRetry;
    long tick;
    boolean succeeded;
    Throwable error;
    public GameTestHelper(ServerLevel level, BlockPos origin) { this.level = level; this.origin = origin; }
    public ServerLevel getLevel() { return level; }
    /**
     * Offsets from the origin only, while the game's helper also turns the position by the
     * rotation of the test's structure.
     */
    public BlockPos absolutePos(BlockPos pos) { return origin.offset(pos.getX(), pos.getY(), pos.getZ()); }
    public Vec3 absoluteVec(Vec3 pos) { return pos.add(origin.getX(), origin.getY(), origin.getZ()); }
    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }
    public void setBlock(BlockPos pos, BlockState state) { level.setBlock(absolutePos(pos), state, 3); }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(absolutePos(pos)); }
    public <E extends Mob> E spawn(EntityType<E> type, BlockPos pos) { return spawn(type, Vec3.atBottomCenterOf(pos)); }
    // For an EntityType<?>: the Mob-bound overload above does not apply, so the caller's target type decides E.
    @SuppressWarnings("unchecked")
    public <E extends Entity> E spawn(EntityType<?> type, BlockPos pos, int... unused) { return (E) spawn(type, Vec3.atBottomCenterOf(pos)); }
    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        E entity = type.create(level);
        if (entity == null) throw new NullPointerException("Failed to create entity " + type);
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        Vec3 at = absoluteVec(pos);
        entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        level.addFreshEntity(entity);
        return entity;
    }
    /**
     * Returns a NeoForge fake ServerPlayer with a random UUID, where the game builds an anonymous
     * Player subclass.
     */
    public Player makeMockPlayer(GameType gameType) {
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(gameType);
        return player;
    }
    public void succeed() { if (!isDone()) succeeded = true; }
    public void fail(String message) { throw new GameTestAssertException(message); }
    public void fail(Throwable cause) { if (!isDone()) error = cause; }
    public void succeedWhen(Runnable condition) { this.condition = condition; }
    public void runAfterDelay(long ticks, Runnable task) { delayed.add(new Delayed(tick + ticks, task)); }
    public boolean isDone() { return succeeded || error != null; }
    public Throwable getError() { return error; }
    public void tick() {
        tick++;
        for (Delayed d : List.copyOf(delayed)) {
            if (isDone() || d.tick() > tick) continue;
            delayed.remove(d);
            try { d.task().run(); } catch (Throwable t) { fail(t); }
        }
        if (isDone() || condition == null) return;
        try { condition.run(); succeed(); } catch (GameTestAssertException e) { lastRetry = e; } catch (Throwable t) { fail(t); }
    }
    public void timeOut(int ticks) { fail(lastRetry != null ? lastRetry : new GameTestAssertException("Didn't succeed or fail within " + ticks + " ticks")); }
}
