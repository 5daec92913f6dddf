// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector(); // targetSelector
    protected final PathNavigation f_21344_; // navigation
    private LivingEntity target;
    private boolean noAi, persistenceRequired;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21344_ = new PathNavigation(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0); }

    protected void m_8099_() { }
    protected void m_8024_() { }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent ev = new LivingChangeTargetEvent(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!MinecraftForge.EVENT_BUS.post(ev)) target = ev.getNewTarget();
    }
    public void setTarget(LivingEntity t) { m_6710_(t); }
    public PathNavigation m_21573_() { return f_21344_; }
    public PathNavigation getNavigation() { return f_21344_; }
    public void m_21557_(boolean b) { noAi = b; }
    public boolean m_21525_() { return noAi; }
    public boolean isNoAi() { return m_21525_(); }
    public void m_21530_() { persistenceRequired = true; }
    public void m_21446_(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }
    public boolean m_21444_(BlockPos pos) { return restrictRadius == -1.0F || restrictCenter.m_123331_(pos) < restrictRadius * restrictRadius; }

    /**
     * Deals only the attack damage value and calls m_21335_; the real Mob also adds enchantment
     * damage, knockback and fire aspect.
     */
    public boolean m_7327_(Entity target) {
        float dmg = (float) m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), dmg);
        if (hit) m_21335_(target);
        return hit;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS;
    }

    /**
     * Selectors and navigation tick here; the real Mob ticks them in its server step along with
     * move, look and jump controls.
     */
    @Override
    public void m_8107_() {
        if (!m_9236_().f_46443_ && !noAi) {
            if (target != null && !target.m_6084_()) target = null;
            f_21346_.m_25373_();
            f_21345_.m_25373_();
            f_21344_.m_7638_();
            m_8024_();
        }
        super.m_8107_();
    }

    /**
     * Saves only these two flags; the real Mob also stores equipment, leash and loot data.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
