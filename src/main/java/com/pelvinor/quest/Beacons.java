package com.pelvinor.quest;

import com.pelvinor.network.StarWarsNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** The shape of a beacon — what {@link com.pelvinor.network.StarWarsNetwork.BeaconsPayload}
 *  carries — and the small helpers quests use to build and send them. */
public final class Beacons {
    /** Beacon kinds — the client draws each differently. POINT marks a single spot;
     *  GATE is the active gate of a chain and NEXT the one after it. */
    public static final byte GATE = 0, NEXT = 1, POINT = 2;

    // Shared beacon colours.
    public static final int CYAN = 0x4FE3FF, GOLD = 0xFFC040, RED = 0xFF5050, GREEN = 0x5AFFB0;

    private Beacons() {}

    /** One beacon. Gates carry a facing direction; a point beacon's direction fields are zero. */
    public record Beacon(double x, double y, double z, float fx, float fy, float fz,
                         float radius, int color, byte kind, String label) {
        /**
         * Builds a new Vec3 on every call from the stored doubles.
         */
        public Vec3 pos() { return new Vec3(x, y, z); }
    }

    /** Replaces {@code source}'s beacons on this client. An empty list clears them. */
    public static void send(ServerPlayer p, String source, List<Beacon> list) {
        PacketDistributor.sendToPlayer(
                p, new StarWarsNetwork.BeaconsPayload(source, list));
    }

    public static void clear(ServerPlayer p, String source) { send(p, source, List.of()); }

    /** A beacon marking a single point, with no facing direction. */
    public static Beacon point(Vec3 at, int color, String label) {
        return new Beacon(at.x, at.y, at.z, 0, 0, 0, 1.0f, color, POINT, label);
    }

    /** Sends the gate at {@code idx} as GATE and, if there is one, the gate after it as NEXT,
     *  each facing along the path that starts at {@code from}. An {@code idx} outside the list
     *  clears {@code source}'s beacons. */
    public static void gates(ServerPlayer p, String source, List<Vec3> gates, int idx,
                             float radius, int color, String label, Vec3 from) {
        // Any out-of-range index, including past the last gate at the end of a chain, clears this
        // source's beacons instead of throwing.
        if (idx < 0 || idx >= gates.size()) {
            clear(p, source);
            return;
        }
        List<Beacon> out = new ArrayList<>(2);
        out.add(gate(gates, idx, radius, color, GATE, label, from));
        // NEXT gets an empty label, so only the active gate is labelled.
        if (idx + 1 < gates.size()) out.add(gate(gates, idx + 1, radius, color, NEXT, "", from));
        send(p, source, out);
    }

    private static Beacon gate(List<Vec3> gates, int i, float radius, int color, byte kind,
                               String label, Vec3 from) {
        Vec3 at = gates.get(i);
        // The first gate has no predecessor, so the path start stands in for it.
        Vec3 prev = i > 0 ? gates.get(i - 1) : from;
        // Past the last gate, the point is extended by mirroring the previous step. For example,
        // prev (0,0,0) and at (4,0,0) give next (8,0,0).
        Vec3 next = i + 1 < gates.size() ? gates.get(i + 1) : at.add(at.subtract(prev));
        // Spanning prev to next makes a gate face the bisector of its two legs, not just its
        // incoming leg.
        Vec3 dir = next.subtract(prev);
        // A squared length under 1.0e-4 means a length under 0.01, for example when prev and next
        // coincide. It falls back to the line from the start.
        if (dir.lengthSqr() < 1.0e-4) dir = at.subtract(from);
        // Still degenerate means no direction at all: zero, like a point beacon, rather than
        // normalizing a near-zero vector.
        dir = dir.lengthSqr() < 1.0e-4 ? Vec3.ZERO : dir.normalize();
        return new Beacon(at.x, at.y, at.z, (float) dir.x, (float) dir.y, (float) dir.z,
                radius, color, kind, label);
    }
}
