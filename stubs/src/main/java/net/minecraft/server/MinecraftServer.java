// Stand-in for the Minecraft/NeoForge host: MinecraftServer.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private boolean running = true;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    public long hostSeed;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        addLevel(Level.OVERWORLD, false);
        addLevel(Level.NETHER, false);
        addLevel(Level.END, false);
    }

    public ServerLevel addLevel(ResourceKey<Level> key, boolean voidWorld) {
        ServerLevel l = new ServerLevel(this, key, voidWorld);
        levels.put(key, l);
        return l;
    }

    public void halt(boolean waitForShutdown) {
        if (!running) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public boolean isRunning() { return running; }
    /**
     * Ignores hasTimeLeft and runs exactly one host tick.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) { hostTick(); }

    public void hostTick() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel l : List.copyOf(levels.values())) l.hostTick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public int getTickCount() { return tickCount; }
    public Difficulty getDifficulty() { return difficulty; }
    /**
     * Ignores forced, while Minecraft refuses the change on a locked difficulty unless forced.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) { this.difficulty = difficulty; }
    /**
     * Always true here; Minecraft returns true only for the profile that owns a singleplayer
     * world.
     */
    public boolean isSingleplayerOwner(GameProfile profile) { return true; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    private final java.util.ArrayDeque<Runnable> queued = new java.util.ArrayDeque<>();
    private boolean inTask;
    /** Runs a task as the server thread's queue does: what it hands to execute runs after it. */
    public void hostRunTask(Runnable task) {
        boolean outer = inTask;
        inTask = true;
        try { task.run(); } finally { inTask = outer; }
        if (!outer) while (!queued.isEmpty()) hostRunTask(queued.poll());
    }
    public void execute(Runnable task) { if (inTask) queued.add(task); else task.run(); }
}
