/*
 * Adds nothing to DotaItem except a properties-forwarding constructor.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class WitchBladeItem extends DotaItem {
    public WitchBladeItem(Item.Properties props) { super(props); }
}
