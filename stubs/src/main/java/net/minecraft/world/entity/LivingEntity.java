// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity;

import com.google.common.collect.Multimap;
import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.*;

/**
 * Health, effects and equipment live in plain fields here, where Minecraft keeps synced entity
 * data; much of Minecraft's combat and movement is left out, as the notes below show.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean f_20890_; // dead
    public int f_20916_, hurtTime, f_20917_, hurtDuration;
    private int hurtTimeSynced, hurtDurationSynced;
    public int f_20919_; // deathTime
    protected float hurtDir;
    protected float f_20898_; // lastHurt
    protected int attackStrengthTicker;
    public float f_20883_, f_20884_, f_20885_, f_20886_; // yBodyRot, yBodyRotO, yHeadRot, yHeadRotO
    protected boolean f_20899_; // jumping
    public float f_20900_, xxa, f_20902_, zza; // strafe and forward input
    private float xxaSynced, zzaSynced;
    public boolean f_20911_; // swinging
    public InteractionHand f_20912_; // swingingArm
    public int f_20913_; // swingTime
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    protected ItemStack f_20935_ = ItemStack.f_41583_; // useItem
    protected int f_20936_; // useItemRemaining
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = DefaultAttributes.m_22297_(type);
        this.attributes = new AttributeMap(s != null ? s : m_21183_().m_22265_());
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override protected void m_8097_() { }

    @Override
    protected void syncFieldAliases() {
        super.syncFieldAliases();
        hurtTimeSynced = hurtTime = f_20916_ = pickAlias(f_20916_, hurtTime, hurtTimeSynced);
        hurtDurationSynced = hurtDuration = f_20917_ = pickAlias(f_20917_, hurtDuration, hurtDurationSynced);
        xxaSynced = xxa = f_20900_ = pickAlias(f_20900_, xxa, xxaSynced);
        zzaSynced = zza = f_20902_ = pickAlias(f_20902_, zza, zzaSynced);
    }

    // ---- attributes / health ----
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    public AttributeInstance getAttribute(Attribute a) { return m_21051_(a); }
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); }
    public double m_21172_(Attribute a) { AttributeInstance i = m_21051_(a); return i == null ? a.m_22082_() : i.m_22115_(); }
    public float m_21223_() { return health; }
    public float getHealth() { return health; }
    public void m_21153_(float h) { health = Math.max(0.0F, Math.min(h, m_21233_())); }
    public void setHealth(float h) { m_21153_(h); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * Healing fires no Forge heal event here, so listeners cannot change or cancel it.
     */
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    @Override public boolean m_6087_() { return !m_213877_(); } // living things can be picked by the crosshair
    public boolean m_6162_() { return false; }
    public MobType m_6336_() { return MobType.f_21640_; }

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); }
    public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); }
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }
    public boolean m_147207_(MobEffectInstance inst, Entity source) {
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        if (old == null) { activeEffects.put(inst.m_19544_(), inst); inst.m_19544_().m_6385_(this, inst.m_19564_()); }
        else if (old.m_19558_(inst)) { old.m_19544_().m_6386_(this); old.m_19544_().m_6385_(this, old.m_19564_()); }
        else return false;
        updateInvisibility();
        return true;
    }
    public boolean m_21195_(MobEffect e) {
        MobEffectInstance old = activeEffects.remove(e);
        if (old == null) return false;
        e.m_6386_(this);
        updateInvisibility();
        return true;
    }
    private void updateInvisibility() { m_6842_(activeEffects.containsKey(MobEffects.f_19609_)); }
    protected void m_21217_() {
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance i = activeEffects.get(e);
            if (i != null && !i.tick()) m_21195_(e);
        }
    }

    // ---- damage ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, there is no shield blocking, no fire-resistance check and no hurt
        // sound; the hurtsShown counter takes the place of the hurt packet.
        syncFieldAliases();
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        syncFieldAliases();
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        boolean full = true;
        if (f_19802_ > 10) {
            if (amount <= f_20898_) return false;
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
            full = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity la) {
            m_6703_(la);
            la.m_21335_(this);
        }
        if (full) {
            f_19812_ = true;
            hurtsShown++;
            Entity direct = source.m_7640_() != null ? source.m_7640_() : attacker;
            if (direct != null) {
                double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
                hurtDir = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI - m_146908_());
                m_147240_(0.4, dx, dz);
            }
        }
        syncFieldAliases();
        if (m_21224_()) m_6667_(source);
        return true;
    }
    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    /**
     * Between the hurt and damage events Minecraft also applies resistance, protection
     * enchantments and absorption hearts; only armour is applied here.
     */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(hurt) ? 0.0F : hurt.getAmount();
        if (amount <= 0.0F) return;
        amount = m_21161_(source, amount);
        LivingDamageEvent dmg = new LivingDamageEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(dmg) ? 0.0F : dmg.getAmount();
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }

    /** Armour reduction: toughness-scaled armour, capped at 20 points (80%). */
    protected float m_21161_(DamageSource source, float amount) {
        // Worn armour loses no durability here, while Minecraft damages it at this step.
        if (source.m_269533_(DamageTypeTags.f_268490_)) return amount;
        float armor = m_21230_(), toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0F + toughness / 4.0F;
        float eff = Math.max(armor * 0.2F, Math.min(armor - amount / f, 20.0F));
        return amount * (1.0F - eff / 25.0F);
    }

    /**
     * Dying here drops no loot or experience and plays no sound.
     */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity lk) lk.m_21335_(this);
    }

    /**
     * No Forge knockback event is fired, so listeners cannot change or cancel the push.
     */
    public void m_147240_(double strength, double dx, double dz) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19864_ = true;
        Vec3 d = new Vec3(dx, 0.0, dz);
        if (d.m_82556_() < 1.0E-7) return;
        Vec3 push = d.m_82541_().m_82490_(strength);
        Vec3 v = m_20184_();
        m_20334_(v.x / 2.0 - push.x, m_20096_() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    /** Client-side hurt animation (direction in degrees relative to the body). */
    public void animateHurt(float yaw) {
        syncFieldAliases();
        f_20917_ = 10;
        f_20916_ = f_20917_;
        hurtDir = yaw;
        syncFieldAliases();
    }

    public float getHurtDir() { return hurtDir; }

    private int hurtsShown; // full hits taken (server) or animated (client copy)
    /** The hurt-animation packet's role: the client copy animates each new hit its server entity took. */
    public void sendHurtAnimation(LivingEntity clientCopy) {
        if (clientCopy.hurtsShown == hurtsShown) return;
        clientCopy.hurtsShown = hurtsShown;
        clientCopy.animateHurt(hurtDir);
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = f_19797_; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public void m_21335_(Entity e) { lastHurtMob = e instanceof LivingEntity l ? l : null; lastHurtMobTimestamp = f_19797_; }
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_()), to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
    }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack; else armorItems[slot.m_20749_()] = stack;
    }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return m_21120_(hand); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { m_21008_(hand, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** Moves the attribute modifiers of changed equipment from the old stack to the new one. */
    private void collectEquipmentChanges() {
        // No Forge equipment-change event is fired when a slot's stack changes.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (old == now && (old.m_41619_() || lastEquipmentCounts.getOrDefault(slot, 0) == now.m_41613_())) continue;
            if (!old.m_41619_()) apply(old.m_41638_(slot), false);
            if (!now.m_41619_()) apply(now.m_41638_(slot), true);
            lastEquipment.put(slot, now);
            lastEquipmentCounts.put(slot, now.m_41613_());
        }
    }
    private final Map<EquipmentSlot, Integer> lastEquipmentCounts = new EnumMap<>(EquipmentSlot.class);
    private void apply(Multimap<Attribute, AttributeModifier> mods, boolean add) {
        for (Map.Entry<Attribute, AttributeModifier> e : mods.entries()) {
            AttributeInstance i = m_21051_(e.getKey());
            if (i == null) continue;
            i.m_22120_(e.getValue().m_22209_());
            if (add) i.m_22118_(e.getValue());
        }
    }

    // ---- swing / use ----
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /**
     * The sync flag is ignored, so no swing is sent to other players, and the swing length is
     * fixed at 6 ticks, while Minecraft lengthens or shortens it with haste and mining fatigue.
     */
    public void m_21011_(InteractionHand hand, boolean sync) {
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) { f_20913_ = -1; f_20911_ = true; f_20912_ = hand; }
    }
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        f_20935_ = stack; usedHand = hand; f_20936_ = stack.m_41779_();
    }
    public boolean m_6117_() { return !f_20935_.m_41619_(); }
    public ItemStack m_21211_() { return f_20935_; }
    public int m_21212_() { return f_20936_; }
    public InteractionHand m_7655_() { return usedHand; }
    public void m_5810_() { f_20935_ = ItemStack.f_41583_; f_20936_ = 0; }
    public void m_21253_() {
        if (!f_20935_.m_41619_()) f_20935_.m_41674_(m_9236_(), this, f_20936_);
        m_5810_();
    }
    private void updateUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != f_20935_) { m_5810_(); return; }
        if (--f_20936_ <= 0) m_5810_(); // the use ran its full duration (no finishing step in this stand-in)
    }
    public void m_6862_(boolean j) { f_20899_ = j; }

    // ---- tick ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (!m_9236_().f_46443_) collectEquipmentChanges();
        updateUsingItem();
        m_8107_();
        if (m_21224_() && !m_213877_()) m_6153_();
        syncFieldAliases();
    }
    /** Ticks timers and effects and moves by the delta movement with gravity. */
    public void m_8107_() {
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        attackStrengthTicker++;
        if (f_20911_ && ++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        if (!m_9236_().f_46443_) m_21217_();
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        if (f_20899_ && m_20096_()) m_20334_(m_20184_().x, 0.42, m_20184_().z);
        if (f_20900_ != 0.0F || f_20902_ != 0.0F) { // strafe/forward input, turned by the body yaw
            // Air speed is a fifth of the attribute here, where Minecraft uses a fixed flying
            // speed, and ground speed ignores block friction.
            double speed = m_21133_(Attributes.f_22279_) * (m_20096_() ? 1.0 : 0.2);
            double yr = m_146908_() * Math.PI / 180.0, sx = f_20900_ * 0.98, sz = f_20902_ * 0.98;
            double len = Math.max(1.0, Math.sqrt(sx * sx + sz * sz));
            sx = sx / len * speed; sz = sz / len * speed;
            m_20256_(m_20184_().m_82520_(sx * Math.cos(yr) - sz * Math.sin(yr), 0.0, sz * Math.cos(yr) + sx * Math.sin(yr)));
        }
        Vec3 v = m_20184_();
        if (!m_20068_() && !f_19794_) v = v.m_82520_(0.0, -0.08, 0.0);
        m_20256_(v);
        m_6478_(MoverType.SELF, v);
        Vec3 after = m_20184_();
        // Ground drag is fixed at 0.546, the value for ordinary blocks; Minecraft takes it from
        // the block underfoot, so ice and slime blocks do not slide here.
        double drag = m_20096_() ? 0.546 : 0.91;
        m_20334_(after.x * drag, after.y * 0.98, after.z * drag);
    }
    /** After death the body stays 20 ticks, then the entity is removed. */
    protected void m_6153_() { if (++f_20919_ >= 20) m_142687_(RemovalReason.KILLED); }

    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float r) { f_20885_ = r; }
    @Override public void m_5618_(float r) { f_20883_ = r; }

    // ---- save ----
    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only three keys are written; active effects, death time and absorption are not saved, so
        // effects are lost on reload, unlike Minecraft.
        tag.m_128350_("Health", health);
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128365_("Attributes", attributes.m_22180_());
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", Tag.TAG_LIST)) attributes.m_22168_(tag.m_128437_("Attributes", Tag.TAG_COMPOUND));
        if (tag.m_128425_("Health", Tag.TAG_ANY_NUMERIC)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128448_("HurtTime");
    }
}
