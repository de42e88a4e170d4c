package com.pelvinor;

import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.world.structure.StructureState;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Server-side game settings:
 * <ul>
 *   <li>the chosen difficulty multiplies how tough our hostile mobs are (and how hard they hit players);</li>
 *   <li>spawn rate thins out (or thickens) our mobs' natural spawns;</li>
 *   <li>our hostiles don't spawn near the arrival point and are capped per area;</li>
 *   <li>wild vanilla land mobs are kept out of our dimensions.</li>
 * </ul>
 */
@EventBusSubscriber(modid = PelviNor.MOD_ID)
public final class GameSettings {
    private GameSettings() {}

    private static final ResourceLocation TOUGH =
            ResourceLocation.fromNamespaceAndPath(PelviNor.MOD_ID, "difficulty");

    /** Applies a SettingsPayload — but only from the single-player host or a player with permission level 2. */
    public static void apply(ServerPlayer p, StarWarsNetwork.SettingsPayload s) {
        // A single-player owner passes even without operator permission; anyone else needs
        // permission level 2.
        boolean host = p.server.isSingleplayerOwner(p.getGameProfile()) || p.hasPermissions(2);
        if (!host) {
            p.sendSystemMessage(Component.literal(
                    "§cOnly an operator can change the server's difficulty and spawn settings."));
            return;
        }
        // Each value is clamped before it is stored, so a payload outside the slider ranges still
        // saves within them: difficulty 0.5 to 2, spawn and event rates 0 to 3, thirst 0 to 2. The
        // confirmation below echoes the raw payload values rather than the clamped ones.
        PelviNorConfig.INSTANCE.difficulty.set((double) Math.max(0.5F, Math.min(2.0F, s.difficulty())));
        PelviNorConfig.INSTANCE.spawnRate.set((double) Math.max(0.0F, Math.min(3.0F, s.spawnRate())));
        PelviNorConfig.INSTANCE.eventRate.set((double) Math.max(0.0F, Math.min(3.0F, s.eventRate())));
        PelviNorConfig.INSTANCE.thirstRate.set((double) Math.max(0.0F, Math.min(2.0F, s.thirstRate())));
        PelviNorConfig.SPEC.save();
        p.sendSystemMessage(Component.literal(String.format(java.util.Locale.ROOT,
                "§a✔ Settings saved: difficulty ×%.2f, spawns ×%.2f, events ×%.2f, thirst ×%.2f",
                s.difficulty(), s.spawnRate(), s.eventRate(), s.thirstRate())));
    }

    /** Is this one of our hostile mobs? */
    static boolean ours(Mob m) {
        // Both conditions are needed: a mob must be registered under our namespace and also
        // implement Enemy, so our passive mobs never count toward caps or difficulty scaling.
        return BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getNamespace().equals(PelviNor.MOD_ID)
                && m instanceof Enemy;
    }

