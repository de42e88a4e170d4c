package com.pelvinor.mixin;

import com.pelvinor.client.HeroSkins;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shows a player with a hero identity in that hero's skin; the skin also picks the model
 *  (wide or slim). Without a hero the vanilla skin is kept. */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {

    /**
     * The check runs before vanilla; setting a return value skips the vanilla lookup.
     */
    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    private void pelvinor$heroSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerSkin skin = HeroSkins.skin(((AbstractClientPlayer) (Object) this).getId());
        // A null skin leaves the vanilla skin in place.
        if (skin != null) cir.setReturnValue(skin);
    }
}
