/*
 * Defines the mod's client key bindings and turns their state into screens, HUD toggles and server
 * packets on every client tick. The nested Keys class registers the bindings on the mod bus, and
 * the tick handler runs on the game bus. Held actions (guard, Force channel) are sent only when
 * their on/off state changes. The jump key is checked for a fresh press while airborne to trigger
 * the smuggler jetpack. Single-press keys are drained with consumeClick and act only while no
 * screen is open. A screen hook also adds three shortcut buttons to the pause menu.
 */
package com.pelvinor.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.pelvinor.client.cinematic.CinematicManager;
import com.pelvinor.client.gui.ClassSelectScreen;
import com.pelvinor.client.gui.CodexScreen;
import com.pelvinor.client.gui.ForceHudOverlay;
import com.pelvinor.client.gui.PowerSelectScreen;
import com.pelvinor.client.gui.QuestBookScreen;
import com.pelvinor.client.gui.SaberFormScreen;
import com.pelvinor.client.gui.SagaScreen;
import com.pelvinor.client.gui.SettingsScreen;
import com.pelvinor.client.gui.SkillTreeScreen;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.force.PlayerClass;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public class StarWarsKeybinds {
    /**
     * Translation key that groups every binding below under one heading in the controls screen.
     */
    public static final String KEY_CATEGORY = "key.categories.pelvinor";

    /**
     * Defaults are GLFW key codes that players can rebind; the first argument is the binding's
     * translation key.
     */
    public static final KeyMapping KEY_CAST_FORCE = new KeyMapping("key.pelvinor.cast_force", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, KEY_CATEGORY);
    public static final KeyMapping KEY_CYCLE_FORCE = new KeyMapping("key.pelvinor.cycle_force", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, KEY_CATEGORY);
    public static final KeyMapping KEY_POWER_MENU = new KeyMapping("key.pelvinor.power_menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, KEY_CATEGORY);
    public static final KeyMapping KEY_OPEN_QUESTBOOK = new KeyMapping("key.pelvinor.open_questbook", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, KEY_CATEGORY);
    public static final KeyMapping KEY_GUARD = new KeyMapping("key.pelvinor.saber_guard", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, KEY_CATEGORY);
    public static final KeyMapping KEY_QUICK_PUSH = new KeyMapping("key.pelvinor.quick_push", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, KEY_CATEGORY);

    public static final KeyMapping KEY_QUICK_PULL = new KeyMapping("key.pelvinor.quick_pull", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_GRAVE_ACCENT, KEY_CATEGORY);
    public static final KeyMapping KEY_FORMS = new KeyMapping("key.pelvinor.saber_forms", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, KEY_CATEGORY);
    public static final KeyMapping KEY_CLASS = new KeyMapping("key.pelvinor.squad_role", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, KEY_CATEGORY);
    public static final KeyMapping KEY_SKILLS = new KeyMapping("key.pelvinor.skill_tree", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, KEY_CATEGORY);
    public static final KeyMapping KEY_TRACKER = new KeyMapping("key.pelvinor.quest_tracker", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UP, KEY_CATEGORY);
    public static final KeyMapping KEY_DODGE = new KeyMapping("key.pelvinor.dodge", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, KEY_CATEGORY);
    public static final KeyMapping KEY_COMPANIONS = new KeyMapping("key.pelvinor.companions", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, KEY_CATEGORY);
    public static final KeyMapping KEY_GUIDE = new KeyMapping("key.pelvinor.guide_me", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, KEY_CATEGORY);
    public static final KeyMapping KEY_CODEX = new KeyMapping("key.pelvinor.codex", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, KEY_CATEGORY);
    public static final KeyMapping KEY_SAGA = new KeyMapping("key.pelvinor.saga", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, KEY_CATEGORY);

    /**
     * Last guard state sent to the server; each tick's state is compared against it so a packet
     * goes out only on a change.
     */
    private static boolean guardSent;
    /**
     * Jump state from the previous tick, so the jetpack fires once per press instead of on every
     * tick the key is held.
     */
    private static boolean jumpWasDown;
    /**
     * Set once the class picker has opened by itself, so the tick handler does not reopen it every
     * tick.
     */
    private static boolean rolePrompted;
    /**
     * Last channel state sent to the server, edge-detected the same way as guardSent.
     */
    private static boolean castHeld;

    /** The registration fires on the mod bus, while the other handlers here use the game bus. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            onRegisterKeys(e);
        }
    }

    /**
     * A binding must be registered here to appear in the controls screen and to report presses at
     * all.
     */
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(KEY_GUARD);
        event.register(KEY_DODGE);
        event.register(KEY_COMPANIONS);
        event.register(KEY_CODEX);
        event.register(KEY_CLASS);
        event.register(KEY_FORMS);
        event.register(KEY_SKILLS);
        event.register(KEY_TRACKER);
        event.register(KEY_GUIDE);
        event.register(KEY_SAGA);
        event.register(KEY_QUICK_PUSH);
        event.register(KEY_QUICK_PULL);
        event.register(KEY_CAST_FORCE);
        event.register(KEY_CYCLE_FORCE);
        event.register(KEY_POWER_MENU);
        event.register(KEY_OPEN_QUESTBOOK);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, for example on the title screen, the guard and role flags reset so the
        // next world sends a fresh guard state and can prompt again.
        if (mc.player == null) {
            guardSent = false;
            rolePrompted = false;
            return;
        }
        // The picker opens automatically only after more than 400 player ticks (20 seconds at 20
        // ticks per second), with no screen or cinematic showing, the intro seen and the class
        // still NONE.
        if (!rolePrompted && mc.screen == null && !CinematicManager.active()
                && mc.player.tickCount > 400 && ForceData.get(mc.player).hasSeenIntro()
                && ForceData.get(mc.player).getPlayerClass() == PlayerClass.NONE) {
            rolePrompted = true;
            ClassSelectScreen.open();
        }
        // Both held states drop to false when a screen opens or the player rides something, so the
        // server is told to stop guarding or channelling.
        boolean guard = mc.screen == null && KEY_GUARD.isDown() && !mc.player.isPassenger();
        boolean cast = mc.screen == null && KEY_CAST_FORCE.isDown() && !mc.player.isPassenger();
        // Pressing the cast key sends ChannelPayload(true) once, and releasing it sends false
        // once; ticks in between send nothing.
        if (cast != castHeld) {
            castHeld = cast;
            PacketDistributor.sendToServer(new StarWarsNetwork.ChannelPayload(cast));
        }

        // The jetpack needs the tick on which jump goes from up to down, in mid-air, not riding,
        // flying or in water, and the smuggler class; jumpWasDown is updated even while a screen
        // is open.
        boolean jump = mc.options.keyJump.isDown();
        if (jump && !jumpWasDown && !mc.player.onGround()
                && !mc.player.isPassenger() && !mc.player.getAbilities().flying && !mc.player.isInWater()
                && ForceData.get(mc.player).getPlayerClass() == PlayerClass.SMUGGLER) {
            PacketDistributor.sendToServer(new StarWarsNetwork.JetpackPayload());
        }
        jumpWasDown = jump;

        if (guard != guardSent) {
            guardSent = guard;
            PacketDistributor.sendToServer(new StarWarsNetwork.GuardPayload(guard));
        }

        // None of the click handling below runs while a screen is open.
        if (mc.screen != null) return;

        // Each loop drains every queued click, so several presses in one tick run the action once
        // per press.
        while (KEY_OPEN_QUESTBOOK.consumeClick()) {
            mc.setScreen(new QuestBookScreen(Component.literal("Holocron Datapad")));
        }
        // Casting is handled by the held state above; just drain queued clicks.
        while (KEY_CAST_FORCE.consumeClick()) {
        }
        // Each press flips the HUD tracker, so two presses in the same tick cancel out.
        while (KEY_TRACKER.consumeClick()) {
            ForceHudOverlay.trackerOn = !ForceHudOverlay.trackerOn;
        }
        while (KEY_DODGE.consumeClick()) {
            // The dodge direction comes from the strafe and forward input at the moment the click
            // is drained.
            PacketDistributor.sendToServer(new StarWarsNetwork.DodgePayload(
                    mc.player.input.leftImpulse, mc.player.input.forwardImpulse));
        }
        while (KEY_COMPANIONS.consumeClick()) {
            // Sneaking while pressing sends "ATTACK"; otherwise "TOGGLE" is sent.
            PacketDistributor.sendToServer(new StarWarsNetwork.CompanionOrderPayload(-1,
                    mc.player.isShiftKeyDown() ? "ATTACK" : "TOGGLE"));
        }
        while (KEY_GUIDE.consumeClick()) {
            TrackerGuide.guideMe();
        }
        while (KEY_CODEX.consumeClick()) {
            mc.setScreen(new CodexScreen());
        }
        while (KEY_SAGA.consumeClick()) {
            mc.setScreen(new SagaScreen(null));
        }
        while (KEY_SKILLS.consumeClick()) {
            SkillTreeScreen.open();
        }
        while (KEY_FORMS.consumeClick()) {
            SaberFormScreen.open();
        }
        while (KEY_CLASS.consumeClick()) {
            ClassSelectScreen.open();
        }
        while (KEY_QUICK_PUSH.consumeClick()) {
            // The power is sent as its enum ordinal, so both sides must list ForcePowers in the
            // same order.
            PacketDistributor.sendToServer(new StarWarsNetwork.QuickForcePayload(ForcePowers.PUSH.ordinal()));
        }
        while (KEY_QUICK_PULL.consumeClick()) {
            PacketDistributor.sendToServer(new StarWarsNetwork.QuickForcePayload(ForcePowers.PULL.ordinal()));
        }
        while (KEY_POWER_MENU.consumeClick()) {
            PowerSelectScreen.open();
        }
        while (KEY_CYCLE_FORCE.consumeClick()) {
            // The power is cycled locally first so the client's selection changes right away; the
            // packet asks the server to advance the same way.
            ForceData.get(mc.player).cyclePower(true);
            PacketDistributor.sendToServer(new StarWarsNetwork.CycleForcePayload(true));
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof PauseScreen) {
            // Three 66-pixel buttons with 3-pixel gaps span 3*66 + 2*3 = 204 pixels, so starting
            // at half the width minus 102 centres the row, 6 pixels from the top.
            int x = event.getScreen().width / 2 - 102;
            int y = 6;
            int w = 66;
            Button holocron = Button.builder(Component.literal("§b✦ Holocron"), b ->
                            Minecraft.getInstance().setScreen(new QuestBookScreen(Component.literal("Holocron Datapad"))))
                    .bounds(x, y, w, 20).build();
            // The tooltip shows the key currently bound to the action, so a rebind appears the
            // next time the pause menu opens.
            holocron.setTooltip(Tooltip.create(Component.literal("Quests and your journey §7("
                    + KEY_OPEN_QUESTBOOK.getTranslatedKeyMessage().getString() + ")")));
            Button codex = Button.builder(Component.literal("§e✦ Codex"), b ->
                            Minecraft.getInstance().setScreen(new CodexScreen()))
                    .bounds(x + w + 3, y, w, 20).build();
            codex.setTooltip(Tooltip.create(Component.literal("Everything the galaxy can do §7("
                    + KEY_CODEX.getTranslatedKeyMessage().getString() + ")")));
            Button settings = Button.builder(Component.literal("⚙ Settings"), b ->
                            Minecraft.getInstance().setScreen(new SettingsScreen(event.getScreen())))
                    .bounds(x + 2 * (w + 3), y, w, 20).build();
            event.addListener(holocron);
            event.addListener(codex);
            event.addListener(settings);
        }
    }
}
