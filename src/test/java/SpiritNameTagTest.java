/*
 * Renders a spirit through ExampleHost.render and checks the name handling injected by the mixin.
 * A spirit whose profile has a name gets a translated name naming the player, its tag shown and
 * drawn, and on a later render the same name object is kept rather than built again. A spirit with
 * a blank player name keeps the name it already had, is not tagged, and draws nothing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import iskallia.vault.entity.entity.SpiritEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class SpiritNameTagTest {
    private static final ClientLevel LEVEL = new ClientLevel(new ResourceKey<>(new ResourceLocation("minecraft:overworld")));

    @Test
    void spiritIsNamedAfterItsPlayerOnceAndTagged() throws Exception {
        SpiritEntity spirit = new SpiritEntity(LEVEL, UUID.randomUUID(), new GameProfile(UUID.randomUUID(), "Player1"));
        MultiBufferSource buffers = new MultiBufferSource();
        ExampleHost.render(spirit, buffers);

        Component name = new TranslatableComponent("entity.spirittrace.player_spirit", "Player1");
        // The name uses the mod's own translation key, with the player's name as its argument.
        assertEquals(name, spirit.m_7770_());
        assertTrue(spirit.m_20151_());
        assertEquals(List.of(name), buffers.nameTags);

        Component applied = spirit.m_7770_();
        ExampleHost.render(spirit, new MultiBufferSource());
        // assertSame shows that the second render keeps the name object from the first rather than
        // setting a new, equal one.
        assertSame(applied, spirit.m_7770_());
    }

    @Test
    void spiritWithoutPlayerNameKeepsItsNameStateUntagged() throws Exception {
        SpiritEntity spirit = new SpiritEntity(LEVEL, UUID.randomUUID(), new GameProfile(UUID.randomUUID(), " "));
        Component hidden = new TranslatableComponent("entity.vault.spirit");
        // A name is set beforehand so the test can check that the render leaves this exact object
        // in place.
        spirit.m_6593_(hidden);
        MultiBufferSource buffers = new MultiBufferSource();
        ExampleHost.render(spirit, buffers);

        assertSame(hidden, spirit.m_7770_());
        assertFalse(spirit.m_20151_());
        assertEquals(List.of(), buffers.nameTags);
    }
}
