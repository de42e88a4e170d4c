/*
 * Adds sky layers to the mod's own dimensions on the client and drives their rain, thunder and
 * lightning flashes. A client tick handler sets rain and thunder levels in two dimensions and
 * decays or re-triggers a shared flash value. The render handler runs at the after-sky stage and
 * picks one branch per dimension. Each branch appends discs, bands, fans and strips for star
 * bands, moons, glows, cloud domes and planets to one position-colour triangle batch, about 100
 * units out, in either a fixed frame or a frame turned by the time of day. The batch is drawn
 * once, one dimension then adds a textured quad with its own shader, and the render state changed
 * at the start is reset at the end.
 */
package com.pelvinor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.pelvinor.registry.ModDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Both handlers are static and subscribe only on the client side, so the class is never
 * instantiated.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class PlanetSkies {
    private PlanetSkies() {}

    /**
     * Lightning brightness shared by both handlers. Tick decays it and sets it to a fixed peak on
     * a random strike, and render reads it to lay a tinted overcast over the sky. It is not reset
     * on a dimension change, so a leftover flash fades over the next ticks.
     */
    private static float flash;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Returning while paused also freezes the decay below, so a strike keeps its brightness
        // until play resumes.
        if (level == null || Minecraft.getInstance().isPaused()) return;
        ResourceKey<Level> dim = level.dimension();
        // These levels are written on every tick, so in KAMINO and DAGOBAH any other value the
        // level holds is replaced again at the next tick. DAGOBAH sets no thunder level.
        if (dim.equals(ModDimensions.KAMINO)) {
            level.setRainLevel(1.0f);
            level.setThunderLevel(0.8f);
        } else if (dim.equals(ModDimensions.DAGOBAH)) {
            level.setRainLevel(0.45f);
        }
        // Decay runs in every dimension before any new strike. From a peak of 1.0, 0.8^14 ≈ 0.044
        // falls under render's 0.05 cut-off after 14 ticks, and it takes 18 ticks to pass EXEGOL's
        // 0.02 cut-off.
        flash *= 0.8f;
        // Each line is a one-in-N chance per tick, here 1/140. A strike resets the value to its
        // peak rather than adding to it.
        if (dim.equals(ModDimensions.KAMINO) && level.random.nextInt(140) == 0) flash = 1.0f;
        if (dim.equals(ModDimensions.CORUSCANT) && level.random.nextInt(260) == 0) flash = 0.6f;
        if (dim.equals(ModDimensions.EADU) && level.random.nextInt(160) == 0) flash = 0.8f;
        // EXEGOL's one-in-40 chance, with about 18 visible ticks per strike, often starts a new
        // strike before the last one has faded.
        if (dim.equals(ModDimensions.EXEGOL) && level.random.nextInt(40) == 0) flash = 1.0f;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the stage right after the vanilla sky is handled, so terrain and later stages draw
        // over these layers.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        ResourceKey<Level> dim = level.dimension();
        // SPACE and DEATH_STAR are excluded first, then every dimension outside the pelvinor
        // namespace. A pelvinor dimension with no branch below still changes render state and
        // builds an empty batch.
        if (dim.equals(ModDimensions.SPACE) || dim.equals(ModDimensions.DEATH_STAR)) return;
        if (!dim.location().getNamespace().equals("pelvinor")) return;

        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Star brightness is doubled and clamped, so night reaches 1 at a star brightness of 0.5.
        // For example, 0.3 gives night 0.6 and day 0.4.
        float night = Mth.clamp(level.getStarBrightness(pt) * 2.0f, 0.0f, 1.0f);
        float day = 1.0f - night;
        // Animation clock in ticks, including the partial tick. It drives the pulses, rolling
        // clouds, aurora and traffic below.
        float time = level.getGameTime() + pt;

        // Two poses: "fixed" for sky layers that stay in place, and "celestial",
        // which turns with the time of day and carries suns and moons.
        PoseStack ps = new PoseStack();
        // Vertices are placed around the origin at a radius of about 100, so every layer surrounds
        // the viewer.
        ps.mulPose(event.getModelViewMatrix());
        // With no depth written, the order in which shapes are appended decides which one shows on
        // top.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so each triangle shows however its vertices wind; the helpers don't order
        // vertices by facing.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tess = Tesselator.getInstance();
        // A single batch collects every flat shape of the frame through tri and is drawn in one
        // call after the branch.
        BufferBuilder buffer = tess.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        // Read before the push, so this matrix carries only the view: shapes placed with it keep
        // their spot at every time of day.
        Matrix4f fixed = ps.last().pose();

        ps.pushPose();
        ps.mulPose(Axis.YP.rotationDegrees(-90.0f));
        // A -90° yaw, then a roll about X by the time of day times 360°; for example, 0.25 turns
        // the frame by 90°. Shapes placed with celestial rise and set with the day.
        ps.mulPose(Axis.XP.rotationDegrees(level.getTimeOfDay(pt) * 360.0f));
        Matrix4f celestial = ps.last().pose();
        ps.popPose();

        // Exactly one branch runs. Within it, a later call covers what an earlier one drew, for
        // example a body over its halo or a flash over its clouds.
        if (dim.equals(ModDimensions.TATOOINE)) {
            // Second sun with a soft halo
            galaxy(buffer, fixed, night, 0xE8C8A0, 0.15f);
            Vec3 sun = dirOnCelestial(14, 6);
            // The 9-unit halo fades from alpha 0.35 to clear, then the opaque 4.6-unit body goes
            // on top. At distance 100 that radius spans about atan(4.6/100) ≈ 2.6° of sky.
            disc(buffer, celestial, sun, 100f, 9f, argb(0xFFB070, 0.35f), argb(0xFF9050, 0f), 24);
            disc(buffer, celestial, sun, 100f, 4.6f, argb(0xFFE2B0, 1f), argb(0xFFC080, 1f), 24);
        } else if (dim.equals(ModDimensions.NABOO)) {
            galaxy(buffer, fixed, night, 0x9AB0FF, -0.25f);
            // Moon alpha mixes both phases, so the moon stays faint by day: 0.9 at full night,
            // 0.25 at full day.
            moon(buffer, celestial, dirOnCelestial(160, 18), 7f, 0xC8E8D0, 0.9f * night + 0.25f * day);
            moon(buffer, celestial, dirOnCelestial(205, -12), 4.2f, 0xE8E0D0, 0.9f * night + 0.2f * day);
        } else if (dim.equals(ModDimensions.HOTH)) {
            galaxy(buffer, fixed, night, 0xB0D8FF, 0.35f);
            moon(buffer, celestial, dirOnCelestial(150, 20), 5f, 0xD8E4F0, night);
            moon(buffer, celestial, dirOnCelestial(175, -25), 3.5f, 0xC8D0E0, night);
            moon(buffer, celestial, dirOnCelestial(200, 8), 2.6f, 0xE0E0E8, night);
            // Aurora in the night sky
            aurora(buffer, fixed, time, night, 0x40FFB0, 0x4080FF);
        } else if (dim.equals(ModDimensions.ENDOR)) {
            galaxy(buffer, fixed, night, 0xFFD8B0, 0.1f);
            // Drawn only once night passes 0.05. It uses the fixed pose, so it holds one point in
            // the sky.
            if (night > 0.05f) deathStar(buffer, fixed, new Vec3(0.45, 0.55, -0.7).normalize(), 6.5f, night);
        } else if (dim.equals(ModDimensions.MUSTAFAR)) {
            // Pulsing lava glows along the horizon, and a red haze around the sun
            for (int k = 0; k < 7; ++k) {
                // Seven glows 51° apart, at azimuths 13°, 64°, 115°, 166°, 217°, 268° and 319°. By
                // k % 3 they take y 0.03, 0.05 or 0.07 and radius 14, 20 or 26.
                double az = k * 51 + 13;
                Vec3 dir = new Vec3(Math.cos(Math.toRadians(az)), 0.03 + (k % 3) * 0.02, Math.sin(Math.toRadians(az))).normalize();
                // Pulse swings between 0.1 and 1.0, and the k * 1.7 phase keeps neighbouring glows
                // out of step.
                float pulse = 0.55f + 0.45f * Mth.sin(time * 0.05f + k * 1.7f);
                disc(buffer, fixed, dir, 100f, 14 + (k % 3) * 6, argb(0xFF5010, 0.55f * pulse), argb(0xFF2000, 0f), 20);
                // A smaller core, raised by 0.05 and added after its wide glow, so it lies over
                // it.
                disc(buffer, fixed, dir.add(0, 0.05, 0).normalize(), 100f, 5f, argb(0xFFB040, 0.7f * pulse), argb(0xFF6010, 0f), 12);
            }
            // Azimuth 0 with tilt 0 is +Y of the celestial frame, so this 22-unit haze turns with
            // the time of day.
            disc(buffer, celestial, dirOnCelestial(0, 0), 100f, 22f, argb(0xFF4020, 0.4f), argb(0xFF2000, 0f), 24);
        } else if (dim.equals(ModDimensions.DAGOBAH)) {
            galaxy(buffer, fixed, 0.4f * night, 0x90C890, 0.4f);
            moon(buffer, celestial, dirOnCelestial(170, 10), 6f, 0xB8C8A0, night * 0.5f);
        } else if (dim.equals(ModDimensions.KAMINO)) {
            // Endless cloud deck with lightning flashes
            overcast(buffer, fixed, time, 0x3A4450, 0.75f);
            // The same cloud fan drawn again in a light colour at flash * 0.7 alpha, over the dark
            // deck.
            if (flash > 0.05f) overcast(buffer, fixed, time, 0xE8F0FF, flash * 0.7f);
        } else if (dim.equals(ModDimensions.CORUSCANT)) {
            galaxy(buffer, fixed, 0.35f * night, 0xFFC090, 0.2f);
            // Ecumenopolis skyline: a glowing city band around the horizon
            skylineGlow(buffer, fixed, 0.35f + 0.55f * night);
            // Air traffic: drifting lights along the sky
            traffic(buffer, fixed, time, 0.4f + 0.6f * night);
            if (flash > 0.05f) overcast(buffer, fixed, time, 0xC8B8FF, flash * 0.5f);
        } else if (dim.equals(ModDimensions.KASHYYYK)) {
            galaxy(buffer, fixed, night, 0xA0FFC8, -0.1f);
            moon(buffer, celestial, dirOnCelestial(150, 25), 11f, 0x8EB4D8, 0.3f * day + 0.95f * night);
        } else if (dim.equals(ModDimensions.JAKKU)) {
            // Alpha can reach 1.3 here. Because argb clamps each derived alpha to 1, the brightest
            // stars saturate while the faint haze still brightens.
            galaxy(buffer, fixed, night * 1.3f, 0xFFE8D0, 0.05f);
            moon(buffer, celestial, dirOnCelestial(165, 0), 3f, 0xE8D8C0, night);
        } else if (dim.equals(ModDimensions.GEONOSIS)) {
            // Arc of rocky specks across the sky
            galaxy(buffer, fixed, night, 0xFFB080, 0.25f);
            for (int k = 0; k < 40; k++) {
                // Forty specks step 3.5° from -70° to 66.5° in azimuth, with elevation waving 12°
                // ± 3°. y rises a further 0.004 per speck, so the arc climbs toward its end.
                double az = Math.toRadians(-70 + k * 3.5);
                double el = Math.toRadians(12 + Math.sin(k * 0.3) * 3);
                Vec3 dir = new Vec3(Math.cos(az) * Math.cos(el),
                        Math.sin(el) + (k * 0.004),
                        Math.sin(az) * Math.cos(el)).normalize();
                // Speck radius cycles 0.8, 1.2 and 1.6. Rims stay at alpha 0.3 whatever the night
                // value.
                disc(buffer, fixed, dir, 100f, 0.8f + (k % 3) * 0.4f, argb(0xC89070, 0.55f + 0.35f * night), argb(0x8A5A40, 0.3f), 6);
            }
            moon(buffer, celestial, dirOnCelestial(160, 14), 4.5f, 0xE0C0A0, night);
        } else if (dim.equals(ModDimensions.UTAPAU)) {
            // Five small moons strung across the sky
            galaxy(buffer, fixed, night, 0xC8D8F0, 0.15f);
            for (int k = 0; k < 5; k++) {
                // Azimuth runs 130° to 218° in 22° steps and tilt -20° to 16° in 9° steps. Radius
                // cycles 1.8, 2.7 and 3.6, so k = 0 and k = 3 share a size.
                moon(buffer, celestial, dirOnCelestial(130 + k * 22, -20 + k * 9), 1.8f + (k % 3) * 0.9f, 0xD8DCE0, 0.8f * night + 0.15f * day);
            }
        } else if (dim.equals(ModDimensions.BESPIN)) {
            // Large warm glow around the sun
            galaxy(buffer, fixed, 0.3f * night, 0xFFC0A0, 0.1f);
            disc(buffer, celestial, dirOnCelestial(10, 0), 100f, 26f, argb(0xFF9060, 0.35f), argb(0xFF6040, 0f), 24);
        } else if (dim.equals(ModDimensions.JEDHA)) {
            // A gas giant hangs in the sky
            galaxy(buffer, fixed, night, 0xE0E0F0, 0.1f);
            gasGiant(buffer, fixed, new Vec3(-0.7, 0.22, 0.68).normalize(), 22f, 0.35f + 0.4f * night,
                    0xD8D0C8, 0xB8B0A8, 0x6A6460, new int[]{0xC8C0B8, 0xE0D8D0, 0xA8A098, 0xD0C8C0});
        } else if (dim.equals(ModDimensions.EADU)) {
            // Storm clouds with lightning flashes
            overcast(buffer, fixed, time, 0x2A3038, 0.85f);
            if (flash > 0.05f) overcast(buffer, fixed, time, 0xE0E8FF, flash * 0.8f);
        } else if (dim.equals(ModDimensions.SCARIF)) {
            // Faint ring of glow around the zenith
            galaxy(buffer, fixed, night, 0xC8F0FF, 0.15f);
            for (int k = 0; k < 24; k++) {
                double az = Math.toRadians(k * 15);
                double el = Math.toRadians(62);
                // Already unit length, since cos²el·(cos²az + sin²az) + sin²el = 1, so no
                // normalise is needed.
                Vec3 dir = new Vec3(Math.cos(az) * Math.cos(el), Math.sin(el), Math.sin(az) * Math.cos(el));
                disc(buffer, fixed, dir, 100f, 9f, argb(0x9AD8FF, 0.06f + 0.08f * night), argb(0x9AD8FF, 0f), 12);
            }
            // Straight up has y = 1, so basis falls back to its X reference and the disc still
            // gets a valid plane.
            disc(buffer, fixed, new Vec3(0, 1, 0), 100f, 7f, argb(0xC8F0FF, 0.12f + 0.1f * night), argb(0xC8F0FF, 0f), 16);
        } else if (dim.equals(ModDimensions.CORELLIA)) {
            // Smog layer and city glow
            galaxy(buffer, fixed, 0.4f * night, 0xFFD8B0, 0.1f);
            overcast(buffer, fixed, time, 0x6A6458, 0.3f);
            skylineGlow(buffer, fixed, 0.2f + 0.4f * night);
        } else if (dim.equals(ModDimensions.VANDOR)) {
            galaxy(buffer, fixed, 1.2f * night, 0xE8F0FF, 0.0f);
            moon(buffer, celestial, dirOnCelestial(140, 20), 5f, 0xE0E8F0, night);
            moon(buffer, celestial, dirOnCelestial(200, -10), 2.5f, 0xC8D8E8, night * 0.8f);
        } else if (dim.equals(ModDimensions.TAKODANA)) {
            galaxy(buffer, fixed, night, 0xD0F0FF, 0.1f);
            moon(buffer, celestial, dirOnCelestial(160, 18), 4f, 0xE8F0E0, night);
        } else if (dim.equals(ModDimensions.STARKILLER)) {
            galaxy(buffer, fixed, 1.2f * night, 0xE0E8FF, 0.0f);
            disc(buffer, celestial, dirOnCelestial(20, 0), 100f, 9f, argb(0xFF8A40, 0.25f + 0.25f * day), argb(0xFF6020, 0f), 18);
        } else if (dim.equals(ModDimensions.AHCH_TO)) {
            // Light cloud cover
            overcast(buffer, fixed, time, 0x6A7A88, 0.45f);
            galaxy(buffer, fixed, 0.6f * night, 0xC8E0FF, 0.1f);
        } else if (dim.equals(ModDimensions.CANTONICA)) {
            galaxy(buffer, fixed, 0.5f * night, 0xFFE0A0, 0.2f);
            skylineGlow(buffer, fixed, 0.15f + 0.5f * night);
        } else if (dim.equals(ModDimensions.CRAIT)) {
            galaxy(buffer, fixed, 1.3f * night, 0xFFD0D0, 0.05f);
            moon(buffer, celestial, dirOnCelestial(150, 25), 6f, 0xF0E0E0, night);
        } else if (dim.equals(ModDimensions.PASAANA)) {
            galaxy(buffer, fixed, night, 0xFFD8A0, 0.15f);
            moon(buffer, celestial, dirOnCelestial(170, -12), 3.5f, 0xF0D0A0, night);
        } else if (dim.equals(ModDimensions.KIJIMI)) {
            // City glow under cloud cover
            overcast(buffer, fixed, time, 0x7A8090, 0.4f);
            skylineGlow(buffer, fixed, 0.1f + 0.3f * night);
        } else if (dim.equals(ModDimensions.KEF_BIR)) {
            // Storm clouds with a gas giant behind them
            overcast(buffer, fixed, time, 0x4A5A64, 0.5f);
            gasGiant(buffer, fixed, new Vec3(-0.5, 0.35, -0.79).normalize(), 20f, 0.3f + 0.4f * night,
                    0x9AB89A, 0x6A8A6A, 0x3A4A3A, new int[]{0x7A9A7A, 0x8AAA8A, 0x5A7A5A});
        } else if (dim.equals(ModDimensions.EXEGOL)) {
            // Dark cloud cover with frequent lightning flashes
            overcast(buffer, fixed, time, 0x14141C, 0.9f);
            // EXEGOL's flash draws at full flash alpha down to 0.02, so each strike shows about 18
            // ticks instead of 14.
            if (flash > 0.02f) overcast(buffer, fixed, time, 0xB8C8FF, flash);
        } else if (dim.equals(ModDimensions.KORRIBAN)) {
            galaxy(buffer, fixed, night, 0xFFA090, 0.2f);
            overcast(buffer, fixed, time, 0x5A2018, 0.25f);
            moon(buffer, celestial, dirOnCelestial(150, 10), 4f, 0xE0A090, night);
        } else if (dim.equals(ModDimensions.BOGANO)) {
            galaxy(buffer, fixed, night, 0xD0F0FF, 0.1f);
            moon(buffer, celestial, dirOnCelestial(165, -15), 7f, 0xE8F0E0, night * 0.9f + day * 0.15f);
        } else if (dim.equals(ModDimensions.YAVIN4)) {
            // A vast gas giant (Yavin) hangs over the jungle world
            galaxy(buffer, fixed, night, 0xC8FFD8, 0.2f);
            // Five band colours put the bands from -0.64r to +0.64r; with r = 34 the outer ones
            // sit 21.76 units off centre.
            gasGiant(buffer, fixed, new Vec3(0.62, 0.3, -0.72).normalize(), 34f, 0.55f + 0.45f * night,
                    0xFFB070, 0xE88A40, 0x8A3A1E,
                    new int[]{0xC8602A, 0xF0A860, 0xB04A22, 0xF4C080, 0xA8401C});
            moon(buffer, celestial, dirOnCelestial(150, -15), 3.2f, 0xD8E0C8, night);
        }

        // build() gives null when nothing was appended, for example in a pelvinor dimension with
        // no branch, or when every helper returned early for low alpha. The draw is then skipped.
        MeshData mesh = buffer.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        // The textured billboard needs its own shader, so it draws after the
        // flat geometry batch.
        if (dim.equals(ModDimensions.ENDOR)) {
            // Begins its own buffer from the shared Tesselator, so the first batch has to be built
            // and drawn before this call.
            texturedBillboard(fixed, GAS_GIANT, new Vec3(-0.55, 0.42, -0.72).normalize(), 110f, 55f, 0.45f + 0.55f * night);
        }

        // The shader is not reset here because texturedBillboard already puts the position-colour
        // shader back.
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    /** Direction in the celestial frame: angle from +Y toward +X, tilt toward +Z. */
    private static Vec3 dirOnCelestial(double azimuthDeg, double tiltDeg) {
        // Azimuth turns from +Y toward +X and tilt lifts toward +Z. For example, (160, 18) gives ≈
        // (0.325, -0.894, 0.309), so azimuths near 180 lie roughly opposite +Y.
        double a = Math.toRadians(azimuthDeg), t = Math.toRadians(tiltDeg);
        return new Vec3(Math.sin(a) * Math.cos(t), Math.cos(a) * Math.cos(t), Math.sin(t)).normalize();
    }

    private static int argb(int rgb, float alpha) {
        // Alpha is clamped to 0–1, scaled by 255 and truncated into the top byte, and the top byte
        // of rgb is masked off. For example, alpha 0.35 gives 89 (0x59).
        return ((int) (Mth.clamp(alpha, 0f, 1f) * 255f) << 24) | (rgb & 0x00FFFFFF);
    }

    /** A flat moon disc with a soft halo and three crater spots. */
    private static void moon(BufferBuilder buffer, Matrix4f pose, Vec3 dir, float r, int rgb, float alpha) {
        // Skips all moon geometry while nearly invisible, so night-only moons add nothing by day.
        if (alpha < 0.02f) return;
        // A halo 1.5 times the radius at 18% of the moon alpha, then the body over it, shading
        // from rgb at the centre to 70% brightness at the rim.
        disc(buffer, pose, dir, 100f, r * 1.5f, argb(rgb, alpha * 0.18f), argb(rgb, 0f), 24);
        disc(buffer, pose, dir, 100f, r, argb(rgb, alpha), argb(mul(rgb, 0.7f), alpha), 24);
        Vector3f[] uv = basis(dir);
        for (int k = 0; k < 3; k++) {
            // Across offsets are -0.35r, 0 and +0.35r; up offsets are +0.25r, -0.2r and +0.25r.
            // For r = 7 that is ±2.45 across and 1.75 or -1.4 up, with crater radius 1.26.
            float ox = (k - 1) * r * 0.35f, oy = (k % 2 == 0 ? 0.25f : -0.2f) * r;
            Vec3 c = dir.scale(100.0)
                    .add(uv[0].x * ox + uv[1].x * oy, uv[0].y * ox + uv[1].y * oy, uv[0].z * ox + uv[1].z * oy)
                    .normalize();
            // Drawn at 99.8, nearer than the body at 100 and after it, so the spots show over the
            // face.
            disc(buffer, pose, c, 99.8f, r * 0.18f, argb(mul(rgb, 0.78f), alpha), argb(mul(rgb, 0.85f), alpha), 10);
        }
    }

    /** Banded gas giant in the default colours. */
    private static void gasGiant(BufferBuilder buffer, Matrix4f pose, Vec3 dir, float r, float alpha) {
        // Fills the colour arguments of the full overload with one fixed five-band palette.
        gasGiant(buffer, pose, dir, r, alpha, 0xE8C090, 0xD9A870, 0x9A6A48,
                new int[]{0xC08050, 0xE8C8A0, 0xB07048, 0xF0D8B0, 0xA86A40});
    }

    /** Banded gas giant with an explicit atmosphere haze plate. */
    private static void gasGiant(BufferBuilder buffer, Matrix4f pose, Vec3 dir, float r, float alpha, int haze, int centre, int rim, int[] bandCols) {
        // Atmosphere halo behind the limb.
        disc(buffer, pose, dir, 100f, r * 1.08f, argb(haze, alpha * 0.25f), argb(haze, 0f), 40);
        // Body with 40 slices from centre colour to rim colour at full alpha, drawn over the halo.
        disc(buffer, pose, dir, 100f, r, argb(centre, alpha), argb(rim, alpha), 40);
        Vector3f[] uv = basis(dir);
        for (int k = 0; k < bandCols.length; k++) {
            // Bands are spaced 0.32r apart with index 2 at the centre. A palette of 3 or 4 colours
            // therefore spans -0.64r up to 0 or +0.32r.
            float oy = (k - 2) * r * 0.32f;
            // Chord of the disc at height oy, shrunk by 4%. For r = 34 and oy = -21.76, sqrt(1156
            // - 473.5) ≈ 26.1, times 0.96 ≈ 25.1. max(0, …) keeps the root real past the rim.
            float half = (float) Math.sqrt(Math.max(0.0f, r * r - oy * oy)) * 0.96f; // bands hug the limb
            // Each band is 0.14r tall, at 80% of the planet alpha.
            band(buffer, pose, dir, uv, oy, half, r * 0.07f, argb(bandCols[k], alpha * 0.8f));
        }
    }

    /** Straight band quad whose centre sits at `oy` above the disc centre. */
    private static void band(BufferBuilder buffer, Matrix4f pose, Vec3 dir, Vector3f[] uv, float oy, float halfW, float halfH, int col) {
        // Placed at 99.5, in front of discs at 100, so the band shows over the body.
        Vec3 c = dir.scale(99.5);
        Vec3 u = new Vec3(uv[0].x, uv[0].y, uv[0].z), v = new Vec3(uv[1].x, uv[1].y, uv[1].z);
        Vec3 p0 = c.add(u.scale(-halfW)).add(v.scale(oy - halfH));
        Vec3 p1 = c.add(u.scale(halfW)).add(v.scale(oy - halfH));
        Vec3 p2 = c.add(u.scale(halfW)).add(v.scale(oy + halfH));
        Vec3 p3 = c.add(u.scale(-halfW)).add(v.scale(oy + halfH));
        // Two triangles sharing the p0–p2 diagonal make the quad, because the batch takes
        // triangles only.
        tri(buffer, pose, p0, p1, p2, col, col, col);
        tri(buffer, pose, p0, p2, p3, col, col, col);
    }

    /** Death Star: grey sphere with a dark patch, a dish and an equatorial band. */
    private static void deathStar(BufferBuilder buffer, Matrix4f pose, Vec3 dir, float r, float alpha) {
        disc(buffer, pose, dir, 100f, r, argb(0x9098A0, alpha), argb(0x5A6068, alpha), 32);
        Vector3f[] uv = basis(dir);
        // Large dark patch offset to one side.
        Vec3 off = dir.scale(99.8).add(uv[0].x * r * 0.45, uv[0].y * r * 0.45, uv[0].z * r * 0.45).normalize();
        // The patch centre sits 0.45r along u, with radius 0.62r, in front of the body at 99.8.
        disc(buffer, pose, off, 99.8f, r * 0.62f, argb(0x1A1E24, alpha), argb(0x2A3038, alpha), 20);
        // Superlaser dish.
        Vec3 dish = dir.scale(99.7).add(uv[0].x * -r * 0.35 + uv[1].x * r * 0.35, uv[0].y * -r * 0.35 + uv[1].y * r * 0.35, uv[0].z * -r * 0.35 + uv[1].z * r * 0.35).normalize();
        // The dish sits 0.35r against u and 0.35r along v at 99.7, the nearest of the three, dark
        // at the centre and lighter at the rim.
        disc(buffer, pose, dish, 99.7f, r * 0.2f, argb(0x3A4048, alpha), argb(0x6A7078, alpha), 14);
        // Equatorial band.
        band(buffer, pose, dir, uv, 0f, r * 0.98f, 0.12f, argb(0x2A2E34, alpha));
    }

    /** A tilted hazy galaxy band with a star field, tinted and seeded per dimension. */
    private static void galaxy(BufferBuilder buffer, Matrix4f pose, float alpha, int tint, float tilt) {
        if (alpha < 0.02f) return;
        // Seeding with the tint gives the same layout every frame, and the same layout to
        // dimensions sharing a tint. Changing any draw below shifts the rest of the sequence and
        // moves every later puff and star.
        RandomSource r = RandomSource.create(tint);
        // Hazy band
        for (int i = 0; i < 36; ++i) {
            double t = (i / 36.0) * Math.PI * 2.0;
            // Points follow an ellipse: (cos t, 0.5·sin t, 0.8·sin t), raised by tilt and jittered
            // ±0.06 in y.
            Vec3 dir = new Vec3(Math.cos(t), Math.sin(t) * 0.5 + tilt + (r.nextDouble() - 0.5) * 0.12, Math.sin(t) * 0.8).normalize();
            // A skipped puff has already used its nextDouble but not its size and alpha draws.
            if (dir.y < -0.1) continue;
            float size = 16f + r.nextFloat() * 18f;
            // Every fourth puff is the tint brightened by 10% through mul, the next is a fixed
            // colour, and the other two are the plain tint.
            int col = (i % 4 == 0) ? mul(tint, 1.1f) : (i % 4 == 1) ? 0xB080FF : tint;
            disc(buffer, pose, dir, 100f, size, argb(col, alpha * (0.10f + r.nextFloat() * 0.07f)), argb(col, 0f), 16);
        }
        // Star field over the band
        for (int i = 0; i < 220; ++i) {
            // Stars take a random angle on the same ellipse with a Gaussian spread of 0.06 in y,
            // so they crowd the band's centre line.
            double t = r.nextDouble() * Math.PI * 2.0;
            Vec3 dir = new Vec3(Math.cos(t), Math.sin(t) * 0.5 + tilt + r.nextGaussian() * 0.06, Math.sin(t) * 0.8).normalize();
            if (dir.y < -0.05) continue;
            // Four-sided discs of radius 0.18–0.43, white at the centre and tint at the rim.
            disc(buffer, pose, dir, 100f, 0.18f + r.nextFloat() * 0.25f, argb(0xFFFFFF, alpha * (0.5f + r.nextFloat() * 0.5f)), argb(tint, alpha * 0.4f), 4);
        }
    }

    /** Curtain of quads above the horizon, its height and brightness waving over time. */
    private static void aurora(BufferBuilder buffer, Matrix4f pose, float time, float alpha, int c1, int c2) {
        if (alpha < 0.02f) return;
        for (int i = 0; i < 48; ++i) {
            // Forty-eight strips, each 3° wide, cover -70° to 74°. With (sin az, y, -cos az),
            // azimuth 0 faces -Z.
            double az0 = Math.toRadians(-70 + i * 3);
            double az1 = Math.toRadians(-70 + (i + 1) * 3);
            // Wave factors in 0–1 for each strip edge, 0.35 radians apart, moving at 0.03 per
            // tick.
            float w0 = 0.5f + 0.5f * Mth.sin(time * 0.03f + i * 0.35f);
            float w1 = 0.5f + 0.5f * Mth.sin(time * 0.03f + (i + 1) * 0.35f);
            // The bottom edge is at y 0.12 and the top between 0.35 and 0.55 before normalising,
            // so the top edge undulates.
            float lo = 0.12f, hi0 = 0.35f + w0 * 0.2f, hi1 = 0.35f + w1 * 0.2f;
            Vec3 p0 = new Vec3(Math.sin(az0), lo, -Math.cos(az0)).normalize().scale(100);
            Vec3 p1 = new Vec3(Math.sin(az1), lo, -Math.cos(az1)).normalize().scale(100);
            Vec3 q0 = new Vec3(Math.sin(az0), hi0, -Math.cos(az0)).normalize().scale(100);
            Vec3 q1 = new Vec3(Math.sin(az1), hi1, -Math.cos(az1)).normalize().scale(100);
            // The bottom uses c1 at alpha·0.45·w0 and the top is fully clear c2, so each strip
            // fades upward and dims where the wave is low.
            int bot = argb(c1, alpha * 0.45f * w0), top = argb(c2, 0f);
            tri(buffer, pose, p0, p1, q1, bot, bot, top);
            tri(buffer, pose, p0, q1, q0, bot, top, top);
        }
    }

    /** Cloud cone from the horizon up to the zenith, slowly rolling in brightness. */
    private static void overcast(BufferBuilder buffer, Matrix4f pose, float time, int rgb, float alpha) {
        // Twenty-four slices fan from a ring just above the horizon to the zenith, all at distance
        // 100.
        for (int i = 0; i < 24; ++i) {
            double t0 = (i / 24.0) * Math.PI * 2.0, t1 = ((i + 1) / 24.0) * Math.PI * 2.0;
            Vec3 top = new Vec3(0, 100, 0);
            Vec3 e0 = new Vec3(Math.cos(t0), 0.05, Math.sin(t0)).normalize().scale(100);
            Vec3 e1 = new Vec3(Math.cos(t1), 0.05, Math.sin(t1)).normalize().scale(100);
            // Roll ranges from 0.7 to 1.0, and the +i phase moves brightness around the dome over
            // time.
            float roll = 0.85f + 0.15f * Mth.sin(time * 0.01f + i);
            // The rim takes 60% of alpha and the apex alpha·roll. KAMINO's 0.75 gives a rim of
            // 0.45 and an apex of 0.525–0.75.
            tri(buffer, pose, e0, e1, top, argb(rgb, alpha * 0.6f), argb(rgb, alpha * 0.6f), argb(rgb, alpha * roll));
        }
    }

    /** Thin bright band hugging the horizon: a city skyline's light dome. */
    private static void skylineGlow(BufferBuilder buffer, Matrix4f pose, float alpha) {
        for (int i = 0; i < 48; ++i) {
            double t0 = (i / 48.0) * Math.PI * 2.0, t1 = ((i + 1) / 48.0) * Math.PI * 2.0;
            // Forty-eight strips wrap the horizon from y -0.02, just under it, up to 0.22; the
            // bottom is at half alpha and the top clear.
            Vec3 l0 = new Vec3(Math.cos(t0), -0.02, Math.sin(t0)).normalize().scale(100);
            Vec3 l1 = new Vec3(Math.cos(t1), -0.02, Math.sin(t1)).normalize().scale(100);
            Vec3 h0 = new Vec3(Math.cos(t0), 0.22, Math.sin(t0)).normalize().scale(100);
            Vec3 h1 = new Vec3(Math.cos(t1), 0.22, Math.sin(t1)).normalize().scale(100);
            int lo = argb(0xFFA050, alpha * 0.5f), hi = argb(0xFF8040, 0f);
            tri(buffer, pose, l0, l1, h1, lo, lo, hi);
            tri(buffer, pose, l0, h1, h0, lo, hi, hi);
        }
    }

    /** Drifting air-traffic lights: points sweeping along the skylanes. */
    private static void traffic(BufferBuilder buffer, Matrix4f pose, float time, float alpha) {
        for (int lane = 0; lane < 7; ++lane) {
            // Lane heights step by 0.035 from y 0.04 to 0.25. Even lanes move one way and odd
            // lanes the other.
            float el = 0.04f + lane * 0.035f;
            float dirSign = lane % 2 == 0 ? 1 : -1;
            // Turns per tick are 0.0009, 0.0018 or 0.0027 by lane % 3, so the slowest lane takes
            // about 1111 ticks to circle once.
            float speed = 0.0009f * (1 + lane % 3);
            for (int k = 0; k < 40; ++k) {
                // Forty lights spaced 1/40 turn apart, shifted by time and by a 0.13-turn offset
                // per lane, then converted to radians.
                double az = ((k / 40.0 + time * speed * dirSign) + lane * 0.13) * Math.PI * 2.0;
                Vec3 dir = new Vec3(Math.cos(az), el, Math.sin(az)).normalize();
                // Colour repeats by lane % 3, so lanes 0, 3 and 6 match.
                int col = lane % 3 == 0 ? 0xFFE0A0 : lane % 3 == 1 ? 0xFFFFFF : 0xFF7060;
                disc(buffer, pose, dir, 100f, 0.35f, argb(col, alpha), argb(col, alpha * 0.3f), 4);
            }
        }
    }

    // Bodies too detailed for the flat disc shader draw as textured quads instead.
    private static final ResourceLocation GAS_GIANT =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/environment/gas_giant.png");

    /** A full-colour billboard quad from the bundled textures folder. */
    private static void texturedBillboard(Matrix4f pose, ResourceLocation tex, Vec3 dir, float w, float h, float alpha) {
        // Switches to the textured shader and binds tex to unit 0 before building.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, tex);
        Vector3f[] uv = basis(dir);
        Vec3 c = dir.scale(100);
        // Half extents, so the quad is w by h units, centred at dir·100.
        Vec3 u = new Vec3(uv[0].x, uv[0].y, uv[0].z).scale(w / 2.0f);
        Vec3 v = new Vec3(uv[1].x, uv[1].y, uv[1].z).scale(h / 2.0f);
        int col = argb(0xFFFFFF, alpha);
        // buildOrThrow throws if no vertex was added; all four vertices are always added below.
        BufferBuilder quads = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        Vec3 p0 = c.subtract(u).subtract(v), p1 = c.add(u).subtract(v), p2 = c.add(u).add(v), p3 = c.subtract(u).add(v);
        // v = 1 is on the -v side, so the image's top row faces the basis up vector. The white
        // vertex colour applies only the alpha.
        quads.addVertex(pose, (float) p0.x, (float) p0.y, (float) p0.z).setUv(0, 1).setColor(col);
        quads.addVertex(pose, (float) p1.x, (float) p1.y, (float) p1.z).setUv(1, 1).setColor(col);
        quads.addVertex(pose, (float) p2.x, (float) p2.y, (float) p2.z).setUv(1, 0).setColor(col);
        quads.addVertex(pose, (float) p3.x, (float) p3.y, (float) p3.z).setUv(0, 0).setColor(col);
        BufferUploader.drawWithShader(quads.buildOrThrow());
        RenderSystem.setShader(GameRenderer::getPositionColorShader); // restore for the next batch
    }

    // ---- Geometry helpers -------------------

    private static Vector3f[] basis(Vec3 dir) {
        // Uses +X as the reference when dir is near vertical, because the cross product with +Y
        // would then be near zero.
        Vec3 up = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = dir.cross(up).normalize();
        // Both axes are unit length and perpendicular to dir and to each other. For dir (0, 0,
        // -1), u = (1, 0, 0) and v = (0, 1, 0).
        Vec3 v = u.cross(dir).normalize();
        return new Vector3f[]{new Vector3f((float) u.x, (float) u.y, (float) u.z),
                new Vector3f((float) v.x, (float) v.y, (float) v.z)};
    }

    /**
     * Fan of n slices around dir·dist, with the rim at radius r in the flat u/v plane. Centre and
     * rim colours give a radial fade.
     */
    private static void disc(BufferBuilder buffer, Matrix4f pose, Vec3 dir, float dist, float r, int center, int rim, int n) {
        Vector3f[] uv = basis(dir);
        Vec3 c = dir.scale(dist);
        for (int i = 0; i < n; ++i) {
            // Slice i spans 2πi/n to 2π(i+1)/n, so n = 4 gives a diamond and n = 24 a near-circle.
            double a0 = (i * Math.PI * 2) / n, a1 = ((i + 1) * Math.PI * 2) / n;
            Vec3 p0 = c.add(uv[0].x * Math.cos(a0) * r + uv[1].x * Math.sin(a0) * r,
                    uv[0].y * Math.cos(a0) * r + uv[1].y * Math.sin(a0) * r,
                    uv[0].z * Math.cos(a0) * r + uv[1].z * Math.sin(a0) * r);
            Vec3 p1 = c.add(uv[0].x * Math.cos(a1) * r + uv[1].x * Math.sin(a1) * r,
                    uv[0].y * Math.cos(a1) * r + uv[1].y * Math.sin(a1) * r,
                    uv[0].z * Math.cos(a1) * r + uv[1].z * Math.sin(a1) * r);
            tri(buffer, pose, c, p0, p1, center, rim, rim);
        }
    }

    /**
     * Appends exactly three vertices with packed ARGB colour, so successive calls keep the
     * TRIANGLES batch aligned.
     */
    private static void tri(BufferBuilder buffer, Matrix4f pose, Vec3 p, Vec3 q, Vec3 r, int cp, int cq, int cr) {
        buffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(cp);
        buffer.addVertex(pose, (float) q.x, (float) q.y, (float) q.z).setColor(cq);
        buffer.addVertex(pose, (float) r.x, (float) r.y, (float) r.z).setColor(cr);
    }

    /**
     * Scales each RGB channel by k, truncating and capping at 255, and returns colour with no
     * alpha for argb to add. For example, at k = 1.1 a channel of 200 becomes 220 and 240 becomes
     * 255.
     */
    private static int mul(int c, float k) {
        int r = Math.min(255, (int) (((c >> 16) & 0xFF) * k));
        int g = Math.min(255, (int) (((c >> 8) & 0xFF) * k));
        int b = Math.min(255, (int) ((c & 0xFF) * k));
        return (r << 16) | (g << 8) | b;
    }
}
