// Stand-in for Minecraft's LocalPlayer: shows a message by keeping the last one.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public Component lastMessage;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        lastMessage = message;
    }
}
