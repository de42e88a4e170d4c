/*
 * GameTests for the thief path: who a player can hurt, what a robbery or a slice pays and records,
 * how townsfolk react, and whether the quests can be finished without a kill. Most tests gather
 * problems in a fresh list while spawning entities at AT in the "empty" template, then pass the
 * list to check, which passes or fails the test. hurtBy and takes reset invulnerability before
 * every hit, so one entity can be hit several times in a single tick. State outside a test is put
 * back where a test changes it: the Peaceful batch restores the saved difficulty, and the
 * shopkeeper setting and the safe-zone claim are undone in finally blocks.
 */
package com.pelvinor.gametest;

import com.mojang.authlib.GameProfile;
import com.pelvinor.PelviNor;
import com.pelvinor.PelviNorConfig;
import com.pelvinor.block.MissionTerminalBlock;
import com.pelvinor.economy.Market;
import com.pelvinor.economy.Theft;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.geopol.GeopolData;
import com.pelvinor.quest.Missions;
import com.pelvinor.quest.OriginCampaign;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.Townsfolk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The thief path: who can be hurt or robbed, what Theft pays and records,
 * and the promises the thief quests make, that they need no kills.
 */
@GameTestHolder("pelvinor")
@PrefixGameTestTemplate(false)
public final class TheftGameTests {
  /**
   * Structure template name shared by every test here.
   */
  private static final String EMPTY = "empty";
  /**
   * Batch name that ties goPeaceful and backFromPeaceful to the one test declared in this batch.
   */
  private static final String PEACEFUL = "peaceful";

  private TheftGameTests() {
  }

  /**
   * A position relative to the test structure, which is what h.spawn expects; calls that need
   * world coordinates, such as slice, setBlock and restrictTo, convert it with h.absolutePos
   * first.
   */
  private static final BlockPos AT = new BlockPos(2, 2, 2);
  // The difficulty to restore after the peaceful batch.
  private static Difficulty before;

  /**
   * Logs every problem, then fails with the count and the first one, for example "2 problem(s),
   * first: a player can't hurt a citizen"; an empty list passes the test.
   */
  private static void check(GameTestHelper h, List<String> problems) {
    if (problems.isEmpty()) {
      h.succeed();
      return;
    }
    problems.forEach(p -> PelviNor.LOGGER.error("GameTest: {}", p));
    h.fail(problems.size() + " problem(s), first: " + problems.get(0));
  }

  /** Can {@code p} actually hit {@code e}? */
  private static boolean hurtBy(LivingEntity e, Player p) {
    // Clears the invulnerability frames left by an earlier hit, so that a second hit in the same
    // tick is not reduced or dropped and reported as a protection.
    e.invulnerableTime = 0;
    float before = e.getHealth();
    // Fires the NeoForge attack hook first, as a real swing would. Its return value is ignored, so
    // a protection only counts if hurt() leaves health unchanged.
    CommonHooks.onPlayerAttackTarget(p, e);
    e.hurt(p.damageSources().playerAttack(p), 1.0F);
    // True only if health actually dropped. That includes a fall to zero, so a 1-health target
    // still counts as hurt.
    return e.getHealth() < before;
  }

  /** Can this damage source reach {@code e} at all? */
  private static boolean takes(LivingEntity e, DamageSource s) {
    // Unlike hurtBy, this skips the attack hook and takes any source, so tests can tell a sweep, a
    // bolt and a blast apart.
    e.invulnerableTime = 0;
    float before = e.getHealth();
    e.hurt(s, 1.0F);
    return e.getHealth() < before;
  }

  /**
   * Ordinary folk must take a player's hit. A citizen that is tagged, set to NoAI, escorted, or
   * owned by another player must not, and neither may the younglings, the bartender, Jabba or a
   * hero.
   */
  @GameTest(template = EMPTY)
  public static void ordinaryFolkCanBeHurtButStoryNpcsCant(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    Player p = h.makeMockPlayer(GameType.SURVIVAL);

    // Everything a quest needs to hit has to stay hittable.
    if (!hurtBy(h.spawn(ModEntities.CITIZEN.get(), AT), p)) {
      bad.add("a player can't hurt a citizen");
    }
    if (!hurtBy(h.spawn(ModEntities.EWOK.get(), AT), p)) {
      bad.add("a player can't hurt an Ewok");
    }
    if (!hurtBy(h.spawn(ModEntities.WOOKIEE.get(), AT), p)) {
      bad.add("a player can't hurt a Wookiee");
    }

    // A tagged story actor can't be hurt.
    CitizenEntity actor = h.spawn(ModEntities.CITIZEN.get(), AT);
    actor.addTag("swm_boss_nass");
    if (hurtBy(actor, p)) {
      bad.add("a story actor can be hurt");
    }

    // Nor can a staged (NoAI) citizen.
    CitizenEntity frozen = h.spawn(ModEntities.CITIZEN.get(), AT);
    frozen.setNoAi(true);
    if (hurtBy(frozen, p)) {
      bad.add("a staged citizen can be hurt");
    }

    // Nor an escorted one.
    CitizenEntity vip = h.spawn(ModEntities.CITIZEN.get(), AT);
    // A random UUID, so the escort belongs to nobody in this test.
    vip.getPersistentData().putUUID("sw_vip", UUID.randomUUID());
    if (hurtBy(vip, p)) {
      bad.add("an escorted citizen can be hurt");
    }

    // Nor someone else's companion.
    AllyNpcEntity hired = h.spawn(ModEntities.WOOKIEE.get(), AT);
    // A random owner UUID, so this mock player is never the owner.
    hired.getPersistentData().putUUID("sw_owner", UUID.randomUUID());
    if (hurtBy(hired, p)) {
      bad.add("someone else's companion can be hurt");
    }

    if (hurtBy(h.spawn(ModEntities.YOUNGLING.get(), AT), p)) {
      bad.add("a youngling can be hurt");
    }

    if (hurtBy(h.spawn(ModEntities.BARTENDER.get(), AT), p)) {
      bad.add("the bartender can be hurt");
    }

    if (hurtBy(h.spawn(ModEntities.JABBA.get(), AT), p)) {
      bad.add("Jabba can be hurt");
    }

    // A hero who is not fighting you must stay untouchable.
    if (hurtBy(h.spawn(ModEntities.LUKE.get(), AT), p)) {
      bad.add("a hero who isn't fighting you can be hurt");
    }

    check(h, bad);
  }

