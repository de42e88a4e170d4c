/*
 * Shows a scrollable, in-game reference manual with a column of topic buttons on the left and the
 * chosen topic's text on the right. The constructor fills the topic list once, in button order;
 * each topic is a name plus a supplier that yields its lines. Some suppliers build their lines
 * from live state (key bindings, Force power costs, saber forms) and others return fixed text. Any
 * such state read inside a supplier is picked up on the next frame, because render calls the
 * supplier every frame. Clicking a topic button changes the selected index, resets the scroll
 * offset and calls init again so the button column is rebuilt with the new highlight. init also
 * sends a progress message to the server while a connection exists.
 */
package com.pelvinor.client.gui;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.client.StarWarsKeybinds;
import com.pelvinor.combat.SaberForm;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.network.StarWarsNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/** A built-in reference manual: every system explained in detail, split into topics. */
public class CodexScreen extends Screen {

    /**
     * Topics in the order their buttons appear; the built-in ones come first and CompanionCodex's
     * are appended after them, so they sit at the bottom of the column.
     */
    private final List<Topic> topics = new ArrayList<>();
    /**
     * Index into topics of the topic being shown; it starts at 0, which is the Controls topic
     * because that is added first.
     */
    private int topic;
    /**
     * Pixel offset subtracted from the text's starting y in render; mouseScrolled keeps it at zero
     * or above, but nothing caps it at the end of the text.
     */
    private int scroll;

    /**
     * The lines are a Supplier rather than a list so topics built from live data are recomputed
     * each time render asks for them.
     */
    private record Topic(String name, Supplier<List<String>> lines) {}

