/*
 * Holds a fixed table of planets placed in the space dimension, each linking an id, the dimension
 * it leads to, a position, a radius, two colour values and a rings flag. Callers read PLANETS
 * directly or look a planet up by dimension key through byDim. TravelRisk matches entries by id
 * and uses their pos and radius to place an interdicted ship outside the planet.
 */
package com.pelvinor.space;

import com.pelvinor.registry.ModDimensions;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Named planets in the space dimension, each tied to its own dimension.
 */
public final class SpaceMap {

    /**
     * One planet's entry; only arrive() derives anything, the other components are kept as given.
     * For tatooine, radius 300 gives an arrival distance of 300 * 0.55 = 165.0, returned as a
     * double.
     */
    public record Planet(String id, ResourceKey<Level> dim, Vec3 pos,
                         float radius, int color, int color2, boolean rings) {
        /** Arrival distance: 55% of the planet's radius. */
        public double arrive() { return radius * 0.55; }
    }

    /**
     * Thirty entries in an immutable List.of, so it cannot be added to at run time. Every id here
     * also has a base risk in TravelRisk.BASE. Only kashyyyk and geonosis have rings set to true.
     * List order decides which planet byDim returns if two entries ever share a dimension.
     */
    public static final List<Planet> PLANETS = List.of(
            new Planet("tatooine", ModDimensions.TATOOINE, new Vec3(1400, 140, 200), 300f, -1853320, -4158898, false),
            new Planet("jakku",    ModDimensions.JAKKU,    new Vec3(1900, 60, -900),  220f, -2506610, -5205920, false),
            new Planet("hoth",     ModDimensions.HOTH,     new Vec3(-1300, 180, 900), 260f, -1510657, -5716762, false),
            new Planet("endor",    ModDimensions.ENDOR,    new Vec3(-600, 100, -1600),200f, -11630012, -13739472, false),
            new Planet("mustafar", ModDimensions.MUSTAFAR, new Vec3(2400, 90, 1500),  230f, -12969454, -42466, false),
            new Planet("dagobah",  ModDimensions.DAGOBAH,  new Vec3(-2200, 120, -400),240f, -11114934, -12957132, false),
            new Planet("kamino",   ModDimensions.KAMINO,   new Vec3(-2600, 200, 1900),280f, -12948824, -4667174, false),
            new Planet("coruscant",ModDimensions.CORUSCANT,new Vec3(300, 160, 2300),  330f, -7701910, -14224, false),
            new Planet("naboo",    ModDimensions.NABOO,    new Vec3(1000, 120, 2900), 260f, -11888038, -11886368, false),
            new Planet("kashyyyk", ModDimensions.KASHYYYK, new Vec3(-1700, 90, 2700), 270f, -12944838, -14001542, true),
            new Planet("yavin4",   ModDimensions.YAVIN4,   new Vec3(2900, 130, -2400),210f, -11892166, -2061766, false),
            new Planet("bogano",   ModDimensions.BOGANO,   new Vec3(-3000, 130, -3600),190f, -9785270, -7693718, false),
            new Planet("korriban", ModDimensions.KORRIBAN, new Vec3(3400, 140, -2800), 220f, -5223878, -10868192, false),
            new Planet("exegol",   ModDimensions.EXEGOL,   new Vec3(0, 140, -4400),   220f, -14013900, -10859910, false),
            new Planet("kef_bir",     ModDimensions.KEF_BIR,     new Vec3(-2000, 120, -3400), 200f, -12952982, -9799046, false),
            new Planet("kijimi",      ModDimensions.KIJIMI,      new Vec3(-3600, 160, 3400),  210f, -2563864, -10855830, false),
            new Planet("pasaana",     ModDimensions.PASAANA,     new Vec3(4000, 140, 1000),   230f, -2052000, -5211590, false),
            new Planet("crait",       ModDimensions.CRAIT,       new Vec3(-1200, 130, -3600), 220f, -986896, -4181974, false),
            new Planet("cantonica",   ModDimensions.CANTONICA,   new Vec3(2000, 150, 3800),   240f, -2578342, -12944720, false),
            new Planet("ahch_to",     ModDimensions.AHCH_TO,     new Vec3(4200, 120, -600),   200f, -12948854, -8738694, false),
            new Planet("starkiller",  ModDimensions.STARKILLER,  new Vec3(-3600, 140, -1000), 260f, -1511176, -10851718, false),
            new Planet("takodana",    ModDimensions.TAKODANA,    new Vec3(-300, 140, 3700),   230f, -11888054, -12944720, false),
            new Planet("vandor",      ModDimensions.VANDOR,      new Vec3(600, 150, -2200),   200f, -2037520, -11900342, false),
            new Planet("corellia",    ModDimensions.CORELLIA,    new Vec3(-500, 140, 1300),   280f, -8750480, -11900278, false),
            new Planet("scarif",      ModDimensions.SCARIF,      new Vec3(3400, 120, 2400),   240f, -12932920, -1517408, false),
            new Planet("eadu",        ModDimensions.EADU,        new Vec3(-3200, 100, 300),   210f, -12960188, -9800576, false),
            new Planet("jedha",       ModDimensions.JEDHA,       new Vec3(1800, 150, -2200),  200f, -2568000, -7699336, false),
            new Planet("bespin",      ModDimensions.BESPIN,      new Vec3(-200, 180, -3000),  320f, -1003392, -2588592, false),
            new Planet("utapau",      ModDimensions.UTAPAU,      new Vec3(-2700, 140, -1800), 220f, -4672352, -9799030, false),
            new Planet("geonosis",    ModDimensions.GEONOSIS,    new Vec3(2600, 100, 400),    240f, -5222358, -8766944, true)
    );

    /**
     * Linear scan in list order that returns the first planet whose dim equals the key. Returns
     * null when nothing matches, for example for the space dimension itself, so callers must check
     * the result.
     */
    public static Planet byDim(ResourceKey<Level> dim) {
        for (Planet p : PLANETS) if (p.dim().equals(dim)) return p;
        return null;
    }

    /**
     * Private constructor so the class is only used through its static members.
     */
    private SpaceMap() {}
}
