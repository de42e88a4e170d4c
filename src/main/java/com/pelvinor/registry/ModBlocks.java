/*
 * Declares the mod's blocks as deferred entries in the "pelvinor" namespace. Each property set
 * starts as a full copy of a vanilla block's properties, then overrides strength, sound, light,
 * drops and occlusion. No block is constructed until register(eventBus) attaches BLOCKS to the mod
 * bus and the block registry event fires. The DeferredBlock fields resolve only after that, which
 * ModBlockEntities relies on when it reads CLONING_VAT inside its own supplier.
 */
package com.pelvinor.registry;

import com.pelvinor.block.ActivityPostBlock;
import com.pelvinor.block.ArenaConsoleBlock;
import com.pelvinor.block.CloningVatBlock;
import com.pelvinor.block.DroidDoorBlock;
import com.pelvinor.block.ForceAnvilBlock;
import com.pelvinor.block.ImperialLiftBlock;
import com.pelvinor.block.ImperialTerminalBlock;
import com.pelvinor.block.MissionTerminalBlock;
import com.pelvinor.block.MoistureCondenserBlock;
import com.pelvinor.block.MoistureVaporatorBlock;
import com.pelvinor.block.PowerGeneratorBlock;
import com.pelvinor.block.RayShieldBlock;
import com.pelvinor.block.SaberWorkbenchBlock;
import com.pelvinor.block.ShipHatchBlock;
import com.pelvinor.block.ShipSeatBlock;
import com.pelvinor.block.TurretMountBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every field is static and initialised when the class loads, which only queues suppliers in
 * BLOCKS. The block constructors run later, inside the registry event.
 */
public class ModBlocks {