    public CodexScreen() {
        super(Component.literal("Codex"));
        // A method reference, so the key names are read at render time and show whatever the
        // player has rebound them to.
        topics.add(new Topic("Controls", CodexScreen::controls));
        topics.add(new Topic("Getting Started", () -> List.of(
                "§eYour first steps",
                "Your Holocron datapad (J) holds the story: each trial lists what to do, and the tracker on the left of the screen always shows your next step. Complete a trial's objectives, then open the Holocron and attune to claim it.",
                "Stay alive: drink (canteen), eat, keep warm on Hoth and out of the sun on Tatooine.",
                "Credits (¢) are universal: earn them from jobs, bounties, trading and activities; spend them at traders.",
                "Travel between worlds with a Hyperspace Beacon (or your ship's hyperdrive, H) using the galaxy map.",
                "The Tutorial chapter in the Holocron walks you through guarding, dodging and your first Force power.",
                "§eThe tracker: where, what, why",
                "The panel on the left shows your next story step: what to do, where it is (an arrow and distance, or how to travel there if it's on another world) and, in grey, why it matters. Story scenes put a column of light over their spot.",
                "Stuck for a few minutes? The hint lights up, then the waypoint pulses, then a companion (or the Holocron) chimes in. After that, press Y (Guide Me) for a trail of light to the target.",
                "§eThe films",
                "Each episode opens with its crawl the first time one of its chapters comes up. Watch one again with /starwars crawl ep4 (ep1 to ep9, solo, rogue_one, clone_wars, bad_batch, andor, rebels, mandalorian, ahsoka). In story order the films and series follow the saga timeline (The Clone Wars between II and III, The Mandalorian and Ahsoka between VI and VII...); in release order each comes when it first came out. If a story scene goes wrong, /starwars scene restage sets it up again where you stand.",
                "§eGalactic Conquest",
                "/starwars conquest starts a command-post battle on the planet you're on. Three posts: stand by one with no enemies near to take it. Each side has 150 tickets; losses cost one and the side holding fewer posts bleeds more. Run low and a hero joins you. Win the ground, then finish their fighters in orbit.",
                "§eThe arcade",
                "/starwars arcade: the podracing league (three races, points for the cup), the Kessel Run time trial and the dogfight ladder (both in Deep Space), and three table games for a credit stake - Pazaak (reach 20, never over), Sabacc (closest to zero) and Dejarik (holochess). Click the buttons in chat to play.",
                "§eWhat If…",
                "Take the darker road at a turning point (refuse to save the Emperor's victim, march on the Temple, take Kylo's hand, claim Exegol's throne, keep the Star Forge, kneel to the Emperor) and a What If… chapter opens: the saga as your choice would have made it.",
                "§eLegends",
                "Three side campaigns stand apart from the saga and open whenever you like, even in free play: The Old Republic (Revan, Korriban, the Star Forge), The Force Unleashed (Vader's secret apprentice) and Fallen Order (BD-1 scans the ruins for you: walk up to each glowing crystal). Each ends in a choice, or a duel you won't forget.",
                "§eOrigins",
                "Every origin has its own line of six missions in the Holocron: Jedi, Sith, Smuggler, Rebel, Imperial, Bounty Hunter, Mandalorian and Undecided. They use everything you already do - jobs, bounties, kills, worlds, crafting - so they work in any campaign mode, and in free play they are how you level up. Made your character before origins? Pick one with /starwars origin <name>. Mandalorians keep the Creed by wearing their helmet: every minute counts.",
                "§eEras",
                "A world is set in one era, picked when it's made: the Old Republic, the High Republic, the Clone Wars, the Empire (the default), the New Republic or the First Order. The era decides whose soldiers patrol and guard the worlds, what traders charge, which ships are for sale and the music in space. /starwars era shows yours.",
                "§eConversations",
                "Some characters talk with you instead of just greeting you. Pick a reply with the mouse or keys 1-4: ☀ blue replies lean to the light side, ☾ red ones to the dark, and your alignment follows. ESC walks away; the talk starts over next time."
        )));
        // Built as a lambda with a body because the power lines depend on the enum values and on
        // the current player's Force data.
        topics.add(new Topic("Force & Ranks", () -> {
            // Copied into an ArrayList because List.of returns an immutable list and the power
            // lines are appended below.
            List<String> l = new ArrayList<>(List.of(
                    "§eRanks",
                    "Padawan → Knight → Master. Promotions come automatically once you have the Force level, a saber form trained far enough, and enough board missions (or story progress). Each one grants bonus Force points.",
                    "§eForce points & the skill tree (N)",
                    "One point per Force level, plus promotions, plus 1 for each saber form at Master rank and 2 more at Grand Master. Techniques nodes unlock advanced powers.",
                    "§ePowers"));
            // With no player (no world loaded), d stays null and each power shows its base
            // energyCost; otherwise the cost comes from the player's ForceData, which can differ
            // from the base.
            ForceData d = Minecraft.getInstance().player == null ? null
                    : ForceData.get(Minecraft.getInstance().player);
            for (ForcePowers p : ForcePowers.values()) {
                // Only powers whose onlyFor is null are listed; any power with a value there is
                // left out of this topic.
                if (p.onlyFor == null) {
                    // The cost is rounded for display, so a computed cost of 12.6 shows as "13
                    // energy" and 12.4 as "12 energy".
                    l.add("§f" + p.displayName + " §8(Lv " + p.requiredLevel + ", "
                            + Math.round(d == null ? p.energyCost : d.powerCost(p)) + " energy)§7 - " + p.description);
                }
            }
            return l;
        }));
        topics.add(new Topic("Saber Combat", () -> {
            // Mutable copy for the same reason as the power topic: one line per saber form is
            // appended after the fixed text.
            List<String> l = new ArrayList<>(List.of(
                    "§eGuard & parry",
                    "Hold G (or sneak with a lit saber) to guard: it blocks saber blows and deflects bolts where you aim. Raise it right as a blow lands for a perfect parry; right as a bolt arrives for a perfect deflect that sends it back into the shooter.",
                    "§eCombos", "Three timed hits chain into an overhead finisher that breaks guards.",
                    "§eDodge roll", "Left Alt rolls the way you're moving: a moment where nothing can hit you. Costs a little Force energy or stamina.",
                    "§eBuilding a saber", "Saber Workbench: hilt + coloured kyber crystal + emitter. Each part changes damage, swing speed and deflection.",
                    "§eForms (U)"));
            // One line per SaberForm constant, in enum declaration order.
            for (SaberForm f : SaberForm.values())
                l.add("§f" + f.title + "§7 - " + f.effect);
            return l;
        }));
        topics.add(new Topic("Alignment", () -> List.of(
                "§eThe light and the dark",
                "The bar under your Force energy runs from red (Sith, -100) to blue (Jedi, +100).",
                "Darker: Force Choke, Lightning, Drain, killing people who meant no harm, finishing an enemy who yielded, Imperial jobs, robbing townsfolk or the Jedi.",
                "Lighter: Force Heal, Stun, Shield, sparing enemies who yield (sneak + right-click), Temple jobs, freeing the Wookiees, robbing the Empire or the crime lords.",
                "§eBystanders",
                "Saber sweeps, Force waves and blasts pass over ordinary folk, so a fight in the street costs you nothing. A blow or a bolt that lands on them is your choice. Once you've fallen to -30, or walk the Sith road, nothing spares them.",
                "§eWhat it changes",
                "Your side's powers cost up to 35% less and the other side's up to 25% more. Your saber burns steady (light) or flickers red (dark). Traders, townsfolk, heroes and stormtroopers react to you, some job boards turn you away, and the ending depends on it."
        )));
        topics.add(new Topic("Missions & Trade", () -> List.of(
                "§eMission terminals",
                "Every landing site has a cantina job board; some worlds also have Jedi Temple archives or an Imperial roster. Four jobs a day: assassinate, escort, raid, wave defence. They pay credits and XP at once.",
                "§eStealing",
                "Sneak up behind someone with an empty hand and right-click to pick their pocket (a prompt shows when you're set), or use a slicer spike on a mission terminal. Who you rob decides which way you lean: townsfolk and the Jedi darken you, the Empire and the crime lords lighten you. Get caught by the Empire and you draw heat. See The Thief's Road in your quests.",
                "§eTraders",
                "Townsfolk sell local goods; stock rotates every dawn and one item is the deal of the day. Kyber dealers sell saber parts, shipwrights sell ship upgrades. If a trader dies, someone new takes over their trade a day later.",
                "§eBounty broker", "In the cantina: contracts for hunters (Mandalorian path).")));
        topics.add(new Topic("Companions", () -> List.of(
                "§eHiring",
                "Sneak-right-click a Wookiee, clone trooper, Ewok or hero to see their price; again to hire. Padawans lead 1, Knights 2, Masters 3.",
                "§eOrders", "B: follow / hold for everyone. Sneak + B: attack what you're looking at. Sneak-right-click a companion for its own orders or to dismiss it.",
                "Following companions travel between worlds with you, like your R2 unit.")));
        topics.add(new Topic("Ships & Space", () -> List.of(
                "§eFlying",
                "Right-click a ship to board. Pilot flies and fires; co-pilot handles shields and repairs; gunners man turrets. H opens the navicomputer.",
                "§eCustomising", "Right-click a ship with a Laser Cannon Upgrade, Deflector Shield Upgrade or Hull Plating (three levels each), or a Paint Kit.",
                "§eDanger", "Every jump has a risk (blockades, pirates, your wanted level). In deep space, TIE patrols and pirate packs may come for you.",
                "§eMounts and podracers", "Fathiers (Cantonica) are the fastest runners there are, and jump fences. Varactyls (Utapau) run fast and climb sheer rock: ride one into a wall and it goes up. A podracer is the fastest thing on the ground. Win races for prize money and spend it on engine tuning with /starwars race upgrade (three levels, +12% top speed each).")));
        topics.add(new Topic("Worlds & War", () -> List.of(
                "§ePlanet activities",
                "Tatooine pod race, Hoth base defence, Endor speeder chase, Kashyyyk slaver camp, Mustafar fire crystals: start them at the Activity Post by the landing site.",
                "§eGeonosis", "A red desert world of rock spires and hive cities. The Separatists' droid foundries run deep under its surface, and you land beside the Petranaki execution arena.",
                "§eUtapau", "A windswept world of pale plateaus, its cities built down the walls of enormous sinkholes. You land on the rim of Pau City's sinkhole.",
                "§eBespin", "A gas giant with no ground at all. Cloud City floats high above the orange cloud sea on a single stalk; fall off and the clouds are a long way down.",
                "§eJedha", "A cold, dusty moon and a place of pilgrimage. The Holy City is under Imperial occupation while its kyber is mined and shipped away; you land in the market square.",
                "§eEadu", "A storm-lashed world of black crags. An Imperial research station clings to a ridge above its landing pad, and below it the rain never stops.",
                "§eScarif", "A paradise of island chains and turquoise shallows, sealed under a planetary shield. The Imperial Citadel, its tower and its data vault stand above the landing pads.",
                "§eCorellia", "The shipbuilding world: smog, docks and factories along the coast. You land by the Coronet City spaceport, where the streets are narrow and the gangs are not.",
                "§eVandor", "A cold frontier of snowy peaks and pine valleys. The Imperial conveyex runs its rail line around the mountains past the landing site.",
                "§eTakodana", "A peaceful world of forests and lakes. Maz Kanata's castle stands on the lakeshore, flying the banners of every crew that ever drank there.",
                "§eStarkiller Base", "The First Order's superweapon: a frozen planet hollowed out around a gun. Snowy pine forest covers the surface, and the thermal oscillator sits above the trench.",
                "§eAhch-To", "A grey ocean scattered with rocky green islands. On the tallest one stand the beehive huts of the first Jedi temple, and the tree of the sacred texts.",
                "§eCantonica", "A desert world with one jewel: Canto Bight, a casino city on an artificial sea, where arms dealers gamble while fathiers race in the stables below.",
                "§eCrait", "A mineral world crusted in white salt over red soil; every footstep and skid leaves a red trail. An abandoned Rebel base is dug into the mine at the edge of the flats.",
                "§ePasaana", "An ochre desert where the Aki-Aki gather for the Festival of the Ancestors. Beneath the sinking fields, old tunnels hide older secrets.",
                "§eKijimi", "A cold mountain city of stone towers and narrow streets under the snow, built around an old monastery and ruled by the First Order's curfew.",
                "§eKef Bir", "An ocean moon of black cliffs and towering waves. The wreck of the second Death Star lies in the sea off its coast, its throne room still above the water.",
                "§eExegol", "The hidden Sith world: rock wastes under a sky of endless lightning, a citadel sunk deep in the ground, and a fleet of Star Destroyers waiting beneath the ice.",
                "§eKorriban", "The ancient Sith homeworld: a red desert where the Valley of the Dark Lords holds the tombs of Sith long dead, and the old academy still trains new ones.",
                "§eBogano", "A quiet world of green mesas and deep canyons. Inside a great rock spire, the Zeffo built a vault that has stayed shut for thousands of years.",
                "§eYavin 4", "The jungle moon of the gas giant Yavin, and the Rebellion's hidden base. You land in front of the Massassi Great Temple: its ground floor is the hangar (an X-wing waits inside), the briefing room is up the stairs at the back, and the terrace on the hangar roof is where heroes are honoured.",
                "§eWorld events", "Imperial patrols, sandstorms and blizzards (shelter!), droid caravans with cargo to steal.",
                "§eTerritory", "Worlds are held by the Empire or the Rebellion. Fight Imperials and clear camps to liberate a world, then hold it against the counterattack.",
                "§eWanted level", "Killing Imperials builds heat: from 2 stars strike teams hunt you. Lie low, or pay a slicer at a cantina board to wipe your record.")));
        topics.add(new Topic("Bosses & Arena", () -> List.of(
                "§eBosses", "Grievous, Maul and the Rancor fight in phases inside ray-shield arenas. Villains that are nearly beaten may yield: spare or finish them.",
                "§eEnemy roles", "Shieldtroopers (flank or Force Push), Scout Snipers (watch for the red laser), Flametroopers, and Officers who call reinforcements.",
                "§eArena Console", "Duel ladder: six one-on-one duels up to Darth Vader. Death Star survival: endless waves, best score kept. Nobody dies in the arena.",
                "§eArena beasts", "The Petranaki arena's three: the reek charges in a straight line (dodge sideways, and it may hit the wall and stagger), the acklay keeps its distance and lunges on its scythe legs, and the nexu pounces from far off.")));
        topics.add(new Topic("The Death Star", () -> List.of(
                "§eGetting aboard",
                "Fly into the tractor beam on the hull's east face in Deep Space (or step on the tractor pad on Tatooine or Naboo). You land in the main hangar, hidden in your ship's smuggling compartment for 20 seconds.",
                "§eStaying hidden",
                "Nobody knows you're there until they notice you. Troopers and crew see about 60° to each side, out to 18 blocks, but only 8 if you sneak (Shift), and less again in the dark. While someone's watching, the detection meter fills; fill it and the klaxon brings every trooper within 48 blocks.",
                "§eSilent takedowns",
                "Sneak up behind a trooper who hasn't seen you and strike: one blow, nobody hears. Any other hit on an Imperial blows your cover for a minute.",
                "§eDisguise",
                "A stormtrooper helmet and chestplate get you past everyone until you open fire. There's a set in the main hall's armory.",
                "§ePrisoners",
                "Detention Block AA-23 holds more than a princess: droids awaiting memory wipes, captured Jedi, younglings and Wookiees. Right-click a prisoner (with no guards on you) to free them. Allies join your squad if there's room; a freed R2 unit is yours.",
                "§eGetting out",
                "Fly a ship out of the hangar mouth (north), or jump to hyperspace. The Rogue One job is in the plans vault.")));
        // CompanionCodex supplies extra topics through this callback; each one's lines are
        // captured once here, so those topics show the same list on every frame.
        CompanionCodex.addTopics((name, lines) -> topics.add(new Topic(name, () -> lines)));
    }

