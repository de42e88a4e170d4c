/*
 * Implements an unstackable melee weapon whose ignited state, toggle time and combo counter are
 * kept in the stack's custom data component, so most behaviour first checks isActive. Right-click
 * toggles the blade on the server and stamps the game time, which extension later eases into a 0–1
 * blade length; with the blaster effect, a sneaking right-click on an ignited blade fires a bolt
 * instead. While it is held and ignited, inventoryTick refreshes buffs on the server and spawns
 * particles on the client. A landed hit runs hurtEnemy, which plays effects, tells tracking
 * clients about kills, then applies the item's Effect and a chance to slice ordinary monsters
 * outright. The static helpers colorOf, styleOf and hiltOf read SaberParts data first and fall
 * back to the item's own fields; deflectOf also adds the stack's own "Deflect" bonus.
 */
package com.pelvinor.item;

import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.SithBossEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForceFx;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public class LightsaberItem extends Item {
   /**
    * Defaults used by the shorter constructors; both are added to the wielder's base values, so a
    * player with base damage 1 and attack speed 4 ends up at 13 damage and 2.2 swings per second.
    */
   private static final float DAMAGE = 12.0F;
   private static final float ATTACK_SPEED = -1.8F;
   /**
    * Probability per ignited hit that applySlice kills a non-boss monster outright.
    */
   private static final float SLICE_CHANCE = 0.12F;
   /**
    * Fixed id for the extra reach modifier, so the modifier is identified by this id rather than
    * duplicated.
    */
   private static final ResourceLocation REACH_ID = ResourceLocation.fromNamespaceAndPath("pelvinor", "saber_reach");
   /**
    * Item-level defaults; the static helpers prefer the parts stored on a stack and use these only
    * when a part is absent.
    */
   private final LightsaberItem.Color color;
   private final LightsaberItem.Style style;
   private final LightsaberItem.Effect effect;
   private final LightsaberItem.Hilt hilt;

   public LightsaberItem(Item.Properties properties, LightsaberItem.Color color) {
      this(properties, color, DAMAGE, ATTACK_SPEED);
   }

   public LightsaberItem(Item.Properties properties, LightsaberItem.Color color, float damage, float attackSpeed) {
      this(properties, color, Style.STANDARD, Effect.NONE, Hilt.SILVER, damage, attackSpeed);
   }

   /**
    * Forces a stack size of 1 and bakes the attribute modifiers into the item properties; reach is
    * granted either by the REACH effect or by the PIKE style.
    */
   public LightsaberItem(Item.Properties properties, LightsaberItem.Color color, LightsaberItem.Style style, LightsaberItem.Effect effect, LightsaberItem.Hilt hilt, float damage, float attackSpeed) {
      super(properties.stacksTo(1).attributes(createAttributes(damage, attackSpeed, effect == LightsaberItem.Effect.REACH || style == LightsaberItem.Style.PIKE)));
      this.color = color;
      this.style = style;
      this.effect = effect;
      this.hilt = hilt;
   }

   /**
    * All modifiers use ADD_VALUE and apply only in the main hand, so holding the saber in the off
    * hand adds no damage, speed or reach.
    */
   private static ItemAttributeModifiers createAttributes(float damage, float attackSpeed, boolean reach) {
      ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder()
              .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, (double) damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
              .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, (double) attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
      // Adds 1.5 blocks to entity interaction range, matching the text of the REACH effect.
      if (reach) b.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(REACH_ID, 1.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
      return b.build();
   }

   public LightsaberItem.Color getColor() {
      return this.color;
   }

   /**
    * A stored crystal overrides the item's colour; a stack that is neither built from parts nor a
    * saber falls back to BLUE.
    */
   public static LightsaberItem.Color colorOf(ItemStack st) {
      SaberParts.Crystal c = SaberParts.crystalOf(st);
      return c != null ? c.color : (st.getItem() instanceof LightsaberItem l ? l.color : LightsaberItem.Color.BLUE);
   }

   /**
    * A built saber takes its style from the hilt, with one exception: a STANDARD hilt paired with
    * a CROSSGUARD emitter reports CROSSGUARD. Items without stored parts use their own style
    * field.
    */
   public static LightsaberItem.Style styleOf(ItemStack st) {
      SaberParts.HiltKind h = SaberParts.hiltOf(st);
      if (h == null) return st.getItem() instanceof LightsaberItem l ? l.style : LightsaberItem.Style.STANDARD;
      return h.style == LightsaberItem.Style.STANDARD && SaberParts.emitterOf(st) == SaberParts.Emitter.CROSSGUARD ? LightsaberItem.Style.CROSSGUARD : h.style;
   }

   public static LightsaberItem.Hilt hiltOf(ItemStack st) {
      SaberParts.HiltKind h = SaberParts.hiltOf(st);
      return h != null ? h.hilt : (st.getItem() instanceof LightsaberItem l ? l.hilt : LightsaberItem.Hilt.SILVER);
   }

   /**
    * Non-sabers never deflect. A built saber starts at 0.55 for DOUBLE and 0.4 otherwise, while an
    * unbuilt one uses deflectChance; the stack's "Deflect" float is added and the sum is capped at
    * 1, so 0.4 plus 0.3 gives 0.7 and 0.9 plus 0.3 gives 1.0.
    */
   public static float deflectOf(ItemStack st) {
      if (!(st.getItem() instanceof LightsaberItem l)) return 0.0F;
      float base = SaberParts.hiltOf(st) != null ? (styleOf(st) == LightsaberItem.Style.DOUBLE ? 0.55F : 0.4F) : l.deflectChance();
      return Math.min(1.0F, base + SaberParts.tag(st).getFloat("Deflect"));
   }

   public LightsaberItem.Style getStyle() {
      return this.style;
   }

   public LightsaberItem.Effect getEffect() {
      return this.effect;
   }

   public LightsaberItem.Hilt getHilt() {
      return this.hilt;
   }

   public int getEnchantmentValue() {
      return 15;
   }

   public boolean isEnchantable(ItemStack stack) {
      return true;
   }

   /**
    * The blaster branch runs before the toggle and returns early, so a sneaking right-click with
    * that effect never toggles the blade while it is ignited. The cooldown is set on both sides so
    * the client also stops repeat use for 10 ticks.
    */
   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      if (this.effect == LightsaberItem.Effect.BLASTER && player.isShiftKeyDown() && isActive(stack)) {
         if (level instanceof ServerLevel sl) {
            // Only the server spawns the bolt, giving it 7 damage, speed 3 and inaccuracy 0.5
            // along the player's look vector.
            BlasterBolt bolt = new BlasterBolt(sl, player, 7.0F);
            Vec3 look = player.getLookAngle();
            bolt.shoot(look.x, look.y, look.z, 3.0F, 0.5F);
            sl.addFreshEntity(bolt);
            sl.playSound(null, player.blockPosition(), ModSounds.BLASTER_SHOOT.get(), SoundSource.PLAYERS, 1.0F, 1.1F);
         }
         player.getCooldowns().addCooldown(this, 10);
         return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
      }
      // The toggle happens only on the server; the client sees the change through the synced stack
      // data.
      if (!level.isClientSide) {
         boolean active = isActive(stack);
         // Passing the game time records when the blade toggled, which lets extension animate the
         // blade from that tick.
         setActive(stack, !active, level.getGameTime());
         // The sound is picked from the state before the toggle, so a blade that was ignited plays
         // the close sound. Pitch varies between 0.94 and 1.06.
         level.playSound(
                 null,
                 player.getX(),
                 player.getY(),
                 player.getZ(),
                 active ? ModSounds.LIGHTSABER_CLOSE.get() : ModSounds.LIGHTSABER_OPEN.get(),
                 SoundSource.PLAYERS,
                 1.0F,
                 0.94F + level.random.nextFloat() * 0.12F
         );
      }

      return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
   }

   /**
    * The swinging check keeps the sound from playing again while a swing is already in progress.
    * Returning false leaves the normal swing handling untouched.
    */
   public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
      if (isActive(stack) && !entity.level().isClientSide && !entity.swinging) {
         entity.level().playSound(
                 null,
                 entity.getX(),
                 entity.getY(),
                 entity.getZ(),
                 ModSounds.LIGHTSABER_SWING.get(),
                 entity.getSoundSource(),
                 0.7F,
                 0.9F + entity.getRandom().nextFloat() * 0.2F
         );
      }

      return false;
   }

   /**
    * Buffs and particles apply only while the ignited saber is the selected hotbar item or the
    * exact stack in the off hand; carrying it anywhere else does nothing.
    */
   public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
      super.inventoryTick(stack, level, entity, slotId, isSelected);
      if (entity instanceof LivingEntity living && isActive(stack)) {
         boolean held = isSelected || living.getOffhandItem() == stack;
         if (!held) {
            return;
         }

         // Every 20 ticks the server adds 40-tick effects, so each refresh overlaps the last and
         // the buff does not lapse while the saber is held. An amplifier of 1 means level II.
         if (!level.isClientSide && living.tickCount % 20 == 0) {
            if (this.effect == LightsaberItem.Effect.SORESU) {
               living.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, true, false));
            }

            if (this.effect == LightsaberItem.Effect.AGILITY) {
               living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 1, true, false));
               living.addEffect(new MobEffectInstance(MobEffects.JUMP, 40, 1, true, false));
            }
         }

         // On the client, particles spawn on average every second tick with BURN and every seventh
         // tick otherwise. They appear near the body at chest height, offset 40 degrees from the
         // body's yaw.
         if (level.isClientSide && level.random.nextInt(this.effect == LightsaberItem.Effect.BURN ? 2 : 7) == 0) {
            Vec3 p = living.position().add(0.0, 1.1, 0.0).add(Vec3.directionFromRotation(0.0F, living.yBodyRot + 40.0F).scale(0.45));
            level.addParticle(
                    this.effect == LightsaberItem.Effect.BURN ? ParticleTypes.SMALL_FLAME : (this.effect == LightsaberItem.Effect.LIGHTNING ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD),
                    p.x + (level.random.nextDouble() - 0.5) * 0.2,
                    p.y + level.random.nextDouble() * 0.8,
                    p.z + (level.random.nextDouble() - 0.5) * 0.2,
                    0.0,
                    0.01,
                    0.0
            );
         }
      }
   }

   /**
    * An ignited blade mines every block at speed 12, compared with 1 when retracted.
    */
   public float getDestroySpeed(ItemStack stack, BlockState state) {
      return isActive(stack) ? 12.0F : 1.0F;
   }

   /**
    * Counts the Sith, Vader and Palpatine bosses, or a player whose Force alignment is strictly
    * below -30; the duelist boss and an alignment of exactly -30 do not qualify.
    */
   private static boolean darkSide(LivingEntity e) {
      return e instanceof SithBossEntity || e instanceof DarthVaderBossEntity || e instanceof PalpatineBossEntity || e instanceof Player p && ForceData.get(p).getAlignment() < -30;
   }

   /**
    * A retracted saber returns early, before any extra effects or the durability cost at the end
    * of the method.
    */
   public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
      if (!isActive(stack)) {
         return false;
      }

      if (attacker.level() instanceof ServerLevel serverLevel) {
         serverLevel.playSound(
                 null,
                 attacker.getX(),
                 attacker.getY(),
                 attacker.getZ(),
                 ModSounds.LIGHTSABER_HIT.get(),
                 SoundSource.PLAYERS,
                 0.8F,
                 0.88F + serverLevel.random.nextFloat() * 0.24F
         );
         serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.2, 0.2, 0.2, 0.2);
         // hurtEnemy runs after the hit's damage, so a target that is no longer alive was killed
         // by this hit. That switches the slash to its larger finishing form and sends the slice
         // packet.
         boolean killed = !target.isAlive();
         slashEffect(serverLevel, target, killed);
         if (killed) {
            // Sends the target's id and this item's colour to players tracking the target and to
            // the target itself.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    target,
                    new StarWarsNetwork.SaberSlicePayload(target.getId(), this.color.getColor()),
                    new CustomPacketPayload[0]
            );
         }

         if (target instanceof Animal) {
            // Stores a deadline two game ticks ahead in the animal's persistent data under this
            // key.
            target.getPersistentData().putLong("StarWarsSaberCookUntil", serverLevel.getGameTime() + 2L);
         }
         // The effect bonus is applied before the slice roll, so both can hit the same target
         // during one attack.
         applyEffect(stack, serverLevel, target, attacker);
         applySlice(serverLevel, target, attacker);
      }

      // Costs one durability from whichever hand the attacker is using, as reported by
      // getUsedItemHand.
      stack.hurtAndBreak(1, attacker, attacker.getUsedItemHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
      return true;
   }

   /**
    * Draws an arc of coloured dust across the target at about half its height, with extra burst
    * particles when the hit was fatal.
    */
   private void slashEffect(ServerLevel level, LivingEntity target, boolean finishingCut) {
      int rgb = this.color.getColor();
      // Unpacks the 0xRRGGBB colour into 0–1 channels; for example, 0x3366FF gives red 0.2, green
      // 0.4 and blue 1.0.
      float red = (float)(rgb >> 16 & 0xFF) / 255.0F;
      float green = (float)(rgb >> 8 & 0xFF) / 255.0F;
      float blue = (float)(rgb & 0xFF) / 255.0F;
      double y = target.getY() + target.getBbHeight() * (finishingCut ? 0.50 : 0.52);
      double facing = Math.toRadians(target.getYRot());
      // (cos yaw, sin yaw) runs perpendicular to the target's facing direction, so the arc crosses
      // the target from side to side.
      double sideX = Math.cos(facing);
      double sideZ = Math.sin(facing);
      // The span is capped: a target 0.6 wide gets min(1.4, 0.9) = 0.9 for a normal hit and
      // min(1.8, 1.26) = 1.26 for a finishing cut.
      double span = Math.min(finishingCut ? 1.8 : 1.4, target.getBbWidth() * (finishingCut ? 2.1 : 1.5));
      int points = finishingCut ? 22 : 12;
      // The loop is inclusive, so there are 13 samples for a normal hit and 23 for a finishing
      // cut; t runs from 0 to 1 from one end of the span to the other.
      for (int i = 0; i <= points; i++) {
         double t = (double)i / points;
         double lateral = (t - 0.5) * span;
         // The sine term lifts the middle of the arc, peaking at t = 0.5 with 0.22 of the target's
         // height for a normal hit and 0.42 for a finishing cut.
         double arc = Math.sin(t * Math.PI) * target.getBbHeight() * (finishingCut ? 0.42 : 0.22);
         double x = target.getX() + sideX * lateral, z = target.getZ() + sideZ * lateral;
         level.sendParticles(new DustParticleOptions(new Vector3f(red, green, blue), finishingCut ? 2.0F : 1.35F), x, y + arc, z, 1, 0.0, 0.0, 0.0, 0.0);
         // End-rod sparks go on every other point for a normal hit and on every point for a
         // finishing cut.
         if (i % (finishingCut ? 1 : 2) == 0) level.sendParticles(ParticleTypes.END_ROD, x, y + arc, z, 1, 0.0, 0.0, 0.0, 0.0);
      }
      if (finishingCut) {
         level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), y, target.getZ(), 5, target.getBbWidth() * 0.45, target.getBbHeight() * 0.22, target.getBbWidth() * 0.45, 0.0);
         level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), y, target.getZ(), 30, target.getBbWidth() * 0.40, target.getBbHeight() * 0.30, target.getBbWidth() * 0.40, 0.18);
         level.sendParticles(ParticleTypes.SMOKE, target.getX(), y, target.getZ(), 10, target.getBbWidth() * 0.30, target.getBbHeight() * 0.20, target.getBbWidth() * 0.30, 0.015);
      }
      if (finishingCut) level.sendParticles(ParticleTypes.FLASH, target.getX(), y, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
   }

   private static void applySlice(ServerLevel level, LivingEntity target, LivingEntity attacker) {
      // The condition is an ordinary monster that is not one of the four bosses, plus a random
      // roll below 0.12, so about 12% of qualifying hits slice.
      if (target instanceof Monster mob && !(mob instanceof SithBossEntity) && !(mob instanceof DarthVaderBossEntity) && !(mob instanceof PalpatineBossEntity) && !(mob instanceof DuelistBossEntity) && !(level.random.nextFloat() >= SLICE_CHANCE)) {
         // Clears the hurt cooldown left by the triggering hit; otherwise the follow-up damage in
         // the same tick could be ignored.
         mob.invulnerableTime = 0;
         // The largest possible damage still empties health and absorption after armor and
         // resistance reductions, so the slice kills unless something else cancels the damage.
         mob.hurt(attacker.damageSources().mobAttack(attacker), Float.MAX_VALUE);
         level.sendParticles(ParticleTypes.SWEEP_ATTACK, mob.getX(), mob.getY() + mob.getBbHeight() * 0.55, mob.getZ(), 3, 0.25, 0.3, 0.25, 0.0);
         level.sendParticles(ParticleTypes.ELECTRIC_SPARK, mob.getX(), mob.getY() + mob.getBbHeight() * 0.55, mob.getZ(), 16, 0.3, 0.45, 0.3, 0.25);
      }
   }

   /**
    * Deals extra magic damage straight after the normal hit, resetting the hurt cooldown so it is
    * not absorbed by the invulnerability frames of the hit that just landed.
    */
   private void bonus(LivingEntity target, LivingEntity attacker, float amount) {
      target.invulnerableTime = 0;
      target.hurt(attacker.damageSources().magic(), amount);
   }

   private void applyEffect(ItemStack stack, ServerLevel level, LivingEntity target, LivingEntity attacker) {
      switch (this.effect) {
         // 30% of hits add a flat 8 magic damage.
         case PRECISION:
            if (level.random.nextFloat() < 0.3F) {
               this.bonus(target, attacker, 8.0F);
               level.sendParticles(
                       ParticleTypes.CRIT,
                       target.getX(),
                       target.getY() + 1.0,
                       target.getZ(),
                       12,
                       0.3,
                       0.3,
                       0.3,
                       0.2
               );
            }
            break;
         case WHIRL:
         case SPIN:
            // Damages every living entity within 3.2 blocks of the attacker's box apart from the
            // attacker, the main target and creative players. The cooldown is not reset here, so
            // entities still in hurt cooldown may not take the 6 damage in full.
            for (LivingEntity mob : level.getEntitiesOfClass(
                    LivingEntity.class,
                    attacker.getBoundingBox().inflate(3.2),
                    e -> e != attacker && e != target && (!(e instanceof Player p) || !p.isCreative())
            )) {
               mob.hurt(attacker.damageSources().mobAttack(attacker), 6.0F);
               if (this.effect == LightsaberItem.Effect.SPIN) {
                  // Passing attacker minus victim pushes the victim away from the attacker.
                  mob.knockback(1.2, attacker.getX() - mob.getX(), attacker.getZ() - mob.getZ());
               }

               level.sendParticles(ParticleTypes.SWEEP_ATTACK, mob.getX(), mob.getY() + 0.8, mob.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            }

            if (this.effect == LightsaberItem.Effect.SPIN) {
               target.knockback(1.5, attacker.getX() - target.getX(), attacker.getZ() - target.getZ());
            }
            break;
         case DREAD:
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
            break;
         case VAAPAD:
            // The counter lives on the stack, so it follows the item rather than the wielder.
            CompoundTag t = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            long now = level.getGameTime();
            // A hit within 40 ticks of the previous one raises the combo, capped at 3; a slower
            // hit resets it to 0. Hits at ticks 100, 120, 140 and 160 give combos 1, 2, 3 and 3,
            // that is 2, 4, 6 and 6 bonus damage, and a hit at 300 resets to 0 with no bonus.
            int combo = now - t.getLong("LastHit") < 40L ? Math.min(3, t.getInt("Combo") + 1) : 0;
            t.putLong("LastHit", now);
            t.putInt("Combo", combo);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
            if (combo > 0) {
               this.bonus(target, attacker, (float)combo * 2.0F);
               level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY() + 1.0, target.getZ(), 4 * combo, 0.3, 0.3, 0.3, 0.05);
            }
            break;
         case BURN:
            target.igniteForSeconds(4.0F);
            break;
         case CHOSEN:
            if (darkSide(target)) this.bonus(target, attacker, 5.0F);
            break;
         case AGILITY:
            break;
         case HEALING:
            attacker.heal(1.5F);
            break;
         case PURIFIED:
            if (darkSide(target)) this.bonus(target, attacker, 6.0F);
            break;
         case LIGHTNING:
            if (level.random.nextFloat() < 0.25F) {
               // The box is centred on the target's block and only the attacker is filtered out,
               // so the main target is also struck. Each entity gets a visual arc from the
               // attacker's hands and 4 lightning damage with its hurt cooldown cleared.
               List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class, new AABB(target.blockPosition()).inflate(5.0), e -> e != attacker);
               for (LivingEntity e : near) {
                  ForceFx.lightning(level, ForceFx.hands(attacker), e.position().add(0.0, e.getBbHeight() * 0.6, 0.0));
                  e.invulnerableTime = 0;
                  e.hurt(attacker.damageSources().lightningBolt(), 4.0F);
               }
            }
            break;
         case ARMOR_PIERCE:
            this.bonus(target, attacker, 3.0F);
      }
   }

   /**
    * Deflection used for sabers without stored parts: SORESU 0.8, DEFLECT 1.0, otherwise 0.55 for
    * DOUBLE or INQUISITOR and 0.4 for the rest.
    */
   public float deflectChance() {
      return switch (this.effect) {
         case SORESU -> 0.8F;
         case DEFLECT -> 1.0F;
         default -> this.style != LightsaberItem.Style.DOUBLE && this.style != LightsaberItem.Style.INQUISITOR ? 0.4F : 0.55F;
      };
   }

   public void appendHoverText(ItemStack stack, net.minecraft.world.item.Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
      tip.add(Component.literal(isActive(stack) ? "§aIgnited" : "§7Retracted §8(right-click to ignite)"));
      if (this.effect != LightsaberItem.Effect.NONE) {
         tip.add(Component.literal("§d" + this.effect.text));
      }

      // The "Built from" line appears only for stacks with a stored hilt; a missing crystal or
      // emitter is shown as "?".
      SaberParts.HiltKind h = SaberParts.hiltOf(stack);
      if (h != null) {
         SaberParts.Crystal c = SaberParts.crystalOf(stack);
         SaberParts.Emitter e = SaberParts.emitterOf(stack);
         tip.add(Component.literal("§7Built from: §f" + h.label() + "§7, §f" + (c == null ? "?" : c.label()) + "§7, §f" + (e == null ? "?" : e.label())));
      }

      // Shows deflectOf as a rounded percentage, so 0.55 is shown as 55%.
      tip.add(Component.literal("§8Deflects blaster bolts: " + Math.round(deflectOf(stack) * 100.0F) + "%"));
   }

   /**
    * Defers to the base block-mining handling only while ignited and reports false otherwise.
    */
   public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
      if (!isActive(stack)) {
         return false;
      }
      else {
         return super.mineBlock(stack, level, state, pos, miner);
      }
   }

   /**
    * Ignites without a toggle time, so extension reports a fully extended blade at once; returns
    * the same stack it was given.
    */
   public static ItemStack lit(ItemStack s) {
      setActive(s, true);
      return s;
   }

   /**
    * Empty stacks and stacks without an "Active" entry count as retracted.
    */
   public static boolean isActive(ItemStack stack) {
      if (stack.isEmpty()) {
         return false;
      } else {
         CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
         return data.contains("Active") && data.getUnsafe().getBoolean("Active");
      }
   }

   /**
    * Long.MIN_VALUE is a marker meaning no toggle time, which removes "Toggled" so the blade snaps
    * to its end state.
    */
   public static void setActive(ItemStack stack, boolean active) {
      setActive(stack, active, Long.MIN_VALUE);
   }

   public static void setActive(ItemStack stack, boolean active, long gameTime) {
      // Works on a copy of the tag and writes it back through stack.set, because the stored custom
      // data is replaced rather than edited in place.
      CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      tag.putBoolean("Active", active);
      if (gameTime != Long.MIN_VALUE) {
         tag.putLong("Toggled", gameTime);
      } else {
         tag.remove("Toggled");
      }

      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
   }

   // Blade length in [0, 1], eased out over 5 ticks after the last toggle.
   public static float extension(ItemStack stack, float now) {
      CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      boolean active = isActive(stack);
      if (!data.contains("Toggled")) {
         return active ? 1.0F : 0.0F;
      } else {
         // Progress is clamped to [0, 1]; with a toggle at tick 100 and now = 102.5, t is 0.5 and
         // eased is 1 - 0.25 = 0.75, so an ignited blade is at 0.75 and a retracting one at 0.25.
         // A time before the toggle clamps to 0.
         float t = Math.max(0.0F, Math.min(1.0F, (now - data.getUnsafe().getLong("Toggled")) / 5.0F));
         float eased = 1.0F - (1.0F - t) * (1.0F - t);
         return active ? eased : 1.0F - eased;
      }
   }

   /**
    * Each constant holds a packed 0xRRGGBB value; it is unpacked for the slash particles and sent
    * with the slice packet.
    */
   public static enum Color {
      BLUE(2788607),
      GREEN(3211066),
      RED(16718354),
      PURPLE(11546879),
      YELLOW(16767008),
      WHITE(15266047),
      DARKSABER(1118481),
      BLACK(657932),
      ORANGE(16742928),
      CYAN(2158847),
      MAGENTA(16722120),
      SILVER(13162728);

      private final int color;

      private Color(int color) {
         this.color = color;
      }

      public int getColor() {
         return this.color;
      }
   }

   /**
    * The text is shown in the tooltip for every effect except NONE, which the tooltip skips.
    */
   public static enum Effect {
      NONE(""),
      CHOSEN("Chosen One: +40% damage against Sith and dark-siders"),
      SORESU("Soresu: Resistance while ignited, deflects most blaster bolts"),
      HEALING("Jedi Healer: each hit restores a little health"),
      AGILITY("Ataru: Speed and Jump Boost while ignited"),
      VAAPAD("Vaapad: consecutive hits build up to +6 damage"),
      DREAD("Dread: hits cause Slowness and Weakness"),
      WHIRL("Whirlwind: hits sweep every enemy around you"),
      PRECISION("Makashi: 30% chance of a precise strike for double damage"),
      BURN("Unstable crystal: sets targets on fire"),
      PURIFIED("Purified crystal: +50% damage to the dark side, glows white"),
      BLASTER("Blaster-saber: sneak + right-click fires a bolt"),
      REACH("Guard pike: +1.5 block reach"),
      SPIN("Spinning ring: sweep attack and heavy knockback"),
      LIGHTNING("Sith eternal: 25% chance to arc Force lightning to nearby foes"),
      DEFLECT("Blaster deflection master: reflects every bolt aimed at you"),
      ARMOR_PIERCE("Mandalorian heritage: ignores armor for part of the damage");

      public final String text;

      private Effect(String text) {
         this.text = text;
      }
   }

   public static enum Hilt {
      SILVER,
      BLACK,
      BRONZE,
      WHITE,
      WORN;
   }

   /**
    * Style affects reach (PIKE), deflection (DOUBLE and INQUISITOR) and the crossguard override in
    * styleOf.
    */
   public static enum Style {
      STANDARD,
      SHOTO,
      DOUBLE,
      CROSSGUARD,
      CURVED,
      PIKE,
      DARKSABER,
      INQUISITOR,
      JARKAI;
   }
}
