// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.attributes;

/**
 * Only these eight exist here; the real class also defines attack knockback, flying speed, luck
 * and others.
 */
public final class Attributes {
    public static final Attribute f_22276_ = new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = new RangedAttribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22283_ = new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = new RangedAttribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Attribute MAX_HEALTH = f_22276_, FOLLOW_RANGE = f_22277_, KNOCKBACK_RESISTANCE = f_22278_, MOVEMENT_SPEED = f_22279_,
            ATTACK_DAMAGE = f_22281_, ATTACK_SPEED = f_22283_, ARMOR = f_22284_, ARMOR_TOUGHNESS = f_22285_;
    private Attributes() { }
}
