/*
 * Triggers a Drum area effect around the user via RpgEvents.applyDrum with fixed duration,
 * cooldown and radius plus the item itself. It returns m_19096_ only on success.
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
 * Item based on Drum of Endurance:
 * - Area effect around the user
 */
public class DrumItem extends DotaItem {
    private static final int DURATION_TICKS = 8 * 20;
    /**
     * 900 ticks written directly, unlike the seconds * 20 form used for DURATION_TICKS (8 * 20 =
     * 160).
     */
    private static final int COOLDOWN_TICKS = 900;
    /**
     * Handed to applyDrum unchanged; this class measures no distances itself.
     */
    private static final double RADIUS = 10.0D;

    public DrumItem(Item.Properties props) {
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
        if (!RpgEvents.applyDrum(sp, DURATION_TICKS, COOLDOWN_TICKS, RADIUS, this)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
