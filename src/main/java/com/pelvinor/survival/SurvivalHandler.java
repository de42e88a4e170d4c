/*
 * Computes an ambient climate value for a server player and, once per second, moves a stored body
 * temperature toward it, drains hydration, and applies slowness, weakness, nausea, mining fatigue,
 * freezing and damage past thresholds. climate starts from a per-dimension day/night value, or the
 * biome's base temperature elsewhere, then adjusts it for mount, cover, water, altitude, nearby
 * heat blocks and worn armour. tickSecond reads and writes body temperature and hydration on the
 * player's ForceData, and drink and hydrationFor supply the refill side.
 */
package com.pelvinor.survival;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.entity.TauntaunEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.ArmorSets;
import com.pelvinor.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class SurvivalHandler {
    private SurvivalHandler() {}

    /** Ambient "climate" temperature at the player, in rough degrees. Positive = hot. */
    public static float climate(ServerPlayer player) {
        Level level = player.level();
        ResourceKey<Level> dim = level.dimension();
        // The modulo gives the position within one day, and night is the open range between 13000
        // and 23000, so ticks 13000 and 23000 themselves count as day.
        long time = level.getDayTime() % 24000L;
        boolean night = time > 13000 && time < 23000;

        float t;
        if (dim.equals(ModDimensions.TATOOINE) || dim.equals(ModDimensions.JAKKU)) {
            t = night ? -25f : 70f;
        } else if (dim.equals(ModDimensions.MUSTAFAR)) {
            t = 85f;
        } else if (dim.equals(ModDimensions.HOTH)) {
            t = night ? -95f : -70f;
        } else if (dim.equals(ModDimensions.KAMINO)) {
            t = -20f;
        } else if (dim.equals(ModDimensions.KASHYYYK) || dim.equals(ModDimensions.DAGOBAH)) {
            t = 25f;
        } else if (dim.equals(ModDimensions.GEONOSIS)) {
            t = night ? -10f : 60f;
        } else if (dim.equals(ModDimensions.UTAPAU)) {
            t = night ? -15f : 20f;
        } else if (dim.equals(ModDimensions.BESPIN)) {
            t = night ? 5f : 15f;
        } else if (dim.equals(ModDimensions.JEDHA)) {
            t = night ? -15f : 25f;
        } else if (dim.equals(ModDimensions.EADU)) {
            t = night ? 0f : 10f;
        } else if (dim.equals(ModDimensions.SCARIF)) {
            t = night ? 50f : 70f;
        } else if (dim.equals(ModDimensions.CORELLIA)) {
            t = night ? 15f : 40f;
        } else if (dim.equals(ModDimensions.VANDOR)) {
            t = night ? -20f : 0f;
        } else if (dim.equals(ModDimensions.TAKODANA)) {
            t = night ? 30f : 50f;
        } else if (dim.equals(ModDimensions.STARKILLER)) {
            t = night ? -30f : -10f;
        } else if (dim.equals(ModDimensions.AHCH_TO)) {
            t = night ? 25f : 40f;
        } else if (dim.equals(ModDimensions.CANTONICA)) {
            t = night ? 35f : 60f;
        } else if (dim.equals(ModDimensions.CRAIT)) {
            t = night ? 0f : 30f;
        } else if (dim.equals(ModDimensions.PASAANA)) {
            t = night ? 25f : 55f;
        } else if (dim.equals(ModDimensions.KIJIMI)) {
            t = night ? -25f : -5f;
        } else if (dim.equals(ModDimensions.KEF_BIR)) {
            t = night ? 20f : 35f;
        } else if (dim.equals(ModDimensions.EXEGOL)) {
            t = night ? 5f : 15f;
        } else if (dim.equals(ModDimensions.KORRIBAN)) {
            t = night ? 10f : 50f;
        } else if (dim.equals(ModDimensions.BOGANO)) {
            t = night ? 25f : 45f;
        } else if (dim.equals(ModDimensions.YAVIN4)) {
            t = night ? 15f : 35f;
        } else if (dim.equals(ModDimensions.ENDOR)) {
            t = night ? -20f : 0f;
        } else if (dim.equals(ModDimensions.SPACE)) {
            t = -60f;
        } else {
            // Any dimension not matched above falls back to the biome's base temperature: 1.5 or
            // more maps to hot, below 0.15 to cold, and anything between to 0.
            float base = level.getBiome(player.blockPosition()).value().getBaseTemperature();
            if (base >= 1.5f)      t = night ? -20 : 55;   // desert
            else if (base < 0.15f) t = night ? -60 : -40;  // snowy / cold
            else                   t = 0f;
        }

        // Riding a tauntaun blunts cold.
        if (player.getVehicle() instanceof TauntaunEntity && t < 0) t = Math.min(0f, t + 60f);

        // Shelter, water & altitude moderate it.
        if (!level.canSeeSky(player.blockPosition().above())) t *= 0.45f; // indoors / under cover
        // Cover scales the value before the water and altitude penalties, so those penalties are
        // not reduced indoors: Hoth at night indoors gives -95 × 0.45 = -42.75, and swimming then
        // makes it -77.75.
        if (player.isInWater()) t -= 35f;
        if (player.getY() > 150) t -= 20f;

        // Heat sources add warmth near.
        t += heatSources(player) * 18f;

        // Worn armour insulates (can never flip the sign of the climate).
        t -= insulation(player, t);
        // Armour is applied last, so it shrinks the final total: -40 with 28 points of insulation
        // returns -12.
        return t;
    }

    /**
     * Counts lava, fire, magma and lit campfire blocks around the player, capped at 3, so nearby
     * heat can add at most 54 to the climate.
     */
    private static int heatSources(ServerPlayer player) {
        int n = 0;
        BlockPos c = player.blockPosition();
        // betweenClosed includes both corners, so the box is 7 × 5 × 7 = 245 positions centred on
        // the player.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-3, -2, -3), c.offset(3, 2, 3))) {
            BlockState s = player.level().getBlockState(p);
            // && binds tighter than ||, so the LIT property is only read on blocks that are
            // campfires.
            if (s.is(Blocks.LAVA) || s.is(Blocks.FIRE) || s.is(Blocks.MAGMA_BLOCK)
                    || s.getBlock() instanceof CampfireBlock && s.getValue(CampfireBlock.LIT)) n++;
            // Stopping at 3 keeps the scan short once the cap is reached.
            if (n >= 3) break;
        }
        return n;
    }

    /**
     * Each worn slot contributes one value, and later checks overwrite earlier ones. A mandalorian
     * armour item scores 12, not 5, and leather scores 14 only when the climate is below zero,
     * otherwise 5 as a plain armour item.
     */
    private static float insulation(ServerPlayer player, float climate) {
        float total = 0f;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            // Only the path part of the registry ID is used, so the prefix checks ignore the
            // namespace.
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            float v = 0f;
            if (stack.getItem() instanceof ArmorItem) v = 5f;
            if (id.startsWith("leather_") && climate < 0) v = 14f;       // hide armour is warm
            if (id.startsWith("clone_trooper") || id.startsWith("stormtrooper")) v = 11f;
            if (id.startsWith("mandalorian")) v = 12f;
            total += v;
        }
        // Insulation pulls the climate toward zero but never past it.
        return Math.signum(climate) * Math.min(Math.abs(climate), total);
    }

    /** Per second of body temperature, hydration, stamina, and climate debuffs. */
    public static void tickSecond(ServerPlayer player) {
        // Creative and spectator players skip everything, so their body temperature and hydration
        // stay unchanged.
        if (player.isCreative() || player.isSpectator()) return;
        ForceData d = ForceData.get(player);
        float climate = climate(player);

        // Species blood tweaks the way heat moves.
        String sp = d.getSpecies();
        // Species factors apply before the armour-set factor, and each touches only one side of
        // zero: wookiees halve cold, zabraks scale heat by 0.6.
        if ("wookiee".equals(sp) && climate < 0) climate *= 0.5f;
        if ("zabrak".equals(sp) && climate > 0) climate *= 0.6f;
        // Armour sets scale the climate.
        climate *= ArmorSets.climateFactor(player, climate);

        // Body temperature drifts toward climate.
        float body = d.getBodyTemp();
        // Each call closes 5% of the gap: body 0 under climate 70 becomes 3.5. When the climate is
        // within ±15, the result is then multiplied by 0.9, pulling it toward 0.
        body += (climate - body) * 0.05f;
        if (Math.abs(climate) < 15) body *= 0.9f;          // neutral climate -> regulate back to normal
        d.setBodyTemp(body);

        // Hydration — drains faster in heat and when running. Optional mechanic,
        // so the config can scale it to zero.
        float thirstMult = PelviNorConfig.thirstRate();
        if (thirstMult > 0f) {
            // Body 50 while sprinting drains 0.012 + 0.06 + 0.02 = 0.092 before the multiplier.
            // Cold body temperature adds nothing, and a multiplier of zero or less skips the drain
            // entirely.
            float drain = 0.012f + Math.max(0f, body) * 0.0012f + (player.isSprinting() ? 0.02f : 0f);
            d.setHydration(d.getHydration() - drain * thirstMult);
        }
        // At or below zero the player gets slowness level II. Damage lands only on calls where
        // tickCount is a multiple of 80.
        if (d.getHydration() <= 0) {
            // The 60-tick duration outlasts the one-second interval between calls, so the effect
            // stays unbroken while the condition holds.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, true, false));
            if (player.tickCount % 80 == 0) player.hurt(player.damageSources().starve(), 1f);
        } else if (d.getHydration() < 5) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, true, false));
        }

        // Heat stroke / hypothermia.
        if (body > 60) {
            // Heat above 60 adds hunger exhaustion and nausea. Above 80, damage also applies on
            // calls where tickCount is a multiple of 60.
            player.getFoodData().addExhaustion(0.4f);      // sweating burns stamina (hunger)
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0, true, false));
            if (body > 80 && player.tickCount % 60 == 0) player.hurt(player.damageSources().hotFloor(), 1f);
        } else if (body < -60) {
            // Frost ticks rise by 25 a second on top of the built-in thaw of 2 per tick, and stay
            // at least 20 above the freeze threshold through that thaw, so leaving the cold thaws
            // the player within a few seconds instead of draining a large backlog.
            int thaw = 2 * 20;
            // With a freeze threshold R, each call adds 65 up to a cap of R + 60. If R is 140, the
            // count goes from 0 to 65, then 130, then 195, then stops at 200.
            player.setTicksFrozen(Math.min(player.getTicksRequiredToFreeze() + 20 + thaw, player.getTicksFrozen() + 25 + thaw));
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 0, true, false));
        }

        // Occasional environment hint.
        if (player.tickCount % 1200 == 0) {
            // Hints appear only on multiples of 1200 ticks, and at most one is shown, checked in
            // the order overheating, freezing, thirst. The true flag sends it to the action bar,
            // and the § codes set its colour.
            if (body > 55) player.displayClientMessage(Component.literal("§6You're overheating — find shade, water, or cooler armor."), true);
            else if (body < -55) player.displayClientMessage(Component.literal("§bYou're freezing — build a fire, get indoors, or wear insulated armor."), true);
            else if (d.getHydration() < 6) player.displayClientMessage(Component.literal("§3You're parched. Fill a canteen at any water source."), true);
        }
    }

    /** Drink a container: refills hydration and cools the body a little. */
    public static void drink(ServerPlayer player, float amount) {
        // The amount is added as given and the body temperature is scaled toward zero, so a body
        // at 40 becomes 34. A drink counter is recorded for story progress.
        ForceData d = ForceData.get(player);
        d.setHydration(d.getHydration() + amount);
        d.setBodyTemp(d.getBodyTemp() * 0.85f);
        d.recordStoryProgress("drinks", 1);
        // Saving here persists the hydration, temperature and story changes made by this call.
        d.save(player);
    }

    /** Hydration value for ordinary items the player may consume. */
    public static float hydrationFor(ItemStack stack) {
        // Unlisted items return 0, which marks them as giving no hydration.
        if (stack.is(Items.POTION)) return 6f;
        if (stack.is(Items.MILK_BUCKET)) return 8f;
        if (stack.is(Items.MELON_SLICE)) return 2f;
        if (stack.is(Items.MUSHROOM_STEW) || stack.is(Items.BEETROOT_SOUP)
                || stack.is(Items.RABBIT_STEW) || stack.is(Items.SUSPICIOUS_STEW)) return 4f;
        if (stack.is(Items.HONEY_BOTTLE)) return 3f;
        return 0f;
    }
}
