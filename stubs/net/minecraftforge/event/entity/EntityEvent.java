// Stand-in for Forge's EntityEvent: an event about an entity in a level.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;
    private final Level world;

    public EntityEvent(Entity entity, Level world) {
        this.entity = entity;
        this.world = world;
    }

    public Entity getEntity() {
        return entity;
    }

    public Level getWorld() {
        return world;
    }
}
