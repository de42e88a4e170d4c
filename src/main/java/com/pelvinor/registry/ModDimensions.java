/*
 * Builds one dimension key per level under the "pelvinor" namespace, all through the private key
 * helper, and indexes most of them by path name in the immutable PLANETS map. Every key pairs the
 * dimension registry with a location such as pelvinor:hoth, so a caller can take a constant
 * directly or find one by its lowercase name. Nothing here runs until the class is first touched,
 * and then all keys and the map are built together.
 */
package com.pelvinor.registry;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Holds dimension keys only. Each key names a level under the "pelvinor" namespace, and
 * building a key registers nothing.
 */
public class ModDimensions {

    /**
     * Each string becomes the path part of a resource location, so it must keep to the characters
     * resource locations accept; an uppercase letter or a space would make key throw while the
     * class initializes, and no constant would be usable.
     */
    public static final ResourceKey<Level> TATOOINE    = key("tatooine");
    public static final ResourceKey<Level> HOTH        = key("hoth");
    public static final ResourceKey<Level> ENDOR       = key("endor");
    public static final ResourceKey<Level> MUSTAFAR    = key("mustafar");
    public static final ResourceKey<Level> DAGOBAH     = key("dagobah");
    public static final ResourceKey<Level> KAMINO      = key("kamino");
    public static final ResourceKey<Level> CORUSCANT   = key("coruscant");
    public static final ResourceKey<Level> NABOO       = key("naboo");
    public static final ResourceKey<Level> KASHYYYK    = key("kashyyyk");
    public static final ResourceKey<Level> JAKKU        = key("jakku");
    public static final ResourceKey<Level> YAVIN4      = key("yavin4");
    public static final ResourceKey<Level> GEONOSIS    = key("geonosis");
    public static final ResourceKey<Level> UTAPAU      = key("utapau");
    public static final ResourceKey<Level> BESPIN      = key("bespin");
    public static final ResourceKey<Level> JEDHA       = key("jedha");
    public static final ResourceKey<Level> EADU        = key("eadu");
    public static final ResourceKey<Level> SCARIF      = key("scarif");
    public static final ResourceKey<Level> CORELLIA    = key("corellia");
    public static final ResourceKey<Level> VANDOR      = key("vandor");
    public static final ResourceKey<Level> TAKODANA    = key("takodana");
    public static final ResourceKey<Level> STARKILLER  = key("starkiller");
    public static final ResourceKey<Level> AHCH_TO     = key("ahch_to");
    public static final ResourceKey<Level> CANTONICA   = key("cantonica");
    public static final ResourceKey<Level> CRAIT       = key("crait");
    public static final ResourceKey<Level> PASAANA     = key("pasaana");
    public static final ResourceKey<Level> KIJIMI      = key("kijimi");
    public static final ResourceKey<Level> KEF_BIR     = key("kef_bir");
    public static final ResourceKey<Level> EXEGOL      = key("exegol");
    public static final ResourceKey<Level> KORRIBAN        = key("korriban");
    public static final ResourceKey<Level> BOGANO          = key("bogano");
    // ── Space dimensions ─────────────────────────────────────────────────
    public static final ResourceKey<Level> SPACE        = key("space");
    /**
     * PLANETS must stay declared below every constant: static fields initialize in textual order,
     * so a map placed earlier would see null keys, and Map.entry rejects null. DEATH_STAR has no
     * entry there, so PLANETS.get("death_star") returns null, while SPACE is listed.
     */
    public static final ResourceKey<Level> DEATH_STAR   = key("death_star");

    /**
     * Pairs the dimension registry with a pelvinor location, so key("ahch_to") yields the key for
     * pelvinor:ahch_to; calling it twice with the same path gives equal keys.
     */
    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("pelvinor", path));
    }

    /**
     * The body adds nothing, but calling it forces class initialization, which runs key for every
     * constant and builds PLANETS.
     */
    public static void register() {
    }

    /** Map planet name → dimension key. */
    public static final Map<String, ResourceKey<Level>> PLANETS = Map.ofEntries(
        Map.entry("tatooine",  TATOOINE),
        Map.entry("hoth",      HOTH),
        Map.entry("endor",     ENDOR),
        Map.entry("mustafar",  MUSTAFAR),
        Map.entry("dagobah",   DAGOBAH),
        Map.entry("kamino",    KAMINO),
        Map.entry("coruscant", CORUSCANT),
        Map.entry("naboo",     NABOO),
        Map.entry("kashyyyk",  KASHYYYK),
        Map.entry("jakku",     JAKKU),
        Map.entry("yavin4",    YAVIN4),
        Map.entry("bogano",    BOGANO),
        Map.entry("korriban",  KORRIBAN),
        Map.entry("exegol",    EXEGOL),
        Map.entry("kef_bir",   KEF_BIR),
        Map.entry("kijimi",    KIJIMI),
        Map.entry("pasaana",   PASAANA),
        Map.entry("crait",     CRAIT),
        Map.entry("cantonica", CANTONICA),
        Map.entry("ahch_to",   AHCH_TO),
        Map.entry("starkiller",STARKILLER),
        Map.entry("takodana",  TAKODANA),
        Map.entry("vandor",    VANDOR),
        Map.entry("corellia",  CORELLIA),
        Map.entry("scarif",    SCARIF),
        Map.entry("eadu",      EADU),
        Map.entry("jedha",     JEDHA),
        Map.entry("bespin",    BESPIN),
        Map.entry("utapau",    UTAPAU),
        Map.entry("geonosis",  GEONOSIS),
        Map.entry("space",     SPACE)
    );
}
