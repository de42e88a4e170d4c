/*
 * Applies the start-screen choices once per fresh character on the server and then handles later
 * origin picks, the Creed clock and the delayed planet warp. start checks that the character has
 * no journey flag, no level above 1 and no completed quests, and then records the origin and saga
 * mode as story progress. It maps the origin to a starting class, clamps alignment and optionally
 * hands out a kit; only the host or an operator also sets difficulty and era. The warp is not done
 * here: start stores the planet name in the player's persistent data under "sw_journey_planet",
 * and tick consumes it later. start and choose save ForceData and then push it to the client as a
 * ForceDataPayload.
 */
package com.pelvinor.force;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.combat.SaberForm;
import com.pelvinor.item.ArmorSets;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.quest.Heroes;
import com.pelvinor.quest.OriginCampaign;
import com.pelvinor.quest.SagaMode;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.Era;
import com.pelvinor.world.dimension.PlanetTeleporter;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Story Journey — applies the start-screen choices (origin, saga mode, alignment, kit,
 * difficulty, era, planet) server-side and tracks the player's campaign origin as story
 * progress.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class Journey {

    private Journey() {}

    /** Commits every chosen start-gate option to the world + player in one server-side pass,
     *  sets the origin flag, and queues the planet warp. */
    public static void start(ServerPlayer player, StarWarsNetwork.StartJourneyPayload payload) {
        ForceData data = ForceData.get(player);
        // One launch per character: a fresh character has no journey flag, no level, no quests.
        if (data.getStoryProgress("journey_started") > 0 || data.getLevel() > 1 || !data.getCompletedQuests().isEmpty()) {
            return;
        }
        // Setting this flag first makes the guard above reject any later StartJourneyPayload for
        // this character.
        data.recordStoryProgress("journey_started", 1);
        // Stores the id of whatever SagaMode.of resolves from the payload string, not the raw
        // string.
        data.setSagaMode(SagaMode.of(payload.mode()).id);
        // The origin string is not validated here, unlike in choose; "mandalorian" yields the flag
        // "origin_mandalorian" that creed reads.
        data.recordStoryProgress("origin_" + payload.origin(), 1);
        // The class that fits the origin picked on the start screen.
        PlayerClass startingClass = switch (payload.origin()) {
            case "jedi" -> PlayerClass.CONSULAR;
            case "sith" -> PlayerClass.GUARDIAN;
            case "smuggler", "bounty_hunter" -> PlayerClass.SMUGGLER;
            case "rebel", "imperial", "mandalorian" -> PlayerClass.COMMANDO;
            // Any other origin, such as "none", gets no class, so the class fields below stay
            // untouched.
            default -> PlayerClass.NONE;
        };
        if (startingClass != PlayerClass.NONE) {
            data.setPlayerClass(startingClass);
            // Wall-clock milliseconds, recorded only when a class was actually assigned.
            data.setClassChangedAt(System.currentTimeMillis());
        }
        // Clamps to [-100, 100], e.g. 150 becomes 100 and -130 becomes -100.
        data.setAlignment(Math.max(-100, Math.min(100, payload.alignment())));
        // Opt-in kit: the chosen origin's starting gear (lightsaber, blaster, armour…).
        if (payload.kit()) {
            kit(player, data, payload.origin());
        }
        // Server-wide settings are applied only for the singleplayer host or an operator.
        if (player.server.isSingleplayerOwner(player.getGameProfile()) || player.hasPermissions(2)) {
            // Clamps to [0.5, 2.0], e.g. 3.0 becomes 2.0, then widens to double for the config
            // value.
            PelviNorConfig.INSTANCE.difficulty.set(
                    (double) Math.max(0.5f, Math.min(2.0f, payload.difficulty())));
            // The era message is sent only when Era.set returns true.
            if (Era.set(player.server,
                    Era.of(payload.era()), false)) {
                player.sendSystemMessage(Component.literal("§e✦ Era: "
                        + Era.of(payload.era()).title + "§7 - "
                        + Era.of(payload.era()).description));
            }
            // Writes the config to disk; it runs only inside this gate, where the difficulty
            // changed.
            PelviNorConfig.SPEC.save();
        }
        // Queue the warp to the chosen planet unless it is "home".
        if (!"home".equals(payload.planet()) && ModDimensions.PLANETS.containsKey(payload.planet())) {
            player.getPersistentData().putString("sw_journey_planet", payload.planet());
        }
        // Runs after every ForceData field above is set, so the campaign director and heroes see
        // the final state.
        CampaignDirector.onSagaModeChanged(player, data);
        Heroes.update(player, data);
        data.save(player);
        // The whole serialized ForceData is sent, not just the fields that changed.
        PacketDistributor.sendToPlayer(player, new StarWarsNetwork.ForceDataPayload(data.serializeNBT()));
        player.sendSystemMessage(Component.literal("§e✦ Your journey begins"
                + (startingClass != PlayerClass.NONE ? " as a " + startingClass.color + startingClass.label
                        : "") + "§e (" + SagaMode.of(payload.mode()).title + ")."));
    }

    /** One-time starting kit per origin — signature weapon, a few extras, your natural armour. */
    private static void kit(ServerPlayer player, ForceData data, String origin) {
        // The saber form is set only through this kit, so a jedi or sith who declines the kit
        // keeps whatever form was there before; origins not listed, including "none", fall to the
        // default kit.
        switch (origin) {
            case "jedi" -> {
                give(player, LightsaberItem.lit(new ItemStack(ModItems.BLUE_LIGHTSABER.get())));
                give(player, new ItemStack(ModItems.BACTA_PATCH.get(), 3));
                data.setSaberForm(SaberForm.SORESU);
            }
            case "sith" -> {
                give(player, LightsaberItem.lit(new ItemStack(ModItems.RED_LIGHTSABER.get())));
                give(player, new ItemStack(ModItems.BACTA_PATCH.get(), 2));
                data.setSaberForm(SaberForm.JUYO);
            }
            case "smuggler" -> {
                give(player, new ItemStack(ModItems.BLASTER_PISTOL.get()));
                give(player, new ItemStack(ModItems.POWER_CELL.get(), 16));
                data.addCredits(600);
            }
            case "rebel" -> {
                give(player, new ItemStack(ModItems.BLASTER_RIFLE.get()));
                give(player, new ItemStack(ModItems.POWER_CELL.get(), 16));
                give(player, new ItemStack(ModItems.BACTA_PATCH.get(), 4));
                give(player, new ItemStack(ModItems.THERMAL_DETONATOR.get(), 2));
                give(player, new ItemStack(ArmorSets.piece("rebel_pilot", 0)));
            }
            case "imperial" -> {
                give(player, new ItemStack(ModItems.BLASTER_RIFLE.get()));
                give(player, new ItemStack(ModItems.POWER_CELL.get(), 16));
                // Imperial armour goes straight into the four armour slots, replacing what they
                // hold, instead of going through give.
                player.setItemSlot(EquipmentSlot.HEAD,
                        new ItemStack(ModItems.STORMTROOPER_HELMET.get()));
                player.setItemSlot(EquipmentSlot.CHEST,
                        new ItemStack(ModItems.STORMTROOPER_CHESTPLATE.get()));
                player.setItemSlot(EquipmentSlot.LEGS,
                        new ItemStack(ModItems.STORMTROOPER_LEGGINGS.get()));
                player.setItemSlot(EquipmentSlot.FEET,
                        new ItemStack(ModItems.STORMTROOPER_BOOTS.get()));
            }
            case "bounty_hunter" -> {
                give(player, new ItemStack(ModItems.BLASTER_RIFLE.get()));
                give(player, new ItemStack(ModItems.POWER_CELL.get(), 16));
                give(player, new ItemStack(ModItems.THERMAL_DETONATOR.get(), 3));
                give(player, new ItemStack(ModItems.BLASTER_SCOPE.get()));
                data.addCredits(400);
            }
            case "mandalorian" -> {
                // Only the helmet is equipped; creed counts minutes only while this exact item is
                // in the head slot.
                player.setItemSlot(EquipmentSlot.HEAD,
                        new ItemStack(ModItems.MANDALORIAN_HELMET.get()));
                give(player, new ItemStack(ModItems.BLASTER_PISTOL.get()));
                give(player, new ItemStack(ModItems.POWER_CELL.get(), 16));
                give(player, new ItemStack(ModItems.BESKAR_INGOT.get(), 4));
            }
            default -> {
                give(player, new ItemStack(ModItems.BLASTER_PISTOL.get()));
                give(player, new ItemStack(ModItems.POWER_CELL.get(), 16));
                give(player, new ItemStack(ModItems.BACTA_PATCH.get(), 2));
            }
        }
    }

    /** Picks an origin later on; only allowed while no origin, or the "none" origin, is set. */
    public static boolean choose(ServerPlayer player, String origin) {
        ForceData data = ForceData.get(player);
        // Unknown origins are rejected before anything is read or written.
        if (OriginCampaign.line(origin) == null) {
            return false;
        }
        // An empty string means no origin has been recorded yet.
        String now = OriginCampaign.originOf(data);
        if (!now.isEmpty() && !now.equals("none")) {
            return false; // already committed to a line
        }
        if (now.equals("none")) { // drop the "none" origin first
            // Clears the "none" flag so two origin flags do not coexist.
            data.resetProgress("origin_none");
        }
        data.recordStoryProgress("origin_" + origin, 1);
        data.save(player);
        PacketDistributor.sendToPlayer(player, new StarWarsNetwork.ForceDataPayload(data.serializeNBT()));
        player.sendSystemMessage(Component.literal("§e✦ Origin: "
                + OriginCampaign.line(origin).name() + ". §7Its missions are in the Holocron."));
        return true;
    }

    /** The Creed clock: a Mandalorian keeping the helmet on accrues creed minutes. */
    @SubscribeEvent
    public static void creed(PlayerTickEvent.Post event) {
        // Runs only on server players, once every 1200 ticks, which is one minute at 20 ticks per
        // second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 1200 != 0) {
            return;
        }
        ForceData data = ForceData.get(player);
        // Only players whose origin is mandalorian, by flag, accrue creed minutes.
        if (data.getStoryProgress("origin_mandalorian") == 0) {
            return;
        }
        if (player.getItemBySlot(EquipmentSlot.HEAD)
                .is(ModItems.MANDALORIAN_HELMET.get())) {
            data.recordStoryProgress("creed_minutes", 1); // 1 minute per check
            // Saved only when a minute was actually credited.
            data.save(player);
        }
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Empty stacks are skipped; if the inventory cannot take the stack, whatever remains of it
        // is dropped at the player.
        if (!stack.isEmpty() && !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /** Jumps to the queued planet once the player has been in the world for 10 seconds. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Checked once a second, and only from tick 200 on, which is the 10-second delay.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0
                || player.tickCount < 200) {
            return;
        }
        String planet = player.getPersistentData().getString("sw_journey_planet");
        if (planet.isEmpty()) {
            return;
        }
        // The key is removed before the lookup, so an unknown planet name is discarded instead of
        // being retried every second.
        player.getPersistentData().remove("sw_journey_planet");
        ResourceKey<Level> key =
                ModDimensions.PLANETS.get(planet);
        if (key == null) {
            return;
        }
        player.sendSystemMessage(Component.literal("§bYour transport drops out of hyperspace over "
                + planet.substring(0, 1).toUpperCase(Locale.ROOT) + planet.substring(1) + "..."));
        PlanetTeleporter.travelTo(player, key);
    }
}
