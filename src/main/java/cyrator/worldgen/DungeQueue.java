/*
 * Static FIFO of chunks awaiting dungeon placement, with a set of packed chunk keys so a chunk
 * already waiting is not added twice. poll also drops the key, so a polled chunk can be enqueued
 * again.
 */
package cyrator.worldgen;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public final class DungeQueue {
    private static final Queue<ChunkPos> QUEUE = new ArrayDeque<>();
    private static final Set<Long> IN_QUEUE = new HashSet<>();

    private DungeQueue() {}

    public static void enqueue(ChunkPos pos) {
        long k = key(pos.f_45578_, pos.f_45579_);
        if (IN_QUEUE.add(k)) {
            QUEUE.add(pos);
        }
    }

    public static ChunkPos poll() {
        ChunkPos p = QUEUE.poll();
        if (p != null) {
            IN_QUEUE.remove(key(p.f_45578_, p.f_45579_));
        }
        return p;
    }

    public static boolean isEmpty() {
        return QUEUE.isEmpty();
    }

    public static void clear() {
        QUEUE.clear();
        IN_QUEUE.clear();
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z the low 32. The mask stops a negative z from
        // sign-extending over x, so (1, -1) packs to 0x00000001FFFFFFFF.
        return (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
    }
}
