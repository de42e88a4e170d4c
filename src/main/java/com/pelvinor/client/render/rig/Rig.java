package com.pelvinor.client.render.rig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * A posed collection of shaded boxes — the shared machinery behind every modelled mob, so all
 * creatures are written and animated the same way. Geometry is built once from static boxes; each
 * frame the node tree is walked with its current rotations.
 * <p>
 * Boxes carry a {@link Material} so surfaces read as what they are — plated hull vs. woven fabric
 * vs. flesh — rather than one flat tintable colour.
 */
public final class Rig {

    /** Plain white texture. */
    public static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/white.png");

    /**
     * A surface the box is made of. Each carries its own detail texture, multiplied by the box's
     * per-vertex colour and per-face ambient shade. {@link #SMOOTH} stays undetailed for the small
     * accent/emissive pieces where the colour alone should show.
     */
    public enum Material {
        /** No surface marking — for the tiny accent boxes (emitters, sensor dots) the base shows through. */
        SMOOTH("white"),
        PLATE("rig/plate"),       // machined armour plates — vehicles, droids
        PLATE_WORN("rig/plate_worn"), // the same plating, scuffed/chipped
        GRILLE("rig/grille"),     // vented mesh — engines, intakes
        HIDE("rig/hide"),         // tanned leather / wrapped supply cloth — packs, strapping
        FUR("rig/fur"),           // shaggy coat — bantha, wampa
        GLASS("rig/glass");       // canopy / engine lens glass

        final ResourceLocation texture;

        Material(String path) {
            this.texture = ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/" + path + ".png");
        }
    }

    /** An axis-aligned box in model space (sixteenths of a block), in one {@link Material}; {@code glow} draws at full bright. */
    record Cube(float x0, float y0, float z0, float x1, float y1, float z1, int color, boolean glow, Material mat) {}

    /** A transform node: a pivot plus child nodes, so rotating a node swings its whole subtree. */
    public static final class Node {
        final float px, py, pz;
        /**
         * Material chosen by mat() for the next cube only; cube() and glow() consume it and clear
         * it to null, so null means the rig's base material.
         */
        private Material next;
        public float rx, ry, rz; // rotation (radians); mutated per frame by the pose function
        public boolean visible = true; // a hidden node hides its whole subtree
        final List<Cube> cubes = new ArrayList<>();
        final List<Node> children = new ArrayList<>();

        Node(float px, float py, float pz) {
            this.px = px;
            this.py = py;
            this.pz = pz;
        }

        /** A solid box from explicit min/max corners in node-local units. */
        public Node cube(float x0, float y0, float z0, float x1, float y1, float z1, int color) {
            // Records the pending material, possibly null (resolved later by of() to the rig
            // base), then clears it so one mat() call paints exactly one box.
            cubes.add(new Cube(x0, y0, z0, x1, y1, z1, color, false, next));
            next = null;
            return this;
        }

        /** An emissive (panel-bright) box — engine glow, sensor/light accents. */
        public Node glow(float x0, float y0, float z0, float x1, float y1, float z1, int color) {
            // Glow boxes always use SMOOTH and ignore any pending mat(); the pending material is
            // still cleared here.
            cubes.add(new Cube(x0, y0, z0, x1, y1, z1, color, true, Material.SMOOTH));
            next = null;
            return this;
        }

        /** Paint the next cube with {@code m} instead of the rig's base material. */
        public Node mat(Material m) {
            this.next = m;
            return this;
        }

        /** A solid box centred at ({@code cx}, {@code cy}, {@code cz}) with the given size (node-local units). */
        public Node c(float cx, float cy, float cz, float sx, float sy, float sz, int color) {
            return cube(cx - sx / 2f, cy - sy / 2f, cz - sz / 2f, cx + sx / 2f, cy + sy / 2f, cz + sz / 2f, color);
        }

        /** Centred emissive box (see {@link #c}). */
        public Node g(float cx, float cy, float cz, float sx, float sy, float sz, int color) {
            return glow(cx - sx / 2f, cy - sy / 2f, cz - sz / 2f, cx + sx / 2f, cy + sy / 2f, cz + sz / 2f, color);
        }

