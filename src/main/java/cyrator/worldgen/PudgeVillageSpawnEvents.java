/*
 * Spawns a single Pudge per village area when chunks load on the server, always running the gate
 * in trainerNpcEnabled first. onChunkLoad first tries a pending target queued in
 * PudgeVillageSavedData for the loaded chunk and otherwise runs the check-chunk path. The
 * check-chunk path maps the chunk to a 16x16-chunk bucket, records the attempt, rolls a seeded
 * chance and refuses when the saved data or an existing living Pudge says one is already there.
 * Both paths write the spawn position back into the saved data, which is the state shared across
 * loads.
 */
package cyrator.worldgen;

import cyrator.CyraTor;
import cyrator.entity.PudgeEntity;
import cyrator.entity.TraiderEntity;
import cyrator.init.ModEntities;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PudgeVillageSpawnEvents {
    /**
     * Spacing in chunks between check chunks on each axis; with 8 inside a 16-chunk bucket there
     * are four check chunks per bucket.
     */
    public static final int CHECK_GRID = 8;
    /**
     * A bucket passes the chance when nextInt of this value is 0, so 2 gives roughly one in two.
     */
    public static final int CHECK_CHANCE_DENOM = 2;
    public static final int VILLAGE_BUCKET_CHUNKS = 16;
    private PudgeVillageSpawnEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!trainerNpcEnabled()) {
            return;
        }
        LevelAccessor levelAccessor = event.getLevel();
        if (!(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        if (trySpawnPendingPudgeTarget(level, event.getChunk().m_7697_())) {
            return;
        }
        // Reached only when no pending target spawned; false keeps generated villages from
        // respawning here.
        trySpawnPudgeAtCheckChunk(level, event.getChunk().m_7697_(), false);
    }
    /**
     * Handles at most one target per load, because every removal or spawn is followed by a return.
     */
    private static boolean trySpawnPendingPudgeTarget(ServerLevel level, ChunkPos loaded) {
        if (!trainerNpcEnabled() || !level.m_46472_().equals(Level.f_46428_)) {
            return false;
        }
        PudgeVillageSavedData saved = PudgeVillageSavedData.get(level);
        for (BlockPos target : saved.getPendingPudgeTargets()) {
            ChunkPos targetChunk = new ChunkPos(target);
            if (!targetChunk.equals(loaded)) continue;
            // A target that level.m_8802_ rejects is dropped for good rather than retried on the
            // next load.
            if (!level.m_8802_(target)) {
                saved.removePendingPudgeTarget(target);
                CyraTor.LOGGER.info("[D2W] Removed invalid pending Pudge target outside village at {}", target);
                return false;
            }
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, target.m_123341_(), target.m_123343_());
            BlockPos spawnPos = new BlockPos(target.m_123341_(), y, target.m_123343_());
            // A living Pudge already nearby makes this pending target obsolete
            if (!level.m_6443_(PudgeEntity.class, new AABB(spawnPos).m_82400_(64.0), LivingEntity::m_6084_).isEmpty()) {
                saved.removePendingPudgeTarget(target);
                return false;
            }
            PudgeEntity pudge = ModEntities.PUDGE.get().m_20615_(level);
            if (pudge == null) {
                return false;
            }
            pudge.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0f, 0.0f);
            pudge.m_20331_(true);
            pudge.m_21530_();
            pudge.m_21446_(spawnPos, 14);
            level.m_7967_(pudge);
            // The loaded chunk is the target's chunk here, so the record is keyed by the chunk
            // that contains the spawn.
            saved.markGenerated(loaded.f_45578_, loaded.f_45579_, spawnPos);
            saved.removePendingPudgeTarget(target);
            CyraTor.LOGGER.info("[D2W] Pending Pudge spawned at {}", spawnPos);
            return true;
        }
        return false;
    }

    /**
     * allowMissingLegacyRespawn lets a generated village with no stored Pudge position spawn
     * again, but only when no living Pudge is within the 128 search around the center.
     */
    public static boolean trySpawnPudgeAtCheckChunk(ServerLevel level, ChunkPos loaded, boolean allowMissingLegacyRespawn) {
        if (!trainerNpcEnabled() || !level.m_46472_().equals(Level.f_46428_)) {
            return false;
        }
        if (!PudgeVillageSpawnEvents.isPudgeVillageCheckChunk(loaded.f_45578_, loaded.f_45579_)) {
            return false;
        }
        BlockPos center = PudgeVillageSpawnEvents.resolvePudgeVillageCenter(level, loaded);
        if (center == null) {
            return false;
        }
        PudgeVillageSavedData saved = PudgeVillageSavedData.get(level);
        int villageX = PudgeVillageSpawnEvents.villageBucketX(loaded.f_45578_);
        int villageZ = PudgeVillageSpawnEvents.villageBucketZ(loaded.f_45579_);
        if (saved.isVillageAttempted(villageX, villageZ)) {
            return false;
        }
        // Marked before the chance roll, so a bucket that fails the roll is never tried again, and
        // later check chunks in the same bucket stop here.
        saved.markVillageAttempted(villageX, villageZ);
        if (!PudgeVillageSpawnEvents.passesPudgeVillageChance(level, loaded.f_45578_, loaded.f_45579_)) {
            return false;
        }
        if (saved.isDead(loaded.f_45578_, loaded.f_45579_)) {
            return false;
        }
        // Skips when generated unless the caller allows respawn, no position was stored and no
        // living Pudge is near the center.
        if (saved.isGenerated(loaded.f_45578_, loaded.f_45579_) && (!allowMissingLegacyRespawn || saved.getGeneratedPudgePos(loaded.f_45578_, loaded.f_45579_) != null || !level.m_6443_(PudgeEntity.class, new AABB(center).m_82400_(128.0), LivingEntity::m_6084_).isEmpty())) {
            return false;
        }
        if (!level.m_6443_(PudgeEntity.class, new AABB(center).m_82400_(128.0), LivingEntity::m_6084_).isEmpty()) {
            // Records the village as generated without a position, so later loads return at the
            // generated check instead of searching again.
            saved.markGenerated(loaded.f_45578_, loaded.f_45579_);
            return false;
        }
        BlockPos primary = PudgeVillageSpawnEvents.primaryPudgeSpawnCandidate(center);
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, primary.m_123341_(), primary.m_123343_());
        BlockPos spawnPos = new BlockPos(primary.m_123341_(), y, primary.m_123343_());
        // Move to the opposite corner when a trader stands close to the primary spot
        if (!level.m_45976_(TraiderEntity.class, new AABB(spawnPos).m_82400_(24.0)).isEmpty()) {
            BlockPos alt = PudgeVillageSpawnEvents.secondaryPudgeSpawnCandidate(center);
            int yAlt = level.m_6924_(Heightmap.Types.WORLD_SURFACE, alt.m_123341_(), alt.m_123343_());
            spawnPos = new BlockPos(alt.m_123341_(), yAlt, alt.m_123343_());
        }
        PudgeEntity pudge;
        if ((pudge = ModEntities.PUDGE.get().m_20615_(level)) == null) {
            return false;
        }
        pudge.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0f, 0.0f);
        pudge.m_20331_(true);
        pudge.m_21530_();
        pudge.m_21446_(spawnPos, 14);
        level.m_7967_(pudge);
        saved.markGenerated(loaded.f_45578_, loaded.f_45579_, spawnPos);
        CyraTor.LOGGER.info("[D2W] Pudge spawned in village at {}", spawnPos);
        return true;
    }

    /**
     * Every spawn path calls this first; while it returns false, each of them returns before
     * touching saved data.
     */
    private static boolean trainerNpcEnabled() {
        return false;
    }

    public static boolean isPudgeVillageCheckChunk(int chunkX, int chunkZ) {
        // floorMod keeps negatives on the grid: chunk (-8, 16) passes, while chunk -3 gives 5 and
        // fails.
        return Math.floorMod(chunkX, CHECK_GRID) == 0 && Math.floorMod(chunkZ, CHECK_GRID) == 0;
    }

    /**
     * Every check chunk in one bucket gets the same answer, so reloading cannot reroll the result.
     */
    public static boolean passesPudgeVillageChance(ServerLevel level, int chunkX, int chunkZ) {
        int villageX = PudgeVillageSpawnEvents.villageBucketX(chunkX);
        int villageZ = PudgeVillageSpawnEvents.villageBucketZ(chunkZ);
        // Deterministic per world seed and village bucket
        long mix = level.m_7328_() ^ (long)villageX * 341873128712L ^ (long)villageZ * 132897987541L;
        return new Random(mix).nextInt(CHECK_CHANCE_DENOM) == 0;
    }

    public static int villageBucketX(int chunkX) {
        // floorDiv rounds toward negative infinity: chunks -16..-1 map to bucket -1 and chunks
        // 0..15 to bucket 0.
        return Math.floorDiv(chunkX, VILLAGE_BUCKET_CHUNKS);
    }

    public static int villageBucketZ(int chunkZ) {
        return Math.floorDiv(chunkZ, VILLAGE_BUCKET_CHUNKS);
    }

    /**
     * For a center at (64, y, 128) this gives (76, y, 140); the caller replaces y with the
     * WORLD_SURFACE height.
     */
    public static BlockPos primaryPudgeSpawnCandidate(BlockPos center) {
        return center.m_7918_(12, 0, 12);
    }

    /**
     * Mirror of the primary offset, for example (52, y, 116) for a center at (64, y, 128).
     */
    public static BlockPos secondaryPudgeSpawnCandidate(BlockPos center) {
        return center.m_7918_(-12, 0, -12);
    }

    /**
     * Returns null when level.m_8802_ rejects the position, which stops the check-chunk path
     * before any saved data is written.
     */
    public static BlockPos resolvePudgeVillageCenter(ServerLevel level, ChunkPos chunk) {
        BlockPos fallback = new BlockPos(chunk.m_151390_(), level.m_5736_(), chunk.m_151393_());
        if (level.m_8802_(fallback)) {
            return fallback;
        }
        return null;
    }
}
