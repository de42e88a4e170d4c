package com.pelvinor.world.structure;

import com.pelvinor.block.MoistureVaporatorBlock;
import com.pelvinor.block.TallMachineBlock;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.item.Blueprints;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.Tags;

/**
 * Overworld sites: a sandcrawler or moisture farm in deserts, otherwise an
 * Imperial or droid outpost, crash site, Jedi shrine, smuggler cache or
 * rebel hideout.
 */
public final class OverworldSites {

	private OverworldSites() {
	}

	// ---- dispatch ------------------------------------------------------

	/**
	 * @return a short name for what was placed
	 */
	static String build(Build build, ServerLevel level, RandomSource random) {
		// Desert biomes favour a sandcrawler or a moisture farm.
		boolean desert = level.getBiome(build.o).is(Tags.Biomes.IS_DESERT);

		// Deserts take a desert site 3 times in 5 (nextInt(5) is 0, 1 or 2), then split evenly
		// between crawler and farm, so each is 3 in 10; the other 2 in 5 fall through to the
		// general pick.
		if (desert && random.nextInt(5) < 3) {
			if (random.nextBoolean()) {
				SetPieces.sandcrawler(build);
				// A stray astromech wanders near the crawler.
				strayAstromech(level, build.o.offset(4, 3, 6), random);
				return "Jawa sandcrawler";
			}
			moistureFarm(build);
			return "Moisture farm";
		}

		// Six equal cases; the default takes only 5, giving the rebel hideout the same 1 in 6 as
		// the others.
		return switch (random.nextInt(6)) {
			case 0 -> {
				SetPieces.imperialOutpost(build, false);
				yield "Imperial outpost";
			}
			case 1 -> {
				SetPieces.imperialOutpost(build, true);
				yield "Droid outpost";
			}
			case 2 -> {
				SetPieces.crashedFighter(build);
				yield "Crash site";
			}
			case 3 -> {
				SetPieces.jediShrine(build);
				yield "Jedi shrine";
			}
			case 4 -> {
				SetPieces.smugglerCache(build);
				yield "Smuggler cache";
			}
			default -> {
				rebelHideout(build);
				yield "Rebel hideout";
			}
		};
	}

	// ---- rebel hideout ---------------------------------------------------

