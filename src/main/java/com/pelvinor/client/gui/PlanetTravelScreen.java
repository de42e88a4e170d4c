/*
 * Shows a clickable galaxy map and sends the chosen destination to the server as a jump request.
 * The constructor joins the INFO rows with SpaceMap planet positions and adds deep space and the
 * Death Star, then fixes world bounds. init sizes the map rectangle from the screen size. sx/sy
 * project world x/z into that rectangle, and at() reverses the lookup for clicks and hovers. Each
 * frame draws the background starfield and hyperlanes, then risk-coloured dots, labels that avoid
 * collisions, and a tooltip for the hovered world. Both clicking a dot and the story button end in
 * travel(), which sends the packet and closes the screen.
 */
package com.pelvinor.client.gui;

import com.pelvinor.client.TrackerGuide;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.space.SpaceMap;
import com.pelvinor.space.TravelRisk;
import com.pelvinor.world.deathstar.DeathStar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Galaxy map: the active story destination, the player's current location, planets and space
 *  all read at a glance — each dot labelled in place, with a tooltip on hover. */
public class PlanetTravelScreen extends Screen {

    /**
     * World x/z position of one destination. color is RGB; the alpha byte is ORed in when the dot
     * is drawn.
     */
    private record Dest(String id, String name, String info, double x, double z, int color) {}

    /** id, display name, flavour line. */
    static final String[][] INFO = {
            {"tatooine", "TATOOINE", "Twin suns • desert exposure • pod racing at Mos Vetta"},
            {"hoth", "HOTH", "Frozen Echo Base • Imperial walkers attack"},
            {"endor", "ENDOR", "Forest moon • speeder chases through the trees"},
            {"mustafar", "MUSTAFAR", "Lava world • Fortress Vader • kyber in the magma"},
            {"dagobah", "DAGOBAH", "Swamp • Force sanctuary • the cave"},
            {"kamino", "KAMINO", "Ocean world • cloning platforms"},
            {"coruscant", "CORUSCANT", "City world • Jedi Temple • Imperial core"},
            {"naboo", "NABOO", "Verdant plains • royal sanctuary"},
            {"kashyyyk", "KASHYYYK", "Wookiee homeworld • Imperial slavers"},
            {"jakku", "JAKKU", "Starship graveyard • scavengers"},
            {"yavin4", "YAVIN 4", "Jungle moon • Massassi temple • Rebel base"},
            {"geonosis", "GEONOSIS", "Red rock spires • droid foundries • the Petranaki arena"},
            {"utapau", "UTAPAU", "Windswept plateaus • sinkhole cities • varactyls"},
            {"bespin", "BESPIN", "Gas giant • Cloud City • tibanna gas mines"},
            {"jedha", "JEDHA", "A cold desert moon • the Holy City • kyber pilgrims"},
            {"eadu", "EADU", "Black crags • endless storms • the kyber refinery"},
            {"scarif", "SCARIF", "Tropical islands • the Citadel archive • the shield gate"},
            {"corellia", "CORELLIA", "Shipyards • smog • the Coronet City docks"},
            {"vandor", "VANDOR", "Snowy peaks • pine forest • the conveyex line"},
            {"takodana", "TAKODANA", "Green lakes • Maz Kanata's castle • neutral ground"},
            {"starkiller", "STARKILLER BASE", "A hollowed-out ice planet • the oscillator • the snow forest"},
            {"ahch_to", "AHCH-TO", "Ocean islands • the first Jedi temple • porgs"},
            {"cantonica", "CANTONICA", "Canto Bight casino • fathier racing • the rich and the rest"},
            {"crait", "CRAIT", "White salt over red soil • the old Rebel mine"},
            {"pasaana", "PASAANA", "Ochre deserts • the Festival of the Ancestors • quicksand"},
            {"kijimi", "KIJIMI", "A snowbound mountain city • thieves • the old monastery"},
            {"kef_bir", "KEF BIR", "Black rock and huge waves • the Death Star's wreck"},
            {"exegol", "EXEGOL", "Lightning-lit wastes • the Sith citadel • a hidden fleet"},
            {"korriban", "KORRIBAN", "The Valley of the Dark Lords • Sith tombs • the old academy"},
            {"bogano", "BOGANO", "Green mesas • an ancient vault • a lone farmer"}
    };

