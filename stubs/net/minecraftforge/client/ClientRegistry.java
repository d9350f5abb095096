// Stand-in for Forge's ClientRegistry: the key mappings listed on the controls screen.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class ClientRegistry {
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private ClientRegistry() {
    }

    public static void registerKeyBinding(KeyMapping mapping) {
        KEY_MAPPINGS.add(mapping);
    }
}
