// Stand-in for Forge's KeyModifier: the modifier key held with a mapping's key.
package net.minecraftforge.client.settings;

public enum KeyModifier {
    CONTROL
}
