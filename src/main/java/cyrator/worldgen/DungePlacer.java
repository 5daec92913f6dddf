/*
 * Places the dungeon template at one chunk, sunk below the local surface, then sets its white-wool
 * marker blocks to air. It returns false without placing if the template is missing, the footprint
 * check fails or placement is refused. That false return lets the tick handler re-queue the chunk
 * and retry it.
 */
package cyrator.worldgen;

import cyrator.CyraTor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class DungePlacer {
    private DungePlacer() {}

    public static boolean tryPlace(ServerLevel level, ChunkPos chunkPos) {
        StructureTemplate template = level.m_215082_().m_230359_(DungeConfig.TEMPLATE_ID);
        if (template == null) {
            CyraTor.LOGGER.error("[D2W] dunge template NOT FOUND");
            return false;
        }

        int x = chunkPos.m_45604_() + 8;
        int z = chunkPos.m_45605_() + 8;

        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The origin sits in the chunk's middle column, offset 8 from its minimum X and Z, and 26
        // blocks under the heightmap top; a surface at Y 70 puts it at Y 44.
        int y = surfaceY - DungeConfig.SINK_INTO_GROUND;

        BlockPos origin = new BlockPos(x, y, z);
        Vec3i size = template.m_163801_();
        BlockPos corner = origin.m_7918_(size.m_123341_(), 0, size.m_123343_());

        // The origin and the corner offset by the template's X and Z size must both pass this
        // level check, which covers the far end of the horizontal footprint.
        if (!level.m_46805_(origin) || !level.m_46805_(corner)) {
            return false;
        }

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74392_(true)
                .m_74383_(BlockIgnoreProcessor.f_74047_);

        boolean placed = template.m_230328_(level, origin, origin, settings, level.f_46441_, 3);
        if (!placed) return false;

        // White wool markers are replaced with air after placement.
        int woolCount = 0;
        for (StructureTemplate.StructureBlockInfo info : template.m_230335_(origin, settings, Blocks.f_50041_, true)) {
            BlockPos p = resolveWorldPos(info.f_74675_(), origin, size);
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            woolCount++;
        }

        CyraTor.LOGGER.info("[D2W] dunge placed at {} whiteWoolMarkers={}", origin, woolCount);
        return true;
    }

    /**
     * An axis distance within the template size plus 2 is read as world coordinates; otherwise
     * origin is added. With size (20, 10, 20) and origin (1000, 40, 2000), (3, 1, 5) is 997 away
     * on X and becomes (1003, 41, 2005), while (1003, 41, 2005) is kept as is.
     */
    private static BlockPos resolveWorldPos(BlockPos pos, BlockPos origin, Vec3i templateSize) {
        int dx = Math.abs(pos.m_123341_() - origin.m_123341_());
        int dy = Math.abs(pos.m_123342_() - origin.m_123342_());
        int dz = Math.abs(pos.m_123343_() - origin.m_123343_());

        boolean alreadyWorldSpace =
                dx <= templateSize.m_123341_() + 2 &&
                dy <= templateSize.m_123342_() + 2 &&
                dz <= templateSize.m_123343_() + 2;

        return alreadyWorldSpace ? pos : pos.m_121955_(origin);
    }
}
