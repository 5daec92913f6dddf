package cyrator.items;

import net.minecraft.world.item.Item;

public class DesolatorItem extends DotaItem {
    /**
     * DotaItem reads this tag and clamps it to 0..MAX_STACKS.
     */
    public static final String TAG_STACKS = "d2w_desol_stacks";
    public static final int MAX_STACKS = 8;

    public DesolatorItem(Item.Properties props) {
        super(props);
    }
}
