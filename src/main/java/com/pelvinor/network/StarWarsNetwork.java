/*
 * Declares every custom network message the mod sends between client and server, with its wire
 * format, and registers the handler that runs when each one arrives. The registration method pairs
 * each payload type with its codec and with a lambda or a private handler. Each handler hands its
 * body to the game thread through enqueueWork, and most client-to-server handlers act only when
 * the sender is a ServerPlayer. Many server handlers that change ForceData end by saving it and
 * sending a fresh ForceDataPayload, whose client handler overwrites the local copy, so the
 * client's view follows the server. Each payload record carries its own TYPE id under the
 * "pelvinor" namespace and a StreamCodec whose read order must mirror its write order field for
 * field.
 */
package com.pelvinor.network;

import com.pelvinor.client.gui.TableScreen;
import com.pelvinor.combat.Combat;
import com.pelvinor.economy.Trading;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.force.Skill;
import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.quest.Heroes;
import com.pelvinor.quest.PairScenes;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.quest.Replays;
import com.pelvinor.quest.SagaMode;
import com.pelvinor.quest.SharedScenes;
import com.pelvinor.world.Era;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Subscribes the class to the mod event bus so that register runs during payload registration. A
 * payload type has to be registered with a direction, codec and handler here before it can be sent
 * or received.
 */
@EventBusSubscriber(modid = "pelvinor", bus = EventBusSubscriber.Bus.MOD)
public class StarWarsNetwork {

