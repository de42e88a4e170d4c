// Stand-in for the Minecraft/NeoForge host: Minecraft.
package net.minecraft.client;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public IntegratedServer singleplayerServer;
    public ClientPacketListener connection;
    public boolean paused;
    public boolean running = true;
    public boolean hostOnClient;
    public long hostSeed;
    public Consumer<String> worldStarter = name -> {};
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final File gameDirectory = new File(".");
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final ToastComponent toasts = new ToastComponent();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    /**
     * A fixed timer whose partial tick is always 1; Minecraft's timer reports how far the current
     * frame lies between ticks.
     */
    private final DeltaTracker timer = DeltaTracker.ONE;
    private final ResourceManager resourceManager = new ResourceManager("assets");
    private final LevelStorageSource levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * A dead player gets no death screen in place of a null one, and no closing event follows
     * removed(), unlike Minecraft with NeoForge.
     */
    public void setScreen(Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        if (next != null) {
            ScreenEvent.Opening ev = ClientHooks.post(new ScreenEvent.Opening(screen, next));
            if (ev.isCanceled()) return;
            next = ev.getNewScreen();
        }
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) next.added();
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Runs only the tick events, camera setup, screen tick and sound tick; Minecraft's tick also
     * advances the level, player and input, and sets the camera up each frame instead.
     */
    public void tick() {
        ClientHooks.post(new ClientTickEvent.Pre());
        if (player != null) gameRenderer.getMainCamera().setup(level, player, !options.getCameraType().isFirstPerson(), options.getCameraType().isMirrored(), 1f);
        if (screen != null) screen.tick();
        soundManager.tick(paused);
        ClientHooks.post(new ClientTickEvent.Post());
    }

    /** The crosshair target: the nearest entity within the player's entity reach and before the first block, else that block within block reach, else a miss. */
    public void hostPick() {
        if (player == null || level == null) { hitResult = null; return; }
        HitResult block = player.pick(player.blockInteractionRange(), 1f, false);
        Vec3 eye = player.getEyePosition(1f), look = player.getViewVector(1f);
        double reach = player.entityInteractionRange();
        if (block.getType() != HitResult.Type.MISS) reach = Math.min(reach, block.getLocation().distanceTo(eye));
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, eye, eye.add(look.scale(reach)),
                player.getBoundingBox().expandTowards(look.scale(reach)).inflate(1), e -> !player.equals(e) && !e.isSpectator() && e.isPickable(), reach * reach);
        hitResult = entity != null ? entity : block;
    }

    public List<String> hostDrawScreen() {
        GuiGraphics g = new GuiGraphics(this, null);
        // Posts only the pre-render event, with the mouse at -1,-1; NeoForge also posts the
        // post-render event after the screen draws.
        if (screen != null && !ClientHooks.post(new ScreenEvent.Render.Pre(screen, g, -1, -1, 1f)).isCanceled()) screen.render(g, -1, -1, 1f);
        return g.drawn;
    }

    public List<String> hostDrawHud() {
        GuiGraphics g = new GuiGraphics(this, null);
        if (!options.hideGui) gui.render(g, timer);
        return g.drawn;
    }

    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public SoundManager getSoundManager() { return soundManager; }
    public MusicManager getMusicManager() { return musicManager; }
    public ToastComponent getToasts() { return toasts; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public DeltaTracker getTimer() { return timer; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public ClientPacketListener getConnection() { return connection; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public LevelStorageSource getLevelSource() { return levelSource; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }
    public boolean isPaused() { return paused; }
    public void stop() { running = false; }
    private final java.util.ArrayDeque<Runnable> tasks = new java.util.ArrayDeque<>();
    /**
     * Tasks always wait for hostRunTasks; Minecraft runs a task at once when it is executed on its
     * own thread outside another task.
     */
    public void execute(Runnable task) { tasks.add(task); }
    public void hostRunTasks() { for (Runnable t; (t = tasks.poll()) != null; ) t.run(); }
}
