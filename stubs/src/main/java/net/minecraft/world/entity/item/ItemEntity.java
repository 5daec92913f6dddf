// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls to the ground, a player touching it after the pickup delay takes it, gone after 6000 ticks. */
public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    private ItemStack stack = ItemStack.f_41583_;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        m_6034_(x, y, z);
        this.stack = stack;
        m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
    }
    public void m_32010_(int ticks) { pickupDelay = ticks; }

    @Override protected void m_8097_() { }
    /**
     * Collects into players from the item's own tick and never merges stacks; the real entity
     * leaves pickup to player contact and merges nearby items.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        Vec3 v = m_20184_().m_82520_(0.0, -0.04, 0.0);
        m_20256_(v);
        m_6478_(MoverType.SELF, v);
        v = m_20184_();
        m_20334_(v.x * (m_20096_() ? 0.5 : 0.98), v.y * 0.98, v.z * (m_20096_() ? 0.5 : 0.98));
        if (!m_9236_().f_46443_) {
            if (++age >= 6000 || stack.m_41619_()) { m_146870_(); return; }
            if (pickupDelay == 0)
                for (Player p : m_9236_().m_45976_(Player.class, m_20191_().m_82400_(1.0))) {
                    if (!p.m_6084_()) continue;
                    p.m_150109_().m_36054_(stack);
                    if (stack.m_41619_()) { m_146870_(); return; }
                }
        }
    }
    /**
     * Saves only age, delay and stack; the real one also stores health, owner, thrower and
     * lifespan.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128376_("Age", (short) age); tag.m_128376_("PickupDelay", (short) pickupDelay); tag.m_128365_("Item", stack.m_41739_(new CompoundTag())); }
    @Override protected void m_7378_(CompoundTag tag) { age = tag.m_128448_("Age"); pickupDelay = tag.m_128448_("PickupDelay"); stack = ItemStack.m_41712_(tag.m_128469_("Item")); }
}
