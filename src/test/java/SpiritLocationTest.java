/*
 * Tests SpiritLocation's ownership rule and its name limits. A known player id alone decides
 * ownership, whatever the name; an unknown id falls back to matching the name ignoring case.
 * Player names must not be blank and may be at most 64 characters.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.spirittrace.common.SpiritLocation;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class SpiritLocationTest {
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");

    private static SpiritLocation spiritOf(UUID playerId, String playerName) {
        return new SpiritLocation(UUID.randomUUID(), playerId, playerName, OVERWORLD, 0, 64, 0);
    }

    @Test
    void storedPlayerIdAloneDecidesOwnership() {
        UUID playerId = UUID.randomUUID();
        SpiritLocation spirit = spiritOf(playerId, "Player1");

        // A renamed player still owns the spirit through its id, and a different id with the same
        // name does not.
        assertTrue(spirit.belongsTo(playerId, "RenamedPlayer"));
        assertFalse(spirit.belongsTo(UUID.randomUUID(), "Player1"));
    }

    @Test
    void unknownPlayerFallsBackToTheNameIgnoringCase() {
        SpiritLocation spirit = spiritOf(SpiritLocation.UNKNOWN_PLAYER_ID, "Player1");

        assertTrue(spirit.belongsTo(UUID.randomUUID(), "PLAYER1"));
        assertFalse(spirit.belongsTo(UUID.randomUUID(), "Player2"));
    }

    @Test
    void blankOrOverlongNamesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> spiritOf(UUID.randomUUID(), " "));
        // The limit is inclusive: 65 characters are refused and exactly 64 are kept.
        assertThrows(IllegalArgumentException.class, () -> spiritOf(UUID.randomUUID(), "x".repeat(65)));
        assertEquals(64, spiritOf(UUID.randomUUID(), "x".repeat(64)).playerName().length());
    }
}
