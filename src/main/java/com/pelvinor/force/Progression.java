package com.pelvinor.force;

import com.pelvinor.network.StarWarsNetwork;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The one progression: Padawan → Knight → Master. Each rank is earned by requirement
 * (character level for everyone, additionally a saber-form rank and board missions or the
 * story trial for Knight and Master); once met, the player is promoted and notified.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class Progression {

    private Progression() {
    }

    /** Server-side eligibility probe (~every 5 s); promotes to the next rank once its requirements are met. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // A remainder of 37 puts this check at a different tick from handlers that use remainder
        // 0, such as the journey and creed ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 100 != 37) {
            return;
        }
        ForceData data = ForceData.get(player);
        Rank next = data.getRank().next();
        // The player climbs at most one rank per check, so meeting Master's requirements straight
        // from Padawan takes two checks, about 10 seconds apart.
        if (next == null || !next.eligible(data)) {
            return;
        }
        data.setRank(next);
        data.save(player);

        String title = data.getRankTitle();
        player.sendSystemMessage(Component.literal(
                "§b§l✦ PROMOTED: " + title.toUpperCase(Locale.ROOT) + " ✦"));
        // bonusPoints is cumulative, so the points shown are the difference from the previous
        // rank; for Knight that is 2 - 0 = 2, and for Master 5 - 2 = 3.
        player.sendSystemMessage(Component.literal("§7The Force recognises your growth. §e+" + (next.bonusPoints - prevBonus(next)) + " Force points§7 for the skill tree (N)."));
        // Big screen moment for the rare promotion.
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("§b" + title)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal("§7Rank " + next.label + " achieved")));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 1f, 1f);
        StarWarsNetwork.MusicStingPayload.send(player, true);
        PacketDistributor.sendToPlayer(player, new StarWarsNetwork.ForceDataPayload(data.serializeNBT()));
    }

    private static int prevBonus(Rank rank) {
        // PADAWAN has ordinal 0, so it has no previous rank and counts from a base of 0.
        return rank.ordinal() == 0 ? 0 : Rank.values()[rank.ordinal() - 1].bonusPoints;
    }
}