        /**
         * A vertical cylinder about ({@code cx}, {@code cz}): three overlapping boxes forming an
         * octagonal footprint, spanning {@code y0}..{@code y0 + h} at radius {@code r}.
         */
        public Node cyl(float cx, float y0, float cz, float r, float h, int color) {
            // For radius 4 this gives a = 1.656 and d = 2.828, so the three boxes outline an
            // octagon about 8 units across.
            final float a = r * 0.414f;  // half-width of the axis-aligned arms (tan 22.5°)
            final float d = r * 0.707f;  // half-width of the square at 45°
            // cube() clears next, so it is saved here and restored before each later box;
            // otherwise only the first arm would get the painted material.
            Material m = next; // one material covers the whole cylinder
            cube(cx - r, y0, cz - a, cx + r, y0 + h, cz + a, color); next = m;
            cube(cx - a, y0, cz - r, cx + a, y0 + h, cz + r, color); next = m;
            cube(cx - d, y0, cz - d, cx + d, y0 + h, cz + d, color);
            return this;
        }

        /**
         * A flat round disc of radius {@code r} and height {@code h}, built from strips of width
         * {@code step} along Z whose widths follow the circle.
         */
        public Node disc(float cx, float y0, float cz, float r, float h, int color, float step) {
            Material m = next; // one material covers the whole disc
            // Strips run from -r towards r; the last strip is clipped to r so the disc never
            // overshoots, e.g. r=5, step=2 gives a final strip of width 1 from z=4 to z=5. A step
            // of zero or less never ends the loop.
            for (float z = -r; z < r; z += step) {
                // Each strip's width is taken at its middle, so the strip just past the centre
                // line is the widest.
                float mid = z + step / 2f, t = Math.min(r, Math.abs(mid));
                // The max(0) guards against a negative square root from float rounding when t
                // reaches r.
                float half = (float) Math.sqrt(Math.max(0f, r * r - t * t));
                next = m;
                cube(cx - half, y0, cz + z, cx + half, y0 + h, cz + Math.min(r, z + step), color);
            }
            // Clears the pending material even when the loop ran zero times, which happens when r
            // is zero or less.
            next = null;
            return this;
        }

        /** A cylinder whose axis runs along +Z — a gun barrel out of a body centred at ({@code cx}, {@code cy}). */
        public Node cylZ(float cx, float cy, float z0, float r, float len, int color) {
            final float a = r * 0.414f, d = r * 0.707f;
            Material m = next;
            cube(cx - r, cy - a, z0, cx + r, cy + a, z0 + len, color); next = m;
            cube(cx - a, cy - r, z0, cx + a, cy + r, z0 + len, color); next = m;
            cube(cx - d, cy - d, z0, cx + d, cy + d, z0 + len, color);
            return this;
        }

        /** An emissive tube along +Z (engine/barrel glow) — the bright counterpart to {@link #cylZ}. */
        public Node glowZ(float cx, float cy, float z0, float r, float d, int color) {
            final float a = r * 0.414f, q = r * 0.707f;
            glow(cx - r, cy - a, z0, cx + r, cy + a, z0 + d, color);
            glow(cx - a, cy - r, z0, cx + a, cy + r, z0 + d, color);
            glow(cx - q, cy - q, z0, cx + q, cy + q, z0 + d, color);
            return this;
        }

        /** A stepped dome at ({@code cx}, {@code cz}) from {@code y0}: {@code slices} stacked cylinders narrowing towards the top of a radius-{@code r} hemisphere. */
        public Node dome(float cx, float y0, float cz, float r, int color, int slices) {
            Material m = next;
            for (int i = 0; i < slices; i++) {
                float t0 = i / (float) slices, t1 = (i + 1) / (float) slices;
                // The radius at height fraction t0 is r*sqrt(1-t0²): the first slice has the full
                // radius r and each higher one is narrower.
                float rr = r * (float) Math.cos(Math.asin(t0));
                next = m;
                // The extra 0.01 of height makes neighbouring slices overlap slightly, so no seam
                // opens between stacked layers.
                cyl(cx, y0 + r * t0, cz, rr, r * (t1 - t0) + 0.01f, color);
            }
            return this;
        }
    }

