package com.pelvinor.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelvinor.PelviNor;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Companion data. Another mod ships JSON under its own resources and this
 * reads it back keyed by mod id.
 */
public final class CompanionData {

    private CompanionData() {}

    /** The mod that shipped the file and its parsed JSON. */
    public record Entry(String modId, JsonElement json) {}

    /**
     * Reads a JSON resource (e.g. "planets/example.json") from every other
     * loaded mod that ships one. Unreadable or broken files are logged and
     * skipped.
     */
    public static List<Entry> read(String path) {
        List<Entry> out = new ArrayList<>();
        ModList mods = ModList.get();
        // ModList can be absent before mod loading has built it; returning the empty list lets
        // early callers proceed without data.
        if (mods == null) return out;
        for (IModInfo info : mods.getMods()) {
            String id = info.getModId();
            // Skips this mod's own resources so only other mods' companion files are returned.
            if (id.equals("pelvinor")) continue;
            try {
                IModFileInfo file = mods.getModFileById(id);
                if (file == null) continue;
                // The path is split on "/" into segments for the lookup, so "planets/example.json"
                // becomes two segments.
                Path resource = file.getFile().findResource(path.split("/"));
                if (resource == null || !Files.exists(resource)) continue;
                try (Reader reader = Files.newBufferedReader(resource, StandardCharsets.UTF_8)) {
                    out.add(new Entry(id, JsonParser.parseReader(reader)));
                }
            } catch (Exception exception) {
                // Any failure, including a parse error, is logged with the mod id and only that
                // mod is skipped; the others are still read.
                PelviNor.LOGGER.error("Companion data {} from {} could not be read", path, id, exception);
            }
        }
        return out;
    }
}
