// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Types built by vanilla() have a null factory, so m_20615_ and create give null for every one of
 * them, while in Minecraft every vanilla type builds its entity. Only the skeleton type f_20524_
 * carries a factory here.
 */
public class EntityType<T extends Entity> {
    // Vanilla types the mod compares against; the skeleton can be spawned (the host's plain vanilla mob).
    public static final EntityType<?> f_20451_ = vanilla("vanilla_20451");
    public static final EntityType<?> f_20453_ = vanilla("vanilla_20453");
    public static final EntityType<?> f_20457_ = vanilla("vanilla_20457");
    public static final EntityType<?> f_20458_ = vanilla("vanilla_20458");
    public static final EntityType<?> f_20468_ = vanilla("vanilla_20468");
    public static final EntityType<?> f_20479_ = vanilla("spider");
    public static final EntityType<?> f_20480_ = vanilla("vanilla_20480");
    public static final EntityType<?> f_20481_ = vanilla("vanilla_20481");
    public static final EntityType<?> f_20495_ = vanilla("vanilla_20495");
    public static final EntityType<?> f_20496_ = vanilla("vanilla_20496");
    public static final EntityType<?> f_20497_ = vanilla("vanilla_20497");
    public static final EntityType<?> f_20499_ = vanilla("vanilla_20499");
    public static final EntityType<?> f_20501_ = vanilla("zombie");
    public static final EntityType<?> f_20503_ = vanilla("vanilla_20503");
    public static final EntityType<?> f_20505_ = vanilla("vanilla_20505");
    public static final EntityType<?> f_20508_ = vanilla("vanilla_20508");
    public static final EntityType<?> f_20509_ = vanilla("vanilla_20509");
    public static final EntityType<?> f_20510_ = vanilla("vanilla_20510");
    public static final EntityType<?> f_20511_ = vanilla("vanilla_20511");
    public static final EntityType<?> f_20512_ = vanilla("vanilla_20512");
    public static final EntityType<?> f_20513_ = vanilla("vanilla_20513");
    public static final EntityType<?> f_20517_ = vanilla("vanilla_20517");
    public static final EntityType<?> f_20520_ = vanilla("vanilla_20520");
    public static final EntityType<?> f_20524_ = new EntityType<>(Skeleton::new, 0.6F, 1.99F, "skeleton");
    public static final EntityType<?> f_20526_ = vanilla("vanilla_20526");
    public static final EntityType<?> f_20549_ = vanilla("vanilla_20549");
    public static final EntityType<?> f_20551_ = vanilla("vanilla_20551");
    public static final EntityType<?> f_20553_ = vanilla("vanilla_20553");
    public static final EntityType<?> f_20555_ = vanilla("vanilla_20555");
    public static final EntityType<?> f_20557_ = vanilla("vanilla_20557");
    public static final EntityType<?> f_20558_ = vanilla("creeper");
    public static final EntityType<?> f_20560_ = vanilla("vanilla_20560");
    public static final EntityType<?> f_20562_ = vanilla("vanilla_20562");
    public static final EntityType<?> f_20565_ = vanilla("vanilla_20565");
    public static final EntityType<?> f_20566_ = vanilla("vanilla_20566");
    public static final EntityType<?> f_217015_ = vanilla("vanilla_217015");

    private final EntityFactory<T> factory;
    private final float width, height;
    private final String descriptionId;
    private final ResourceLocation id;

    public EntityType(EntityFactory<T> factory, float width, float height, String id) {
        this.factory = factory; this.width = width; this.height = height;
        ResourceLocation rl = id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("minecraft", id);
        this.id = rl;
        this.descriptionId = "entity." + rl.m_135827_() + "." + rl.m_135815_().replace('/', '.');
    }
    private static EntityType<?> vanilla(String name) { return new EntityType<>(null, 0.6F, 1.8F, name); }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public T create(Level level) { return m_20615_(level); }
    /** The registry key; types outside the registry (vanilla ones here) answer with the id they were built with. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return k != null ? k : type.id;
    }
    /** Creates the entity named by the tag's "id" and loads the rest of the tag into it. */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
        Entity e = type == null ? null : type.m_20615_(level);
        if (e != null) e.m_20258_(tag);
        return Optional.ofNullable(e);
    }
    public float m_20678_() { return width; }
    public float m_20679_() { return height; }
    public String m_20675_() { return descriptionId; }
    @Override public String toString() { return descriptionId; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private Builder(EntityFactory<T> factory) { this.factory = factory; }
        /**
         * The category argument is ignored here, while Minecraft's builder keeps it for its
         * spawning rules.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> m_20699_(float w, float h) { width = w; height = h; return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, width, height, id); }
    }
}
