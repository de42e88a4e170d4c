// Stand-in for the Minecraft/NeoForge host: KeyMapping.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) if (m.key.equals(key)) m.clickCount++;
    }

    public void hostPress() { isDown = true; clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { isDown = down; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public boolean isUnbound() { return key.getValue() == -1; }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
    /**
     * Compares only the keysym and ignores the scancode; Minecraft falls back to the scancode when
     * the keysym is unknown.
     */
    public boolean matches(int keysym, int scancode) { return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym; }

    /**
     * Sorts by the raw category and name strings; Minecraft uses a fixed category order and
     * translated names.
     */
    public int compareTo(KeyMapping o) { return category.equals(o.category) ? name.compareTo(o.name) : category.compareTo(o.category); }
}