    private final Node root = new Node(0, 0, 0);
    /**
     * Unpainted boxes fall back to this base material, read at render time, so material() still
     * applies to boxes built before it was called.
     */
    private Material base = Material.PLATE;

    /** Set the base material for every box not individually {@link Node#mat painted}. Returns itself. */
    public Rig material(Material m) {
        this.base = m;
        return this;
    }

    private final Map<String, Node> named = new HashMap<>();

    public Node root() {
        return root;
    }

    /** Add a pivot under {@code parent} at ({@code px}, {@code py}, {@code pz}) (node-local units). */
    public Node add(String name, Node parent, float px, float py, float pz) {
        Node n = new Node(px, py, pz);
        parent.children.add(n);
        // Only named nodes are reachable through get() and cleared by reset(); nodes added with a
        // null name keep whatever rotation they were given. A repeated name replaces the earlier
        // map entry, but that node stays in the tree.
        if (name != null) named.put(name, n);
        return n;
    }

    public Node add(String name, float px, float py, float pz) {
        return add(name, root, px, py, pz);
    }

    /** Look up a named node for posing. */
    public Node get(String name) {
        return named.get(name);
    }

    /** Clear every named node to its rest pose (rotations zeroed, visible) so per-frame poses are absolute, not accumulated. */
    public void reset() {
        // Unnamed nodes, including root, are not reset.
        named.values().forEach(n -> {
            n.rz = 0f;
            n.ry = 0f;
            n.rx = 0f;
            n.visible = true;
        });
    }

    /**
     * The colour tint applied to non-glowing boxes, {@code -1} = no tint (use authored palette
     * colours as-is). Static so it reaches every box without a parameter on each build call.
     */
    public static int tint = -1;

    /** Repaint an authored box colour into the current tint, keeping its brightness so shading reads. */
    private static int paint(int c) {
        if (tint < 0) return c;
        // Weighted luminance in 0..1, e.g. pure red 0xFF0000 gives 0.3.
        float l = ((c >> 16 & 0xFF) * 0.3f + (c >> 8 & 0xFF) * 0.59f + (c & 0xFF) * 0.11f) / 255f; // luminance
        if (l < 0.18f) return c; // near-black — leave untouched
        // The factor runs from 0.35 up to 1.25 at full luminance, and the min(255) below clamps
        // any overshoot. For example l=0.5 gives k=0.8, so a tint channel of 200 becomes 160.
        float k = 0.35f + l * 0.9f; // keep the authored brightness, on the tint's hue
        int r = Math.min(255, (int) ((tint >> 16 & 0xFF) * k));
        int g = Math.min(255, (int) ((tint >> 8 & 0xFF) * k));
        int b = Math.min(255, (int) ((tint & 0xFF) * k));
        // The authored alpha byte is kept; only RGB takes the tint.
        return (c & 0xFF000000) | r << 16 | g << 8 | b;
    }

    /** The material a cube actually draws in — its own paint, else the rig's base. */
    private Material of(Cube c) {
        return c.mat != null ? c.mat : base;
    }

    /** Every material used anywhere in the tree, so render() can open one buffer per material. */
    private void collect(Node n, EnumSet<Material> out) {
        for (Cube c : n.cubes) out.add(of(c));
        for (Node ch : n.children) collect(ch, out);
    }

