/*
 * Builds the whole /starwars command tree and routes each subcommand to the mod's gameplay
 * systems: planet and space travel, Death Star upkeep, landing-site rebuilds, class and origin
 * choice, Force admin tools, story scenes, arcade games, conquest, eras, ship navigation and
 * racing. register adds the tree to the dispatcher it is given, and most branches first check that
 * the executing entity is a ServerPlayer before acting on it. The static PLANETS table is filled
 * once when the class loads and is read only by the planet branch. classList is the text fallback
 * the class branch uses when no selector screen can be opened or when a class name parses to NONE.
 */
package com.pelvinor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.pelvinor.force.Classes;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.Journey;
import com.pelvinor.force.PlayerClass;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.quest.FilmCampaign;
import com.pelvinor.quest.OriginCampaign;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.race.PodRace;
import com.pelvinor.race.StarfighterRaceManager;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.Arcade;
import com.pelvinor.world.Conquest;
import com.pelvinor.world.Era;
import com.pelvinor.world.Nav;
import com.pelvinor.world.deathstar.DeathStar;
import com.pelvinor.world.deathstar.Turbolift;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.PlanetaryStructureGenerator;
import com.pelvinor.world.structure.StructureState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds no instance state; its field and methods are all static, so it is used only through
 * register and classList.
 */
public class PlanetCommand {

    /**
     * Maps the lowercase name a player types to the dimension key handed to PlanetTeleporter. Keys
     * must stay lowercase because the planet branch lowercases input before lookup, so a
     * mixed-case key could never match. It is written only in the static block and only read
     * afterwards.
     */
    private static final Map<String, ResourceKey<Level>> PLANETS = new HashMap<>();

    static {
        // Each entry is one typed name. The word argument type limits names to characters an
        // unquoted word allows, which includes the underscore used in kef_bir and ahch_to.
        PLANETS.put("tatooine", ModDimensions.TATOOINE);
        PLANETS.put("hoth", ModDimensions.HOTH);
        PLANETS.put("endor", ModDimensions.ENDOR);
        PLANETS.put("mustafar", ModDimensions.MUSTAFAR);
        PLANETS.put("dagobah", ModDimensions.DAGOBAH);
        PLANETS.put("kamino", ModDimensions.KAMINO);
        PLANETS.put("coruscant", ModDimensions.CORUSCANT);
        PLANETS.put("naboo", ModDimensions.NABOO);
        PLANETS.put("kashyyyk", ModDimensions.KASHYYYK);
        PLANETS.put("jakku", ModDimensions.JAKKU);
        PLANETS.put("yavin4", ModDimensions.YAVIN4);
        PLANETS.put("bogano", ModDimensions.BOGANO);
        PLANETS.put("korriban", ModDimensions.KORRIBAN);
        PLANETS.put("exegol", ModDimensions.EXEGOL);
        PLANETS.put("kef_bir", ModDimensions.KEF_BIR);
        PLANETS.put("kijimi", ModDimensions.KIJIMI);
        PLANETS.put("pasaana", ModDimensions.PASAANA);
        PLANETS.put("crait", ModDimensions.CRAIT);
        PLANETS.put("cantonica", ModDimensions.CANTONICA);
        PLANETS.put("ahch_to", ModDimensions.AHCH_TO);
        PLANETS.put("starkiller", ModDimensions.STARKILLER);
        PLANETS.put("takodana", ModDimensions.TAKODANA);
        PLANETS.put("vandor", ModDimensions.VANDOR);
        PLANETS.put("corellia", ModDimensions.CORELLIA);
        PLANETS.put("scarif", ModDimensions.SCARIF);
        PLANETS.put("eadu", ModDimensions.EADU);
        PLANETS.put("jedha", ModDimensions.JEDHA);
        PLANETS.put("bespin", ModDimensions.BESPIN);
        PLANETS.put("utapau", ModDimensions.UTAPAU);
        PLANETS.put("geonosis", ModDimensions.GEONOSIS);
        // Two spellings share one key, so both /starwars planet death_star and /starwars planet
        // deathstar reach the Death Star dimension.
        PLANETS.put("death_star", ModDimensions.DEATH_STAR);
        PLANETS.put("deathstar", ModDimensions.DEATH_STAR);
    }

