/*
 * Checks what loading the mod registered, and the /rpg command's answer for a new player. The
 * registry checks cover four ids each present as both block and item, the uptool block entity
 * type, and exactly 18 entity types in the cyrator namespace. The tab checks read the creative-tab
 * contents captured by the test game: the order of the mod's own tab, and mod items placed in two
 * vanilla tabs.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.items.ItemDefs;
import cyrator.rpg.RpgRegistry;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The launcher loads the mod, fills its registries and its creative tabs; /rpg answers. */
class StartTest extends GameTest {
    @Test
    void modLoadFillsRegistriesAndTabs() {
        assertInstanceOf(CyraTor.class, game.mod);
        // Each id must exist under the same path both as a block and as an item.
        for (String id : List.of("rune_stand", "invocation", "slern", "uptool")) {
            assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("cyrator", id)), id);
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("cyrator", id)), id);
        }
        assertTrue(ForgeRegistries.BLOCK_ENTITY_TYPES.containsKey(new ResourceLocation("cyrator", "uptool")));
        // Counting every cyrator entity key means that adding or removing any mod entity changes
        // the expected 18.
        long entityTypes = ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(k -> k.m_135827_().equals("cyrator")).count();
        assertEquals(18, entityTypes);

        List<String> dota = game.tabContents.get(ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("cyrator", "dota")))
                .stream().map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135815_()).collect(Collectors.toList());
        // Only the first three entries and the last one are checked by position; the rest only
        // have to include every ItemDefs item and the two runes.
        assertEquals(List.of("slern", "invocation", "rune_stand"), dota.subList(0, 3));
        assertEquals("boxing_dummy_spawn_egg", dota.get(dota.size() - 1));
        assertTrue(dota.containsAll(ItemDefs.ALL_ITEMS.stream().map(d -> d.item().getId().m_135815_()).toList()));
        assertTrue(dota.contains("totem_rune") && dota.contains("exp_rune"));
        List<ItemStack> functional = game.tabContents.get(CreativeModeTabs.f_256791_);
        assertTrue(functional.stream().anyMatch(s -> s.m_41720_() == RpgRegistry.SLERN_BLOCK_ITEM.get()));
        assertTrue(game.tabContents.get(CreativeModeTabs.f_256968_).stream().anyMatch(s -> s.m_41720_() == RpgRegistry.METKA_ITEM.get()));
    }

    @Test
    void rpgCommandPrintsLevelAndExp() {
        // The command result must be 1, and a player who has done nothing sees level 1 with 0 of
        // 200 exp.
        assertEquals(1, game.command(player, "/rpg"));
        assertTrue(messages(player).contains("RPG | Level: 1 | EXP: 0/200"), messages(player));
    }
}
