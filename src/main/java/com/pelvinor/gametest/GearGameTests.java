package com.pelvinor.gametest;

import com.pelvinor.PelviNor;
import com.pelvinor.block.CloningVatBlockEntity;
import com.pelvinor.block.MoistureVaporatorBlock;
import com.pelvinor.block.TallMachineBlock;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.CloneTrooperEntity;
import com.pelvinor.entity.Companions;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.item.BlasterItem;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;
import com.pelvinor.ship.ShipCollision;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Gameplay tests for the mod's gear. Each test builds what it needs in the empty
 * template, so none depends on a designed structure.
 */
@GameTestHolder("pelvinor")
@PrefixGameTestTemplate(false)
public final class GearGameTests {
    private static final String EMPTY = "empty";

    /** Height above the structure floor at which the ship tests run. */
    private static final int SKY = 20;

    private GearGameTests() {}

    /**
     * Logs every problem but fails with only the count and the first, so the whole list appears
     * only in the log.
     */
    private static void check(GameTestHelper h, List<String> problems) {
        if (problems.isEmpty()) {
            h.succeed();
            return;
        }
        problems.forEach(p -> PelviNor.LOGGER.error("GameTest: {}", p));
        h.fail(problems.size() + " problem(s), first: " + problems.get(0));
    }

    /**
     * Rebuilds the whole wall column each time, writing air above the given height, so a shorter
     * wall fully replaces a taller one left by an earlier step.
     */
    private static void wall(GameTestHelper h, int height, Block b) {
        for (int x = 4; x <= 12; x++) {
            for (int y = 1; y <= 6; y++) {
                h.setBlock(
                        new BlockPos(x, SKY + y, 6),
                        y <= height ? b.defaultBlockState() : Blocks.AIR.defaultBlockState());
            }
        }
    }

    /**
     * Both halves are placed by hand, upper at the block above, because setting a block places no
     * partner half; tests then check the upper half survives.
     */
    private static void placeTall(GameTestHelper h, BlockPos at, BlockState s) {
        h.setBlock(at, s.setValue(TallMachineBlock.HALF, DoubleBlockHalf.LOWER));
        h.setBlock(at.above(), s.setValue(TallMachineBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /**
     * Ships climb. Leaves never stop a hull, a one-block step is climbed rather
     * than driven into, a six-block wall still stops it, and a hull inside leaves
     * does not count as stuck.
     */
    @GameTest(template = EMPTY, batch = "gear")
    public static void shipTerrainIsForgiving(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        // SKY - 20 cancels to zero, so the ship sits at x 8.5, y 21, z 3.5: one block above SKY,
        // inside the wall's x range of 4 to 12 and about two and a half blocks short of the wall
        // at z 6.
        var ship = h.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), new Vec3(SKY - 20 + 8.5, 21.0, 3.5));
        ship.setNoGravity(true);
        Vec3 ahead = new Vec3(0.0, 0.0, 1.0);

        wall(h, 6, Blocks.OAK_LEAVES);
        // Only the z part of the move is checked against about one block, the full length of the
        // forward vector.
        var r = ShipCollision.resolve(ship, ahead, ship.hullScale(), true);
        if (r.move().z < 0.99) bad.add("leaves stopped the ship (moved " + r.move().z + ")");

        // A hull moved into the leaf wall must still count as clear.
        if (!ShipCollision.clear(ship, ship.getBoundingBox().move(0.0, 0.0, 2.5)))
            bad.add("a hull inside leaves counts as stuck");

        // The six-row leaf wall is overwritten here; rows two to six become air, leaving a single
        // stone step.
        wall(h, 1, Blocks.STONE);
        r = ShipCollision.resolve(ship, ahead, ship.hullScale(), true);
        if (!(r.climbing() && r.move().y > 0)) bad.add("didn't climb a one-block step (move " + r.move() + ")");

        // Turns all six rows to stone, one above the step-height check, so the hull has nothing it
        // may climb.
        wall(h, 6, Blocks.STONE);
        r = ShipCollision.resolve(ship, ahead, ship.hullScale(), true);
        // A move past 0.9 of the forward step counts as passing the wall, as does any reported
        // climb.
        if (r.climbing() || r.move().z > 0.9) bad.add("flew through or over a six-block wall (move " + r.move() + ")");

        // A hull moved into the stone wall must not count as clear.
        if (ShipCollision.clear(ship, ship.getBoundingBox().move(0.0, 0.0, 2.5)))
            bad.add("a hull inside stone counts as clear");
        // Discarded before reporting, so the ship is removed whether the test passes or fails.
        ship.discard();
        check(h, bad);
    }

    /**
     * Load-on-use: an empty blaster pistol loads an ion cell from the inventory,
     * fires an ION bolt, and spends the cell.
     */
    @GameTest(template = EMPTY, batch = "gear")
    public static void blasterLoadsIonCell(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        var p = h.makeMockPlayer(GameType.SURVIVAL);
        p.moveTo(h.absoluteVec(new Vec3(2.5, 1.0, 2.5)));

        var gun = new ItemStack(ModItems.BLASTER_PISTOL.get());
        // Zero shots in custom data makes the gun start empty, so using it has to load a cell from
        // the inventory.
        var t = new net.minecraft.nbt.CompoundTag();
        t.putInt("Shots", 0);
        gun.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.of(t));
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        // The only cell in the inventory, so a cell of another kind cannot be loaded.
        p.getInventory().add(new ItemStack(ModItems.ION_POWER_CELL.get()));

        gun.use(h.getLevel(), p, InteractionHand.MAIN_HAND);
        if (BlasterItem.loadedCell(gun) != com.pelvinor.item.PowerCellItem.Cell.ION)
            bad.add("loaded " + BlasterItem.loadedCell(gun) + " instead of the ion cell");
        if (p.getInventory().hasAnyMatching(s -> s.is(ModItems.ION_POWER_CELL.get())))
            bad.add("the ion cell wasn't used up");
        // Fired once from a fresh in-gun cell, so exactly one shot is spent.
        var full = ((BlasterItem) gun.getItem()).shotsPerCell(gun);
        if (((BlasterItem) gun.getItem()).shots(gun) != full - 1)
            bad.add("expected " + (full - 1) + " shots left, found " + ((BlasterItem) gun.getItem()).shots(gun));
        // Looks within eight blocks of the player; the bolt is counted on the same tick it is
        // fired.
        var bolts = h.getLevel().getEntitiesOfClass(BlasterBolt.class, p.getBoundingBox().inflate(8));
        if (bolts.isEmpty()) bad.add("no bolt fired");
        else if (bolts.get(0).kind() != BlasterBolt.Kind.ION) bad.add("fired a " + bolts.get(0).kind() + " bolt");
        // Bolts are removed so they cannot hit anything after the check.
        bolts.forEach(Entity::discard);

        p.discard();
        check(h, bad);
    }

