// Stand-in for Minecraft's Player: an entity with its account's profile and id.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;

    public Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    /** Shown only where a screen is: see LocalPlayer. */
    public void m_5661_(Component message, boolean actionBar) {
    }
}
