// Stand-in for the Minecraft/NeoForge host: the launcher that loads the mod and plays a singleplayer world from a console.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.commands.CommandSourceStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.lwjgl.glfw.GLFW;

public final class Launcher {
    public static IEventBus modBus;
    public static IntegratedServer server;
    public static ServerPlayer player;
    public static String modId = "", version = "";
    private static final Map<ServerPlayer, Set<String>> held = new HashMap<>();
    private static boolean loaded;

    public static void main(String[] args) throws IOException {
        load();
        for (String a : args) if (a.equals("play")) play();
        console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** NeoForge's part: the buses, the mod classes, registration and the setup events; then the title screen. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = Dist.CLIENT;
        String toml = text("META-INF/neoforge.mods.toml");
        modId = tomlValue(toml, "modId");
        version = tomlValue(toml, "version");
        ModContainer container = new ModContainer(IModInfo.of(modId, tomlValue(toml, "displayName"), version, null));
        ModList.get().add(container);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> classes = modClasses();
        classes.stream().filter(c -> c.isAnnotationPresent(Mod.class))
                .sorted(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0))
                .forEach(c -> construct(c, container));
        for (Class<?> c : classes) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s != null && List.of(s.value()).contains(Dist.CLIENT)) subscribe(c);
        }
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.SOUND_EVENT, Registries.BLOCK,
                Registries.ENTITY_TYPE, Registries.ARMOR_MATERIAL, Registries.ITEM));
        for (var f : Registries.class.getFields())
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class) {
                try {
                    @SuppressWarnings("unchecked") var k = (ResourceKey<? extends Registry<?>>) f.get(null);
                    if (!order.contains(k)) order.add(k);
                } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            }
        Objects.requireNonNull(Items.AIR); // the game's own blocks and items are registered before the mod's, as its bootstrap does
        for (var k : order) modBus.post(new RegisterEvent(k));
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers(mc.getEntityRenderDispatcher()));
        mc.getEntityRenderDispatcher().hostCreateRenderers();
        modBus.post(new EntityRenderersEvent.AddLayers(mc.getEntityRenderDispatcher()));
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new RegisterGuiLayersEvent(mc.gui.layerManager.layers));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterItemDecorationsEvent());
        modBus.post(new RegisterDimensionSpecialEffectsEvent());
        mc.worldStarter = name -> play();
        System.out.println("[host] loaded " + modId + " " + version);
        mc.setScreen(new TitleScreen());
    }

    /** The game's part: the integrated server starts with a level per dimension file, and the player joins. */
    public static synchronized void play() {
        if (player != null) return;
        startServer();
        if (!server.isRunning()) { System.out.println("[host] the server has stopped"); return; }
        Minecraft mc = Minecraft.getInstance();
        // The id hashes the bare name, where the game's offline ids hash OfflinePlayer: and the
        // name, so the two differ.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new ServerPlayer(server, server.overworld(), profile);
        // Always spawns at 0.5, 64, 0.5 in the overworld, where the game uses the world spawn
        // point.
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().hostJoin(player);
        // Commands typed on the client run straight through the console, where the game sends them
        // to the server as packets.
        LocalPlayer local = new LocalPlayer(new ClientLevel(player.level()), profile, new ClientPacketListener(cmd -> run("/" + cmd)));
        local.setId(player.getId());
        mc.level = (ClientLevel) local.level();
        mc.player = local;
        mc.connection = local.connection;
        PacketDistributor.serverPlayer = player;
        PacketDistributor.clientPlayer = local;
        held.put(player, new TreeSet<>());
        sync();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
        mc.setScreen(null);
        System.out.println("[host] " + profile.getName() + " joined " + player.level().dimension().location());
    }

    /** The integrated server starts, with a level per dimension file the mods ship, on the biome the file names. */
    public static synchronized void startServer() {
        if (server != null) return;
        load();
        Path dir;
        try { dir = Files.createTempDirectory("pelvinor-world"); } catch (IOException e) { throw new IllegalStateException(e); }
        server = new IntegratedServer(dir);
        server.hostSeed = Minecraft.getInstance().hostSeed;
        loadWorldgen();
        Registry<Biome> biomes = BuiltInRegistries.byKey(Registries.BIOME);
        for (String name : resources("data")) {
            Matcher m = Pattern.compile("([^/]+)/dimension/(.+)\\.json").matcher(name);
            if (!m.matches()) continue;
            JsonObject settings = JsonParser.parseString(text("data/" + name)).getAsJsonObject()
                    .getAsJsonObject("generator").getAsJsonObject("settings");
            // Only the layers list decides void or not; the game builds whichever generator the
            // file's type names.
            boolean voidWorld = settings == null || settings.getAsJsonArray("layers").isEmpty();
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)));
            server.addLevel(dimension, voidWorld);
            if (settings == null || !settings.has("biome")) continue;
            ResourceKey<Biome> biome = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(settings.get("biome").getAsString()));
            if (biomes.get(biome) != null) server.getLevel(dimension).hostSetBiome(new Holder.Reference<>(biome, biomes.get(biome)));
        }
        Minecraft mc = Minecraft.getInstance();
        mc.singleplayerServer = server;
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** The data packs' placed features (through their configured features), then the biomes that list them, into their registries. */
    private static void loadWorldgen() {
        Registry<PlacedFeature> placed = BuiltInRegistries.byKey(Registries.PLACED_FEATURE);
        Registry<Biome> biomes = BuiltInRegistries.byKey(Registries.BIOME);
        for (String kind : List.of("placed_feature", "biome")) for (String name : resources("data")) {
            Matcher m = Pattern.compile("([^/]+)/worldgen/" + kind + "/(.+)\\.json").matcher(name);
            if (!m.matches()) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2));
            JsonObject json = JsonParser.parseString(text("data/" + name)).getAsJsonObject();
            if (kind.equals("placed_feature")) {
                ResourceLocation configured = ResourceLocation.parse(json.get("feature").getAsString());
                String type = JsonParser.parseString(text("data/" + configured.getNamespace() + "/worldgen/configured_feature/"
                        + configured.getPath() + ".json")).getAsJsonObject().get("type").getAsString();
                List<PlacedFeature.Modifier> placement = new ArrayList<>();
                for (var e : json.getAsJsonArray("placement")) placement.add(placement(e.getAsJsonObject()));
                placed.register(id, new PlacedFeature(BuiltInRegistries.FEATURE.get(ResourceLocation.parse(type)), placement));
            } else {
                List<List<Holder<PlacedFeature>>> steps = new ArrayList<>();
                for (var step : json.getAsJsonArray("features")) {
                    List<Holder<PlacedFeature>> features = new ArrayList<>();
                    for (var f : step.getAsJsonArray()) {
                        ResourceKey<PlacedFeature> key = ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.parse(f.getAsString()));
                        features.add(new Holder.Reference<>(key, placed.get(key)));
                    }
                    steps.add(features);
                }
                biomes.register(id, new Biome(json.get("temperature").getAsFloat(), new BiomeGenerationSettings(steps)));
            }
        }
    }

    /** A placement modifier of a placed feature's data. */
    private static PlacedFeature.Modifier placement(JsonObject json) {
        return switch (json.get("type").getAsString()) {
            case "minecraft:rarity_filter" -> PlacedFeature.Modifier.rarity(json.get("chance").getAsInt());
            case "minecraft:in_square" -> PlacedFeature.Modifier.inSquare();
            case "minecraft:heightmap" -> PlacedFeature.Modifier.heightmap(Heightmap.Types.valueOf(json.get("heightmap").getAsString()));
            // Other modifier types throw, where the game accepts any registered placement
            // modifier.
            default -> throw new IllegalArgumentException("placement " + json.get("type"));
        };
    }

    /** One game tick: the server, then the client. */
    public static void tick() {
        // Client and server tick in turn on one thread, where the game runs the integrated server
        // on its own thread.
        input();
        if (server != null) server.hostTick();
        Minecraft.getInstance().hostRunTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        sync();
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The held keys, as the client's input (the mod may change it) for the console's player, straight for the others. */
    private static void input() {
        Minecraft mc = Minecraft.getInstance();
        held.forEach((p, k) -> {
            boolean mine = p == PacketDistributor.serverPlayer && mc.player != null;
            Input in = mine ? mc.player.input : new Input();
            in.up = k.contains("key.forward"); in.down = k.contains("key.back");
            in.left = k.contains("key.left"); in.right = k.contains("key.right");
            in.jumping = k.contains("key.jump"); in.shiftKeyDown = k.contains("key.sneak");
            in.forwardImpulse = (in.up ? 1 : 0) - (in.down ? 1 : 0);
            in.leftImpulse = (in.left ? 1 : 0) - (in.right ? 1 : 0);
            if (mine) steer(NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(mc.player, in)).getInput(), mc.player);
            steer(in, p);
        });
    }

    private static void steer(Input in, Player p) {
        p.xxa = in.leftImpulse; p.zza = in.forwardImpulse; p.jumping = in.jumping;
        p.setShiftKeyDown(in.shiftKeyDown);
    }

    /** The client's player follows the server's: where it stands and looks, what it holds and wears, what it rides. */
    private static void sync() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer local = mc.player;
        ServerPlayer player = PacketDistributor.serverPlayer;
        if (local == null || player == null) return;
        if (mc.level == null || !mc.level.dimension().equals(player.level().dimension())) {
            mc.level = new ClientLevel(player.level());
            local.setLevel(mc.level);
        }
        // State is copied directly, where the game sends it to the client in packets.
        local.setPos(player.getX(), player.getY(), player.getZ());
        local.setOnGroundWithMovement(player.onGround(), player.getDeltaMovement());
        local.setYRot(player.getYRot());
        local.setXRot(player.getXRot());
        local.setYHeadRot(player.getYHeadRot());
        local.hostVehicle = player.getVehicle();
        for (EquipmentSlot s : EquipmentSlot.values()) local.setItemSlot(s, player.getItemBySlot(s).copy());
        mc.hostPick();
    }

    public static void console(BufferedReader in) throws IOException {
        String line;
        while (Minecraft.getInstance().running && (server == null || server.isRunning()) && (line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            line(line);
        }
        quit();
    }

    /** Echoes and runs one console line; what goes wrong is printed, not thrown. */
    public static void line(String line) {
        System.out.println("> " + line);
        try { run(line); } catch (RuntimeException e) { System.out.println("[host] error: " + e); }
    }

    /** Runs one console line. */
    public static void run(String line) {
        String[] a = line.split("\\s+");
        Minecraft mc = Minecraft.getInstance();
        if (line.startsWith("/")) {
            needPlayer();
            try {
                // Every command runs at permission level 4; the game grants that in singleplayer
                // only with cheats on.
                server.getCommands().getDispatcher().execute(line.substring(1), new CommandSourceStack(player, 4));
            } catch (CommandSyntaxException e) {
                System.out.println("[error] " + e.getMessage());
            }
            tick();
            return;
        }
        switch (a[0]) {
            case "play" -> play();
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
            case "give" -> {
                needPlayer();
                Item item = item(a[1]);
                InteractionHand hand = a[a.length - 1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack had = player.getItemInHand(hand), given = new ItemStack(item, a.length > 2 && !a[2].equals("offhand") ? Integer.parseInt(a[2]) : 1);
                player.setItemInHand(hand, given);
                if (!given.isEmpty()) player.getInventory().add(had);
                sync();
                System.out.println("[host] holding " + player.getItemInHand(hand) + (hand == InteractionHand.OFF_HAND ? " in the off hand" : ""));
            }
            case "use" -> {
                needPlayer();
                if (clicked("use", true)) use();
                tick();
            }
            case "useon" -> {
                needPlayer();
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                if (clicked("useon", true)) System.out.println("[host] useon: " + useOn(player, InteractionHand.MAIN_HAND, hit));
                tick();
            }
            case "hold", "release" -> {
                needPlayer();
                hold(a[1], a[0].equals("hold"));
                tick();
            }
            case "look" -> {
                needPlayer();
                float yaw = Float.parseFloat(a[1]);
                player.setYRot(yaw); player.setYHeadRot(yaw); player.setYBodyRot(yaw);
                player.setXRot(a.length > 2 ? Float.parseFloat(a[2]) : 0);
                sync();
                where();
            }
            case "where" -> { needPlayer(); where(); }
            case "break" -> {
                needPlayer();
                if (clicked("break", false)) System.out.println("[host] break: " + breakBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))));
                tick();
            }
            case "craft" -> {
                needPlayer();
                Item item = item(a[1]);
                System.out.println("[host] " + craft(item));
                sync();
                tick();
            }
            case "respawn" -> {
                needPlayer();
                if (!player.isDeadOrDying()) { System.out.println("[host] " + player.getName().getString() + " is alive"); return; }
                server.getPlayerList().respawn(player, false);
                if (player == PacketDistributor.serverPlayer) mc.setScreen(null);
                sync();
                where();
                tick();
            }
            case "as" -> {
                needPlayer();
                String[] b = line.split("\\s+", 3);
                String lines = "give|use|useon|attack|interact|hold|release|look|where|tick|break|craft|respawn";
                if (b.length < 3 || !b[2].matches("(/|(" + lines + ")\\b).*")) {
                    System.out.println("[host] as <name> </command|" + lines + " ...>");
                    return;
                }
                ServerPlayer me = player;
                player = other(b[1]);
                try { run(b[2]); } finally { player = me; }
            }
            case "attack", "interact" -> {
                needPlayer();
                if (!clicked(a[0], a[0].equals("interact"))) { tick(); return; }
                Entity target = nearest();
                if (target == null) { System.out.println("[host] nothing near"); return; }
                if (a[0].equals("attack")) player.attack(target);
                else System.out.println("[host] interact: " + player.interactOn(target, InteractionHand.MAIN_HAND));
                System.out.println("[host] " + a[0] + " " + target.getName().getString());
                tick();
            }
            case "key" -> {
                for (KeyMapping k : mc.options.keyMappings)
                    if (k.getName().equals(a[1])) { k.hostPress(); tick(); k.setDown(false); return; }
                System.out.println("[host] no key mapping " + a[1]);
            }
            case "screen" -> printScreen(mc.screen);
            case "click" -> {
                List<AbstractWidget> w = widgets(mc.screen);
                int n = Integer.parseInt(a[1]);
                if (n < 1 || n > w.size()) { System.out.println("[host] no widget " + n); return; }
                AbstractWidget b = w.get(n - 1);
                if (!b.active || !b.visible) { System.out.println("[host] widget " + n + " is inactive"); return; }
                b.onClick(b.getX() + 1, b.getY() + 1);
                System.out.println("[host] clicked " + b.getMessage().getString());
                printScreen(mc.screen);
            }
            case "press" -> {
                int key = keyCode(a[1]);
                if (mc.screen == null) { System.out.println("[host] no screen open"); return; }
                System.out.println("[host] press " + a[1] + (mc.screen.keyPressed(key, 0, 0) ? "" : ": not taken"));
                printScreen(mc.screen);
            }
            case "mouse" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                if (mc.screen == null) { System.out.println("[host] no screen open"); return; }
                boolean taken = mc.screen.mouseClicked(x, y, 0);
                if (mc.screen != null) mc.screen.mouseReleased(x, y, 0);
                System.out.println("[host] mouse " + a[1] + " " + a[2] + (taken ? "" : ": nothing there"));
                printScreen(mc.screen);
            }
            case "slot" -> {
                needPlayer();
                if (!(mc.screen instanceof AbstractContainerScreen<?> s)) {
                    System.out.println("[host] no menu open");
                    return;
                }
                int n = Integer.parseInt(a[1]);
                if (n < 0 || n >= s.getMenu().slots.size()) { System.out.println("[host] no slot " + n); return; }
                System.out.println("[host] " + clickSlot(s.getMenu().getSlot(n)));
                sync();
            }
            case "hud" -> {
                GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
                mc.gui.render(g, mc.getTimer());
                printDrawn(g.drawn);
            }
            default -> System.out.println("[host] unknown: " + a[0]);
        }
    }

    /** Right-clicking a block: the event, the block with the item, the block alone, then the item. */
    public static Object useOn(ServerPlayer p, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock ev = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, hand, hit.getBlockPos(), hit));
        if (ev.isCanceled()) return "cancelled";
        Level level = p.level();
        BlockState state = level.getBlockState(hit.getBlockPos());
        ItemStack stack = p.getItemInHand(hand);
        // Sneaking never skips the block here, unlike the game, where a sneaking player holding an
        // item uses only the item.
        if (ev.getUseBlock() != TriState.FALSE) {
            ItemInteractionResult r = state.useItemOn(stack, level, p, hand, hit);
            if (r.result().consumesAction()) return r;
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult u = state.useWithoutItem(level, p, hit);
                if (u.consumesAction()) return u;
            }
        }
        return stack.isEmpty() || ev.getUseItem() == TriState.FALSE ? InteractionResult.PASS : stack.useOn(new UseOnContext(p, hand, hit));
    }

    private static void needPlayer() { if (player == null) play(); }

    private static Item item(String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("no item " + name);
        return BuiltInRegistries.ITEM.get(id);
    }

    /** A survival player's break: the event first; unless it is cancelled, the block goes through the level (its onRemove runs) and the held item mines it. */
    private static String breakBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return "nothing at " + pos.toShortString();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return state + " stays";
        // Passing false drops nothing, where a survival break in the game drops the block's loot
        // when the tool can harvest it.
        level.destroyBlock(pos, false, player);
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty()) held.getItem().mineBlock(held, level, state, pos, player);
        return "broke " + state;
    }

    /** The recipe book's craft: the grid of the recipe that makes the item is filled from the inventory, and its result slot is taken. */
    private static String craft(Item item) {
        Inventory inv = player.getInventory();
        Level level = player.level();
        String out = "no crafting recipe makes " + item;
        for (RecipeHolder<CraftingRecipe> r : server.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            if (!r.value().getResultItem(level.registryAccess()).is(item)) continue;
            int[] taken = new int[inv.items.size()];
            List<ItemStack> grid = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for (Ingredient ing : r.value().getIngredients()) {
                int slot = -1;
                for (int i = 0; i < taken.length && slot < 0 && !ing.isEmpty(); i++)
                    if (ing.test(inv.items.get(i)) && inv.items.get(i).getCount() > taken[i]) slot = i;
                if (slot >= 0) taken[slot]++;
                else if (!ing.isEmpty()) missing.add(ing.getItems()[0].getItem().toString());
                grid.add(slot < 0 ? ItemStack.EMPTY : inv.items.get(slot).copyWithCount(1));
            }
            if (!missing.isEmpty()) { out = "craft " + item + ": missing " + String.join(", ", missing) + ", nothing taken"; continue; }
            int w = r.value().hostWidth();
            while (grid.size() % w != 0) grid.add(ItemStack.EMPTY);
            CraftingInput input = CraftingInput.of(w, grid.size() / w, grid);
            CraftingRecipe recipe = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level).map(RecipeHolder::value).orElse(null);
            if (recipe == null) continue;
            ItemStack result = recipe.assemble(input, level.registryAccess());
            NonNullList<ItemStack> rest = recipe.getRemainingItems(input);
            SimpleContainer slots = new SimpleContainer(grid.size());
            for (int i = 0; i < grid.size(); i++) slots.setItem(i, grid.get(i));
            for (int i = 0; i < taken.length; i++) inv.items.get(i).shrink(taken[i]);
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, slots));
            out = "crafted " + result;
            // The result goes straight into the inventory, where the game's recipe book only fills
            // the grid and the player takes the result.
            inv.add(result);
            rest.forEach(inv::add);
            return out;
        }
        return out;
    }

    /** Right-clicking with the held item, unless it is cooling down: the client's side (the console's player), then the server's. */
    private static void use() {
        if (player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem())) { System.out.println("[host] use: cooling down"); return; }
        Minecraft mc = Minecraft.getInstance();
        if (player == PacketDistributor.serverPlayer && !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(mc.player, InteractionHand.MAIN_HAND)).isCanceled())
            mc.player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled())
            System.out.println("[host] use: " + player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND).getResult());
    }

    /** A click of the console's own player posts the client's InteractionKeyMappingTriggered first; cancelled, the click goes no further. */
    private static boolean clicked(String line, boolean use) {
        Minecraft mc = Minecraft.getInstance();
        if (player != PacketDistributor.serverPlayer) return true;
        InputEvent.InteractionKeyMappingTriggered ev = new InputEvent.InteractionKeyMappingTriggered(use ? 1 : 0, use ? mc.options.keyUse : mc.options.keyAttack, InteractionHand.MAIN_HAND);
        mc.hostOnClient = true;
        try { NeoForge.EVENT_BUS.post(ev); } finally { mc.hostOnClient = false; }
        if (!ev.isCanceled()) return true;
        if (ev.shouldSwingHand()) mc.player.swing(InteractionHand.MAIN_HAND);
        System.out.println("[host] " + line + ": the click was cancelled" + (ev.shouldSwingHand() ? ", the arm swings" : ""));
        return false;
    }

    /** A key mapping held down or let go; the use key starts using the held item, and letting it go releases it. */
    private static void hold(String name, boolean down) {
        KeyMapping k = null;
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) if (m.getName().equals(name)) k = m;
        if (k == null) { System.out.println("[host] no key mapping " + name); return; }
        Set<String> keys = held.computeIfAbsent(player, p -> new TreeSet<>());
        if (down ? !keys.add(name) : !keys.remove(name)) { System.out.println("[host] " + name + (down ? " is already held" : " is not held")); return; }
        if (player == PacketDistributor.serverPlayer) { if (down) k.hostPress(); else k.setDown(false); }
        System.out.println("[host] " + (down ? "holding " : "released ") + name);
        if (!name.equals("key.use")) return;
        if (down) { if (clicked("hold key.use", true)) use(); }
        else if (player.isUsingItem()) player.releaseUsingItem();
    }

    private static void where() {
        Entity v = player.getVehicle();
        System.out.println(String.format(Locale.ROOT, "[host] %s in %s at %.1f %.1f %.1f facing %.0f %.0f (%s), %s", player.getName().getString(),
                player.level().dimension().location(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(),
                Direction.fromYRot(player.getYRot()).getName(), v == null ? "on foot" : "riding " + v.getName().getString()));
    }

    /** The player of that name; one who is not on joins beside the console's player. */
    private static ServerPlayer other(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p != null) return p;
        p = new ServerPlayer(server, player.serverLevel(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        p.setPos(player.getX() + 1, player.getY(), player.getZ());
        server.getPlayerList().hostJoin(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        System.out.println("[host] " + name + " joined beside " + player.getName().getString());
        return p;
    }

    private static Entity nearest() {
        Entity best = null;
        // The target is the nearest alive entity within 8 blocks, where the game takes what the
        // crosshair hits.
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(8), x -> x.isAlive()))
            if (best == null || e.distanceToSqr(player) < best.distanceToSqr(player)) best = e;
        return best;
    }

    public static List<AbstractWidget> widgets(Screen s) {
        List<AbstractWidget> out = new ArrayList<>();
        if (s != null) for (GuiEventListener l : s.children()) if (l instanceof AbstractWidget w) out.add(w);
        return out;
    }

    public static void printScreen(Screen s) {
        if (s == null) { System.out.println("[screen] none"); return; }
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
        s.render(g, 0, 0, 0f);
        System.out.println("[screen] " + s.getClass().getSimpleName() + ": " + s.getTitle().getString());
        printDrawn(g.drawn, g.at);
        if (s instanceof AbstractContainerScreen<?> c)
            for (Slot slot : c.getMenu().slots)
                if (!(slot.container instanceof Inventory))
                    System.out.println("  slot " + slot.index + ": " + (slot.hasItem() ? slot.getItem() : "empty"));
        List<AbstractWidget> w = widgets(s);
        for (int i = 0; i < w.size(); i++) System.out.println("  [" + (i + 1) + "] " + w.get(i).getMessage().getString());
    }

    private static void printDrawn(List<String> drawn) { printDrawn(drawn, null); }

    /** The drawn text a line each, with where it was drawn if known; letters drawn one by one along a line are joined back into their words. */
    private static void printDrawn(List<String> drawn, List<int[]> at) {
        StringBuilder run = new StringBuilder();
        String runAt = "";
        int[] last = null;
        for (int i = 0; i < drawn.size(); i++) {
            String t = drawn.get(i), where = at == null ? "" : "  (" + at.get(i)[0] + ", " + at.get(i)[1] + ")";
            int[] p = at == null ? null : at.get(i);
            boolean joins = t.length() == 1 && (p == null || last == null || p[1] == last[1] && p[0] > last[0] && p[0] <= last[0] + 12);
            if (!joins && !run.isEmpty()) { System.out.println("  " + run + runAt); run.setLength(0); }
            last = t.length() == 1 ? p : null;
            if (t.length() == 1) { if (run.isEmpty()) runAt = where; run.append(t); }
            else if (!t.isBlank()) System.out.println("  " + t + where);
        }
        if (!run.isEmpty()) System.out.println("  " + run + runAt);
    }

    /** A key's GLFW code from its name: a letter, a digit, or one of the named keys. */
    private static int keyCode(String name) {
        String n = name.toLowerCase();
        if (n.length() == 1 && n.charAt(0) >= 'a' && n.charAt(0) <= 'z') return GLFW.GLFW_KEY_A + n.charAt(0) - 'a';
        if (n.length() == 1 && Character.isDigit(n.charAt(0))) return GLFW.GLFW_KEY_0 + n.charAt(0) - '0';
        return switch (n) {
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            default -> throw new IllegalArgumentException("no key " + name);
        };
    }

    /** A left click on a menu slot: the held item goes in where the slot takes it, or an empty hand takes the slot's item. */
    private static String clickSlot(Slot slot) {
        // The main hand acts as the cursor stack, where the game's menu keeps a separate carried
        // stack.
        ItemStack held = player.getMainHandItem(), in = slot.getItem();
        if (held.isEmpty()) {
            if (in.isEmpty()) return "slot " + slot.index + " is empty";
            if (!slot.mayPickup(player)) return "slot " + slot.index + " keeps " + in;
            player.setItemInHand(InteractionHand.MAIN_HAND, slot.remove(Math.min(in.getCount(), in.getMaxStackSize())));
            return "took " + player.getMainHandItem() + " from slot " + slot.index;
        }
        if (!slot.mayPlace(held)) return "slot " + slot.index + " does not take " + held;
        if (!in.isEmpty() && !ItemStack.isSameItemSameComponents(held, in)) return "slot " + slot.index + " holds " + in;
        int n = Math.min(held.getCount(), slot.getMaxStackSize(held) - in.getCount());
        if (n <= 0) return "slot " + slot.index + " is full";
        if (in.isEmpty()) slot.set(held.split(n));
        else { in.grow(n); held.shrink(n); slot.setChanged(); }
        return "put " + slot.getItem() + " into slot " + slot.index;
    }

    public static void quit() {
        System.out.println("> quit");
        if (player != null) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (server != null) server.halt(false);
        System.out.println("[host] bye");
    }

    private static void construct(Class<?> c, ModContainer container) {
        try {
            Constructor<?> k = c.getConstructors()[0];
            Object[] args = new Object[k.getParameterCount()];
            Class<?>[] types = k.getParameterTypes();
            for (int i = 0; i < args.length; i++)
                args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container : types[i] == Dist.class ? Dist.CLIENT : null;
            k.newInstance(args);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("constructing " + c.getName(), e); }
    }

    /** Each @SubscribeEvent method goes on the bus its event type belongs to. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(s.priority(), s.receiveCanceled(), (Class<Event>) type, e -> {
                try { m.invoke(null, e); } catch (ReflectiveOperationException x) {
                    throw new IllegalStateException(c.getSimpleName() + "." + m.getName(), x.getCause() != null ? x.getCause() : x);
                }
            });
        }
    }

    public static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        for (String n : resources("com/pelvinor")) {
            if (!n.endsWith(".class") || n.matches(".*\\$\\d.*")) continue;
            try { out.add(Class.forName("com.pelvinor." + n.substring(0, n.length() - 6).replace('/', '.'), false, Launcher.class.getClassLoader())); }
            catch (ClassNotFoundException | LinkageError e) { System.out.println("[host] cannot load " + n + ": " + e); }
        }
        return out;
    }

    /** The names of the resources below a folder of the class path, relative to it. */
    public static TreeSet<String> resources(String root) {
        TreeSet<String> out = new TreeSet<>();
        try {
            Enumeration<URL> urls = Launcher.class.getClassLoader().getResources(root);
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                if (u.getProtocol().equals("file")) {
                    Path p = new File(u.toURI()).toPath();
                    try (Stream<Path> s = Files.walk(p)) {
                        s.filter(Files::isRegularFile).forEach(f -> out.add(p.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                } else if (u.openConnection() instanceof JarURLConnection j) {
                    for (Enumeration<JarEntry> e = j.getJarFile().entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(root + "/") && !n.endsWith("/")) out.add(n.substring(root.length() + 1));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) { throw new IllegalStateException(e); }
        return out;
    }

    public static String text(String resource) {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("missing resource " + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static String tomlValue(String toml, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        return m.find() ? m.group(1) : "";
    }
}
