// Stand-in for Vault Hunters' SpiritRenderer: its render, m_7392_ at runtime, draws the spirit's
// body, which no renderer shows here.
package iskallia.vault.entity.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import iskallia.vault.entity.entity.SpiritEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class SpiritRenderer extends EntityRenderer<SpiritEntity> {
    public SpiritRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SpiritEntity spirit, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
    }
}
