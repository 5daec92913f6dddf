// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type; private final int background, highlight;
    public SpawnEggItem(EntityType<? extends Mob> type, int background, int highlight, Item.Properties p) { super(p); this.type = type; this.background = background; this.highlight = highlight; }
    public EntityType<?> m_43228_(CompoundTag tag) { return type; }
}
