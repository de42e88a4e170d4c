/*
 * Builds the player command tree for /faction, with /f redirected onto the same tree, and a
 * separate /fadmin tree for sources with permission level 2. Every player subcommand goes through
 * act, which checks that factions are enabled, finds the sender's faction and enforces a minimum
 * rank before running a lambda that returns an error line or null. Each subcommand method receives
 * the player, the shared GeopolData and the sender's faction (null if they have none). After
 * direct field edits it calls d.setDirty(), then refreshes scoreboard teams or planet governors
 * through Geopol and messages the players involved. Admin commands skip act, read the
 * CommandContext themselves and return Brigadier's 1 for success or 0 for failure.
 */
package com.pelvinor.geopol;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.pelvinor.PelviNorConfig;
import com.pelvinor.economy.Credits;
import com.pelvinor.force.ForceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/** The whole /faction tree: the command a player meets Geopol by. */
public final class FactionCommand {
    /** A government can be changed at most once a day. */
    private static final long GOV_COOLDOWN = 24 * 3600L * 20;

    /**
     * Everything here is static, so no instance is ever made.
     */
    private FactionCommand() {}

    /** Resolve the sender's faction, enforce the rank, run the action, translate the result. */
    private static int act(CommandContext<CommandSourceStack> ctx, Faction.Rank need, Act action) throws CommandSyntaxException {
        // This is checked before the sender is resolved, so a console source on a server with
        // factions switched off gets this message rather than a "player required" error.
        if (!Geopol.enabled()) { ctx.getSource().sendFailure(Component.literal("Factions are switched off on this server.")); return 0; }
        // Throws CommandSyntaxException for a source that isn't a player, such as the console, and
        // Brigadier reports that as the error. So every subcommand routed through act is
        // player-only.
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        GeopolData d = GeopolData.get(p.server);
        // Null when the player belongs to no faction. Actions registered with need == null receive
        // that null and must handle it themselves, as create, join, info and the gov listing do.
        Faction f = d.of(p.getUUID());
        // A null need means the faction is optional. Any rank, however low, means the sender must
        // be in one.
        if (need != null && f == null) {
            ctx.getSource().sendFailure(Component.literal("You aren't in a faction. Found one with /f create <tag> <name>, or ask for an invite."));
            return 0;
        }
        // The refusal text uses the lowercased title of the required rank. " or higher" is
        // appended for every rank except LEADER, since nothing ranks above a leader.
        if (need != null && !f.rank(p.getUUID()).atLeast(need)) {
            ctx.getSource().sendFailure(Component.literal("Only a faction " + need.title.toLowerCase(Locale.ROOT)
                    + (need == Faction.Rank.LEADER ? "" : " or higher") + " can do that."));
            return 0;
        }
        // On success the action sends its own messages, so act only has to turn a non-null string
        // into a failure.
        String err = action.run(p, d, f);
        if (err != null) { ctx.getSource().sendFailure(Component.literal(err)); return 0; }
        // Brigadier takes 1 as success here and 0 as failure above.
        return 1;
    }

    /**
     * A custom functional interface rather than a standard one, so lambdas can throw
     * CommandSyntaxException, as EntityArgument.getPlayer does inside the invite lambda.
     */
    private interface Act { String run(ServerPlayer p, GeopolData d, Faction f) throws CommandSyntaxException; }

    /**
     * Legacy § colour codes inside msg are kept by the literal component and shown as colours.
     */
    private static void say(ServerPlayer p, String msg) { p.sendSystemMessage(Component.literal(msg)); }

