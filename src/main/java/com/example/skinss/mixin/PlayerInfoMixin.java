/*
 * Client-side hook into PlayerInfo.getSkin that lets SkinssClient swap the skin returned for any
 * player whose profile has an id.
 */
package com.example.skinss.mixin;

import com.example.skinss.SkinssClient;
import com.example.skinss.SkinssMod;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerInfo.class, remap = false)
public abstract class PlayerInfoMixin {

    /**
     * Runs after the vanilla method has built its result, so the base skin can be passed on and
     * then replaced through the callback.
     */
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void skinss$overrideSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerInfo self = (PlayerInfo) (Object) this;
        GameProfile profile = self.getProfile();
        if (profile == null || profile.getId() == null) return;

        PlayerSkin base = cir.getReturnValue();
        PlayerSkin override = SkinssClient.overrideSkin(profile.getId(), base);

        // ── DEBUG: log when getSkin is called ──────────────────────────────
        SkinssMod.LOGGER.info("[SKINSS DEBUG] PlayerInfo.getSkin() called for {}", profile.getId());
        // This is a reference comparison, so the result changes only when overrideSkin returns a
        // different object from the base it was given; every call is also logged at info level.
        if (override != base) {
            cir.setReturnValue(override);
        }
    }
}
