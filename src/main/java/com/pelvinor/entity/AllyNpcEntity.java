/*
 * Defines a single ally mob class that plays several named characters, each picked by a Kind value
 * that sets its stats, starting weapon, fighting style and quotes. The constructor stores the
 * kind, builds the goals for that kind and gives it its weapon. The static attributes method
 * builds the matching stat sheet for each registered kind. The kind's fighting style decides the
 * AI: ranged fighters shoot BlasterBolt entities through performRangedAttack, and fighters without
 * a Jedi saber use plain melee. Right-clicks go to the bounty board, to a dialogue, or to a
 * fallback that records progress under "talk_" plus the kind name, then answers with a trade, an
 * alignment reaction or a quote. The mob is kept loaded and never drops its weapon.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.SaberDuelGoal;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.quest.Dialogues;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One ally NPC type shared by several named characters. Each {@link Kind} carries its own sheet:
 * tag, health, melee damage, move speed, fighting style, default gear, whether it is a Jedi, and a
 * pool of quotes.
 *
 * <p>Right-click opens the character's dialogue ({@code Dialogues}) when one exists; otherwise it
 * records a {@code talk_*} story progress entry and answers with an alignment reaction or a random
 * quote. Fighting allies target stormtroopers, battle droids and Sith bosses.
 */