    /** Difficulty slider → how tough our mobs are. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        if (e.getLevel().isClientSide() || !(e.getEntity() instanceof Mob m) || !ours(m)) return;
        AttributeInstance hp = m.getAttribute(Attributes.MAX_HEALTH);
        float diff = PelviNorConfig.difficulty();
        if (hp == null) return;
        // already at this difficulty? then there's nothing to do (and no re-heal on chunk reloads)
        var cur = hp.getModifier(TOUGH);
        // The stored modifier amount is diff - 1, so a difficulty of 1.5 is stored as 0.5; the
        // tolerance absorbs float-to-double rounding between the config value and the saved
        // amount.
        if (cur != null && Math.abs(cur.amount() - (diff - 1.0F)) < 0.001) return;
        // Read before the modifier changes, because afterwards getMaxHealth already reflects the
        // new multiplier.
        boolean full = m.getHealth() >= m.getMaxHealth();
        hp.removeModifier(TOUGH);
        // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount), so difficulty 2.0 gives
        // amount 1.0 and doubles max health; at exactly 1.0 no modifier is kept at all.
        if (diff != 1.0F) hp.addPermanentModifier(new AttributeModifier(TOUGH, diff - 1.0F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        if (full) m.setHealth(m.getMaxHealth());  // a mob at full health stays at full health after the change
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent e) {
        // Only damage to players from our hostile mobs is scaled; damage between mobs and damage
        // dealt by players stays unchanged.
        if (!(e.getEntity() instanceof Player) || !(e.getSource().getEntity() instanceof Mob m) || !ours(m)) return;
        e.setAmount(e.getAmount() * PelviNorConfig.difficulty());
    }

    /** Natural vanilla land spawns in our dimensions are cancelled; water mobs are left alone. A vanilla
     *  monster spawn now and then is replaced by one of our soldiers, unless near the arrival point or
     *  too many of ours are already around. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void planetSpawns(FinalizeSpawnEvent e) {
        // CHUNK_GENERATION spawns are blocked as well, but only NATURAL monster spawns can be
        // replaced by a soldier.
        if (e.getSpawnType() != MobSpawnType.NATURAL && e.getSpawnType() != MobSpawnType.CHUNK_GENERATION) return;
        ServerLevel level = e.getLevel().getLevel();
        if (!level.dimension().location().getNamespace().equals(PelviNor.MOD_ID)) return;
        EntityType<?> type = e.getEntity().getType();
        if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("minecraft")) return;

        MobCategory cat = type.getCategory();
        if (cat == MobCategory.WATER_AMBIENT || cat == MobCategory.WATER_CREATURE
                || cat == MobCategory.UNDERGROUND_WATER_CREATURE) return; // they belong in the water

        e.setSpawnCancelled(true); // no vanilla land mobs on our planets

        if (cat == MobCategory.MONSTER && e.getSpawnType() == MobSpawnType.NATURAL
                && level.random.nextInt(12) == 0) {
            Vec3 at = new Vec3(e.getX(), e.getY(), e.getZ());
            if (nearLanding(level, at.x, at.z)) return; // no raids at the arrival point
            // The box is 160 wide, so it reaches 80 blocks out horizontally and 32 blocks up and
            // down.
            if (level.getEntitiesOfClass(Mob.class, AABB.ofSize(at, 160, 64, 160),
                    GameSettings::ours).size() >= 6) return; // enough of ours nearby already
            // nextInt(5) < 3 yields stormtroopers 3 times in 5 and battle droids 2 times in 5.
            var soldier = level.random.nextInt(5) < 3
                    ? ModEntities.STORMTROOPER.get() : ModEntities.BATTLE_DROID.get();
            Mob r = soldier.create(level);
            if (r == null) return;
            r.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0F, 0.0F);
            // The EVENT spawn type keeps this replacement from going back through the NATURAL
            // branches of these spawn handlers.
            r.finalizeSpawn(level, level.getCurrentDifficultyAt(r.blockPosition()), MobSpawnType.EVENT, null);
            level.addFreshEntity(r);
        }
    }

    /** Keeps wild vanilla land mobs out of our dimensions. Named, leashed, ridden, riding, owned or
     *  tamed mobs are left alone; villagers are replaced by one of our citizens. */
    @SubscribeEvent
    public static void mapEntities(EntityJoinLevelEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level) || !(e.getEntity() instanceof Mob m)) return;

        // fresh entities only count when they came from world spawning
        if (!e.loadedFromDisk()) {
            MobSpawnType how = m.getSpawnType();
            boolean world = how == MobSpawnType.NATURAL || how == MobSpawnType.CHUNK_GENERATION
                    || (how == null && !m.isBaby()); // unknown spawn type: adults count as world spawns
            if (!world) return;
        }

        // Disk loads skip the spawn-type check above, so vanilla mobs saved earlier in our
        // dimensions are also removed when they load.
        if (!level.dimension().location().getNamespace().equals(PelviNor.MOD_ID)) return; // acting on our worlds
        if (!BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getNamespace().equals("minecraft")) return;
        MobCategory cat = m.getType().getCategory();
        if (cat == MobCategory.WATER_AMBIENT || cat == MobCategory.WATER_CREATURE
                || cat == MobCategory.UNDERGROUND_WATER_CREATURE) return; // water mobs stay
        if (m.hasCustomName() || m.isLeashed() || m.isVehicle() || m.isPassenger()) return;
        if (m instanceof OwnableEntity o && o.getOwnerUUID() != null) return;
        if (m instanceof AbstractHorse h && h.isTamed()) return;

        e.setCanceled(true); // the wild mob doesn't join the world
        if (m instanceof Villager) { // a villager is replaced by a citizen
            // The citizen is added on a later server tick rather than inside the join event, which
            // is cancelling the villager's own join.
            level.getServer().execute(() -> {
                CitizenEntity c = ModEntities.CITIZEN.get().create(level);
                if (c == null) return;
                c.moveTo(m.getX(), m.getY(), m.getZ(), m.getYRot(), 0.0F);
                c.finalizeSpawn(level, level.getCurrentDifficultyAt(c.blockPosition()), MobSpawnType.EVENT, null);
                // Persistence keeps the replacement citizen from despawning the way wild mobs do.
                c.setPersistenceRequired();
                level.addFreshEntity(c);
            });
        }
    }

    /** True in our dimensions, within 48 blocks of the stored arrival point. */
    private static boolean nearLanding(ServerLevel level, double x, double z) {
        if (!level.dimension().location().getNamespace().equals(PelviNor.MOD_ID)) return false;
        BlockPos b = StructureState.get(level).arrival;
        // Squared distances are compared, so 48 * 48 = 2304 stands for a 48-block radius; height
        // is ignored.
        return b != null && (b.getX() - x) * (b.getX() - x) + (b.getZ() - z) * (b.getZ() - z) < 48 * 48;
    }

    @SubscribeEvent
    public static void onSpawn(FinalizeSpawnEvent e) {
        // This handler looks only at our own mob types, while planetSpawns at HIGH priority
        // handles vanilla types.
        if (e.getSpawnType() != MobSpawnType.NATURAL) return;
        if (!BuiltInRegistries.ENTITY_TYPE.getKey(e.getEntity().getType()).getNamespace().equals(PelviNor.MOD_ID))
            return;
        // Our mobs spawn naturally in the overworld only when the config allows it.
        ServerLevel home = e.getLevel().getLevel();
        boolean homeworld = home.dimension().equals(Level.OVERWORLD);
        if (homeworld && !PelviNorConfig.overworldLife()) { e.setSpawnCancelled(true); return; }
        // Our hostiles don't spawn near the arrival point.
        if (e.getEntity() instanceof Enemy && nearLanding(home, e.getX(), e.getZ())) {
            e.setSpawnCancelled(true); return;
        }
        // Cap our hostiles in the area: 6 in the overworld, 10 elsewhere.
        if (e.getEntity() instanceof Enemy && home.getEntitiesOfClass(Mob.class,
                AABB.ofSize(new Vec3(e.getX(), e.getY(), e.getZ()), 128, 64, 128),
                GameSettings::ours).size() >= (homeworld ? 6 : 10)) { e.setSpawnCancelled(true); return; }
        float rate = PelviNorConfig.spawnRate();
        // With rate 0.4, 60% of natural spawns are cancelled; at 1.5, half of them also get a
        // second mob.
        if (rate < 1.0F && e.getEntity().getRandom().nextFloat() >= rate) {
            e.setSpawnCancelled(true); // this spawn didn't happen
        } else if (rate > 1.0F && e.getEntity().getRandom().nextFloat() < rate - 1.0F
                && e.getLevel() instanceof ServerLevelAccessor lvl) {
            // The twin is never finalized and is added straight away, so it skips the caps and
            // rate checks above.
            Mob twin = (Mob) e.getEntity().getType().create(lvl.getLevel());
            if (twin != null) {
                twin.moveTo(e.getX() + 1, e.getY(), e.getZ() + 1, 0, 0);
                lvl.getLevel().addFreshEntity(twin);
            }
        }
    }
}
