/*
 * Casts a Discord area effect centred on the user through RpgEvents.applyDiscord, passing fixed
 * mana cost, duration, cooldown and radius together with the item itself. Only m_7203_ is
 * overridden, so there is no clicked-target variant. It returns m_19096_ only when applyDiscord
 * reports success.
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

/**
 * Item based on Discord:
 * - Area cast around the user
 */
public class DiscordItem extends DotaItem {
    private static final float MANA_COST = 80.0F;
    /**
     * 17 * 20 = 340 ticks of effect, against a cooldown of 16 * 20 = 320 ticks.
     */
    private static final int DURATION_TICKS = 17 * 20;
    private static final int COOLDOWN_TICKS = 16 * 20;
    private static final double RADIUS = 8.0D;

    public DiscordItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!RpgEvents.applyDiscord(sp, MANA_COST, DURATION_TICKS, COOLDOWN_TICKS, RADIUS, this)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