    /**
     * The DC-17m recipe in the crafting grid: durasteel, iron, a blaster rifle and
     * a plastoid sheet around the blueprint make the rifle, and the blueprint comes
     * back as a remaining item.
     */
    @GameTest(template = EMPTY, batch = "gear")
    public static void blueprintStaysInGrid(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        var d = new ItemStack(ModItems.DURASTEEL_INGOT.get());
        var i = new ItemStack(Items.IRON_INGOT);
        // The empty corners make the bottom row a single centred sheet, matching the shaped
        // pattern.
        var e = ItemStack.EMPTY;
        var input = net.minecraft.world.item.crafting.CraftingInput.of(3, 3, List.of(
                d, new ItemStack(ModItems.BLUEPRINT_DC17M.get()), d.copy(),
                i, new ItemStack(ModItems.BLASTER_RIFLE.get()), i.copy(),
                e, new ItemStack(ModItems.PLASTOID_SHEET.get()), e));

        var recipe = h.getLevel().getRecipeManager()
                .getRecipeFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING, input, h.getLevel());
        if (recipe.isEmpty()) bad.add("no recipe matched the DC-17m pattern");
        else {
            if (!recipe.get().value().assemble(input, h.getLevel().registryAccess())
                    .is(ModItems.DC17M_RIFLE.get()))
                bad.add("the DC-17m recipe makes something else");
            // The blueprint must come back among the remaining items, not be consumed with the
            // others.
            if (recipe.get().value().getRemainingItems(input).stream()
                    .noneMatch(s -> s.is(ModItems.BLUEPRINT_DC17M.get())))
                bad.add("the blueprint was used up");
        }
        check(h, bad);
    }

    /**
     * A turret placed on a mount counts as mounted and powered, and keeps its kind.
     */
    @GameTest(template = EMPTY, batch = "gear", timeoutTicks = 100)
    public static void turretMountPowersTurret(GameTestHelper h) {
        h.setBlock(new BlockPos(2, 1, 2), ModBlocks.TURRET_MOUNT.get());
        // Spawned on top of the mount.
        var t = h.spawn(ModEntities.DEFENSE_TURRET.get(), new Vec3(2.5, 1.625, 2.5));
        t.setKind(com.pelvinor.entity.TurretEntity.Kind.ION);

        // Rechecked every tick until all three hold, or the 100-tick timeout fails the test;
        // mounting and power may take ticks to appear.
        h.succeedWhen(() -> {
            if (!t.isMounted()) throw new net.minecraft.gametest.framework.GameTestAssertException(
                    "turret on a mount isn't mounted");
            if (!t.isPowered()) throw new net.minecraft.gametest.framework.GameTestAssertException(
                    "mounted turret isn't powered");
            if (t.kind() != com.pelvinor.entity.TurretEntity.Kind.ION)
                throw new net.minecraft.gametest.framework.GameTestAssertException("lost its kind");
        });
    }

    /**
     * Irrigating from a vaporator waters farmland a few blocks away, and the
     * vaporator keeps both halves.
     */
    @GameTest(template = EMPTY, batch = "gear")
    public static void vaporatorWatersFarmland(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        placeTall(h, new BlockPos(2, 1, 2), ModBlocks.MOISTURE_VAPORATOR.get().defaultBlockState());
        // Farmland sits in the floor at y 0, three blocks along x from the vaporator.
        BlockPos farm = new BlockPos(5, 0, 2);
        // Clears the block above the farmland so the farmland is not left covered.
        h.setBlock(farm.above(), Blocks.AIR);
        h.setBlock(farm, Blocks.FARMLAND.defaultBlockState()
                .setValue(net.minecraft.world.level.block.FarmBlock.MOISTURE, 0));
        // Irrigation is run from the lower half.
        MoistureVaporatorBlock.irrigate(h.getLevel(), h.absolutePos(new BlockPos(2, 1, 2)));
        if (h.getBlockState(farm).getValue(net.minecraft.world.level.block.FarmBlock.MOISTURE) != 7)
            bad.add("farmland 3 blocks away wasn't watered");
        if (!h.getBlockState(new BlockPos(2, 2, 2)).is(ModBlocks.MOISTURE_VAPORATOR.get()))
            bad.add("upper half missing");
        check(h, bad);
    }

    /**
     * Vat cycle, end to end: the vat takes one template and refuses a second,
     * beginning starts the growth, and a grown clone decants as a companion —
     * owned by the player and immune to Order 66.
     */
    @GameTest(template = EMPTY, batch = "gear")
    public static void cloningVatGrowsLoyalClone(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        BlockPos at = new BlockPos(2, 1, 2);
        placeTall(h, at, ModBlocks.CLONING_VAT.get().defaultBlockState());
        // A random owner, so the ownership check cannot pass on a leftover or default value.
        UUID who = UUID.randomUUID();

        // Stops at once without a vat entity; every later step needs it.
        if (!(h.getLevel().getBlockEntity(h.absolutePos(at)) instanceof CloningVatBlockEntity vat)) {
            h.fail("no cloning vat block entity");
            return;
        }
        // loadTemplate returns null on success and a refusal otherwise.
        if (vat.loadTemplate() != null) bad.add("template refused");
        // Calling loadTemplate a second time must refuse, so one vat holds at most one template.
        if (vat.loadTemplate() == null) bad.add("took a second template");
        vat.begin(who);
        if (!vat.growing()) bad.add("not growing after a growth kit");
        // Finishing directly decants without waiting for growth ticks.
        vat.finish();

        var clones = h.getLevel().getEntitiesOfClass(CloneTrooperEntity.class,
                new net.minecraft.world.phys.AABB(h.absolutePos(at)).inflate(4));
        if (clones.size() != 1) {
            bad.add("expected one clone, found " + clones.size());
        } else {
            var c = clones.get(0);
            if (!who.equals(Companions.owner(c))) bad.add("the clone isn't the player's companion");
            c.executeOrder66();
            // Order 66 is issued directly and must leave a vat-grown companion unaffected.
            if (c.isOrder66()) bad.add("a vat-grown clone obeyed Order 66");
            c.discard();
        }
        // After decanting the vat should still hold its template and no longer be growing.
        if (!vat.hasTemplate() || vat.growing()) bad.add("vat state wrong after decanting");
        check(h, bad);
    }
}
