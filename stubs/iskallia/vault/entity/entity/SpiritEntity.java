// Stand-in for Vault Hunters' SpiritEntity: a living entity carrying a player's profile, when it has one.
package iskallia.vault.entity.entity;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SpiritEntity extends LivingEntity {
    private final GameProfile profile;

    public SpiritEntity(Level level, UUID uuid, GameProfile profile) {
        super(level, uuid);
        this.profile = profile;
    }

    public Optional<GameProfile> getGameProfile() {
        return Optional.ofNullable(profile);
    }
}
