package com.bralevo.spirittrace.mixin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import iskallia.vault.entity.entity.SpiritEntity;
import iskallia.vault.entity.renderer.SpiritRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mirrors the player's name onto the spirit's custom-name state and draws the name tag through
 * the base entity renderer when the spirit's name is visible.
 */
@Mixin(value = SpiritRenderer.class, remap = false)
public abstract class SpiritRendererMixin extends EntityRenderer<SpiritEntity> {
    /**
     * With remap = false, this descriptor must match SpiritRenderer's render name at runtime
     * (m_7392_) and signature exactly, or both injections lose their target.
     */
    private static final String SPIRIT_RENDER_METHOD =
        "m_7392_(Liskallia/vault/entity/entity/SpiritEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V";

    /**
     * The key receives the profile name as its only argument.
     */
    private static final String SPIRIT_NAME_TRANSLATION_KEY = "entity.spirittrace.player_spirit";

    protected SpiritRendererMixin(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Runs at the start of the spirit renderer and applies the player's name as custom name.
     */
    @Inject(method = SPIRIT_RENDER_METHOD, at = @At("HEAD"), remap = false)
    private void spirittrace$applyPlayerName(
        SpiritEntity spirit,
        float entityYaw,
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        CallbackInfo callbackInfo
    ) {
        GameProfile profile = spirit.getGameProfile().orElse(null);
        // Spirits without a usable name keep their existing name state, so the TAIL hook only
        // draws whatever name they already have.
        if (profile == null || profile.getName() == null || profile.getName().isBlank()) {
            return;
        }

        Component desiredName = new TranslatableComponent(SPIRIT_NAME_TRANSLATION_KEY, profile.getName());
        // Comparing first avoids rewriting the name on every rendered frame once it is already
        // correct.
        if (!desiredName.equals(spirit.m_7770_())) {
            spirit.m_6593_(desiredName);
        }

        // This is switched on here because the TAIL hook draws only when m_20151_ is true.
        if (!spirit.m_20151_()) {
            spirit.m_20340_(true);
        }
    }

    /**
     * Delegates to the base entity renderer, which draws the name tag, when the spirit has a
     * custom name that is marked visible.
     */
    @Inject(method = SPIRIT_RENDER_METHOD, at = @At("TAIL"), remap = false)
    private void spirittrace$renderPlayerName(
        SpiritEntity spirit,
        float entityYaw,
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        CallbackInfo callbackInfo
    ) {
        // This runs after SpiritRenderer's own drawing. Calling super reaches the base
        // EntityRenderer implementation directly, not the spirit renderer's override.
        if (spirit.m_8077_() && spirit.m_20151_()) {
            super.m_7392_(
                spirit,
                entityYaw,
                partialTicks,
                poseStack,
                bufferSource,
                packedLight
            );
        }
    }
}
