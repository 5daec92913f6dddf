/*
 * Holds chunks waiting for merchant-house placement in first-in, first-out order, with a companion
 * key set that keeps each chunk in the queue at most once. Both collections are static and shared
 * by every caller.
 */
package cyrator.worldgen;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public final class MerchantHouseQueue {
    private static final Queue<ChunkPos> QUEUE = new ArrayDeque<>();
    private static final Set<Long> IN_QUEUE = new HashSet<>();

    private MerchantHouseQueue() {
    }

    public static void enqueue(ChunkPos pos) {
        long key = key(pos.f_45578_, pos.f_45579_);
        // Set.add returns false for a key already present, so a repeated enqueue leaves the queue
        // unchanged.
        if (IN_QUEUE.add(key)) {
            QUEUE.add(pos);
        }
    }

    public static ChunkPos poll() {
        ChunkPos pos = QUEUE.poll();
        if (pos != null) {
            // Dropping the key on poll lets the same chunk be enqueued again, which the retry path
            // relies on.
            IN_QUEUE.remove(key(pos.f_45578_, pos.f_45579_));
        }
        return pos;
    }

    public static boolean isEmpty() {
        return QUEUE.isEmpty();
    }

    public static void clear() {
        QUEUE.clear();
        IN_QUEUE.clear();
    }

    // Packs chunk X into the high 32 bits and chunk Z into the low 32 bits
    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ ((long) chunkZ & 0xFFFFFFFFL);
    }
}
