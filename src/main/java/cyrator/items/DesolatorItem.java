package cyrator.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DesolatorItem extends DotaItem {
    /**
     * clampedStacks reads this tag and clamps it to 0..MAX_STACKS.
     */
    public static final String TAG_STACKS = "d2w_desol_stacks";
    public static final int MAX_STACKS = 8;

    public DesolatorItem(Item.Properties props) {
        super(props);
    }

    /**
     * Every item that carries stacks is capped at MAX_STACKS.
     */
    public static int maxStacks(Item item) {
        return MAX_STACKS;
    }

    /**
     * Null, empty or tagless stacks count as zero; stored values are clamped to 0..MAX_STACKS.
     */
    public static int clampedStacks(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0;
        }
        if (!stack.m_41782_()) {
            return 0;
        }
        return Math.max(0, Math.min(DesolatorItem.MAX_STACKS, stack.m_41783_().m_128451_(DesolatorItem.TAG_STACKS)));
    }
}

