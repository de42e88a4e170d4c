/*
 * Supplies the scripted shot sequences for cutscenes, keyed by a string id. A static map is filled
 * once, during class initialization, by the two static blocks. Those blocks build each
 * Cutscene.Shot through small factory helpers that fix the pacing values for narration, dialogue,
 * title cards and sound beats. get first tries to load a JSON file for the id through the client's
 * resource manager. It falls back to the built-in map only when fromJson returns null, so a
 * readable file with the same id replaces a built-in scene completely. The class holds only static
 * state and cannot be instantiated.
 */
package com.pelvinor.client.cinematic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvinor.PelviNor;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Holds no instance state. The shot table is populated during class initialization, which the
 * first call to get triggers before get reads the map.
 */
public final class CutsceneLibrary {
    /**
     * Built-in scenes by id, stored as immutable lists from List.of. This field must stay above
     * both static blocks: static initializers run in textual order, so if it came after them, add
     * would find it null and class initialization would fail.
     */
    private static final Map<String, List<Cutscene.Shot>> SCENES = new HashMap<>();

    /**
     * Speaker colors passed as the color argument of each Shot. They use the same hex layout that
     * fromJson produces from a "#RRGGBB" string; for example "#FF4A4A" parses to 0xFF4A4A, the
     * value of KEST. Speakers who appear only once get a literal value inline instead of a
     * constant.
     */
    private static final int SEYRA = 0x7FD8FF;
    private static final int KEST = 0xFF4A4A;
    private static final int YODA = 0x9CE070;
    private static final int OBI = 0xC9A26B;
    private static final int AHSOKA = 0x5FA8FF;
    private static final int R2 = 0x7FA8FF;
    private static final int VADER = 0xFF2020;
    private static final int PALP = 0xB060FF;
    /**
     * Color for narration lines, and the default for JSON shots that give no color.
     */
    private static final int NARR = 0xBBBBBB;
    private static final int MANDO = 0xB8C4CC;
    private static final int HOLO = 0x45CFFF;
    private static final int JEDI = 0x45CFFF;
    private static final int LUKE = 0x7CE38B;
    private static final int LEIA = 0xF4F2EC;
    private static final int PADME = 0xFF9ED8;
    private static final int ANI = 0x6FA8FF;
    private static final int FALLEN = 0xFF6A20;
    private static final int MAUL = 0xE02828;

    /**
     * Ordinary dialogue pacing: pan 0.04, pitch 4, hold 40, fade 0, no title and no sound.
     * fromJson uses exactly these values when a JSON shot omits those keys, so a JSON shot with
     * only speaker, color and text plays like a say line.
     */
    private static Cutscene.Shot say(String speaker, int color, String text) {
        return new Cutscene.Shot(speaker, color, text, 0.04f, 4f, 40, 0f, null, null);
    }
    /**
     * Narration has an empty speaker and the NARR color. It differs from say only in pan 0.06 and
     * pitch 2; hold stays 40, with no fade and no sound.
     */
    private static Cutscene.Shot narr(String text) {
        return new Cutscene.Shot("", NARR, text, 0.06f, 2f, 40, 0f, null, null);
    }
    /**
     * Chapter card. bigTitle goes into the title slot and subtitle becomes the shot text. It sets
     * fade 1 together with a fixed sound, BEACON_ACTIVATE, and uses pan 0.08, hold 50 and pitch
     * -4, the only negative pitch among the helpers.
     */
    private static Cutscene.Shot title(String bigTitle, String subtitle) {
        return new Cutscene.Shot("", NARR, subtitle, 0.08f, -4f, 50, 1f, bigTitle, SoundEvents.BEACON_ACTIVATE);
    }
    /**
     * Line that carries a sound, with the smallest nonzero pan, 0.02, and the highest helper
     * pitch, 8. This four-argument overload is separate from beat(String) further down, which has
     * no speaker, color or sound and uses zero pan and pitch. Argument count alone decides which
     * overload a call reaches.
     */
    private static Cutscene.Shot beat(String speaker, int color, String text, SoundEvent sound) {
        return new Cutscene.Shot(speaker, color, text, 0.02f, 8f, 40, 0f, null, sound);
    }

    /**
     * Stores the shots under id as an immutable list. A repeated id replaces the earlier entry, so
     * the later add wins. A null shot makes List.of throw during class initialization. A call with
     * no shots stores an empty list.
     */
    private static void add(String id, Cutscene.Shot... shots) {
        SCENES.put(id, List.of(shots));
    }

    /**
     * Looks up a scene, preferring a JSON resource over the built-in table. Example:
     * get("prologue") returns the shots parsed from pelvinor:cutscenes/prologue.json if that file
     * loads, otherwise the list added in the first static block. An id found in neither place
     * yields null from HashMap.get. The resource is read again on every call because nothing here
     * caches it, and a null id throws inside fromJson before any lookup.
     */
    public static List<Cutscene.Shot> get(String id) {
        List<Cutscene.Shot> json = fromJson(id);
        return json != null ? json : SCENES.get(id);
    }

