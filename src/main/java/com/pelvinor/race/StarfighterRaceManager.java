/*
 * Runs a solo space circuit per player, kept in a concurrent map of immutable Race records that
 * tick replaces each call with an advanced counter. start requires the player to be in the space
 * dimension and riding a Republic starfighter, and lays seven gates around the starting point, the
 * last one at the start itself. tick drops the race if the player leaves the ship or exceeds the
 * time limit. Otherwise it refreshes the gate beacons and advances the target gate on a pass. The
 * final gate pays Force XP and records story progress.
 */
package com.pelvinor.race;

import com.pelvinor.entity.RepublicStarfighterEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class StarfighterRaceManager {
    /**
     * gate is the index of the next gate to fly through and ticks counts calls to tick since
     * start.
     */
    private record Race(List<Vec3> gates, int gate, int ticks) {}
    private static final Map<UUID, Race> RACES = new ConcurrentHashMap<>();
    /**
     * The check is ticks > LIMIT, so the race fails on the 2401st tick.
     */
    private static final int LIMIT = 2_400; // 120 seconds

    public static boolean start(ServerPlayer p) {
        if (!p.level().dimension().equals(ModDimensions.SPACE) || !(p.getVehicle() instanceof RepublicStarfighterEntity)) {
            p.sendSystemMessage(Component.literal("§cEnter Deep Space and pilot a Republic Interceptor to begin."));
            return false;
        }
        Vec3 s = p.position();
        // Offsets are relative to the start, and the final gate at zero offset closes the loop
        // back where the player began.
        List<Vec3> gates = List.of(s.add(80,20,0), s.add(145,5,65), s.add(80,-10,140), s.add(0,25,170), s.add(-85,0,100), s.add(-55,15,25), s.add(0,0,0));
        RACES.put(p.getUUID(), new Race(gates, 0, 0));
        com.pelvinor.quest.Beacons.gates(p, "circuit", gates, 0, 6f, 0x4FE3FF, "Gate 1/" + gates.size(), s);
        p.sendSystemMessage(Component.literal("§bSPACE CIRCUIT STARTED §7• 120 seconds • Fly through the glowing gates"));
        return true;
    }

    public static void tick(ServerPlayer p) {
        Race r = RACES.get(p.getUUID());
        if (r == null) return;
        if (!(p.getVehicle() instanceof RepublicStarfighterEntity) || r.ticks() > LIMIT) { RACES.remove(p.getUUID()); com.pelvinor.quest.Beacons.clear(p, "circuit"); p.sendSystemMessage(Component.literal("§cRace failed: ship abandoned or time expired.")); return; }
        Vec3 gate = r.gates().get(r.gate());
        // The label shows whole seconds left, e.g. 600 ticks in gives (2400 - 600) / 20 = 90s.
        if (r.ticks() % 10 == 0) com.pelvinor.quest.Beacons.gates(p, "circuit", r.gates(), r.gate(), 6f, 0x4FE3FF, "Gate " + (r.gate() + 1) + "/" + r.gates().size() + " §8" + (LIMIT - r.ticks()) / 20 + "s", p.position());
        // The pass test is a full 3D distance, so the ship must also match the gate's height.
        if (p.position().distanceTo(gate) < 8) {
            // On a non-final pass the beacons are redrawn at once for the new gate, and the hint
            // shows how many gates are done, e.g. Gate 1 / 7 after the first.
            int n = r.gate() + 1;
            if (n >= r.gates().size()) { RACES.remove(p.getUUID()); com.pelvinor.quest.Beacons.clear(p, "circuit"); ForceData d=ForceData.get(p); d.addXp(600); d.recordStoryProgress("space_races_won", 1); if (r.ticks() <= 3000) d.recordStoryProgress("boonta_eve", 1); d.save(p); p.sendSystemMessage(Component.literal("§aCIRCUIT COMPLETE §f• " + r.ticks()/20f + "s • +600 Force XP")); }
            else { RACES.put(p.getUUID(), new Race(r.gates(), n, r.ticks()+1)); com.pelvinor.quest.Beacons.gates(p, "circuit", r.gates(), n, 6f, 0x4FE3FF, "Gate " + (n + 1) + "/" + r.gates().size(), p.position()); p.displayClientMessage(Component.literal("§eGate " + n + " / " + r.gates().size()), true); }
        } else RACES.put(p.getUUID(), new Race(r.gates(), r.gate(), r.ticks()+1));
    }

    private StarfighterRaceManager() {}
}