    /** Draw the whole tree grouped by material — one buffer bind per material, posed boxes routed into it. */
    public void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        EnumSet<Material> used = EnumSet.noneOf(Material.class);
        collect(root, used);
        // The whole tree is walked once for each material in use, and each pass draws only that
        // material's boxes into its own texture buffer.
        for (Material m : used) {
            VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(m.texture));
            draw(root, pose, vc, m, light, overlay);
        }
    }

    private void draw(Node n, PoseStack pose, VertexConsumer vc, Material m, int light, int overlay) {
        if (!n.visible) return; // a hidden node hides its whole subtree
        pose.pushPose();
        // Node units are sixteenths of a block; the pivot is translated before rotating, so
        // rotations swing the subtree about this pivot.
        pose.translate(n.px / 16f, n.py / 16f, n.pz / 16f);
        // Rotations apply in Z, then Y, then X order; dump() repeats this order, and changing one
        // without the other makes the preview differ from the game.
        if (n.rz != 0f) pose.mulPose(Axis.ZP.rotation(n.rz));
        if (n.ry != 0f) pose.mulPose(Axis.YP.rotation(n.ry));
        if (n.rx != 0f) pose.mulPose(Axis.XP.rotation(n.rx));
        PoseStack.Pose last = pose.last();
        for (Cube c : n.cubes) {
            if (of(c) == m) box(vc, last, c, c.glow ? LightTexture.FULL_BRIGHT : light, overlay);
        }
        for (Node ch : n.children) draw(ch, pose, vc, m, light, overlay);
        pose.popPose();
    }

    private static int shade(int c, float f) {
        int r = Math.min(255, (int) ((c >> 16 & 0xFF) * f));
        int g = Math.min(255, (int) ((c >> 8 & 0xFF) * f));
        int b = Math.min(255, (int) ((c & 0xFF) * f));
        return (c & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * A static JSON dump of the posed tree — every face's world-space corners (block units, Y-up)
     * and the same per-face ambient shade {@link #render} applies. It touches no GL.
     */
    public String dump() {
        StringBuilder out = new StringBuilder("[");
        dump(root, identity(), out);
        // Drops the trailing comma after the last face; an empty tree gives "[]".
        if (out.length() > 1) out.setLength(out.length() - 1);
        return out.append("]").toString();
    }

    private static double[] identity() {
        // Row-major 3x4 layout: three rows of a 3x3 rotation block followed by a translation
        // column.
        return new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
    }

    /** Composes two row-major 3x4 affine transforms: a then b. */
    private static double[] mul(double[] a, double[] b) {
        double[] r = new double[12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++)
                r[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j] + a[i * 4 + 2] * b[8 + j];
            r[i * 4 + 3] = a[i * 4] * b[3] + a[i * 4 + 1] * b[7] + a[i * 4 + 2] * b[11] + a[i * 4 + 3];
        }
        return r;
    }

    private static double[] rot(char axis, double t) {
        double c = Math.cos(t), s = Math.sin(t);
        return switch (axis) {
            case 'x' -> new double[]{1, 0, 0, 0,  0, c, -s, 0,  0, s, c, 0};
            case 'y' -> new double[]{c, 0, s, 0,  0, 1, 0, 0,  -s, 0, c, 0};
            default -> new double[]{c, -s, 0, 0,  s, c, 0, 0,  0, 0, 1, 0}; // 'z'
        };
    }

    private void dump(Node n, double[] t, StringBuilder out) {
        if (!n.visible) return;
        // The node's pivot is composed after the parent transform, then the rotations below,
        // matching the push/translate/rotate order in draw().
        double[] m = mul(t, new double[]{1, 0, 0, n.px / 16.0, 0, 1, 0, n.py / 16.0, 0, 0, 1, n.pz / 16.0});
        if (n.rz != 0f) m = mul(m, rot('z', n.rz));
        if (n.ry != 0f) m = mul(m, rot('y', n.ry));
        if (n.rx != 0f) m = mul(m, rot('x', n.rx));
        for (Cube c : n.cubes) {
            int col = c.glow ? c.color : paint(c.color);
            float[][] f = faces(c);
            for (int k = 0; k < 6; k++) {
                // Glow boxes are reported with the material "glow" rather than their SMOOTH
                // material.
                out.append("{\"mat\":\"").append(c.glow ? "glow" : of(c).name().toLowerCase(Locale.ROOT))
                    .append("\",\"rgb\":").append(shade(col, c.glow ? 1f : FACE_SHADE[k]) & 0xFFFFFF)
                    .append(",\"axis\":\"").append(FACE_AXIS[k]).append("\",\"v\":[");
                for (int q = 0; q < 4; q++) {
                    float x = f[k][q * 3], y = f[k][q * 3 + 1], z = f[k][q * 3 + 2];
                    double wx = m[0] * x / 16 + m[1] * y / 16 + m[2] * z / 16 + m[3];
                    double wy = m[4] * x / 16 + m[5] * y / 16 + m[6] * z / 16 + m[7];
                    double wz = m[8] * x / 16 + m[9] * y / 16 + m[10] * z / 16 + m[11];
                    // uv matches the corner() mapping
                    out.append(String.format(java.util.Locale.ROOT, "[%.4f,%.4f,%.4f,%.4f,%.4f]",
                        wx, wy, wz, FACE_AXIS[k] == 'x' ? z / 16f : x / 16f,
                        FACE_AXIS[k] == 'y' ? z / 16f : -y / 16f));
                    if (q < 3) out.append(',');
                }
                out.append("]},");
            }
        }
        for (Node ch : n.children) dump(ch, m, out);
    }

    /** The ambient shade per face — must equal the constants in {@link #box}, or the preview lies. */
    private static final float[] FACE_SHADE = {0.92f, 0.7f, 0.8f, 0.8f, 1f, 0.55f}; // -z +z -x +x top bottom
    private static final char[] FACE_AXIS = {'z', 'z', 'x', 'x', 'y', 'y'};

    /** A cube's six quads as corner lists — same order and corners as {@link #box}. */
    private static float[][] faces(Cube c) {
        float x0 = c.x0, y0 = c.y0, z0 = c.z0, x1 = c.x1, y1 = c.y1, z1 = c.z1;
        return new float[][]{
            {x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0},
            {x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1},
            {x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0},
            {x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1},
            {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0},
            {x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1},
        };
    }

    /** Six faces, each with a distinct ambient shade so the form reads without baked lights. */
    private static void box(VertexConsumer v, PoseStack.Pose p, Cube c, int light, int overlay) {
        float x0 = c.x0, y0 = c.y0, z0 = c.z0, x1 = c.x1, y1 = c.y1, z1 = c.z1;
        // Glowing boxes keep their own colour and draw unshaded.
        int col = c.glow ? c.color : paint(c.color);
        q(v, p, light, overlay, shade(col, c.glow ? 1f : 0.92f), 'z', x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, 0, 0, -1);
        q(v, p, light, overlay, shade(col, c.glow ? 1f : 0.70f), 'z', x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, 0, 0, 1);
        q(v, p, light, overlay, shade(col, c.glow ? 1f : 0.80f), 'x', x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, -1, 0, 0);
        q(v, p, light, overlay, shade(col, c.glow ? 1f : 0.80f), 'x', x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, 1, 0, 0);
        // The top face is always full brightness, matching FACE_SHADE[4]=1.
        q(v, p, light, overlay, shade(col, 1f), 'y', x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0);
        q(v, p, light, overlay, shade(col, c.glow ? 1f : 0.55f), 'y', x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0);
    }

    /** One quad in a face plane perpendicular to {@code axis}; U/V follow the other two axes so the material texture never stretches. */
    private static void q(VertexConsumer v, PoseStack.Pose p, int light, int ov, int c, char axis,
                           float ax, float ay, float az, float bx, float by, float bz,
                           float cx, float cy, float cz, float dx, float dy, float dz,
                           float nx, float ny, float nz) {
        corner(v, p, light, ov, c, axis, ax, ay, az, nx, ny, nz);
        corner(v, p, light, ov, c, axis, bx, by, bz, nx, ny, nz);
        corner(v, p, light, ov, c, axis, cx, cy, cz, nx, ny, nz);
        corner(v, p, light, ov, c, axis, dx, dy, dz, nx, ny, nz);
    }

    private static void corner(VertexConsumer v, PoseStack.Pose p, int light, int ov, int c, char axis,
                                float x, float y, float z, float nx, float ny, float nz) {
        // UVs come from model coordinates in blocks, so the texture tiles at a fixed world scale
        // whatever the box size. V uses -y on side faces so the texture runs top to bottom.
        float u = axis == 'x' ? z / 16f : x / 16f;
        float vv = axis == 'y' ? z / 16f : -y / 16f;
        v.addVertex(p, x / 16f, y / 16f, z / 16f).setColor(c).setUv(u, vv).setOverlay(ov).setLight(light).setNormal(p, nx, ny, nz);
    }
}
