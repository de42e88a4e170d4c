/*
 * Finds the player's current quest objective and where to go for it, and offers more help the
 * longer that objective goes without progress. current() takes the next quest step and its first
 * unfinished objective, checks the route's dimension, and picks a target from the quest waypoint
 * or a matching saved nav point. onTick builds a key from quest, objective and progress and counts
 * ticks while the key stays the same and no screen is open. At COMMENT ticks a nearby ally or the
 * Holocron gives a hint, and at GUIDE ticks a chat line reminds the player of the guide key.
 * guideMe starts a 200-tick particle trail toward the target, which onTick draws while the HUD
 * tracker is on.
 */
package com.pelvinor.client;

import com.pelvinor.client.gui.ForceHudOverlay;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.R2D2Entity;
import com.pelvinor.force.ForceData;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestHints;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.quest.QuestRoutes;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class TrackerGuide {
    /**
     * One minute is 1200 ticks at 20 ticks per second, so COMMENT is 8400 ticks and GUIDE is
     * 10800.
     */
    private static final int MINUTE = 1200;
    public static final int HINT = 3 * MINUTE;
    public static final int PULSE = 5 * MINUTE;
    public static final int COMMENT = 7 * MINUTE;
    public static final int GUIDE = 9 * MINUTE;

    private TrackerGuide() {
    }

    /**
     * objective is null when every objective is met, and target is null when no point for this
     * dimension is known.
     */
    public record Current(Quest quest, Quest.Objective objective, QuestRoutes.Route route,
                          boolean onRightWorld, Vec3 target, String targetLabel) {
    }

    /**
     * The empty key means there is no active objective.
     */
    private static String lastKey = "";
    private static int stuckTicks;
    private static int guideTicks;
    private static boolean commented;

    public static Current current() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        ForceData d = ForceData.get(mc.player);
        Quest q = QuestManager.nextStep(d);
        if (q == null) return null;
        Quest.Objective next = null;
        // Takes the first objective still below its required count; with progress 3/3 and then
        // 1/5, the second objective is chosen.
        for (Quest.Objective o : q.objectives())
            if (QuestManager.objectiveProgress(o, d) < o.required()) {
                next = o;
                break;
            }
        if (next == null) {
            // The quest is still the next step but every objective is met: no route and no target,
            // and the player counts as on the right world.
            return new Current(q, null, QuestRoutes.Route.ANYWHERE, true, null, "");
        }
        QuestRoutes.Route r = QuestRoutes.route(q, next);
        String here = mc.player.level().dimension().location().toString();
        // anyPlanet routes accept any dimension except space and the Death Star; otherwise a null
        // dimension means anywhere.
        boolean right = r.anyPlanet() ? (!here.equals("pelvinor:space") && !here.equals("pelvinor:death_star"))
                : (r.dimension() == null || r.dimension().equals(here));
        Vec3 target = null;
        String label = r.place();
        CompoundTag wp = d.getWaypoint();
        // The waypoint is used only if it belongs to this quest and this dimension; +0.5 centres
        // on the block and +1 lifts the target one block up.
        if (right && !wp.isEmpty() && wp.getString("Quest").equals(q.id())
                && wp.getString("Dim").equals(here)) {
            target = new Vec3(wp.getInt("X") + 0.5, wp.getInt("Y") + 1, wp.getInt("Z") + 0.5);
            if (!wp.getString("Label").isEmpty()) label = wp.getString("Label");
        }
        // Fallback: the first nav point in this dimension whose label appears, ignoring case,
        // inside the route's place name, so a label "cantina" matches the place "Mos Eisley
        // Cantina".
        if (right && target == null && !r.place().isEmpty()) {
            String want = r.place().toLowerCase(Locale.ROOT);
            ListTag pts = d.getNav().getList("Points", Tag.TAG_COMPOUND);
            for (int i = 0; i < pts.size(); i++) {
                CompoundTag t = pts.getCompound(i);
                if (t.getString("Dim").equals(here) && !t.getString("Label").isEmpty()
                        && want.contains(t.getString("Label").toLowerCase(Locale.ROOT))) {
                    target = new Vec3(t.getInt("X") + 0.5, t.getInt("Y") + 1, t.getInt("Z") + 0.5);
                    label = t.getString("Label");
                    break;
                }
            }
        }
        return new Current(q, next, r, right, target, label);
    }

    public static int stuckTicks() {
        return stuckTicks;
    }

    public static boolean guiding() {
        return guideTicks > 0;
    }

    /**
     * Sets the counter directly; counting goes on from that value unless the key changes on the
     * next tick.
     */
    public static void devSetStuck(int ticks) {
        stuckTicks = ticks;
    }

    /**
     * There are three outcomes: wrong world with a known dimension gives a travel hint on the
     * action bar, no target gives the objective hint in chat, and otherwise a 200-tick (10 second)
     * trail starts with a chime.
     */
    public static void guideMe() {
        Minecraft mc = Minecraft.getInstance();
        Current c = current();
        if (mc.player == null || c == null || c.objective() == null) return;
        if (!c.onRightWorld() && c.route().dimension() != null) {
            mc.player.displayClientMessage(Component.literal(
                    "§6➜ " + QuestRoutes.travelHint(c.route().dimension())), true);
            return;
        }
        if (c.target() == null) {
            mc.player.displayClientMessage(
                    Component.literal("§e" + QuestHints.hint(c.objective().key())), false);
            return;
        }
        guideTicks = 200;
        mc.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 1.4F);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // While the game is paused nothing runs, so all counters freeze.
        if (mc.player == null || mc.level == null || mc.isPaused()) return;
        Current c = current();
        // Progress is part of the key, so "q/kill/2" becoming "q/kill/3" counts as a change and
        // resets every timer, the trail included.
        String key = c == null || c.objective() == null ? ""
                : c.quest().id() + "/" + c.objective().key() + "/"
                + QuestManager.objectiveProgress(c.objective(), ForceData.get(mc.player));
        if (!key.equals(lastKey)) {
            lastKey = key;
            stuckTicks = 0;
            commented = false;
            guideTicks = 0;
        } else if (!key.isEmpty() && mc.screen == null) {
            stuckTicks++;
        }
        if (c == null || c.objective() == null) return;

        // The check uses equality, so the hint fires only on the single tick the counter reaches
        // COMMENT.
        if (stuckTicks == COMMENT && !commented) {
            commented = true;
            comment(c);
        }
        if (stuckTicks == GUIDE) {
            mc.player.displayClientMessage(Component.literal(
                    "§b[Holocron] §fStill stuck? Press §e"
                            + StarWarsKeybinds.KEY_GUIDE.getTranslatedKeyMessage().getString()
                            + "§f and I'll guide you."), false);
        }

        Vec3 t = c.target();
        // The trail needs a target and the tracker toggle on; guideTicks counts down only while
        // both hold.
        if (t == null || !ForceHudOverlay.trackerOn) return;
        if (guideTicks > 0) {
            guideTicks--;
            // Every third tick, particles are placed every 2 blocks from one block above the
            // player's feet toward the target, up to 40 blocks; a target 10 blocks away gets
            // particles at 2, 4, 6 and 8.
            if (mc.player.tickCount % 3 == 0) {
                Vec3 from = mc.player.position().add(0, 1, 0);
                Vec3 dir = t.subtract(from);
                double len = Math.min(dir.length(), 40);
                Vec3 step = dir.normalize();
                for (double s = 2; s < len; s += 2) {
                    Vec3 p = from.add(step.scale(s));
                    mc.level.addParticle(ParticleTypes.GLOW, p.x, p.y, p.z, 0, 0.01, 0);
                }
            }
        }
    }

    private static void comment(Current c) {
        Minecraft mc = Minecraft.getInstance();
        String who = "Holocron";
        // The speaker is the first ally NPC or R2D2 inside the player's box grown by 16 blocks; if
        // there is none it stays "Holocron", which also changes the wording.
        for (LivingEntity en : mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(16),
                x -> x instanceof AllyNpcEntity
                        || x instanceof R2D2Entity)) {
            who = en.getName().getString();
            break;
        }
        String line = who.equals("Holocron")
                ? "The shard hums. It wants you to know: "
                : "We've been at this a while. How about this? ";
        mc.player.displayClientMessage(Component.literal(
                "§b[" + who + "] §f" + line + "§e"
                        + QuestHints.hint(c.objective().key())), false);
        mc.player.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.7F, 1.2F);
    }
}
