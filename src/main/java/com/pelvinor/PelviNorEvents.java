/*
 * Routes server game events into the mod's per-player ForceData record, which holds story
 * counters, quests, species, XP and survival values. Most handlers follow the same sequence: look
 * up the player's ForceData with ForceData.get, change it, save it back with data.save, and
 * sometimes send a network payload. The player tick handler applies timed planet and species
 * effects, and it pushes a full ForceData snapshot to the client every two seconds. Login and
 * respawn reload or reset that state, restore quest advancements and send a fresh snapshot, so
 * client and server values line up again.
 */
package com.pelvinor;

import com.pelvinor.entity.BattleDroidEntity;
import com.pelvinor.entity.JediBossEntity;
import com.pelvinor.entity.ObiWanEntity;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.race.StarfighterRaceManager;
import com.pelvinor.registry.ModDimensions;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "pelvinor")
public class PelviNorEvents {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both command trees are registered on the same dispatcher each time commands are rebuilt.
        com.pelvinor.command.PlanetCommand.register(event.getDispatcher());
        com.pelvinor.geopol.FactionCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // This handler fires for players on both client and server. ForceData lookup and its tick
        // run on both sides; everything from the isClientSide check onward runs on the server
        // only.
        Player player = event.getEntity();
        ForceData data = ForceData.get(player);
        data.tick(player);
        if (player instanceof ServerPlayer sp) {
            StarfighterRaceManager.tick(sp);
        }
        // The tickCount % 20 gate runs this block once per second. Inner checks such as % 100 and
        // % 1200 only pass on multiples of 20, so they fire every 5 s and every 60 s.
        if (!player.level().isClientSide && player.tickCount % 20 == 0) {
            // On Hoth a falling player loses 28% of downward speed once a second. For example, a y
            // speed of -1.0 becomes -0.72, which gives a slowed, floaty fall.
            if (player.level().dimension().equals(ModDimensions.HOTH) && !player.onGround() && player.getDeltaMovement().y < 0) {
                player.setDeltaMovement(player.getDeltaMovement().multiply(1.0, 0.72, 1.0));
            }
            // Mustafar deals 1 fire damage every 100 ticks (5 s) unless the player is fire-immune
            // or of the zabrak species.
            if (player.level().dimension().equals(ModDimensions.MUSTAFAR) && player.tickCount % 100 == 0
                    && !player.fireImmune() && !"zabrak".equals(data.getSpecies())) {
                player.hurt(player.damageSources().onFire(), 1.0F);
            }
            // Each species and planet effect lasts 220 ticks but is re-added every 20, so it never
            // runs out while its condition holds. It stops about 11 s after the condition ends.
            // The flags make it ambient with no particles.
            if ("wookiee".equals(data.getSpecies())) player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 220, 0, true, false));
            if ("chiss".equals(data.getSpecies())) player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, true, false));
            if ("togruta".equals(data.getSpecies())) player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 220, 0, true, false));
            // per-planet atmospheric advantages
            if (player.level().dimension().equals(ModDimensions.KAMINO))
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 220, 0, true, false));
            // Coruscant speed stacks with the togruta speed only in the sense that both re-add the
            // same amplifier 0 effect; the level does not rise.
            if (player.level().dimension().equals(ModDimensions.CORUSCANT))
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 220, 0, true, false));
            if (player.level().dimension().equals(ModDimensions.NABOO))
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 220, 0, true, false));
            if (player.level().dimension().equals(ModDimensions.ENDOR))
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 220, 0, true, false));
            if (player.level().dimension().equals(ModDimensions.KASHYYYK))
                player.addEffect(new MobEffectInstance(MobEffects.JUMP, 220, 0, true, false));
            // desert sun drain on the unprotected
            if ((player.level().dimension().equals(ModDimensions.TATOOINE)
                    || player.level().dimension().equals(ModDimensions.JAKKU))
                    && player.tickCount % 100 == 0 && player.level().canSeeSky(player.blockPosition()))
                player.getFoodData().addExhaustion(1.5F);
            // Tatooine and Jakku add 1.5 hunger exhaustion every 5 s, and only where the player's
            // block can see the sky. Standing under any roof avoids it.
            if (player.level().dimension().equals(ModDimensions.DAGOBAH))
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, true, false));

            // regional landmark discovery
            if (player.tickCount % 200 == 0 && player instanceof ServerPlayer landmarkPlayer
                    && player.level() instanceof ServerLevel serverLevel) {
                // Landmark checks run every 200 ticks (10 s) rather than every second, which
                // limits how often the world is scanned.
                com.pelvinor.world.structure.PlanetaryStructureGenerator
                        .checkRegionalLandmark(serverLevel, landmarkPlayer);
            }

            if (player instanceof ServerPlayer sp) {
                // SurvivalHandler.tickSecond is called here because this block already runs once
                // per second.
                com.pelvinor.survival.SurvivalHandler.tickSecond(sp);
                // count the minutes spent on Hoth
                if (player.level().dimension().equals(ModDimensions.HOTH) && player.tickCount % 1200 == 0)
                    data.recordStoryProgress("hoth_minutes", 1);
                // The whole serialized ForceData is sent every 40 ticks (2 s), so client-side
                // displays may lag server changes by up to two seconds.
                if (player.tickCount % 40 == 0)
                    PacketDistributor.sendToPlayer(sp, new StarWarsNetwork.ForceDataPayload(data.serializeNBT()));
            }
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Both the stone and deepslate kyber ore variants count toward the same kyber_mined quest
        // counter.
        if (event.getPlayer() instanceof ServerPlayer player
                && (event.getState().is(com.pelvinor.registry.ModBlocks.KYBER_ORE.get())
                || event.getState().is(com.pelvinor.registry.ModBlocks.DEEPSLATE_KYBER_ORE.get()))) {
            ForceData data = ForceData.get(player);
            QuestManager.record(data, "kyber_mined", 1);
            data.save(player);
        }
    }

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        // Only server-side crafts count; client copies of the event return early and record
        // nothing.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getCrafting();
        // Only the path of the item id is used, without the namespace, so items with the same path
        // in different namespaces share one quest key.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        ForceData data = ForceData.get(player);
        // Any item path containing "lightsaber", plus the single path "darksaber", advances the
        // lightsaber story counter by one per craft, whatever the stack size.
        if (id.contains("lightsaber") || id.equals("darksaber")) data.recordStoryProgress("lightsaber_crafted", 1);
        // The quest count is the crafted stack size. For example, one craft yielding 4 items
        // records craft_<path> with 4.
        QuestManager.record(data, "craft_" + id, stack.getCount());
        data.save(player);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ForceData data = ForceData.get(player);
            // The destination dimension's path, without namespace, builds both the visit_ counter
            // key and the arrive_ cutscene id.
            String id = event.getTo().location().getPath();
            // First-visit status must be read before the counter below is increased; otherwise it
            // would never be zero here and the arrival cutscene would never play.
            boolean first = data.getStoryProgress("visit_" + id) == 0;
            data.visitWorld(id);
            data.recordStoryProgress("visit_" + id, 1);
            data.save(player);
            if (first) PacketDistributor.sendToPlayer(player, new StarWarsNetwork.PlayCutscenePayload("arrive_" + id));
        }
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only kills credited to a server player are handled. Deaths with no killing entity, or a
        // non-player killer, return at once.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // A true return means the campaign handled this kill. Bounty, credits, XP and party quest
        // progress are then all skipped.
        if (com.pelvinor.quest.CampaignDirector.onCampaignKill(player, event.getEntity())) return;
        com.pelvinor.entity.BountyBoard.onKill(player, event.getEntity());
        int bounty = com.pelvinor.economy.Market.killReward(event.getEntity());
        if (bounty > 0)
            com.pelvinor.economy.Credits.give(player, bounty, "bounty: " + event.getEntity().getName().getString());
        // The victim's type path is taken once here and reused inside the per-member callback
        // below.
        String killed = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).getPath();
        // Any victim with at least 150 max health is treated as a boss, whatever its type.
        boolean boss = event.getEntity().getMaxHealth() >= 150.0F;
        if (event.getEntity() instanceof Enemy || bounty > 0 || boss) {
            // Bosses give a flat 150 XP; other victims give 4 plus a tenth of max health, rounded
            // down. A 20-health mob gives 4 + 2 = 6, and FREE saga mode doubles that to 12.
            // Passive mobs without a bounty give no XP.
            int xp = boss ? 150 : 4 + (int) (event.getEntity().getMaxHealth() / 10.0F);
            ForceData kd = ForceData.get(player);
            if (com.pelvinor.quest.SagaMode.of(kd.getSagaMode()) == com.pelvinor.quest.SagaMode.FREE) xp *= 2;
            kd.addXp(xp);
            kd.save(player);
        }
        // The callback runs once for each player Party.share passes it. A broadcast message is
        // supplied only for boss kills; otherwise null is passed.
        com.pelvinor.quest.Party.share(player,
                boss ? "defeated " + event.getEntity().getName().getString() : null, p -> {
            ForceData data = ForceData.get(p);
            QuestManager.record(data, "kill_" + killed, 1);
            if (event.getEntity() instanceof StormtrooperEntity) data.recordStoryProgress("stormtrooper_kills", 1);
            // Obi-Wan and Ahsoka mission counters only move while that mission's progress counter
            // is exactly 1.
            if (event.getEntity() instanceof StormtrooperEntity && data.getStoryProgress("obi_mission") == 1)
                data.recordStoryProgress("obi_troopers", 1);
            if (event.getEntity() instanceof BattleDroidEntity && data.getStoryProgress("ahsoka_mission") == 1)
                data.recordStoryProgress("ahsoka_droids", 1);
            // Killing a JediBossEntity or an ObiWanEntity advances the same jedi_defeated counter.
            if (event.getEntity() instanceof JediBossEntity || event.getEntity() instanceof ObiWanEntity)
                data.recordStoryProgress("jedi_defeated", 1);
            // rescuing a settlement: monsters fall near villagers
            if (event.getEntity() instanceof net.minecraft.world.entity.monster.Monster
                    && !p.level().getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class,
                    new net.minecraft.world.phys.AABB(event.getEntity().blockPosition()).inflate(12)).isEmpty())
                data.recordStoryProgress("villagers_saved", 1);
            // Each party member's data is saved separately, because the callback changes that
            // member's record, not the killer's.
            data.save(p);
        });
    }

    // Animals killed while still marked by a lightsaber strike
    // drop cooked meat instead of raw.
    @SubscribeEvent
    public static void cookSaberAnimalDrops(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        // Only animals on a server level are handled; anything else leaves its drops untouched.
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof net.minecraft.world.entity.animal.Animal)) return;
        if (!(victim.level() instanceof ServerLevel level)) return;
        // A missing key reads as 0, which lies before any game time, so unmarked animals return
        // here. Cooking applies while the current game time is at or before the stored tick.
        if (victim.getPersistentData().getLong("StarWarsSaberCookUntil") < level.getGameTime()) return;
        java.util.Map<Item, Item> cook = java.util.Map.of(
                Items.BEEF, Items.COOKED_BEEF,
                Items.PORKCHOP, Items.COOKED_PORKCHOP,
                Items.MUTTON, Items.COOKED_MUTTON,
                Items.CHICKEN, Items.COOKED_CHICKEN,
                Items.RABBIT, Items.COOKED_RABBIT,
                Items.COD, Items.COOKED_COD,
                Items.SALMON, Items.COOKED_SALMON);
        // Cooked drops are gathered in a separate list and added after removeIf finishes, so the
        // drop collection is not changed while it is being filtered.
        java.util.List<net.minecraft.world.entity.item.ItemEntity> cooked = new java.util.ArrayList<>();
        // Each raw meat or fish drop is replaced by a cooked stack of the same count at the same
        // position. Other drops, such as leather or feathers, stay as they are.
        event.getDrops().removeIf(drop -> {
            Item to = cook.get(drop.getItem().getItem());
            if (to == null) return false;
            cooked.add(new net.minecraft.world.entity.item.ItemEntity(level,
                    drop.getX(), drop.getY(), drop.getZ(),
                    new ItemStack(to, drop.getItem().getCount())));
            return true;
        });
        event.getDrops().addAll(cooked);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The branches are checked in order and only the first match runs. A player holding
        // durasteel while crouching at Yoda gets the Yoda branch, because Yoda is not a Villager.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack held = event.getItemStack();
        ForceData data = ForceData.get(player);
        if (event.getTarget() instanceof Villager && (held.is(com.pelvinor.registry.ModItems.DURASTEEL_INGOT.get())
                || held.is(com.pelvinor.registry.ModItems.PLASTOID_SHEET.get()))) {
            held.shrink(1);
            // Each delivered item adds 1 to trade_value, or 2 for the twilek species.
            data.recordStoryProgress("trade_value",
                    "twilek".equals(data.getSpecies()) ? 2 : 1);
            data.save(player);
            player.sendSystemMessage(Component.literal("§eSupplies delivered to the settlement."));
            event.setCanceled(true);
        } else if (event.getTarget() instanceof YodaEntity && player.isCrouching()) {
            PacketDistributor.sendToPlayer(player, new StarWarsNetwork.PlayCutscenePayload("meditate"));
            data.recordStoryProgress("meditations", 1);
            data.save(player);
            player.sendSystemMessage(Component.literal("§aYou quiet your thoughts and listen to the Living Force."));
        } else if (event.getTarget() instanceof JediBossEntity && held.is(com.pelvinor.registry.ModItems.KYBER_CRYSTAL.get())) {
            held.shrink(1);
            data.recordStoryProgress("jedi_relics", 1);
            data.save(player);
            player.sendSystemMessage(Component.literal("§bThe guardian consecrates the recovered crystal."));
            event.setCanceled(true);
        } else if (held.isEmpty() && event.getHand() == InteractionHand.MAIN_HAND
                && TALKERS.contains(BuiltInRegistries.ENTITY_TYPE
                .getKey(event.getTarget().getType()).getPath())) {
            String npc = BuiltInRegistries.ENTITY_TYPE.getKey(event.getTarget().getType()).getPath();
            // The event is cancelled before a dialogue is tried, so it stays cancelled even when
            // Dialogues.tryOpen handles the talk and returns early.
            event.setCanceled(true);
            if (com.pelvinor.quest.Dialogues.tryOpen(player, npc)) return;
            int act = storyAct(data);
            data.recordStoryProgress("talk_" + npc, 1);
            data.save(player);
            // The cutscene id joins the NPC path and the current story act. For example, yoda at
            // act 2 plays "talk_yoda_2".
            PacketDistributor.sendToPlayer(player, new StarWarsNetwork.PlayCutscenePayload("talk_" + npc + "_" + act));
            event.setCanceled(true);
        }
    }

    /**
     * These names are compared against entity type paths only, so any namespace with a matching
     * path counts as a talker.
     */
    private static final java.util.Set<String> TALKERS = java.util.Set.of(
            "yoda", "obi_wan", "ahsoka", "r2d2", "mandalorian", "jedi_boss");

    // story act: 0 opening, 1 coordinates done, 2 second shard, 3 third shard
    public static int storyAct(ForceData data) {
        // Acts are checked from highest to lowest, so the furthest completed quest decides the act
        // even if an earlier one is missing.
        if (data.hasCompletedQuest("third_shard")) return 3;
        if (data.hasCompletedQuest("second_shard")) return 2;
        if (data.hasCompletedQuest("coordinates")) return 1;
        return 0;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // All recipes in the pelvinor namespace are unlocked on every login.
            player.awardRecipes(player.server.getRecipeManager().getRecipes().stream()
                    .filter(r -> r.id().getNamespace().equals("pelvinor")).toList());
            // Data is reloaded from the player here, not read with get, so the session starts from
            // the stored copy.
            ForceData data = ForceData.reloadFromPlayer(player);
            String here = player.level().dimension().location().getPath();
            data.visitWorld(here);
            data.recordStoryProgress("visit_" + here, 0);
            // The intro flag is set and saved before the starter items are added, so the kit is
            // given once per player record.
            if (!data.hasSeenIntro()) {
                data.setSeenIntro(true);
                data.save(player);
                player.getInventory().add(new ItemStack(com.pelvinor.registry.ModItems.QUEST_BOOK.get()));
                player.getInventory().add(new ItemStack(com.pelvinor.registry.ModItems.DATAPAD.get()));
                player.getInventory().add(new ItemStack(com.pelvinor.registry.ModItems.HYPERSPACE_BEACON.get()));
                player.getInventory().add(new ItemStack(com.pelvinor.registry.ModItems.CANTEEN.get()));
                // The ration pack is the only starter item given as a stack, 4 at once.
                player.getInventory().add(new ItemStack(com.pelvinor.registry.ModItems.RATION_PACK.get(), 4));
            }
            // restore quest advancements from stored data
            QuestManager.syncQuestAdvancements(player);
            // A snapshot is sent right after login, so the client need not wait for the first
            // two-second sync from the tick handler.
            PacketDistributor.sendToPlayer(player, new StarWarsNetwork.ForceDataPayload(data.serializeNBT()));
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ForceData data = ForceData.get(player);
            // Respawn resets hydration to 20 and body temperature to 0 and restores full health,
            // then calls Combat.grantUntouchable with a duration of 200.
            data.setHydration(20.0F);
            data.setBodyTemp(0.0F);
            data.save(player);
            player.setHealth(player.getMaxHealth());
            com.pelvinor.combat.Combat.grantUntouchable(player, 200);
            // re-apply quest advancements after respawn
            QuestManager.syncQuestAdvancements(player);
            PacketDistributor.sendToPlayer(player, new StarWarsNetwork.ForceDataPayload(data.serializeNBT()));
        }
    }

    @SubscribeEvent
    public static void onFinishUsing(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItem();
        // Blue milk always restores 8 hydration. Other items use SurvivalHandler's value, and only
        // positive amounts count as a drink.
        float amount = stack.is(com.pelvinor.registry.ModItems.BLUE_MILK.get())
                ? 8.0F : com.pelvinor.survival.SurvivalHandler.hydrationFor(stack);
        if (amount > 0) com.pelvinor.survival.SurvivalHandler.drink(player, amount);
    }

    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Kyber sacrifice exists only on Mustafar; right-clicks in other dimensions return at
        // once.
        if (!player.level().dimension().equals(ModDimensions.MUSTAFAR)) return;
        ItemStack held = event.getItemStack();
        // The pick includes fluids, so the ray stops on the lava surface. The block the event
        // reports is not used; only the picked block is checked.
        net.minecraft.world.phys.HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, true);
        if (held.is(com.pelvinor.registry.ModItems.KYBER_CRYSTAL.get())
                && hit instanceof net.minecraft.world.phys.BlockHitResult fluidHit
                && event.getLevel().getBlockState(fluidHit.getBlockPos()).is(net.minecraft.world.level.block.Blocks.LAVA)) {
            // One crystal is consumed and the event is cancelled, so the click has no further
            // effect on the lava.
            held.shrink(1);
            ForceData data = ForceData.get(player);
            data.recordStoryProgress("kyber_sacrificed", 1);
            data.save(player);
            player.sendSystemMessage(Component.literal("§cThe kyber screams as it bleeds into the dark side."));
            event.setCanceled(true);
        }
    }
}
