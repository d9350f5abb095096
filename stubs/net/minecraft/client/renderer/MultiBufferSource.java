// Stand-in for Minecraft's MultiBufferSource: no renderer here, so it keeps the name tags drawn into it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class MultiBufferSource {
    public final List<Component> nameTags = new ArrayList<>();
}