    /**
     * With run true a click executes cmd at once. With run false, cmd is placed in the player's
     * chat box for them to finish, which suits commands that still need an argument.
     */
    private static MutableComponent button(String label, String cmd, boolean run, String hover) {
        return Component.literal(label).withStyle(s -> s
                .withClickEvent(new ClickEvent(run ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND, cmd))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(hover))));
    }

    // --- tab completion: the things a player can actually name, never a UUID --------------

    private static final SuggestionProvider<CommandSourceStack> FACTIONS = (ctx, b) -> {
        // Only tags are suggested, and system factions are filtered out because faction() refuses
        // to target them anyway.
        GeopolData d = GeopolData.get(ctx.getSource().getServer());
        return SharedSuggestionProvider.suggest(d.factions.values().stream()
                .filter(f -> !d.isSystem(f)).map(f -> f.tag), b);
    };
    /**
     * Suggests names in the sender's own faction only, offline members included. This is the same
     * set member() can resolve, so any suggestion is accepted by kick, promote, demote and leader.
     */
    private static final SuggestionProvider<CommandSourceStack> MEMBERS = (ctx, b) -> {
        GeopolData d = GeopolData.get(ctx.getSource().getServer());
        // The console, or a player in no faction, gets an empty suggestion list.
        Faction f = ctx.getSource().getEntity() instanceof ServerPlayer p ? d.of(p.getUUID()) : null;
        // Offline members too.
        return SharedSuggestionProvider.suggest(f == null ? List.<String>of() : f.members.keySet().stream()
                .map(u -> Geopol.name(ctx.getSource().getServer(), u)).toList(), b);
    };
    /**
     * isColor drops the formatting entries such as bold or reset, so only the names that color()
     * accepts are offered.
     */
    private static final SuggestionProvider<CommandSourceStack> COLORS = (ctx, b) ->
            SharedSuggestionProvider.suggest(Arrays.stream(ChatFormatting.values())
                    .filter(ChatFormatting::isColor).map(ChatFormatting::getName), b);
    /**
     * Lowercased enum names. gov() uppercases the typed text again before valueOf.
     */
    private static final SuggestionProvider<CommandSourceStack> GOVS = (ctx, b) ->
            SharedSuggestionProvider.suggest(Arrays.stream(Faction.Gov.values())
                    .map(g -> g.name().toLowerCase(Locale.ROOT)), b);
    /**
     * Used only by /fadmin put, which uppercases the choice back to an enum name in the same way.
     */
    private static final SuggestionProvider<CommandSourceStack> RANKS = (ctx, b) ->
            SharedSuggestionProvider.suggest(Arrays.stream(Faction.Rank.values())
                    .map(r -> r.name().toLowerCase(Locale.ROOT)), b);

    /** Find a faction by tag or name; system factions can be seen in lists, never targeted. */
    private static Faction faction(CommandContext<CommandSourceStack> ctx, GeopolData d) {
        // d.find does the lookup. A system faction is turned into null, so no player or admin
        // command that goes through here can join, ally, fight or edit one.
        Faction f = d.find(StringArgumentType.getString(ctx, "faction"));
        return f == null || d.isSystem(f) ? null : f;
    }

    /**
     * Echoes the raw argument, so a misspelt tag is shown back as typed.
     */
    private static String noSuch(CommandContext<CommandSourceStack> ctx) {
        return "No faction called " + StringArgumentType.getString(ctx, "faction") + ". /f list";
    }

    // --- the tree -------------------------------------------------------------------------

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // register returns the built root node, which the /f alias below needs as its redirect
        // target.
        var root = dispatcher.register(literal("faction")
            .executes(FactionCommand::help)
            .then(literal("help").executes(FactionCommand::help))
            .then(literal("create")
                .then(argument("tag", StringArgumentType.word())
                .then(argument("name", StringArgumentType.greedyString())
                .executes(ctx -> act(ctx, null, (p, d, f) -> create(p, d, f,
                        StringArgumentType.getString(ctx, "tag"), StringArgumentType.getString(ctx, "name")))))))
            .then(literal("disband")
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) -> {
                    // The first step only warns and offers a confirm button. Both steps require
                    // LEADER, so the rank is checked again when the button is clicked.
                    p.sendSystemMessage(Component.literal("§cDisband " + f.name + "? Its land, treasury and wars all go. ")
                            .append(button("§4[Disband]", "/f disband confirm", true, "There's no undo")));
                    return null;
                }))
                .then(literal("confirm").executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) -> {
                    // The leader's name goes into the disband broadcast. The join and leave paths
                    // pass null instead.
                    disband(p.server, d, f, p.getGameProfile().getName());
                    return null;
                }))))
            .then(literal("info")
                .executes(ctx -> act(ctx, null, (p, d, f) ->
                        f == null ? "You aren't in a faction. /f info <faction>" : info(p, d, f)))
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> act(ctx, null, (p, d, f) -> {
                    // Tried as a faction tag or name first.
                    Faction t = faction(ctx, d);
                    // If that fails, the same word is read as a player name, so /f info <player>
                    // shows the faction that player is in.
                    if (t == null) { // a player name works too
                        // uuidOf gives null for an unknown name, and d.of gives null for a player
                        // with no faction. Both end in the "no faction called" message.
                        UUID u = Geopol.uuidOf(p.server, StringArgumentType.getString(ctx, "faction"));
                        t = u == null ? null : d.of(u);
                    }
                    // info works for any faction, the sender's or another.
                    return t == null ? noSuch(ctx) : info(p, d, t);
                }))))
            .then(literal("list").executes(ctx -> act(ctx, null, (p, d, f) -> list(p, d))))
            .then(literal("planets").executes(ctx -> act(ctx, null, (p, d, f) -> planets(p, d))))
            .then(literal("map").executes(ctx -> act(ctx, null, FactionCommand::map)))
            .then(literal("wars").executes(ctx -> act(ctx, null, (p, d, f) -> wars(p, d))))

            .then(literal("invite")
                .then(argument("player", EntityArgument.player())
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) ->
                        invite(p, d, f, EntityArgument.getPlayer(ctx, "player"))))))
            .then(literal("join")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> act(ctx, null, (p, d, f) -> {
                    // Whether the sender was invited, and whether their old faction lets them go,
                    // is decided in join().
                    Faction t = faction(ctx, d);
                    return t == null ? noSuch(ctx) : join(p, d, f, t);
                }))))
            .then(literal("leave").executes(ctx -> act(ctx, Faction.Rank.RECRUIT, FactionCommand::leave)))
            .then(literal("kick")
                .then(argument("player", StringArgumentType.word()).suggests(MEMBERS)
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) ->
                        kick(p, d, f, StringArgumentType.getString(ctx, "player"))))))
            .then(literal("promote")
                .then(argument("player", StringArgumentType.word()).suggests(MEMBERS)
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        rerank(p, d, f, StringArgumentType.getString(ctx, "player"), 1)))))
            .then(literal("demote")
                .then(argument("player", StringArgumentType.word()).suggests(MEMBERS)
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        rerank(p, d, f, StringArgumentType.getString(ctx, "player"), -1)))))
            .then(literal("leader")
                .then(argument("player", StringArgumentType.word()).suggests(MEMBERS)
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        handOver(p, d, f, StringArgumentType.getString(ctx, "player"))))))

            .then(literal("claim")
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) -> claim(p, d, f, 0)))
                .then(argument("radius", IntegerArgumentType.integer(0, 3))
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) ->
                        claim(p, d, f, IntegerArgumentType.getInteger(ctx, "radius"))))))
            .then(literal("unclaim")
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, FactionCommand::unclaim))
                .then(literal("all").executes(ctx -> act(ctx, Faction.Rank.LEADER, FactionCommand::unclaimAll))))
            .then(literal("sethome").executes(ctx -> act(ctx, Faction.Rank.OFFICER, FactionCommand::setHome)))
            .then(literal("home").executes(ctx -> act(ctx, Faction.Rank.RECRUIT, (p, d, f) -> Geopol.home(p))))

            .then(literal("deposit")
                .then(argument("amount", IntegerArgumentType.integer(1))
                .executes(ctx -> act(ctx, Faction.Rank.RECRUIT, (p, d, f) ->
                        deposit(p, d, f, IntegerArgumentType.getInteger(ctx, "amount"))))))
            .then(literal("withdraw")
                .then(argument("amount", IntegerArgumentType.integer(1))
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        withdraw(p, d, f, IntegerArgumentType.getInteger(ctx, "amount"))))))
            .then(literal("tax")
                .then(argument("percent", IntegerArgumentType.integer(0, 100))
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        tax(p, d, f, IntegerArgumentType.getInteger(ctx, "percent"))))))

            .then(literal("gov")
                .executes(ctx -> act(ctx, null, (p, d, f) -> govs(p, f)))
                .then(argument("type", StringArgumentType.word()).suggests(GOVS)
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        gov(p, d, f, StringArgumentType.getString(ctx, "type"))))))
            .then(literal("color")
                .then(argument("color", StringArgumentType.word()).suggests(COLORS)
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        color(p, d, f, StringArgumentType.getString(ctx, "color"))))))
            .then(literal("motto")
                .then(argument("text", StringArgumentType.greedyString())
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) ->
                        motto(p, d, f, StringArgumentType.getString(ctx, "text"))))))

            .then(literal("ally")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) -> {
                    // Each diplomacy subcommand resolves its target the same way, so system
                    // factions can never be a party.
                    Faction t = faction(ctx, d);
                    return t == null ? noSuch(ctx) : ally(p, d, f, t);
                }))))
            .then(literal("neutral")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) -> {
                    // neutral() itself has no own-faction guard, unlike ally, war and surrender.
                    Faction t = faction(ctx, d);
                    return t == null ? noSuch(ctx) : neutral(p, d, f, t);
                }))))
            .then(literal("war")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) -> {
                    // The rank needed to declare war is OFFICER, the same as for ally and peace.
                    Faction t = faction(ctx, d);
                    return t == null ? noSuch(ctx) : war(p, d, f, t);
                }))))
            .then(literal("peace")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> act(ctx, Faction.Rank.OFFICER, (p, d, f) -> {
                    // Peace can be offered by an officer, but surrendering below needs the leader.
                    Faction t = faction(ctx, d);
                    return t == null ? noSuch(ctx) : peace(p, d, f, t);
                }))))
            .then(literal("surrender")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> act(ctx, Faction.Rank.LEADER, (p, d, f) -> {
                    // A surrender takes a quarter of the treasury, so it is kept to the leader.
                    Faction t = faction(ctx, d);
                    return t == null ? noSuch(ctx) : surrender(p, d, f, t);
                }))))
            .then(literal("siege").executes(ctx -> act(ctx, Faction.Rank.RECRUIT, (p, d, f) -> Sieges.start(p))))

            .then(literal("chat")
                .then(argument("message", StringArgumentType.greedyString())
                .executes(ctx -> act(ctx, Faction.Rank.RECRUIT, (p, d, f) ->
                        chat(p, d, f, StringArgumentType.getString(ctx, "message"), false)))))
            .then(literal("allychat")
                .then(argument("message", StringArgumentType.greedyString())
                .executes(ctx -> act(ctx, Faction.Rank.RECRUIT, (p, d, f) ->
                        chat(p, d, f, StringArgumentType.getString(ctx, "message"), true))))));

        // /f is the same command, and the redirect keeps one implementation between them.
        dispatcher.register(literal("f").executes(FactionCommand::help).redirect(root));
        // The admin tree is a separate root with its own permission gate and does not go through
        // act.
        registerAdmin(dispatcher);
    }

    // --- every subcommand owns its own logic and returns an error line, or null -----------

    private static int help(CommandContext<CommandSourceStack> ctx) {
        // sendSuccess with false shows the lines to the sender only and not to other operators.
        CommandSourceStack src = ctx.getSource();
        src.sendSuccess(() -> Component.literal(
                "§6§l✦ Galactic Factions §r§7(/f = /faction) §8— click a command"), false);
        // Each row holds the command text, an argument hint (empty when the command takes none)
        // and a description that becomes both the hover text and the trailing text. Costs are read
        // from the config each time help runs.
        String[][] lines = {
            {"/f create ", "<tag> <name>", "Found a faction (" + PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.createCost) + " ¢)"},
            {"/f info", "", "Your faction, or /f info <faction|player>"},
            {"/f list", "", "Every faction"},
            {"/f planets", "", "Who governs which world"},
            {"/f map", "", "Land around you"},
            {"/f wars", "", "Wars and sieges"},
            {"/f invite ", "<player>", "Officers: invite someone"},
            {"/f join ", "<faction>", "Accept an invite"},
            {"/f leave", "", "Leave your faction"},
            {"/f claim", "", "Officers: buy this chunk (/f claim 1-3 for a square)"},
            {"/f unclaim", "", "Officers: give this chunk up"},
            {"/f sethome", "", "Officers: set the faction home"},
            {"/f home", "", "Go home"},
            {"/f deposit ", "<credits>", "Pay into the treasury"},
            {"/f withdraw ", "<credits>", "Leader: take from the treasury"},
            {"/f tax ", "<percent>", "Leader: tax members' earnings"},
            {"/f gov", "", "Governments and their perks"},
            {"/f ally ", "<faction>", "Propose or accept an alliance"},
            {"/f war ", "<faction>", "Declare war (" + PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.warCost) + " ¢)"},
            {"/f peace ", "<faction>", "Offer or accept peace"},
            {"/f siege", "", "Besiege the enemy land you're standing in"},
            {"/f chat ", "<message>", "Talk to your faction (/f allychat for allies)"},
        };
        // Each row becomes one clickable line, with the argument hint in grey after the command.
        for (String[] l : lines) {
            // Rows without an argument run on click. The others only fill the chat box.
            boolean run = l[1].isEmpty();
            // The trimmed command gets a trailing space only when it needs an argument. {"/f
            // invite ", "<player>"} suggests "/f invite " with the cursor ready for a name, while
            // {"/f list", ""} runs "/f list" directly.
            src.sendSuccess(() -> button("§e" + l[0] + "§7" + l[1], l[0].trim() + (run ? "" : " "), run, l[2])
                    .append(Component.literal(" §8- " + l[2])), false);
        }
        return 1;
    }

    /**
     * Reached with need == null, so mine is the sender's current faction or null.
     */
    private static String create(ServerPlayer p, GeopolData d, Faction mine, String tag, String name) {
        // A player can belong to only one faction, so founding one means leaving the old one
        // first.
        if (mine != null) return "Leave " + mine.name + " first (/f leave).";
        // The name is checked trimmed, and that same trimmed name is stored below. The tag is a
        // single word, so it needs no trimming.
        String err = d.checkName(name.trim(), tag);
        if (err != null) return err;
        int cost = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.createCost);
        // Creative players found for free. The && short-circuits, so no credits are taken from
        // them. A false result from Credits.spend is treated as not enough credits, and the
        // balance is shown.
        if (!p.isCreative() && !Credits.spend(p, cost))
            return "Founding a faction costs " + cost + " credits. You have " + Credits.balance(p) + ".";
        // The founder's UUID and the current time are passed to create.
        Faction f = d.create(name.trim(), tag, p.getUUID(), Geopol.now(p.server));
        // floorMod keeps the result in 0..13 even for a negative hash, so the index is 1..14 and
        // the first and last constants of ChatFormatting are never picked. A hash of -3 gives
        // floorMod 11, which is index 12.
        f.color = ChatFormatting.values()[1 + Math.floorMod(f.id.hashCode(), 14)];
        // Runs after the colour is set, so the new team starts with that colour.
        Geopol.syncTeam(p.server, f);
        Geopol.broadcast(p.server, "§6✦ " + p.getGameProfile().getName() + " has founded "
                + f.badge() + " §6" + f.name + "!");
        // Points the founder at what to do next. Claims are paid from the treasury, not the purse,
        // hence the hint about deposit.
        say(p, "§7Next: §e/f claim §7your land ("
                + PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.claimCost)
                + " ¢ a chunk from the treasury: §e/f deposit§7), §e/f sethome§7, §e/f invite§7 friends, "
                + "pick a §e/f gov§7 and a §e/f color§7.");
        return null;
    }

    /** Everything gone: land back to the wild, sieges down, teams dissolved. */
    static void disband(MinecraftServer s, GeopolData d, Faction f, String by) {
        // Collect first: removing the faction mutates the very maps being walked.
        Set<String> dims = new HashSet<>(f.claims.keySet());
        // Names are resolved while the faction still lists its members. The team calls below work
        // by name, and the member map is gone after d.disband.
        List<String> names = f.members.keySet().stream().map(u -> Geopol.name(s, u)).toList();
        // Sieges that involve this faction are cancelled while its id is still registered.
        Sieges.cancelBetween(f.id, null);
        d.disband(f);
        // The team is removed, each former member is taken off the team by name, and every world
        // where it held land gets its governor recomputed, because that land is now wild.
        Geopol.removeTeam(s, f.id);
        names.forEach(n -> Geopol.leaveTeam(s, n));
        dims.forEach(dim -> Geopol.refreshGovernor(s, dim));
        // by is null when a sole member's leave or join dissolves the faction, and then no "by"
        // clause is added.
        Geopol.broadcast(s, "§7✦ " + f.name + " has been disbanded"
                + (by != null ? " by " + by : "") + ".");
    }

    /**
     * Only current membership is checked here. A target who is in another faction is held to
     * join()'s rules when they accept.
     */
    private static String invite(ServerPlayer p, GeopolData d, Faction f, ServerPlayer target) {
        if (f.has(target.getUUID())) return target.getGameProfile().getName() + " is already one of you.";
        // The invite is kept in the faction's saved data, hence the setDirty.
        f.invites.add(target.getUUID());
        d.setDirty();
        say(p, "§aInvited " + target.getGameProfile().getName() + " to " + f.name + ".");
        target.sendSystemMessage(Component.literal("§b✉ " + f.badge() + " §b" + f.name
                + " invites you to join. ")
                .append(button("§a[Join]", "/f join " + f.tag, true, "Join " + f.name)));
        return null;
    }

    /**
     * The order of checks matters: same faction, then invitation, then whether the player's old
     * faction lets them go.
     */
    private static String join(ServerPlayer p, GeopolData d, Faction mine, Faction t) {
        if (mine == t) return "You're already in " + t.name + ".";
        // Only players whose UUID is in the target's invite collection can join.
        if (!t.invites.contains(p.getUUID())) return t.name + " hasn't invited you. Ask one of their officers.";
        // A faction whose only member leaves for another falls apart rather than lingering.
        if (mine != null && mine.rank(p.getUUID()) == Faction.Rank.LEADER && mine.members.size() > 1)
            return "You lead " + mine.name + ". Hand it over first (/f leader <player>).";
        // A leader of a faction with other members is refused just above. A faction the player is
        // alone in, whatever their rank, is disbanded before they are added, so its team is
        // dropped before the new faction's team is synced. A founder alone in "A" who accepts an
        // invite to "B" ends with "A" gone and themselves a recruit of "B".
        if (mine != null && mine.members.size() == 1) disband(p.server, d, mine, null);
        // Joiners always start at RECRUIT. Only rerank, handOver or /fadmin put change that.
        d.addMember(t, p.getUUID(), Faction.Rank.RECRUIT);
        Geopol.syncTeam(p.server, t);
        Geopol.tell(p.server, t, "§a✦ " + p.getGameProfile().getName() + " has joined " + t.name + " as a recruit.");
        return null;
    }

    /**
     * Reached with need RECRUIT, so any member can call it and f is never null.
     */
    private static String leave(ServerPlayer p, GeopolData d, Faction f) {
        // A leader with others still present must hand over first, so the faction is never left
        // without a leader this way.
        if (f.rank(p.getUUID()) == Faction.Rank.LEADER && f.members.size() > 1)
            return "Hand the faction to someone first (/f leader <player>), or /f disband.";
        // The last member leaving dissolves the faction instead of leaving it empty.
        if (f.members.size() == 1) { disband(p.server, d, f, null); return null; }
        // The data entry is removed first, then the player is taken off the team by name.
        d.removeMember(f, p.getUUID());
        Geopol.leaveTeam(p.server, p.getGameProfile().getName());
        say(p, "§7You left " + f.name + ".");
        Geopol.tell(p.server, f, "§7" + p.getGameProfile().getName() + " has left the faction.");
        return null;
    }

    /**
     * A linear, case-insensitive search over member names as Geopol.name resolves them, so offline
     * members can be found. The first match wins, and null means no member has that name.
     */
    private static UUID member(MinecraftServer s, Faction f, String name) {
        for (UUID u : f.members.keySet())
            if (Geopol.name(s, u).equalsIgnoreCase(name)) return u;
        return null;
    }

    private static String kick(ServerPlayer p, GeopolData d, Faction f, String name) {
        UUID u = member(p.server, f, name);
        if (u == null) return name + " isn't in " + f.name + ".";
        // Strictly by enum ordinal, so equal ranks cannot kick each other and nobody can kick
        // themselves. A leader can kick any other member.
        if (f.rank(u).ordinal() >= f.rank(p.getUUID()).ordinal()) return "You can only kick lower ranks.";
        String n = Geopol.name(p.server, u);
        d.removeMember(f, u);
        Geopol.leaveTeam(p.server, n);
        Geopol.tell(p.server, f, "§7" + n + " was kicked from the faction by "
                + p.getGameProfile().getName() + ".");
        // getPlayer is null for an offline member, who then gets no personal notice.
        ServerPlayer o = p.server.getPlayerList().getPlayer(u);
        if (o != null) say(o, "§cYou were kicked from " + f.name + ".");
        return null;
    }

    /**
     * by is +1 for promote and -1 for demote. Only LEADER may call it.
     */
    private static String rerank(ServerPlayer p, GeopolData d, Faction f, String name, int by) {
        UUID u = member(p.server, f, name);
        if (u == null) return name + " isn't in " + f.name + ".";
        // A leader is never moved by promote or demote, and leadership changes only through
        // handOver.
        Faction.Rank r = f.rank(u);
        if (r == Faction.Rank.LEADER) return "Use /f leader to hand over leadership.";
        // The new rank is found by ordinal arithmetic on the Rank enum.
        int to = r.ordinal() + by;
        // The upper bound stops one short of LEADER, so promoting the rank just below leader gives
        // to == LEADER.ordinal() and is refused. Demoting ordinal 0 gives -1, which the message
        // calls a recruit.
        if (to < 0 || to >= Faction.Rank.LEADER.ordinal())
            return Geopol.name(p.server, u) + " is already a" + (by > 0 ? "n officer" : " recruit") + ".";
        // values()[to] turns the shifted ordinal back into a rank and overwrites the member's
        // entry.
        f.members.put(u, Faction.Rank.values()[to]);
        d.setDirty();
        Geopol.tell(p.server, f, "§a" + Geopol.name(p.server, u) + " is now "
                + Faction.Rank.values()[to].title.toLowerCase(Locale.ROOT) + ".");
        return null;
    }

    /**
     * Leader-only. The new leader must already be a member.
     */
    private static String handOver(ServerPlayer p, GeopolData d, Faction f, String name) {
        UUID u = member(p.server, f, name);
        if (u == null) return name + " isn't in " + f.name + ".";
        if (u.equals(p.getUUID())) return "You already lead " + f.name + ".";
        // Two puts on different keys (the self case is refused above): the target becomes LEADER
        // and the old leader drops to OFFICER, so the faction keeps a single leader.
        f.members.put(u, Faction.Rank.LEADER);
        f.members.put(p.getUUID(), Faction.Rank.OFFICER);
        d.setDirty();
        Geopol.tell(p.server, f, "§6" + Geopol.name(p.server, u) + " now leads " + f.name + ".");
        return null;
    }

    /**
     * Claims are allowed in every dimension except these two ids.
     */
    private static boolean claimable(String dim) {
        return !dim.equals("pelvinor:space") && !dim.equals("pelvinor:death_star");
    }

    /**
     * radius is 0..3 from the argument, giving a square of (2r+1)² chunks: 1 at radius 0, 9 at
     * radius 1, 49 at radius 3.
     */
    private static String claim(ServerPlayer p, GeopolData d, Faction f, int radius) {
        // Dimensions are keyed by the string id that GeopolData.dim produces, the same key used
        // for claims and governors.
        String dim = GeopolData.dim(p.level());
        if (!claimable(dim)) return "Land can't be claimed in " + Geopol.worldName(dim) + ".";
        // The player's chunk is the centre of the square.
        ChunkPos at = p.chunkPosition();
        // The list is sorted by chessboard distance, max(|dx|,|dz|). List.sort is stable, so
        // chunks in the same ring keep their row order.
        List<ChunkPos> want = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) want.add(new ChunkPos(at.x + dx, at.z + dz));
        // Nearest first, so a partially-affordable square still takes the chunk you're standing in.
        want.sort(Comparator.comparingInt(c -> c.getChessboardDistance(at)));
        int got = 0;
        long spent = 0;
        String first = null;
        // Each chunk is checked and paid for on its own, and success can be partial.
        for (ChunkPos c : want) {
            // Chunks the faction already holds are skipped silently: no cost and no error.
            if (d.ownerAt(dim, c.toLong()) == f) continue;
            String err = d.checkClaim(f, dim, c.toLong());
            // Only the first refusal is kept for the report, and later chunks are still tried. A
            // square with one enemy chunk in it still takes the free chunks around it.
            if (err != null) { if (first == null) first = err; continue; }
            // The price is asked per chunk, after the earlier chunks in this loop are already set,
            // and is taken straight from the treasury.
            long cost = d.claimCost(f, dim, c.toLong());
            f.treasury -= cost;
            spent += cost;
            d.setClaim(f, dim, c.toLong());
            got++;
        }
        // With nothing gained, the first refusal is returned as the error. If there was none,
        // every chunk was already owned.
        if (got == 0) return first != null ? first : "Your faction already holds all of that.";
        // Recomputed once per command and only when land changed, since a new claim can change who
        // governs this world.
        Geopol.refreshGovernor(p.server, dim);
        say(p, "§a✔ Claimed " + got + " chunk" + (got == 1 ? "" : "s") + " for " + f.name
                + " §7(-" + spent + " ¢, treasury " + f.treasury + " ¢, land "
                + f.claimCount() + "/" + d.claimLimit(f) + ")"
                + (first != null ? " §e" + first : ""));
        // Shown only while the faction has no home, because /f home needs one.
        if (f.home == null) say(p, "§7Tip: §e/f sethome §7here so members can §e/f home§7.");
        return null;
    }

    /**
     * Acts on the chunk the player stands in. The treasury is not changed.
     */
    private static String unclaim(ServerPlayer p, GeopolData d, Faction f) {
        String dim = GeopolData.dim(p.level());
        long c = p.chunkPosition().toLong();
        if (d.ownerAt(dim, c) != f) return "Your faction doesn't hold this chunk.";
        // A chunk under siege cannot be given up.
        if (Sieges.at(dim, p.chunkPosition()) != null) return "Not while it's under siege.";
        // The governor is refreshed after the claim is removed, since losing land can change who
        // governs.
        d.unclaim(dim, c);
        Geopol.refreshGovernor(p.server, dim);
        say(p, "§7Gave up this chunk. Land " + f.claimCount() + "/" + d.claimLimit(f) + ".");
        return null;
    }

    private static String unclaimAll(ServerPlayer p, GeopolData d, Faction f) {
        // Any siege against the faction blocks this, wherever it is.
        if (Sieges.against(f.id) != null) return "Not while you're under siege.";
        // The dimension keys are copied into a new set before d.unclaim works on the faction's
        // claims.
        Set<String> dims = new HashSet<>(f.claims.keySet());
        // Counted before unclaiming, for the announcement.
        int n = f.claimCount();
        // Every chunk in every dimension is released through d.unclaim.
        for (String dim : dims)
            for (long c : f.claims.get(dim).toLongArray()) d.unclaim(dim, c);
        // Every world the faction held land on gets its governor recomputed.
        dims.forEach(dim -> Geopol.refreshGovernor(p.server, dim));
        Geopol.tell(p.server, f, "§7" + p.getGameProfile().getName() + " gave up all " + n
                + " chunks of " + f.name + "'s land.");
        return null;
    }

    /**
     * The home must lie in the faction's own land.
     */
    private static String setHome(ServerPlayer p, GeopolData d, Faction f) {
        if (!Geopol.inOwnLand(d, p, f)) return "Stand in your own land to set the home.";
        // The block position and the dimension id are stored as a pair, and info shows them
        // together.
        f.home = p.blockPosition();
        f.homeDim = GeopolData.dim(p.level());
        d.setDirty();
        Geopol.tell(p.server, f, "§a⌂ " + p.getGameProfile().getName() + " set the faction home on "
                + Geopol.worldName(f.homeDim) + " (" + f.home.getX() + ", " + f.home.getY()
                + ", " + f.home.getZ() + ").");
        return null;
    }

    /**
     * amount is at least 1 from the argument type, so deposit cannot move credits the wrong way.
     */
    private static String deposit(ServerPlayer p, GeopolData d, Faction f, int amount) {
        // A false result from Credits.spend means nothing was moved, and the player's balance is
        // quoted.
        if (!Credits.spend(p, amount)) return "You only have " + Credits.balance(p) + " credits.";
        f.treasury += amount;
        d.setDirty();
        Geopol.tell(p.server, f, "§6" + p.getGameProfile().getName() + " paid " + amount
                + " ¢ into the treasury (now " + f.treasury + " ¢).");
        return null;
    }

    /**
     * Leader-only. amount is at least 1.
     */
    private static String withdraw(ServerPlayer p, GeopolData d, Faction f, int amount) {
        // With a treasury of 500, taking 600 is refused and taking 500 leaves 0, so the treasury
        // never goes negative here.
        if (f.treasury < amount) return "The treasury only holds " + f.treasury + " credits.";
        f.treasury -= amount;
        d.setDirty();
        // The credits go onto the player's ForceData. It is then saved, and Credits.sync updates
        // the player's shown balance.
        ForceData fd = ForceData.get(p);
        fd.addCredits(amount);
        fd.save(p);
        Credits.sync(p);
        Geopol.tell(p.server, f, "§6" + p.getGameProfile().getName() + " took " + amount
                + " ¢ from the treasury (now " + f.treasury + " ¢).");
        return null;
    }

    /**
     * The argument already limits pct to 0..100, and the server's configured maximum applies on
     * top.
     */
    private static String tax(ServerPlayer p, GeopolData d, Faction f, int pct) {
        int max = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.maxTax);
        // With a maximum of 20, a request for 25% is refused while 20% is accepted.
        if (pct > max) return "The highest tax this server allows is " + max + "%.";
        f.tax = pct;
        d.setDirty();
        Geopol.tell(p.server, f, "§6" + f.name + " now taxes " + pct + "% of the credits members earn.");
        return null;
    }

    /**
     * Open to anyone, even with no faction, so f may be null, which only means no row is marked
     * current.
     */
    private static String govs(ServerPlayer p, Faction f) {
        say(p, "§6✦ Governments §7(the leader picks one with /f gov <type>, once a day)");
        // Each government is listed with its perk. The buttons only suggest "/f gov <type>", so
        // the change itself still goes through the leader check.
        for (Faction.Gov g : Faction.Gov.values())
            p.sendSystemMessage(button((f != null && f.gov == g ? "§a▶ " : "§e  ") + g.title,
                        "/f gov " + g.name().toLowerCase(Locale.ROOT), false, g.perk)
                    .append(Component.literal(" §7- " + g.perk)));
        return null;
    }

    /**
     * Leader-only change of government, limited by GOV_COOLDOWN.
     */
    private static String gov(ServerPlayer p, GeopolData d, Faction f, String type) {
        Faction.Gov g;
        // Uppercasing makes the name case-insensitive. An unknown name makes valueOf throw, which
        // becomes an error line.
        try { g = Faction.Gov.valueOf(type.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return "No government called " + type + ". /f gov"; }
        // Choosing the current government is refused before the cooldown check, so it does not
        // restart the clock.
        if (g == f.gov) return f.name + " is already a " + g.title + ".";
        long now = Geopol.now(p.server);
        // GOV_COOLDOWN is 24 × 3600 × 20 = 1,728,000, compared with Geopol.now in the same units.
        // Changed at 1,000,000 and now 2,000,000, the difference of 1,000,000 is too small, and
        // 728,000 remains, passed to Geopol.minutes.
        if (now - f.govChanged < GOV_COOLDOWN)
            return "Your government changed recently. Try again in "
                    + Geopol.minutes(GOV_COOLDOWN - (now - f.govChanged)) + ".";
        f.gov = g;
        f.govChanged = now;
        d.setDirty();
        Geopol.broadcast(p.server, "§6✦ " + f.badge() + " §6" + f.name + " has reformed as a "
                + g.title + ". §7" + g.perk);
        return null;
    }

    /**
     * ChatFormatting.getByName gives null for an unknown name.
     */
    private static String color(ServerPlayer p, GeopolData d, Faction f, String name) {
        ChatFormatting c = ChatFormatting.getByName(name);
        // isColor rejects formatting entries such as bold, which are not colours.
        if (c == null || !c.isColor()) return "Pick one of the chat colours (tab to see them).";
        f.color = c;
        d.setDirty();
        Geopol.syncTeam(p.server, f); // the map and the nameplates follow
        // ChatFormatting's toString gives its § code, so the colour name is shown in that colour.
        say(p, "§aYour colour is now " + c + c.getName() + "§a.");
        return null;
    }

    private static String motto(ServerPlayer p, GeopolData d, Faction f, String text) {
        // The length is checked before § is stripped, so each § counts toward the 60.
        if (text.length() > 60) return "Keep the motto to 60 characters.";
        // Only the § character is removed and the code letter after it stays, so "§ahi" is stored
        // as "ahi".
        f.motto = text.replace("§", ""); // strip formatting codes
        d.setDirty();
        say(p, "§aMotto set: §7" + f.motto);
        return null;
    }

    // --- diplomacy ------------------------------------------------------------------------

    private static String ally(ServerPlayer p, GeopolData d, Faction f, Faction t) {
        // Self-alliance is refused first.
        if (t == f) return "That's your own faction.";
        // The relation is read from f's side, toward t's id.
        Faction.Relation r = f.relation(t.id);
        if (r == Faction.Relation.ALLY) return "You're already allied with " + t.name + ".";
        if (r == Faction.Relation.ENEMY) return "You're at war with " + t.name + ". Make peace first (/f peace " + t.tag + ").";
        // t proposed earlier, so f.allyRequests holds t's id, and this call accepts. d.setRelation
        // then sets the alliance with a timestamp.
        if (f.allyRequests.contains(t.id)) { // they asked us; we agree
            d.setRelation(f, t, Faction.Relation.ALLY, Geopol.now(p.server));
            Geopol.broadcast(p.server, "§b✦ " + f.badge() + " §b" + f.name + " and "
                    + t.badge() + " §b" + t.name + " are now allies.");
            return null;
        }
        // The proposal is stored on the receiver's side, which is what the check above looks at
        // when t answers.
        t.allyRequests.add(f.id);
        d.setDirty();
        say(p, "§bAlliance proposed to " + t.name + ". They accept with /f ally " + f.tag + ".");
        // Only online members of t ranked OFFICER or higher get the clickable accept, since ally
        // needs OFFICER.
        for (ServerPlayer o : Geopol.online(p.server, t))
            if (t.rank(o.getUUID()).atLeast(Faction.Rank.OFFICER))
                o.sendSystemMessage(Component.literal("§b✉ " + f.badge() + " §b" + f.name
                        + " proposes an alliance. ").append(button("§a[Accept]", "/f ally " + f.tag, true,
                                "Ally with " + f.name)));
        return null;
    }

    /**
     * Officer-only. It ends an alliance or withdraws a pending proposal.
     */
    private static String neutral(ServerPlayer p, GeopolData d, Faction f, Faction t) {
        Faction.Relation r = f.relation(t.id);
        if (r == Faction.Relation.ENEMY) return "You're at war. Offer peace with /f peace " + t.tag + ".";
        // When already neutral, any proposal from f to t is withdrawn before the string is
        // returned. act shows that string as a failure, but the withdrawal has already been made.
        if (r == Faction.Relation.NEUTRAL) { t.allyRequests.remove(f.id); d.setDirty(); return "You're already neutral toward " + t.name + "."; }
        // Only an alliance gets this far, because war and neutral both return above.
        d.setRelation(f, t, Faction.Relation.NEUTRAL, Geopol.now(p.server));
        Geopol.broadcast(p.server, "§7✦ The alliance between " + f.name + " and " + t.name + " is over.");
        return null;
    }

    /**
     * The checks run in order: self, already at war, allied, peace grace, then cost. So nothing is
     * charged unless every earlier check passes.
     */
    private static String war(ServerPlayer p, GeopolData d, Faction f, Faction t) {
        // Declaring war on your own faction is refused first.
        if (t == f) return "That's your own faction.";
        Faction.Relation r = f.relation(t.id);
        if (r == Faction.Relation.ENEMY) return "You're already at war with " + t.name + ".";
        if (r == Faction.Relation.ALLY) return "Break the alliance first (/f neutral " + t.tag + ").";
        long now = Geopol.now(p.server);
        // Peace buys a grace period before war can be declared again.
        long until = f.peaceUntil.getOrDefault(t.id, 0L);
        // peaceUntil holds, per opponent id, the time until which war is blocked. A missing entry
        // defaults to 0 and never blocks.
        if (now < until)
            return "Your peace with " + t.name + " holds for another " + Geopol.minutes(until - now) + ".";
        // The cost is read from config at call time.
        int cost = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.warCost);
        // With warCost 1000 and a treasury of 900 the declaration is refused, and nothing is
        // taken.
        if (f.treasury < cost) return "Declaring war costs " + cost + " credits from the treasury (it has " + f.treasury + ").";
        // Paid from the faction treasury, not the officer's own credits.
        f.treasury -= cost;
        d.setRelation(f, t, Faction.Relation.ENEMY, now);
        // The warm-up is only mentioned in the broadcast when it is above zero.
        int warm = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.warWarmupMinutes);
        Geopol.broadcast(p.server, "§4⚔ " + f.badge() + " §4" + f.name + " has declared war on "
                + t.badge() + " §4" + t.name + "!"
                + (warm > 0 ? " §7Sieges may begin in " + warm + " min." : ""));
        return null;
    }

    /**
     * Works like ally, with peaceRequests, but needs an existing war.
     */
    private static String peace(ServerPlayer p, GeopolData d, Faction f, Faction t) {
        // A war must exist before peace can be offered or accepted.
        if (f.relation(t.id) != Faction.Relation.ENEMY) return "You aren't at war with " + t.name + ".";
        // t offered first, so this call accepts. makePeace runs before the sieges between the two
        // are cancelled.
        if (f.peaceRequests.contains(t.id)) { // they asked, we agree
            d.makePeace(f, t, Geopol.now(p.server));
            // Only sieges between these two factions end, and any other wars keep theirs.
            Sieges.cancelBetween(f.id, t.id);
            Geopol.broadcast(p.server, "§a☮ " + f.badge() + " §a" + f.name + " and "
                    + t.badge() + " §a" + t.name + " have made peace.");
            return null;
        }
        // The offer is stored on t's side, where t's own /f peace will find it.
        t.peaceRequests.add(f.id);
        d.setDirty();
        say(p, "§aPeace offered to " + t.name + ". They accept with /f peace " + f.tag + ".");
        for (ServerPlayer o : Geopol.online(p.server, t))
            if (t.rank(o.getUUID()).atLeast(Faction.Rank.OFFICER))
                o.sendSystemMessage(Component.literal("§a✉ " + f.badge() + " §a" + f.name
                        + " offers peace. ").append(button("§a[Accept]", "/f peace " + f.tag, true,
                                "End the war with " + f.name)));
        return null;
    }

    /**
     * Unlike peace, surrender needs no acceptance from the other side.
     */
    private static String surrender(ServerPlayer p, GeopolData d, Faction f, Faction t) {
        if (f.relation(t.id) != Faction.Relation.ENEMY) return "You aren't at war with " + t.name + ".";
        // Integer division takes a quarter, rounded down. A treasury of 1003 pays 250 and keeps
        // 753. A treasury of 3 pays 0, and the broadcast then leaves out reparations.
        long pay = f.treasury / 4;
        f.treasury -= pay;
        t.treasury += pay;
        d.makePeace(f, t, Geopol.now(p.server));
        Sieges.cancelBetween(f.id, t.id);
        Geopol.broadcast(p.server, "§f⚐ " + f.badge() + " §f" + f.name + " has surrendered to "
                + t.badge() + " §f" + t.name + (pay > 0 ? ", paying " + pay + " ¢ in reparations" : "") + ".");
        return null;
    }

    // --- communication --------------------------------------------------------------------

    private static String chat(ServerPlayer p, GeopolData d, Faction f, String msg, boolean allies) {
        // A set, so a faction reached twice is still told only once.
        Set<Faction> to = new LinkedHashSet<>();
        // The sender's own faction always comes first. The LinkedHashSet keeps that order.
        to.add(f);
        // For allychat, every faction that d.allies lists for f is added.
        if (allies) to.addAll(d.allies(f));
        // The message text is inserted as typed. Unlike the motto, § codes in it are not stripped.
        Component line = Component.literal((allies ? "§b[Allies] " : "§a[" + f.tag + "] ")
                + f.badge() + " §f" + p.getGameProfile().getName() + "§7: " + msg);
        // Only online players receive it.
        for (Faction x : to) for (ServerPlayer o : Geopol.online(p.server, x)) o.sendSystemMessage(line);
        return null;
    }

    // --- views ----------------------------------------------------------------------------

    private static String info(ServerPlayer p, GeopolData d, Faction f) {
        // Shows the faction to any player. The home coordinates are shown only to its members.
        MinecraftServer s = p.server;
        // Decides whether the home line and the stance line below are shown.
        boolean member = f.has(p.getUUID());
        say(p, "§6━━━ " + f.badge() + " " + f.color + "§l" + f.name + " §6━━━");
        say(p, "§e" + f.gov.title + " §7— " + f.gov.perk);
        if (!f.motto.isEmpty()) say(p, "§7§o\"" + f.motto + "\"");
        UUID lead = f.leader();
        StringBuilder who = new StringBuilder();
        // Members are listed in the map's iteration order.
        for (var e : f.members.entrySet()) {
            if (who.length() > 0) who.append("§7, ");
            // Online members are green and offline ones dark grey.
            boolean on = s.getPlayerList().getPlayer(e.getKey()) != null;
            // Officers get "*", recruits "-", and other ranks no prefix.
            who.append(on ? "§a" : "§8").append(e.getValue() == Faction.Rank.OFFICER ? "*"
                    : e.getValue() == Faction.Rank.RECRUIT ? "-" : "").append(Geopol.name(s, e.getKey()));
        }
        // leader() may give null, which is shown as "none".
        say(p, "§7Leader: §f" + (lead == null ? "none" : Geopol.name(s, lead))
                + " §7· Members (" + f.members.size() + "): " + who);
        // The worlds this faction governs, by display name.
        List<String> gov = d.governed(f).stream().map(Geopol::worldName).toList();
        say(p, "§7Land: §f" + f.claimCount() + "/" + d.claimLimit(f) + " chunks on "
                + f.claims.size() + " world(s) §7· Governs: §6"
                + (gov.isEmpty() ? "§8nothing yet" : String.join(", ", gov)));
        // Upkeep is what d.upkeep reports for the faction, charged each payday.
        say(p, "§7Treasury: §6" + f.treasury + " ¢ §7· Tax " + f.tax + "%"
                + " · Upkeep " + d.upkeep(f) + " ¢ a payday");
        List<String> al = d.allies(f).stream().map(Faction::badge).toList();
        List<String> en = d.enemies(f).stream().map(Faction::badge).toList();
        if (!al.isEmpty()) say(p, "§7Allies: " + String.join(" ", al));
        if (!en.isEmpty()) say(p, "§7At war with: " + String.join(" ", en));
        say(p, "§7Record: §f" + f.siegesWon + " §7sieges won, §f" + f.siegesLost
                + " §7lost · §f" + f.kills + " §7war kills, §f" + f.deaths + " §7deaths");
        // Only members see where the home is.
        if (member && f.home != null)
            say(p, "§7Home: §f" + Geopol.worldName(f.homeDim) + " "
                    + f.home.getX() + ", " + f.home.getY() + ", " + f.home.getZ());
        // Outsiders who are themselves in a faction see their faction's relation to this one.
        if (!member) {
            Faction mine = d.of(p.getUUID());
            // Any relation other than ALLY or ENEMY is shown as neutral.
            if (mine != null) say(p, "§7Your stance: " + switch (mine.relation(f.id)) {
                case ALLY -> "§ballied"; case ENEMY -> "§cat war"; default -> "§7neutral"; });
        }
        return null;
    }

    /**
     * Lists every non-system faction, largest land first.
     */
    private static String list(ServerPlayer p, GeopolData d) {
        // The values are copied, so removeIf and sort below never touch d.factions.
        List<Faction> all = new ArrayList<>(d.factions.values());
        // System factions are dropped from the list.
        all.removeIf(d::isSystem);
        if (all.isEmpty()) { say(p, "§7No factions yet. Be the first: /f create <tag> <name>"); return null; }
        // Sorted by claim count, reversed so the most land comes first.
        all.sort(Comparator.<Faction>comparingInt(Faction::claimCount).reversed());
        say(p, "§6━━━ Factions (" + all.size() + ") ━━━");
        for (Faction f : all) {
            // The number of members online is counted per faction.
            int on = Geopol.online(p.server, f).size();
            p.sendSystemMessage(button(f.badge() + " " + f.color + f.name, "/f info " + f.tag, true,
                            "More about " + f.name)
                    .append(Component.literal(" §7· " + f.gov.title + " · " + f.members.size()
                            + " members (" + on + " on) · " + f.claimCount() + " chunks · governs "
                            + d.governed(f).size())));
        }
        return null;
    }

    /**
     * The header quotes the minimum number of claims to govern from config.
     */
    private static String planets(ServerPlayer p, GeopolData d) {
        say(p, "§6━━━ The Galaxy §7(most land on a world, at least "
                + PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.governMinClaims)
                + " chunks, governs it) §6━━━");
        // Covers only the worlds that Geopol.governable returns, whether or not anyone holds land
        // there.
        for (String dim : Geopol.governable(p.server)) {
            // The governor is looked up by the id stored for this world. A null g is shown as
            // ungoverned.
            Faction g = d.get(d.governors.get(dim));
            List<Faction> there = new ArrayList<>();
            for (Faction f : d.factions.values())
                if (!d.isSystem(f) && f.claimCount(dim) > 0) there.add(f);
            // Factions on this world are sorted by claims here, largest first.
            there.sort(Comparator.<Faction>comparingInt(f -> f.claimCount(dim)).reversed());
            StringBuilder b = new StringBuilder();
            // At most the top three are listed, each with its chunk count.
            for (int i = 0; i < Math.min(3, there.size()); i++)
                b.append(" ").append(there.get(i).badge()).append("§7 ").append(there.get(i).claimCount(dim));
            // The multiplier is shown only when the world's value is above 1.
            double v = GeopolData.planetValue(dim);
            say(p, "§f" + Geopol.worldName(dim) + (v > 1 ? " §6x" + v : "") + " §7— "
                    + (g != null ? g.badge() + " " + g.color + g.name : "§8ungoverned")
                    + (b.length() > 0 ? " §8|§7" + b : ""));
        }
        return null;
    }

    /** A 25x9 chunk map centred on you. */
    private static String map(ServerPlayer p, GeopolData d, Faction mine) {
        // The map is drawn for the world the player is in.
        String dim = GeopolData.dim(p.level());
        ChunkPos at = p.chunkPosition();
        // Records each owner once, in the order first met, for the legend.
        Map<Faction, Character> seen = new LinkedHashMap<>();
        say(p, "§6━━━ " + Geopol.worldName(dim) + " (" + at.x + ", " + at.z + ") §7north is up §6━━━");
        // dz runs from -4 to 4 for the 9 rows. Negative z is north in Minecraft, so the top row is
        // north.
        for (int dz = -4; dz <= 4; dz++) {
            StringBuilder row = new StringBuilder();
            // dx runs from -12 to 12 for the 25 columns.
            for (int dx = -12; dx <= 12; dx++) {
                ChunkPos c = new ChunkPos(at.x + dx, at.z + dz);
                // Precedence per cell: the player's own chunk, then a siege on claimed land, then
                // wild land, then the owner's colour.
                if (dx == 0 && dz == 0) { row.append("§f§l+§r"); continue; }
                Faction o = d.ownerAt(dim, c.toLong());
                // Sieges.at is consulted only for a claimed chunk, so wild land never shows the
                // siege marker.
                if (Sieges.at(dim, c) != null && o != null) { row.append("§4!"); continue; }
                if (o == null) { row.append("§8-"); continue; }
                // Recorded for the legend. The char value is never read.
                seen.putIfAbsent(o, '#');
                // Mine is green, allies aqua, enemies red, everyone else their own colour.
                ChatFormatting col = o == mine ? ChatFormatting.GREEN
                        : d.isSystem(o) ? ChatFormatting.GOLD
                        : GeopolData.friendly(mine, o) ? ChatFormatting.AQUA
                        : mine != null && mine.relation(o.id) == Faction.Relation.ENEMY
                                ? ChatFormatting.RED : o.color;
                row.append(col).append('#');
            }
            // One chat line per row.
            say(p, row.toString());
        }
        // The fixed legend covers the colour roles.
        StringBuilder legend = new StringBuilder("§f+ §7you  §a# §7yours  §b# §7allies  §c# §7enemies  §4! §7siege  §8- §7wild");
        // The badges of the other factions seen on the map are added, leaving out the player's
        // own.
        for (Faction f : seen.keySet()) if (f != mine) legend.append("  ").append(f.badge());
        say(p, legend.toString());
        return null;
    }

    /**
     * Lists each war once, then every active siege.
     */
    private static String wars(ServerPlayer p, GeopolData d) {
        long now = Geopol.now(p.server);
        // Holds canonical pair keys so a war seen from both sides is printed once.
        Set<String> done = new HashSet<>();
        boolean any = false;
        say(p, "§4━━━ Wars ━━━");
        for (Faction f : d.factions.values())
            for (Faction e : d.enemies(f)) {
                // The smaller id goes first, so for ids x < y both f=x,e=y and f=y,e=x give "x|y".
                String key = f.id.compareTo(e.id) < 0 ? f.id + "|" + e.id : e.id + "|" + f.id;
                // A pair already printed is skipped.
                if (!done.add(key)) continue;
                any = true;
                // If atWar reports true it is "fighting". Otherwise the time left before sieges is
                // warSince for this pair plus the warm-up in ticks, minus now.
                String state = GeopolData.atWar(f, e, now)
                        ? "§cfighting" : "§esieges in "
                        + Geopol.minutes(f.warSince.get(e.id) + GeopolData.ticks(
                                PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.warWarmupMinutes)) - now);
                say(p, f.badge() + " " + f.name + " §7vs " + e.badge() + " " + e.name
                        + " §7· " + state + " §7· kills " + f.kills + "/" + e.kills);
            }
        // any is set before the null check, so a siege whose faction is missing still suppresses
        // the peace line.
        for (Sieges.Siege s : Sieges.active()) {
            any = true;
            Faction a = d.get(s.attacker), df = d.get(s.defender);
            // A siege whose attacker or defender is gone from the data is skipped.
            if (a == null || df == null) continue;
            say(p, "§c⚔ Siege: §f" + a.name + " §7→ §f" + df.name + " §7on " + Geopol.worldName(s.dim)
                    + " at " + s.point.getX() + ", " + s.point.getZ()
                    + " · " + Math.round(s.progress) + "%");
        }
        if (!any) say(p, "§7The galaxy is at peace. For now.");
        return null;
    }

    // --- admin ----------------------------------------------------------------------------

    private static void registerAdmin(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every /fadmin branch needs permission level 2 or higher.
        dispatcher.register(literal("fadmin").requires(s -> s.hasPermission(2))
            .then(literal("bypass").executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                // Toggles the sender's bypass. Set.add is false when the id was already there, and
                // then the entry is removed instead.
                boolean on = Geopol.BYPASS.add(p.getUUID());
                if (!on) Geopol.BYPASS.remove(p.getUUID());
                ctx.getSource().sendSuccess(() -> Component.literal(on
                        ? "§eBypass on: you can build and open anything in any faction's land." : "§7Bypass off."), true);
                return 1;
            }))
            .then(literal("safezone")
                .executes(ctx -> safezone(ctx, 0))
                .then(argument("radius", IntegerArgumentType.integer(0, 8))
                .executes(ctx -> safezone(ctx, IntegerArgumentType.getInteger(ctx, "radius")))))
            .then(literal("unclaim")
                .executes(ctx -> adminUnclaim(ctx, 0))
                .then(argument("radius", IntegerArgumentType.integer(0, 8))
                .executes(ctx -> adminUnclaim(ctx, IntegerArgumentType.getInteger(ctx, "radius")))))
            .then(literal("create") // a faction with no members, for an admin to populate
                .then(argument("tag", StringArgumentType.word())
                .then(argument("name", StringArgumentType.greedyString())
                .executes(ctx -> {
                    // Creates a faction with no members and without the founding cost.
                    GeopolData d = GeopolData.get(ctx.getSource().getServer());
                    String name = StringArgumentType.getString(ctx, "name").trim();
                    // Uses the same name and tag checks as /f create.
                    String err = d.checkName(name, StringArgumentType.getString(ctx, "tag"));
                    if (err != null) { ctx.getSource().sendFailure(Component.literal(err)); return 0; }
                    // A null founder is passed, so the faction starts empty.
                    Faction f = d.create(name, StringArgumentType.getString(ctx, "tag"), null,
                            Geopol.now(ctx.getSource().getServer()));
                    // Gets a colour with the same formula as create. No team sync happens here,
                    // unlike /f create.
                    f.color = ChatFormatting.values()[1 + Math.floorMod(f.id.hashCode(), 14)];
                    ctx.getSource().sendSuccess(() -> Component.literal("§aCreated "
                            + f.badge() + " §a" + f.name + " with no members. Put players in with /fadmin put <player> "
                            + f.tag + " leader."), true);
                    return 1;
                }))))
            .then(literal("put")
                .then(argument("player", EntityArgument.player())
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                    .executes(ctx -> put(ctx, "member"))
                    .then(argument("rank", StringArgumentType.word()).suggests(RANKS)
                    .executes(ctx -> put(ctx, StringArgumentType.getString(ctx, "rank")))))))
            .then(literal("disband")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> {
                    // Disbands a faction by tag or name, with the same cleanup as a player's
                    // disband.
                    GeopolData d = GeopolData.get(ctx.getSource().getServer());
                    // faction() refuses system factions, so they cannot be disbanded here.
                    Faction f = faction(ctx, d);
                    if (f == null) { ctx.getSource().sendFailure(Component.literal(noSuch(ctx))); return 0; }
                    // The broadcast credits "an admin".
                    disband(ctx.getSource().getServer(), d, f, "an admin");
                    return 1;
                })))
            .then(literal("treasury")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .then(argument("change", IntegerArgumentType.integer()).executes(ctx -> {
                    // change may be negative, to add to or take from the treasury.
                    GeopolData d = GeopolData.get(ctx.getSource().getServer());
                    Faction f = faction(ctx, d);
                    if (f == null) { ctx.getSource().sendFailure(Component.literal(noSuch(ctx))); return 0; }
                    // Floored at zero: a treasury of 100 with a change of -250 ends at 0.
                    f.treasury = Math.max(0, f.treasury + IntegerArgumentType.getInteger(ctx, "change"));
                    d.setDirty();
                    ctx.getSource().sendSuccess(() -> Component.literal("§a" + f.name + "'s treasury is now "
                            + f.treasury + " ¢."), true);
                    return 1;
                }))))
            .then(literal("peace")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .then(argument("other", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> {
                    // Ends the war between two factions from the admin side.
                    MinecraftServer s = ctx.getSource().getServer();
                    GeopolData d = GeopolData.get(s);
                    // The first faction goes through faction() and cannot be a system faction. The
                    // second is looked up with d.find directly, which does not apply that filter.
                    Faction a = faction(ctx, d), b = d.find(StringArgumentType.getString(ctx, "other"));
                    if (a == null || b == null || a == b) {
                        ctx.getSource().sendFailure(Component.literal("Name two different factions."));
                        return 0;
                    }
                    // makePeace runs first, then the sieges between the pair are cancelled, as in
                    // /f peace.
                    d.makePeace(a, b, Geopol.now(s));
                    Sieges.cancelBetween(a.id, b.id);
                    Geopol.broadcast(s, "§a☮ The war between " + a.name + " and " + b.name
                            + " has been ended by the Senate (an admin).");
                    return 1;
                }))))
            .then(literal("endsiege")
                .then(argument("faction", StringArgumentType.word()).suggests(FACTIONS)
                .executes(ctx -> {
                    // Ends the siege against a faction.
                    GeopolData d = GeopolData.get(ctx.getSource().getServer());
                    Faction f = faction(ctx, d);
                    // A missing faction and a faction that isn't under siege get the same refusal.
                    if (f == null || Sieges.against(f.id) == null) {
                        ctx.getSource().sendFailure(Component.literal("That faction isn't under siege."));
                        return 0;
                    }
                    // Cancels the siege by the defender's id.
                    Sieges.cancel(f.id);
                    Geopol.broadcast(ctx.getSource().getServer(), "§7The siege of " + f.name + " was called off by an admin.");
                    return 1;
                })))
            .then(literal("payday").executes(ctx -> {
                // Runs the periodic payday now, on demand.
                Geopol.payday(ctx.getSource().getServer());
                ctx.getSource().sendSuccess(() -> Component.literal("§aPayday run."), true);
                return 1;
            })));
    }

    /**
     * Marks a square of chunks around the operator as owned by the system safe-zone faction. The
     * radius is 0..8, so up to 17 × 17 = 289 chunks.
     */
    private static int safezone(CommandContext<CommandSourceStack> ctx, int r) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        GeopolData d = GeopolData.get(p.server);
        Faction safe = d.safezone();
        String dim = GeopolData.dim(p.level());
        int n = 0;
        // setClaim is called on every chunk in the square, whoever held it.
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Claimed under the system safe-zone faction.
                d.setClaim(safe, dim, ChunkPos.asLong(p.chunkPosition().x + dx, p.chunkPosition().z + dz));
                // Counts every chunk in the square, claimed before or not.
                n++;
            }
        Geopol.refreshGovernor(p.server, dim);
        // Copied into an effectively final local so the message lambda can capture it.
        int done = n;
        ctx.getSource().sendSuccess(() -> Component.literal("§6Made " + done
                + " chunk(s) Safe Zone: no building, no fighting, no sieges."), true);
        return 1;
    }

    /**
     * Releases every claimed chunk in the square, whichever faction held it.
     */
    private static int adminUnclaim(CommandContext<CommandSourceStack> ctx, int r) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        GeopolData d = GeopolData.get(p.server);
        String dim = GeopolData.dim(p.level());
        int n = 0;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                long c = ChunkPos.asLong(p.chunkPosition().x + dx, p.chunkPosition().z + dz);
                // Only chunks that had an owner are unclaimed and counted.
                if (d.ownerAt(dim, c) != null) { d.unclaim(dim, c); n++; }
            }
        // Recomputed once after the loop, for the operator's current world.
        Geopol.refreshGovernor(p.server, dim);
        int done = n;
        ctx.getSource().sendSuccess(() -> Component.literal("§7Unclaimed " + done + " chunk(s)."), true);
        return 1;
    }

    /**
     * Sets a player's membership and rank directly, skipping invites and rank checks.
     */
    private static int put(CommandContext<CommandSourceStack> ctx, String rankName) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        GeopolData d = GeopolData.get(target.server);
        Faction f = faction(ctx, d);
        if (f == null) { ctx.getSource().sendFailure(Component.literal(noSuch(ctx))); return 0; }
        Faction.Rank r;
        // The rank is parsed case-insensitively. With no rank argument, rankName is "member".
        try { r = Faction.Rank.valueOf(rankName.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { ctx.getSource().sendFailure(Component.literal("Ranks: recruit, member, officer, leader.")); return 0; }
        // The player's faction before the move, read so its team can be updated afterwards.
        Faction old = d.of(target.getUUID());
        // Naming a new leader first drops the current leader, if another player, to OFFICER, so
        // there is one leader.
        if (r == Faction.Rank.LEADER) { // one leader at a time
            UUID cur = f.leader();
            if (cur != null && !cur.equals(target.getUUID())) f.members.put(cur, Faction.Rank.OFFICER);
        }
        // The player is added to the target faction with the chosen rank.
        d.addMember(f, target.getUUID(), r);
        // If the old faction still exists and differs from the new one, its team is synced to
        // match.
        if (old != null && old != f && d.get(old.id) != null) Geopol.syncTeam(target.server, old);
        // If the old faction is no longer in the data after addMember, its team is removed.
        if (old != null && d.get(old.id) == null) Geopol.removeTeam(target.server, old.id);
        // The new faction's team is synced last, so it includes the moved player.
        Geopol.syncTeam(target.server, f);
        ctx.getSource().sendSuccess(() -> Component.literal("§a" + target.getGameProfile().getName()
                + " is now " + r.title.toLowerCase(Locale.ROOT) + " of " + f.name + "."), true);
        return 1;
    }
}
