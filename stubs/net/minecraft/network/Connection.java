// Stand-in for Minecraft's Connection: in memory or remote, the channels its remote side reported,
// and the messages that arrived at that side.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Connection {
    private final boolean memory;
    public final Set<ResourceLocation> remoteChannels;
    public final List<Object> received = new ArrayList<>();

    public Connection(boolean memory, Set<ResourceLocation> remoteChannels) {
        this.memory = memory;
        this.remoteChannels = remoteChannels;
    }

    public boolean m_129531_() {
        return memory;
    }
}
