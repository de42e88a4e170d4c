/*
 * Runs the mod's arcade from chat and a table screen: a menu of clickable buttons, a three-race
 * podracing league scored through a PodRace finish hook, a Kessel Run time trial, a dogfight
 * ladder driven by the server tick, and three staked table games. Each entry point first checks
 * the config switch through closed. Per-player progress lives in static in-memory maps keyed by
 * player UUID (LEAGUE, LADDER, GAMES), while bests, credits and counters go to ForceData and are
 * saved. The table games share one flow: ante takes the stake, a game object sits in GAMES, each
 * move updates it and redraws through table, and settle removes it and pays out.
 */
package com.pelvinor.world;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.api.Galaxy;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.race.PodRace;
import com.pelvinor.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Arcade games: podracing league, Kessel Run trial, dogfight ladder and table games. */
@EventBusSubscriber(modid = "pelvinor")
public final class Arcade {

    /**
     * Static members only; no instances are made.
     */
    private Arcade() {
    }

    // ---------------------------------------------------------------- menus

    /** The arcade menu: one clickable button per game. */
    public static void menu(ServerPlayer p) {
        // closed has already told the player why, so nothing else is sent.
        if (closed(p)) {
            return;
        }
        ForceData d = ForceData.get(p);
        p.sendSystemMessage(Component.literal("§6§l✦ ARCADE ✦"));
        p.sendSystemMessage(button("[Podracing league]", "/starwars arcade league",
                "Three podraces in a row. Best: " + d.getStoryProgress("league_best") + " points"));
        p.sendSystemMessage(button("[Kessel Run time trial]", "/starwars arcade kessel",
                "Deep Space only. Best: " + best(d.getStoryProgress("kessel_best"))));
        p.sendSystemMessage(button("[Dogfight ladder]", "/starwars arcade dogfight",
                "Deep Space only. Best wave: " + d.getStoryProgress("dogfight_best")));
        p.sendSystemMessage(button("[Pazaak]", "/starwars pazaak 100",
                "Get to 20 without going over. Stake: 100 credits"));
        p.sendSystemMessage(button("[Sabacc]", "/starwars sabacc 100",
                "Closest to zero wins. Stake: 100 credits"));
        p.sendSystemMessage(button("[Dejarik]", "/starwars dejarik 100",
                "Holochess, four monsters a side. Stake: 100 credits"));
        // extra entries registered through the Galaxy API
        for (Galaxy.ArcadeEntry x : Galaxy.arcadeEntries()) {
            // Galaxy API entries follow the six built-in buttons, each with its own label, command
            // and hover text.
            p.sendSystemMessage(button(x.label(), x.command(), x.hover()));
        }
        p.sendSystemMessage(Component.literal(
                "§7Saber duel ladder and Death Star survival: use an Arena Console "
                        + "(Coruscant's underworld arena has one)."));
    }

    /** True (and a friendly message) when the arcade is switched off in config. */
    private static boolean closed(ServerPlayer p) {
        // An open arcade returns false with no message, so callers simply return on true.
        if (PelviNorConfig.arcade()) {
            return false;
        }
        p.sendSystemMessage(Component.literal("§cThe arcade is turned off on this server."));
        return true;
    }

    /**
     * Formats a Kessel best time; 0 or below means no run recorded, e.g. 0 gives none yet and 74
     * gives 74s.
     */
    private static String best(int s) {
        return s <= 0 ? "none yet" : s + "s";
    }