    /**
     * Filled once in the constructor and never changed afterwards, so its order stays fixed for
     * drawing and hit-testing.
     */
    private final List<Dest> dests = new ArrayList<>();
    private int mapX, mapY, mapW, mapH;
    /**
     * World bounds of all destinations with 300 blocks of padding on each side. That makes each
     * span at least 600, so sx/sy never divide by zero.
     */
    private double minX, maxX, minZ, maxZ;

    public PlanetTravelScreen() {
        super(Component.literal("Galaxy Map"));
        for (String[] i : INFO) {
            SpaceMap.Planet p = SpaceMap.PLANETS.stream().filter(x -> x.id().equals(i[0])).findFirst().orElse(null);
            // Takes x and z from the planet position; y is ignored because the map is top-down.
            if (p != null) dests.add(new Dest(i[0], i[1], i[2], p.pos().x, p.pos().z, p.color()));
        }
        // Deep space sits at the world origin and is the hub that every hyperlane starts from in
        // renderBackground.
        dests.add(new Dest("space", "DEEP SPACE", "Outpost Kestrel • asteroid belts • starfighter races",
                0, 0, 0xFF9AB0C8));
        Vec3 beam = DeathStar.BEAM;
        dests.add(new Dest("deathstar", "DEATH STAR", "Imperial battle station • tractor beam • full garrison",
                beam.x, beam.z, 0xFF7A7E86));
        minX = dests.stream().mapToDouble(Dest::x).min().orElse(0) - 300;
        maxX = dests.stream().mapToDouble(Dest::x).max().orElse(0) + 300;
        minZ = dests.stream().mapToDouble(Dest::z).min().orElse(0) - 300;
        maxZ = dests.stream().mapToDouble(Dest::z).max().orElse(0) + 300;
    }

    @Override
    protected void init() {
        // The map is at most 420x250 pixels, shrinking to leave a 10px side margin and room for
        // the title above and the buttons below.
        mapW = Math.min(width - 20, 420); mapH = Math.min(height - 70, 250);
        mapX = (width - mapW) / 2; mapY = 34;
        Dest story = storyDest();
        String here = minecraft != null && minecraft.player != null
                ? minecraft.player.level().dimension().location().getPath().replace("death_star", "deathstar") : "";
        // The story shortcut is offered only when the tracker has a destination and the player is
        // not already in that dimension. Otherwise only a centred CANCEL is shown.
        if (story != null && !story.id.equals(here)) {
            addRenderableWidget(Button.builder(Component.literal("§6★ Story: " + story.name),
                    b -> travel(story.id)).bounds(width / 2 - 140, mapY + mapH + 8, 136, 20).build());
            addRenderableWidget(Button.builder(Component.literal("CANCEL"), b -> onClose())
                    .bounds(width / 2 + 4, mapY + mapH + 8, 90, 20).build());
        } else {
            addRenderableWidget(Button.builder(Component.literal("CANCEL"), b -> onClose())
                    .bounds(width / 2 - 45, mapY + mapH + 8, 90, 20).build());
        }
    }

    private Dest storyDest() {
        TrackerGuide.Current guide = TrackerGuide.current();
        // Needs a namespaced dimension string such as "ns:hoth". Anything without a colon yields
        // no story destination.
        if (guide == null || guide.route() == null || guide.route().dimension() == null
                || !guide.route().dimension().contains(":")) return null;
        // Keeps the path after the first colon, so "ns:death_star" becomes "death_star" and is
        // then mapped to the Dest id.
        String id = guide.route().dimension().substring(guide.route().dimension().indexOf(':') + 1);
        if ("death_star".equals(id)) id = "deathstar";
        String target = id;
        return dests.stream().filter(d -> d.id.equals(target)).findFirst().orElse(null);
    }

