/*
 * Runs per-player jobs from mission terminal blocks. Each board seeds a generator from terminal
 * position, world day and board to build four offers. The client sends back an index, which action
 * checks against the same rebuilt list before start spawns the job's mobs and stores a mission tag
 * in the player's ForceData. Mobs spawned with an owner carry that player's UUID and the mission's
 * random Id, so the death handler, spared and tick can tell this job's mobs from an older job's.
 * Progress lives in that tag: tick drives escorts and wave defence every ten ticks, death events
 * count kills, and succeed or fail clears the tag.
 */
package com.pelvinor.quest;

import com.pelvinor.block.MissionTerminalBlock;
import com.pelvinor.economy.Credits;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Mission-terminal boards (cantina job board, temple archives, imperial roster).
 *
 * Four job types: assassination, escort, raid and timed wave-defence. Each board
 * draws from its own faction's contract list, with tiers scaling with the
 * player's level.
 *
 * The active job is stored in the player's ForceData; walking away, losing the
 * charge or running out the timer fails it. Completion pays credits + XP and
 * records "missions_done" story progress.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class Missions {
    private Missions() {}

    /**
     * Persistent-data key holding the owning player's UUID on every mob spawned with an owner; the
     * same key plus "_id" holds the mission Id those mobs belong to.
     */
    private static final String TAG = "sw_mission";
    /**
     * Key on an escort charge holding the escorting player's UUID; it is separate from TAG, so the
     * charge is never counted as a hostile mission mob.
     */
    private static final String VIP = "sw_vip";
    /**
     * 36000 ticks, which at 20 ticks per second is the 30 minutes; it is also the mark's glowing
     * duration, so the highlight lasts as long as the job can.
     */
    private static final int EXPIRES = 20 * 60 * 30; // 30 min to finish

    // ==================================================================
    //  TYPES
    // ==================================================================

    public enum Board implements StringRepresentable {
        /**
         * The id is the serialized name and forms story-progress keys such as "missions_cantina";
         * the third field is a chat colour prefix put before the board label in messages.
         */
        CANTINA("cantina", "Cantina Job Board", "\u00A76"),
        TEMPLE("temple", "Jedi Temple Archives", "\u00A7b"),
        IMPERIAL("imperial", "Imperial Duty Roster", "\u00A7c");

        public final String id;
        public final String label;
        public final String color;

        Board(String id, String label, String color) {
            this.id = id;
            this.label = label;
            this.color = color;
        }

        @Override
        public String getSerializedName() {
            return id;
        }

        /**
         * Cycles through the boards in declaration order, wrapping from IMPERIAL back to CANTINA.
         */
        public Board next() {
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * Accepts either the enum name (as stored in the mission tag and sent to the client) or
         * the lower-case id; any other input, including null, falls back to CANTINA instead of
         * throwing.
         */
        public static Board parse(String s) {
            for (Board b : values()) if (b.name().equals(s) || b.id.equals(s)) return b;
            return CANTINA;
        }
    }

    /**
     * Declaration order matters: offers rotates through values() from a random start index, so
     * every board lists these four in this cyclic order.
     */
    public enum Type {
        ASSASSINATE("Assassination", "\u2720"),
        ESCORT("Escort", "\u27B9"),
        RAID("Raid", "\u2691"),
        DEFENCE("Wave Defence", "\u26E8");

        public final String label;
        public final String icon;

        Type(String label, String icon) {
            this.label = label;
            this.icon = icon;
        }
    }

    /**
     * One offer as shown on a board; credits and xp are the rewards copied into the mission tag
     * when it is taken.
     */
    public record Offer(Type type, int tier, String title, String brief, int credits, int xp) {
        /**
         * Joins the six fields with pipes for the open-missions packet; decode splits them back in
         * the same order, so no title or brief may contain a pipe.
         */
        public String encode() {
            return type.name() + "|" + tier + "|" + title + "|" + brief + "|" + credits + "|" + xp;
        }

        public static Offer decode(String s) {
            // The -1 limit keeps trailing empty fields, so an empty xp or brief still yields six
            // parts; an unknown type name makes valueOf throw.
            String[] f = s.split("\\|", -1);
            return new Offer(Type.valueOf(f[0]), Integer.parseInt(f[1]), f[2], f[3],
                    Integer.parseInt(f[4]), Integer.parseInt(f[5]));
        }
    }

    // ==================================================================
    //  FACTION TABLES — targets and fauna per board
    // ==================================================================

    private record Pool(
            // rank-and-file for raids / escorts / wave fodder
            List<Supplier<EntityType<? extends Mob>>> grunts,
            // elite marks — rarer, tougher
            List<Supplier<EntityType<? extends Mob>>> marks,
            // escort clients
            Supplier<EntityType<? extends Mob>> vip,
            // flavour names for marks, clients and raid sites
            String[] markNames,
            String[] clients,
            String[] places,
            String enemies) { }

    /**
     * Builds a board's faction table anew on each call. Grunts feed raids, ambushes and waves.
     * Marks supply assassination targets, with the first entry also serving as raid boss and as
     * leader of the final defence wave. The string arrays feed offer titles and briefs.
     */
    private static Pool pool(Board b) {
        return switch (b) {
            case CANTINA -> new Pool(
                    of(ModEntities.TUSKEN_RAIDER::get, ModEntities.MANDALORIAN::get, ModEntities.BATTLE_DROID::get),
                    of(ModEntities.MANDALORIAN::get, ModEntities.BOBA_FETT::get, ModEntities.JANGO_FETT::get),
                    ModEntities.CITIZEN::get,
                    new String[]{"Greeata the Slicer", "Vukorra Mek", "Kraal Dosh", "Tobbi Venn", "Sarn Vok the Deserter", "Oona Rask", "Big Gizz", "Rekk Tarso"},
                    new String[]{"a spice trader", "a moisture farmer's daughter", "a Hutt accountant", "a runaway droid-smith"},
                    new String[]{"swoop gang hideout", "pirate den", "smuggler cache", "raider camp"},
                    "pirates and raiders");
            case TEMPLE -> new Pool(
                    of(ModEntities.BATTLE_DROID::get, ModEntities.SUPER_BATTLE_DROID::get, ModEntities.STORMTROOPER::get, ModEntities.PURGE_TROOPER::get),
                    of(ModEntities.TROOPER_COMMANDER::get, ModEntities.PURGE_TROOPER::get, ModEntities.SITH_BOSS::get),
                    ModEntities.YOUNGLING::get,
                    new String[]{"Inquisitor Vess", "Commander Drask", "the Ninth Sister's hound", "Purge Captain Holt", "Seeker Kaal"},
                    new String[]{"a Force-sensitive youngling", "an archivist with a holocron", "a hidden Padawan"},
                    new String[]{"droid foundry", "Imperial listening post", "purge camp"},
                    "Imperial hunters and droids");
            case IMPERIAL -> new Pool(
                    of(ModEntities.CLONE_TROOPER::get, ModEntities.TUSKEN_RAIDER::get, ModEntities.WOOKIEE::get, ModEntities.MANDALORIAN::get),
                    of(ModEntities.MANDALORIAN::get, ModEntities.JANGO_FETT::get, ModEntities.CLONE_TROOPER::get),
                    ModEntities.CITIZEN::get,
                    new String[]{"Rebel cell leader Dak Orran", "saboteur Mira Jett", "deserter CT-5597", "insurgent Bren Kalo", "smuggler Taw Rinn"},
                    new String[]{"an Imperial informant", "a defecting engineer", "a tax collector"},
                    new String[]{"Rebel safehouse", "insurgent camp", "deserter hideout"},
                    "Rebel insurgents");
        };
    }

    /**
     * Wraps the suppliers in an immutable list; entity types are resolved when a spawn calls get
     * on them.
     */
    @SafeVarargs
    private static List<Supplier<EntityType<? extends Mob>>> of(Supplier<EntityType<? extends Mob>>... s) {
        return List.of(s);
    }

    // ==================================================================
    //  OFFERS — deterministic per terminal + day + player level
    // ==================================================================

    public static List<Offer> offers(Board board, BlockPos pos, long day, ForceData d) {
        // The seed makes the list stable for one terminal over a whole in-game day, so action can
        // rebuild it and select the index the client saw; a new day or a different terminal gives
        // a new list.
        RandomSource r = RandomSource.create(pos.asLong() * 31 + day * 7919L + board.ordinal());
        Pool p = pool(board);
        // Base tier is 1 + level/7 clamped to 1..3: level 0 gives 1, level 10 gives 2, and level
        // 14 or higher gives 3.
        int base = Math.max(1, Math.min(3, 1 + d.getLevel() / 7));
        List<Offer> out = new ArrayList<>();

        Type[] types = Type.values();
        // Shuffle the slot order deterministically so a board shows all 4 types
        int start = r.nextInt(types.length);
        for (int i = 0; i < 4; i++) {
            Type t = types[(start + i) % types.length];
            // Each slot shifts the base by -1, 0 or +1 and clamps again, so a base-3 player sees
            // tiers 2 or 3 and a base-1 player tiers 1 or 2.
            int tier = Math.max(1, Math.min(3, base + r.nextInt(3) - 1));
            String title, brief;
            switch (t) {
                case ASSASSINATE -> {
                    String n = p.markNames[r.nextInt(p.markNames.length)];
                    title = "Eliminate " + n;
                    brief = "A price is on " + n + "'s head. They're guarded and won't come quietly.";
                }
                case ESCORT -> {
                    String c = p.clients[r.nextInt(p.clients.length)];
                    title = "Escort " + c;
                    brief = "Get " + c + " to the rendezvous alive. Expect an ambush on the way.";
                }
                case RAID -> {
                    String pl = p.places[r.nextInt(p.places.length)];
                    title = "Raid the " + pl;
                    brief = "Hit the " + pl + " and leave nobody standing. Loot what they were guarding.";
                }
                case DEFENCE -> {
                    title = "Hold the line";
                    // The wave count 3 + tier matches the "Waves" value start stores, so a tier-2
                    // brief promises 5 waves.
                    brief = (3 + tier) + " waves of " + p.enemies + " are coming for this terminal. Stay close and survive.";
                }
                // Without this branch, title and brief would not count as definitely assigned
                // after a switch statement.
                default -> throw new AssertionError();
            }
            // Reward is the type's base rate times tier plus 0..39, so a tier-2 raid pays 440 to
            // 479 credits; XP is 60 per tier plus 40, giving 100, 160 or 220.
            int reward = (switch (t) {
                case ASSASSINATE -> 180;
                case ESCORT -> 150;
                case RAID -> 220;
                case DEFENCE -> 200;
            }) * tier + r.nextInt(40);
            out.add(new Offer(t, tier, title, brief, reward, 60 * tier + 40));
        }
        return out;
    }

    // ==================================================================
    //  FLOW — open / accept / update / resolve
    // ==================================================================

    /** Sends the board's offers to the player, unless their alignment bars them. */
    public static void open(ServerPlayer p, BlockPos pos, Board board) {
        ForceData d = ForceData.get(p);
        // Alignment gates: the temple board refuses at -40 or lower, the imperial board refuses at
        // 40 or higher, and the cantina has no gate.
        if (board == Board.TEMPLE && d.getAlignment() <= -40) {
            p.sendSystemMessage(Component.literal("§b[Temple Archives] §7The terminal goes dark. The archive will not serve one so steeped in the dark side."));
            return;
        }
        if (board == Board.IMPERIAL && d.getAlignment() >= 40) {
            p.sendSystemMessage(Component.literal("§c[Imperial Roster] §7ACCESS DENIED. Your file is flagged: suspected Jedi sympathiser."));
            return;
        }
        List<String> enc = new ArrayList<>();
        // Offers travel as strings, so the receiving side depends on the format of Offer.encode.
        for (Offer o : offers(board, pos, day(p), d)) enc.add(o.encode());
        // ForceData is sent before the mission packet on the same connection, so the client holds
        // current data when the board arrives.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                new com.pelvinor.network.StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
        // The packet carries the terminal position and board enum name with the offers, so the
        // client's reply to action can name the same terminal.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                new com.pelvinor.network.StarWarsNetwork.OpenMissionsPayload(pos, board.name(), enc));
    }

    private static long day(ServerPlayer p) {
        // World day number, e.g. day time 50000 gives day 2; changing the day time changes the
        // offer seed.
        return p.level().getDayTime() / 24000L;
    }

    /** Client → server: take an offer (index), abandon the current job (negative) or clear the territory record (-2). */
    public static void action(ServerPlayer p, BlockPos pos, int action) {
        // Both pos and action come from the client, so requests from more than 8 blocks (64
        // squared) from the terminal's centre are dropped, as are positions no longer holding a
        // terminal.
        if (p.distanceToSqr(pos.getCenter()) > 8 * 8) return;
        if (!(p.level().getBlockState(pos).getBlock() instanceof MissionTerminalBlock)) return;
        ForceData d = ForceData.get(p);
        // -2 is tested before the general negative case; every other negative abandons any current
        // job and then re-sends the board.
        if (action == -2) {
            com.pelvinor.world.Territory.clearRecord(p);
            return;
        }
        if (action < 0) {
            if (d.hasMission()) fail(p, "You abandoned the job.");
            open(p, pos, board(p, pos)); // reopen
            return;
        }
        // One job at a time: a new index is refused while a mission is stored.
        if (d.hasMission()) {
            p.sendSystemMessage(Component.literal("§cFinish or abandon your current job first."));
            return;
        }
        Board board = board(p, pos);
        // Rebuilds the list from the same seed open used; if the day or the player's level changed
        // since the board was shown, the chosen index may now carry different values.
        List<Offer> list = offers(board, pos, day(p), d);
        // Indexes past the end are ignored without a message.
        if (action >= list.size()) return;
        start(p, board, list.get(action), pos);
    }

    private static Board board(ServerPlayer p, BlockPos pos) {
        // The board comes from the terminal's block state, not from the client.
        return p.level().getBlockState(pos).getValue(MissionTerminalBlock.BOARD);
    }

    /**
     * Turns an offer into a live job: spawns its mobs, then stores the mission tag in ForceData
     * and saves it before announcing the job.
     */
    private static void start(ServerPlayer p, Board board, Offer o, BlockPos terminal) {
        ServerLevel level = p.serverLevel();
        RandomSource r = level.random;
        Pool pool = pool(board);

        CompoundTag m = new CompoundTag();
        // Random non-negative Id written onto each owned mob of this job; handlers compare it with
        // the stored mission, so mobs left over from an earlier job of the same player stop
        // counting.
        m.putInt("Id", r.nextInt(Integer.MAX_VALUE));
        m.putString("Type", o.type().name());
        m.putString("Board", board.name());
        m.putInt("Tier", o.tier());
        m.putString("Title", o.title());
        m.putInt("Credits", o.credits());
        m.putInt("Xp", o.xp());
        // Dimension and start time: tick pauses objectives in other dimensions but measures expiry
        // from Started regardless of dimension.
        m.putString("Dim", level.dimension().location().toString());
        m.putLong("Started", level.getGameTime());

        // Objective location — defence is AT the terminal, everything else spawns nearby
        BlockPos at = o.type() == Type.DEFENCE
                ? terminal
                : away(level, terminal, o.type() == Type.ESCORT ? 70 : 60, 110);
        // Defence sits at the terminal itself; raids and assassinations go 60 to 109 blocks away
        // and escorts 70 to 109, as chosen by away.
        putPos(m, at);
        int id = m.getInt("Id");

        switch (o.type()) {
            case ASSASSINATE -> {
                // Mark index is tier - 1 plus 0 or 1, capped at the last entry: tier 1 picks 0 or
                // 1, and tier 3 with three marks picks 2 either way.
                var mark = spawn(level, pool.marks.get(Math.min(pool.marks.size() - 1,
                        o.tier() - 1 + r.nextInt(2))).get(), at, p, id);
                if (mark != null) {
                    String name = o.title().substring("Eliminate ".length());
                    mark.setCustomName(Component.literal("§c" + name));
                    mark.setCustomNameVisible(true);
                    // Health multiplier 1.3 + 0.35 per tier, so a tier-2 mark has 2.0 times its
                    // base health.
                    boost(mark, 1.3 + 0.35 * o.tier());
                    mark.addEffect(new MobEffectInstance(MobEffects.GLOWING, EXPIRES, 0, false, false));
                    // This Target UUID is what onDeath and spared compare to decide the mark
                    // itself is down.
                    m.putUUID("Target", mark.getUUID());
                }
                // 1 + tier guards land within 3 blocks of the mark on each axis.
                for (int k = 0; k < 1 + o.tier(); k++)
                    spawn(level, pick(pool.grunts, r).get(),
                            at.offset(r.nextInt(7) - 3, 0, r.nextInt(7) - 3), p, id);
                m.putString("Obj", "Kill the mark");
            }
            case ESCORT -> {
                // The charge spawns beside the player with no owner and Id 0, so it carries no TAG
                // and stays out of the aggro sweep and kill counts; the VIP key links it back to
                // the player instead.
                var vip = spawn(level, pool.vip.get(), p.blockPosition().offset(1, 0, 1), null, 0);
                if (vip != null) {
                    vip.getPersistentData().putUUID(VIP, p.getUUID());
                    vip.setCustomName(Component.literal("§a" + o.title().substring("Escort ".length())));
                    vip.setCustomNameVisible(true);
                    // Charge health is multiplied by 1.5 before the ambush.
                    boost(vip, 1.5);
                    m.putUUID("Target", vip.getUUID());
                }
                // Ambushed flips once in tick, when the charge first comes within 45 blocks of the
                // rendezvous.
                m.putBoolean("Ambushed", false);
                m.putString("Obj", "Lead them to the rendezvous");
            }
            case RAID -> {
                // Tier 1 spawns 6 grunts and tier 3 spawns 10, scattered up to 5 blocks on each
                // axis.
                int n = 4 + o.tier() * 2;
                for (int k = 0; k < n; k++)
                    spawn(level, pick(pool.grunts, r).get(),
                            at.offset(r.nextInt(11) - 5, 0, r.nextInt(11) - 5), p, id);
                // The boss is the faction's first mark and counts toward Needed only if it
                // actually spawned, so tier 2 then needs 9 kills.
                var boss = spawn(level, pool.marks.get(0).get(), at, p, id);
                if (boss != null) {
                    boss.setCustomName(Component.literal("§cCamp Boss"));
                    boost(boss, 1.2 + 0.2 * o.tier());
                    n++;
                }
                // The loot camp is built at the objective after the mobs, sized by tier.
                camp(level, at, o.tier());
                m.putInt("Needed", n);
                m.putInt("Kills", 0);
                m.putString("Obj", "Clear the camp");
            }
            case DEFENCE -> {
                // Wave counters: Wave is the next wave index, WaveLeft the mobs of the current
                // wave still to die, and NextWave the game time the first wave may start, 100
                // ticks (5 seconds) after acceptance.
                m.putInt("Waves", 3 + o.tier());
                m.putInt("Wave", 0);
                m.putInt("WaveLeft", 0);
                m.putLong("NextWave", level.getGameTime() + 100);
                m.putString("Obj", "Defend the terminal");
            }
        }

        ForceData d = ForceData.get(p);
        // Storing the tag makes hasMission true, which the tick handler and the one-job check in
        // action both read.
        d.setMission(m);
        d.save(p);
        Credits.sync(p);

        p.sendSystemMessage(Component.literal(board.color + "[" + board.label + "] §fJob accepted: §e" + o.title()));
        // Coordinates are appended for every job except defence, whose objective is the terminal
        // the player is standing at.
        p.sendSystemMessage(Component.literal("§7" + o.brief()
                + (o.type() == Type.DEFENCE ? "" : " §8(" + at.getX() + " " + at.getY() + " " + at.getZ() + " — follow the tracker)")));
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    /**
     * Uniform pick; the list must be non-empty or nextInt throws.
     */
    private static <T> T pick(List<T> l, RandomSource r) {
        return l.get(r.nextInt(l.size()));
    }

    private static void putPos(CompoundTag m, BlockPos at) {
        m.putInt("X", at.getX());
        m.putInt("Y", at.getY());
        m.putInt("Z", at.getZ());
    }

    /**
     * Reads back the objective written by putPos; a tag without these keys yields the origin.
     */
    public static BlockPos pos(CompoundTag m) {
        return new BlockPos(m.getInt("X"), m.getInt("Y"), m.getInt("Z"));
    }

    /**
     * Tries up to 8 random points on a ring from min to max - 1 blocks out, each snapped to the
     * surface, and keeps the first with no fluid at or under it and at least 3 blocks above the
     * world floor.
     */
    private static BlockPos away(ServerLevel level, BlockPos from, int min, int max) {
        RandomSource r = level.random;
        for (int tries = 0; tries < 8; tries++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Math.max keeps the nextInt bound at least 1 if min equals max.
            double dist = min + r.nextInt(Math.max(1, max - min));
            BlockPos at = com.pelvinor.world.structure.Build.surface(level,
                    (int) (from.getX() + Math.cos(a) * dist), (int) (from.getZ() + Math.sin(a) * dist));
            if (level.getFluidState(at).isEmpty() && level.getFluidState(at.below()).isEmpty()
                    && at.getY() > level.getMinBuildHeight() + 2) return at;
        }
        // If every try lands in fluid or too low, falls back to the surface min blocks along +X,
        // without the fluid check.
        return com.pelvinor.world.structure.Build.surface(level, from.getX() + min, from.getZ());
    }

    /**
     * Scales base max health, then heals to the new maximum so the mob starts at full boosted
     * health; a mob without the attribute is left unchanged.
     */
    private static void boost(Mob m, double mult) {
        var hp = m.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(hp.getBaseValue() * mult);
            m.setHealth(m.getMaxHealth());
        }
    }

    /**
     * Creates the mob and snaps it to the surface at the X and Z of at, ignoring its Y. Runs
     * normal spawn setup and marks it persistent so it does not despawn during the job. Returns
     * null when the type cannot be created.
     */
    private static Mob spawn(ServerLevel level, EntityType<? extends Mob> type, BlockPos at, ServerPlayer owner, int id) {
        Mob m = type.create(level);
        if (m == null) return null;
        BlockPos g = com.pelvinor.world.structure.Build.surface(level, at.getX(), at.getZ());
        m.moveTo(g.getX() + 0.5, g.getY(), g.getZ() + 0.5, level.random.nextFloat() * 360f, 0);
        m.finalizeSpawn(level, level.getCurrentDifficultyAt(g), MobSpawnType.EVENT, null);
        m.setPersistenceRequired();
        // Mobs get tagged only when an owner is given; isMine, onDeath and spared read back the
        // UUID and Id stored here.
        if (owner != null) {
            m.getPersistentData().putUUID(TAG, owner.getUUID());
            m.getPersistentData().putInt(TAG + "_id", id);
        }
        level.addFreshEntity(m);
        return m;
    }

    /** Small camp for raids: campfire, barrels, a durasteel block and a loot chest. */
    private static void camp(ServerLevel level, BlockPos at, int tier) {
        com.pelvinor.world.structure.Build b =
                new com.pelvinor.world.structure.Build(level, com.pelvinor.world.structure.Build.surface(level, at.getX(), at.getZ()));
        // Offsets are relative to the surface block under the objective.
        b.set(0, 0, 0, Blocks.CAMPFIRE);
        b.set(2, 0, 1, Blocks.BARREL);
        b.set(-2, 0, -1, Blocks.BARREL);
        b.set(3, 0, -2, ModBlocks.DURASTEEL_BLOCK.get());
        b.chest(-2, 0, 2, net.minecraft.core.Direction.NORTH,
                new ItemStack(ModItems.POWER_CELL.get(), 4 * tier),
                new ItemStack(ModItems.BACTA_PATCH.get(), tier),
                new ItemStack(ModItems.DURASTEEL_INGOT.get(), 3 + tier * 2),
                new ItemStack(ModItems.CREDIT_STICK.get(), tier),
                tier >= 2 ? new ItemStack(ModItems.KYBER_CRYSTAL.get()) : ItemStack.EMPTY,
                tier >= 2 ? com.pelvinor.item.Blueprints.maybe(level.random, 4 - Math.min(tier, 3)) : ItemStack.EMPTY);
    }

    // ==================================================================
    //  TICK — objective tracking
    // ==================================================================

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        // Runs on the server every 10 ticks, when the player's tickCount is 3 mod 10; the 40-tick
        // checks below use 3 mod 40, which always falls on one of these ticks.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 10 != 3) return;
        ForceData d = ForceData.get(p);
        if (!d.hasMission()) return;
        CompoundTag m = d.getMission();
        ServerLevel level = p.serverLevel();
        // Expiry is checked before the dimension, so the 30-minute clock keeps running while the
        // player is elsewhere.
        if (level.getGameTime() - m.getLong("Started") > EXPIRES) {
            fail(p, "Time ran out.");
            return;
        }
        if (!level.dimension().location().toString().equals(m.getString("Dim"))) return;
        Type type = Type.valueOf(m.getString("Type"));
        BlockPos at = pos(m);
        int id = m.getInt("Id");

        // Idle mission mobs nearby go after the player
        if (p.tickCount % 40 == 3) {
            for (Mob mob : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40),
                    x -> x.isAlive() && isMine(x, p, id) && x.getTarget() == null))
                mob.setTarget(p);
        }

        switch (type) {
            case ESCORT -> {
                var vip = m.hasUUID("Target") ? level.getEntity(m.getUUID("Target")) : null;
                // A charge not found in this level, such as one in unloaded chunks, or a dead one
                // fails the job; the check runs every 10 ticks but fails on the 40-tick beat.
                if (!(vip instanceof Mob v) || !vip.isAlive()) {
                    if (p.tickCount % 40 == 3) fail(p, "Your charge was lost.");
                    return;
                }
                double dp = v.distanceTo(p);
                // The charge walks after the player beyond 3.5 blocks, faster beyond 10, and is
                // teleported beside the player beyond 48.
                if (dp > 3.5) v.getNavigation().moveTo(p, dp > 10 ? 1.35 : 1.05);
                if (dp > 48) v.teleportTo(p.getX() + 1, p.getY(), p.getZ() + 1);
                // Progress is measured from the charge, not the player, to the rendezvous.
                double left = Math.sqrt(v.distanceToSqr(at.getCenter()));
                // The ambush fires once: 2 + tier grunts appear about 16 blocks from the player at
                // random angles, and saving Ambushed keeps it from repeating.
                if (!m.getBoolean("Ambushed") && left < 45) {
                    m.putBoolean("Ambushed", true);
                    Pool pool = pool(Board.parse(m.getString("Board")));
                    int n = 2 + m.getInt("Tier");
                    for (int k = 0; k < n; k++) {
                        double a = level.random.nextDouble() * Math.PI * 2;
                        spawn(level, pick(pool.grunts, level.random).get(),
                                p.blockPosition().offset((int) (Math.cos(a) * 16), 0, (int) (Math.sin(a) * 16)), p, id);
                    }
                    p.displayClientMessage(Component.literal("§c⚠ AMBUSH! Protect your charge!"), false);
                    level.playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(),
                            SoundSource.HOSTILE, 0.8f, 1.2f);
                    d.save(p);
                }
                // Within 6 blocks the job succeeds; the VIP key is removed first so the entity no
                // longer links to the player, then it is discarded.
                if (left < 6) {
                    v.getPersistentData().remove(VIP);
                    succeed(p, "Your charge thanks you and slips away.");
                    v.discard();
                }
            }
            case DEFENCE -> {
                // Straying more than 48 blocks from the terminal fails a defence job at once.
                if (p.distanceToSqr(at.getCenter()) > 48 * 48) {
                    fail(p, "You abandoned the position.");
                    return;
                }
                // A new wave starts after the previous one is fully killed and the break timer has
                // run out; once Wave reaches Waves, the next such check ends the job in success.
                if (m.getInt("WaveLeft") <= 0 && level.getGameTime() >= m.getLong("NextWave")) {
                    int wave = m.getInt("Wave");
                    if (wave >= m.getInt("Waves")) {
                        succeed(p, "The last wave breaks and runs.");
                        return;
                    }
                    Pool pool = pool(Board.parse(m.getString("Board")));
                    // Wave size is 3 + wave index + tier, so a tier-2 job sends 5, 6, 7, 8 and
                    // then 9 mobs.
                    int n = 3 + wave + m.getInt("Tier");
                    for (int k = 0; k < n; k++) {
                        double a = level.random.nextDouble() * Math.PI * 2;
                        // Spawn ring 18 to 25 blocks around the terminal.
                        double r = 18 + level.random.nextInt(8);
                        // The first mob of the final wave is the faction's first mark instead of a
                        // grunt.
                        var mob = spawn(level, wave == m.getInt("Waves") - 1 && k == 0
                                ? pool.marks.get(0).get() : pick(pool.grunts, level.random).get(),
                                at.offset((int) (Math.cos(a) * r), 0, (int) (Math.sin(a) * r)), p, id);
                        if (mob != null) mob.setTarget(p);
                    }
                    m.putInt("Wave", wave + 1);
                    // WaveLeft is set to the number requested; onDeath decrements it per death.
                    m.putInt("WaveLeft", n);
                    m.putString("Obj", "Wave " + (wave + 1) + "/" + m.getInt("Waves"));
                    p.displayClientMessage(Component.literal("§6⚔ Wave " + (wave + 1) + " of " + m.getInt("Waves") + " incoming!"), false);
                    level.playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(),
                            SoundSource.HOSTILE, 0.7f, 1.0f);
                    d.save(p);
                }
            }
            case ASSASSINATE, RAID -> { /* resolved in kill events */ }
        }
    }

    /** A mission mob surrendered instead of dying: counts as the mark taken or a raid kill. */
    public static void spared(ServerPlayer p, LivingEntity e) {
        // Credits a yielding mission mob to the player's current job.
        ForceData d = ForceData.get(p);
        CompoundTag t = e.getPersistentData();
        CompoundTag m = d.getMission();
        // Ignores mobs with no owner tag, players with no job, and mobs whose Id belongs to
        // another job.
        if (!t.hasUUID(TAG) || !d.hasMission() || m.getInt("Id") != t.getInt(TAG + "_id")) return;
        // The mark yielding ends the job as a success; any other raid mob counts as one kill
        // toward Needed, and in other job types it does nothing.
        if (m.hasUUID("Target") && m.getUUID("Target").equals(e.getUUID())) {
            succeed(p, "The mark surrendered and was taken in alive.");
        } else if ("RAID".equals(m.getString("Type"))) {
            m.putInt("Kills", m.getInt("Kills") + 1);
            if (m.getInt("Kills") >= m.getInt("Needed")) succeed(p, "The camp is cleared.");
        }
    }

    /**
     * True for mobs tagged with this player's UUID and this mission's Id.
     */
    private static boolean isMine(Entity e, ServerPlayer p, int id) {
        CompoundTag t = e.getPersistentData();
        return t.hasUUID(TAG) && t.getUUID(TAG).equals(p.getUUID()) && t.getInt(TAG + "_id") == id;
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        LivingEntity dead = e.getEntity();
        // Deaths on the client side are ignored.
        if (!(dead.level() instanceof ServerLevel level)) return;
        // A dead escort charge = blown job, for the owner
        CompoundTag t = dead.getPersistentData();
        // A charge's death fails the job if its player is online and the job still targets it; it
        // never falls through to kill counting.
        if (t.hasUUID(VIP)) {
            if (level.getServer().getPlayerList().getPlayer(t.getUUID(VIP)) instanceof ServerPlayer owner
                    && ForceData.get(owner).getMission().hasUUID("Target")
                    && ForceData.get(owner).getMission().getUUID("Target").equals(dead.getUUID()))
                fail(owner, "Your charge was killed.");
            return;
        }
        if (!t.hasUUID(TAG)) return;
        // Kills count toward the job of an online owner.
        if (!(level.getServer().getPlayerList().getPlayer(t.getUUID(TAG)) instanceof ServerPlayer p)) return;
        ForceData d = ForceData.get(p);
        CompoundTag m = d.getMission();
        // Deaths of mobs from another or finished job are ignored.
        if (!d.hasMission() || m.getInt("Id") != t.getInt(TAG + "_id")) return;
        switch (Type.valueOf(m.getString("Type"))) {
            case ASSASSINATE -> {
                if (m.hasUUID("Target") && m.getUUID("Target").equals(dead.getUUID()))
                    succeed(p, "The mark is down.");
            }
            case RAID -> {
                // Each raid kill updates the HUD text, e.g. "Clear the camp 3/9", and saves unless
                // this kill completes the job, where succeed saves instead.
                m.putInt("Kills", m.getInt("Kills") + 1);
                m.putString("Obj", "Clear the camp " + m.getInt("Kills") + "/" + m.getInt("Needed"));
                if (m.getInt("Kills") >= m.getInt("Needed")) succeed(p, "The camp is cleared. Check the chest for spoils.");
                else d.save(p);
            }
            case DEFENCE -> {
                // Floored at zero so extra deaths cannot go negative; reaching zero schedules the
                // next wave 120 ticks (6 seconds) later for tick to start.
                m.putInt("WaveLeft", Math.max(0, m.getInt("WaveLeft") - 1));
                if (m.getInt("WaveLeft") == 0) {
                    m.putLong("NextWave", level.getGameTime() + 120);
                    p.displayClientMessage(Component.literal("§aWave cleared! Catch your breath..."), true);
                }
                d.save(p);
            }
            // Ambushers in escort jobs are tagged and end up here, where their deaths count toward
            // nothing.
            default -> { }
        }
    }

    // ==================================================================
    //  RESOLUTION
    // ==================================================================

    private static void succeed(ServerPlayer p, String why) {
        ForceData d = ForceData.get(p);
        // Rewards and board are read from the tag before it is cleared; the local m still holds
        // its fields, so the callbacks, payout reason and message can use them.
        CompoundTag m = d.getMission();
        int credits = m.getInt("Credits");
        int xp = m.getInt("Xp");
        Board board = Board.parse(m.getString("Board"));
        d.setMission(null);
        d.addMissionDone();
        d.addXp(xp);
        d.recordStoryProgress("missions_done", 1);
        d.recordStoryProgress("missions_" + board.id, 1);
        // Listeners receive the player and the finished tag after ForceData no longer holds it.
        for (var cb : onComplete) cb.accept(p, m);
        d.save(p);
        // Credits are paid after the data save.
        Credits.give(p, credits, "job: " + m.getString("Title"));
        p.sendSystemMessage(Component.literal(board.color + "[" + board.label + "] §a✔ Job complete: §f"
                + m.getString("Title") + " §7— " + why
                + " §6+" + credits + " ¢ §b+" + xp + " XP"));
        p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Sends a music cue to the client; true marks success, and fail sends false.
        com.pelvinor.network.StarWarsNetwork.MusicStingPayload.send(p, true);
    }

    /** Hook called on every completed mission. */
    public static final java.util.List<java.util.function.BiConsumer<ServerPlayer, net.minecraft.nbt.CompoundTag>>
            onComplete = new java.util.ArrayList<>();

    private static void fail(ServerPlayer p, String why) {
        ForceData d = ForceData.get(p);
        // The title is read before clearing; a failed job gives no rewards, callbacks or story
        // progress.
        String title = d.getMission().getString("Title");
        d.setMission(null);
        d.save(p);
        Credits.sync(p);
        p.sendSystemMessage(Component.literal("§c✘ Job failed: §f" + title + " §7— " + why));
        p.level().playSound(null, p.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.8f, 0.8f);
        com.pelvinor.network.StarWarsNetwork.MusicStingPayload.send(p, false);
    }

    /** For the client HUD tracker. */
    public static String hudLine(CompoundTag m) {
        // null stands for no stored job; otherwise the current objective text is returned.
        if (m.isEmpty()) return null;
        return m.getString("Obj");
    }
}
