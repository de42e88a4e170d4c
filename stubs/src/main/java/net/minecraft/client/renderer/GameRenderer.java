// Stand-in for the Minecraft/NeoForge host: GameRenderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import org.joml.Matrix4f;

public class GameRenderer {
    private static final ShaderInstance SHADER = new ShaderInstance();
    private final Camera mainCamera = new Camera();

    public static ShaderInstance getPositionColorShader() { return SHADER; }
    public static ShaderInstance getPositionTexColorShader() { return SHADER; }

    public Camera getMainCamera() { return mainCamera; }
    /**
     * The aspect and far plane are fixed, unlike Minecraft's window-based aspect and view-distance
     * depth.
     */
    public Matrix4f getProjectionMatrix(double fov) { return new Matrix4f().perspective((float) Math.toRadians(fov), 16f / 9f, 0.05f, 1024f); }
}
