/*
 * Holds ten biome identifier strings as public constants, so code that needs one of these ids can
 * share a single spelling; the class has no methods or state.
 */
package com.pelvinor.world.biome;

/**
 * Each value is a bare lowercase path with no namespace prefix.
 */
public class StarWarsBiomes {
    public static final String TATOOINE_DUNES     = "tatooine_dunes";
    public static final String HOTH_TUNDRA        = "hoth_tundra";
    public static final String ENDOR_FOREST       = "endor_forest";
    public static final String MUSTAFAR_VOLCANO   = "mustafar_volcano";
    public static final String DAGOBAH_SWAMP      = "dagobah_swamp";
    public static final String KAMINO_OCEAN       = "kamino_ocean";
    public static final String CORUSCANT_CITY     = "coruscant_city";
    public static final String NABOO_PLAINS       = "naboo_plains";
    public static final String KASHYYYK_JUNGLE    = "kashyyyk_jungle";
    public static final String JAKKU_WASTELAND    = "jakku_wasteland";
}
