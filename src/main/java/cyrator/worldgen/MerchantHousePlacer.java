/*
 * Stamps the merchant-house structure template into a server level near the middle of a chunk,
 * then spawns one merchant entity inside it. tryPlace loads the template and anchors it at the
 * surface height of that point. It checks both footprint corners, places the blocks, and only then
 * calls spawnMerchant at the footprint centre. A true result means the blocks were placed, even if
 * the merchant could not be spawned.
 */
package cyrator.worldgen;

import cyrator.CyraTor;
import cyrator.init.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

public final class MerchantHousePlacer {
    private MerchantHousePlacer() {
    }

    public static boolean tryPlace(ServerLevel level, ChunkPos chunkPos) {
        StructureTemplate template = level.m_215082_().m_230359_(MerchantHouseConfig.TEMPLATE_ID);
        // A missing template returns false before any block is touched, so the caller treats the
        // chunk as still pending.
        if (template == null) {
            CyraTor.LOGGER.error("[D2W] merchant_house template NOT FOUND (expected under data/{}/structures/...)", "cyrator");
            return false;
        }

        int cx = chunkPos.m_45604_() + 8;
        int cz = chunkPos.m_45605_() + 8;
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, cx, cz);
        BlockPos origin = new BlockPos(cx, y, cz);
        Vec3i size = template.m_163801_();
        // The far corner is the origin plus the template's X and Z size at the same height; for a
        // size of 11 by 9 it sits 11 and 9 blocks away.
        BlockPos opposite = origin.m_7918_(size.m_123341_(), 0, size.m_123343_());
        // Both corners of the footprint must be loaded before placing
        if (!level.m_46805_(origin) || !level.m_46805_(opposite)) {
            return false;
        }

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74392_(false)
                .m_74383_(BlockIgnoreProcessor.f_74047_);

        // Everything after this depends on the placement result; on false no NPC is attempted and
        // the caller re-queues the chunk.
        boolean placed = template.m_230328_(level, origin, origin, settings, level.f_46441_, 3);
        if (!placed) {
            return false;
        }

        // Half of each horizontal size, rounded down, plus one block up gives the spawn point; an
        // 11 by 9 footprint yields an offset of 5, 1, 4.
        BlockPos centerPos = origin.m_7918_(size.m_123341_() / 2, 1, size.m_123343_() / 2);
        boolean spawnedNpc = spawnMerchant(level, centerPos);
        if (!spawnedNpc) {
            CyraTor.LOGGER.error("[D2W] merchant_house: NPC spawn failed. NPC_ID={}", MerchantHouseConfig.NPC_ID);
        } else {
            CyraTor.LOGGER.info("[D2W] Merchant spawned at {} (home radius {})", centerPos, MerchantHouseConfig.NPC_HOME_RADIUS);
        }
        return true;
    }

    /**
     * Returns false only when NPC_ID has no registered entity type or creating the entity yields
     * null; otherwise the entity is added to the level and true is returned.
     */
    private static boolean spawnMerchant(ServerLevel level, BlockPos origin) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(MerchantHouseConfig.NPC_ID);
        if (type == null) {
            return false;
        }

        Entity entity = type.m_20615_(level);
        if (entity == null) {
            return false;
        }
        // Adding 0.5 centres the entity on the block, and the yaw is a random value scaled by 360
        // degrees.
        entity.m_7678_((double) origin.m_123341_() + 0.5D, origin.m_123342_(), (double) origin.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        entity.m_20331_(true);
        // Only Mob instances get this extra setup: m_21557_ receives true just when the type is
        // TRAIDER, and m_21446_ receives the centre and NPC_HOME_RADIUS.
        if (entity instanceof Mob mob) {
            mob.m_21530_();
            mob.m_21557_(mob.m_6095_() == ModEntities.TRAIDER.get());
            mob.m_21446_(origin, MerchantHouseConfig.NPC_HOME_RADIUS);
        }
        // The entity is added last so that every setting above is already applied when it enters
        // the level.
        level.m_7967_(entity);
        return true;
    }
}
