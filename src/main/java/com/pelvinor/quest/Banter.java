/*
 * Makes the mod's story characters speak when a player right-clicks them with the main hand. The
 * event handler first maps the clicked entity to a fixed Voice, which holds a display name, a
 * formatting-code prefix and an ordered list of lines. It then cancels the interaction on both
 * logical sides. Only on the server does it advance that entity's own counter and send the chosen
 * line as a chat message. Per-entity state lives in two persistent-data keys: the tick of the last
 * spoken line, which enforces a cooldown, and a counter that walks the lines in order and wraps
 * around.
 */
package com.pelvinor.quest;

import com.pelvinor.entity.BobaFettEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.GrievousEntity;
import com.pelvinor.entity.ImperialTrooperEntity;
import com.pelvinor.entity.JangoFettEntity;
import com.pelvinor.entity.MandalorianEntity;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.SithBossEntity;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Right-clicking a talking character with the main hand makes it say one of its lines,
 *  cycling through them, with a short cooldown per entity. */
@EventBusSubscriber(modid = "pelvinor")
public final class Banter {
    private Banter() {}

    /**
     * The name is shown in brackets and color is the formatting-code prefix placed before it.
     * Lines are spoken in array order, and every array must be non-empty because the handler picks
     * a line with a modulo by its length.
     */
    private record Voice(String name, String color, String[] lines) {}

    /**
     * Each constant is shared by every entity that maps to it, while the position in its lines is
     * tracked per entity. Two different characters may therefore be at different points in the
     * same Voice.
     */
    private static final Voice FALLEN = new Voice("Anakin Skywalker", "§c", new String[]{
            "\"Don't try to stop me. I've seen what's coming, and I won't let it happen.\"",
            "\"The Jedi are the ones who betrayed the Republic. Not me.\"",
            "\"I have brought peace, freedom, justice and security to my new Empire.\"",
            "\"You underestimate my power.\"",
            "\"If you're not with me, then you're my enemy.\"",
            "\"I'm doing this for her. Everything is for her.\""});
    private static final Voice MAUL = new Voice("Darth Maul", "§4", new String[]{
            "\"At last we will reveal ourselves to the Jedi. At last we will have revenge.\"",
            "\"Kenobi... I've waited a long time for this.\"",
            "\"Fear is the path I walk. Hatred keeps me walking it.\"",
            "\"You have no idea what it is to be cast aside.\"",
            "\"I will not die here. Not again.\""});
    private static final Voice DOOKU = new Voice("Count Dooku", "§5", new String[]{
            "\"Twice the pride, double the fall.\"",
            "\"The Republic is rotten to its core. I merely hasten the inevitable.\"",
            "\"Your swordsmanship is... adequate. Form II will teach you otherwise.\"",
            "\"I have become more powerful than any Jedi. Even you.\""});
    private static final Voice VADER = new Voice("Darth Vader", "§4", new String[]{
            "\"I find your lack of faith disturbing.\"",
            "\"You don't know the power of the dark side.\"",
            "\"The Force is with you, but you are not a Jedi yet.\"",
            "\"Don't make me destroy you.\"",
            "\"Search your feelings. You know it to be true.\"",
            "\"Offer me a kyber crystal, and I will show you your destiny.\""});
    private static final Voice PALPATINE = new Voice("Emperor Palpatine", "§5", new String[]{
            "\"Everything is proceeding as I have foreseen.\"",
            "\"Good... let the hate flow through you.\"",
            "\"Your feeble skills are no match for the power of the dark side.\"",
            "\"I am the Senate.\"",
            "\"Unlimited... power!\"",
            "\"Now, young one, you will pay the price for your lack of vision.\""});
    private static final Voice GRIEVOUS = new Voice("General Grievous", "§6", new String[]{
            "\"*cough* Your lightsaber will make a fine addition to my collection.\"",
            "\"Back away! I will deal with this Jedi slime myself.\"",
            "\"Army or not, you must realise you are doomed.\"",
            "\"I was trained in your Jedi arts by Count Dooku.\""});
    private static final Voice JANGO = new Voice("Jango Fett", "§9", new String[]{
            "\"I'm just a simple man trying to make my way in the universe.\"",
            "\"Payment first. Questions never.\"",
            "\"You're no match for a Mandalorian.\""});
    private static final Voice BOBA = new Voice("Boba Fett", "§2", new String[]{
            "\"He's no good to me dead.\"",
            "\"As you wish.\"",
            "\"There's a price on your head. Nothing personal.\""});
    private static final Voice SITH = new Voice("Sith Lord", "§4", new String[]{
            "\"Peace is a lie. There is only passion.\"",
            "\"Through victory, my chains are broken.\"",
            "\"The Force shall free me.\""});
    private static final Voice MANDO = new Voice("Mandalorian", "§7", new String[]{
            "\"This is the Way.\"",
            "\"I can bring you in warm, or I can bring you in cold.\"",
            "\"Weapons are part of my religion.\""});
    private static final Voice TROOPER = new Voice("Stormtrooper", "§f", new String[]{
            "\"Move along. Move along.\"",
            "\"Let me see your identification.\"",
            "\"Close the blast doors!\"",
            "\"We're looking for two droids. Seen any?\"",
            "\"Hey, you know, I wonder if we could get a transfer off this rock.\"",
            "\"What's this? Unauthorised personnel in this sector?\""});

