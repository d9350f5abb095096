// Stand-in for Minecraft's KeyMapping (with Forge's constructor): counts presses until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.ClientRegistry;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private final KeyModifier modifier;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier,
                      InputConstants.Key key, String category) {
        this.modifier = modifier;
        this.key = key;
    }

    /** Host side: the player presses the key with the modifier; every registered mapping bound to both counts it. */
    public static void click(InputConstants.Key key, KeyModifier modifier) {
        for (KeyMapping mapping : ClientRegistry.KEY_MAPPINGS) {
            if (mapping.key.equals(key) && mapping.modifier == modifier) {
                mapping.clickCount++;
            }
        }
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
