/*
 * Tracks per entity id whether a Shadow Amulet is pending or active on the client. The state is
 * stored as 1 or 2 in a concurrent map, and an id is absent when it is in neither state.
 */
package cyrator.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Клиент: состояния Shadow Amulet (ожидание/активно) по ID сущностей. */
public final class ClientShadowAmuletState {
    private static final int STATE_PENDING = 1;
    private static final int STATE_ACTIVE = 2;
    private static final Map<Integer, Integer> STATE = new ConcurrentHashMap<>();

    private ClientShadowAmuletState() {}

    /**
     * Active takes priority when both flags are true. With both flags false the entry is removed,
     * so the map holds only entities in one of the two states.
     */
    public static void setState(int entityId, boolean pending, boolean active) {
        if (active) {
            STATE.put(entityId, STATE_ACTIVE);
        } else if (pending) {
            STATE.put(entityId, STATE_PENDING);
        } else {
            STATE.remove(entityId);
        }
    }

    /**
     * An unknown id defaults to 0, which matches neither constant, so isActive and isPending both
     * return false for it.
     */
    public static boolean isActive(int entityId) {
        return STATE.getOrDefault(entityId, 0) == STATE_ACTIVE;
    }

    public static boolean isPending(int entityId) {
        return STATE.getOrDefault(entityId, 0) == STATE_PENDING;
    }
}
