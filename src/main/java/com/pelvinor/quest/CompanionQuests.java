/*
 * Reads quest definitions that companion mods contribute through a shared JSON resource, and
 * registers each quest with QuestManager. Each file names one chapter and a list of quests. Every
 * quest's objectives, requirements and rewards are parsed with defaults for missing fields, and
 * quests that name an origin are also gated through OriginCampaign. A file that throws during
 * parsing is logged with its mod id and skipped. Any earlier quests from that same file have
 * already been passed to QuestManager.origin by then.
 */
package com.pelvinor.quest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvinor.PelviNor;
import com.pelvinor.api.CompanionData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Quests supplied by companion mods in data/pelvinor/companion_quests.json. */
final class CompanionQuests {
    private CompanionQuests() {}

    /** Loads every companion's quest file; a broken file is logged and skipped. */
    static void define() {
        for (CompanionData.Entry e : CompanionData.read("data/pelvinor/companion_quests.json")) {
            // Gson throws runtime exceptions for wrong JSON types, and a required field that is
            // missing gives null and then a NullPointerException. Both kinds end up in this catch.
            try {
                load(e.json().getAsJsonObject());
            } catch (RuntimeException ex) {
                PelviNor.LOGGER.error("Companion quests from {} are broken: {}",
                        e.modId(), ex.getMessage());
            }
        }
    }

    private static void load(JsonObject j) {
        String chapter = j.get("chapter").getAsString();
        // Counts every quest, including those with an explicit column, and supplies the default
        // column as i % 3. For example, the fourth quest without a column lands in column 0.
        int i = 0;
        for (JsonElement qe : j.getAsJsonArray("quests")) {
            JsonObject q = qe.getAsJsonObject();
            String id = q.get("id").getAsString();
            List<Quest.Objective> obj = new ArrayList<>();
            for (JsonElement oe : q.getAsJsonArray("objectives")) {
                JsonObject o = oe.getAsJsonObject();
                // An objective without a count needs 1 unit of progress.
                obj.add(new Quest.Objective(o.get("progress").getAsString(), o.get("text").getAsString(),
                        o.has("count") ? o.get("count").getAsInt() : 1));
            }
            List<String> req = new ArrayList<>();
            if (q.has("requires")) for (JsonElement r : q.getAsJsonArray("requires")) req.add(r.getAsString());
            // A missing rewards object becomes an empty one, so all reward defaults apply: 200 xp,
            // 0 alignment, 0 credits, and no text or items.
            JsonObject r = q.has("rewards") ? q.getAsJsonObject("rewards") : new JsonObject();
            List<String> text = new ArrayList<>();
            if (r.has("text")) for (JsonElement t : r.getAsJsonArray("text")) text.add(t.getAsString());
            List<Supplier<ItemStack>> items = new ArrayList<>();
            if (r.has("items")) for (JsonElement ie : r.getAsJsonArray("items")) {
                JsonObject io = ie.getAsJsonObject();
                // A malformed id throws here at load time and drops the rest of the file. A
                // well-formed but unregistered id is only detected later, when the supplier runs.
                ResourceLocation rl = ResourceLocation.parse(io.get("item").getAsString());
                int count = io.has("count") ? io.get("count").getAsInt() : 1;
                // The registry lookup is deferred to the moment the reward stack is built. An id
                // missing from the item registry resolves to air, and the supplier then returns an
                // empty stack instead of a stack of air.
                items.add(() -> {
                    Item item = BuiltInRegistries.ITEM.get(rl);
                    return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
                });
            }
            Quest.Path path = q.has("origin") ? pathOf(q.get("origin").getAsString()) : Quest.Path.SIDE_PATH;
            QuestManager.origin(id, chapter, q.get("title").getAsString(), q.get("text").getAsString(),
                    path, q.has("column") ? q.get("column").getAsInt() : i % 3, req, obj, text,
                    r.has("xp") ? r.get("xp").getAsInt() : 200,
                    r.has("alignment") ? r.get("alignment").getAsInt() : 0, items,
                    r.has("credits") ? r.get("credits").getAsInt() : 0);
            // The raw origin string is passed on unchanged, so even an origin that pathOf maps to
            // SIDE_PATH still gates the quest.
            if (q.has("origin")) OriginCampaign.gate(id, q.get("origin").getAsString());
            i++;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Jedi" falls through to SIDE_PATH.
     */
    private static Quest.Path pathOf(String origin) {
        return switch (origin) {
            case "jedi" -> Quest.Path.JEDI;
            case "sith" -> Quest.Path.SITH;
            default -> Quest.Path.SIDE_PATH;
        };
    }
}
