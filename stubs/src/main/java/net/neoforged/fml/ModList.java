// Stand-in for the Minecraft/NeoForge host: ModList.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModList {
    static final ModList INSTANCE = new ModList();
    final Map<String, ModContainer> mods = new LinkedHashMap<>();
    public static ModList get() { return INSTANCE; }
    /**
     * Not part of NeoForge's ModList; a second container with the same id replaces the first.
     */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public List<IModInfo> getMods() { return mods.values().stream().map(ModContainer::getModInfo).toList(); }
    public IModFileInfo getModFileById(String modId) { ModContainer c = mods.get(modId); return c == null ? null : c.getModInfo().getOwningFile(); }
    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }
}
