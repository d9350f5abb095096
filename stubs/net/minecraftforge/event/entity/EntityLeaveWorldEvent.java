// Stand-in for Forge's EntityLeaveWorldEvent: an entity is removed from a level.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityLeaveWorldEvent extends EntityEvent {
    public EntityLeaveWorldEvent(Entity entity, Level world) {
        super(entity, world);
    }
}
