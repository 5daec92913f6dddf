package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.entity.TraiderEntity;
import cyrator.worldgen.DungeSavedData;
import cyrator.worldgen.MerchantHouseSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Dungeon and merchant house placement and /rpg tpdunge: structures placed as chunks load; the switched-off village and compass code. */
class WorldgenTest extends GameTest {
    /** Far from other tests: a dungeon grid chunk whose merchant roll fails, and a merchant chunk 8 chunks west (seed 0). */
    private static final int DUNGE_CX = 1280, HOUSE_CX = 1272, CZ = -1280;

    private String blockId(BlockPos pos) { return ForgeRegistries.BLOCKS.getKey(level().m_8055_(pos).m_60734_()).toString(); }

    @Test
    void walkingIntoNewChunksPlacesDungeonAndMerchantHouse() {
        int x = DUNGE_CX * 16 + 8, z = CZ * 16 + 8, surface = Level.GROUND_Y + 1; // the flat ground's first air
        player.m_6021_(x + 0.5, surface, z + 0.5);
        game.tick(3);
        assertTrue(DungeSavedData.get(level()).isGenerated(DUNGE_CX, CZ));
        BlockPos dunge = new BlockPos(x, surface - 26, z); // sunk 26 blocks
        assertEquals("minecraft:stone_bricks", blockId(dunge));
        StructureTemplate template = level().m_215082_().m_230359_(new ResourceLocation("cyrator", "dunge"));
        var markers = template.m_230335_(dunge, new StructurePlaceSettings(), Blocks.f_50041_, true);
        assertFalse(markers.isEmpty());
        markers.forEach(m -> assertTrue(level().m_8055_(m.f_74675_()).m_60795_(), "marker at " + m.f_74675_()));

        int hx = HOUSE_CX * 16 + 8;
        player.m_6021_(hx + 0.5, surface, z - 10.5);
        game.tick(3);
        assertTrue(MerchantHouseSavedData.get(level()).isGenerated(HOUSE_CX, CZ));
        assertEquals("minecraft:stone_bricks", blockId(new BlockPos(hx, surface, z)));
        assertEquals("minecraft:air minecraft:air", blockId(new BlockPos(hx + 2, surface + 1, z)) + " " + blockId(new BlockPos(hx + 2, surface + 2, z)), "a doorway");
        Vec3i size = level().m_215082_().m_230359_(new ResourceLocation("cyrator", "merchant_house")).m_163801_();
        var traders = level().m_6443_(TraiderEntity.class, new AABB(hx, surface, z, hx + size.m_123341_(), surface + size.m_123342_(), z + size.m_123343_()), t -> true);
        assertEquals(1, traders.size());
        assertTrue(traders.get(0).m_21525_());

        assertEquals(1, game.command(player, "/rpg tpdunge"));
        assertEquals(DUNGE_CX, player.m_146902_().f_45578_);
        assertEquals(CZ, player.m_146902_().f_45579_);

        // A recorded dunge whose chunk was never loaded: the player lands on its surface, not at the bottom of the world.
        DungeSavedData.get(level()).markGenerated(DUNGE_CX + 40, CZ);
        player.m_6021_((DUNGE_CX + 30) * 16 + 8.5, surface, z + 0.5);
        assertEquals(1, game.command(player, "/rpg tpdunge"));
        assertEquals(DUNGE_CX + 40, player.m_146902_().f_45578_);
        assertEquals(surface + 1, player.m_20186_(), 1.0E-6);
    }

    @Test
    void chunksStillQueuedWhenTheWorldClosesAreNotPlacedInTheNextWorld() {
        int cx = -1296, cz = 1288; // the merchant roll passes with seed 0 and fails with seed 12345
        MinecraftServer first = game.server;
        first.m_129783_().m_6325_(cx, cz); // queued, and the world closes before a tick places it
        game.openWorld(new MinecraftServer(12345L));
        try {
            game.server.m_129783_().m_6325_(cx, cz);
            game.tick(3);
            assertFalse(MerchantHouseSavedData.get(game.server.m_129783_()).isGenerated(cx, cz));
        } finally {
            game.openWorld(first);
        }
    }

    @Test
    void switchedOffCompassAttunementIsStrippedFromCompasses() {
        ItemStack compass = new ItemStack(Items.COMPASS);
        compass.m_41784_().m_128379_("d2w_pudge_finder", true);
        compass.m_41784_().m_128379_("keep", true);
        player.m_150109_().m_6836_(5, compass);
        game.tick(21);
        assertFalse(compass.m_41783_().m_128441_("d2w_pudge_finder"));
        assertTrue(compass.m_41783_().m_128441_("keep"));
    }
}