    /** Looks for assets/pelvinor/cutscenes/&lt;id&gt;.json. */
    static List<Cutscene.Shot> fromJson(String id) {
        // The pattern needs at least one character, using only lowercase letters, digits and
        // underscores. Ids with slashes, dots, hyphens or capitals, and the empty id, therefore
        // never reach the resource path. For example, "Prologue" returns null here, and get then
        // checks the built-in map under that exact spelling, whose keys are all lowercase, so it
        // also gets null.
        if (!id.matches("[a-z0-9_]+")) return null; // only plain lowercase ids are looked up
        // Example: the id "talk_r2d2_0" resolves to pelvinor:cutscenes/talk_r2d2_0.json, the
        // layout named in the doc comment above.
        var rl = ResourceLocation.fromNamespaceAndPath("pelvinor", "cutscenes/" + id + ".json");
        // Goes through the client's resource manager, so any loaded resource pack can supply the
        // file. This lookup needs a running Minecraft client instance.
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(rl);
        // A missing file is not treated as an error: returning null without logging lets get use
        // the built-in scene.
        if (res.isEmpty()) return null;
        // try-with-resources closes the reader whether parsing succeeds or throws into the catch
        // below.
        try (BufferedReader reader = res.get().openAsReader()) {
            // The top level must be a JSON object. An array or primitive root throws from
            // getAsJsonObject, and the catch turns that into a logged null.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A fresh mutable ArrayList, unlike the immutable lists in SCENES. Callers of get
            // therefore receive either kind and should not depend on being able, or unable, to
            // modify the result.
            List<Cutscene.Shot> shots = new ArrayList<>();
            // getAsJsonArray returns null when "shots" is absent, and iterating over null then
            // throws, so such a file is logged and ignored as a whole. An empty array yields an
            // empty list, and get returns that list instead of the built-in scene.
            for (JsonElement e : root.getAsJsonArray("shots")) {
                // Each array element must be an object. A string or number in "shots" throws here
                // and discards the entire file, not just this entry.
                JsonObject o = e.getAsJsonObject();
                // Only "text" is required; every other key has a default. speaker defaults to an
                // empty string, as in narration.
                String speaker = o.has("speaker") ? o.get("speaker").getAsString() : "";
                // Accepts hex with or without "#", since replace strips every "#": both "#7FD8FF"
                // and "7FD8FF" give 0x7FD8FF, the SEYRA value. A non-hex string throws
                // NumberFormatException, and so do eight hex digits such as "FFFFFFFF", because
                // they exceed the int range in parseInt. Either failure discards the whole file.
                int color = o.has("color") ? Integer.parseInt(o.get("color").getAsString().replace("#", ""), 16) : NARR;
                // The sound value is parsed as a resource location, so an id without a colon falls
                // into the minecraft namespace. A malformed id throws and fails the whole file.
                // When the key is absent, the shot has no sound.
                SoundEvent sound = o.has("sound") ? BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse(o.get("sound").getAsString())) : null;
                // A missing "text" key makes o.get return null and the call throw, again
                // discarding the file. getAsFloat or getAsInt on a non-numeric value also throws.
                // title stays null unless the key is given.
                shots.add(new Cutscene.Shot(speaker, color, o.get("text").getAsString(),
                        o.has("pan") ? o.get("pan").getAsFloat() : 0.04f,
                        o.has("pitch") ? o.get("pitch").getAsFloat() : 4f,
                        o.has("hold") ? o.get("hold").getAsInt() : 40,
                        o.has("fade") ? o.get("fade").getAsFloat() : 0f,
                        o.has("title") ? o.get("title").getAsString() : null,
                        sound));
            }
            // Reached only after every element has parsed, so a partly built list is never
            // returned.
            return shots;
        } catch (Exception ex) {
            // Catches I/O failures from opening the reader as well as parse errors. It logs the
            // resource location with the exception, then returns null so get falls back to the
            // built-in scene of the same id, if one exists.
            PelviNor.LOGGER.error("Cutscene {} could not be read", rl, ex);
            return null;
        }
    }

    static {

        // The order of these calls has no effect on lookup, because SCENES is a HashMap searched
        // by exact id. Only a repeated id would matter, and then the later add would win.
        add("prologue",
                title("PROLOGUE", "An unnamed world on the edge of the Outer Rim."),
                narr("Nineteen years since the Jedi fell. Out here, nobody remembers their names."),
                narr("You scrape a living from the dirt. You drink when you can. You never look up."),
                beat("???", SEYRA, "...can anyone hear me... if this reaches someone... dig...", SoundEvents.AMETHYST_BLOCK_RESONATE),
                narr("A whisper, from somewhere under your feet. Your hands are already shaking."),
                narr("Open your Holocron datapad [J] to track your path. Keep your canteen full. The Rim does not forgive."));
        // get matches the full string, so each scene is reachable only under the exact id written
        // in its add call, prefix and suffix included.
        add("quest_awakening",
                title("THE SINGING STONE", "The kyber is warm in your palm. Too warm."),
                beat("Seyra Vael", SEYRA, "You found it. Then you can hear me. Good. Listen carefully — I don't have much of myself left.", SoundEvents.AMETHYST_CLUSTER_BREAK),
                say("Seyra Vael", SEYRA, "I was a Jedi Master. When the clones turned, I broke my holocron into five pieces and scattered them."),
                say("Seyra Vael", SEYRA, "Inside it is a map. Every child the Order never found. Every survivor in hiding."),
                say("Seyra Vael", SEYRA, "The Empire wants that map. And now, whether you meant to or not — so do you."));
        // Scenes built only from say and narr carry no fade and no sound, since both helpers pass
        // fade 0 and a null sound.
        add("quest_water_is_life",
                narr("Cool water. The vision fades a little. You can think again."),
                say("Seyra Vael", SEYRA, "Survive first. Heroes who die of thirst don't save anyone."));
        add("quest_first_blade",
                title("A WEAPON, OR A PROMISE", ""),
                beat("", NARR, "The blade ignites. The hum fills the room, and something old answers it.", SoundEvents.BEACON_POWER_SELECT),
                say("Seyra Vael", SEYRA, "Every Jedi builds their own. Every Sith does too. The blade doesn't decide which you are."),
                say("Seyra Vael", SEYRA, "Push with your mind [V]. Feel how easily the world moves. Remember that ease. It's a temptation."));
        // Each say line in a scene becomes its own shot with hold 40, so a scene's length grows
        // with its number of lines.
        add("quest_coordinates",
                say("Seyra Vael", SEYRA, "There. Tatooine. The last place I was alive."),
                say("Seyra Vael", SEYRA, "Hold the beacon and use it. Hyperspace isn't gentle. Bring water."));
        add("arrive_tatooine",
                title("TATOOINE", "Outer Rim Territories. Two suns. No mercy."),
                narr("The heat hits you like a wall. Your canteen will not last long out here."),
                say("Seyra Vael", SEYRA, "Find the Jawas. They salvage everything — including a droid I trusted with my last words."));
        // NOTE_BLOCK_BIT is a holder rather than a SoundEvent, so value() unwraps it to fit beat's
        // SoundEvent parameter. Entries such as BEACON_ACTIVATE or AMETHYST_BLOCK_RESONATE are
        // passed directly.
        add("talk_r2d2_0", beat("R2 Unit", R2, "*excited whistle* *three rising beeps*", SoundEvents.NOTE_BLOCK_BIT.value()));
        // One scene can mix helpers. Here the droid shots use beat with a sound, while the
        // recording lines use say pacing.
        add("talk_r2d2_1", beat("R2 Unit", R2, "*urgent beeping* *projects a flickering hologram*", SoundEvents.NOTE_BLOCK_BIT.value()),
                say("Seyra (recording)", SEYRA, "If you're seeing this, I didn't make it off Tatooine. An Inquisitor named Draven Kest was two steps behind me."),
                say("Seyra (recording)", SEYRA, "The second shard is buried out here. The Empire's digging for it. Don't let them win."),
                beat("R2 Unit", R2, "*sad low whistle*", SoundEvents.NOTE_BLOCK_BIT.value()));
        add("talk_r2d2_2", beat("R2 Unit", R2, "*proud chirp* *rocks side to side*", SoundEvents.NOTE_BLOCK_BIT.value()));
        add("talk_r2d2_3", beat("R2 Unit", R2, "*concerned warble* *points its sensor at your saber*", SoundEvents.NOTE_BLOCK_BIT.value()));
        add("quest_tatooine_arrival",
                say("Seyra Vael", SEYRA, "Kest. Of course it's Kest. He was my padawan, once."),
                narr("The holocron goes quiet for a long time after that."));
        add("quest_dig_site",
                narr("The troopers scatter. Their dig site is a wound in the canyon — but the shard isn't here."),
                say("Imperial comm", KEST, "Whoever you are... you just made this personal."));
        add("quest_the_hunter",
                title("A PRICE ON YOUR HEAD", ""),
                narr("The bounty hunter's jetpack sputters into the dune sea. His helmet stays on the sand."),
                say("Seyra Vael", SEYRA, "Kest hired him. That means Kest knows your face now."));
        add("quest_second_shard",
                title("SHARD II", "What the sand keeps."),
                beat("Seyra Vael", SEYRA, "Two pieces. I can see more of myself now... and more of him.", SoundEvents.AMETHYST_BLOCK_CHIME),
                say("Draven Kest", KEST, "Master. I know you're in there. I can hear you in the crystal the same way I heard you scream."),
                say("Draven Kest", KEST, "Give the stone to the child, then. I'll take it from them instead."),
                say("Seyra Vael", SEYRA, "Hoth. A Rebel cell hid the third shard there. Go before he does."));
        add("arrive_hoth",
                title("HOTH", "A frozen world at the edge of nothing."),
                narr("The cold bites through everything. Without shelter, fire, or real armor, you won't last the night."),
                say("Seyra Vael", SEYRA, "Leather or clone armor. A campfire. Walls. Anything."));
        add("quest_echo_base",
                narr("Echo Base is empty. Frozen tauntauns. A last log entry: 'They followed the signal. We led them straight to it.'"),
                say("Seyra Vael", SEYRA, "Walkers. Coming over the ridge. Brace yourself."));
        add("quest_walker_assault",
                title("WALKERS ON THE RIDGE", ""),
                narr("The AT-AT groans, tilts, and falls. The ground shakes for a long time."));
        add("arrive_endor",
                title("ENDOR", "The Forest Moon."),
                narr("Trees taller than starships. Somewhere above, small eyes are watching you."),
                say("Seyra Vael", SEYRA, "The Ewoks hid what the Rebels couldn't carry. Earn their trust."));
        add("quest_endor_moon",
                narr("Scout walkers lie in pieces between the trees. From the canopy, drums begin to beat — a celebration."));
        // The grey speaker has no named constant and passes its color as the literal 0xFFC857. The
        // Sith voice reuses KEST, so changing that constant recolors both speakers.
        add("quest_third_shard",
                title("THREE VOICES", "The Choice"),
                beat("Seyra Vael", SEYRA, "Three shards. Now the holocron remembers everyone who ever held it.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                say("Jedi Voice", JEDI, "Protect the ones who cannot protect themselves. Give up what you fear to lose."),
                say("Sith Voice", KEST, "Peace is a lie. Take what they'd never give you. Break every chain."),
                say("Grey Voice", 0xFFC857, "Neither of them has ever saved the galaxy alone. Choose each day. Answer to no one."),
                say("Seyra Vael", SEYRA, "I can't choose for you. Open the datapad. Three paths. Only one leads to the end you'll get."));
        add("quest_jedi_mercy",
                say("Seyra Vael", SEYRA, "You held back when you didn't have to. That is harder than any fight."));
        add("arrive_dagobah",
                title("DAGOBAH", "A swamp thick with life, and with the Force."),
                narr("Your lungs fill with wet air. Something small and very old is humming a song nearby."));
        // The talk_ ids for one character end in 0 to 3. Each is an independent scene, and nothing
        // in this class links them or decides which one plays.
        add("talk_yoda_0", say("Yoda", YODA, "Hmm. Too early, it is. Come back when the stone sings, you will."));
        add("talk_yoda_1", say("Yoda", YODA, "A holocron, you carry. Heavy, it is. Heavier, it will become."));
        add("talk_yoda_2",
                say("Yoda", YODA, "Three voices, hear them you do. Listen to all. Obey none, until know yourself you do."),
                say("Yoda", YODA, "Kneel beside me. Crouch, and be still. Meditate, we will."));
        add("talk_yoda_3",
                say("Yoda", YODA, "Chosen, you have. Or chosen you, the path has. Hmm. Same thing, often it is."),
                say("Yoda", YODA, "Crouch and meditate, when troubled you are."));
        // An id needs no prefix to work, but it must match the lowercase pattern fromJson checks.
        // Otherwise no JSON override for it would ever be looked up.
        add("meditate",
                narr("You close your eyes. The swamp's noise fades. Just breathing, and the slow heartbeat of the planet."),
                say("Yoda", YODA, "Good. Feel it, you do. Everything, connected it is."));
        add("quest_jedi_dagobah",
                title("THE CAVE", ""),
                narr("Inside the cave you meet yourself, wearing a red blade. You lower your weapon. The vision nods, and fades."),
                say("Yoda", YODA, "Passed, you have. Not by fighting. By not."));
        add("quest_neutral_resolve",
                say("Settler", 0xDDCC99, "You're not with the Rebels? Or the Empire? Then... thank you. Just thank you."));
        add("quest_neutral_truth",
                say("Seyra Vael", SEYRA, "Dagobah and Mustafar. Light and fire. You've seen both. You know more than I ever did."));
        // A one-off speaker again uses a literal color, 0xAAAAAA, instead of a constant.
        add("quest_sith_ambition",
                say("Imperial Commander", 0xAAAAAA, "Kest... keeps his shards... on Jakku. The wreck of his old ship. Please\u2014"),
                narr("You don't let him finish."));
        add("arrive_mustafar",
                title("MUSTAFAR", "A world that never stopped burning."),
                narr("Ash falls like snow. The air itself hurts. Don't stay long without protection."));
        // beat with an empty speaker and NARR acts as narration that carries a sound. It keeps
        // beat's pan 0.02 and pitch 8, not narr's 0.06 and 2.
        add("quest_sith_forge",
                beat("", NARR, "The crystal screams. Then it bleeds red. Then it goes quiet, and it obeys.", SoundEvents.WITHER_SPAWN),
                say("Seyra Vael", SEYRA, "...What have you done."));
        add("arrive_kamino",
                title("KAMINO", "Endless ocean. Endless storm."),
                narr("Rain hammers the platforms. Somewhere below, old droids still guard the archives."));
        add("arrive_coruscant",
                title("CORUSCANT", "The heart of the Empire."),
                narr("A city the size of a planet. Imperial banners hang from the ruins of the Jedi Temple."));
        add("talk_obi_wan_0", say("Obi-Wan Kenobi", OBI, "Hello there. You look lost. Most people who come here are."));
        add("talk_obi_wan_1", say("Obi-Wan Kenobi", OBI, "Seyra Vael? We trained together. She was the only one of us who was ever truly fearless."));
        add("talk_obi_wan_2", say("Obi-Wan Kenobi", OBI, "Draven Kest was her apprentice. I watched it happen and did nothing. Don't make my mistakes."));
        add("talk_obi_wan_3",
                say("Obi-Wan Kenobi", OBI, "So. You've heard all three voices. I only ever listened to one."),
                say("Obi-Wan Kenobi", OBI, "Whatever you choose — the shards will pull Vader to you eventually. He is more machine now than man. But not entirely."));
        add("talk_ahsoka_0", say("Ahsoka Tano", AHSOKA, "I'm no Jedi. I just stick around places the Jedi used to be."));
        add("talk_ahsoka_1", say("Ahsoka Tano", AHSOKA, "Tatooine? Careful. That planet has a way of making legends."));
        add("talk_ahsoka_2", say("Ahsoka Tano", AHSOKA, "Kest was a kid who lost his master and got picked up by the wrong people. That doesn't excuse him."));
        add("talk_ahsoka_3",
                say("Ahsoka Tano", AHSOKA, "I left the Order because it forgot what it was for. You're carrying what it was for."),
                say("Ahsoka Tano", AHSOKA, "Find the Wookiees on Kashyyyk. Seyra's padawan died there, protecting the fourth shard."));
        // Two ids may hold identical text, as _1 and _2 do here. Each still needs its own add,
        // because get looks up one exact id and never tries a neighbouring number.
        add("talk_jedi_boss_0", say("Temple Guardian", JEDI, "The temple is closed. It has been closed for nineteen years."));
        add("talk_jedi_boss_1", say("Temple Guardian", JEDI, "Bring me kyber, and I will consecrate it."));
        add("talk_jedi_boss_2", say("Temple Guardian", JEDI, "Bring me kyber, and I will consecrate it."));
        add("talk_jedi_boss_3", say("Temple Guardian", JEDI, "Hold kyber out to me and I will consecrate it. The Order is rebuilt one crystal at a time."));
        add("talk_mandalorian_0", say("Mandalorian", MANDO, "I'm not here for you. Yet."));
        add("talk_mandalorian_1",
                say("Mandalorian", MANDO, "Kest put a price on you. Big one. I don't take Imperial credits."),
                say("Mandalorian", MANDO, "Beskar makes better armor than anything they sell. Find some. This is the Way."));
        add("talk_mandalorian_2", say("Mandalorian", MANDO, "This is the Way."));
        add("talk_mandalorian_3", say("Mandalorian", MANDO, "Whatever you're becoming — my armorer says there's always a place at the forge. This is the Way."));
        // OBI is reused across talk_, quest_, pair_ and duel scenes, so changing that one constant
        // recolors the character everywhere.
        add("quest_temple_ruins",
                say("Obi-Wan Kenobi", OBI, "Seyra Vael was the name she chose. Before the Order took her in, she was a moisture farmer on an unnamed Outer Rim world."),
                say("Obi-Wan Kenobi", OBI, "Just like you."));
        add("arrive_kashyyyk",
                title("KASHYYYK", "Homeworld of the Wookiees."),
                narr("Wroshyr trees rise into the clouds. Somewhere a Wookiee roars — in pain, or in warning."));
        add("quest_kashyyyk",
                title("SHARD IV", "Life debt."),
                narr("The freed Wookiees bring you a small glowing stone wrapped in fur. It belonged to a padawan who never grew up."));
        add("arrive_naboo",
                title("NABOO", "Lakes, meadows, and a queen in exile."),
                narr("It's the most beautiful place you've ever seen. That's probably why the Empire wants it."));
        // Literal color 0xE0C0FF for a speaker who appears once, like the settler and commander
        // lines above.
        add("quest_naboo_senate",
                say("Exiled Handmaiden", 0xE0C0FF, "The court remembers Seyra. When you face the Emperor, Naboo will stand with you."));
        add("arrive_jakku",
                title("JAKKU", "A graveyard of ships."),
                narr("Wrecks as big as mountains are sinking into the sand. One of them is Kest's."));
        add("quest_graveyard",
                narr("Inside the wreck: hundreds of names scratched into the walls. Every Force-sensitive child Kest ever hunted."),
                say("Draven Kest", KEST, "You found my trophy room. Come on then. Let's finish it."));
        // A sound-carrying beat can sit anywhere in a scene. Here it is the closing shot, after
        // say and narr lines.
        add("quest_inquisitor",
                title("DRAVEN KEST", "The hunt is over."),
                say("Draven Kest", KEST, "She... left me. She left me for a map of other children. Do you understand that?"),
                say("Seyra Vael", SEYRA, "Draven. I never left you. I hid you on the map too."),
                narr("Kest stares at the holocron for a long moment. Then he's gone, and the fifth shard is in your hand."),
                beat("Seyra Vael", SEYRA, "It's whole. And it's screaming. Everyone who can feel the Force just heard it.", SoundEvents.ELDER_GUARDIAN_CURSE));
        add("quest_fortress",
                title("FIRE", ""),
                say("Darth Vader", VADER, "The holocron belongs to the Emperor. As do you."),
                narr("He falls to one knee in the lava light. For a moment the breathing stops, and you hear a man instead of a machine."),
                say("Darth Vader", VADER, "...He is waiting for you. He wanted you to bring it. He always wanted this."));
        add("quest_emperor",
                title("THE EMPEROR'S GAMBIT", ""),
                say("Emperor Palpatine", PALP, "Everything that has transpired has done so according to my design."),
                say("Emperor Palpatine", PALP, "The map. Every survivor. Delivered by a farmer from nowhere. Delicious."),
                narr("The lightning stops. The throne room is silent. The holocron is warm again."),
                say("Seyra Vael", SEYRA, "It's over. Now... the part that actually matters. What do you do with the map?"));
        // The three ending quest scenes here and the ending_ epilogues further down are separate
        // ids. This class leaves the choice between them to whoever calls get.
        add("quest_jedi_master",
                title("KEEPER OF THE FLAME", "Ending: Jedi"),
                say("Seyra Vael", SEYRA, "You'll find them. You'll teach them. And they'll never know my name — just yours."),
                narr("Years later, children on a hundred worlds tell stories about the stranger with the white blade."));
        add("quest_neutral_warden",
                title("WARDEN OF THE THRESHOLD", "Ending: Balance"),
                say("Seyra Vael", SEYRA, "No Order. No Empire. Just someone who keeps watch."),
                narr("The Darksaber hangs at your hip. The map stays hidden. Every survivor stays free to choose."));
        add("quest_sith_lord",
                title("ONE VOICE IN THE DARK", "Ending: Sith"),
                say("Seyra Vael", SEYRA, "...I'm sorry. I should have chosen someone else."),
                narr("The holocron goes silent forever. You have the map. You have the throne. You have everything, and no one."));
        // A scene may consist of a single title card. title() alone supplies the fade, the sound
        // and hold 50.
        add("arrive_space",
                title("DEEP SPACE", "No air. No sound. Just stars."));
        add("quest_side_wanderer",
                title("WANDERER", "Eleven worlds."),
                narr("You've seen more of the galaxy than most senators. None of them ever got sand in their boots."));
        add("quest_side_armorer",
                say("Armorer", MANDO, "Your beskar sings. You are foundling to no clan, but the forge knows you now. This is the Way."));

        // Duel cutscenes.
        add("duel_anakin_gone",
                new Cutscene.Shot("", NARR, "Rock and wind. Vader's mask is split open - half a scarred face, one yellow eye, and the voice of someone Obi-Wan once knew.", 0f, 0f, 70, 1f, "KENOBI  ×  VADER", SoundEvents.WARDEN_HEARTBEAT),
                slow("Obi-Wan Kenobi", OBI, "Anakin..."),
                slow("Darth Vader", VADER, "Anakin is gone. I am what remains."),
                slow("Obi-Wan Kenobi", OBI, "I'm sorry, Anakin. For everything."),
                slow("Obi-Wan Kenobi", OBI, "I'm so sorry."),
                slow("Darth Vader", VADER, "I am not your failure, Obi-Wan."),
                slow("Darth Vader", VADER, "You didn't kill Anakin Skywalker. I did."),
                slow("Obi-Wan Kenobi", OBI, "Then my friend is truly dead."),
                slow("Obi-Wan Kenobi", OBI, "Goodbye, Darth."),
                new Cutscene.Shot("Darth Vader", VADER, "OBI-WAN!", 0f, 0f, 40, 0f, null, SoundEvents.WARDEN_ROAR),
                new Cutscene.Shot("", NARR, "Two blades ignite. There is nothing left to say.", 0f, 0f, 30, 0f, null, null));

        // -----------------------------------------------------------------
        // EPILOGUES.
        // -----------------------------------------------------------------
        add("ending_light",
                title("THE LIGHT ENDURES", "The holocron's map goes out to every hidden Force-sensitive in the galaxy, carried by a Jedi."),
                say("Seyra Vael", SEYRA, "You could have taken it all. You gave it away instead. That is what a Jedi is."),
                narr("Across a hundred worlds, children who hear the Force find a teacher waiting. The Order is small. It is enough."),
                narr("Seek the Keeper of the Flame trial to finish your path."));

        // The three ending_ epilogues share one shape: a title card, one Seyra line and two
        // narration lines, each under its own id.
        add("ending_dark",
                title("A NEW EMPEROR", "The throne is empty. You sit in it."),
                say("Seyra Vael", SEYRA, "No... not you too. Not after everything."),
                narr("The map in the holocron becomes a list. One by one, the names on it are found. Some kneel. The rest are silenced."),
                narr("Seek the One Voice in the Dark trial to bind the holocron to your will."));

        // The gray ending uses the same helpers and pacing as the light and dark ones, so only the
        // text separates them.
        add("ending_gray",
                title("NEITHER JEDI NOR SITH", "You walk away from the throne room with the holocron under your arm."),
                say("Seyra Vael", SEYRA, "Neither of the old orders deserves it. Maybe you're right. Maybe that's the only way it survives."),
                narr("The map stays hidden. Those on it will be found when they need to be, and not before - by you."),
                narr("Seek the Warden of the Threshold trial to finish your path."));

        // -----------------------------------------------------------------
        // COMPANION CONVERSATIONS. Paired scenes between two characters.
        // -----------------------------------------------------------------
        add("pair_luke_leia",
                open("BROTHER AND SISTER", "Ewok drums beat somewhere below the trees. Luke sits apart from the others, looking at nothing.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                slow("Luke Skywalker", LUKE, "Leia... do you remember your mother? Your real mother?"),
                slow("Princess Leia", LEIA, "Just a little bit. She died when I was very young. She was very beautiful. Kind, but... sad."),
                slow("Luke Skywalker", LUKE, "The Force is strong in my family. My father has it. I have it. And... my sister has it."),
                slow("Luke Skywalker", LUKE, "Yes. It's you, Leia."),
                slow("Princess Leia", LEIA, "I know. Somehow... I've always known."),
                beat("For a moment, neither of them says anything. It is enough."));

        // Companion scenes start with open(), continue with slow() lines and may close with the
        // one-argument beat(). That overload passes a null sound, so such a closing beat is always
        // silent.
        add("pair_vader_luke",
                open("FATHER AND SON", "Steam hisses from the vents. The mechanical breathing is the only sound on the gantry.", SoundEvents.WARDEN_HEARTBEAT),
                slow("Darth Vader", VADER, "There is no escape. Don't make me destroy you."),
                slow("Luke Skywalker", LUKE, "He told me enough. He told me you killed him."),
                slow("Darth Vader", VADER, "No. I am your father."),
                new Cutscene.Shot("Luke Skywalker", LUKE, "No... that's not true. That's impossible!", 0f, 0f, 50, 0f, null, SoundEvents.WARDEN_ROAR),
                slow("Darth Vader", VADER, "Search your feelings. You know it to be true. Join me, and together we can rule the galaxy as father and son."),
                slow("Luke Skywalker", LUKE, "I feel the good in you. The conflict. You couldn't bring yourself to kill me before..."),
                slow("Darth Vader", VADER, "It is too late for me, son."),
                beat("Two blades ignite, green and red."));

        // The "..." line is still a full slow shot with hold 75, so the pause lasts as long as any
        // spoken line.
        add("pair_vader_leia",
                open("THE PRINCESS AND THE DARK LORD", "The detention cell door slides open. A black shape fills the doorway.", SoundEvents.WARDEN_HEARTBEAT),
                slow("Princess Leia", LEIA, "Darth Vader. Only you could be so bold."),
                slow("Darth Vader", VADER, "Don't act so surprised, Your Highness. Where is the Rebel base?"),
                slow("Princess Leia", LEIA, "I'll never tell you. There's nothing in you but machinery and hate."),
                slow("Darth Vader", VADER, "..."),
                beat("For an instant the Dark Lord hesitates, as if something in her face were familiar. Then the moment is gone."),
                slow("Darth Vader", VADER, "You will tell us. Everyone does."));

        // open() takes the scene's sound as an argument, so this scene's opening sound differs
        // from the pair scenes that use WARDEN_HEARTBEAT.
        add("pair_vader_padme",
                open("WHAT COULD HAVE BEEN", "Rain on a Naboo balcony. A woman who should be dead turns toward the sound of breathing.", SoundEvents.AMETHYST_CLUSTER_BREAK),
                slow("Padmé Amidala", PADME, "Anakin...? Is it... you?"),
                slow("Darth Vader", VADER, "Padmé. You are alive."),
                slow("Padmé Amidala", PADME, "What have they done to you? What have you done?"),
                slow("Darth Vader", VADER, "Everything I did, I did for you. To save you."),
                slow("Padmé Amidala", PADME, "You're going down a path I can't follow. You're breaking my heart."),
                slow("Darth Vader", VADER, "Anakin is gone. There is only me."),
                beat("She steps back into the rain. He does not follow."));

        add("pair_padme_luke",
                open("A MOTHER'S EYES", "A stranger in a white cloak. Luke doesn't know why his heart is racing.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                slow("Padmé Amidala", PADME, "You have his eyes. Your father's eyes. And his heart - before it broke."),
                slow("Luke Skywalker", LUKE, "You knew him? Before... before he became what he is?"),
                slow("Padmé Amidala", PADME, "There is good in him. I know there is. Still."),
                slow("Luke Skywalker", LUKE, "I know. I've felt it too."),
                slow("Padmé Amidala", PADME, "Then don't let anyone tell you it's gone. Not the Jedi. Not him. Not even yourself."));

        add("pair_padme_leia",
                open("MOTHER AND DAUGHTER", "Two women from two different worlds. The same stubborn chin.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                slow("Princess Leia", LEIA, "Who are you? Why do I feel like I've known you all my life?"),
                slow("Padmé Amidala", PADME, "Leia... that's a beautiful name. Your parents chose well."),
                slow("Princess Leia", LEIA, "My father raised me on Alderaan. My mother... I only remember her face. She seemed sad."),
                slow("Padmé Amidala", PADME, "Then remember this for her: hope is like the sun. If you only believe in it when you can see it, you'll never make it through the night."),
                slow("Princess Leia", LEIA, "...I'll remember."));

        // The outburst line is built directly because slow has no sound parameter. That shot also
        // gets hold 45, shorter than slow's 75.
        add("pair_fallen_padme",
                open("MUSTAFAR", "A silver ship on a landing platform. Lava in the sky. He runs to her.", SoundEvents.FIRE_AMBIENT),
                slow("Padmé Amidala", PADME, "Anakin, I was so worried about you. Obi-Wan told me terrible things."),
                slow("Anakin (fallen)", FALLEN, "I'm more powerful than the Chancellor. I can overthrow him. And together you and I can rule the galaxy."),
                slow("Padmé Amidala", PADME, "I don't believe what I'm hearing. Obi-Wan was right. You've changed."),
                slow("Anakin (fallen)", FALLEN, "Don't you turn against me. Don't you turn against me!"),
                slow("Padmé Amidala", PADME, "Anakin, you're breaking my heart. You're going down a path I can't follow."),
                new Cutscene.Shot("Anakin (fallen)", FALLEN, "LIAR!", 0f, 0f, 45, 0f, null, SoundEvents.WARDEN_ROAR),
                beat("His hand rises. Her breath catches. Then she runs."));

        // The fallen Anakin lines use FALLEN, and the Jedi lines use ANI, so the two speakers can
        // carry different colors.
        add("pair_fallen_anakin",
                open("MIRROR", "Two men with the same face. One still wears the Jedi robes. The other's eyes burn yellow.", SoundEvents.WARDEN_HEARTBEAT),
                slow("Anakin Skywalker", ANI, "Who are you? Why do you look like me?"),
                slow("Anakin (fallen)", FALLEN, "I am you. After the Council. After the Temple. After her."),
                slow("Anakin Skywalker", ANI, "No. I'd never turn on the Jedi. I'd never hurt the younglings."),
                slow("Anakin (fallen)", FALLEN, "You already have. You just haven't lived it yet."),
                slow("Anakin Skywalker", ANI, "Then I'll stop you. I'll stop me."),
                slow("Anakin (fallen)", FALLEN, "You underestimate my power."),
                beat("Blue against blue. Only one of them is still a Jedi."));

        // The closing beat here is narration from the one-argument overload: no speaker, no
        // motion, hold 45.
        add("pair_anakin_padme",
                open("ACROSS THE STARS", "Naboo's lake country at sunset. A Jedi who shouldn't be here, and a senator who shouldn't let him stay.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                slow("Anakin Skywalker", ANI, "From the moment I met you, all those years ago, not a day has gone by when I haven't thought of you."),
                slow("Padmé Amidala", PADME, "We can't. It's just not possible. We'd be living a lie - one we couldn't keep even if we wanted to."),
                slow("Anakin Skywalker", ANI, "I've been having dreams. About you. About you dying. I won't let them come true."),
                slow("Padmé Amidala", PADME, "Anakin... I'm pregnant."),
                slow("Anakin Skywalker", ANI, "That's... that's wonderful. I won't lose you. I promise."),
                slow("Padmé Amidala", PADME, "Hold me, like you did by the lake on Naboo. So long ago, when there was nothing but our love."),
                beat("Somewhere far away, a Sith Lord smiles."));

        // Paired scenes stand alone in the map; nothing here makes one depend on another having
        // played.
        add("pair_luke_anakin",
                open("FATHER, BEFORE", "A young Jedi Knight and a farm boy from Tatooine. Neither of them should exist at the same time.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                slow("Luke Skywalker", LUKE, "Who are you? You feel... familiar. Like I've known you all my life."),
                slow("Anakin Skywalker", ANI, "Anakin Skywalker. Jedi Knight of the Republic."),
                slow("Luke Skywalker", LUKE, "Skywalker? That's my name. My father was... they told me he was a navigator on a spice freighter."),
                slow("Anakin Skywalker", ANI, "Then someone lied to you, kid. The Force is strong with you. I can feel it."),
                slow("Luke Skywalker", LUKE, "Something terrible is going to happen to you. I can feel that too. Let me help you."),
                slow("Anakin Skywalker", ANI, "You already have, Luke. You already have."),
                beat("For a moment they stand together - the man he was, and the son who will bring him back."));

        // A mid-scene beat(String) works like narration between spoken lines, with zero pan and
        // pitch to match the slow lines around it.
        add("pair_luke_yoda",
                open("DAGOBAH", "Mist, mud and a sunken X-wing. A tiny green master sighs.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                slow("Luke Skywalker", LUKE, "I'm not sure I believe you. You want the impossible."),
                slow("Master Yoda", YODA, "No! Try not. Do... or do not. There is no try."),
                beat("The Force stirs. From the swamp, the X-wing rises dripping into the air, and settles gently on the bank."),
                slow("Luke Skywalker", LUKE, "I don't... I don't believe it."),
                slow("Master Yoda", YODA, "That is why you fail."),
                slow("Master Yoda", YODA, "Luminous beings are we, not this crude matter."));

        // The ignition line is built directly as a speakerless shot with a sound and hold 40. Like
        // slow, it uses zero pan and pitch.
        add("pair_obi_luke",
                open("AN ELEGANT WEAPON", "A hermit's hut on the Jundland Wastes. Sand ticks against the shutters.", SoundEvents.AMETHYST_BLOCK_RESONATE),
                slow("Luke Skywalker", LUKE, "You fought in the Clone Wars? You knew my father?"),
                slow("Obi-Wan Kenobi", OBI, "He was the best star-pilot in the galaxy, and a cunning warrior. And he was a good friend."),
                slow("Obi-Wan Kenobi", OBI, "I have something here for you. Your father's lightsaber."),
                new Cutscene.Shot("", NARR, "A snap-hiss. Blue light fills the room.", 0f, 0f, 40, 0f, null, SoundEvents.BEACON_POWER_SELECT),
                slow("Obi-Wan Kenobi", OBI, "Not as clumsy or random as a blaster. An elegant weapon, for a more civilized age."),
                slow("Obi-Wan Kenobi", OBI, "You must learn the ways of the Force, if you're to come with me to Alderaan."));

        // The last spoken line is built directly to add WARDEN_ROAR and use hold 60, a combination
        // slow cannot produce.
        add("pair_obi_fallen",
                open("THE HIGH GROUND", "Mustafar. A river of lava. Master and apprentice on the black shore.", SoundEvents.FIRE_AMBIENT),
                slow("Obi-Wan Kenobi", OBI, "Anakin, Chancellor Palpatine is evil!"),
                slow("Anakin (fallen)", FALLEN, "From my point of view, the Jedi are evil!"),
                slow("Obi-Wan Kenobi", OBI, "Well, then you are lost."),
                slow("Obi-Wan Kenobi", OBI, "It's over, Anakin. I have the high ground."),
                slow("Anakin (fallen)", FALLEN, "You underestimate my power!"),
                slow("Obi-Wan Kenobi", OBI, "Don't try it."),
                new Cutscene.Shot("Obi-Wan Kenobi", OBI, "You were the Chosen One! You were my brother, Anakin. I loved you.", 0f, 0f, 60, 0f, null, SoundEvents.WARDEN_ROAR),
                beat("The duel will decide nothing - and everything."));

        // MAUL is used only in this scene. Changing it affects nothing else here.
        add("pair_maul_obi",
                open("TWIN SUNS", "Tatooine, years after Naboo. A campfire in the dunes. An old man. An older hatred.", SoundEvents.FIRE_AMBIENT),
                slow("Darth Maul", MAUL, "Kenobi. I have spent years looking for you."),
                slow("Obi-Wan Kenobi", OBI, "Look what has become of you. A rag-tag creature, all revenge and fury."),
                slow("Darth Maul", MAUL, "You're protecting someone. Is it the boy? Is he the Chosen One?"),
                slow("Obi-Wan Kenobi", OBI, "If you define yourself by your power to take life, your desire to dominate... you have nothing."),
                beat("Maul shifts into the old stance. Obi-Wan changes his grip, just slightly."),
                slow("Darth Maul", MAUL, "Then I will finish what I started on Naboo."));
    }

    // The Chosen One duel.
    static {
        // The second static block runs after the first, in textual order, so if it reused an id
        // from the first block, its list would replace the earlier one. The first shot is built
        // directly rather than with open(), whose hold is 60, because it needs hold 70.
        add("duel_chosen_one",
                new Cutscene.Shot("", NARR, "Two men with the same heartbeat. One in Jedi robes, one sealed in black armour. Even the wind goes quiet.",
                        0f, 0f, 70, 1f, "THE CHOSEN ONE", SoundEvents.WARDEN_HEARTBEAT),
                slow("Anakin Skywalker", ANI, "Who are you? ...Why do I know that breathing?"),
                slow("Darth Vader", VADER, "You know me. You have always known me."),
                slow("Anakin Skywalker", ANI, "No. I would never become... that."),
                slow("Darth Vader", VADER, "You will. For her. You will do anything for her."),
                slow("Anakin Skywalker", ANI, "Padmé..."),
                slow("Darth Vader", VADER, "Your anger gives you strength. Let it. I did."),
                slow("Anakin Skywalker", ANI, "I'm not you. I can still choose."),
                slow("Darth Vader", VADER, "Then choose. And learn how little choice you ever had."),
                new Cutscene.Shot("Anakin Skywalker", ANI, "This is where it ends.", 0f, 0f, 40, 0f, null, SoundEvents.BEACON_POWER_SELECT),
                new Cutscene.Shot("Darth Vader", VADER, "No. This is where it begins.", 0f, 0f, 45, 0f, null, SoundEvents.WARDEN_ROAR),
                new Cutscene.Shot("", NARR, "Blue meets red. The Chosen One against the man he will become.", 0f, 0f, 30, 0f, null, null));
    }

    // ---- Helpers for the companion and duel scenes. ----
    private static Cutscene.Shot open(String title, String text, SoundEvent sound) {
        // Opening card for companion scenes: no pan or pitch, hold 60, fade 1, the title in the
        // title slot and the caller's sound. It is declared below the static blocks that call it,
        // which Java allows for methods, unlike the field order noted for SCENES.
        return new Cutscene.Shot("", NARR, text, 0f, 0f, 60, 1f, title, sound);
    }

    /**
     * Silent narration with no motion and hold 45. A call with one String reaches this overload; a
     * call with four arguments reaches the sound-carrying beat above.
     */
    private static Cutscene.Shot beat(String text) {
        return new Cutscene.Shot("", NARR, text, 0f, 0f, 45, 0f, null, null);
    }

    /** A line shown without motion and held longer than ordinary dialogue. */
    private static Cutscene.Shot slow(String speaker, int color, String text) {
        // Hold 75 is the longest of all the helpers, against 40 for say and narr. pan and pitch
        // are 0, as in open and beat(String).
        return new Cutscene.Shot(speaker, color, text, 0f, 0f, 75, 0f, null, null);
    }

    /**
     * The private constructor blocks instantiation, so everything is reached through the static
     * get.
     */
    private CutsceneLibrary() {}
}
