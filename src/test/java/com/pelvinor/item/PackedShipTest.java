/*
 * Checks the packed ship item from the reset player: an X-wing hatched three blocks south is
 * packed by a sneaking attack with an empty hand into a capsule carrying the ship's entity data,
 * then set down by using the capsule on the ground. Setting down is first refused while a stone
 * pillar blocks the spot. The output of /starwars ship call shows whether the ship is known as the
 * player's. The second test has a fake player board first, becoming captain, so packing fails for
 * the one who did not.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.registry.ModItems;
import com.mojang.authlib.GameProfile;
import host.Launcher;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;

/** Job 20: sneak-punch your ship with an empty hand to pack it, right-click the ground to set it down. */
class PackedShipTest {
    @Test
    void packAndUnpackYourShip() {
        ServerPlayer p = Kit.me();
        // Air is given so the hand is empty for the packing attack.
        Play.run("give pelvinor:xwing_spawn_egg", "useon 0 63 3", "give minecraft:air");
        String out = Play.run("hold key.sneak", "attack", "release key.sneak");
        assertTrue(out.contains("Packed up your"), out);
        assertTrue(Kit.near(StarshipEntity.class).isEmpty(), "the ship is gone");
        // The capsule must carry the ENTITY_DATA component, which holds the packed ship.
        assertTrue(p.getMainHandItem().is(ModItems.PACKED_SHIP.get()) && p.getMainHandItem().has(DataComponents.ENTITY_DATA));
        assertTrue(Play.run("/starwars ship call").contains("You don't have a ship yet."), "Nav forgot it");

        // no room: a two-high pillar stands where the hull would go, at the floor and one block up
        p.level().setBlock(new BlockPos(6, 64, 4), Blocks.STONE.defaultBlockState(), 3);
        p.level().setBlock(new BlockPos(6, 65, 4), Blocks.STONE.defaultBlockState(), 3);
        // The capsule is used on the block at 4 63 4 while the pillar at x 6 stands, and the
        // set-down is refused.
        assertTrue(Play.run("useon 4 63 4").contains("Not enough room to set it down here."));
        assertTrue(Kit.near(StarshipEntity.class).isEmpty() && p.getMainHandItem().is(ModItems.PACKED_SHIP.get()), "refused, capsule kept");
        // The pillar is removed so the next use can set the ship down.
        p.level().setBlock(new BlockPos(6, 64, 4), Blocks.AIR.defaultBlockState(), 3);
        p.level().setBlock(new BlockPos(6, 65, 4), Blocks.AIR.defaultBlockState(), 3);

        Play.run("useon 4 63 4");
        StarshipEntity ship = Kit.near(StarshipEntity.class).get(0);
        assertEquals(ModEntities.REPUBLIC_STARFIGHTER.get(), ship.getType());
        // The ship is set down centred on the clicked block: x 4 + 0.5 = 4.5.
        assertEquals(4.5, ship.getX(), 0.01);
        assertTrue(ship.isPlayerOwned());
        assertTrue(p.getMainHandItem().isEmpty(), "the capsule is used up");
        assertFalse(Play.run("/starwars ship call").contains("You don't have a ship yet."), "Nav knows it again");
    }

    @Test
    void anotherCaptainsShipWillNotPack() {
        ServerPlayer me = Kit.me();
        Play.run("give pelvinor:xwing_spawn_egg", "useon 0 63 3");
        StarshipEntity ship = Kit.near(StarshipEntity.class).get(0);
        // The UUID is made from the name, so "Han" gets the same profile every run and "as Han"
        // lines reach him.
        ServerPlayer han = FakePlayerFactory.get(Launcher.server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Han".getBytes(StandardCharsets.UTF_8)), "Han"));
        han.setPos(0.5, 64, 6.5);
        Launcher.server.getPlayerList().hostJoin(han);
        // Han boards first and so becomes the ship's captain.
        Play.run("as Han interact");
        assertEquals(han.getUUID(), ship.captain(), "its first pilot is its captain");
        Play.run("as Han hold key.sneak", "as Han release key.sneak"); // he steps off
        assertFalse(han.isPassenger());
        // The console's player, bare-handed, tries the sneaking attack that packed his own ship
        // above.
        String out = Play.run("give minecraft:air", "hold key.sneak", "attack", "release key.sneak");
        assertTrue(out.contains("This ship belongs to another captain."), out);
        // The ship stays and the hand holds no capsule.
        assertTrue(ship.isAlive() && me.getMainHandItem().isEmpty());
    }
}
