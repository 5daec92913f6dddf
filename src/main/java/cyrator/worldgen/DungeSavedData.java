/*
 * Per-level saved data holding the packed keys of chunks that received a dungeon, plus a map from
 * a dungeon key to the UUID of its active boss. An invocation position is mapped to a dungeon key
 * through the nearest generated chunk within 192 blocks. Otherwise the key of the chunk containing
 * that position is used. Each mutator flags the data for saving only when something changed. load
 * and m_7176_ use the same tag names, so data written by one is read back by the other.
 */
package cyrator.worldgen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class DungeSavedData extends SavedData {
    private static final String NAME = "d2w_dunge_gen";
    private static final int INVOCATION_DUNGE_LOOKUP_RADIUS_BLOCKS = 192;

    private final Set<Long> generatedChunks = new HashSet<>();
    private final Map<Long, UUID> activeBossByDungeon = new HashMap<>();

    /**
     * Loads the data stored under NAME, or creates an empty instance when none exists.
     */
    public static DungeSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(DungeSavedData::load, DungeSavedData::new, NAME);
    }

    public boolean isGenerated(int chunkX, int chunkZ) {
        return generatedChunks.contains(key(chunkX, chunkZ));
    }

    public void markGenerated(int chunkX, int chunkZ) {
        generatedChunks.add(key(chunkX, chunkZ));
        m_77762_();
    }

    public UUID getActiveBossForInvocation(BlockPos invocationPos) {
        if (invocationPos == null) return null;
        return activeBossByDungeon.get(getDungeonKeyForInvocation(invocationPos));
    }

    public void markActiveBossForInvocation(BlockPos invocationPos, UUID bossId) {
        if (invocationPos == null || bossId == null) return;
        // put returns the previous UUID, so re-marking the same boss does not flag a save.
        UUID old = activeBossByDungeon.put(getDungeonKeyForInvocation(invocationPos), bossId);
        if (!bossId.equals(old)) m_77762_();
    }

    public void clearActiveBossForInvocation(BlockPos invocationPos) {
        if (invocationPos == null) return;
        if (activeBossByDungeon.remove(getDungeonKeyForInvocation(invocationPos)) != null) m_77762_();
    }

    public void clearActiveBoss(UUID bossId) {
        if (bossId == null) return;
        boolean changed = false;
        // The explicit iterator allows removal during the loop. Every dungeon mapped to this boss
        // is cleared, not just the first.
        Iterator<Map.Entry<Long, UUID>> it = activeBossByDungeon.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, UUID> entry = it.next();
            if (!bossId.equals(entry.getValue())) continue;
            it.remove();
            changed = true;
        }
        if (changed) m_77762_();
    }

    public ChunkPos findNearestChunk(int blockX, int blockZ) {
        if (generatedChunks.isEmpty()) return null;

        long best = Long.MAX_VALUE;
        ChunkPos bestPos = null;

        for (long k : generatedChunks) {
            int cx = (int)(k >> 32);
            int cz = (int) k;

            // Distances are measured to each chunk's centre in long arithmetic. Equal distances
            // keep whichever entry the HashSet yields first. An empty set returns null.
            long dx = cx * 16L + 8 - blockX;
            long dz = cz * 16L + 8 - blockZ;
            long dist2 = dx * dx + dz * dz;

            if (dist2 < best) {
                best = dist2;
                bestPos = new ChunkPos(cx, cz);
            }
        }

        return bestPos;
    }

    private static long key(int x, int z) {
        return (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
    }

    private long getDungeonKeyForInvocation(BlockPos invocationPos) {
        // For example, an invocation about 100 blocks from a generated chunk maps to that chunk's
        // key, so bosses summoned anywhere near one dungeon share a slot.
        ChunkPos nearest = findNearestChunk(invocationPos.m_123341_(), invocationPos.m_123343_());
        if (nearest != null && isWithinInvocationLookupRadius(nearest, invocationPos)) {
            return key(nearest.f_45578_, nearest.f_45579_);
        }
        // Fallback to the containing chunk. The shift floors toward negative infinity, so block
        // (-20, 35) maps to chunk (-2, 2).
        return key(invocationPos.m_123341_() >> 4, invocationPos.m_123343_() >> 4);
    }

    private static boolean isWithinInvocationLookupRadius(ChunkPos chunk, BlockPos pos) {
        long dx = ((long) chunk.m_151390_()) - pos.m_123341_();
        long dz = ((long) chunk.m_151393_()) - pos.m_123343_();
        long max = INVOCATION_DUNGE_LOOKUP_RADIUS_BLOCKS;
        return dx * dx + dz * dz <= max * max;
    }

    public static DungeSavedData load(CompoundTag tag) {
        DungeSavedData data = new DungeSavedData();
        for (long k : tag.m_128467_("chunks")) data.generatedChunks.add(k);
        // Type 10 is the NBT compound tag id. Entries that fail the boss check are skipped.
        ListTag activeBosses = tag.m_128437_("active_bosses", 10);
        for (int i = 0; i < activeBosses.size(); i++) {
            CompoundTag entry = activeBosses.m_128728_(i);
            if (!entry.m_128403_("boss")) continue;
            data.activeBossByDungeon.put(entry.m_128454_("dungeon"), entry.m_128342_("boss"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        long[] arr = new long[generatedChunks.size()];
        int i = 0;
        for (long k : generatedChunks) arr[i++] = k;
        tag.m_128388_("chunks", arr);
        ListTag activeBosses = new ListTag();
        for (Map.Entry<Long, UUID> entry : activeBossByDungeon.entrySet()) {
            CompoundTag boss = new CompoundTag();
            boss.m_128356_("dungeon", entry.getKey());
            boss.m_128362_("boss", entry.getValue());
            activeBosses.add(boss);
        }
        tag.m_128365_("active_bosses", activeBosses);
        return tag;
    }
}