    /**
     * Builds the Controls topic: one line per key binding in the fixed order of the array below,
     * then fixed text for ship and cutscene controls.
     */
    private static List<String> controls() {
        List<String> l = new ArrayList<>();
        l.add("§eYour keys §8(change them in Options → Controls → Star Wars Mod)");
        // Each line pairs the key currently bound (as its translated display text) with the
        // translated name of the action, so a rebound key shows its new key.
        for (KeyMapping k : new KeyMapping[]{
                StarWarsKeybinds.KEY_CAST_FORCE, StarWarsKeybinds.KEY_CYCLE_FORCE, StarWarsKeybinds.KEY_POWER_MENU,
                StarWarsKeybinds.KEY_QUICK_PUSH, StarWarsKeybinds.KEY_QUICK_PULL, StarWarsKeybinds.KEY_GUARD,
                StarWarsKeybinds.KEY_DODGE, StarWarsKeybinds.KEY_FORMS, StarWarsKeybinds.KEY_SKILLS,
                StarWarsKeybinds.KEY_CLASS, StarWarsKeybinds.KEY_COMPANIONS, StarWarsKeybinds.KEY_OPEN_QUESTBOOK,
                StarWarsKeybinds.KEY_TRACKER, StarWarsKeybinds.KEY_GUIDE, StarWarsKeybinds.KEY_CODEX})
            l.add("§f[" + k.getTranslatedKeyMessage().getString() + "] §7"
                    + Component.translatable(k.getName()).getString());
        // The ship and cutscene lines are plain text and do not follow the player's key bindings.
        l.add("§eIn a ship");
        l.add("§7Mouse steers, W/S throttle, click fires (hold for a heavy shot), H hyperdrive, Shift to leave.");
        l.add("§eIn a cutscene");
        l.add("§7SPACE next line, SHIFT skip the scene (or turn on auto-skip in Settings).");
        return l;
    }