    /**
     * Registers every payload in one pass. playToServer entries handle messages from a client, and
     * playToClient entries handle messages from the server. The lambdas read only the payload and
     * the context player, so handlers share no state within this class beyond the static game
     * objects they call.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every registration below goes through this one registrar, so all payloads sit under the
        // "pelvinor" namespace. Each record's TYPE path must be unique within it.
        PayloadRegistrar r = event.registrar("pelvinor");

        // ── Client → Server ───────────────────────────────────────────────
        r.playToServer(CastForcePayload.TYPE, CastForcePayload.STREAM_CODEC, StarWarsNetwork::handleCastForce);

        // A cast and a cycle go through named handlers further down. A cast fires whatever power
        // ForceData currently has selected, so an earlier SelectPowerPayload or cycle changes what
        // a later cast uses.
        r.playToServer(CycleForcePayload.TYPE, CycleForcePayload.STREAM_CODEC, StarWarsNetwork::handleCycleForce);

        r.playToServer(SelectPowerPayload.TYPE, SelectPowerPayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                // enqueueWork moves the body from the network thread onto the main game thread.
                // The pattern match then skips the work whenever the context player is not a
                // ServerPlayer, and most server-bound handlers below follow the same shape.
                if (ctx.player() instanceof ServerPlayer sp) {
                    ForceData d = ForceData.get(sp);
                    com.pelvinor.force.ForceData.Sort[] sorts = com.pelvinor.force.ForceData.Sort.values();
                    // floorMod wraps any int into a valid sort index, including a negative one. If
                    // Sort had three constants, 4 would select index 1 and -1 would select index
                    // 2, so the sort is always applied.
                    d.setSort(sorts[Math.floorMod(p.sort(), sorts.length)]);
                    ForcePowers[] all = ForcePowers.values();
                    // Unlike the sort, the power index is not wrapped. A value outside 0 to length
                    // minus one, including the -1 used for none, leaves the current selection
                    // unchanged while the new sort still takes effect.
                    if (p.power() >= 0 && p.power() < all.length) d.selectPower(all[p.power()]);
                }
            }));

        // The attune and data-request handlers are defined below. Both end by sending the player's
        // ForceData back as a ForceDataPayload.
        r.playToServer(AttuneQuestPayload.TYPE, AttuneQuestPayload.STREAM_CODEC, StarWarsNetwork::handleAttuneQuest);

        // A data request is answered with a ForceDataPayload. The client-bound handler registered
        // next deserializes that tag into the client's own ForceData, which is how the client copy
        // is refreshed after each server-side change.
        r.playToServer(RequestForceDataPayload.TYPE, RequestForceDataPayload.STREAM_CODEC,
            StarWarsNetwork::handleDataRequest);

        // ── Server → Client ───────────────────────────────────────────────
        r.playToClient(ForceDataPayload.TYPE, ForceDataPayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> ForceData.get(ctx.player()).deserializeNBT(p.data())));

        // ForceData is saved and a confirmation shown only when chooseSpecies accepts the name.
        // The ForceDataPayload is sent either way, so after a rejected choice the client is still
        // reset to the server's state.
        r.playToServer(SelectSpeciesPayload.TYPE, SelectSpeciesPayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) {
                    ForceData d = ForceData.get(sp);
                    if (d.chooseSpecies(p.species())) {
                        d.save(sp);
                        sp.sendSystemMessage(Component.literal("§bOrigin chosen: §f" + p.species()));
                    }
                    PacketDistributor.sendToPlayer(sp, new ForceDataPayload(d.serializeNBT()));
                }
            }));

        // Client-bound screen and effect handlers check FMLEnvironment.dist before touching
        // client-only classes such as TableScreen. With that check, the handler body does nothing
        // when the code runs outside a client distribution.
        r.playToClient(TablePayload.TYPE, TablePayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                    TableScreen.show(p);
            }));
        // The game name, move name and integer argument are passed to Arcade.move exactly as
        // received. This handler adds no checks of its own.
        r.playToServer(TableMovePayload.TYPE, TableMovePayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp)
                    com.pelvinor.world.Arcade.move(sp, p.game(), p.move(), p.arg());
            }));
        // Plays a cinematic that several players watch together. members carries the count of
        // players taking part, as the server reported it.
        r.playToClient(SharedScenePayload.TYPE, SharedScenePayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                    com.pelvinor.client.cinematic.CinematicManager.shared(p.id(), p.members());
            }));
        // Forwards the server's skip tally for a shared scene. The vote count, the number needed
        // and the final skip flag are all computed on the server and handed to
        // CinematicManager.skipState unchanged.
        r.playToClient(SkipStatePayload.TYPE, SkipStatePayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                    com.pelvinor.client.cinematic.CinematicManager.skipState(
                        p.id(), p.votes(), p.needed(), p.skip());
            }));
        // The sender's vote for the scene id goes to SharedScenes.vote. The server later answers
        // clients with SkipStatePayload, and SharedScenes also receives SceneEndPayload below.
        r.playToServer(SkipVotePayload.TYPE, SkipVotePayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp)
                    com.pelvinor.quest.SharedScenes.vote(sp, p.id());
            }));
        // Overwrites the static Era.clientEra on the client game thread. The field holds only the
        // most recent era received.
        r.playToClient(EraPayload.TYPE, EraPayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> Era.clientEra = p.era()));
        // Starts the cutscene with the given id on the client's cinematic manager.
        r.playToClient(PlayCutscenePayload.TYPE, PlayCutscenePayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                    com.pelvinor.client.cinematic.CinematicManager.play(p.id());
            }));
        // ship weapons: primary, or heavy when requested
        r.playToServer(FireShipPayload.TYPE, FireShipPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Fires only while the sender rides a StarshipEntity. heavy selects the heavy weapon,
            // otherwise the primary fires. A sender on foot or riding any other vehicle is
            // ignored.
            if (ctx.player().getVehicle() instanceof com.pelvinor.entity.StarshipEntity ship)
                ship.fireFrom(ctx.player(), p.heavy());
        }));
        // fire the weapon of the mount the player rides
        r.playToServer(FireMountPayload.TYPE, FireMountPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Works the same way as ship fire, but for a MountEntity vehicle. The payload has no
            // fields, so the mount alone decides what is fired.
            if (ctx.player().getVehicle() instanceof com.pelvinor.entity.MountEntity m)
                m.fireMountedWeapon(ctx.player());
        }));
        // Server → client: play an animation on an entity
        r.playToClient(AnimPayload.TYPE, AnimPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Hands the entity id and animation number to ClientAnims.receive. Resolving the id to
            // an entity is left to that method.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.anim.ClientAnims.receive(p.entityId(), p.anim());
        }));
        // Passes the guard flag to Combat.setGuard for the context player. The flag is true when
        // the stance starts and false when it ends.
        r.playToServer(GuardPayload.TYPE, GuardPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
            com.pelvinor.combat.Combat.setGuard(ctx.player(), p.on())));
        r.playToServer(QuickForcePayload.TYPE, QuickForcePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Casts the power at that ordinal directly, without changing or using the stored
            // selection. An ordinal below 0 or at or beyond the ForcePowers count is ignored, so
            // the array index cannot go out of range.
            if (ctx.player() instanceof ServerPlayer sp
                    && p.power() >= 0 && p.power() < ForcePowers.values().length)
                com.pelvinor.combat.Combat.cast(sp, ForcePowers.values()[p.power()]);
        }));
        r.playToServer(JetpackPayload.TYPE, JetpackPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // A jetpack burst carries no data. Jetpack.burst decides whether and how the player is
            // pushed.
            if (ctx.player() instanceof ServerPlayer sp) com.pelvinor.force.Jetpack.burst(sp);
        }));
        r.playToServer(SelectClassPayload.TYPE, SelectClassPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The role text is parsed by PlayerClass.parse and the result is handed to
            // Classes.choose. How an unrecognised role parses is left to that method.
            if (ctx.player() instanceof ServerPlayer sp)
                com.pelvinor.force.Classes.choose(sp, com.pelvinor.force.PlayerClass.parse(p.role()));
        }));
        r.playToClient(OpenClassScreenPayload.TYPE, OpenClassScreenPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Opens the role picker screen on the client. The payload carries no fields.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.gui.ClassSelectScreen.open();
        }));
        // hold-to-beam: client toggles the force channel
        r.playToServer(ChannelPayload.TYPE, ChannelPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // ForceChannel.input receives both edges of the hold: on is true when the beam starts
            // and false when it is released.
            if (ctx.player() instanceof ServerPlayer sp) com.pelvinor.combat.ForceChannel.input(sp, p.on());
        }));
        // Server → client: the player's active beacons
        r.playToClient(BeaconsPayload.TYPE, BeaconsPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Passes the source tag and the full beacon list to BeaconRender.receive, which is
            // given everything in the payload.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.BeaconRender.receive(p.source(), p.beacons());
        }));
        // Server → client: shield effect on an entity
        r.playToClient(ShieldFxPayload.TYPE, ShieldFxPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Starts a shield effect on the entity for the given number of ticks.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.ForceShieldFx.shield(p.entityId(), p.ticks());
        }));
        // Server → client: saber slice effect on an entity in the given color
        r.playToClient(SaberSlicePayload.TYPE, SaberSlicePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The color travels as a fixed four-byte int; see the payload codec below.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.SaberSliceRender.slice(p.entityId(), p.color());
        }));
        // Client → server: the ship crashed with this impact
        r.playToServer(ShipCrashPayload.TYPE, ShipCrashPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The impact value comes from the client. It is forwarded only while the sender rides
            // a StarshipEntity, and crashReported receives both the rider and the impact.
            if (ctx.player().getVehicle() instanceof com.pelvinor.entity.StarshipEntity ship)
                ship.crashReported(ctx.player(), p.impact());
        }));
        r.playToServer(SelectFormPayload.TYPE, SelectFormPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // SaberForm.valueOf needs the exact constant name, including case. An unknown name
                // throws IllegalArgumentException, which is caught here, so nothing is set, saved
                // or shown.
                try {
                    com.pelvinor.combat.SaberForm f =
                            com.pelvinor.combat.SaberForm.valueOf(p.form());
                    ForceData d = ForceData.get(sp);
                    d.setSaberForm(f);
                    d.save(sp);
                    // Passing true to displayClientMessage shows the form's title and motto on the
                    // action bar instead of in chat.
                    sp.displayClientMessage(Component.literal("§bYou fight in " + f.title
                            + " §7- " + f.motto), true);
                } catch (IllegalArgumentException ignored) {}
            }
        }));
        // A travel request takes one of two forms. The literal "stage_current" moves the player
        // toward the next campaign step and restages it, with no beacon needed. Any other string
        // is a hyperspace jump to a planet id or to "deathstar", and that jump needs a beacon,
        // creative mode, or a pilot or copilot seat.
        r.playToServer(TravelPlanetPayload.TYPE, TravelPlanetPayload.STREAM_CODEC,
            (p, ctx) -> ctx.enqueueWork(() -> {
                if (!(ctx.player() instanceof ServerPlayer sp)) return;
                if ("stage_current".equals(p.planet())) {
                    // travel to the current campaign step and restage it
                    ForceData d = ForceData.get(sp);
                    // When nextStep gives null, nothing happens. The branch still returns before
                    // the jump logic, so "stage_current" is never treated as a planet id.
                    com.pelvinor.quest.Quest next =
                            com.pelvinor.quest.QuestManager.nextStep(d);
                    if (next != null) {
                        com.pelvinor.quest.FilmCampaign.Chapter ch =
                                com.pelvinor.quest.FilmCampaign.chapter(next.id());
                        // change dimension first if the chapter is set elsewhere
                        if (ch != null && ch.where().dimension() != null
                                && !sp.level().dimension().location().toString()
                                    .equals(ch.where().dimension())) {
                            // The PLANETS key is the part after the first colon of the chapter's
                            // dimension string, so "pelvinor:alpha" gives "alpha". With no colon,
                            // indexOf returns -1, adding one gives 0, and the whole string is
                            // used.
                            String planetId = ch.where().dimension()
                                    .substring(ch.where().dimension().indexOf(':') + 1);
                            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim =
                                    com.pelvinor.registry.ModDimensions.PLANETS.get(planetId);
                            // An id missing from PLANETS leaves the player where they are, but the
                            // step is still restaged below.
                            if (dim != null)
                                com.pelvinor.world.dimension.PlanetTeleporter.travelTo(sp, dim);
                        }
                        // Restaging runs in every case where a next step exists: after a dimension
                        // change, when the player is already in the chapter's dimension, when the
                        // chapter has no dimension, and when the lookup failed.
                        com.pelvinor.quest.CampaignDirector.restage(sp, next.id());
                    }
                    return;
                }
                // target is null for any id not in PLANETS. That is the normal case for
                // "deathstar", whose destination is a fixed point in SPACE rather than a
                // registered planet.
                net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> target =
                        com.pelvinor.registry.ModDimensions.PLANETS.get(p.planet());
                // Beacon gate: piloting a ship bypasses; otherwise carry a beacon.
                net.minecraft.world.entity.Entity veh = sp.getVehicle();
                // Only the pilot or copilot of the ridden StarshipEntity counts as flying. A
                // passenger on the same ship is a non-flyer throughout: they need a beacon, the
                // interdiction rules for non-flyers apply, and their beacon wears.
                boolean flying = veh instanceof com.pelvinor.entity.StarshipEntity sh
                        && (sh.isPilot(sp) || sh.isCopilot(sp));
                net.minecraft.world.item.ItemStack beacon = net.minecraft.world.item.ItemStack.EMPTY;
                // The search order is main hand, then off hand, then inventory slots from 0
                // upward, and the first match wins. beacon holds a reference to the actual stack,
                // so the damage applied at the end lands on the player's real item.
                if (sp.getMainHandItem().is(com.pelvinor.registry.ModItems.HYPERSPACE_BEACON.get()))
                    beacon = sp.getMainHandItem();
                else if (sp.getOffhandItem().is(com.pelvinor.registry.ModItems.HYPERSPACE_BEACON.get()))
                    beacon = sp.getOffhandItem();
                else for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
                    var st = sp.getInventory().getItem(i);
                    if (st.is(com.pelvinor.registry.ModItems.HYPERSPACE_BEACON.get())) { beacon = st; break; }
                }
                // Flying or creative mode replaces the beacon requirement. Otherwise a non-empty
                // stack must have been found.
                boolean hasBeacon = flying || sp.isCreative() || !beacon.isEmpty();
                boolean deathStar = "deathstar".equals(p.planet());
                // An unknown planet id or a missing beacon ends the request with no message, no
                // teleport and no durability spent.
                if ((target == null && !deathStar) || !hasBeacon) return;
                // An interdicted jump still lands a passenger without a ship; a flown ship stays put.
                if ((deathStar && !flying) || !com.pelvinor.space.TravelRisk.interdict(sp, p.planet(), flying)) {
                    // Getting here means the jump goes ahead. Either a non-flyer is heading for
                    // "deathstar", in which case the short-circuit skips TravelRisk.interdict
                    // entirely, or the interdict call returned false. The Death Star arrival point
                    // is 34 blocks along +x from DeathStar.BEAM in the SPACE dimension; every
                    // other target is a planet dimension.
                    if (deathStar) {
                        // arrive in space east of the station's tractor beam
                        com.pelvinor.world.dimension.PlanetTeleporter.travelTo(sp,
                                com.pelvinor.registry.ModDimensions.SPACE,
                                com.pelvinor.world.deathstar.DeathStar.BEAM.add(34, 0, 0));
                        sp.sendSystemMessage(Component.literal("§8[Navicomputer] §7Coordinates reached. That's no moon... §fdrift west into the tractor beam§7 to be pulled aboard."));
                    } else {
                        com.pelvinor.world.dimension.PlanetTeleporter.travelTo(sp, target);
                    }
                } else if (!flying) {
                    // Interdicted: a non-flyer still lands at the target, while a pilot or copilot
                    // stays put. "deathstar" cannot reach this branch without flying, so target is
                    // non-null here.
                    com.pelvinor.world.dimension.PlanetTeleporter.travelTo(sp, target);
                }
                // A non-creative non-flyer who found a beacon loses one durability point per
                // request that gets past the early return, including an interdicted landing.
                // OFFHAND is passed only when beacon is the very same stack object as the off-hand
                // item, compared by reference. A beacon from the main hand or any other slot is
                // passed as MAINHAND.
                if (!flying && !sp.isCreative() && !beacon.isEmpty())
                    beacon.hurtAndBreak(1, sp, sp.getOffhandItem() == beacon
                            ? net.minecraft.world.entity.EquipmentSlot.OFFHAND : net.minecraft.world.entity.EquipmentSlot.MAINHAND);
            }));

        // Server → client: open the fast-travel screen.
        r.playToClient(OpenNavPayload.TYPE, OpenNavPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Opens the fast-travel screen on the client. The payload carries no fields.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.gui.FastTravelScreen.open();
        }));
        // Console actions: call your ship, fast travel, or board a ship you're near.
        r.playToServer(NavPayload.TYPE, NavPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The action string is matched exactly, and unknown actions fall to the empty default.
            // call_ship ignores arg, fast_travel hands arg to Nav.fastTravel, and both board
            // actions read arg as an entity id.
            switch (p.action()) {
                case "call_ship" -> com.pelvinor.world.Nav.callShip(sp);
                case "fast_travel" -> com.pelvinor.world.Nav.fastTravel(sp, p.arg());
                // Board a ship within reach; "board_walk" is passed on to the ship as a flag.
                case "board", "board_walk" -> {
                    // Boarding is tried only while the sender rides nothing. The entity must be a
                    // StarshipEntity whose bounding box, grown by 8 blocks on every side, contains
                    // the sender's eye position. The flag passed is true only for "board_walk".
                    if (sp.getVehicle() == null) {
                        net.minecraft.world.entity.Entity e = sp.level().getEntity(p.arg());
                        if (e instanceof com.pelvinor.entity.StarshipEntity ss
                                && ss.getBoundingBox().inflate(8).contains(sp.getEyePosition()))
                            ss.interactFrom(sp, p.action().equals("board_walk"));
                    }
                }
                default -> {}
            }
        }));

        // Server → client: open a citizen's conversation and trade panel.
        r.playToClient(OpenCitizenPayload.TYPE, OpenCitizenPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The whole payload, including the encoded offers, goes to CitizenScreen.open.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.gui.CitizenScreen.open(p);
        }));
        // Server → client: the hero skin chosen for an entity.
        r.playToClient(HeroPayload.TYPE, HeroPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() ->
                com.pelvinor.client.HeroSkins.set(p.entity(), p.hero())));
        // Client → server: a saga option (heroes on/off, scene joining, a chapter's hero pick).
        r.playToServer(SagaOptionPayload.TYPE, SagaOptionPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Keys are matched exactly, or by the "pick:" prefix. An unknown key changes nothing,
            // but the save, Heroes.update and resync below still run.
            ForceData d = ForceData.get(sp);
            String key = p.key(), v = p.value();
            // For "heroes" every value other than "on" turns the option off. Likewise for "scenes"
            // every value other than "join" turns scene joining off.
            if (key.equals("heroes")) {
                // "on" = play as the chapter's heroes
                d.setPlayAsHeroes(v.equals("on"));
            } else if (key.equals("scenes")) {
                d.setJoinScenes(v.equals("join"));
            } else if (key.startsWith("pick:")) {
                // pick one of this chapter's own heroes
                com.pelvinor.quest.FilmCampaign.Chapter ch =
                        com.pelvinor.quest.FilmCampaign.chapter(key.substring(5));
                // For "pick:ch1" the chapter id is "ch1", taken after the 5-character prefix. The
                // pick is stored only when that chapter exists and its heroes list contains the
                // value, and it is keyed by ch.id().
                if (ch != null && ch.heroes().contains(v)) d.setHeroPick(ch.id(), v);
            }
            // Save, Heroes.update and the ForceData resync run after every option message, whether
            // or not anything changed.
            d.save(sp);
            com.pelvinor.quest.Heroes.update(sp, d);
            PacketDistributor.sendToPlayer(sp, new ForceDataPayload(d.serializeNBT()));
        }));
        // Client → server: replay a chapter, or "stop" to end the replay.
        r.playToServer(ReplayPayload.TYPE, ReplayPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Only the exact string "stop" ends a replay. Every other string, including an empty
            // one, goes to Replays.start as a chapter id.
            if (p.chapter().equals("stop")) Replays.stop(sp);
            else Replays.start(sp, p.chapter());
        }));
        // Client → server: switch the campaign mode; progress is kept.
        r.playToServer(SagaModePayload.TYPE, SagaModePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // SagaMode.of turns the text into a mode. ForceData stores the mode's id, and the
            // player is told its title.
            SagaMode m = SagaMode.of(p.mode());
            ForceData d = ForceData.get(sp);
            // The order matters: the new mode is stored and saved before
            // CampaignDirector.onSagaModeChanged and Heroes.update read d. The chat message and
            // the resync come last.
            d.setSagaMode(m.id);
            d.save(sp);
            CampaignDirector.onSagaModeChanged(sp, d);
            Heroes.update(sp, d);
            sp.sendSystemMessage(Component.literal("§b[Holocron] §fCampaign: §e" + m.title
                    + "§f. Your progress is kept."));
            PacketDistributor.sendToPlayer(sp, new ForceDataPayload(d.serializeNBT()));
        }));
        // Client → server: a cinematic ended on this client.
        r.playToServer(SceneEndPayload.TYPE, SceneEndPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // One scene-end message is passed to three receivers in turn, pair scenes, then
                // the campaign director, then shared scenes, and each gets the same scene id.
                PairScenes.watcherDone(sp, p.id());
                CampaignDirector.sceneEnded(sp, p.id());
                SharedScenes.ended(sp, p.id());
            }
        }));
        // Server → client: galaxy control for the travel-risk map.
        r.playToClient(GalaxyStatePayload.TYPE, GalaxyStatePayload.STREAM_CODEC, (p, ctx) ->
                ctx.enqueueWork(() -> {
                    // The client map is cleared and then refilled, so each message is a full
                    // snapshot. A zone missing from the payload disappears from the client's map
                    // instead of keeping its old value.
                    com.pelvinor.space.TravelRisk.CONTROL.clear();
                    com.pelvinor.space.TravelRisk.CONTROL.putAll(p.control());
                }));
        // Server → client: open the arena operator's console.
        r.playToClient(OpenArenaPayload.TYPE, OpenArenaPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Opens the arena console screen with the console position, ladder and best values
            // from the payload.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.gui.ArenaScreen.open(p);
        }));
        // Client → server: an arena operator's action.
        r.playToServer(ArenaActionPayload.TYPE, ArenaActionPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The console position and action code are passed to ArenaModes.action as received.
            if (ctx.player() instanceof ServerPlayer sp)
                com.pelvinor.world.ArenaModes.action(sp, p.pos(), p.what());
        }));
        // Client → server: apply the gameplay settings.
        r.playToServer(SettingsPayload.TYPE, SettingsPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // All four setting values are handed to GameSettings.apply in one call, along with the
            // sending player.
            if (ctx.player() instanceof ServerPlayer sp) com.pelvinor.GameSettings.apply(sp, p);
        }));
        // Client → server: a one-time progress marker; only whitelisted keys are accepted.
        r.playToServer(ClientProgressPayload.TYPE, ClientProgressPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Set.of builds the accepted keys. Any other key is dropped before ForceData is read.
            if (!java.util.Set.of("codex_opened", "settings_opened").contains(p.key())) return;
            ForceData d = ForceData.get(sp);
            // The marker is written as 1, and saved, only while it reads 0. A repeated message
            // does nothing further, and any other stored value is left unchanged.
            if (d.getStoryProgress(p.key()) == 0) {
                d.recordStoryProgress(p.key(), 1);
                d.save(sp);
            }
        }));
        // Server → client: play a music sting.
        r.playToClient(MusicStingPayload.TYPE, MusicStingPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Plays the sting named in the payload; the send helper on MusicStingPayload produces
            // only "victory" or "defeat".
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.MusicDirector.sting(p.id());
        }));
        // Client → server: the choices that start the journey.
        r.playToServer(StartJourneyPayload.TYPE, StartJourneyPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The whole payload goes to Journey.start: planet, origin, difficulty, alignment, kit
            // flag, mode and era.
            if (ctx.player() instanceof ServerPlayer sp)
                com.pelvinor.force.Journey.start(sp, p);
        }));
        // Server → client: open a mission board.
        r.playToClient(OpenMissionsPayload.TYPE, OpenMissionsPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Opens the board screen with its position, board name and offer lines.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.gui.MissionBoardScreen.open(p);
        }));
        // Server → client: show a dialogue node.
        r.playToClient(DialoguePayload.TYPE, DialoguePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // Shows the node. The all-empty payload built by DialoguePayload.close also arrives
            // here.
            if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                com.pelvinor.client.gui.DialogueScreen.show(p);
        }));
        // Branching dialogue answers travel the wire as INDICES into the node's choice list.
        r.playToServer(DialogueChoicePayload.TYPE, DialogueChoicePayload.STREAM_CODEC, (p, ctx) ->
                ctx.enqueueWork(() -> {
                    // The dialogue and node ids travel with the index so that Dialogues.choose can
                    // find the choice list the index refers to.
                    if (ctx.player() instanceof ServerPlayer sp)
                        com.pelvinor.quest.Dialogues.choose(sp, p.dialogue(), p.node(),
                                p.choice());
                }));
        r.playToServer(MissionActionPayload.TYPE, MissionActionPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The board position and action code go to Missions.action. The codec allows -1 as an
            // action value.
            if (ctx.player() instanceof ServerPlayer sp)
                com.pelvinor.quest.Missions.action(sp, p.pos(), p.action());
        }));
        // Client -> server: learn a force skill, or "RESPEC".
        r.playToServer(SkillPayload.TYPE, SkillPayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ForceData d = ForceData.get(sp);
            // "RESPEC" is matched exactly, case included. respec returns whether it succeeded, and
            // both messages quote ForceData.RESPEC_COST.
            if ("RESPEC".equals(p.skill())) {
                if (d.respec()) sp.sendSystemMessage(
                        Component.literal("§b[Force] Your skills are unlearned. Points refunded (-" + ForceData.RESPEC_COST + " credits)."));
                else sp.sendSystemMessage(
                        Component.literal("§c[Force] Respec needs learned skills and " + ForceData.RESPEC_COST + " credits."));
            } else {
                // An unknown name makes Skill.byName give null, and nothing is learned. A false
                // result from learn also stays silent, so the player sees a message only on
                // success.
                Skill s = Skill.byName(p.skill());
                if (s != null && d.learn(s))
                    sp.sendSystemMessage(Component.literal("§b✦ Skill learned: §f" + s.label));
            }
            // Save and resync run after every skill message, whether it succeeded or not, so the
            // client always ends with the server's skill state.
            d.save(sp);
            PacketDistributor.sendToPlayer(sp, new ForceDataPayload(d.serializeNBT()));
        }));
        // Client → server: a trade with a citizen, handled by Trading.
        r.playToServer(TradePayload.TYPE, TradePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The entity id, good index, buy flag and count are handed to Trading.handle as
            // received.
            if (ctx.player() instanceof ServerPlayer sp) Trading.handle(sp, p);
        }));
        // Client → server: a dodge in the given strafe/forward direction.
        r.playToServer(DodgePayload.TYPE, DodgePayload.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The strafe and forward components go to Combat.dodge unchanged.
            if (ctx.player() instanceof ServerPlayer sp)
                com.pelvinor.combat.Combat.dodge(sp, p.strafe(), p.forward());
        }));
        // A companion's order menu: the server opens it, the client sends back the chosen order.
        r.playToClient(OpenCompanionPayload.TYPE, OpenCompanionPayload.STREAM_CODEC, (p, ctx) ->
                ctx.enqueueWork(() -> {
                    // Opens the order menu for the companion's entity id, showing its name and
                    // current order.
                    if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient())
                        com.pelvinor.client.gui.CompanionScreen.open(p);
                }));
        r.playToServer(CompanionOrderPayload.TYPE, CompanionOrderPayload.STREAM_CODEC, (p, ctx) ->
                ctx.enqueueWork(() -> {
                    // The chosen order and entity id go to Companions.command.
                    if (ctx.player() instanceof ServerPlayer sp)
                        com.pelvinor.entity.Companions.command(sp, p.entityId(), p.order());
                }));
    }

    // ── handlers ──────────────────────────────────────────────────────────

    private static void handleCastForce(CastForcePayload p, IPayloadContext ctx) {
        // The selected power is read when the work runs on the game thread, not when the packet
        // was sent. A selection change queued earlier therefore takes effect first.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp)
                Combat.cast(sp, ForceData.get(sp).getSelectedPower());
        });
    }

    private static void handleCycleForce(CycleForcePayload p, IPayloadContext ctx) {
        // forward sets the direction of the cycle. This handler neither saves nor resyncs
        // ForceData.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                ForceData.get(sp).cyclePower(p.forward());
            }
        });
    }

    private static void handleAttuneQuest(AttuneQuestPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // An id starting with "assist:" is an assist request for the quest named after
                // that 7-character prefix, so "assist:q7" gives "q7". Any other id is an attune
                // attempt, and a false result from attune produces the locked message.
                if (p.questId().startsWith("assist:")) {
                    QuestManager.assist(sp, p.questId().substring(7));
                } else if (!QuestManager.attune(sp, p.questId())) {
                    sp.sendSystemMessage(Component.literal("§c[Holocron] That trial is incomplete or locked."));
                }
                // The resync is sent in every case, so the client's quest view matches the outcome
                // whether the request succeeded or failed.
                PacketDistributor.sendToPlayer(sp, new ForceDataPayload(ForceData.get(sp).serializeNBT()));
            }
        });
    }

    /**
     * Does no work except reply with the current ForceData, so a client can call it at any time to
     * refresh its copy.
     */
    private static void handleDataRequest(RequestForceDataPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp)
                PacketDistributor.sendToPlayer(sp, new ForceDataPayload(ForceData.get(sp).serializeNBT()));
        });
    }

    // ── payloads ──────────────────────────────────────────────────────────

    public record CastForcePayload() implements CustomPacketPayload {
        /**
         * The id path "cast_force" is what identifies this message on the wire; each record below
         * has its own path under the same namespace.
         */
        public static final CustomPacketPayload.Type<CastForcePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "cast_force"));
        /**
         * StreamCodec.unit writes no bytes and always decodes to this one instance. The message
         * itself is the whole signal.
         */
        public static final StreamCodec<FriendlyByteBuf, CastForcePayload> STREAM_CODEC =
            StreamCodec.unit(new CastForcePayload());
        /**
         * type() returns the static TYPE, which ties every instance to the codec and handler
         * registered for that id.
         */
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: the powers-wheel sort, and a power to select (negative = none). */
    public record SelectPowerPayload(int power, int sort) implements CustomPacketPayload {
        public static final Type<SelectPowerPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("pelvinor", "select_power"));
        /**
         * power is sent plus one, so the none value -1 goes out as 0. A VarInt takes five bytes
         * for any negative int but one byte for 0. For example, power 3 is written as 4 and read
         * back as 3. sort is sent unchanged and wrapped later by the handler.
         */
        public static final StreamCodec<FriendlyByteBuf, SelectPowerPayload> STREAM_CODEC =
                StreamCodec.of((buf, p) -> { buf.writeVarInt(p.power() + 1); buf.writeVarInt(p.sort()); },
                        buf -> new SelectPowerPayload(buf.readVarInt() - 1, buf.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record CycleForcePayload(boolean forward) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CycleForcePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "cycle_force"));
        /**
         * One boolean carries the cycle direction.
         */
        public static final StreamCodec<FriendlyByteBuf, CycleForcePayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeBoolean(p.forward()),
                buf -> new CycleForcePayload(buf.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record AttuneQuestPayload(String questId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AttuneQuestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "attune_quest"));
        /**
         * Both sides cap questId at 64 characters. writeUtf throws on a longer string and readUtf
         * rejects one, so the two limits must stay equal, and the same rule applies to every
         * capped string below.
         */
        public static final StreamCodec<FriendlyByteBuf, AttuneQuestPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUtf(p.questId(), 64),
                buf -> new AttuneQuestPayload(buf.readUtf(64)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RequestForceDataPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RequestForceDataPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "request_force_data"));
        /**
         * Carries no data; see the unit codec note on CastForcePayload.
         */
        public static final StreamCodec<FriendlyByteBuf, RequestForceDataPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestForceDataPayload());
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ForceDataPayload(CompoundTag data) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ForceDataPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "force_data"));
        /**
         * The whole ForceData tag is written as NBT, with no size limit set here.
         */
        public static final StreamCodec<FriendlyByteBuf, ForceDataPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeNbt(p.data()),
                           buf -> new ForceDataPayload(buf.readNbt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: choose an origin species for the in-world character. */
    public record SelectSpeciesPayload(String species) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SelectSpeciesPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "select_species"));
        /**
         * Species names are capped at 24 characters on both sides.
         */
        public static final StreamCodec<FriendlyByteBuf, SelectSpeciesPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUtf(p.species(), 24),
                buf -> new SelectSpeciesPayload(buf.readUtf(24)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: a navigation console action. action: call_ship | fast_travel | board | board_walk. */
    public record NavPayload(String action, int arg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<NavPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "nav"));
        /**
         * The record fields are read directly. The 24-character cap fits all four action names,
         * the longest being "fast_travel" at 11.
         */
        public static final StreamCodec<FriendlyByteBuf, NavPayload> STREAM_CODEC =
                StreamCodec.of((buf, p) -> { buf.writeUtf(p.action, 24); buf.writeVarInt(p.arg); },
                        buf -> new NavPayload(buf.readUtf(24), buf.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open the fast-travel screen. */
    public record OpenNavPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenNavPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "open_nav"));
        /**
         * Carries no data; the message only opens the screen.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenNavPayload> STREAM_CODEC =
                StreamCodec.unit(new OpenNavPayload());
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: hyperspace-jump to a planet id, "deathstar", or "stage_current" for the
     *  current campaign step. */
    public record TravelPlanetPayload(String planet) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TravelPlanetPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "travel_planet"));
        /**
         * The cap of 24 characters covers "stage_current" and "deathstar" as well as planet ids.
         */
        public static final StreamCodec<FriendlyByteBuf, TravelPlanetPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUtf(p.planet(), 24),
                buf -> new TravelPlanetPayload(buf.readUtf(24)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Server → client: an entity's hero skin
    public record HeroPayload(int entity, String hero) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<HeroPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pelvinor", "hero"));
        /**
         * The entity id is a VarInt and the hero name is capped at 32 characters.
         */
        public static final StreamCodec<FriendlyByteBuf, HeroPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.entity); b.writeUtf(p.hero, 32); },
                        b -> new HeroPayload(b.readVarInt(), b.readUtf(32)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Client → server: a saga option key ("heroes", "scenes", "pick:<chapter>") and its value
    public record SagaOptionPayload(String key, String value) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SagaOptionPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pelvinor", "saga_option"));
        /**
         * The key may be up to 48 characters, so after "pick:" 43 remain for the chapter id. The
         * value is capped at 32.
         */
        public static final StreamCodec<FriendlyByteBuf, SagaOptionPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.key, 48); b.writeUtf(p.value, 32); },
                        b -> new SagaOptionPayload(b.readUtf(48), b.readUtf(32)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Client → server: replay a chapter, or "stop" to end the replay
    public record ReplayPayload(String chapter) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ReplayPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pelvinor", "replay"));
        /**
         * Chapter ids and "stop" share the 48-character cap.
         */
        public static final StreamCodec<FriendlyByteBuf, ReplayPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.chapter, 48),
                        b -> new ReplayPayload(b.readUtf(48)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Client → server: switch the campaign mode
    public record SagaModePayload(String mode) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SagaModePayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pelvinor", "saga_mode"));
        /**
         * The mode name is capped at 16 characters; SagaMode.of converts it on the server.
         */
        public static final StreamCodec<FriendlyByteBuf, SagaModePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.mode, 16),
                        b -> new SagaModePayload(b.readUtf(16)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Server → client: open or update the table game screen; one payload carries every view field.
    public record TablePayload(String game, int stake, String mine, String theirs, String hand,
            String handMove, String actions, String status, String result) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TablePayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pelvinor", "table"));
        /**
         * The nine fields are written in record order, with caps from 16 to 512 characters. The
         * reader repeats the same caps in the same order, so any change on one side must be
         * mirrored on the other or later fields are misread.
         */
        public static final StreamCodec<FriendlyByteBuf, TablePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.game(), 16); b.writeVarInt(p.stake());
                    b.writeUtf(p.mine(), 512); b.writeUtf(p.theirs(), 512); b.writeUtf(p.hand(), 256);
                    b.writeUtf(p.handMove(), 16); b.writeUtf(p.actions(), 128);
                    b.writeUtf(p.status(), 512); b.writeUtf(p.result(), 512); },
                    b -> new TablePayload(b.readUtf(16), b.readVarInt(), b.readUtf(512), b.readUtf(512),
                            b.readUtf(256), b.readUtf(16), b.readUtf(128), b.readUtf(512), b.readUtf(512)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Client → server: a move at the table game, with an integer argument
    public record TableMovePayload(String game, String move, int arg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TableMovePayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pelvinor", "table_move"));
        /**
         * Game and move are capped at 16 characters each, and arg is a VarInt.
         */
        public static final StreamCodec<FriendlyByteBuf, TableMovePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.game(), 16); b.writeUtf(p.move(), 16); b.writeVarInt(p.arg()); },
                    b -> new TableMovePayload(b.readUtf(16), b.readUtf(16), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Server → client: a cinematic shared by several players
    public record SharedScenePayload(String id, int members) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SharedScenePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "shared_scene"));
        /**
         * The scene id is capped at 64 characters, matching the other scene-id payloads, and the
         * member count is a VarInt.
         */
        public static final StreamCodec<FriendlyByteBuf, SharedScenePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.id(), 64); b.writeVarInt(p.members()); },
                        b -> new SharedScenePayload(b.readUtf(64), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Client → server: this player's vote to skip a shared scene
    public record SkipVotePayload(String id) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SkipVotePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "skip_vote"));
        public static final StreamCodec<FriendlyByteBuf, SkipVotePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.id(), 64),
                        b -> new SkipVotePayload(b.readUtf(64)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Server → client: the skip vote state (votes/needed + the outcome)
    public record SkipStatePayload(String id, int votes, int needed, boolean skip)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SkipStatePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "skip_state"));
        /**
         * Fields are written as id, votes, needed, skip and read back in that same order.
         */
        public static final StreamCodec<FriendlyByteBuf, SkipStatePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.id(), 64); b.writeVarInt(p.votes());
                    b.writeVarInt(p.needed()); b.writeBoolean(p.skip()); },
                    b -> new SkipStatePayload(b.readUtf(64), b.readVarInt(), b.readVarInt(), b.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: the player's current era. */
    public record EraPayload(String era) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<EraPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "era"));
        /**
         * The era name is capped at 24 characters.
         */
        public static final StreamCodec<FriendlyByteBuf, EraPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUtf(p.era(), 24),
                buf -> new EraPayload(buf.readUtf(24)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: a cinematic ended on this client. */
    public record SceneEndPayload(String id) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SceneEndPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "scene_end"));
        /**
         * The 64-character cap matches SharedScenePayload and PlayCutscenePayload, so any scene id
         * the server can send can also be sent back.
         */
        public static final StreamCodec<FriendlyByteBuf, SceneEndPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUtf(p.id(), 64),
                buf -> new SceneEndPayload(buf.readUtf(64)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: play a cutscene by id. */
    public record PlayCutscenePayload(String id) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PlayCutscenePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "play_cutscene"));
        /**
         * The cutscene id is capped at 64 characters.
         */
        public static final StreamCodec<FriendlyByteBuf, PlayCutscenePayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUtf(p.id(), 64),
                buf -> new PlayCutscenePayload(buf.readUtf(64)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: play an animation on an entity. */
    public record AnimPayload(int entityId, int anim) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AnimPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "anim"));
        /**
         * The entity id and the animation number are both VarInts.
         */
        public static final StreamCodec<FriendlyByteBuf, AnimPayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId()); b.writeVarInt(p.anim()); },
                b -> new AnimPayload(b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: hold the force-guard stance. */
    public record GuardPayload(boolean on) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GuardPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "guard"));
        /**
         * One boolean carries the guard state.
         */
        public static final StreamCodec<FriendlyByteBuf, GuardPayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeBoolean(p.on()), b -> new GuardPayload(b.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: cast a force power directly by ordinal. */
    public record QuickForcePayload(int power) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<QuickForcePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "quick_force"));
        /**
         * The ordinal is sent raw as a VarInt; the handler bounds-checks it against
         * ForcePowers.values().
         */
        public static final StreamCodec<FriendlyByteBuf, QuickForcePayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeVarInt(p.power()), b -> new QuickForcePayload(b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: rocket jetpack burst. */
    public record JetpackPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<JetpackPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "jetpack"));
        /**
         * Carries no data; the message is the burst request.
         */
        public static final StreamCodec<FriendlyByteBuf, JetpackPayload> STREAM_CODEC =
            StreamCodec.unit(new JetpackPayload());
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: choose a role. */
    public record SelectClassPayload(String role) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SelectClassPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "select_class"));
        /**
         * The role name is capped at 24 characters.
         */
        public static final StreamCodec<FriendlyByteBuf, SelectClassPayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeUtf(p.role(), 24), b -> new SelectClassPayload(b.readUtf(24)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: opens the role picker. */
    public record OpenClassScreenPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenClassScreenPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "open_class_screen"));
        /**
         * Carries no data; the message only opens the screen.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenClassScreenPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenClassScreenPayload());
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: hold/release the beam channel. */
    public record ChannelPayload(boolean on) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ChannelPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "force_channel"));
        /**
         * The id path is "force_channel", not "channel". One boolean carries the hold state.
         */
        public static final StreamCodec<FriendlyByteBuf, ChannelPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeBoolean(p.on()), b -> new ChannelPayload(b.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: the player's active beacons, tagged with their source. */
    public record BeaconsPayload(String source, List<com.pelvinor.quest.Beacons.Beacon> beacons)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BeaconsPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "beacons"));
        /**
         * writeCollection writes the element count first, and readList reads it back before the
         * elements. Each beacon is three doubles, four floats, an int color, a byte kind and a
         * label of up to 64 characters. The reader passes these values to the Beacon constructor
         * by position, so the constructor's argument order must match the write order.
         */
        public static final StreamCodec<FriendlyByteBuf, BeaconsPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> {
                    b.writeUtf(p.source(), 32);
                    b.writeCollection(p.beacons(), (bb, x) -> {
                        bb.writeDouble(x.x()); bb.writeDouble(x.y()); bb.writeDouble(x.z());
                        bb.writeFloat(x.fx()); bb.writeFloat(x.fy()); bb.writeFloat(x.fz());
                        bb.writeFloat(x.radius()); bb.writeInt(x.color());
                        bb.writeByte(x.kind()); bb.writeUtf(x.label(), 64);
                    });
                }, b -> new BeaconsPayload(b.readUtf(32),
                        b.readList(bb -> new com.pelvinor.quest.Beacons.Beacon(
                                bb.readDouble(), bb.readDouble(), bb.readDouble(),
                                bb.readFloat(), bb.readFloat(), bb.readFloat(), bb.readFloat(),
                                bb.readInt(), bb.readByte(), bb.readUtf(64)))));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: shield effect on an entity for a number of ticks. */
    public record ShieldFxPayload(int entityId, int ticks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ShieldFxPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "shield_fx"));
        /**
         * The entity id and the tick count are both VarInts.
         */
        public static final StreamCodec<FriendlyByteBuf, ShieldFxPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId()); b.writeVarInt(p.ticks()); },
                        b -> new ShieldFxPayload(b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: saber slice effect on an entity in the given color. */
    public record SaberSlicePayload(int entityId, int color) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SaberSlicePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "saber_slice"));
        /**
         * The color uses writeInt, a fixed four bytes. A color with its top byte set is a negative
         * int, and as a VarInt that would take five bytes.
         */
        public static final StreamCodec<FriendlyByteBuf, SaberSlicePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId()); b.writeInt(p.color()); },
                        b -> new SaberSlicePayload(b.readVarInt(), b.readInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: the ridden ship crashed with this impact. */
    public record ShipCrashPayload(float impact) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ShipCrashPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "ship_crash"));
        /**
         * The impact is a single float, taken as reported by the client.
         */
        public static final StreamCodec<FriendlyByteBuf, ShipCrashPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeFloat(p.impact()), b -> new ShipCrashPayload(b.readFloat()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: choose a saber form by name. */
    public record SelectFormPayload(String form) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SelectFormPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "select_form"));
        /**
         * The form name is capped at 24 characters and must match a SaberForm constant exactly.
         */
        public static final StreamCodec<FriendlyByteBuf, SelectFormPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.form(), 24), b -> new SelectFormPayload(b.readUtf(24)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: fire the ridden ship's weapons, heavy or not. */
    public record FireShipPayload(boolean heavy) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<FireShipPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "fire_ship"));
        /**
         * One boolean selects heavy or primary fire.
         */
        public static final StreamCodec<FriendlyByteBuf, FireShipPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeBoolean(p.heavy()), b -> new FireShipPayload(b.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: fire the weapon of the mount the player rides. */
    public record FireMountPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<FireMountPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "fire_mount"));
        /**
         * Carries no data; the server uses whatever mount the sender rides.
         */
        public static final StreamCodec<FriendlyByteBuf, FireMountPayload> STREAM_CODEC =
                StreamCodec.unit(new FireMountPayload());
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open a citizen's conversation and trade panel, with encoded trade offers. */
    public record OpenCitizenPayload(int entityId, String name, String profession, String greeting,
            String lore, String rumor, List<String> offers) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenCitizenPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "open_citizen"));
        /**
         * The strings here use writeUtf's default cap of 32767 characters. offers is a
         * count-prefixed list of encoded strings.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenCitizenPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId()); b.writeUtf(p.name()); b.writeUtf(p.profession());
                        b.writeUtf(p.greeting()); b.writeUtf(p.lore()); b.writeUtf(p.rumor());
                        b.writeCollection(p.offers(), (bb, s) -> bb.writeUtf(s)); },
                        b -> new OpenCitizenPayload(b.readVarInt(), b.readUtf(), b.readUtf(), b.readUtf(), b.readUtf(), b.readUtf(),
                                b.readList(bb -> bb.readUtf())));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Builds the panel for one citizen as seen by player p. Offers are the citizen's offers
         * encoded for p. The greeting is p's alignment prefix followed by a line based on species
         * and profession. The rumor depends on the citizen's planet and p's ForceData. The
         * citizen's RandomSource is drawn from for the greeting first and then for the lore.
         */
        public static OpenCitizenPayload of(com.pelvinor.entity.CitizenEntity c, ServerPlayer p) {
            net.minecraft.util.RandomSource r = c.getRandom();
            List<String> offers = com.pelvinor.economy.Trading.encode(
                    com.pelvinor.economy.Trading.offersFor(c), p);
            return new OpenCitizenPayload(c.getId(), c.displayName(), c.profession().label,
                    com.pelvinor.force.Alignment.greetingPrefix(com.pelvinor.force.ForceData.get(p))
                            + com.pelvinor.economy.PlanetLore.greeting(c.species(), c.profession(), r),
                    com.pelvinor.economy.PlanetLore.lore(c.planet(), r),
                    com.pelvinor.quest.PlanetTales.rumor(c.planet(),
                            com.pelvinor.force.ForceData.get(p)), offers);
        }
    }

    /** Client → server: buy or sell a citizen's good by index, a number of times. */
    public record TradePayload(int entityId, int goodIndex, boolean buy, int times) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TradePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "trade"));
        /**
         * Fields are written as entity id, good index, buy flag and count, and read back in that
         * order.
         */
        public static final StreamCodec<FriendlyByteBuf, TradePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId()); b.writeVarInt(p.goodIndex());
                        b.writeBoolean(p.buy()); b.writeVarInt(p.times()); },
                        b -> new TradePayload(b.readVarInt(), b.readVarInt(), b.readBoolean(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: a dodge in the given strafe/forward direction. */
    public record DodgePayload(float strafe, float forward) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DodgePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "dodge"));
        /**
         * Two floats, strafe then forward.
         */
        public static final StreamCodec<FriendlyByteBuf, DodgePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeFloat(p.strafe()); b.writeFloat(p.forward()); },
                        b -> new DodgePayload(b.readFloat(), b.readFloat()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open a companion's order menu. */
    public record OpenCompanionPayload(int entityId, String name, String order) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenCompanionPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "open_companion"));
        /**
         * The name uses the default cap, while the order is capped at 16 characters, matching
         * CompanionOrderPayload.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenCompanionPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId()); b.writeUtf(p.name()); b.writeUtf(p.order(), 16); },
                        b -> new OpenCompanionPayload(b.readVarInt(), b.readUtf(), b.readUtf(16)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: an order picked in the companion menu. */
    public record CompanionOrderPayload(int entityId, String order) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CompanionOrderPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "companion_order"));
        /**
         * The entity id is sent plus one, so -1 goes out as the one-byte 0. For example, id 41 is
         * written as 42 and read back as 41.
         */
        public static final StreamCodec<FriendlyByteBuf, CompanionOrderPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId() + 1); b.writeUtf(p.order(), 16); },
                        b -> new CompanionOrderPayload(b.readVarInt() - 1, b.readUtf(16)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: galaxy control per zone. */
    public record GalaxyStatePayload(Map<String, Integer> control) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GalaxyStatePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "galaxy_state"));
        /**
         * writeMap writes the entry count, then each key as a string and each value as a VarInt.
         */
        public static final StreamCodec<FriendlyByteBuf, GalaxyStatePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeMap(p.control(), (bb, k) -> bb.writeUtf(k), (bb, v) -> bb.writeVarInt(v)),
                        b -> new GalaxyStatePayload(b.readMap(bb -> bb.readUtf(), bb -> bb.readVarInt())));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open an arena's operator console with its state. */
    public record OpenArenaPayload(net.minecraft.core.BlockPos pos, int ladder, int best) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenArenaPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "open_arena"));
        /**
         * The position is followed by the ladder and best values as VarInts.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenArenaPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeBlockPos(p.pos()); b.writeVarInt(p.ladder()); b.writeVarInt(p.best()); },
                        b -> new OpenArenaPayload(b.readBlockPos(), b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: an arena operator's action at the console's position. */
    public record ArenaActionPayload(net.minecraft.core.BlockPos pos, int what) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ArenaActionPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "arena_action"));
        /**
         * The console position and the action code.
         */
        public static final StreamCodec<FriendlyByteBuf, ArenaActionPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeBlockPos(p.pos()); b.writeVarInt(p.what()); },
                        b -> new ArenaActionPayload(b.readBlockPos(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: the gameplay settings, applied by GameSettings. */
    public record SettingsPayload(float difficulty, float spawnRate, float eventRate,
                                  float thirstRate) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SettingsPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "settings"));
        /**
         * Four floats in fixed order: difficulty, spawn rate, event rate and thirst rate, for 16
         * bytes in all.
         */
        public static final StreamCodec<FriendlyByteBuf, SettingsPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeFloat(p.difficulty()); b.writeFloat(p.spawnRate());
                        b.writeFloat(p.eventRate()); b.writeFloat(p.thirstRate()); },
                        b -> new SettingsPayload(b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: a progress marker; the handler accepts only whitelisted keys and marks
     *  each only if unmarked. */
    public record ClientProgressPayload(String key) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ClientProgressPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "client_progress"));
        /**
         * Keys are capped at 32 characters, which covers both keys the handler accepts.
         */
        public static final StreamCodec<FriendlyByteBuf, ClientProgressPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.key(), 32), b -> new ClientProgressPayload(b.readUtf(32)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: play a music sting ("victory" or "defeat"). */
    public record MusicStingPayload(String id) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MusicStingPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "music_sting"));
        public static final StreamCodec<FriendlyByteBuf, MusicStingPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.id(), 24), b -> new MusicStingPayload(b.readUtf(24)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
        /**
         * win set to true sends "victory", and false sends "defeat", to that one player.
         */
        public static void send(ServerPlayer p, boolean win) {
            PacketDistributor.sendToPlayer(p, new MusicStingPayload(win ? "victory" : "defeat"));
        }
    }

    /** Client → server: the choices that start the journey. */
    public record StartJourneyPayload(String planet, String origin, float difficulty, int alignment,
            boolean kit, String mode, String era) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StartJourneyPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "start_journey"));
        /**
         * alignment is sent plus 100, so values down to -100 stay non-negative on the wire. For
         * example, -40 is written as 60 and read back as -40. The four strings are capped at 24,
         * 24, 16 and 24 characters on both sides.
         */
        public static final StreamCodec<FriendlyByteBuf, StartJourneyPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.planet(), 24); b.writeUtf(p.origin(), 24);
                        b.writeFloat(p.difficulty()); b.writeVarInt(p.alignment() + 100);
                        b.writeBoolean(p.kit());
                        b.writeUtf(p.mode(), 16); b.writeUtf(p.era(), 24); },
                        b -> new StartJourneyPayload(b.readUtf(24), b.readUtf(24), b.readFloat(),
                                b.readVarInt() - 100, b.readBoolean(), b.readUtf(16), b.readUtf(24)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server → client: open a mission board with its offers as display lines. */
    public record OpenMissionsPayload(net.minecraft.core.BlockPos pos, String board, List<String> offers)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenMissionsPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "open_missions"));
        /**
         * The board name is capped at 24 characters. offers is a count-prefixed list of uncapped
         * strings.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenMissionsPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeBlockPos(p.pos()); b.writeUtf(p.board(), 24);
                        b.writeCollection(p.offers(), (bb, s) -> bb.writeUtf(s)); },
                        b -> new OpenMissionsPayload(b.readBlockPos(), b.readUtf(24), b.readList(bb -> bb.readUtf())));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Server → client: show one dialogue node's text with its choices; {@link #close()} builds
     * the all-empty payload that closes the panel.
     */
    public record DialoguePayload(String dialogue, String node, String speaker, int color,
                                  String portrait, int u, int v, int size, int texW, String text,
                                  List<String> choices, List<String> tags) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DialoguePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "dialogue"));
        /**
         * text may be up to 4096 characters, and the other strings use the default cap. choices
         * and tags are two count-prefixed lists, written and read in that order.
         */
        public static final StreamCodec<FriendlyByteBuf, DialoguePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.dialogue()); b.writeUtf(p.node());
                        b.writeUtf(p.speaker()); b.writeInt(p.color()); b.writeUtf(p.portrait());
                        b.writeVarInt(p.u()); b.writeVarInt(p.v()); b.writeVarInt(p.size());
                        b.writeVarInt(p.texW()); b.writeUtf(p.text(), 4096);
                        b.writeCollection(p.choices(), (bb, s) -> bb.writeUtf(s));
                        b.writeCollection(p.tags(), (bb, s) -> bb.writeUtf(s)); },
                        b -> new DialoguePayload(b.readUtf(), b.readUtf(), b.readUtf(), b.readInt(),
                                b.readUtf(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                                b.readUtf(4096), b.readList(bb -> bb.readUtf()), b.readList(bb -> bb.readUtf())));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
        /** The close signal: every field empty. */
        public static DialoguePayload close() {
            return new DialoguePayload("", "", "", 0, "", 0, 0, 0, 0, "", List.of(), List.of());
        }
    }

    /** Client → server: a dialogue pick by choice index. */
    public record DialogueChoicePayload(String dialogue, String node, int choice) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DialogueChoicePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "dialogue_choice"));
        /**
         * choice is sent plus one, so -1 goes out as 0 in a single byte. For example, choice 2 is
         * written as 3 and read back as 2.
         */
        public static final StreamCodec<FriendlyByteBuf, DialogueChoicePayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.dialogue()); b.writeUtf(p.node()); b.writeVarInt(p.choice() + 1); },
                        b -> new DialogueChoicePayload(b.readUtf(), b.readUtf(), b.readVarInt() - 1));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: an action on a mission board. */
    public record MissionActionPayload(net.minecraft.core.BlockPos pos, int action) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MissionActionPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "mission_action"));
        /**
         * action is offset by one in the same way as the dialogue choice, so -1 costs one byte
         * instead of five.
         */
        public static final StreamCodec<FriendlyByteBuf, MissionActionPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> { b.writeBlockPos(p.pos()); b.writeVarInt(p.action() + 1); },
                        b -> new MissionActionPayload(b.readBlockPos(), b.readVarInt() - 1));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client → server: learn a force skill, or "RESPEC" to unlearn them all. */
    public record SkillPayload(String skill) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SkillPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pelvinor", "skill"));
        /**
         * The skill name is capped at 32 characters, which covers "RESPEC".
         */
        public static final StreamCodec<FriendlyByteBuf, SkillPayload> STREAM_CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.skill(), 32), b -> new SkillPayload(b.readUtf(32)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