    /** Print the class list as tap/click-to-choose buttons. */
    public static void classList(CommandSourceStack src) {
        // The header and each button are sent with broadcast off, so only the caller sees the list
        // and operators get no copy.
        src.sendSuccess(() -> Component.literal("§eChoose your role in the squad:"), false);
        // The buttons appear in the enum's declaration order.
        for (PlayerClass c : PlayerClass.values()) {
            // NONE is the unchosen state rather than a selectable role, so it gets no button.
            if (c == PlayerClass.NONE) continue;
            // Lowercasing with Locale.ROOT keeps the command text independent of the server's
            // default locale. The result is the same name the class branch passes to
            // PlayerClass.parse when the button is clicked.
            String cmd = "/starwars class " + c.name().toLowerCase(Locale.ROOT);
            // Clicking the line runs the command as the clicking player, which leads to
            // Classes.choose. c and cmd are new on each loop pass, so each lambda captures its own
            // class and command.
            src.sendSuccess(() -> Component.literal(" " + c.color + "[" + c.label + "] ")
                    .withStyle(s -> s.withClickEvent(
                            new net.minecraft.network.chat.ClickEvent(
                                    net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, cmd)))
                    .append(Component.literal("§7" + c.perks)), false);
        }
    }

    /**
     * Adds the single starwars root, with all its subcommands, to the given dispatcher. Each
     * executes lambda returns Brigadier's result count: 1 for a handled call and 0 for a refusal
     * or failed lookup. Several branches return 1 even when the source is not a player and nothing
     * was done.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("starwars")
                .then(Commands.literal("planet")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Lowercasing with Locale.ROOT lets /starwars planet Hoth
                                    // match the key hoth. The lowered name is also what the
                                    // success message echoes.
                                    String name = StringArgumentType.getString(ctx, "name")
                                            .toLowerCase(java.util.Locale.ROOT);
                                    var entity = ctx.getSource().getEntity();
                                    // The player check comes before the lookup, so a console or
                                    // command block gets the players-only message even for a valid
                                    // planet name.
                                    if (entity instanceof ServerPlayer player) {
                                        // A null result means the name is not in PLANETS. The
                                        // command then fails with 0 and no travel happens.
                                        var target = PLANETS.get(name);
                                        if (target == null) {
                                            ctx.getSource().sendFailure(Component.literal("Unknown planet: " + name));
                                            return 0;
                                        }
                                        PlanetTeleporter.travelTo(player, target);
                                        // Passing true also sends the message to operators. It is
                                        // sent after travelTo has been called.
                                        ctx.getSource().sendSuccess(() -> Component.literal("Traveling to " + name + "!"), true);
                                        return 1;
                                    }
                                    ctx.getSource().sendFailure(Component.literal("Only players can use this command."));
                                    return 0;
                                })))
                .then(Commands.literal("deathstar")
                        .requires(src -> src.hasPermission(2))
                        // Regenerate the station's garrison and report how many were placed.
                        .then(Commands.literal("garrison")
                                .executes(ctx -> {
                                    // The requires on the deathstar literal also gates garrison,
                                    // so only sources with permission level 2 reach this. When the
                                    // server returns no level for that key, the command returns 0
                                    // without a message.
                                    ServerLevel ds = ctx.getSource().getServer().getLevel(ModDimensions.DEATH_STAR);
                                    if (ds == null) return 0;
                                    // The count from regarrison is reported as is. A count of 0
                                    // still returns 1, because the command itself ran.
                                    int n = DeathStar.regarrison(ds);
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Death Star garrisoned: " + n + " troopers, prisoners and parked ships aboard"), true);
                                    return 1;
                                })))
                // Clear the stored landing site and generate a fresh one near spawn.
                .then(Commands.literal("rebuild")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Works on the level the source is in, not a fixed dimension. The
                            // fresh site is placed relative to that level's getSharedSpawnPos.
                            ServerLevel level = ctx.getSource().getLevel();
                            StructureState state = StructureState.get(level);
                            // The stored arrival is cleared and marked dirty before generation, so
                            // checkAndGenerate sees no stored site and the cleared value is
                            // persisted with the level data.
                            state.arrival = null;
                            state.setDirty();
                            // The returned position is printed in the success message through
                            // toShortString, as comma-separated x, y and z.
                            BlockPos pos = PlanetaryStructureGenerator.checkAndGenerate(
                                    level, level.getSharedSpawnPos());
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "§aLanding site rebuilt at " + pos.toShortString()), true);
                            return 1;
                        }))
                // /starwars class [name] — open the selector, list roles, or
                // pick one directly.
                .then(Commands.literal("class")
                        .executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            // A player gets a packet that asks their client to open the class
                            // selection screen. Any other source, such as the console, cannot show
                            // a screen and gets the text list instead.
                            if (entity instanceof ServerPlayer sp) {
                                PacketDistributor.sendToPlayer(sp,
                                        new StarWarsNetwork.OpenClassScreenPayload());
                            } else {
                                classList(ctx.getSource());
                            }
                            // Returns 1 on both paths, since either one presents the roles.
                            return 1;
                        })
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                        .suggest(java.util.List.of(
                                                "guardian", "consular", "smuggler", "commando"), b))
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    // A non-player source is refused with 0 and no message.
                                    if (!(entity instanceof ServerPlayer player)) return 0;
                                    PlayerClass c = PlayerClass.parse(
                                            StringArgumentType.getString(ctx, "name"));
                                    // When parse yields NONE, no class is chosen. The caller is
                                    // shown the list to pick from, and the command returns 0.
                                    if (c == PlayerClass.NONE) {
                                        classList(ctx.getSource());
                                        return 0;
                                    }
                                    // Classes.choose does the assignment. This branch sends no
                                    // message of its own.
                                    Classes.choose(player, c);
                                    return 1;
                                })))
                // /starwars forcelevel [1..20] — admin: set your Force level directly.
                .then(Commands.literal("forcelevel")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 20))
                                .executes(ctx -> {
                                    // Brigadier checks the 1 to 20 bound while parsing, so 0 or 21
                                    // is rejected before this lambda runs and setLevel only ever
                                    // receives 1 through 20.
                                    var entity = ctx.getSource().getEntity();
                                    // The level is changed on the command source's own entity, so
                                    // a player sets their own level. The console gets 0.
                                    if (!(entity instanceof ServerPlayer player)) return 0;
                                    ForceData d = ForceData.get(player);
                                    d.setLevel(IntegerArgumentType.getInteger(ctx, "level"));
                                    // Energy is refilled after the level is set, so getMaxEnergy
                                    // is read with the new level already in place. For example,
                                    // dropping from 20 to 1 fills energy to whatever maximum level
                                    // 1 reports.
                                    d.setEnergy(d.getMaxEnergy());
                                    // Saving happens before the sync packet, so the stored data
                                    // and the state sent to the client match.
                                    d.save(player);
                                    // Sends the whole serialized ForceData to this player's
                                    // client, so the client's copy reflects the change.
                                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                                            new com.pelvinor.network.StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
                                    // The message reads getLevel back from d rather than echoing
                                    // the argument, so it shows the value that was actually
                                    // stored.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("§bForce level set to " + d.getLevel()), true);
                                    return 1;
                                })))
                // /starwars alignment [-100..100] — admin: set moral alignment.
                .then(Commands.literal("alignment")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("value", IntegerArgumentType.integer(-100, 100))
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    if (!(entity instanceof ServerPlayer player)) return 0;
                                    // Follows the same sequence as forcelevel: set, save, then
                                    // push the serialized data to the client. Brigadier has
                                    // already limited the value to -100 through 100. Energy is
                                    // left untouched here.
                                    ForceData d = ForceData.get(player);
                                    d.setAlignment(IntegerArgumentType.getInteger(ctx, "value"));
                                    d.save(player);
                                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                                            new com.pelvinor.network.StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("§bAlignment set to " + d.getAlignment()), true);
                                    return 1;
                                })))
                // /starwars lift <stop> — ride the turbolift to a stop.
                .then(Commands.literal("lift")
                        .then(Commands.argument("stop", StringArgumentType.word())
                                .executes(ctx -> {
                                    // The && short-circuits, so Turbolift.ride is only called for
                                    // players. The result is 1 only when ride returns true, and 0
                                    // for non-players or a failed ride.
                                    var entity = ctx.getSource().getEntity();
                                    return (entity instanceof ServerPlayer player)
                                            && Turbolift.ride(player,
                                                    StringArgumentType.getString(ctx, "stop")) ? 1 : 0;
                                })))
                // /starwars crawl <film> — replay a film's opening scroll.
                .then(Commands.literal("crawl")
                        .then(Commands.argument("film", StringArgumentType.word())
                                .executes(ctx -> {
                                    // The film id is used as typed, not lowercased. The same
                                    // string also becomes the cutscene id, so ep4 is sent as
                                    // crawl_ep4.
                                    String film = StringArgumentType.getString(ctx, "film");
                                    var entity = ctx.getSource().getEntity();
                                    // Non-players and unknown films share one failure message, so
                                    // a console typing a valid film is also told the film is
                                    // unknown.
                                    if (!(entity instanceof ServerPlayer player)
                                            || FilmCampaign.film(film) == null) {
                                        ctx.getSource().sendFailure(Component.literal(
                                                "Unknown film. Try ep1 to ep6."));
                                        return 0;
                                    }
                                    PacketDistributor.sendToPlayer(player,
                                            new com.pelvinor.network.StarWarsNetwork.PlayCutscenePayload(
                                                    "crawl_" + film));
                                    return 1;
                                })))
                // /starwars scene restage — restage the scene of the next quest step.
                .then(Commands.literal("scene")
                        .then(Commands.literal("restage")
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer player) {
                                        // nextStep can return null, and the && then skips restage.
                                        // A missing step and a false result from restage both
                                        // produce the same failure text.
                                        var q = QuestManager.nextStep(ForceData.get(player));
                                        if (q != null && CampaignDirector.restage(player, q.id())) return 1;
                                        ctx.getSource().sendFailure(Component.literal(
                                                "No story scene to restage here. Check the tracker for where the next one happens."));
                                        return 0;
                                    }
                                    // A non-player source returns 0 with no message.
                                    return 0;
                                })))
                // /starwars arcade — open the arcade menu and its games.
                .then(Commands.literal("arcade")
                        .executes(ctx -> {
                            // Each arcade entry hands the player to one Arcade method. It returns
                            // 1 even for non-player sources, where nothing happens.
                            var entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer p) Arcade.menu(p);
                            return 1;
                        })
                        .then(Commands.literal("league").executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer p) Arcade.league(p);
                            return 1;
                        }))
                        .then(Commands.literal("league_next").executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer p) Arcade.leagueNext(p);
                            return 1;
                        }))
                        .then(Commands.literal("kessel").executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer p) Arcade.kessel(p);
                            return 1;
                        }))
                        .then(Commands.literal("dogfight").executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer p) Arcade.dogfight(p);
                            return 1;
                        })))
                // /starwars pazaak [stake] | <move> [n] — the card duel.
                .then(Commands.literal("pazaak")
                        .then(Commands.argument("stake", IntegerArgumentType.integer(10, 5000))
                                .executes(ctx -> {
                                    // Starting a game passes the move "new" together with the
                                    // stake, which Brigadier has already limited to 10 through
                                    // 5000. Later moves go through the same Arcade.pazaak entry.
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p)
                                        Arcade.pazaak(p, "new", IntegerArgumentType.getInteger(ctx, "stake"));
                                    return 1;
                                }))
                        .then(Commands.argument("move", StringArgumentType.word())
                                .executes(ctx -> {
                                    // A move typed without a number passes 0 as n. With a number,
                                    // n is limited to 0 through 9 by the nested argument.
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p)
                                        Arcade.pazaak(p, StringArgumentType.getString(ctx, "move"), 0);
                                    return 1;
                                })
                                .then(Commands.argument("n", IntegerArgumentType.integer(0, 9))
                                        .executes(ctx -> {
                                            var entity = ctx.getSource().getEntity();
                                            if (entity instanceof ServerPlayer p)
                                                Arcade.pazaak(p, StringArgumentType.getString(ctx, "move"),
                                                        IntegerArgumentType.getInteger(ctx, "n"));
                                            return 1;
                                        }))))
                // /starwars sabacc [stake] | <move> [n] — the sabacc card game.
                .then(Commands.literal("sabacc")
                        .then(Commands.argument("stake", IntegerArgumentType.integer(10, 5000))
                                .executes(ctx -> {
                                    // Same layout as pazaak: a stake starts a new game through the
                                    // move "new", and any other word is a move with an optional n
                                    // that defaults to 0.
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p)
                                        Arcade.sabacc(p, "new", IntegerArgumentType.getInteger(ctx, "stake"));
                                    return 1;
                                }))
                        .then(Commands.argument("move", StringArgumentType.word())
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p)
                                        Arcade.sabacc(p, StringArgumentType.getString(ctx, "move"), 0);
                                    return 1;
                                })
                                .then(Commands.argument("n", IntegerArgumentType.integer(0, 9))
                                        .executes(ctx -> {
                                            var entity = ctx.getSource().getEntity();
                                            if (entity instanceof ServerPlayer p)
                                                Arcade.sabacc(p, StringArgumentType.getString(ctx, "move"),
                                                        IntegerArgumentType.getInteger(ctx, "n"));
                                            return 1;
                                        }))))
                // /starwars dejarik [stake] | <move> [n] — the dejarik board game.
                .then(Commands.literal("dejarik")
                        .then(Commands.argument("stake", IntegerArgumentType.integer(10, 5000))
                                .executes(ctx -> {
                                    // Same three paths as pazaak and sabacc, routed to
                                    // Arcade.dejarik.
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p)
                                        Arcade.dejarik(p, "new", IntegerArgumentType.getInteger(ctx, "stake"));
                                    return 1;
                                }))
                        .then(Commands.argument("move", StringArgumentType.word())
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p)
                                        Arcade.dejarik(p, StringArgumentType.getString(ctx, "move"), 0);
                                    return 1;
                                })
                                .then(Commands.argument("n", IntegerArgumentType.integer(0, 9))
                                        .executes(ctx -> {
                                            var entity = ctx.getSource().getEntity();
                                            if (entity instanceof ServerPlayer p)
                                                Arcade.dejarik(p, StringArgumentType.getString(ctx, "move"),
                                                        IntegerArgumentType.getInteger(ctx, "n"));
                                            return 1;
                                        }))))
                // /starwars conquest — start a conquest; /starwars conquest stop ends it.
                .then(Commands.literal("conquest")
                        .executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            if (!(entity instanceof ServerPlayer p)) return 0;
                            // Conquest.start returns the text to show, and it is sent to the
                            // player whatever it says. The command counts as handled either way.
                            p.sendSystemMessage(Conquest.start(p));
                            return 1;
                        })
                        .then(Commands.literal("stop")
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    if (!(entity instanceof ServerPlayer p)) return 0;
                                    // No message is sent from this branch.
                                    Conquest.stop(p);
                                    return 1;
                                })))
                // /starwars era — show the age; /starwars era set <era> (op) declares a new one.
                .then(Commands.literal("era")
                        .executes(ctx -> {
                            // Viewing the era has no permission check and works from any source,
                            // including the console, because it only reads Era.current.
                            Era era = Era.current();
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("§eEra: " + era.title + " §7- " + era.description), false);
                            return 1;
                        })
                        .then(Commands.literal("set")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.argument("era", StringArgumentType.word())
                                        .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                                java.util.Arrays.stream(Era.values()).map(e -> e.id), b))
                                        .executes(ctx -> {
                                            // The requires sits on the set literal, so only
                                            // setting the era needs permission level 2. Era.of
                                            // turns the typed id into an Era, the suggestions
                                            // offer every Era's id, and the success message uses
                                            // the title of whatever Era.of returned.
                                            Era era = Era.of(StringArgumentType.getString(ctx, "era"));
                                            Era.set(ctx.getSource().getServer(), era, true);
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.literal("§eThe galaxy now lives in " + era.title + "."), true);
                                            return 1;
                                        }))))
                // /starwars origin [origin] — pick where you came from.
                .then(Commands.literal("origin")
                        .then(Commands.argument("origin", StringArgumentType.word())
                                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                        OriginCampaign.lines().stream().map(OriginCampaign.Line::id), b))
                                .executes(ctx -> {
                                    // The suggestions and the failure text both take the ids from
                                    // OriginCampaign.lines(), so both show the same set of
                                    // origins.
                                    var entity = ctx.getSource().getEntity();
                                    if (!(entity instanceof ServerPlayer player)) return 0;
                                    // Journey.choose reports success as a boolean. A false result
                                    // leads to the explanation below, which joins the origin ids
                                    // with commas.
                                    if (Journey.choose(player, StringArgumentType.getString(ctx, "origin")))
                                        return 1;
                                    ctx.getSource().sendFailure(Component.literal(
                                            "You can only choose an origin if you don't have one yet (or are Undecided). Origins: "
                                                    + String.join(", ", OriginCampaign.lines().stream()
                                                            .map(OriginCampaign.Line::id).toList())));
                                    return 0;
                                })))
                // /starwars ship call — summon your starship; /starwars travel — open the navigation screen.
                .then(Commands.literal("ship")
                        .then(Commands.literal("call")
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    // Returns 1 whether or not the source is a player.
                                    if (entity instanceof ServerPlayer p) Nav.callShip(p);
                                    return 1;
                                })))
                .then(Commands.literal("travel")
                        .executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            // The navigation screen opens on the client. The server only sends
                            // OpenNavPayload here, and only to players.
                            if (entity instanceof ServerPlayer p)
                                PacketDistributor.sendToPlayer(p, new StarWarsNetwork.OpenNavPayload());
                            return 1;
                        }))
                // /starwars space — travel to the space dimension.
                .then(Commands.literal("space")
                        .executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer p) {
                                // Uses the same teleport call as the planet branch. SPACE is not
                                // in PLANETS, so this is the only command here that reaches that
                                // dimension.
                                PlanetTeleporter.travelTo(p, ModDimensions.SPACE);
                                return 1;
                            }
                            return 0;
                        }))
                // /starwars race start — start the starfighter race; /starwars race upgrade — upgrade your pod.
                .then(Commands.literal("race")
                        .then(Commands.literal("start")
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    // The boolean from StarfighterRaceManager.start becomes the
                                    // result count. Non-players get an explicit refusal.
                                    if (entity instanceof ServerPlayer p) return StarfighterRaceManager.start(p) ? 1 : 0;
                                    ctx.getSource().sendFailure(Component.literal("Only players can race."));
                                    return 0;
                                }))
                        .then(Commands.literal("upgrade")
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    // PodRace.upgrade returns the message to show, and it is sent
                                    // to the player as is.
                                    if (entity instanceof ServerPlayer p) { p.sendSystemMessage(PodRace.upgrade(p)); return 1; }
                                    return 0;
                                }))));
    }
}
