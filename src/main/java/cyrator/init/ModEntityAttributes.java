/*
 * Supplies attribute maps for TRAIDER, PUDGE, BOSS_PUDGE and BOXING_DUMMY when Forge fires
 * EntityAttributeCreationEvent on the mod bus, finishing each entity class's builder with
 * m_22265_.
 */
package cyrator.init;

import cyrator.entity.BossPudgeEntity;
import cyrator.entity.BoxingDummyEntity;
import cyrator.entity.PudgeEntity;
import cyrator.entity.TraiderEntity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityAttributes {
    private ModEntityAttributes() {}

    @SubscribeEvent
    public static void onEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.TRAIDER.get(), TraiderEntity.createAttributes().m_22265_());
        event.put(ModEntities.PUDGE.get(), PudgeEntity.createAttributes().m_22265_());
        event.put(ModEntities.BOSS_PUDGE.get(), BossPudgeEntity.createAttributes().m_22265_());
        // BOXING_DUMMY takes its builder from m_32166_ on BoxingDummyEntity instead of a
        // createAttributes method.
        event.put(ModEntities.BOXING_DUMMY.get(), BoxingDummyEntity.m_32166_().m_22265_());
    }
}
