// Stand-in for Mojang's InputConstants: a key is its input type and code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM;

        public Key m_84895_(int code) {
            return new Key(this, code);
        }
    }

    public record Key(Type type, int value) {
    }
}
