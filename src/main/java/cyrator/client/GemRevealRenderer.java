/*
 * While the local player carries GEM_ITEM, non-player entities within 10 blocks whose m_20145_()
 * is true are drawn with m_6842_(false) and m_146915_(true). Their earlier values are restored
 * right after the draw. The Pre handler saves the state in PREV under the entity id and then
 * changes it. The Post handler removes that entry and writes the state back, so the change lasts
 * only for that entity's render.
 */
package cyrator.client;

import cyrator.rpg.RpgRegistry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class GemRevealRenderer {
    private static final Map<Integer, PrevState> PREV = new HashMap<>();

    private GemRevealRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        if (!hasGem(mc.f_91074_)) {
            return;
        }
        if (!entity.m_20145_()) {
            return;
        }
        // Do not override invisibility/glow while this player's shadow amulet is active.
        if (entity instanceof Player player && ClientShadowAmuletState.isActive(player.m_19879_())) {
            return;
        }
        // Ограничим радиус.
        if (mc.f_91074_.m_20280_(entity) > 10.0D * 10.0D) {
            return;
        }

        // The state is saved before it is changed, and Post restores the saved pair rather than
        // the entity's current values.
        PREV.put(entity.m_19879_(), new PrevState(entity.m_20145_(), entity.m_142038_()));
        entity.m_6842_(false);
        entity.m_146915_(true);
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // The entry is removed rather than read, so it cannot outlive the render. Entities skipped
        // in Pre have no entry and are left as they are.
        PrevState prev = PREV.remove(entity.m_19879_());
        if (prev == null) {
            return;
        }
        entity.m_6842_(prev.invisible);
        entity.m_146915_(prev.glowing);
    }

    private static boolean hasGem(Player player) {
        // Two inventory lists are searched, and the first matching stack ends the search. If
        // neither list holds the gem, the method returns false.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(RpgRegistry.GEM_ITEM.get())) {
                continue;
            }
            return true;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_150930_(RpgRegistry.GEM_ITEM.get())) {
                continue;
            }
            return true;
        }
        return false;
    }

    private record PrevState(boolean invisible, boolean glowing) {
    }
}