public class AllyNpcEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Each constant lists, in order: a chat tag with a color code, max health, melee or bolt
     * damage, move speed, fighting style, a main-hand item supplier (null means no weapon), an
     * off-hand supplier, the Jedi flag, and the quote pool. A quote pool must not be empty,
     * because mobInteract picks from it with nextInt(quotes.length).
     */
    public enum Kind {
        LUKE("§a[Luke Skywalker]", 160, 13.0, 0.32, Fight.MELEE, () -> ModItems.LUKE_LIGHTSABER.get(), null, true, new String[]{
                "I am a Jedi, like my father before me.", "There's still good in him. I can feel it.",
                "The Force is with me.", "Master Yoda says I'm reckless. He may be right."}),
        PADME("§d[Padmé Amidala]", 60, 5.0, 0.30, Fight.RANGED, () -> ModItems.BLASTER_PISTOL.get(), null, false, new String[]{
                "Naboo will not bow to the Empire, or to anyone.", "So this is how liberty dies... with thunderous applause.",
                "Aggressive negotiations? Then keep your blaster close.", "The Queen's court is always open to friends of Naboo."}),
        /**
         * A damage of 0.0 becomes 1.0 in the attributes. The 0.22 speed is kept as it is, because
         * it is above the 0.20 floor.
         */
        C3PO("§6[C-3PO]", 30, 0.0, 0.22, Fight.NONE, null, null, false, new String[]{
                "I am C-3PO, human-cyborg relations. And you are?", "We're doomed!",
                "Sir, the possibility of successfully navigating an asteroid field is approximately 3,720 to 1!",
                "I am fluent in over six million forms of communication.", "Don't call me a mindless philosopher, you overweight glob of grease!"}),
        MACE_WINDU("§5[Mace Windu]", 240, 15.0, 0.33, Fight.MELEE, () -> ModItems.MACE_WINDU_LIGHTSABER.get(), null, true, new String[]{
                "The Council will decide your fate.", "This party's over.", "Take a seat, young one. The Council is listening.",
                "The dark side surrounds the Chancellor. We must be vigilant."}),
        CHEWBACCA("§6[Chewbacca]", 200, 12.0, 0.32, Fight.RANGED, () -> ModItems.HEAVY_BLASTER.get(), null, false, new String[]{
                "Uuuuuuuurr Ahhhhrrr Uhrrr Ahhhhrrr Aaargh!", "Rrrrraaaaaaaarrrgh!", "Wwwaaaaaah... (he pats your shoulder, almost knocking you over)"}),
        WOOKIEE("§6[Wookiee]", 90, 9.0, 0.30, Fight.MELEE, null, null, false, new String[]{
                "Hrrrrgh! Rrraaah!", "Aaarrrgh... (the Wookiee points toward the droid patrols)", "Grrwaaarh!"}),
        /**
         * Carries a lit shoto but has style NONE, so it never attacks and only panics.
         */
        YOUNGLING("§b[Youngling]", 20, 2.0, 0.34, Fight.NONE, () -> ModItems.SHOTO_GREEN_LIGHTSABER.get(), null, false, new String[]{
                "Are you a Jedi Knight? Master Yoda says we must use our feelings!", "I can almost lift the training remote with the Force!",
                "Master Windu scares me a little.", "When I grow up I want a purple lightsaber!"}),
        /**
         * A speed of 0.0 becomes 0.20 in the attributes. The goals still read the raw 0.0, so this
         * kind gets no strolling goal and stays at its post.
         */
        BARTENDER("§e[Bartender]", 40, 4.0, 0.0, Fight.NONE, null, null, false, new String[]{
                "We don't serve their kind here! ...Droids wait outside.", "Blue milk's on tap. Credits first.", "No blasters in my cantina. Take it outside."}),
        BOUNTY_BROKER("§a[Bounty Broker]", 40, 4.0, 0.0, Fight.NONE, null, null, false, new String[]{
                "Heh. You look like a hunter."}),
        ANAKIN("§9[Anakin Skywalker]", 220, 15.0, 0.34, Fight.MELEE, () -> ModItems.ANAKIN_LIGHTSABER.get(), null, true, new String[]{
                "This is where the fun begins.", "I don't like sand. It's coarse and rough and irritating... and it gets everywhere.",
                "Master Obi-Wan says I'm the best star-pilot in the galaxy. He's not wrong.", "The Council doesn't trust me. Someday they'll have to.",
                "I'm not afraid. Not of anything.", "Ahsoka, Snips... she'll be a great Jedi one day."}),
        LEIA("§f[Princess Leia]", 90, 8.0, 0.30, Fight.RANGED, () -> ModItems.BLASTER_PISTOL.get(), null, false, new String[]{
                "Help me, Obi-Wan Kenobi. You're my only hope.", "Aren't you a little short for a stormtrooper?",
                "Somebody has to save our skins. Into the garbage chute, flyboy!", "The more you tighten your grip, the more star systems will slip through your fingers.",
                "Why, you stuck-up, half-witted, scruffy-looking nerf herder!"}),
        HAN_SOLO("§e[Han Solo]", 120, 10.0, 0.32, Fight.RANGED, () -> ModItems.BLASTER_PISTOL.get(), null, false, new String[]{
                "Never tell me the odds!", "Hokey religions and ancient weapons are no match for a good blaster at your side, kid.",
                "She may not look like much, but she's got it where it counts, kid.", "It's the ship that made the Kessel Run in less than twelve parsecs.",
                "Laugh it up, fuzzball.", "I know.", "Stay away from Jabba's palace if you owe him money. Trust me."});

        /**
         * Suppliers delay looking up the item until the constructor runs, since registry items are
         * not ready when the enum class loads.
         */
        final String tag; final double hp, dmg, speed; final Fight fight; final Supplier<Item> main, off; final boolean jedi; final String[] quotes;
        Kind(String tag, double hp, double dmg, double speed, Fight fight, Supplier<Item> main,
             Supplier<Item> off, boolean jedi, String... quotes) {
            this.tag = tag; this.hp = hp; this.dmg = dmg; this.speed = speed; this.fight = fight; this.main = main; this.off = off; this.jedi = jedi; this.quotes = quotes;
        }
    }

    enum Fight { NONE, MELEE, RANGED }

    private final Kind kind;

    /**
     * The kind must be stored before addGoals runs, because every goal choice reads it.
     */
    public AllyNpcEntity(EntityType<? extends PathfinderMob> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        addGoals();
        // A lightsaber in the main hand spawns with its blade lit.
        if (kind.main != null) {
            ItemStack main = new ItemStack(kind.main.get());
            if (main.getItem() instanceof LightsaberItem) LightsaberItem.setActive(main, true);
            setItemSlot(EquipmentSlot.MAINHAND, main);
        }
        // A drop chance of zero means the weapon is never dropped on death.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        // Marking the mob persistent, together with removeWhenFarAway returning false, stops it
        // from despawning.
        setPersistenceRequired();
    }

    public Kind kind() { return kind; }

    /**
     * Builds one attribute set per kind. Speed has a floor of 0.20 and damage a floor of 1.0, and
     * follow range is 24. Jedi get 10 armor and others get 4. Chewbacca gets 0.8 knockback
     * resistance and the rest get 0.3.
     */
    public static AttributeSupplier.Builder attributes(Kind k) {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, k.hp).add(Attributes.MOVEMENT_SPEED, Math.max(0.20, k.speed))
                .add(Attributes.ATTACK_DAMAGE, Math.max(1.0, k.dmg)).add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, k.jedi ? 10.0 : 4.0).add(Attributes.KNOCKBACK_RESISTANCE, k == Kind.CHEWBACCA ? 0.8 : 0.3);
    }

    // Goals depend on the kind, so they are added in the constructor instead.
    @Override protected void registerGoals() {}

    /**
     * Called from the constructor once the kind is set, instead of from registerGoals.
     */
    private void addGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        switch (kind.fight) {
            case NONE -> goalSelector.addGoal(2, new PanicGoal(this, 1.3));
            case MELEE -> {
                // Only Jedi melee kinds holding a weapon use the saber duel goal, with Anakin's
                // own style for Anakin and the general Jedi style for the rest. The Wookiee is a
                // melee kind without the Jedi flag, so it gets the plain melee goal.
                if (kind.jedi && kind.main != null)
                    goalSelector.addGoal(2, new SaberDuelGoal(this, 1.20,
                            kind == Kind.ANAKIN ? SaberDuelGoal.ANAKIN : SaberDuelGoal.JEDI));
                else
                    goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.20, true));
            }
            // Ranged kinds fire every 18 ticks at targets within 16 blocks, and each shot goes
            // through performRangedAttack.
            case RANGED -> goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 18, 16.0f));
        }
        // Checks the raw kind speed rather than the floored attribute, so the bartender and the
        // bounty broker never wander.
        if (kind.speed > 0) goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Kinds that do not fight get no target goals, so they act only when their panic goal
        // triggers. Only Jedi also hunt the Vader boss.
        if (kind.fight != Fight.NONE) {
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, StormtrooperEntity.class, true));
            targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, BattleDroidEntity.class, true));
            targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, SithBossEntity.class, true));
            if (kind.jedi) targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, DarthVaderBossEntity.class, true));
        }
    }

    /**
     * The power argument is ignored, and each bolt deals the kind's own damage, such as 5 for
     * Padmé or 12 for Chewbacca. The aim is the vector from this mob's eyes to the target's eyes.
     * The bolt spawns 0.1 below eye height and is fired at speed 2.6 with spread 3.0. Chewbacca's
     * shot sound is pitched down to 0.7.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        BlasterBolt bolt = new BlasterBolt(level(), this, (float) kind.dmg);
        Vec3 d = target.getEyePosition().subtract(getEyePosition());
        bolt.setPos(getX(), getEyeY() - 0.1, getZ());
        bolt.shoot(d.x, d.y, d.z, 2.6f, 3.0f);
        level().addFreshEntity(bolt);
        level().playSound(null, getX(), getY(), getZ(), ModSounds.BLASTER_SHOOT.get(), SoundSource.NEUTRAL, 0.9f, kind == Kind.CHEWBACCA ? 0.7f : 1.0f);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The impact sound plays only when the hit lands and the main-hand item is a lightsaber.
        boolean hit = super.doHurtTarget(target);
        if (hit && getMainHandItem().getItem() instanceof LightsaberItem)
            level().playSound(null, getX(), getY(), getZ(), ModSounds.LIGHTSABER_HIT.get(), SoundSource.NEUTRAL, 0.8f, 1.0f);
        return hit;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The bounty broker's check runs before the client-side return, so BountyBoard.interact
        // handles both sides.
        if (kind == Kind.BOUNTY_BROKER) return BountyBoard.interact(this, player);
        if (level().isClientSide) return InteractionResult.sidedSuccess(level().isClientSide);
        // Open this character's dialogue if it has one; otherwise fall back to the lines below.
        if (player instanceof ServerPlayer sp
                && Dialogues.tryOpen(sp, kind.name().toLowerCase(Locale.ROOT))) {
            return InteractionResult.SUCCESS;
        }
        ForceData fd = ForceData.get(player);
        // The talk entry is recorded and saved before the bartender trade, so buying a drink still
        // counts as talking.
        fd.recordStoryProgress("talk_" + kind.name().toLowerCase(Locale.ROOT), 1);
        fd.save(player);
        // Bartender quirk: sells blue milk for an emerald.
        if (kind == Kind.BARTENDER && player.getItemInHand(hand).is(Items.EMERALD)) {
            player.getItemInHand(hand).shrink(1);
            player.addItem(new ItemStack(ModItems.BLUE_MILK.get()));
            player.sendSystemMessage(Component.literal(kind.tag + " §fOne blue milk. Don't spill it."));
            return InteractionResult.SUCCESS;
        }
        // An alignment-based reaction takes the place of a random quote when there is one.
        String react = Alignment.heroReaction(fd, kind.jedi, random);
        player.sendSystemMessage(Component.literal(kind.tag + " §f" + (react != null ? react : kind.quotes[random.nextInt(kind.quotes.length)])));
        // C-3PO chatters; Chewbacca and Wookiees roar.
        SoundEvent s = switch (kind) {
            case C3PO -> ModSounds.DROID_CHATTER.get();
            case CHEWBACCA, WOOKIEE -> SoundEvents.RAVAGER_ROAR;
            default -> null;
        };
        // C-3PO's chatter plays at pitch 1.4, and Chewbacca and the Wookiee roar at 1.3.
        if (s != null) level().playSound(null, getX(), getY(), getZ(), s, SoundSource.NEUTRAL, 0.8f, kind == Kind.C3PO ? 1.4f : 1.3f);
        // On the server this returns CONSUME, not the SUCCESS returned by the earlier branches.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Returning null skips the idle sound for that call, and every other kind is always silent.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        // C-3PO idly chatters; Chewbacca and Wookiees grumble, each one time in three.
        return switch (kind) {
            case C3PO -> random.nextInt(3) == 0 ? ModSounds.DROID_CHATTER.get() : null;
            case CHEWBACCA, WOOKIEE -> random.nextInt(3) == 0 ? SoundEvents.RAVAGER_AMBIENT : null;
            default -> null;
        };
    }

    @Override
    public float getVoicePitch() {
        // Chewbacca and the Wookiee raise the pitch of the ravager sounds they borrow to a fixed
        // 1.4. Every other kind keeps the default voice pitch.
        return kind == Kind.CHEWBACCA || kind == Kind.WOOKIEE ? 1.4f : super.getVoicePitch();
    }

    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
}
