/*
 * Caches, per entity id, the tick at which a ghost state ends, in a ConcurrentHashMap.
 */
package cyrator.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache for ghost end ticks per entity.
 */
public final class ClientGhostState {
    private static final Map<Integer, Long> END_TICKS = new ConcurrentHashMap<>();

    private ClientGhostState() {
    }

    /**
     * An endTick of zero or below removes the entry, so getEndTick returns 0 for both cleared and
     * never-set ids.
     */
    public static void setEndTick(int entityId, long endTick) {
        if (endTick <= 0) {
            END_TICKS.remove(entityId);
        } else {
            END_TICKS.put(entityId, endTick);
        }
    }

    public static long getEndTick(int entityId) {
        return END_TICKS.getOrDefault(entityId, 0L);
    }

    public static long getEndTickFor(int entityId) {
        return getEndTick(entityId);
    }
}
