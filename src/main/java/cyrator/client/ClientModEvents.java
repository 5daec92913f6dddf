/*
 * Registers client-only visuals on the mod event bus during client setup: two item property
 * functions that item models can read, and a renderer factory for each mod entity type. Each
 * registration sits in its own enqueueWork call, which defers it from the parallel setup phase to
 * the main client thread. Key mappings use a separate mod-bus event, and that handler passes the
 * event on to ClientSkillKeybinds and ClientExtendedHotbarEvents.
 */
package cyrator.client;

import cyrator.client.render.BasherEffectRenderer;
import cyrator.client.render.BossPudgeRenderer;
import cyrator.client.render.BucklerEffectRenderer;
import cyrator.client.render.DiscordEffectRenderer;
import cyrator.client.render.DismemberCastEffectRenderer;
import cyrator.client.render.HookPlayerCastEffectRenderer;
import cyrator.client.render.HookProjectileRenderer;
import cyrator.client.render.ManaRegenEffectRenderer;
import cyrator.client.render.PipeEffectRenderer;
import cyrator.client.render.PudgeRenderer;
import cyrator.client.render.RodEffectRenderer;
import cyrator.client.render.TeleportEffectRenderer;
import cyrator.client.render.TestAreaRenderer;
import cyrator.client.render.TraiderRenderer;
import cyrator.client.render.VampirismEffectRenderer;
import cyrator.init.ModEntities;
import cyrator.items.PowerTreadsItem;
import cyrator.rpg.RpgRegistry;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only mod events (KeyMappings, entity renderers, item properties).
 */
@Mod.EventBusSubscriber(modid = "cyrator", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {

    private ClientModEvents() {}

    /**
     * Each .get() on a registry holder runs inside its queued lambda rather than when the work is
     * queued, so every lookup happens when the deferred work executes.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent ev) {
        // The "pt_attr" value comes straight from PowerTreadsItem.getAttr for the stack. The
        // level, entity and seed arguments are ignored, so a stack reads the same value wherever
        // it is shown.
        ev.enqueueWork(() -> ItemProperties.register(
                RpgRegistry.POWER_TREADS_ITEM.get(),
                new ResourceLocation("cyrator", "pt_attr"),
                (stack, level, entity, seed) -> PowerTreadsItem.getAttr(stack)
        ));
        // The "active" property is a 0/1 switch. It is 1.0f when m_128471_ reports the
        // "d2w_tranquil_active" key true on the stack's m_41784_() result, and 0.0f otherwise.
        ev.enqueueWork(() -> ItemProperties.register(
                RpgRegistry.BOOTST_ITEM.get(),
                new ResourceLocation("cyrator", "active"),
                (stack, level, entity, seed) -> stack.m_41784_().m_128471_("d2w_tranquil_active") ? 1.0f : 0.0f
        ));
        // Each entity type is paired with a renderer constructor reference and passed to
        // EntityRenderers.m_174036_. An entity type left out of this list gets no renderer from
        // this class.
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.TRAIDER.get(), TraiderRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.PUDGE.get(), PudgeRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.BOSS_PUDGE.get(), BossPudgeRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.TELEPORT_EFFECT.get(), TeleportEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.MANA_REGEN_EFFECT.get(), ManaRegenEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.BUCKLER_EFFECT.get(), BucklerEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.DISCORD_EFFECT.get(), DiscordEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.VAMPIRISM_EFFECT.get(), VampirismEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.BASHER_EFFECT.get(), BasherEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.PIPE_EFFECT.get(), PipeEffectRenderer::new));
        // The blood grenade and the Rod of Atos projectile both use the stock ThrownItemRenderer
        // instead of a custom renderer.
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.BLOOD_GRENADE.get(), ThrownItemRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.ROD_ATOS_PROJECTILE.get(), ThrownItemRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.HOOK_PROJECTILE.get(), HookProjectileRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.HOOK_PLAYER_CAST_EFFECT.get(), HookPlayerCastEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.DISMEMBER_CAST_EFFECT.get(), DismemberCastEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.ROD_EFFECT.get(), RodEffectRenderer::new));
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.TEST_AREA.get(), TestAreaRenderer::new));
        // The boxing dummy reuses the vanilla SkeletonRenderer, so its entity type has to satisfy
        // that renderer's generic bound.
        ev.enqueueWork(() -> EntityRenderers.m_174036_(ModEntities.BOXING_DUMMY.get(), SkeletonRenderer::new));
    }

    /**
     * Both helpers receive the same event object and register their own mappings on it.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent ev) {
        ClientSkillKeybinds.register(ev);
        ClientExtendedHotbarEvents.registerKeyMappings(ev);
    }
}