    /**
     * Aqua chat text that runs cmd as the player when clicked and shows hover on mouse-over; the
     * menu and league use it for every action.
     */
    private static MutableComponent button(String text, String cmd, String hover) {
        return Component.literal(text).withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(hover))));
    }

    /**
     * Joins the parts into one line, each followed by a space, so even a single button ends with a
     * trailing space.
     */
    private static MutableComponent row(MutableComponent... parts) {
        MutableComponent c = Component.literal("");
        for (MutableComponent x : parts) {
            c.append(x).append(" ");
        }
        return c;
    }

    // ----------------------------------------------------- podracing league

    private static final Map<UUID, int[]> LEAGUE = new HashMap<>(); // races run, points
    /**
     * Points by finishing place, index 0 for first. LEAGUE maps a player to {races run, points so
     * far}.
     */
    static final int[] POINTS = {10, 6, 4, 2};

    /** A three-race podracing league. Points: 10/6/4/2 by finishing place. */
    public static void league(ServerPlayer p) {
        if (closed(p)) {
            return;
        }
        // Starting a league always resets the tally, even in the middle of one.
        LEAGUE.put(p.getUUID(), new int[] {0, 0});
        // onFinish is one shared hook; every league start points it at raceDone, which ignores
        // finishers with no league entry.
        PodRace.onFinish = Arcade::raceDone;
        p.sendSystemMessage(Component.literal("§6Podracing league: §fthree races. "
                + "10 points for a win, 6 for second, 4 for third. 24 points takes the cup."));
        PodRace.start(p, p.serverLevel(), "swm_arcade");
    }

    /**
     * Called with a 1-based place after each race. Places 1, 1, 3 give 10 + 10 + 4 = 24 and take
     * the cup; 1, 2, 2 give 22 and do not. The tally leaves LEAGUE after the third race, before
     * rewards, so later finishes are ignored.
     */
    private static void raceDone(ServerPlayer p, int place) {
        int[] l = LEAGUE.get(p.getUUID());
        if (l == null) {
            return;
        }
        // Places beyond the table score 0, e.g. fifth adds nothing.
        l[1] += place <= POINTS.length ? POINTS[place - 1] : 0;
        l[0]++;
        p.sendSystemMessage(Component.literal("§6League: §frace " + l[0] + "/3, §e" + l[1] + " §fpoints"));
        // Before the third race, offer a button that runs leagueNext.
        if (l[0] < 3) {
            p.sendSystemMessage(row(button("[Next race]", "/starwars arcade league_next",
                    "Line up for the next race")));
            return;
        }
        LEAGUE.remove(p.getUUID());
        ForceData d = ForceData.get(p);
        // Only a higher total replaces the stored best.
        if (l[1] > d.getStoryProgress("league_best")) {
            d.resetProgress("league_best");
            d.recordStoryProgress("league_best", l[1]);
        }
        // Three races give at most 30 points, so 24 needs two wins plus a top-three finish.
        if (l[1] >= 24) {
            d.addCredits(2500);
            d.recordStoryProgress("league_cups", 1);
            p.sendSystemMessage(Component.literal("§a✦ You win the league cup! §7+2500 credits"));
            Galaxy.story(p, "league_cup|" + l[1]);
        } else {
            p.sendSystemMessage(Component.literal("§7No cup this time. Tune those engines."));
        }
        d.save(p);
    }

    /** Next race in the league. */
    public static void leagueNext(ServerPlayer p) {
        // Starts a race only while a league is open and the player is not already racing, so
        // repeated clicks don't start overlapping races.
        if (LEAGUE.containsKey(p.getUUID()) && !PodRace.racing(p)) {
            PodRace.start(p, p.serverLevel(), "swm_arcade");
        }
    }

    // -------------------------------------------------------- kessel run time

    /** Time-trial flavour of the Kessel Run: fly it, and fly it fast. */
    public static void kessel(ServerPlayer p) {
        if (closed(p)) {
            return;
        }
        // Both space games refuse to start outside the Deep Space dimension.
        if (!p.level().dimension().equals(ModDimensions.SPACE)) {
            p.sendSystemMessage(Component.literal("§cThe Kessel Run is flown in Deep Space."));
            return;
        }
        // CampaignDirector runs the trial itself; this method only gates and announces it.
        CampaignDirector.kesselTrial(p);
        p.sendSystemMessage(Component.literal(
                "§6Kessel Run: §feight gates, mind the gravity well. The clock is running."));
    }

    /** Stores the run time if it is the fastest yet, and pays out more for faster runs. */
    public static void kesselTime(ServerPlayer p, int seconds) {
        // A stored value of 0 or less counts as no record, so the first recorded run always sets
        // it.
        ForceData d = ForceData.get(p);
        int best = d.getStoryProgress("kessel_best");
        if (best <= 0 || seconds < best) {
            d.resetProgress("kessel_best");
            d.recordStoryProgress("kessel_best", seconds);
            p.sendSystemMessage(Component.literal("§a✦ New best Kessel Run: " + seconds + "s"));
            Galaxy.story(p, "kessel_record|" + seconds);
        }
        // Pay falls by 6 credits per second from 900, floored at 100: a 60s run pays 900 - 360 =
        // 540, and any run of 134s or more pays 100.
        d.addCredits(Math.max(100, 900 - seconds * 6));
        d.save(p);
    }

    // ------------------------------------------------------------- dogfight

    private static final Map<UUID, Ladder> LADDER = new HashMap<>();

    /**
     * wave is the last wave spawned (0 before the first); foes holds the UUIDs of that wave's
     * fighters still alive, and the set carries over when the record is replaced.
     */
    private record Ladder(int wave, Set<UUID> foes) {
    }

    /** Endless TIE dogfight for the top spot. */
    public static void dogfight(ServerPlayer p) {
        if (closed(p)) {
            return;
        }
        if (!p.level().dimension().equals(ModDimensions.SPACE)) {
            p.sendSystemMessage(Component.literal("§cDogfights happen in Deep Space."));
            return;
        }
        // Starting at wave 0 with no foes makes the next working tick spawn wave 1.
        LADDER.put(p.getUUID(), new Ladder(0, new HashSet<>()));
        Galaxy.story(p, "dogfight_start|arcade");
        p.sendSystemMessage(Component.literal(
                "§6Dogfight ladder: §feach wave brings one more fighter. Last as long as you can."));
    }

    /** True while this pilot is flying the dogfight ladder. */
    public static boolean inDogfight(ServerPlayer p) {
        // Entries are removed only by tick, when the run ends.
        return LADDER.containsKey(p.getUUID());
    }

    /**
     * Runs after each server tick but does work only on every 20th tick and only while someone is
     * on the ladder. For each pilot it ends the run if they are offline, dead or out of Deep
     * Space, drops foes that are gone, and spawns the next wave once none are left.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        if (LADDER.isEmpty() || e.getServer().getTickCount() % 20 != 0) {
            return;
        }
        ServerLevel space = e.getServer().getLevel(ModDimensions.SPACE);
        // An explicit iterator lets finished runs be removed during the loop.
        Iterator<Map.Entry<UUID, Ladder>> it = LADDER.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Ladder> en = it.next();
            Ladder l = en.getValue();
            ServerPlayer p = e.getServer().getPlayerList().getPlayer(en.getKey());
            // p is null when the pilot is no longer online; endDogfight still discards the foes in
            // that case.
            if (p == null || space == null || p.level() != space || !p.isAlive()) {
                endDogfight(p, space, l);
                it.remove();
                continue;
            }
            // A foe counts as gone once its UUID no longer resolves to a living Mob in Deep Space.
            l.foes().removeIf(foe -> {
                Entity f = space.getEntity(foe);
                return !(f instanceof Mob m) || !m.isAlive();
            });
            if (l.foes().isEmpty()) {
                int wave = l.wave() + 1;
                // Wave n spawns n + 1 fighters: wave 1 has 2 and wave 3 has 4, and every fourth
                // one (i = 3, 7, ...) is an interceptor.
                for (int i = 0; i < wave + 1; i++) {
                    // Fighters ring the pilot 90 blocks out and 15 up, each turned 50 degrees
                    // further round from the pilot's facing; pitch 0 keeps the offset level.
                    Vec3 at = p.position().add(Vec3.directionFromRotation(0, p.getYRot() + i * 50)
                            .scale(90)).add(0, 15, 0);
                    EntityType<?> type = (i % 4 == 3) ? ModEntities.TIE_INTERCEPTOR.get()
                            : ModEntities.TIE_FIGHTER.get();
                    // If create gives null, that fighter is skipped and the wave is smaller.
                    Mob m = (Mob) type.create(space);
                    if (m != null) {
                        m.moveTo(at.x, at.y, at.z, 0, 0);
                        m.finalizeSpawn(space, space.getCurrentDifficultyAt(m.blockPosition()),
                                MobSpawnType.EVENT, null);
                        if (m instanceof StarshipEntity s) {
                            // Only StarshipEntity fighters are told to chase the pilot.
                            s.chase(p);
                        }
                        space.addFreshEntity(m);
                        l.foes().add(m.getUUID());
                    }
                }
                // Ladder is a record, so the wave number moves on by storing a new one in the
                // entry; the same foes set is kept.
                en.setValue(new Ladder(wave, l.foes()));
                // false sends the wave announcement to chat; the running count below uses the
                // action bar.
                p.displayClientMessage(Component.literal("§6Wave " + wave + "!"), false);
            } else {
                p.displayClientMessage(Component.literal(
                        "§cWave " + l.wave() + " §7- fighters left: " + l.foes().size()), true);
            }
        }
    }

    /**
     * The wave in progress when the run ends does not count: dying in wave 3 credits 2 cleared
     * waves and 300 credits, and a run that ends before any wave clamps to 0.
     */
    private static void endDogfight(ServerPlayer p, ServerLevel space, Ladder l) {
        if (p != null) {
            int reached = Math.max(0, l.wave() - 1);
            ForceData d = ForceData.get(p);
            if (reached > d.getStoryProgress("dogfight_best")) {
                d.resetProgress("dogfight_best");
                d.recordStoryProgress("dogfight_best", reached);
            }
            d.addCredits(reached * 150);
            d.save(p);
            p.sendSystemMessage(Component.literal("§6Dogfight over: §fyou cleared " + reached
                    + " waves. §7+" + reached * 150 + " credits"));
            Galaxy.story(p, "dogfight_end|arcade|" + reached);
        }
        // Leftover fighters are removed whether or not the pilot is still online.
        if (space != null) {
            for (UUID id : l.foes()) {
                Entity f = space.getEntity(id);
                if (f != null) {
                    f.discard();
                }
            }
        }
    }

    // ---------------------------------------------------------- table games

    private static final Map<UUID, Game> GAMES = new HashMap<>();

    /**
     * Base of the three table games; stake is what ante took and what settle pays against.
     */
    private abstract static class Game {
        final int stake;

        Game(int stake) {
            this.stake = stake;
        }
    }

    /**
     * Checks the 10 to 5000 range first, then the balance, and only then takes the stake; false
     * means nothing was charged and no game should open.
     */
    private static boolean ante(ServerPlayer p, int stake) {
        ForceData d = ForceData.get(p);
        if (stake < 10 || stake > 5000) {
            p.sendSystemMessage(Component.literal("§cStakes run from 10 to 5000 credits."));
            return false;
        }
        if (d.getCredits() < stake) {
            p.sendSystemMessage(Component.literal("§cYou need " + stake + " credits to sit down."));
            return false;
        }
        d.addCredits(-stake);
        d.save(p);
        return true;
    }

    /**
     * result above 0 is a win, 0 a draw, below 0 a loss. ante already took the stake, so on 100 a
     * win's 200 nets +100, a draw returns the 100 and a loss returns nothing.
     */
    private static void settle(ServerPlayer p, Game g, int result, String why) {
        // Leaving GAMES first means the next call for this game antes and deals afresh.
        GAMES.remove(p.getUUID());
        // show the final table with the verdict before the credits move
        String verdict = (result > 0 ? "§aYou win " + g.stake * 2 + " credits"
                : result == 0 ? "§eA draw: your stake back" : "§cThe house takes your " + g.stake)
                + "§7 - " + why;
        // Each branch redraws the final table with both sides shown and the verdict in the result
        // slot.
        if (g instanceof Pazaak z) {
            table(p, "pazaak", g.stake, List.of("" + z.me), List.of("" + z.house), List.of(), "", List.of(), "",
                    verdict);
        } else if (g instanceof Sabacc z) {
            table(p, "sabacc", g.stake, cards(z.me), cards(z.house), List.of(), "", List.of(), "", verdict);
        } else if (g instanceof Dejarik z) {
            table(p, "dejarik", g.stake, monsters(z.me), monsters(z.house), List.of(), "", List.of(), "",
                    verdict);
        }
        ForceData d = ForceData.get(p);
        if (result > 0) {
            d.addCredits(g.stake * 2);
            // table_wins grows on wins only; draws and losses leave it alone.
            d.recordStoryProgress("table_wins", 1);
            Galaxy.story(p, "table_win|" + (g instanceof Pazaak ? "pazaak" : g instanceof Sabacc
                    ? "sabacc" : "dejarik") + "|" + g.stake);
        }
        if (result == 0) {
            d.addCredits(g.stake);
        }
        d.save(p);
        p.sendSystemMessage(Component.literal(
                (result > 0 ? "§a✦ You win " + g.stake * 2 : result == 0
                        ? "§eA draw: your " + g.stake + " back"
                        : "§cThe house takes your " + g.stake) + " §7credits. " + why));
    }

    // ------------------------- table GUI plumbing

    private static List<String> cards(List<Integer> h) {
        // Signed text per card with 0 shown as the sylop: 3 gives +3, -4 gives -4, 0 gives 0
        // sylop.
        List<String> o = new ArrayList<>();
        for (int c : h) {
            o.add(c == 0 ? "0 sylop" : (c > 0 ? "+" : "") + c);
        }
        return o;
    }

    /**
     * One entry per monster as name;hp;atk;def, with hp below 0 shown as 0, e.g. Ghhhk;10;2;2.
     */
    private static List<String> monsters(List<Monster> side) {
        List<String> o = new ArrayList<>();
        for (Monster m : side) {
            o.add(m.name() + ";" + Math.max(0, m.hp()[0]) + ";" + m.atk() + ";" + m.def());
        }
        return o;
    }

    /** Open a card/board table screen, or fall back to chat when the client lacks the channel. */
    public static void table(ServerPlayer p, String game, int stake, List<String> mine,
            List<String> theirs, List<String> hand, String handMove, List<String> actions,
            String status, String result) {
        // Lists are sent joined with |, so no entry may contain that character; actions are
        // Label:move entries such as Draw:draw, and handMove names the move a hand entry maps to.
        // Without the table channel only status and result reach chat.
        if (!p.connection.hasChannel(StarWarsNetwork.TablePayload.TYPE)) {
            // no GUI on the client: status line is the whole story
            p.sendSystemMessage(Component.literal("§6" + game + " §7" + status + " " + result));
            return;
        }
        PacketDistributor.sendToPlayer(p,
                new StarWarsNetwork.TablePayload(game, stake, String.join("|", mine),
                        String.join("|", theirs), String.join("|", hand), handMove,
                        String.join("|", actions), status, result));
    }

    /** Play a move on whichever table is open: the button path of the GUI. */
    public static void move(ServerPlayer p, String game, String move, int arg) {
        // Built-in games check the config themselves. Any other name is looked up among Galaxy API
        // table games, the config is checked here, and the handler gets {move, arg} as strings;
        // unknown names do nothing.
        switch (game) {
            case "pazaak" -> pazaak(p, move, arg);
            case "sabacc" -> sabacc(p, move, arg);
            case "dejarik" -> dejarik(p, move, arg);
            default -> {
                // table games registered through the Galaxy API
                Galaxy.TableGame g = Galaxy.tableGame(game);
                if (g != null && !closed(p)) {
                    g.handler().accept(p, new String[] {move, String.valueOf(arg)});
                }
            }
        }
    }

    /** PAZAAK: reach 20 without busting; each side card plays once, house stands on 17. */
    private static final class Pazaak extends Game {
        /**
         * Running totals; the house total is shown openly on the table.
         */
        int me;
        int house;
        /**
         * Side cards for this game, removed as they are played.
         */
        final List<Integer> hand = new ArrayList<>();
        /**
         * Set once the house reaches 17, after which it draws no more.
         */
        boolean houseStood;

        Pazaak(int stake, RandomSource r) {
            super(stake);
            for (int i = 0; i < 4; i++) {
                // Four side cards of plus or minus 1 to 6, sign and size picked at random.
                hand.add((r.nextBoolean() ? 1 : -1) * (1 + r.nextInt(6)));
            }
        }
    }

    /** With no game open, antes {@code arg} credits and deals; otherwise card / draw / stand. */
    public static void pazaak(ServerPlayer p, String action, int arg) {
        if (closed(p)) {
            return;
        }
        RandomSource r = p.getRandom();
        // With no Pazaak open, the call antes arg and deals a new game that takes the player's one
        // slot in GAMES; action is ignored then.
        if (!(GAMES.get(p.getUUID()) instanceof Pazaak g)) {
            if (!ante(p, arg)) {
                return;
            }
            Pazaak n = new Pazaak(arg, r);
            GAMES.put(p.getUUID(), n);
            n.me += 1 + r.nextInt(10); // dealer flips your opening card
            showPazaak(p, n, "The dealer flips your first card.");
            return;
        }
        switch (action) {
            case "card" -> {
                // arg is a hand index; out-of-range indexes do nothing, not even a redraw.
                if (arg < 0 || arg >= g.hand.size()) {
                    return;
                }
                // Side cards can be negative, so playing one may lower the total.
                g.me += g.hand.remove(arg);
                if (g.me > 20) {
                    settle(p, g, -1, "Bust at " + g.me + ".");
                    return;
                }
                showPazaak(p, g, "You play a side card.");
            }
            case "draw" -> {
                // the house plays first
                houseTurn(g, r);
                // The house draws first, so a house bust wins before the player's card is dealt.
                if (g.house > 20) {
                    settle(p, g, 1, "The house busts at " + g.house + ".");
                    return;
                }
                g.me += 1 + r.nextInt(10);
                // Going over is not yet a bust if a negative side card could bring it back: at 23
                // with a -4 in hand the game goes on and the player can play it for 19.
                if (g.me > 20 && g.hand.stream().noneMatch(c -> c < 0 && g.me + c <= 20)) {
                    settle(p, g, -1, "Bust at " + g.me + ".");
                    return;
                }
                showPazaak(p, g, "You draw.");
            }
            case "stand" -> {
                // The house keeps drawing until it stands on 17 or more or goes over 20.
                while (!g.houseStood && g.house <= 20) {
                    houseTurn(g, r);
                }
                // The player's own bust is checked first, so it loses even when the house also
                // busts.
                if (g.me > 20) {
                    settle(p, g, -1, "You stood on " + g.me + ".");
                } else if (g.house > 20) {
                    settle(p, g, 1, g.me + " against the house's " + g.house + ".");
                } else if (g.me > g.house) {
                    settle(p, g, 1, g.me + " against the house's " + g.house + ".");
                } else if (g.me == g.house) {
                    settle(p, g, 0, "Both on " + g.me + ".");
                } else {
                    settle(p, g, -1, g.house + " beats your " + g.me + ".");
                }
            }
            // Unknown actions just redraw the table.
            default -> showPazaak(p, g, "");
        }
    }

    /**
     * Draws 1 to 10 and stands at 17 or more: 12 drawing 6 gives 18 and the house stands.
     */
    private static void houseTurn(Pazaak g, RandomSource r) {
        if (g.houseStood) {
            return;
        }
        g.house += 1 + r.nextInt(10);
        if (g.house >= 17) {
            g.houseStood = true;
        }
    }

    /**
     * Side cards fill the hand row with card as their move, so a click plays that index; the house
     * total gets a stands mark once houseStood is set.
     */
    private static void showPazaak(ServerPlayer p, Pazaak g, String what) {
        List<String> hand = new ArrayList<>();
        for (int c : g.hand) {
            hand.add((c > 0 ? "+" : "") + c);
        }
        table(p, "pazaak", g.stake, List.of(String.valueOf(g.me)),
                List.of(g.house + (g.houseStood ? " (stands)" : "")), hand, "card",
                List.of("Draw:draw", "Stand:stand"),
                what + " Reach 20 without going over; play a side card from your hand once each.", "");
    }

    /** SABACC: two cards each, three rounds of draw/swap/stand, closest to zero wins; 0 is a sylop. */
    private static final class Sabacc extends Game {
        final List<Integer> me = new ArrayList<>();
        final List<Integer> house = new ArrayList<>();
        /**
         * Counts from 1; each player action moves it on, and the third action scores the hand.
         */
        int round = 1;

        Sabacc(int stake, RandomSource r) {
            super(stake);
            for (int i = 0; i < 2; i++) {
                me.add(card(r));
                house.add(card(r));
            }
        }

        static int card(RandomSource r) {
            // One chance in 21 of a sylop; otherwise 1 to 10 with a random sign.
            if (r.nextInt(21) == 0) {
                return 0; // sylop
            }
            int v = 1 + r.nextInt(10);
            return r.nextBoolean() ? v : -v;
        }

        /**
         * Pure sabacc needs at least two sylops and a total of exactly 0, e.g. 0, 0, +3, -3.
         */
        static boolean pure(List<Integer> h) {
            return h.stream().filter(c -> c == 0).count() >= 2 && sum(h) == 0;
        }

        static int sum(List<Integer> h) {
            return h.stream().mapToInt(Integer::intValue).sum();
        }
    }

    /** Starts a game, then handles draw / swap / stand; any other action repeats the status. */
    public static void sabacc(ServerPlayer p, String action, int arg) {
        if (closed(p)) {
            return;
        }
        RandomSource r = p.getRandom();
        // With no Sabacc open, the call antes arg and deals two cards each.
        if (!(GAMES.get(p.getUUID()) instanceof Sabacc g)) {
            if (!ante(p, arg)) {
                return;
            }
            Sabacc n = new Sabacc(arg, r);
            GAMES.put(p.getUUID(), n);
            showSabacc(p, n, "The dealer deals two cards each.");
            return;
        }
        switch (action) {
            // swap replaces the card at index arg; a bad index swaps nothing but still uses up the
            // round. stand changes nothing.
            case "draw" -> g.me.add(Sabacc.card(r));
            case "swap" -> {
                if (arg >= 0 && arg < g.me.size()) {
                    g.me.set(arg, Sabacc.card(r));
                }
            }
            case "stand" -> {
            }
            // Only unknown actions skip the house turn and the round count.
            default -> {
                showSabacc(p, g, "");
                return;
            }
        }
        // the house plays itself: draws when far from zero, otherwise may swap a card
        int hs = Sabacc.sum(g.house);
        // A house total beyond plus or minus 5 draws, e.g. -8 takes another card.
        if (Math.abs(hs) > 5) {
            g.house.add(Sabacc.card(r));
        } else if (hs != 0) {
            // half the time, swap its worst card
            int worst = 0;
            // worst is the card with the largest absolute value, the first on a tie: with 4 and -7
            // the house may swap the -7.
            for (int i = 1; i < g.house.size(); i++) {
                if (Math.abs(g.house.get(i)) > Math.abs(g.house.get(worst))) {
                    worst = i;
                }
            }
            if (r.nextBoolean()) {
                g.house.set(worst, Sabacc.card(r));
            }
        }
        // SABACC SHIFT: the dice roll doubles and every hand swaps a card
        String shift = "";
        // One chance in 6 per round of a Shift redealing one random card in each hand; hands never
        // hold fewer than two cards, so both index picks are in range.
        if (r.nextInt(6) == 0) {
            g.me.set(r.nextInt(g.me.size()), Sabacc.card(r));
            g.house.set(r.nextInt(g.house.size()), Sabacc.card(r));
            shift = "§dSabacc Shift! §fThe dice come up doubles: a card in every hand changes. ";
        }
        g.round++;
        // Round goes 1, 2, 3, 4 over three actions; only on reaching 4 is the hand scored.
        if (g.round <= 3) {
            showSabacc(p, g, shift + "Round " + g.round + " of 3.");
            return;
        }
        int myTotal = Math.abs(Sabacc.sum(g.me));
        int houseTotal = Math.abs(Sabacc.sum(g.house));
        String hands = "Your hand " + Sabacc.sum(g.me) + ", the house " + Sabacc.sum(g.house) + ".";
        // Pure sabacc beats everything, and two pure hands fall through to a draw since both
        // totals are 0. Otherwise closest to zero wins: -2 beats +6, and +3 against -3 draws.
        if (Sabacc.pure(g.me) && !Sabacc.pure(g.house)) {
            settle(p, g, 1, "PURE SABACC! " + hands);
        } else if (Sabacc.pure(g.house) && !Sabacc.pure(g.me)) {
            settle(p, g, -1, "The house shows Pure Sabacc. " + hands);
        } else if (myTotal == 0 && houseTotal != 0) {
            settle(p, g, 1, "SABACC! " + hands);
        } else if (myTotal < houseTotal) {
            settle(p, g, 1, hands);
        } else if (myTotal == houseTotal) {
            settle(p, g, 0, hands);
        } else {
            settle(p, g, -1, hands);
        }
    }

    /**
     * The house hand shows one ? per card, revealing its size but not its values; the player's
     * cards double as the hand row with swap as their move.
     */
    private static void showSabacc(ServerPlayer p, Sabacc g, String what) {
        List<String> hidden = new ArrayList<>();
        for (int i = 0; i < g.house.size(); i++) {
            hidden.add("?");
        }
        table(p, "sabacc", g.stake, cards(g.me), hidden, cards(g.me), "swap",
                List.of("Draw:draw", "Stand:stand"),
                what + " Your total: " + Sabacc.sum(g.me)
                        + ". Closest to zero after round 3 wins - click a card to swap it.", "");
    }

    /** DEJARIK: holochess. Four creatures a side, turn-based strike/counter. */
    private record Monster(String name, int atk, int def, int[] hp) {
    }

    /**
     * hp is a one-element array so a record's hit points can change in place during play; ROSTER
     * is the template for both sides.
     */
    private static final List<Monster> ROSTER = List.of(
            new Monster("Mantellian Savrip", 4, 2, new int[] {12}),
            new Monster("Kintan Strider", 3, 3, new int[] {12}),
            new Monster("Ghhhk", 2, 2, new int[] {10}),
            new Monster("Houjix", 3, 1, new int[] {10}));

    private static final class Dejarik extends Game {
        final List<Monster> me = new ArrayList<>();
        final List<Monster> house = new ArrayList<>();

        Dejarik(int stake) {
            super(stake);
            for (List<Monster> side : List.of(me, house)) {
                for (Monster m : ROSTER) {
                    // Each side gets copies with fresh hp arrays, so damage never touches ROSTER
                    // or the other side's pieces.
                    side.add(new Monster(m.name, m.atk, m.def, new int[] {m.hp[0]}));
                }
            }
        }
    }

    /**
     * With no Dejarik open, antes arg and sets up the board. Otherwise only attack with the index
     * of a living player monster acts, and anything else redraws: the player strikes a random
     * living house piece, then a random living house piece strikes back at a random living player
     * piece.
     */
    public static void dejarik(ServerPlayer p, String action, int arg) {
        if (closed(p)) {
            return;
        }
        RandomSource r = p.getRandom();
        if (!(GAMES.get(p.getUUID()) instanceof Dejarik g)) {
            if (!ante(p, arg)) {
                return;
            }
            Dejarik n = new Dejarik(arg);
            GAMES.put(p.getUUID(), n);
            showDejarik(p, n, "The board lights up.");
            return;
        }
        if (!action.equals("attack") || arg < 0 || arg >= g.me.size() || g.me.get(arg).hp()[0] <= 0) {
            showDejarik(p, g, "");
            return;
        }
        String log = strike(g.me.get(arg), alive(g.house, r), r);
        // The house is checked right after the player's strike, so a finishing blow wins before
        // any counter.
        if (g.house.stream().allMatch(m -> m.hp()[0] <= 0)) {
            settle(p, g, 1, log + " The house's last piece flickers out.");
            return;
        }
        Monster theirs = alive(g.house, r);
        log += " " + strike(theirs, alive(g.me, r), r);
        if (g.me.stream().allMatch(m -> m.hp()[0] <= 0)) {
            settle(p, g, -1, log + " Your last piece is gone.");
            return;
        }
        showDejarik(p, g, log);
    }

    /**
     * side must hold at least one living monster; dejarik calls this only after checks that
     * guarantee one.
     */
    private static Monster alive(List<Monster> side, RandomSource r) {
        List<Monster> fighters = side.stream().filter(m -> m.hp()[0] > 0).toList();
        return fighters.get(r.nextInt(fighters.size()));
    }

    private static String strike(Monster attacker, Monster defender, RandomSource r) {
        // Damage is atk plus a 1 to 6 roll minus def, never below 0: Savrip (atk 4) against Kintan
        // Strider (def 3) does 2 to 7, and Ghhhk (atk 2) against Kintan misses on a roll of 1.
        int dmg = Math.max(0, attacker.atk() + 1 + r.nextInt(6) - defender.def());
        // hp may drop below 0; monsters shows it as 0 and alive keeps only hp above 0.
        defender.hp()[0] -= dmg;
        return attacker.name() + (dmg == 0 ? " misses " + defender.name() + "."
                : " hits " + defender.name() + " for " + dmg
                        + (defender.hp()[0] <= 0 ? ", knocking it off the board." : "."));
    }

    /**
     * No action buttons or hand row: the player's own monsters are the clickable pieces, with
     * attack as their move.
     */
    private static void showDejarik(ServerPlayer p, Dejarik g, String what) {
        table(p, "dejarik", g.stake, monsters(g.me), monsters(g.house), List.of(), "attack", List.of(),
                what.isEmpty() ? "Click one of your monsters to attack." : what, "");
    }
}
