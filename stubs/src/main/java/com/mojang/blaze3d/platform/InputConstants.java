// Stand-in for the Minecraft/NeoForge host: InputConstants.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_H = GLFW.GLFW_KEY_H;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * A new Key each call, where the game caches one per code.
         */
        public Key getOrCreate(int code) { return new Key(this, code); }
    }

    public record Key(Type getType, int getValue) {
        /**
         * Names come out as key.keysym.<code>, not the game's key.keyboard.<name> form.
         */
        public String getName() { return "key." + getType.name().toLowerCase() + "." + getValue; }

        public Component getDisplayName() {
            int c = getValue;
            String s;
            if (getType == Type.MOUSE) s = c == 0 ? "Left Button" : c == 1 ? "Right Button" : c == 2 ? "Middle Button" : "Button " + (c + 1);
            else if (c >= 33 && c <= 96) s = String.valueOf((char) c);
            else s = switch (c) {
                case GLFW.GLFW_KEY_SPACE -> "Space";
                case GLFW.GLFW_KEY_UP -> "Up Arrow";
                case GLFW.GLFW_KEY_DOWN -> "Down Arrow";
                case GLFW.GLFW_KEY_LEFT -> "Left Arrow";
                case GLFW.GLFW_KEY_RIGHT -> "Right Arrow";
                case GLFW.GLFW_KEY_LEFT_ALT -> "Left Alt";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
                case GLFW.GLFW_KEY_ESCAPE -> "Escape";
                case GLFW.GLFW_KEY_ENTER -> "Enter";
                case GLFW.GLFW_KEY_TAB -> "Tab";
                default -> "Key " + c;
            };
            return Component.literal(s);
        }
    }
}
