/*
 * Writes a JSON description of each modelled rig to disk through Rig.dump, with no GL drawing.
 * models() maps each rig name to a supplier that calls a renderer's static builder and, for a few
 * rigs, sets node rotations or hides nodes first. main calls each supplier in turn and writes the
 * dump to a file named after its key. Because dump reads each node's rotation and visibility,
 * whatever pose a supplier leaves is the pose that appears in the JSON.
 */
package com.pelvinor.client.render.rig;

import com.pelvinor.client.render.entity.AtAtRenderer;
import com.pelvinor.client.render.entity.AtStRenderer;
import com.pelvinor.client.render.entity.BattleDroidRenderer;
import com.pelvinor.client.render.entity.BeastRenderers;
import com.pelvinor.client.render.entity.CraftRenderer;
import com.pelvinor.client.render.entity.GrievousRenderer;
import com.pelvinor.client.render.entity.JabbaRenderer;
import com.pelvinor.client.render.entity.R2D2Renderer;
import com.pelvinor.client.render.entity.RepublicStarfighterRenderer;
import com.pelvinor.client.render.entity.TieFighterRenderer;
import com.pelvinor.client.render.entity.TurretRenderer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Dumps every modelled mob's static rig as JSON via {@link Rig#dump}: the same tree geometry and
 * ambient shade as {@link Rig#render}. Output: one {@code <rig>.json} per model under the
 * directory given as arg 0 (default {@code build/rig_preview}).
 */
public final class RigPreview {

    private RigPreview() {
    }

    /** Every modelled mob, keyed by rig name, built lazily through suppliers. */
    static Map<String, Supplier<Rig>> models() {
        // LinkedHashMap keeps insertion order, so main writes and logs the files in the order they
        // are listed here.
        Map<String, Supplier<Rig>> m = new LinkedHashMap<>();
        m.put("x_wing", () -> { // wings spread, landing gear hidden
            Rig r = RepublicStarfighterRenderer.model();
            // Worked values: k=0 gives side −1, vert 1, rz 0.22; k=1 gives −0.22; k=2 gives −0.22;
            // k=3 gives 0.22, so wings 0 and 3 tilt one way and wings 1 and 2 the other.
            for (int k = 0; k < 4; k++) {
                int side = (k % 2 == 0) ? -1 : 1;
                int vert = k < 2 ? 1 : -1;
                // get returns null for a name the builder never registered, so a renamed node
                // makes this supplier throw when main calls it.
                r.get("wing" + k).rz = side * vert * -0.22f;
            }
            for (String g : new String[]{"gearF", "gearL", "gearR"}) r.get(g).visible = false;
            return r;
        });
        m.put("tie_fighter", TieFighterRenderer::model);
        m.put("r2d2", R2D2Renderer::model);
        m.put("at_at", AtAtRenderer::model);
        m.put("at_st", () -> { // legs bent into a stride
            Rig r = AtStRenderer.model();
            for (String side : new String[]{"L", "R"}) {
                // The three X rotations sum to zero (0.35 − 0.70 + 0.35).
                r.get("thigh" + side).rx = 0.35f;
                r.get("shin" + side).rx = -0.70f;
                r.get("foot" + side).rx = 0.35f;
            }
            return r;
        });
        m.put("battle_droid", BattleDroidRenderer::model);
        m.put("grievous", GrievousRenderer::model);
        m.put("jabba", JabbaRenderer::model);
        m.put("turret", TurretRenderer::model);
        m.put("rancor", BeastRenderers.Rancor::model);
        m.put("droideka", () -> { // the ball node is hidden
            Rig r = BeastRenderers.Droideka.model();
            r.get("ball").visible = false;
            return r;
        });
        m.put("wampa", BeastRenderers.Wampa::model);
        m.put("reek", BeastRenderers.Reek::model);
        m.put("acklay", BeastRenderers.Acklay::model);
        m.put("nexu", BeastRenderers.Nexu::model);
        m.put("varactyl", BeastRenderers.Varactyl::model);
        m.put("fathier", BeastRenderers.Fathier::model);
        m.put("tauntaun", BeastRenderers.Tauntaun::model);
        m.put("bantha", BeastRenderers.Bantha::model);
        // Rideable crafts (CraftRenderer builders).
        m.put("falcon", CraftRenderer::falcon);
        m.put("a_wing", CraftRenderer::aWing);
        m.put("y_wing", CraftRenderer::yWing);
        m.put("tie_interceptor", CraftRenderer::interceptor);
        m.put("naboo_n1", CraftRenderer::n1);
        m.put("slave_one", CraftRenderer::slaveOne);
        m.put("snowspeeder", CraftRenderer::snowspeeder);
        m.put("speeder_bike", CraftRenderer::speederBike);
        m.put("podracer", CraftRenderer::podracer);
        return m;
    }

    public static void main(String[] args) throws Exception {
        // Files.createDirectories does nothing if the directory already exists, so repeated runs
        // need no cleanup first.
        Path out = Path.of(args.length > 0 ? args[0] : "build/rig_preview");
        Files.createDirectories(out);
        for (Map.Entry<String, Supplier<Rig>> e : models().entrySet()) {
            // writeString replaces any earlier file of the same name; colours pass through the
            // static Rig.tint, which this loop leaves as it is.
            Files.writeString(out.resolve(e.getKey() + ".json"), e.getValue().get().dump(), StandardCharsets.UTF_8);
            System.out.println("rig_preview: " + e.getKey());
        }
    }
}
