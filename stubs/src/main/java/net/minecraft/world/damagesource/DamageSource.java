// Plain stand-in of the host API for cyrator.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps no source position, unlike the game's class, which can also carry a position.
 */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity, directEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }
    public Holder<DamageType> m_269150_() { return type; }
    public String m_19385_() { return type.m_203334_().msgId(); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203543_().map(k -> k == key).orElse(false); }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
