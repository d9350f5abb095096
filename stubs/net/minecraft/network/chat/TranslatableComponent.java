// Stand-in for Minecraft's TranslatableComponent: a translation key and its arguments.
package net.minecraft.network.chat;

import java.util.List;

public record TranslatableComponent(String key, List<Object> args) implements Component {
    public TranslatableComponent(String key, Object... args) {
        this(key, List.of(args));
    }
}
