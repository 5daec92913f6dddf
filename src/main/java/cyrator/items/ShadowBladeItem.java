/*
 * Passes a fixed mana cost, duration, fade delay, cooldown, speed bonus and break damage to
 * RpgEvents.applyShadowBlade, which decides whether the activation goes through. The item keeps no
 * state and does not check mana or cooldown itself.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShadowBladeItem extends DotaItem {
    private static final float MANA_COST = 75f;
    private static final int DURATION_TICKS = 340;   // 17s
    private static final int FADE_TICKS = 6;        // 0.3s
    private static final int COOLDOWN_TICKS = 700; // 35s
    private static final float BREAK_BONUS_DAMAGE = 15f;
    /**
     * The speed bonus and the break damage above are passed unchanged to applyShadowBlade along
     * with the tick values; this class never reads any of them itself.
     */
    private static final float SPEED_BONUS = 0.20f;

    public ShadowBladeItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        // Success maps to m_19096_ and a refusal from applyShadowBlade maps to m_19098_. The stack
        // is never shrunk, so the blade can be used again.
        if (RpgEvents.applyShadowBlade(sp, MANA_COST, DURATION_TICKS, FADE_TICKS, COOLDOWN_TICKS, SPEED_BONUS, BREAK_BONUS_DAMAGE, this)) {
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }
}
