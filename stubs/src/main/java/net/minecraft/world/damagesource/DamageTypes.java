// Stand-in for the Minecraft/NeoForge host: DamageTypes.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    public static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> CACTUS = key("cactus");
    public static final ResourceKey<DamageType> CRAMMING = key("cramming");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("fell_out_of_world");
    public static final ResourceKey<DamageType> FIREWORKS = key("fireworks");
    public static final ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    public static final ResourceKey<DamageType> STARVE = key("starve");
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    public static final ResourceKey<DamageType> THROWN = key("thrown");
    /**
     * Tag contents are fixed here and hold only keys declared above, while Minecraft loads
     * damage-type tags from data, with more types in them.
     */
    private static final Map<String, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            "is_explosion", Set.of(EXPLOSION, PLAYER_EXPLOSION, FIREWORKS),
            "is_fire", Set.of(IN_FIRE, ON_FIRE, LAVA, HOT_FLOOR),
            "is_projectile", Set.of(ARROW, THROWN, MOB_PROJECTILE, FIREWORKS),
            "is_fall", Set.of(FALL),
            "is_drowning", Set.of(DROWN),
            "bypasses_armor", Set.of(MAGIC, INDIRECT_MAGIC, STARVE, FELL_OUT_OF_WORLD, GENERIC_KILL, IN_WALL, CRAMMING, DROWN, FALL, FLY_INTO_WALL, ON_FIRE));

    private static ResourceKey<DamageType> key(String name) { return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name)); }

    /**
     * A tag outside the minecraft namespace, or absent from TAGS, has no members here.
     */
    static boolean inTag(ResourceKey<DamageType> type, TagKey<DamageType> tag) {
        return tag.location().getNamespace().equals("minecraft") && TAGS.getOrDefault(tag.location().getPath(), Set.of()).contains(type);
    }
}