    /**
     * These four voices are chosen by ImperialTrooperEntity's kind() rather than by entity class.
     */
    private static final Voice DEATH = new Voice("Death Trooper", "§8", new String[]{
            "\"*static* ...target acquired.\"",
            "\"*distorted clicks*\"",
            "\"Director Krennic sends his regards.\""});
    private static final Voice COMMANDER = new Voice("Stormtrooper Commander", "§e", new String[]{
            "\"Squad, form up! Nobody leaves this deck.\"",
            "\"Report to your station, soldier. Now.\"",
            "\"Set blasters to stun. Lord Vader wants them alive.\""});
    private static final Voice PURGE = new Voice("Purge Trooper", "§c", new String[]{
            "\"Order 66 isn't over. Not for us.\"",
            "\"Hunt them down. Every last one.\""});
    private static final Voice INCINERATOR = new Voice("Incinerator Trooper", "§6", new String[]{
            "\"Burn it all.\"",
            "\"Scorch the village. Leave nothing.\""});

    /**
     * Returns null for any entity that has no lines, which makes the handler ignore the click
     * entirely. ImperialTrooperEntity is tested before StormtrooperEntity, so an entity that is
     * both gets its kind's voice rather than the generic trooper lines.
     */
    private static Voice voice(Entity e) {
        if (e instanceof DuelistBossEntity d) {
            // A switch expression with no default, so every kind must be covered here for it to
            // compile.
            return switch (d.kind()) {
                case FALLEN_ANAKIN -> FALLEN;
                case MAUL -> MAUL;
                case DOOKU -> DOOKU;
            };
        }
        if (e instanceof DarthVaderBossEntity) return VADER;
        if (e instanceof PalpatineBossEntity) return PALPATINE;
        if (e instanceof GrievousEntity) return GRIEVOUS;
        if (e instanceof JangoFettEntity) return JANGO;
        if (e instanceof BobaFettEntity) return BOBA;
        if (e instanceof SithBossEntity) return SITH;
        if (e instanceof MandalorianEntity) return MANDO;
        if (e instanceof ImperialTrooperEntity t) {
            return switch (t.kind()) {
                case DEATH -> DEATH;
                case COMMANDER -> COMMANDER;
                case PURGE -> PURGE;
                case INCINERATOR -> INCINERATOR;
            };
        }
        if (e instanceof StormtrooperEntity) return TROOPER;
        return null;
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract e) {
        // The interact event fires once per hand, so keeping only the main hand makes one click
        // produce at most one line.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        Voice v = voice(e.getTarget());
        if (v == null) return;
        // Offering Vader a kyber crystal is handled elsewhere; don't cancel that interaction.
        if (e.getTarget() instanceof DarthVaderBossEntity && e.getItemStack().is(ModItems.KYBER_CRYSTAL.get())) {
            return;
        }
        // Cancel on both sides so no other interaction runs.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
        // The client stops after cancelling. The cooldown, the counter and the message are handled
        // on the server only, so the lines are not doubled.
        if (e.getLevel().isClientSide) return;

        CompoundTag data = e.getTarget().getPersistentData();
        long now = e.getLevel().getGameTime();
        // The cooldown stamp is only written when a line is actually spoken, so repeated clicks do
        // not extend the wait. For example, a line at tick 1000 followed by a click at tick 1020
        // gives 20, which is ignored, while a click at tick 1030 speaks.
        if (now - data.getLong("swm_banter_t") < 30) return;       // no flood
        data.putLong("swm_banter_t", now);
        // A missing key reads as 0, so the first line spoken by each entity is the first in its
        // array.
        int i = data.getInt("swm_banter_i");
        // The stored value grows without wrapping, and the line is chosen below by the modulo. For
        // example, with Vader's 6 lines, a stored 7 picks index 1.
        data.putInt("swm_banter_i", i + 1);                        // line by line, cycling

        // Turns the speaker toward the player, with a maximum turn of 30 degrees per step for both
        // yaw and pitch.
        if (e.getTarget() instanceof Mob m) m.getLookControl().setLookAt(e.getEntity(), 30f, 30f);
        e.getEntity().sendSystemMessage(Component.literal(v.color + "[" + v.name + "] §7" + v.lines[i % v.lines.length]));
        // A null player argument makes the sound audible to everyone nearby, including the player
        // who clicked. The low pitch gives the voice a deeper tone.
        e.getLevel().playSound(null, e.getTarget().blockPosition(), SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 0.6f, 0.5f);
    }
}