	/**
	 * A starfighter parked on a mossy pad beside a camouflaged shelter with
	 * a supply chest.
	 */
	static void rebelHideout(Build build) {
		// Parked starfighter on a mossy pad.
		SetPieces.pad(build, 0, 0, 7, Build.s(Blocks.MOSSY_STONE_BRICKS));
		// The starfighter spawn can return null, so parking and persistence are applied only when
		// the entity exists.
		var fighter = build.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), 0, 1, 0, 200);
		if (fighter != null) {
			fighter.park();
			// Persistence keeps the parked fighter from despawning when no player is near.
			fighter.setPersistenceRequired();
		}

		// Shelter on a stone foundation.
		build.foundation(-6, 10, 6, 18, Build.s(Blocks.STONE));
		// Coordinates here are offsets from the build origin, matching the foundation drawn just
		// above.
		build.room(-6, 0, 10, 6, 4, 18, Build.s(Blocks.MOSSY_COBBLESTONE), Build.s(Blocks.SPRUCE_PLANKS),
				Build.s(Blocks.MOSS_BLOCK));

		// Leafy roof for camouflage.
		build.box(-6, 5, 10, 6, 5, 18, Blocks.AZALEA_LEAVES);

		// Doorway in the north wall. No door.
		build.clear(-1, 1, 10, 1, 3, 10);

		build.set(-4, 1, 16, Blocks.CARTOGRAPHY_TABLE);
		build.set(-3, 1, 16, Blocks.LECTERN);
		build.set(0, 3, 14, Blocks.LANTERN);
		build.set(4, 1, 12, Blocks.BARREL);
		build.set(4, 2, 12, Blocks.BARREL);
		build.chest(3, 1, 16, Direction.NORTH,
				stack(ModItems.BLASTER_RIFLE.get(), 1),
				stack(ModItems.BACTA_PATCH.get(), 3),
				stack(ModItems.HYPERSPACE_BEACON.get(), 1),
				stack(ModItems.RATION_PACK.get(), 4),
				stack(ModItems.POWER_CELL.get(), 6),
				Blueprints.random(build.level.random));

		// Iron-bar mast topped with a lightning rod.
		build.box(-6, 1, 20, -6, 6, 20, Blocks.IRON_BARS);
		// The rod sits one block above the top of the iron-bar column, which runs from y = 1 to y
		// = 6.
		build.set(-6, 7, 20, Blocks.LIGHTNING_ROD);
	}

	// ---- moisture farm ----------------------------------------------------

	static void moistureFarm(Build build) {
		// The farmer's hut and a smaller outbuilding.
		SetPieces.adobeHut(build, 0, 0, 5, true);
		SetPieces.adobeHut(build, 11, 3, 3, false);

		// Vaporators scattered around the farm.
		for (int[] pos : new int[][]{{-9, -6}, {-12, 2}, {-7, 9}, {6, -10}, {14, -6}, {18, 6}}) {
			SetPieces.vaporator(build, pos[0], pos[1]);
		}

		// Farm supplies.
		build.chest(2, 1, 2, Direction.WEST,
				stack(ModItems.BLUE_MILK.get(), 3),
				stack(ModItems.CANTEEN.get(), 2),
				stack(ModItems.DURASTEEL_INGOT.get(), 3),
				stack(Items.REDSTONE, 8));

		// Wheat on moist farmland with a filled vaporator in the middle.
		BlockState vap = ModBlocks.MOISTURE_VAPORATOR.get().defaultBlockState()
				.setValue(MoistureVaporatorBlock.WATER, 4);
		// A 5 by 3 patch with moisture 7 on every tile; each wheat block gets its own random age
		// from 0 to 7.
		for (int x = -7; x <= -3; x++) {
			for (int z = -10; z <= -8; z++) {
				build.set(x, 0, z, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7));
				build.set(x, 1, z, Blocks.WHEAT.defaultBlockState()
						.setValue(CropBlock.AGE, build.level.random.nextInt(8)));
			}
		}
		build.set(-5, 0, -9, Blocks.SMOOTH_SANDSTONE);
		// The vaporator is a two-block machine, so both halves are set by hand with the same WATER
		// value; the sandstone below replaces the farmland tile at the centre of the wheat patch.
		build.set(-5, 1, -9, vap.setValue(TallMachineBlock.HALF, DoubleBlockHalf.LOWER));
		build.set(-5, 2, -9, vap.setValue(TallMachineBlock.HALF, DoubleBlockHalf.UPPER));
	}

	// ---- standalone pieces ----------------------------------------------------

	/** Builds a crash site at the given surface position with a stray astromech nearby. */
	public static void crashLanding(ServerLevel level, BlockPos surface, RandomSource random) {
		SetPieces.crashedFighter(new Build(level, surface));
		strayAstromech(level, surface.offset(3, 1, 4), random);
	}

	public static void strayAstromech(ServerLevel level, BlockPos at, RandomSource random) {
		var droid = ModEntities.R2D2.get().create(level);
		// The create call may return null; the site then simply has no droid.
		if (droid == null) {
			return;
		}
		// Adding 0.5 to x and z centres the droid in the block; the yaw is uniform over a full
		// turn.
		droid.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360f, 0);
		droid.setCustomName(Component.literal(ASTROMECHS[random.nextInt(ASTROMECHS.length)]));
		// Without persistence the named droid could despawn like any other mob.
		droid.setPersistenceRequired();
		level.addFreshEntity(droid);
	}

	/**
	 * A name is picked uniformly from this list for each stray droid.
	 */
	private static final String[] ASTROMECHS = {"R2-KT", "R5-D4", "R4-P17", "R2-Q5", "R3-S6", "R5-J2",
			"R4-G9", "R2-C4", "R7-A7", "R3-A2", "R2-R9", "R5-K6"};

	private static ItemStack stack(Item item, int count) {
		return new ItemStack(item, count);
	}
}