    /**
     * createBlocks returns the block-specific register that provides registerSimpleBlock. Each id
     * below becomes "pelvinor:<name>".
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("pelvinor");

    // ---- Basic decorative blocks ----
    public static final DeferredBlock<Block> DURASTEEL_BLOCK = BLOCKS.registerSimpleBlock(
            "durasteel_block", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(5f, 6f).sound(SoundType.METAL));

    // ---- Kyber Ore ----
    public static final DeferredBlock<Block> KYBER_ORE = BLOCKS.registerSimpleBlock(
            "kyber_ore", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE)
                    .strength(3f, 3f).requiresCorrectToolForDrops());

    /**
     * strength(a, b) sets destroy time and then explosion resistance. This ore is slower to mine
     * than kyber_ore (4.5 against 3) with the same resistance. requiresCorrectToolForDrops means
     * mining it with the wrong tool yields nothing.
     */
    public static final DeferredBlock<Block> DEEPSLATE_KYBER_ORE = BLOCKS.registerSimpleBlock(
            "deepslate_kyber_ore", BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE)
                    .strength(4.5f, 3f).requiresCorrectToolForDrops());

    // ---- Dimension blocks ----
    public static final DeferredBlock<Block> TATOOINE_SAND = BLOCKS.registerSimpleBlock(
            "tatooine_sand", BlockBehaviour.Properties.ofFullCopy(Blocks.SAND)
                    .strength(0.5f, 0.5f).sound(SoundType.SAND));

    /**
     * The dimension blocks use the same number for destroy time and resistance, for example 0.2
     * and 0.2 here, replacing the values copied from the vanilla block.
     */
    public static final DeferredBlock<Block> HOTH_SNOW = BLOCKS.registerSimpleBlock(
            "hoth_snow", BlockBehaviour.Properties.ofFullCopy(Blocks.SNOW_BLOCK)
                    .strength(0.2f, 0.2f).sound(SoundType.SNOW));

    /**
     * Only the grass block's properties are copied. registerSimpleBlock builds a plain Block, so
     * behaviour written in the vanilla grass block class does not come with it.
     */
    public static final DeferredBlock<Block> ENDOR_GRASS = BLOCKS.registerSimpleBlock(
            "endor_grass", BlockBehaviour.Properties.ofFullCopy(Blocks.GRASS_BLOCK)
                    .strength(0.6f, 0.6f).sound(SoundType.GRASS));

    /**
     * The strength of 2.0 overrides the copied basalt values, and the basalt sound is set again
     * explicitly.
     */
    public static final DeferredBlock<Block> MUSTAFAR_STONE = BLOCKS.registerSimpleBlock(
            "mustafar_stone", BlockBehaviour.Properties.ofFullCopy(Blocks.BASALT)
                    .strength(2.0f, 2.0f).sound(SoundType.BASALT));

    // ---- Functional blocks ----
    public static final DeferredBlock<ShipSeatBlock> SHIP_SEAT = BLOCKS.register(
            "ship_seat", () -> new ShipSeatBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(-1.0F, 3_600_000f).noLootTable()
                            .noOcclusion().sound(SoundType.METAL)));

    /**
     * A destroy time of -1 makes the block unbreakable by mining, a resistance of 3,600,000 stops
     * explosions, and noLootTable leaves it without drops. This trio recurs on exhaust_port and
     * the imperial blocks. The light level of 7 is constant and ignores block state.
     */
    public static final DeferredBlock<ShipHatchBlock> SHIP_HATCH = BLOCKS.register(
            "ship_hatch", () -> new ShipHatchBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(-1.0F, 3_600_000f).noLootTable()
                            .lightLevel(s -> 7).sound(SoundType.METAL)));

    /**
     * The high blast resistance (1200) still leaves the block mineable at destroy time 8. It emits
     * light 6 in every state, and noOcclusion stops it culling the faces of neighbouring blocks.
     */
    public static final DeferredBlock<ForceAnvilBlock> FORCE_ANVIL = BLOCKS.register(
            "force_anvil", () -> new ForceAnvilBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.ANVIL)
                            .strength(8f, 1200f).lightLevel(s -> 6).noOcclusion()));

    /**
     * Unlike the unbreakable blocks above, it keeps its loot table and breaks at destroy time 3
     * without needing a correct tool.
     */
    public static final DeferredBlock<MoistureCondenserBlock> MOISTURE_CONDENSER = BLOCKS.register(
            "moisture_condenser", () -> new MoistureCondenserBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(3f, 6f).noOcclusion()));

    // ---- Death Star blocks ----
    public static final DeferredBlock<Block> EXHAUST_PORT = BLOCKS.registerSimpleBlock(
            "exhaust_port", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .strength(-1F, 3_600_000f).noLootTable().lightLevel(s -> 15));

    /**
     * Unbreakable and without drops, like ship_hatch, with light 10 in every state.
     */
    public static final DeferredBlock<ImperialTerminalBlock> IMPERIAL_TERMINAL = BLOCKS.register(
            "imperial_terminal", () -> new ImperialTerminalBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(-1F, 3_600_000f).noLootTable().lightLevel(s -> 10).sound(SoundType.METAL)));

    /**
     * Combines the unbreakable trio with noOcclusion and a constant light of 10.
     */
    public static final DeferredBlock<ImperialLiftBlock> IMPERIAL_LIFT = BLOCKS.register(
            "imperial_lift", () -> new ImperialLiftBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(-1F, 3_600_000f).noLootTable().lightLevel(s -> 10).noOcclusion()));

    /**
     * Unbreakable and without loot. No lightLevel is set, so it keeps the unlit value copied from
     * the iron block.
     */
    public static final DeferredBlock<DroidDoorBlock> DROID_DOOR = BLOCKS.register(
            "droid_door", () -> new DroidDoorBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(-1F, 3_600_000f).noLootTable().noOcclusion()));

    /**
     * Breakable at strength (4, 6) and keeps its drops, with a fixed light of 9.
     */
    public static final DeferredBlock<MissionTerminalBlock> MISSION_TERMINAL = BLOCKS.register(
            "mission_terminal", () -> new MissionTerminalBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(4f, 6f).lightLevel(s -> 9).noOcclusion().sound(SoundType.METAL)));

    /**
     * Starts from smithing table properties rather than iron, so anything not overridden here,
     * such as the sound, comes from that copy.
     */
    public static final DeferredBlock<SaberWorkbenchBlock> SABER_WORKBENCH = BLOCKS.register(
            "saber_workbench", () -> new SaberWorkbenchBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SMITHING_TABLE)
                            .strength(3f, 6f).lightLevel(s -> 5).noOcclusion()));

    /**
     * Emits light 12 regardless of state.
     */
    public static final DeferredBlock<ActivityPostBlock> ACTIVITY_POST = BLOCKS.register(
            "activity_post", () -> new ActivityPostBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(4f, 6f).lightLevel(s -> 12).noOcclusion().sound(SoundType.METAL)));

    /**
     * noOcclusion is not set, so it culls neighbouring faces like a full block.
     */
    public static final DeferredBlock<ArenaConsoleBlock> ARENA_CONSOLE = BLOCKS.register(
            "arena_console", () -> new ArenaConsoleBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(4f, 6f).lightLevel(s -> 10).sound(SoundType.METAL)));

    // ---- GCW blocks ----

    public static final DeferredBlock<RayShieldBlock> RAY_SHIELD = BLOCKS.register(
            "ray_shield", () -> new RayShieldBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                            .strength(30f, 1200f)
                            .noOcclusion()
                            .lightLevel(s -> RayShieldBlock.up(s) ? 9 : 0)
                            .isViewBlocking((s, l, p) -> false)
                            .isSuffocating((s, l, p) -> false)
                            .isRedstoneConductor((s, l, p) -> false)
                            .sound(SoundType.GLASS)));

    /**
     * Light is read from the ACTIVE state property: 8 when true and 0 when false, so switching
     * that property turns the glow on and off. The block's state definition must contain ACTIVE,
     * or getValue throws.
     */
    public static final DeferredBlock<PowerGeneratorBlock> POWER_GENERATOR = BLOCKS.register(
            "power_generator", () -> new PowerGeneratorBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(5f, 6f)
                            .requiresCorrectToolForDrops()
                            .lightLevel(s -> s.getValue(PowerGeneratorBlock.ACTIVE) ? 8 : 0)
                            .sound(SoundType.METAL)));

    /**
     * A resistance of 12 is twice the 6 used by the other breakable machines. Drops require the
     * correct tool.
     */
    public static final DeferredBlock<TurretMountBlock> TURRET_MOUNT = BLOCKS.register(
            "turret_mount", () -> new TurretMountBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(5f, 12f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)));

    /**
     * Breaks at destroy time 3 and keeps its drops without requiring a correct tool, matching
     * moisture_condenser apart from the metal sound.
     */
    public static final DeferredBlock<MoistureVaporatorBlock> MOISTURE_VAPORATOR = BLOCKS.register(
            "moisture_vaporator", () -> new MoistureVaporatorBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(3f, 6f)
                            .noOcclusion()
                            .sound(SoundType.METAL)));

    // ---- Cloning Vat ----
    public static final DeferredBlock<CloningVatBlock> CLONING_VAT = BLOCKS.register(
            "cloning_vat", () -> new CloningVatBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(4f, 6f)
                            .noOcclusion()
                            .lightLevel(s -> s.getValue(CloningVatBlock.GROWING) ? 10 : 4)
                            .sound(SoundType.GLASS)));

    /**
     * Must be called with the mod event bus so the queued suppliers run in the block registry
     * event. Until then, calling get() on any field here fails.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
