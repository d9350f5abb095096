// Stand-in for Forge's EntityJoinWorldEvent: an entity is added to a level.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityJoinWorldEvent extends EntityEvent {
    public EntityJoinWorldEvent(Entity entity, Level world) {
        super(entity, world);
    }
}
