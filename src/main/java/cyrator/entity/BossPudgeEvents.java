/*
 * Removes the boss aura slow once it expires. On each server-side living tick, an entity whose
 * persistent data holds the end-time key loses the speed modifier with the shared id as soon as
 * game time passes that end. The key is then deleted so later ticks exit early. The key and id
 * must match the ones BossPudgeEntity.applyRotSlow writes.
 */
package cyrator.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossPudgeEvents {

    private static final String BOSS_ROT_SLOW_END = "d2w_boss_rot_slow_end";
    private static final UUID ROT_SLOW_UUID = UUID.fromString("9eb4ab74-2438-45cd-9f36-654f8bc262a9");

    private BossPudgeEvents() {}

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) return;
        CompoundTag tag = living.getPersistentData();
        if (!tag.m_128441_(BOSS_ROT_SLOW_END)) return;
        long end = tag.m_128454_(BOSS_ROT_SLOW_END);
        long now = living.m_9236_().m_46467_();
        // The check is strictly after the end: with an end of 103, the entity is still slowed at
        // 103 and cleared at 104.
        if (now <= end) return;
        AttributeInstance speed = living.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existing = speed.m_22111_(ROT_SLOW_UUID);
            if (existing != null) speed.m_22130_(existing);
        }
        // Removed even when the entity has no speed attribute, so the check is not repeated.
        tag.m_128473_(BOSS_ROT_SLOW_END);
    }
}