    /**
     * Runs when the screen opens and on resize, and is called again by every topic button, so all
     * widgets are rebuilt from the current topic index.
     */
    @Override
    protected void init() {
        // Report opening the codex as progress; only sent while connected to a server.
        if (minecraft.getConnection() != null) {
            // Because topic buttons call init, this message goes out on each topic change as well
            // as on opening.
            PacketDistributor.sendToServer(
                    new StarWarsNetwork.ClientProgressPayload("codex_opened"));
        }
        // Without this, each re-run of init would stack a new set of buttons on top of the old
        // ones.
        clearWidgets();
        // Topic buttons start 30 pixels down, below the CODEX title drawn at y 12.
        int y = 30;
        for (int i = 0; i < topics.size(); i++) {
            // A copy of i for the button lambda, which can only capture an effectively final
            // local.
            int idx = i;
            // Row height shares the height between the 30-pixel top and the 56 pixels kept for
            // Settings and Close, clamped to 11..22. At height 300 with 11 topics: (300 - 86) / 11
            // = 19, so buttons are 17 high. At height 200: 114 / 11 = 10, raised to 11.
            int row = Math.max(11, Math.min(22, (height - 30 - 56) / topics.size()));
            // Each button is two pixels shorter than its row to leave a gap, and the selected
            // topic's label is prefixed with the yellow format code.
            addRenderableWidget(SWTheme.button(10, y + i * row, 110, row - 2,
                    Component.literal((i == topic ? "§e" : "") + topics.get(i).name), b -> {
                        // Scroll is reset so the new topic starts at its first line instead of the
                        // old offset.
                        topic = idx;
                        scroll = 0;
                        // Re-running init rebuilds the buttons so the yellow highlight moves to
                        // the newly chosen topic.
                        init();
                    }));
        }
        // The Settings and Close buttons are anchored to the bottom edge, inside the 56 pixels
        // left out of the topic rows; Settings opens SettingsScreen with this screen passed to it.
        addRenderableWidget(SWTheme.button(10, height - 50, 110, 20,
                Component.literal("⚙ Settings"), b -> minecraft.setScreen(new SettingsScreen(this))));
        addRenderableWidget(SWTheme.button(10, height - 26, 110, 20, Component.literal("Close"), b -> onClose()));
    }

