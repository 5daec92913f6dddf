/*
 * Builds client tooltips for fresh stacks carrying one int NBT tag and compares their plain
 * strings line by line. It then walks ItemDefs.ALL_ITEMS in order to check that lots and items are
 * unique and that getByItem finds each entry. It also checks that every ingredient is listed
 * before the item that uses it, and that each recipe item's price equals the summed value of its
 * ingredients. Finally it checks that every trader lot from 1 to 103 exists and has a price.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.items.ItemDef;
import cyrator.items.ItemDefs;
import cyrator.items.RecipeIngredient;
import cyrator.rpg.RpgRegistry;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** Item tooltips on the client, and the rules of the ItemDefs table that the trader, crafting and stats rest on. */
class TooltipTest extends GameTest {
    /**
     * Sets the single tag on a new stack, builds the tooltip for the client player and flattens
     * each component to its string.
     */
    private static List<String> tooltip(Item item, String tag, int value) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128405_(tag, value);
        return stack.m_41651_(game.minecraft.f_91074_, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
    }

    @Test
    void tooltipShowsDescriptionStatsDesolatorStacksAndTreadsAttribute() {
        List<String> desolator = tooltip(RpgRegistry.DESOLATOR_ITEM.get(), "d2w_desol_stacks", 3);
        // The exact list also fixes the line order, and the damage line is the table's bonusDamage
        // plus 6.
        assertEquals(List.of("Desolator", ItemDefs.DESOLATOR.descEn(), "Stats:",
                "+" + (ItemDefs.DESOLATOR.bonusDamage() + 6) + " Damage", "3/8 Soul Stacks"), desolator);

        List<String> treads = tooltip(RpgRegistry.POWER_TREADS_ITEM.get(), "d2w_pt_attr", 2);
        // Attribute choice 2 gives a flat +10 Intelligence and no Strength or Agility line,
        // although the table itself holds no attribute bonus.
        assertTrue(treads.contains("+10 Intelligence"), treads.toString());
        assertTrue(treads.contains("+2.5 Attack Speed"), treads.toString());
        assertFalse(treads.stream().anyMatch(l -> l.contains("Strength") || l.contains("Agility")), treads.toString());
    }

    @Test
    void itemDefsTableKeepsItsRules() {
        Set<Integer> lots = new HashSet<>();
        Set<Item> items = new HashSet<>();
        for (int i = 0; i < ItemDefs.ALL_ITEMS.size(); i++) {
            ItemDef def = ItemDefs.ALL_ITEMS.get(i);
            // Set.add returns false on a repeat, so the first duplicate lot or item fails and is
            // named in the message.
            assertTrue(lots.add(def.lotId()), "lot " + def.lotId() + " repeated");
            assertTrue(items.add(def.item().get()), def.nameEn() + " listed twice");
            assertEquals(def, ItemDefs.getByItem(def.item().get()));
            int value = 0;
            for (RecipeIngredient ing : def.recipe()) {
                // Ingredients must come earlier in the table, so each recipe only refers to
                // entries that are already defined.
                assertTrue(ItemDefs.ALL_ITEMS.indexOf(ing.def()) < i, ing.def().nameEn() + " declared after " + def.nameEn());
                // An ingredient is worth its priceOverride when positive, otherwise its own price,
                // times its count: two at 500 plus one overridden to 300 makes 1300.
                value += (ing.priceOverride() > 0 ? ing.priceOverride() : ing.def().price()) * ing.count();
            }
            // Items without a recipe are skipped, since their price has nothing to add up to.
            if (!def.recipe().isEmpty()) assertEquals(value, def.price(), def.nameEn() + ": ingredients + recipe gold");
        }
        // Only lots 1 to 103 are checked for presence and a positive price.
        for (int lot = 1; lot <= 103; lot++) { // the trader's lots
            assertNotNull(ItemDefs.getByLot(lot), "lot " + lot);
            assertTrue(ItemDefs.getByLot(lot).price() > 0, "lot " + lot + " has no price");
        }
        ItemDef pt = ItemDefs.POWER_TREADS;
        assertEquals(0, pt.bonusStr() + pt.bonusAgi() + pt.bonusInt(), "Power Treads' attribute comes from its switch");
        assertTrue(ItemDefs.VESSEL.recipe().stream().anyMatch(r -> r.def() == ItemDefs.URN));
        assertTrue(ItemDefs.CRISALYATOR.recipe().stream().anyMatch(r -> r.def() == ItemDefs.DESOLATOR));
        assertTrue(ItemDefs.DAGON_5.recipe().stream().anyMatch(r -> r.def() == ItemDefs.DAGON_4)
                && ItemDefs.DAGON_5.recipe().stream().anyMatch(r -> r.def() == ItemDefs.RECIPE));
    }
}
