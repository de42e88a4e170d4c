package com.pelvinor.quest;
import com.pelvinor.combat.Combat;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.ShipCorridor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

	// Otoh Gunga domes: x, z, radius
	private static final int[][] GUNGAN_DOMES = {
			{0, 0, 8}, {-13, 4, 5}, {12, -5, 5}, {5, 13, 4}, {-7, -11, 4}
	};
	private static final int GUNGAN_LAKE = 20;

	private static final Map<UUID, long[]> RINGS = new HashMap<>(); // centre x/y/z plus two counters

	// the Otoh Gunga centre built for this player, or null if none
	public static BlockPos devGunganCentre(ServerPlayer p) {
		long[] r = RINGS.get(p.getUUID());
		return r == null ? null : new BlockPos((int) r[0], (int) r[1], (int) r[2]);
	}

	// =======================================================================
	//  ESCORT GAUNTLETS (advance via spawn waves)
	// =======================================================================

	private record Gauntlet(ShipCorridor ship, String chapter,
							List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
							int wave, long since, List<Mob> alive, String doneKey, ResourceKey<Level> dest,
							Consumer<ServerPlayer> after, boolean waitIntro) {
		Gauntlet(ShipCorridor s, String c, List<List<Supplier<? extends EntityType<? extends Mob>>>> w,
				  int wave, long since, List<Mob> alive, String done, ResourceKey<Level> dest) {
			this(s, c, w, wave, since, alive, done, dest, null, false);
		}

		Gauntlet(ShipCorridor s, String c, List<List<Supplier<? extends EntityType<? extends Mob>>>> w,
				  int wave, long since, List<Mob> alive, String done, ResourceKey<Level> dest,
				  Consumer<ServerPlayer> after) {
			this(s, c, w, wave, since, alive, done, dest, after, false);
		}
	}

	private static final Map<UUID, Gauntlet> GAUNTLETS = new HashMap<>();
	private static final Set<UUID> INTRO_DONE = new HashSet<>(); // players whose intro dialogue has finished

	// where the waypoint marker points
	private static Vec3 waypointAt;

	private static String sceneTag = "";

	private static void tickGauntlets(MinecraftServer server) {
		ServerLevel space = server.getLevel(ModDimensions.SPACE);
		if (space == null) { GAUNTLETS.clear(); return; }
		Iterator<Map.Entry<UUID, Gauntlet>> it = GAUNTLETS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, Gauntlet> e = it.next();
			ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
			Gauntlet g = e.getValue();
			// Leaving space, dying or logging out abandons the gauntlet: the scene is cleared and
			// its progress reset, then re-recorded with a game-time stamp about 85 seconds (6000 -
			// 900 ticks) in the past, floored at 1.
			if (p == null || !p.isAlive() || p.level() != space) { cleanup(space, g.chapter()); if (p != null) { ForceData pd = ForceData.get(p); pd.resetProgress("scene_" + g.chapter()); pd.recordStoryProgress("scene_" + g.chapter(), (int) Math.max(1, space.getGameTime() - 6000 + 900)); pd.save(p); } it.remove(); continue; }
			g.alive().removeIf(m -> !m.isAlive());
			long now = space.getGameTime();
			sceneTag = "swm_" + g.chapter();

			// Naboo opener: dioxis gas and sparks at the blast door while the first wave waits
			if (g.wave() == 0 && "ep1_naboo".equals(g.chapter())) {
				Vec3 st = g.ship().start(), dr = g.ship().door();
				space.sendParticles(ParticleTypes.SNEEZE, st.x, st.y + 2.5, st.z, 12, 3.0, 1.5, 3.0, 0.01);
				space.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, st.x, st.y + 1.0, st.z, 4, 2.5, 0.8, 2.5, 0.005);
				space.sendParticles(ParticleTypes.LAVA, dr.x - 0.5, dr.y + 2.0, dr.z, 8, 0.2, 1.2, 1.2, 0.02);
			}
			if (g.waitIntro()) {
				// INTRO_DONE is consumed here, so one finished intro releases one gauntlet; after
				// 240 ticks (about 12 seconds) the wait ends anyway. Rebuilding with now as since
				// restarts the wave timer from the moment the intro ends.
				if (INTRO_DONE.remove(p.getUUID()) || now - g.since() > 240) {
					e.setValue(g = new Gauntlet(g.ship(), g.chapter(), g.waves(), g.wave(), now, g.alive(), g.doneKey(), g.dest(), g.after(), false));
				}
				// While waiting for the intro nothing else runs for this player: no waves, no
				// chasing, no exit check.
				continue;
			}
			if (g.wave() == 0 && "ep1_naboo".equals(g.chapter())) {
				long gt = now - g.since();
				// The window is 10 ticks wide, so these lines are sent on each of those ticks, not
				// once.
				if (gt >= 10 && gt < 20) { // the briefing, sent between ticks 10 and 20 of the first wave
					for (ServerPlayer m : Party.around(p)) {
						m.sendSystemMessage(Component.literal("§c[Viceroy Gunray] §7\"The negotiations are over! Flood the conference room with dioxis — and send in the battle droids!\""));
						m.sendSystemMessage(Component.literal("§a[Qui-Gon Jinn] §f\"Dioxis gas — hold your breath! Stand back, they're cutting through the blast door!\""));
					}
					title(p, "DIOXIS GAS", "Ready your weapon — droids at the blast door!");
				}
			}
			// enemies keep chasing the player
			if (!g.alive().isEmpty()) {
				for (Mob m : g.alive()) {
					if (m.getTarget() == null || !m.getTarget().isAlive()) m.setTarget(p);
					if (m.distanceToSqr(p) > 25.0) m.getNavigation().moveTo(p, 1.15);
				}
				// allies engage the first living droid
				for (Mob ally : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48.0),
						m -> m.getTags().contains("swm_ally_quigon"))) {
					// Index 0 is safe here because the list was just checked as non-empty after
					// dead mobs were removed.
					ally.setTarget(g.alive().get(0));
				}
			}
			boolean clear = g.alive().isEmpty();
			// A wave spawns only once the previous one is dead and a delay has passed since the
			// last change: 40 ticks before the first wave, 20 before the rest.
			if (g.wave() < g.waves().size() && clear && now - g.since() > (g.wave() == 0 ? 40 : 20)) {
				if (g.wave() == 0) {
					g.ship().breach(space);
					// blast the door open
					space.sendParticles(ParticleTypes.EXPLOSION_EMITTER, g.ship().door().x - 1.0, g.ship().door().y + 2.0, g.ship().door().z, 1, 0, 0, 0, 0);
					space.playSound(null, BlockPos.containing(g.ship().door()), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0f, 0.8f);
					if ("ep1_naboo".equals(g.chapter())) {
						for (ServerPlayer m : Party.around(p)) m.sendSystemMessage(Component.literal("§e[OOM-9] §f\"Corridor breached! Roger, roger — open fire!\""));
						title(p, "AMBUSH!", "Cut through the Battle Droids!");
					}
				} else if (g.wave() == 1 && "ep1_naboo".equals(g.chapter())) {
					// second wave: Droidekas
					for (ServerPlayer m : Party.around(p)) {
						m.sendSystemMessage(Component.literal("§c[Viceroy Gunray] §7\"They're still alive?! Send in the Droidekas!\""));
						m.sendSystemMessage(Component.literal("§a[Qui-Gon Jinn] §f\"Destroyer droids! Deflect their bolts or strike while they unroll — then push for the hangar bay!\""));
					}
					title(p, "DROIDEKAS!", "Defeat the Destroyer Droids, then head for the Hangar Bay");
				}
				List<Supplier<? extends EntityType<? extends Mob>>> wave = new ArrayList<>(g.waves().get(g.wave()));
				// One extra copy of the wave's first mob per party member beyond the first; a
				// party of 3 adds two. An empty wave list would fail on get(0).
				for (int i = 1; i < Party.around(p).size(); i++) wave.add(wave.get(0)); // bigger party = bigger wave
				for (Supplier<? extends EntityType<? extends Mob>> s : wave) {
					Mob m = spawn(space, s.get(), g.ship().door().add(1.0 + space.random.nextDouble() * 3.0, 0,
							(space.random.nextDouble() - 0.5) * 4.0), MobSpawnType.EVENT);
					if (m != null) {
						AttributeInstance fr = m.getAttribute(Attributes.FOLLOW_RANGE);
						// Raised follow range keeps spawned mobs tracking players anywhere in the
						// corridor.
						if (fr != null) fr.setBaseValue(64.0);
						m.setTarget(p);
						m.getNavigation().moveTo(p, 1.15);
						g.alive().add(m);
					}
				}
				// allies muster on the new assault wave
				if (!g.alive().isEmpty()) {
					for (Mob ally : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48.0),
							m -> m.getTags().contains("swm_ally_quigon"))) {
						ally.setTarget(g.alive().get(0));
					}
				}
				// brief invulnerability for the party as the wave arrives
				for (ServerPlayer m : Party.around(p)) Combat.grantUntouchable(m, 100);
				// The four-argument-plus-after constructor sets waitIntro false, so a rebuilt
				// gauntlet never waits for the intro again.
				g = new Gauntlet(g.ship(), g.chapter(), g.waves(), g.wave() + 1, now, g.alive(), g.doneKey(), g.dest(), g.after());
				e.setValue(g);
				// wave has already been incremented, so this fires right after the final wave
				// spawns.
				if (g.wave() == g.waves().size()) p.displayClientMessage(Component.literal("§eLast wave! §7Defeat the droids or push east to the Hangar Bay!"), true);
			}
			// all waves spawned and cleared (Naboo lets the player run past the last wave): open the exit
			if (g.wave() >= g.waves().size() && (g.alive().isEmpty() || "ep1_naboo".equals(g.chapter()))) {
				g.ship().exitDoor(space, true);
				Vec3 ex = g.ship().exit();
				space.sendParticles(ParticleTypes.END_ROD, ex.x, ex.y + 1.5, ex.z, 8, 0.8, 1.2, 0.8, 0.02);
				int dist = (int) Math.round(p.position().distanceTo(ex));
				p.displayClientMessage(Component.literal("§aHangar Bay Open! §e➔ Board the Landing Craft (" + dist + "m east)"), true);
				// party reaches the exit: record progress and move on
				if (dist < 4.5) {
					List<ServerPlayer> party = Party.around(p);
					for (ServerPlayer m : party) {
						ForceData md = ForceData.get(m);
						md.recordStoryProgress(g.doneKey(), 1);
						md.save(m);
						if ("ep1_naboo".equals(g.chapter())) m.sendSystemMessage(Component.literal("§a[Qui-Gon Jinn] §f\"Into the landing ship! The Federation is dropping its invasion force into Naboo's swamps — we'll warn the Queen from the surface!\""));
					}
					cleanup(space, g.chapter());
					// With a destination the party is teleported; otherwise only ep3_rescue has a
					// follow-up here.
					if (g.dest() != null) for (ServerPlayer m : party) PlanetTeleporter.travelTo(m, g.dest());
					else if (g.chapter().equals("ep3_rescue")) handFinale(p, space, g.ship()); // no destination: the rescue ends in the finale
					// Copies into effectively final locals for the lambda, since g and p are
					// reassigned in the loop; the callback is deferred through later.
					if (g.after() != null) { Gauntlet done = g; ServerPlayer pp = p; later(() -> done.after().accept(pp)); }
					// Removing through the iterator avoids a concurrent modification of GAUNTLETS
					// during iteration.
					it.remove();
				}
			}
		}
	}

	// =======================================================================
	//  OTOH GUNGA (Ep. I)
	// =======================================================================

	// position of the k-th light ring along the canal route
	private static BlockPos ringPos(BlockPos c, int k) {
		// Rings step 10 blocks east from x+16, rise 2 to 4 blocks cycling every three, and
		// alternate z+6 and z-6; k = 4 gives offset (56, 3, 6).
		return c.offset(16 + k * 10, 2 + (k % 3), k % 2 == 0 ? 6 : -6);
	}

	// where the canal route starts
	private static Vec3 bongoStart(BlockPos c) {
		return Vec3.atBottomCenterOf(c.offset(11, 3, 3));
	}

	// finds the deepest water near the player by sampling 12 directions in growing rings
	private static BlockPos gunganLake(ServerLevel l, ServerPlayer p) {
		BlockPos best = null;
		int bestDepth = 0;
		// Radii 24, 36, 48, 60, 72 are sampled, and the search stops early once a column of 12 or
		// more water blocks is found.
		for (int r = 24; r <= 72 && bestDepth < 12; r += 12) {
			for (int oct = 0; oct < 12; oct++) {
				double ang = oct * Math.PI / 6;
				BlockPos surf = Build.surface(l, (int) Math.floor(p.getX() + Math.cos(ang) * r),
						(int) Math.floor(p.getZ() + Math.sin(ang) * r));
				int depth = 0;
				BlockPos q = surf.below();
				// Depth is capped at 20 so a deep ocean column cannot loop without bound.
				while (depth < 20 && l.getFluidState(q).is(FluidTags.WATER)) { depth++; q = q.below(); }
				// Strictly greater keeps the first column found at the best depth.
				if (depth > bestDepth) { bestDepth = depth; best = surf; }
			}
		}
		// Fewer than 4 water blocks counts as no lake.
		return bestDepth >= 4 ? best : ground(l, ahead(p, 24)); // flat-map fallback: build on dry land
	}

	private static void otohGunga(ServerPlayer p, ServerLevel l) {
		BlockPos top = gunganLake(l, p);
		// The city centre sits 14 blocks below the found surface block, so the domes are
		// underwater when the lake is deep enough.
		BlockPos c = top.below(14);
		Build b = new Build(l, c);
		// Relative height, e.g. top at y=63 and centre at y=49 gives surf = 13.
		int surf = top.getY() - 1 - c.getY();                       // height of the water surface above the centre
		for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) {
			// Only columns inside a radius-20 disc (20 squared = 400) are filled, matching
			// GUNGAN_LAKE.
			if (x * x + z * z > 400) continue;
			// Water is capped at the lower of the lake surface and the local ground, so it does
			// not rise above nearby banks.
			int colTop = Math.min(surf, Build.surface(l, c.getX() + x, c.getZ() + z).getY() - 1 - c.getY());
			b.set(x, -1, z, Blocks.SAND);
			// Existing water sources are left alone to avoid needless block updates.
			for (int y = 0; y <= colTop; y++) if (!b.get(x, y, z).getFluidState().isSourceOfType(Fluids.WATER)) b.set(x, y, z, Blocks.WATER);
		}
		// canal route from the start through each ring and on past the last one
		List<Vec3> route = new ArrayList<>();
		route.add(bongoStart(c));
		for (int k = 0; k < 6; k++) route.add(Vec3.atCenterOf(ringPos(c, k)));
		// The route continues 8 blocks past the last ring so the canal extends beyond it.
		route.add(Vec3.atCenterOf(ringPos(c, 5)).add(8, 0, 0));
		// Each consecutive pair of points is carved as one segment, with bed one below the centre
		// and water up to the lake surface.
		for (int i = 0; i + 1 < route.size(); i++) canal(l, route.get(i), route.get(i + 1), 4.5, c.getY() - 1, top.getY() - 1);
		// domes: glass shell, prismarine floor rings, sea lanterns top and bottom
		for (int[] d : GUNGAN_DOMES) {
			b.dome(d[0], 0, d[1], d[2], Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS), true);
			b.cyl(d[0], d[1], 0, 0, d[2], Build.s(Blocks.PRISMARINE_BRICKS), false);
			// Radius is floored at 1 so the smallest domes still get an inner ring.
			b.cyl(d[0], d[1], 0, 0, Math.max(1, d[2] - 2), Build.s(Blocks.DARK_PRISMARINE), false);
			b.set(d[0], d[2] - 1, d[1], Blocks.SEA_LANTERN);
			b.set(d[0], 0, d[1], Blocks.SEA_LANTERN);
		}
		// ring of sea lanterns at the surface around the centre
		for (int i = 0; i < 8; i++) {
			double an = i * Math.PI / 4;
			b.set((int) Math.round(Math.cos(an) * 4), surf, (int) Math.round(Math.sin(an) * 4), Blocks.SEA_LANTERN);
		}
		b.box(-2, 1, 2, 2, 1, 5, Build.s(Blocks.DARK_PRISMARINE));
		b.set(-2, 2, 4, Blocks.SEA_LANTERN);
		b.set(2, 2, 4, Blocks.SEA_LANTERN);
		// Boss Nass, glowing so he can be found
		Mob nass = actor(l, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(0, 2, 3)), 180);
		if (nass instanceof CitizenEntity nn) {
			nn.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
			nn.setCustomName(Component.literal("§6Boss Nass"));
			nn.addTag("swm_boss_nass");
			nn.addEffect(new MobEffectInstance(MobEffects.GLOWING, 12000, 0, false, false));
		}
		Mob jj = actor(l, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(-2, 1, -1)), 150);
		if (jj instanceof CitizenEntity j) {
			j.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
			j.setCustomName(Component.literal("§6Jar Jar Binks"));
		}
		// Captain Tarpals
		Mob tarpals = actor(l, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(2, 1, 1)), 200);
		if (tarpals instanceof CitizenEntity t2) {
			t2.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
			t2.setCustomName(Component.literal("§bCaptain Tarpals"));
		}
		// a ring of sea lanterns at each waypoint along the canal
		for (int k = 0; k < 6; k++) {
			BlockPos rc = ringPos(c, k);
			Build rb = new Build(l, rc);
			for (int oct = 0; oct < 12; oct++) {
				double an = oct * Math.PI / 6;
				rb.set(0, (int) Math.round(Math.sin(an) * 3), (int) Math.round(Math.cos(an) * 3), Blocks.SEA_LANTERN);
			}
		}
		// The last two slots are the counters, reset to zero whenever the city is rebuilt for this
		// player.
		RINGS.put(p.getUUID(), new long[]{c.getX(), c.getY(), c.getZ(), 0, 0});
		// party-wide: water breathing, dolphin's grace and Jar Jar's directions
		for (ServerPlayer m : Party.around(p)) {
			m.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 12000, 0, false, true));
			m.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 12000, 0, false, true));
			m.sendSystemMessage(Component.literal("§6[Jar Jar Binks] §f\"Mesa take yousa to Otoh Gunga! Swim down to da big bubble - yousa just push right through da wall!\" §7(Water breathing is on. Follow the beam of light down to Boss Nass.)"));
		}
		// The waypoint is a single shared static, so the most recent build overwrites it for
		// everyone.
		waypointAt = Vec3.atBottomCenterOf(c.offset(0, 2, 3));
	}

	// carve a water channel of radius rad along segment a-b: sand bed, water up to the surface, air above
	private static void canal(ServerLevel l, Vec3 a, Vec3 b, double rad, int bed, int surf) {
		double dx = b.x - a.x, dz = b.z - a.z, len2 = dx * dx + dz * dz;
		int R = (int) Math.ceil(rad);
		int x0 = (int) Math.floor(Math.min(a.x, b.x)) - R, x1 = (int) Math.ceil(Math.max(a.x, b.x)) + R;
		int z0 = (int) Math.floor(Math.min(a.z, b.z)) - R, z1 = (int) Math.ceil(Math.max(a.z, b.z)) + R;
		for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
			// t is the projection of the block centre onto the segment, clamped to 0..1; a
			// zero-length segment uses point a, which makes the canal a disc.
			double t = len2 < 1e-6 ? 0 : Math.max(0, Math.min(1, ((x + 0.5 - a.x) * dx + (z + 0.5 - a.z) * dz) / len2));
			double ex = a.x + dx * t - (x + 0.5), ez = a.z + dz * t - (z + 0.5);
			if (ex * ex + ez * ez > rad * rad) continue;
			int groundTop = Build.surface(l, x, z).getY();
			// Water reaches at least 6 blocks above the bed unless that would pass the lake
			// surface.
			int lim = Math.min(surf, Math.max(groundTop - 1, bed + 6)); // water up to the lake level or just under the banks, whichever is lower
			// Clears up to 16 blocks above the surface so the canal is open to the sky.
			for (int y = bed; y <= surf + 16; y++) {
				BlockPos pos = new BlockPos(x, y, z);
				BlockState s = l.getBlockState(pos);
				// City blocks are skipped so carving canals after the domes does not cut through
				// them.
				if (s.is(Blocks.SEA_LANTERN) || s.is(Blocks.LIGHT_BLUE_STAINED_GLASS) || s.is(Blocks.PRISMARINE_BRICKS) || s.is(Blocks.DARK_PRISMARINE)) continue; // keep the city's own blocks
				if (y == bed) { if (!s.is(Blocks.SAND)) l.setBlock(pos, Blocks.SAND.defaultBlockState(), 2); }
				else if (y <= lim) { if (!s.getFluidState().isSourceOfType(Fluids.WATER)) l.setBlock(pos, Blocks.WATER.defaultBlockState(), 2); }
				else { if (!s.isAir()) l.setBlock(pos, Blocks.AIR.defaultBlockState(), 2); } // clear the space above the water
			}
		}
	}

	private static final Map<UUID, Long> MEMBRANE = new HashMap<>();
}
