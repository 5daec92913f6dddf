// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((t, l) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
    static { DefaultAttributes.put(TYPE, m_36340_().m_22265_()); }

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = createItemCooldowns();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu f_36095_; // inventoryMenu
    public AbstractContainerMenu f_36096_; // containerMenu
    public int experienceLevel;
    /** Messages shown to this player (chat and action bar), oldest first. */
    public final List<Component> receivedMessages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_);
    }

    /** A standing player's eyes are 1.62 above its feet. */
    @Override public float m_20192_() { return 1.62F; }

    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }
    public FoodData m_36324_() { return foodData; }
    public FoodData getFoodData() { return foodData; }
    public boolean m_7500_() { return abilities.f_35937_; }
    public boolean isCreative() { return m_7500_(); }

    @Override public Component m_7755_() { return Component.m_237113_(name); }
    @Override public String m_6302_() { return name; }

    /**
     * Every message is recorded and the action-bar flag is ignored, while Minecraft's Player does
     * nothing with it and only the server player sends it on.
     */
    public void m_5661_(Component msg, boolean actionBar) { receivedMessages.add(msg); }
    public void displayClientMessage(Component msg, boolean actionBar) { m_5661_(msg, actionBar); }
    public void m_213846_(Component msg) { receivedMessages.add(msg); }

    public void m_6749_(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }
    public void giveExperienceLevels(int levels) { m_6749_(levels); }

    /** Throws the stack in front of the player (or around it when scattered). */
    public ItemEntity m_36176_(ItemStack stack, boolean scatter) {
        if (stack.m_41619_() || m_9236_().f_46443_) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.m_32010_(40);
        if (!scatter) e.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(e);
        return e;
    }
    public ItemEntity drop(ItemStack stack, boolean scatter) { return m_36176_(stack, scatter); }

    // ---- equipment through the inventory ----
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    // ---- attack ----
    public float m_36333_() { return (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0); }
    public float m_36403_(float adjust) { return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + adjust) / m_36333_())); }
    public void m_36334_() { attackStrengthTicker = 0; }

    /** Host attack flow: AttackEntityEvent, attack strength, CriticalHitEvent, then the target's hurt. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        float dmg = (float) m_21133_(Attributes.f_22281_);
        float strength = m_36403_(0.5F);
        dmg *= 0.2F + strength * strength * 0.8F;
        m_36334_();
        if (dmg <= 0.0F) return;
        boolean vanillaCrit = strength > 0.9F && f_19789_ > 0.0F && !m_20096_() && !m_20069_() && !m_21023_(MobEffects.f_19610_)
                && !m_20159_() && target instanceof LivingEntity && !m_20142_();
        CriticalHitEvent crit = new CriticalHitEvent(this, target, vanillaCrit ? 1.5F : 1.0F, vanillaCrit);
        MinecraftForge.EVENT_BUS.post(crit);
        if (crit.getResult() == Event.Result.ALLOW || vanillaCrit && crit.getResult() == Event.Result.DEFAULT) dmg *= crit.getDamageModifier();
        if (target.m_6469_(m_269291_().m_269075_(this), dmg)) {
            m_21335_(target);
            if (target instanceof LivingEntity lt) {
                float yr = m_146908_() * (float) Math.PI / 180.0F;
                lt.m_147240_(strength > 0.9F && m_20142_() ? 0.5 : 0.0, Math.sin(yr), -Math.cos(yr));
            }
        }
    }

    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        InteractionResult r = target.m_6096_(this, hand);
        if (r.m_19077_()) return r;
        ItemStack st = m_21120_(hand);
        if (!st.m_41619_() && target instanceof LivingEntity le) return st.m_41647_(this, le, hand);
        return InteractionResult.PASS;
    }

    /**
     * Here the invulnerable flag blocks every source. Minecraft lets damage that bypasses
     * invulnerability through and also applies its damage gamerules.
     */
    @Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_; }

    @Override
    public void animateHurt(float yaw) { super.animateHurt(yaw); }
    @Override public float getHurtDir() { return hurtDir; }

    // ---- tick ----
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
    @Override
    public void m_8107_() {
        // Minecraft's aiStep also picks up nearby items and regenerates health. Here only the
        // inventory ticks.
        super.m_8107_();
        inventory.m_36068_();
    }
    /** A dead player stays until the host respawns it as a new player. */
    @Override protected void m_6153_() { f_20919_++; }

    // ---- save ----
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpLevel", experienceLevel);
        foodData.m_38719_(tag);
        // Minecraft stores these two flags inside an "abilities" compound, while here they sit at
        // the top level.
        tag.m_128379_("instabuild", abilities.f_35937_); tag.m_128379_("invulnerable", abilities.f_35934_);
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", Tag.TAG_COMPOUND));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        experienceLevel = tag.m_128451_("XpLevel");
        foodData.m_38715_(tag);
        abilities.f_35937_ = tag.m_128471_("instabuild"); abilities.f_35934_ = tag.m_128471_("invulnerable");
    }
}
