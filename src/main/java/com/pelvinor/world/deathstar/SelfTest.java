/*
 * On server start, and only when the JVM property swm.selftest is true, fills the Death Star
 * dimension and logs what it finds. It calls DeathStar.arrive and CommandDeck.ensure, runs one
 * server tick, counts the entities tagged for the command deck and the interior, and logs block
 * states at fixed spots, the mobs in cell 2187 and the hangar lift pad. It then logs
 * StationSystems.selfTest and halts the server if swm.selftest.stop is also true.
 */
package com.pelvinor.world.deathstar;

import com.pelvinor.PelviNor;
import com.pelvinor.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/** {@code -Dswm.selftest=true}: populate the station on server start, log what's there, optionally halt. */
@EventBusSubscriber(modid = "pelvinor")
public final class SelfTest {
    private SelfTest() {}

    @SubscribeEvent
    public static void started(ServerStartedEvent e) {
        // Boolean.getBoolean reads a JVM system property and is true only for "true", in any case.
        if (!Boolean.getBoolean("swm.selftest")) return;
        ServerLevel ds = e.getServer().getLevel(ModDimensions.DEATH_STAR);
        if (ds == null) { PelviNor.LOGGER.error("SELFTEST: no death_star level"); return; }
        DeathStar.arrive(ds);
        CommandDeck.ensure(ds);
        ds.getServer().tickServer(() -> false); // run one server tick before counting
        // Counts entities tagged for the deck within 200 blocks of the deck origin on each axis.
        long deck = ds.getEntitiesOfClass(Entity.class,
                        new AABB(CommandDeck.O).inflate(200),
                        en -> en.getTags().contains("swm_deathstar_deck")).size();
        // This is the same position padOf gives for the deck lift pad, so the log shows whether
        // that pad was placed.
        BlockState lift = ds.getBlockState(CommandDeck.O.offset(0, 1, 4));
        PelviNor.LOGGER.info("SELFTEST: command deck crew={} liftBlock={} bridgeWindow={}",
                deck, lift, ds.getBlockState(CommandDeck.O.offset(1, 3, -126)));
        // A fixed box from x 680 to 1020, y 0 to 300 and z 360 to 860 that contains the interior.
        long crew = ds.getEntitiesOfClass(Entity.class,
                new AABB(680, 0, 360, 1020, 300, 860),
                en -> en.getTags().contains("swm_deathstar_interior")).size();
        // cell2187 lists the short type names of all entities within 4 blocks of that cell;
        // liftHangar is the pad of the first stop.
        PelviNor.LOGGER.info("SELFTEST: interior crew={} hangarDoor={} cell2187={} reactor={} ignition={} liftHangar={}",
                crew, ds.getBlockState(new BlockPos(700, 24, 600)),
                ds.getEntitiesOfClass(Entity.class, new AABB(Interior.CELL_2187).inflate(4))
                        .stream().map(en -> en.getType().toShortString()).toList(),
                ds.getBlockState(new BlockPos(960, 103, 610)),
                ds.getBlockState(Interior.IGNITION),
                ds.getBlockState(Turbolift.STOPS[0].pad()));

        PelviNor.LOGGER.info("SELFTEST: {}", StationSystems.selfTest(ds));
        // halt(false) asks the server to stop without waiting for it to shut down.
        if (Boolean.getBoolean("swm.selftest.stop")) ds.getServer().halt(false);
    }
}
