package com.pelvinor.client.cinematic;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.ObiWanEntity;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.FilmCampaign;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Plays {@link Cutscene} shots: cinematic bars, a typewriter subtitle with
 * speaker plate, an optional chapter title, and a slow ambient camera sway.
 * Playback is entirely client-side from {@link CutsceneLibrary}; the server is
 * only told when a scene ends. If we have no local script for a scene id, we
 * tell the server to end immediately.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class CinematicManager {

    /**
     * Shots still to play after the current one; play appends a whole scene's shots, and an empty
     * queue with current null means idle.
     */
    private static final ArrayDeque<Cutscene.Shot> queue = new ArrayDeque<>();
    /** The scene id of each queued shot, in the same order as queue. */
    private static final ArrayDeque<String> queueIds = new ArrayDeque<>();
    private static Cutscene.Shot current;
    private static int shotTicks;
    private static int sceneTicks;
    /**
     * Eased toward 1 while a scene is active and toward 0 after, so bars, FOV and HUD hiding keep
     * animating for a moment once the scene ends.
     */
    private static float bars;          // current bar height 0..1 (animated)
    /**
     * Accumulated yaw in degrees, added to startYaw; prevYawDrift keeps the previous tick's value
     * for partial-tick interpolation.
     */
    private static float yawDrift;

    private CinematicManager() {
    }

    public static boolean active() {
        return current != null || !queue.isEmpty();
    }

    private static String sceneId = "";

    /** The id of the scene currently playing, or "" when idle. */
    public static String sceneId() {
        // Returns "" once playback has finished even if the field has not been cleared yet.
        return active() ? sceneId : "";
    }

    private static String sharedId = "";
    private static int votes, needed;
    private static boolean voted;

    /** Server announced a synced scene; SHIFT-to-skip votes are tallied. */
    public static void shared(String id, int members) {
        sharedId = id;
        votes = 0;
        // Strict majority: 4 members need 3 votes and 5 need 3; the server's tally in skipState
        // overrides this later.
        needed = members / 2 + 1;
        voted = false;
    }

    /** Vote tally from the server; when it says skip, the scene ends. */
    public static void skipState(String id, int v, int n, boolean skip) {
        // Tallies for another shared scene are ignored, which keeps a stale packet from ending the
        // current scene.
        if (!id.equals(sharedId)) {
            return;
        }
        votes = v;
        needed = n;
        if (skip) {
            sharedId = "";
            // The queue is only cleared when the skipped scene is the one playing locally; next()
            // then sends the end packet and restores the camera.
            if (id.equals(sceneId)) {
                dropQueue();
            }
        }
    }

    public static void play(String id) {
        // Hyperspace is a visual transit: play the local effect, no playback.
        if ("fx_hyperspace".equals(id)) {
            HyperspaceFx.start();
            return;
        }
        // Settings "skip cinematics": don't play anything, just end the scene.
        if (PelviNorConfig.autoSkip()) {
            sendEnd(id);
            return;
        }
        // Opening chain: crawl screen first, then the first cutscene.
        if ("intro".equals(id)) {
            Minecraft.getInstance().setScreen(new OpeningCrawlScreen(() -> play("prologue")));
            return;
        }
        if (id.startsWith("crawl_")) {
            // The substring after "crawl_" (6 characters) is the film id; an unknown film or a
            // film without a crawl plays nothing and sends no end packet.
            var film = FilmCampaign.film(id.substring(6));
            if (film != null && film.crawl() != null) {
                Minecraft.getInstance().setScreen(
                        new OpeningCrawlScreen(film.crawl(), () -> play("intro_" + film.id())));
            }
            return;
        }
        List<Cutscene.Shot> shots = CutsceneLibrary.get(id);
        if (shots == null || shots.isEmpty()) {
            // No local script: tell the server the scene is over right away.
            sendEnd(id);
            return;
        }
        // Join the shots even if a scene already runs, so they play AFTER the
        // current one instead of being dropped.
        boolean wasIdle = !active();
        queue.addAll(shots);
        for (int i = 0; i < shots.size(); i++) {
            queueIds.add(id);
        }
        if (wasIdle) {
            // Runs before sceneId is set and next() is called, so the camera is saved before any
            // shot is shown.
            joinCamera(true);
            sceneId = id;
            focusInit = false;
            sceneTicks = 0;
            prevYawDrift = 0;
            yawDrift = 0;
            var p = Minecraft.getInstance().player;
            // The pan is measured from the yaw at scene start; with no player it starts from 0.
            startYaw = p != null ? p.getYRot() : 0;
            next();
        }
    }

    private static float prevYawDrift, startYaw;

    private static void next() {
        // current turns null when the queue is empty, and that ends the whole chain.
        current = queue.poll();
        String nextId = current == null ? "" : queueIds.poll();
        shotTicks = 0;
        // Tell the server once all shots of a scene have finished.
        if (!sceneId.isEmpty() && !sceneId.equals(nextId)) {
            sendEnd(sceneId);
            sceneId = nextId;
            if (current == null) {
                joinCamera(false);
            }
        }
        if (current != null && current.sound() != null) {
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(current.sound(), 1.0f, 0.6f));
        }
    }

    /** Drops every queued shot; next() ends the playing scene, and each later scene is ended here. */
    private static void dropQueue() {
        List<String> later = queueIds.stream().distinct().filter(id -> !id.equals(sceneId)).toList();
        queue.clear();
        queueIds.clear();
        next();
        later.forEach(CinematicManager::sendEnd);
    }

    /** Tells the server a scene is over; with no server connection the send fails and is dropped quietly. */
    private static void sendEnd(String id) {
        try {
            PacketDistributor.sendToServer(new StarWarsNetwork.SceneEndPayload(id));
        } catch (Exception ignored) {
        }
    }

    private static CameraType savedCamera;

    /**
     * Drop into third person (front view) for the scene when the local player's
     * Force data says they join scenes. Restored the moment the whole chain ends.
     */
    private static void joinCamera(boolean start) {
        var mc = Minecraft.getInstance();
        if (start) {
            boolean join = mc.player != null && ForceData.get(mc.player).joinsScenes();
            // The savedCamera check keeps the player's own camera type from being overwritten when
            // a second scene starts before the first restores it.
            if (join && savedCamera == null) {
                savedCamera = mc.options.getCameraType();
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            }
        } else if (savedCamera != null) {
            mc.options.setCameraType(savedCamera);
            savedCamera = null;
        }
    }

    /** Chars shown of the current shot: a fast fixed typewriter rate. */
    private static int typed() {
        // Two characters per tick, so a 40-character line is fully shown after 20 ticks.
        return current == null ? 0 : Math.min(current.text().length(), shotTicks * 2);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        var mc = Minecraft.getInstance();
        float targetBars = active() ? 1f : 0f;
        // Exponential ease of 12% of the remaining gap per tick; this runs even while paused or
        // with no shot.
        bars += (targetBars - bars) * 0.12f;
        // Clicks are not consumed while paused, so key presses made then carry over to the next
        // running tick.
        if (current == null || mc.player == null || mc.isPaused()) {
            return;
        }
        shotTicks++;
        sceneTicks++;
        prevYawDrift = yawDrift;
        yawDrift += current.pan();
        // typewriter clicks while text is still appearing
        if (shotTicks % 3 == 0 && typed() < current.text().length() && !current.text().isEmpty()) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.NOTE_BLOCK_HAT.value(), 1.8f, 0.08f));
        }
        boolean skip = false;
        boolean skipAll = false;
        // Every queued press is drained so one tick reacts only once and old presses do not skip
        // later shots.
        while (mc.options.keyJump.consumeClick()) {
            skip = true;
        }
        // A synced (shared) scene skips by MAJORITY vote instead of dropping you
        // alone; at majority the server ends it for everyone. Otherwise SHIFT
        // still skips locally.
        while (mc.options.keyShift.consumeClick()) {
            skipAll = true;
        }
        // In a shared scene SHIFT sends a single vote per scene and never aborts locally.
        if (skipAll && !sharedId.isEmpty() && sharedId.equals(sceneId)) {
            if (!voted) {
                voted = true;
                try {
                    PacketDistributor.sendToServer(new StarWarsNetwork.SkipVotePayload(sceneId));
                } catch (Exception ignored) {
                }
            }
            skipAll = false; // no local abort -- wait for the group
        }
        if (skipAll) {
            dropQueue();
            return;
        }
        if (skip && typed() < current.text().length()) {
            // Jumps past the typing point (length/2 + 1 ticks), so the next press advances instead
            // of fast-forwarding again.
            shotTicks = current.text().length() / 2 + 1; // fast-forward typing
        } else if (skip || shotTicks > current.text().length() / 2 + current.hold()) {
            next();
        }
    }

    /**
     * A cutscene is a scripted shot: the player watches, doesn't act. So while a
     * shot is playing we zero all of their own movement input every frame.
     */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent e) {
        if (current == null) {
            return;
        }
        var in = e.getInput();
        in.forwardImpulse = 0;
        in.leftImpulse = 0;
        in.shiftKeyDown = false;
        in.jumping = false;
        // Also clears the key flags so nothing downstream sees held direction keys while a shot
        // plays.
        in.right = in.left = in.down = in.up = false;
    }

    /**
     * Mouse clicks are how you talk to people, so a scene must CLAIM them:
     * cancelling the click events here swallows them for the whole scene. A
     * left click after the first few ticks advances the shot instead.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered e) {
        if (!active()) {
            return;
        }
        // Cancelled for the whole chain, even between shots, so no click reaches the world or an
        // NPC.
        e.setCanceled(true);
        e.setSwingHand(false);
        // The first 6 ticks of a shot ignore clicks so that one click does not skip several lines
        // in a row.
        if (e.isAttack() && current != null && shotTicks > 6) {
            if (typed() < current.text().length()) {
                shotTicks = current.text().length() / 2 + 1;   // fast-forward typing
            } else {
                next();                                         // step to the next line
            }
        }
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
        // Keeps running while the bars fade out, but with no shot only the roll is touched.
        if (current == null && bars < 0.02f) {
            return;
        }
        // Interpolated between ticks so the drift is smooth at frame rates above the tick rate.
        float drift = Mth.lerp((float) e.getPartialTick(), prevYawDrift, yawDrift);
        // Duels and pair scenes PAN to the cast instead of the flat drift.
        if (current != null && (sceneId.startsWith("duel_") || sceneId.startsWith("pair_"))) {
            if (focus(e)) {
                // focus overwrote the angles
            } else {
                e.setYaw(startYaw + drift);
                e.setPitch(current.pitch());
            }
        } else if (current != null) {
            e.setYaw(startYaw + drift);
            e.setPitch(current.pitch());
        }
        // subtle handheld wobble
        e.setRoll(e.getRoll()
                + (float) Math.sin((sceneTicks + e.getPartialTick()) * 0.03) * 0.4f * bars);
    }

    /**
     * The first (nearest) actor matching a speaker name, or null when the name
     * names none of the known actors.
     */
    private static LivingEntity actor(
            List<LivingEntity> near, String who) {
        // Speaker names match by substring, in order; "fallen" comes before "anakin" so that a
        // name containing both picks the duelist.
        String w = who.toLowerCase(Locale.ROOT);
        Predicate<LivingEntity> match;
        if (w.contains("vader")) match = e -> e instanceof DarthVaderBossEntity;
        else if (w.contains("obi")) match = e -> e instanceof ObiWanEntity;
        else if (w.contains("yoda")) match = e -> e instanceof YodaEntity;
        else if (w.contains("maul")) match = e -> e instanceof DuelistBossEntity d && d.kind() == DuelistBossEntity.Kind.MAUL;
        else if (w.contains("fallen")) match = e -> e instanceof DuelistBossEntity d && d.kind() == DuelistBossEntity.Kind.FALLEN_ANAKIN;
        else if (w.contains("luke")) match = e -> e instanceof AllyNpcEntity a && a.kind() == AllyNpcEntity.Kind.LUKE;
        else if (w.contains("leia")) match = e -> e instanceof AllyNpcEntity a && a.kind() == AllyNpcEntity.Kind.LEIA;
        else if (w.contains("padm")) match = e -> e instanceof AllyNpcEntity a && a.kind() == AllyNpcEntity.Kind.PADME;
        else if (w.contains("anakin")) match = e -> e instanceof AllyNpcEntity a && a.kind() == AllyNpcEntity.Kind.ANAKIN;
        else return null;
        // near is sorted by distance in focus, so the nearest matching actor wins.
        return near.stream().filter(match).findFirst().orElse(null);
    }

    private static boolean isActor(LivingEntity e) {
        return e instanceof DarthVaderBossEntity
                || e instanceof ObiWanEntity
                || e instanceof YodaEntity
                || e instanceof DuelistBossEntity
                || e instanceof AllyNpcEntity;
    }

    private static float focusYaw, focusPitch;
    private static boolean focusInit;

    /**
     * Point the scene camera at the action: the speaker (when the shot names an
     * actor we can find) or the midpoint between the principals. Eased so the
     * shot PANS rather than cuts. Returns false when there's nobody to frame,
     * leaving the flat pan as fallback.
     */
    private static boolean focus(ViewportEvent.ComputeCameraAngles e) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return false;
        }
        var near = mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(48),
                CinematicManager::isActor);
        if (near.isEmpty()) {
            return false;
        }
        // Sorted nearest first; the midpoint framing uses the two closest actors.
        near.sort(Comparator.comparingDouble(x -> x.distanceToSqr(mc.player)));
        float pt = (float) e.getPartialTick();
        Vec3 target;
        var who = actor(near, current.speaker());
        if (who != null) {
            target = who.getEyePosition(pt);
        } else if (near.size() >= 2) {
            target = near.get(0).getEyePosition(pt).add(near.get(1).getEyePosition(pt)).scale(0.5);
        } else {
            target = near.get(0).getEyePosition(pt);
        }
        Vec3 d = target.subtract(e.getCamera().getPosition());
        // Converts the direction to the game's yaw convention (radians to degrees, minus 90).
        float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90f;
        float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
        // The first framed frame of a scene snaps to the target, so the scene does not open with a
        // pan from an old angle.
        if (!focusInit) {
            focusYaw = yaw;
            focusPitch = pitch;
            focusInit = true;
        }
        // ease toward the target so the shot pans smoothly
        focusYaw += Mth.wrapDegrees(yaw - focusYaw) * 0.08f;
        focusPitch += (pitch - focusPitch) * 0.08f;
        e.setYaw(focusYaw);
        e.setPitch(focusPitch);
        return true;
    }

    /** Dolly-in: the frame tightens up to ~18% as the bars come in. */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        if (bars > 0.01f) {
            // At full bars the FOV is 82% of normal, so 70 becomes 57.4.
            e.setFOV(e.getFOV() * (1.0 - 0.18 * bars));
        }
    }

    @SubscribeEvent
    public static void onHud(RenderGuiLayerEvent.Pre e) {
        // Once the bars are past 30% every other HUD layer is hidden; only this cinematic layer
        // draws.
        if (bars > 0.3f && !e.getName().equals(LAYER)) {
            e.setCanceled(true);
        }
    }

    private static final ResourceLocation LAYER =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "cinematic");

    /** The registration fires on the mod bus, while the other handlers here use the game bus. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            onLayers(e);
        }
    }

    public static void onLayers(RegisterGuiLayersEvent e) {
        e.registerAboveAll(LAYER, CinematicManager::render);
    }

    private static void render(GuiGraphics g, DeltaTracker dt) {
        if (bars < 0.01f) {
            return;
        }
        var mc = Minecraft.getInstance();
        var font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Each bar covers up to 13% of the screen height.
        int bar = (int) (h * 0.13f * bars);
        g.fill(0, 0, w, bar, 0xFF000000);
        g.fill(0, h - bar, w, h, 0xFF000000);
        if (current == null) {
            return;
        }
        float fadeIn = Math.min(1f, shotTicks / 8f);
        // Alpha climbs over the first 8 ticks of a shot and sits in the top byte of ARGB colours.
        int alpha = (int) (255 * fadeIn) << 24;
        // fade overlay
        if (current.fade() > 0) {
            // The overlay starts at fade×255 opacity and clears over 30 ticks.
            float fade = current.fade() * 255 * (1f - Math.min(1f, shotTicks / 30f));
            g.fill(0, bar, w, h - bar, (int) fade << 24);
        }
        // speaker plate
        if (!current.speaker().isEmpty()) {
            int sw = font.width(current.speaker());
            // The plate reaches at most 0xAA alpha, so it stays translucent under the text.
            g.fill(w / 2 - sw / 2 - 6, h - bar - 14, w / 2 + sw / 2 + 6, h - bar - 2, alpha & 0xAA000000 | 0x06121C);
            g.drawCenteredString(font, current.speaker(), w / 2, h - bar - 12, alpha | (current.color() & 0xFFFFFF));
        }
        // subtitle (wrapped, typewriter)
        String shown = current.text().substring(0, typed());
        // Lines wrap at 360 pixels, or at the screen width minus a 20-pixel margin on each side
        // when that is narrower.
        List<FormattedCharSequence> lines = font.split(Component.literal(shown), Math.min(w - 40, 360));
        int y = h - bar + 6;
        for (FormattedCharSequence line : lines) {
            g.drawCenteredString(font, line, w / 2, y, alpha | 0xF2F2F2);
            y += 10;
        }
        // chapter title card
        if (current.title() != null && !current.title().isEmpty()) {
            g.pose().pushPose();
            g.pose().translate(w / 2f, bar + 18, 0);
            g.pose().scale(2f, 2f, 1f);
            g.drawCenteredString(font, current.title(), 0, 0, alpha | 0xFFD84A);
            g.pose().popPose();
        }
        boolean party = !sharedId.isEmpty() && sharedId.equals(sceneId);
        if (party) {
            g.drawString(font, "§7Skip vote " + votes + "/" + needed
                    + (voted ? " §8(voted)" : " §8[SHIFT]"), 6, h - 11, 0xFFFFFFFF, false);
        }
        // prompts
        if (typed() >= current.text().length()) {
            g.drawString(font, party ? "§8[SPACE] ▶  [SHIFT] vote" : "§8[SPACE] ▶  [SHIFT] skip",
                    w - 120, h - 11, 0xFFFFFFFF, false);
        }
    }
}