    /**
     * Chooses the background from the config: a plain dark gradient when custom screens are off,
     * or the themed backdrop with a darkening overlay and a content panel when they are on.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        if (!PelviNorConfig.customScreens()) {
            g.fillGradient(0, 0, width, height, 0xF0020610, 0xF0081626);
        } else {
            SWTheme.backdrop(g, width, height, 0.55f);
            // A translucent black fill over the backdrop dims it so the text stays readable.
            g.fill(0, 0, width, height, 0x70000000);
            // The panel starts at x 128, just right of the 110-pixel-wide buttons at x 10, and
            // frames the text drawn from x 135.
            SWTheme.panel(g, 128, 6, width - 6, height - 6);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Draws the background and the buttons first, so the title and topic text are drawn on top
        // of them.
        super.render(g, mx, my, pt);
        g.drawString(font, "§b§l◈ CODEX", 10, 12, -1);
        // Text starts at x 135, inside the panel, and wraps to the remaining width with a 12-pixel
        // right margin.
        int x = 135, w = width - x - 12;
        // Text begins at y 30, moved up by the scroll offset.
        int y = 30 - scroll;
        g.drawString(font, "§l" + topics.get(topic).name, x, 12, -1);
        // The topic's supplier is called on every frame, so dynamic topics rebuild their list each
        // time the screen is drawn.
        for (String line : topics.get(topic).lines.get()) {
            // A line that starts with a format code keeps its own styling, such as yellow headings
            // and white power names; any other line is given the grey code. font.split then wraps
            // it to width w.
            for (FormattedCharSequence s : font.split(Component.literal(line.startsWith("§") ? line : "§7" + line), w)) {
                // Wrapped lines are drawn only between y 22 and 10 pixels above the bottom, so
                // scrolled text does not overlap the title row. y still advances for hidden lines,
                // which keeps the lines below in place.
                if (y > 22 && y < height - 10) g.drawString(font, s, x, y, -1);
                // Each wrapped line takes 10 pixels, and each source line gets 3 more after it as
                // a paragraph gap.
                y += 10;
            }
            y += 3;
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Each wheel notch moves the text by 20 pixels: dy of -1 (scrolling down) turns a scroll
        // of 0 into 20, while dy of 1 at 0 gives -20, which is clamped back to 0.
        scroll = Math.max(0, scroll - (int) (dy * 20));
        // Always reports the scroll as handled, so the event is not passed on to the widgets.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
