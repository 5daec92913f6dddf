/*
 * A stationary training target built on a skeleton that keeps its health topped up and shows
 * damage statistics in its name. Callers feed each hit into addDamage, which adds to a lifetime
 * total and to an open one-second bucket. Every 20 calls to m_8119_ the bucket becomes lastDps and
 * the name is rebuilt. Mana rises by manaRegen/20 per call, for example 5 per call with the
 * default 100, and stops at MAX_MANA. The counters are saved and reloaded through the tag methods.
 */
package cyrator.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.level.Level;

public class BoxingDummyEntity extends Skeleton {

    private static final float MAX_HEALTH_VALUE = 1_000_000.0F; // 視覚表示用の最大HP
    private static final float HP_REGEN_PER_SEC = 100000.0f;
    private static final float MAX_MANA = 100000.0f;
    private static final float MANA_REGEN_PER_SEC = 100.0f;

    private float mana = MAX_MANA;
    private float manaRegen = MANA_REGEN_PER_SEC;

    private float totalDamage = 0.0f;
    private float dpsThisSecond = 0.0f;
    private float lastDps = 0.0f;
    private int dpsTick = 0;

    public BoxingDummyEntity(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
        this.m_21557_(true); // AI停止
        this.m_20242_(true); // 重力なし
        // This is the same constant as the max-health attribute in the attribute builder below, so
        // the starting health equals the maximum. Keep the two equal.
        this.m_21153_(MAX_HEALTH_VALUE);
        this.m_20340_(true); // 名前を常に表示
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return; // クライアントでは処理しない

        // HPは常に最大値に
        if (this.m_21223_() < this.m_21233_()) {
            // Restores a fixed 5000 per call while below the maximum, so a 20,000-point deficit is
            // made up over four calls.
            this.m_5634_(5000.0f);
        }

        // マナ回復
        mana = Math.min(MAX_MANA, mana + manaRegen / 20.0f);

        // DPS 計測（1 秒ごと）
        dpsTick++;
        // Every 20 calls the bucket closes. With hits of 30 and 45 inside one window, lastDps
        // becomes 75.0, the bucket resets and the name is rebuilt, so the shown DPS trails real
        // time by up to one window.
        if (dpsTick >= 20) {
            lastDps = dpsThisSecond;
            dpsThisSecond = 0.0f;
            dpsTick = 0;
            updateName();
        }
    }

    /** 受けたダメージを記録し、表示名を更新する */
    public void addDamage(float amount) {
        // The amount is added as given to both the lifetime total and the open bucket. The name is
        // refreshed at once, so Total moves on each hit while DPS still shows the last closed
        // window.
        totalDamage += amount;
        dpsThisSecond += amount;
        updateName();
    }

    private void updateName() {
        // Both values print with one decimal: lastDps 75 and a total of 1234.56 give "DPS: 75.0 |
        // Total: 1234.6".
        String text = String.format("DPS: %.1f | Total: %.1f", lastDps, totalDamage);
        this.m_6593_(Component.m_237113_(text));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    /** NBT 保存 */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The open bucket and its call counter are saved too, so a reload resumes a partly filled
        // window instead of starting a fresh one.
        tag.m_128350_("DummyMana", mana);
        tag.m_128350_("DummyTotalDamage", totalDamage);
        tag.m_128350_("DummyLastDps", lastDps);
        tag.m_128350_("DummyDpsSecond", dpsThisSecond);
        tag.m_128405_("DummyDpsTick", dpsTick);
    }

    /** NBT 読み取り */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is read only if present, so a tag without it keeps the field-initializer value,
        // such as full mana and zero damage.
        if (tag.m_128441_("DummyMana")) mana = tag.m_128457_("DummyMana");
        if (tag.m_128441_("DummyTotalDamage")) totalDamage = tag.m_128457_("DummyTotalDamage");
        if (tag.m_128441_("DummyLastDps")) lastDps = tag.m_128457_("DummyLastDps");
        if (tag.m_128441_("DummyDpsSecond")) dpsThisSecond = tag.m_128457_("DummyDpsSecond");
        if (tag.m_128441_("DummyDpsTick")) dpsTick = tag.m_128451_("DummyDpsTick");
    }

    /** 標準の属性を合わせて登録 */
    public static AttributeSupplier.Builder m_32166_() {
        // Starts from the base mob attributes and overrides two of them, with the second pinned to
        // 0.0.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH_VALUE)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }
}
