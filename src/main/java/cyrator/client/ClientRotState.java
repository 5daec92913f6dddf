/*
 * Tracks which entity ids have Rot active on the client, as a set that setActive toggles and
 * isActive queries.
 */
package cyrator.client;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Клиент: у каких сущностей (по ID) включён Rot. */
public final class ClientRotState {
    /**
     * A concurrent set: adding an id twice, or removing one that is absent, changes nothing.
     */
    private static final Set<Integer> ACTIVE = ConcurrentHashMap.newKeySet();

    private ClientRotState() {}

    public static void setActive(int entityId, boolean active) {
        if (active) {
            ACTIVE.add(entityId);
        } else {
            ACTIVE.remove(entityId);
        }
    }

    public static boolean isActive(int entityId) {
        return ACTIVE.contains(entityId);
    }
}