    /**
     * Linear projection. For example, with minX=-1000, maxX=1000 and mapW=420, world x=0 lands at
     * mapX+210.
     */
    private int sx(Dest d) { return mapX + (int) ((d.x - minX) / (maxX - minX) * mapW); }
    private int sy(Dest d) { return mapY + (int) ((d.z - minZ) / (maxZ - minZ) * mapH); }

    /**
     * Hit box is a 13x13 square around the dot centre. When dots overlap, the earliest in dests
     * wins.
     */
    private Dest at(double mx, double my) {
        // First dot within 6 pixels of the cursor.
        for (Dest d : dests)
            if (Math.abs(mx - sx(d)) <= 6 && Math.abs(my - sy(d)) <= 6) return d;
        return null;
    }

    private void travel(String id) {
        // The client only asks; the jump itself is left to the server's handler for the payload.
        PacketDistributor.sendToServer(new StarWarsNetwork.TravelPlanetPayload(id));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fillGradient(0, 0, width, height, 0xF001040B, 0xF00A1830);
        g.fill(mapX, mapY, mapX + mapW, mapY + mapH, 0x60000814);
        // Starfield.
        long seed = 42;
        // The seed restarts at 42 every frame, so the 160 stars land on the same pixels each frame
        // instead of flickering.
        for (int i = 0; i < 160; i++) {
            // Linear congruential step. The unsigned shifts below keep both coordinates
            // non-negative before the modulo.
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            int x = mapX + (int) ((seed >>> 33) % mapW);
            int y = mapY + (int) ((seed >>> 13) % mapH);
            g.fill(x, y, x + 1, y + 1, 0x60FFFFFF);
        }
        // Hyperlane traces from deep space to every world (dotted).
        Dest hub = dests.stream().filter(d -> d.id.equals("space")).findFirst().orElseThrow();
        for (Dest d : dests) if (d != hub) lane(g, sx(hub), sy(hub), sx(d), sy(d));
    }

