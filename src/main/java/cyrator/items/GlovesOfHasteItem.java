/*
 * Inherits everything from DotaItem; only the constructor is declared here.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class GlovesOfHasteItem extends DotaItem {
    public GlovesOfHasteItem(Item.Properties props) {
        super(props);
    }
}