  /**
   * Sets the player's own UUID as sw_mission on kinds that may be protected otherwise; each must
   * then take the hit.
   */
  @GameTest(template = EMPTY)
  public static void jobTargetsAreNotFriends(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    Player p = h.makeMockPlayer(GameType.SURVIVAL);
    // A mission target must be hittable even when its kind is otherwise
    // protected.
    for (EntityType<?> type : List.of(ModEntities.WOOKIEE.get(),
        ModEntities.CLONE_TROOPER.get())) {
      // Cast to Mob because the list mixes entity types under a wildcard.
      Mob m = (Mob) h.spawn(type, AT);
      m.getPersistentData().putUUID("sw_mission", p.getUUID());
      if (!hurtBy(m, p)) {
        bad.add("mission target can't be hurt: "
            + BuiltInRegistries.ENTITY_TYPE.getKey(type));
      }
    }
    check(h, bad);
  }

  /**
   * Each origin line gets a fresh mock player whose origin_<id> progress is 1, so every kill
   * objective is tested with the standing that line gives.
   */
  @GameTest(template = EMPTY, timeoutTicks = 200)
  public static void everyOriginKillObjectiveCanBeDone(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    int checked = 0;
    for (OriginCampaign.Line line : OriginCampaign.lines()) {
      Player p = h.makeMockPlayer(GameType.SURVIVAL);
      ForceData.get(p).recordStoryProgress("origin_" + line.id(), 1);
      for (String id : line.missions()) {
        for (Quest.Objective o : QuestManager.getQuestById(id).objectives()) {
          if (!o.key().startsWith("kill_")) {
            continue;
          }
          // Drops the five-character "kill_" prefix, so "kill_x" looks up pelvinor:x in the
          // entity registry.
          ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
              "pelvinor", o.key().substring(5));
          if (!BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) {
            bad.add(id + ": no such entity for " + o.key());
            continue;
          }
          EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(rl);
          // Spawns the target; an entity type that isn't LivingEntity can't be hurt, so it is
          // reported and skipped.
          if (!(h.spawn(type, AT) instanceof LivingEntity target)) {
            bad.add(id + ": " + o.key() + " isn't a living thing");
            continue;
          }
          if (!hurtBy(target, p)) {
            bad.add(id + ": a player on this line can't hurt " + rl.getPath());
          }
          // Removes the target so that the targets don't pile up at AT over many objectives.
          target.discard();
          checked++;
        }
      }
    }
    // A floor of 10 stops the test from passing when no lines or objectives were loaded and the
    // loop ran zero times.
    if (checked < 10) {
      bad.add("only checked " + checked + " kill objectives: the origin lines didn't load");
    }
    check(h, bad);
  }

  /**
   * Covers three cases of Alignment.jediFoe: a Sith origin at -20 is a foe, no origin at -20 is
   * not, and no origin at -30 is.
   */
  @GameTest(template = EMPTY)
  public static void jediAreFairGameForTheSith(GameTestHelper h) {
    List<String> bad = new ArrayList<>();

    // A Sith at -20 may fight the Jedi.
    ForceData sith = new ForceData();
    sith.recordStoryProgress("origin_sith", 1);
    sith.setAlignment(-20);
    if (!Alignment.jediFoe(sith)) {
      bad.add("a Sith at -20 can't fight the Jedi");
    }

    // A gray character at the same alignment is not a Jedi foe.
    ForceData gray = new ForceData();
    gray.setAlignment(-20);
    if (Alignment.jediFoe(gray)) {
      bad.add("a gray character at -20 counts as a Jedi foe");
    }

    // At -30 anyone is a Jedi foe.
    ForceData fallen = new ForceData();
    fallen.setAlignment(-30);
    if (!Alignment.jediFoe(fallen)) {
      bad.add("a character at -30 isn't a Jedi foe");
    }
    check(h, bad);
  }

  /**
   * Theft.Mark.of sorts an entity or a board into a side, or returns null where sneak-right-click
   * hires instead of robbing.
   */
  @GameTest(template = EMPTY)
  public static void whoYouRobDecidesYourPath(GameTestHelper h) {
    List<String> bad = new ArrayList<>();

    if (Theft.Mark.of(h.spawn(ModEntities.CITIZEN.get(), AT)) != Theft.Mark.PEOPLE) {
      bad.add("a citizen isn't ordinary people");
    }
    if (Theft.Mark.of(h.spawn(ModEntities.STORMTROOPER.get(), AT))
        != Theft.Mark.EMPIRE) {
      bad.add("a stormtrooper isn't the Empire");
    }
    if (Theft.Mark.of(h.spawn(ModEntities.IMPERIAL_OFFICER.get(), AT))
        != Theft.Mark.EMPIRE) {
      bad.add("an officer isn't the Empire");
    }
    if (Theft.Mark.of(h.spawn(ModEntities.JABBA.get(), AT))
        != Theft.Mark.UNDERWORLD) {
      bad.add("Jabba isn't the underworld");
    }
    if (Theft.Mark.of(h.spawn(ModEntities.BOUNTY_BROKER.get(), AT))
        != Theft.Mark.UNDERWORLD) {
      bad.add("the bounty broker isn't the underworld");
    }
    if (Theft.Mark.of(h.spawn(ModEntities.YOUNGLING.get(), AT))
        != Theft.Mark.JEDI) {
      bad.add("a youngling isn't the Jedi");
    }

    if (Theft.Mark.of(h.spawn(ModEntities.JEDI_BOSS.get(), AT)) != Theft.Mark.JEDI) {
      bad.add("a Jedi isn't the Jedi");
    }
    // Whoever sneak-right-click hires is not a mark.
    if (Theft.Mark.of(h.spawn(ModEntities.WOOKIEE.get(), AT)) != null) {
      bad.add("sneak-right-clicking a Wookiee hires it, so it can't be a theft");
    }

    if (Theft.Mark.of(h.spawn(ModEntities.LUKE.get(), AT)) != null) {
      bad.add("sneak-right-clicking Luke hires him, so he can't be a theft");
    }
    // Each mission board belongs to a side.
    if (Theft.Mark.of(Missions.Board.TEMPLE) != Theft.Mark.JEDI
        || Theft.Mark.of(Missions.Board.IMPERIAL) != Theft.Mark.EMPIRE
        || Theft.Mark.of(Missions.Board.CANTINA) != Theft.Mark.UNDERWORLD) {
      bad.add("a board is on the wrong side");
    }

    // Robbing people or the Jedi leans dark; robbing the Empire or the
    // crime lords leans light.
    if (Theft.Mark.PEOPLE.alignment >= 0 || Theft.Mark.JEDI.alignment >= 0) {
      bad.add("robbing people or the Jedi must lean dark");
    }
    if (Theft.Mark.EMPIRE.alignment <= 0 || Theft.Mark.UNDERWORLD.alignment <= 0) {
      bad.add("robbing the Empire or the crime lords must lean light");
    }

    // And the pay ranges must be real ranges.
    for (Theft.Mark m : Theft.Mark.values()) {
      // Each mark must pay at least 1 credit, and most may not be below least.
      if (m.least <= 0 || m.most < m.least) {
        bad.add(m + ": bad payout range");
      }
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY)
  public static void theAcolyteCanBeFinishedWithoutAKill(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    // origin_sith_1 is the quest the messages call The Acolyte.
    Quest acolyte = QuestManager.getQuestById("origin_sith_1");

    // Open the Sith line, then rob five times.
    ForceData d = new ForceData();
    d.recordStoryProgress("origin_sith", 1);
    // Theft.record is not relied on to move alignment here, so each robbery shifts it separately;
    // after five the alignment is five times PEOPLE.alignment away from where a new ForceData
    // starts.
    for (int i = 0; i < 5; i++) {
      Theft.record(d, Theft.Mark.PEOPLE);
      d.shiftAlignment(Theft.Mark.PEOPLE.alignment);
    }
    if (!QuestManager.objectivesMet(acolyte, d)) {
      bad.add("five robberies from a neutral start don't finish The Acolyte, alignment "
          + d.getAlignment());
    }
    // The robberies must leave kill_citizen at zero, so a theft never stands in for a kill
    // objective.
    if (d.getStoryProgress("kill_citizen") != 0) {
      bad.add("a robbery counted as a kill");
    }

    // Thefts are counted per side and in total.
    ForceData empire = new ForceData();
    // One record for EMPIRE must raise both stolen_empire and thefts to 1.
    Theft.record(empire, Theft.Mark.EMPIRE);
    if (empire.getStoryProgress("stolen_empire") != 1
        || empire.getStoryProgress("thefts") != 1) {
      bad.add("a theft from the Empire wasn't recorded");
    }
    // Only robbing people wrongs an innocent.
    if (empire.getStoryProgress("innocents_wronged") != 0) {
      bad.add("robbing the Empire counted as wronging an innocent");
    }
    check(h, bad);
  }

  /**
   * Every quest whose id starts with "theft_" must have no objective key containing "kill", which
   * also catches bounty_kill_ keys. A SITH quest must shift alignment below zero and a JEDI quest
   * above it.
   */
  @GameTest(template = EMPTY)
  public static void thiefQuestsNeedNoKills(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    int found = 0;
    for (Quest q : QuestManager.getQuests()) {
      if (!q.id().startsWith("theft_")) {
        continue;
      }
      found++;
      for (Quest.Objective o : q.objectives()) {
        if (o.key().contains("kill")) {
          bad.add(q.id() + " asks for a kill");
        }
      }
      if (q.path() == Quest.Path.SITH && q.alignmentShift() >= 0) {
        bad.add(q.id() + " should lean dark");
      }
      if (q.path() == Quest.Path.JEDI && q.alignmentShift() <= 0) {
        bad.add(q.id() + " should lean light");
      }
    }
    // The count must be exactly five, so adding or removing a theft_ quest breaks this test until
    // the number is changed.
    if (found != 5) {
      bad.add("expected five thief quests, found " + found);
    }
    check(h, bad);
  }

  private static ServerPlayer thief(GameTestHelper h) {
    // A fresh profile each time, so tests never share one fake player.
    return FakePlayerFactory.get(h.getLevel(), new GameProfile(
        UUID.randomUUID(), "thief"));
  }

  /**
   * A citizen facing away, with the thief standing just behind it.
   */
  private static CitizenEntity marked(GameTestHelper h, ServerPlayer p) {
    // With yBodyRot 0 the citizen faces +Z, so a thief at z - 1.5 stands behind it;
    // youHaveToBeBehindThem tests the same geometry.
    CitizenEntity c = h.spawn(ModEntities.CITIZEN.get(), AT);
    c.yBodyRot = 0;
    p.moveTo(c.getX(), c.getY(), c.getZ() - 1.5);
    return c;
  }

  // Killing a citizen counts towards The Acolyte.
  @GameTest(template = EMPTY)
  public static void killingACitizenAdvancesTheAcolyte(GameTestHelper h) {
    // The player starts at -30 and must end at -35, so killing a citizen costs 5 alignment; the
    // kill must also raise innocents_wronged to 1 and finish The Acolyte.
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    ForceData d = ForceData.get(p);
    d.recordStoryProgress("origin_sith", 1);
    d.setAlignment(-30);

    CitizenEntity c = marked(h, p);
    // 1000 damage from a playerAttack source is a killing blow credited to this player.
    c.hurt(p.damageSources().playerAttack(p), 1000f);
    if (c.isAlive()) {
      bad.add("the citizen survived a killing blow");
    }
    if (d.getStoryProgress("innocents_wronged") != 1) {
      bad.add("the kill wasn't recorded as wronging an innocent");
    }
    if (d.getAlignment() != -35) {
      bad.add("killing an innocent should cost 5 alignment, now at " + d.getAlignment());
    }
    if (!QuestManager.objectivesMet(
        QuestManager.getQuestById("origin_sith_1"), d)) {
      bad.add("The Acolyte still isn't finished after the kill");
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY)
  public static void pickpocketingAMarkPaysOnceAndOnlyFromBehind(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    ForceData d = ForceData.get(p);
    p.setShiftKeyDown(true);

    // Watched: a mark who can see you does not get robbed.
    CitizenEntity watching = h.spawn(ModEntities.CITIZEN.get(), AT);
    watching.yBodyRot = 0;
    // Standing at z + 1.5, the player is in front of a citizen facing +Z, so the mark can see
    // them.
    p.moveTo(watching.getX(), watching.getY(), watching.getZ() + 1.5);
    p.interactOn(watching, InteractionHand.MAIN_HAND);
    if (d.getStoryProgress("thefts") != 0
        || watching.getPersistentData().contains("sw_robbed")) {
      bad.add("a mark who could see you got robbed");
    }

    // A theft can fail, so try fresh marks until one lands.
    CitizenEntity c = null;
    // Tries up to 40 fresh marks until thefts turns 1. Every failed mark stays spawned at AT, and
    // c ends as the last mark tried, which is the robbed one if any robbery landed.
    for (int tries = 0; tries < 40 && d.getStoryProgress("thefts") == 0; tries++) {
      c = marked(h, p);
      p.interactOn(c, InteractionHand.MAIN_HAND);
    }
    if (d.getStoryProgress("thefts") != 1) {
      bad.add("40 tries and no theft landed");
    }
    if (d.getStoryProgress("stolen_people") != 1
        || d.getStoryProgress("innocents_wronged") != 1) {
      bad.add("the theft wasn't counted against ordinary people");
    }
    // Comparing against one PEOPLE shift from a fresh player also requires that the failed
    // attempts before it moved alignment not at all.
    if (d.getAlignment() != Theft.Mark.PEOPLE.alignment) {
      bad.add("the theft should have moved alignment by "
          + Theft.Mark.PEOPLE.alignment + ", now " + d.getAlignment());
    }
    // Credits must land in [least, most] for PEOPLE, counting from the fake player's starting
    // balance.
    if (d.getCredits() < Theft.Mark.PEOPLE.least
        || d.getCredits() > Theft.Mark.PEOPLE.most) {
      bad.add("paid " + d.getCredits() + " credits, outside the range");
    }

    // A mark pays only once.
    if (c != null) {
      // Twenty more attempts on the same robbed mark must leave thefts at 1.
      for (int tries = 0; tries < 20; tries++) {
        p.interactOn(c, InteractionHand.MAIN_HAND);
      }
    }
    if (d.getStoryProgress("thefts") != 1) {
      bad.add("the same mark paid twice in one day");
    }

    // Without sneaking, a right-click talks.
    p.setShiftKeyDown(false);
    CitizenEntity open = marked(h, p);
    p.interactOn(open, InteractionHand.MAIN_HAND);
    if (d.getStoryProgress("thefts") != 1
        || open.getPersistentData().contains("sw_robbed")) {
      bad.add("a plain right-click stole instead of talking");
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY)
  public static void storyActorsCantBeRobbed(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    p.setShiftKeyDown(true);
    CitizenEntity c = marked(h, p);
    // The story tag must stop a robbery even from behind while sneaking.
    c.addTag("swm_boss_nass");
    p.interactOn(c, InteractionHand.MAIN_HAND);
    if (c.getPersistentData().contains("sw_robbed")) {
      bad.add("a story actor got robbed");
    }
    check(h, bad);
  }

  // A slice locks the player out of that board's whole network, not just
  // the one terminal.
  @GameTest(template = EMPTY)
  public static void slicingLocksYouOutOfThatNetwork(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    ForceData d = ForceData.get(p);
    // slice takes world positions, so AT is converted first.
    BlockPos at = h.absolutePos(AT);
    if (!Theft.slice(p, at, Missions.Board.CANTINA)) {
      bad.add("the first slice was refused");
    }
    // A different terminal one block east on the same CANTINA board must be refused, because the
    // lock covers the network and not the block.
    if (Theft.slice(p, at.east(), Missions.Board.CANTINA)) {
      bad.add("a second terminal on the same network wasn't locked");
    }
    // A different network is untouched, and a slice is never counted
    // against people.
    if (!Theft.slice(p, at, Missions.Board.IMPERIAL)) {
      bad.add("the Imperial network was locked by a cantina slice");
    }
    // A slice may or may not pay, so the test does not fix the count; every theft it counts must
    // be from the underworld or the Empire.
    int landed = d.getStoryProgress("thefts");
    if (landed != d.getStoryProgress("stolen_underworld")
        + d.getStoryProgress("stolen_empire")) {
      bad.add("a slice was counted against the wrong side");
    }
    if (d.getStoryProgress("stolen_people") != 0) {
      bad.add("a slice counted as robbing people");
    }
    check(h, bad);
  }

  // The slicer spike used on a placed terminal.
  @GameTest(template = EMPTY)
  public static void aSpikeWorksOnARealTerminal(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    BlockPos at = h.absolutePos(AT);
    // Places a terminal whose BOARD property is IMPERIAL; flag 3 is the usual value to update
    // neighbours and send the block to clients.
    BlockState state = ModBlocks.MISSION_TERMINAL.get().defaultBlockState()
        .setValue(MissionTerminalBlock.BOARD, Missions.Board.IMPERIAL);
    h.getLevel().setBlock(at, state, 3);

    BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
    InteractionHand hand = InteractionHand.MAIN_HAND;
    ItemStack spike = new ItemStack(ModItems.SLICER_SPIKE.get());
    p.setItemInHand(hand, spike);

    // Calls the block state's useItemOn directly, skipping the player interaction path;
    // PASS_TO_DEFAULT_BLOCK_INTERACTION means the terminal did not treat the item as a spike.
    ItemInteractionResult first = state.useItemOn(spike, h.getLevel(), p, hand, hit);
    if (first == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
      bad.add("the terminal ignored the spike");
    }
    // One use must cost the spike exactly 1 durability.
    if (spike.getDamageValue() != 1) {
      bad.add("the spike took " + spike.getDamageValue() + " damage, expected 1");
    }

    // Locked out, a second try must not wear it down as well.
    state.useItemOn(spike, h.getLevel(), p, hand, hit);
    if (spike.getDamageValue() != 1) {
      bad.add("a locked-out try wore the spike down");
    }

    // And anything that isn't the spike is still just a terminal.
    ItemStack other = new ItemStack(Items.STICK);
    if (state.useItemOn(other, h.getLevel(), p, hand, hit)
        != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
      bad.add("another item was treated as a spike");
    }
    check(h, bad);
  }

  // Sweeps and blasts spare bystanders; a bolt that lands and a deliberate
  // blow still hurt them.
  @GameTest(template = EMPTY)
  public static void bystandersAreSpared(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    // The bolt is created but never added to the level; it only serves as the direct entity of the
    // bolt and blast sources.
    BlasterBolt thrown = ModEntities.BLASTER_BOLT.get().create(h.getLevel());
    // The same playerAttack source as hurtBy, so the only difference between a sweep and a
    // deliberate blow here is that hurtBy fires the attack hook first.
    DamageSource sweep = p.damageSources().playerAttack(p);
    DamageSource bolt = p.damageSources().arrow(thrown, p);
    DamageSource blast = p.damageSources().explosion(thrown, p);

    // Each bystander takes four hits in a row; the helpers reset invulnerability, so every result
    // stands on its own.
    for (LivingEntity who : List.of(
        h.spawn(ModEntities.CITIZEN.get(), AT),
        h.spawn(ModEntities.EWOK.get(), AT),
        h.spawn(ModEntities.WOOKIEE.get(), AT))) {
      String name = BuiltInRegistries.ENTITY_TYPE.getKey(who.getType()).getPath();
      if (takes(who, sweep)) {
        bad.add("a sweep hit a bystanding " + name);
      }
      if (takes(who, blast)) {
        bad.add("a blast hit a bystanding " + name);
      }
      if (!takes(who, bolt)) {
        bad.add("a bolt that landed didn't hurt a " + name);
      }
      // Hitting them on purpose has to remain possible.
      if (!hurtBy(who, p)) {
        bad.add("a deliberate blow didn't hurt a " + name);
      }
    }

    // A job's target is not a bystander.
    CitizenEntity job = h.spawn(ModEntities.CITIZEN.get(), AT);
    // The player's UUID as sw_mission makes this citizen a target of the player's job, which
    // splash must still reach.
    job.getPersistentData().putUUID("sw_mission", p.getUUID());
    if (!takes(job, sweep)) {
      bad.add("splash passed over a job's target");
    }

    // A dark-sider gets no such care.
    ServerPlayer fallen = thief(h);
    // At -30 the player is treated as a dark-sider, and its sweep is expected to hit a bystander.
    ForceData.get(fallen).setAlignment(-30);
    if (!takes(h.spawn(ModEntities.CITIZEN.get(), AT), fallen.damageSources().playerAttack(fallen))) {
      bad.add("splash from a dark-sider spared a bystander");
    }

    // Nor does a Sith.
    ServerPlayer sith = thief(h);
    ForceData.get(sith).recordStoryProgress("origin_sith", 1);
    // The Sith is both the direct and the causing entity of this explosion.
    if (!takes(h.spawn(ModEntities.CITIZEN.get(), AT), sith.damageSources().explosion(sith, sith))) {
      bad.add("a Sith's blast spared a bystander");
    }
    check(h, bad);
  }

  // The other tests call hurt() directly; this one attacks for real.
  @GameTest(template = EMPTY)
  public static void aRealLeftClickHurtsACitizen(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    CitizenEntity c = marked(h, p);
    float before = c.getHealth();
    // Goes through the full player attack path from the thief standing 1.5 blocks behind, not a
    // direct hurt() call.
    p.attack(c);
    if (c.getHealth() >= before) {
      bad.add("a left-click at a citizen did nothing");
    }
    check(h, bad);
  }

  // The protectShopkeepers setting, switched off again when the test ends.
  @GameTest(template = EMPTY)
  public static void aServerCanProtectItsShopkeepers(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    ModConfigSpec.BooleanValue setting = PelviNorConfig.INSTANCE.protectShopkeepers;
    // The finally block turns the setting off again even when a check throws, so later tests see
    // it off.
    setting.set(true);
    try {
      CitizenEntity c = marked(h, p);
      if (hurtBy(c, p)) {
        bad.add("a protected shopkeeper was hurt");
      }

      // Stealing is not fighting, and The Acolyte needs a robbery.
      p.setShiftKeyDown(true);
      // A sneak-right-click with the setting on must still mark the citizen as robbed.
      p.interactOn(c, InteractionHand.MAIN_HAND);
      if (!c.getPersistentData().contains("sw_robbed")) {
        bad.add("the setting stopped a robbery, and The Acolyte needs one");
      }

      // A job's target can still be fought.
      CitizenEntity job = h.spawn(ModEntities.CITIZEN.get(), AT);
      job.getPersistentData().putUUID("sw_mission", p.getUUID());
      if (!hurtBy(job, p)) {
        bad.add("the setting stopped a job's target being fought");
      }

      // Only citizens are protected.
      if (!hurtBy(h.spawn(ModEntities.WOOKIEE.get(), AT), p)) {
        bad.add("the setting also protected Wookiees, and Rebel Scum needs them");
      }
      if (!hurtBy(h.spawn(ModEntities.EWOK.get(), AT), p)) {
        bad.add("the setting also protected Ewoks");
      }
    } finally {
      setting.set(false);
    }
    // Turned back off, they are ordinary people again.
    if (!hurtBy(h.spawn(ModEntities.CITIZEN.get(), AT), p)) {
      bad.add("citizens stayed protected with the setting off");
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY)
  public static void safeZonesShelterTownsfolk(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    CitizenEntity c = marked(h, p);

    // Claim the chunk directly.
    GeopolData d = GeopolData.get(h.getLevel().getServer());
    String dim = GeopolData.dim(h.getLevel());
    // The chunk is packed into one long from the citizen's block position, which is the key that
    // both setClaim and unclaim take.
    long chunk = ChunkPos.asLong(c.blockPosition());
    d.setClaim(d.safezone(), dim, chunk);
    try {
      if (hurtBy(c, p)) {
        bad.add("a citizen in the Safe Zone was hurt");
      }
      p.setShiftKeyDown(true);
      p.interactOn(c, InteractionHand.MAIN_HAND);
      if (c.getPersistentData().contains("sw_robbed")) {
        bad.add("a citizen in the Safe Zone was robbed");
      }
    } finally {
      d.unclaim(dim, chunk);
    }

    // Once the claim is lifted, the shelter goes with it.
    if (!hurtBy(c, p)) {
      bad.add("the citizen stayed sheltered after the Safe Zone was lifted");
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY, timeoutTicks = 100)
  public static void aFrightenedCitizenReallyRuns(GameTestHelper h) {
    expectFlight(h);
  }

  @BeforeBatch(batch = PEACEFUL)
  public static void goPeaceful(ServerLevel l) {
    // Saved in a static field, because the AfterBatch hook runs separately and has to restore this
    // value.
    before = l.getDifficulty();
    // true forces the change, so the difficulty is set to Peaceful for the batch.
    l.getServer().setDifficulty(Difficulty.PEACEFUL, true);
  }

  @AfterBatch(batch = PEACEFUL)
  public static void backFromPeaceful(ServerLevel l) {
    l.getServer().setDifficulty(before, true);
  }

  @GameTest(template = EMPTY, timeoutTicks = 100, batch = PEACEFUL)
  public static void aFrightenedCitizenRunsOnPeacefulToo(GameTestHelper h) {
    // Fails at once if the batch hook did not take effect, since the test would then prove nothing
    // about Peaceful.
    if (h.getLevel().getDifficulty() != Difficulty.PEACEFUL) {
      h.fail("the batch didn't turn Peaceful on");
      return;
    }
    expectFlight(h);
  }

  /**
   * Scares a citizen and waits until it is running from the player.
   */
  private static void expectFlight(GameTestHelper h) {
    CitizenEntity c = h.spawn(ModEntities.CITIZEN.get(), AT);
    Player p = h.makeMockPlayer(GameType.SURVIVAL);
    // The mock player stands one block west and is added to the level, so the citizen's goals can
    // find it as a real entity.
    p.setPos(c.getX() - 1, c.getY(), c.getZ());
    h.getLevel().addFreshEntity(p);
    Townsfolk.scatter(c, p);
    // succeedWhen reruns the check each tick until it passes or the timeout runs out; a thrown
    // GameTestAssertException only means "not yet".
    h.succeedWhen(() -> {
      boolean flees = c.goalSelector.getAvailableGoals().stream()
          .anyMatch(g -> g.isRunning()
              && g.getGoal() instanceof CitizenEntity.RunFromFrightGoal);
      // Both parts are required: the RunFromFrightGoal has to be running and the navigation has to
      // be moving, so a goal that starts but never paths does not pass.
      if (!flees || !c.getNavigation().isInProgress()) {
        throw new GameTestAssertException("the citizen isn't running from the player");
      }
      // Removes the player added above, once the citizen is running.
      p.discard();
    });
  }

  @GameTest(template = EMPTY)
  public static void aMarkWhoCatchesYouBolts(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    ForceData d = ForceData.get(p);
    p.setShiftKeyDown(true);

    // Getting caught is a matter of chance, so keep trying until a mark
    // catches the thief; that mark has to run.
    CitizenEntity caught = null;
    // Up to 80 fresh marks; an attempt that leaves thefts unchanged counts as caught, and that
    // mark has to be scared of the thief.
    for (int tries = 0; tries < 80 && caught == null; tries++) {
      int before = d.getStoryProgress("thefts");
      CitizenEntity c = marked(h, p);
      p.interactOn(c, InteractionHand.MAIN_HAND);
      if (d.getStoryProgress("thefts") == before) {
        caught = c;
      }
    }
    if (caught == null) {
      bad.add("80 tries and nobody caught the thief");
    } else if (!caught.scaredOf(p)) {
      bad.add("a mark who caught the thief didn't run");
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY)
  public static void witnessesScatterWhenYouKill(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerPlayer p = thief(h);
    ForceData.get(p).setAlignment(-30);

    CitizenEntity victim = marked(h, p);
    // AT.east(3) is close enough to see the killing, and AT.east(30) is expected to be out of
    // sight.
    CitizenEntity witness = h.spawn(ModEntities.CITIZEN.get(), AT.east(3));
    CitizenEntity faraway = h.spawn(ModEntities.CITIZEN.get(), AT.east(30));

    victim.hurt(p.damageSources().playerAttack(p), 1000f);

    if (!witness.scaredOf(p)) {
      bad.add("a witness didn't run from the killer");
    }
    if (faraway.scaredOf(p)) {
      bad.add("someone who couldn't have seen it ran anyway");
    }
    check(h, bad);
  }

  private static List<CitizenEntity> working(GameTestHelper h, BlockPos post,
      Market.Profession trade) {
    // Living citizens of the given trade inside the post's block grown by 3 on every side, a 7×7×7
    // box.
    return h.getLevel().getEntitiesOfClass(CitizenEntity.class,
        new AABB(post).inflate(3), x -> x.isAlive() && x.profession() == trade);
  }

  private static CitizenEntity shopkeeper(GameTestHelper h, BlockPos at,
      Market.Profession trade) {
    // Ties the shopkeeper to its post.
    CitizenEntity c = h.spawn(ModEntities.CITIZEN.get(), at);
    // Gives the citizen the trade, then ties it to its absolute post within a radius of 20, the
    // position the replacement check compares against.
    c.configure("tatooine", trade, h.getLevel().random);
    c.restrictTo(h.absolutePos(at), 20);
    return c;
  }

  @GameTest(template = EMPTY)
  public static void aDeadShopkeepersTradeIsTakenOver(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerLevel level = h.getLevel();
    ServerPlayer p = thief(h);
    ForceData.get(p).setAlignment(-30);

    BlockPos post = h.absolutePos(AT);
    Market.Profession trade = Market.Profession.GUNSMITH;
    shopkeeper(h, AT, trade).hurt(p.damageSources().playerAttack(p), 1000f);

    long now = level.getGameTime();
    // At the moment of the death fillPosts must leave the post empty.
    Townsfolk.fillPosts(level, now);
    if (!working(h, post, trade).isEmpty()) {
      bad.add("the replacement arrived at once, not a day later");
    }

    // 24000 ticks is one Minecraft day; by then exactly one gunsmith must stand at the post, tied
    // to it.
    Townsfolk.fillPosts(level, now + 24000);
    List<CitizenEntity> there = working(h, post, trade);
    if (there.size() != 1) {
      bad.add("expected one new gunsmith at the post, found " + there.size());
    } else if (!post.equals(there.get(0).getRestrictCenter())) {
      // A replacement has to work the old post.
      bad.add("the replacement doesn't work the old post");
    }

    // A second day later there must still be only one, so an open post is filled once.
    Townsfolk.fillPosts(level, now + 48000L);
    if (working(h, post, trade).size() != 1) {
      bad.add("one death produced more than one replacement");
    }

    // Open posts must come back unchanged from a save and load.
    CompoundTag saved = Townsfolk.posts(level).save(new CompoundTag(), level.registryAccess());
    if (!saved.equals(Townsfolk.Posts.load(saved, level.registryAccess())
        .save(new CompoundTag(), level.registryAccess()))) {
      bad.add("open posts don't survive a save");
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY)
  public static void onlyARealGapGetsAReplacement(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    ServerLevel level = h.getLevel();
    ServerPlayer p = thief(h);
    ForceData.get(p).setAlignment(-30);

    BlockPos post = h.absolutePos(AT);
    Market.Profession covered = Market.Profession.SCRAPPER;
    // A living scrapper one block east is inside the 3-block range of the post, so the dead
    // scrapper's trade is still covered.
    shopkeeper(h, AT.east(), covered);
    shopkeeper(h, AT, covered).hurt(p.damageSources().playerAttack(p), 1000f);

    // A mission target is not replaced.
    Market.Profession job = Market.Profession.SHIPWRIGHT;
    CitizenEntity target = shopkeeper(h, AT, job);
    target.getPersistentData().putUUID("sw_mission", p.getUUID());
    target.hurt(p.damageSources().playerAttack(p), 1000f);

    // Nor is a story actor.
    Market.Profession staged = Market.Profession.ARMORER;
    CitizenEntity actor = shopkeeper(h, AT, staged);
    actor.addTag("swm_boss_nass");
    // kill() is used instead of a player attack, so this death has no killer.
    actor.kill();

    // One day later there must be one scrapper, the survivor, and no replacement shipwright or
    // armorer.
    Townsfolk.fillPosts(level, level.getGameTime() + 24000);
    if (working(h, post, covered).size() != 1) {
      bad.add("a trade that was already covered got a second shopkeeper");
    }
    if (!working(h, post, job).isEmpty()) {
      bad.add("a job's target was replaced");
    }
    if (!working(h, post, staged).isEmpty()) {
      bad.add("a story actor was replaced");
    }
    check(h, bad);
  }

  // Every kill objective has to name one of the mod's entities, and every
  // craft objective an item with a crafting recipe.
  @GameTest(template = EMPTY)
  public static void noQuestAsksForTheImpossible(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    HashSet<Item> craftable = new HashSet<>();
    // Collects every item produced by a crafting recipe, for the craft_ checks below.
    for (RecipeHolder<CraftingRecipe> recipe : h.getLevel().getRecipeManager()
        .getAllRecipesFor(RecipeType.CRAFTING)) {
      craftable.add(recipe.value().getResultItem(h.getLevel().registryAccess()).getItem());
    }

    int kills = 0;
    int crafts = 0;
    for (Quest q : QuestManager.getQuests()) {
      for (Quest.Objective o : q.objectives()) {
        // Strips the seven-character "bounty_" prefix, so "bounty_kill_x" is checked as "kill_x".
        String key = o.key().startsWith("bounty_") ? o.key().substring(7) : o.key();
        if (key.startsWith("kill_")) {
          kills++;
          // After the five-character "kill_" is dropped, the rest must be a registered pelvinor
          // entity.
          if (!BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath(
              "pelvinor", key.substring(5)))) {
            bad.add(q.id() + " asks for " + key + ", but vanilla mobs don't spawn on the planets");
          }
          continue;
        }
        if (!key.startsWith("craft_")) {
          continue;
        }
        crafts++;
        // Drops the six-character "craft_" prefix and looks the rest up under the pelvinor
        // namespace.
        if (!craftable.contains(BuiltInRegistries.ITEM.get(
            ResourceLocation.fromNamespaceAndPath("pelvinor", key.substring(6))))) {
          bad.add(q.id() + " asks for " + key + ", which has no crafting recipe");
        }
      }
    }

    // The floors of 15 kills and 5 crafts catch a quest list that failed to load, which would pass
    // with nothing checked.
    if (kills < 15 || crafts < 5) {
      bad.add("only checked " + kills + " kill and " + crafts
          + " craft objectives: the quests didn't load");
    }
    check(h, bad);
  }

  @GameTest(template = EMPTY)
  public static void youHaveToBeBehindThem(GameTestHelper h) {
    List<String> bad = new ArrayList<>();
    CitizenEntity mark = h.spawn(ModEntities.CITIZEN.get(), AT);
    Player thief = h.makeMockPlayer(GameType.SURVIVAL);
    // yBodyRot 0 faces +Z, so z + 2 is in front and z - 2 is behind.
    mark.yBodyRot = 0;
    Vec3 at = mark.position();

    // In front of someone, they can see you.
    thief.setPos(at.add(0, 0, 2));
    if (Theft.behind(mark, thief)) {
      bad.add("standing in front of them counts as behind");
    }

    thief.setPos(at.add(0, 0, -2));
    if (!Theft.behind(mark, thief)) {
      bad.add("standing behind them doesn't count");
    }
    check(h, bad);
  }
}