    private static void lane(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // One dot roughly every 3 pixels along the longer axis. For example, (0,0) to (30,12)
        // gives n=10 and dots at x=0,3,…,30.
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 3;
        for (int i = 0; i <= n; i++) {
            // Math.max(1, n) guards endpoints less than 3px apart, where n is 0.
            int x = x0 + (x1 - x0) * i / Math.max(1, n), y = y0 + (y1 - y0) * i / Math.max(1, n);
            g.fill(x, y, x + 1, y + 1, 0x5045CFFF);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Background, map and buttons are drawn first, so the dots and labels below sit on top of
        // them.
        super.render(g, mx, my, pt);
        ForceData d = ForceData.get(minecraft.player);
        String here = minecraft.player.level().dimension().location().getPath().replace("death_star", "deathstar");
        g.drawCenteredString(font, "§b◈ HYPERSPACE NAVICOMPUTER ◈", width / 2, 10, 0xFFFFFFFF);
        g.drawCenteredString(font, "§7Click a world to jump"
                + (d.getWanted() > 0 ? " §8• §cWanted " + "★".repeat(d.getWanted()) + " §7(raises every risk)" : ""),
                width / 2, 21, 0xFFFFFFFF);

        Dest hover = at(mx, my);
        Dest story = storyDest();

        // Dots first - colour carries the jump risk.
        for (Dest dest : dests) {
            int x = sx(dest), y = sy(dest);
            // Hovered and story dots are drawn one pixel larger.
            int r = dest == hover || dest == story ? 5 : 4;
            int risk = TravelRisk.risk(dest.id, d);
            // Ring colour: gold for the story destination, otherwise red at risk 45 or above,
            // yellow at 20–44, and green below 20.
            int ring = dest == story ? 0xFFFFD700
                    : risk >= 45 ? 0xFFFF4040 : risk >= 20 ? 0xFFFFD040 : 0xFF40FF70;
            if (dest == story) g.fill(x - r - 2, y - r - 2, x + r + 2, y + r + 2, 0x80FFD700);
            g.fill(x - r - 1, y - r - 1, x + r + 1, y + r + 1, ring);
            g.fill(x - r, y - r, x + r, y + r, 0xFF000000 | dest.color);
            // The "you" marker takes precedence, so a story destination the player is already in
            // shows only "▼ you".
            if (dest.id.equals(here)) g.drawCenteredString(font, "§a▼ you", x, y - 16, 0xFFFFFFFF);
            else if (dest == story) g.drawCenteredString(font, "§6★ story", x, y - 16, 0xFFFFFFFF);
        }

        // Labels - priority (hover, story, current) first; others skip on collision.
        List<Dest> ordered = new ArrayList<>();
        // Build the label order: hovered first, then story, then the current location, then the
        // rest in list order, with no duplicates.
        if (hover != null) ordered.add(hover);
        if (story != null && !ordered.contains(story)) ordered.add(story);
        for (Dest dest : dests) if (dest.id.equals(here) && !ordered.contains(dest)) ordered.add(dest);
        for (Dest dest : dests) if (!ordered.contains(dest)) ordered.add(dest);
        List<int[]> labelBoxes = new ArrayList<>();
        for (Dest dest : ordered) {
            // Labels sit 7px below the dot centre. The box adds 2px of horizontal padding and
            // covers the 10px text line.
            int x = sx(dest), y = sy(dest) + 7;
            int w = font.width(dest.name);
            int x0 = x - w / 2 - 2, x1 = x + w / 2 + 2, y0 = y - 1, y1 = y + 9;
            boolean priority = dest == hover || dest == story || dest.id.equals(here);
            boolean overlaps = false;
            // Priority labels are always drawn and registered. Other labels are dropped if their
            // box intersects any box placed earlier.
            if (!priority) for (int[] b : labelBoxes)
                if (x0 < b[2] && x1 > b[0] && y0 < b[3] && y1 > b[1]) { overlaps = true; break; }
            if (overlaps) continue;
            labelBoxes.add(new int[]{x0, y0, x1, y1});
            String prefix = dest == hover ? "§f" : dest == story ? "§e" : "§7";
            g.drawCenteredString(font, prefix + dest.name, x, y, 0xFFFFFFFF);
        }

        // Hover detail tooltip with the risk line.
        if (hover != null) {
            int risk = TravelRisk.risk(hover.id, d);
            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal((hover == story ? "§6★ " : "") + "§l" + hover.name));
            if (hover == story) tip.add(Component.literal("§eActive story objective destination"));
            tip.add(Component.literal("§7" + hover.info));
            tip.add(Component.literal("§7Jump risk: " + TravelRisk.label(risk)
                    + " §7(" + risk + "%) §8" + (TravelRisk.pirateLane(hover.id) ? "pirate lane" : "Imperial blockade")));
            Integer c = TravelRisk.CONTROL.get(hover.id);
            // Above 55 reads as Empire and below 45 as Rebellion with the complement shown, so 30
            // reads "Rebellion 70%". Values from 45 to 55 read as contested.
            if (c != null) tip.add(Component.literal("§7Control: " + (c > 55 ? "§cEmpire " + c + "%"
                    : c < 45 ? "§bRebellion " + (100 - c) + "%" : "§eContested")));
            g.renderComponentTooltip(font, tip, mx, my);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        Dest d = at(mx, my);
        // A hit dot jumps at once. Clicks elsewhere fall through to the buttons.
        if (d != null) { travel(d.id); return true; }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the map.
        return false;
    }
}
