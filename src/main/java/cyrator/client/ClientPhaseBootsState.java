/*
 * Holds one static client-side end tick for an active Phase Boots, zero until the first setEndTick
 * call.
 */
package cyrator.client;

/**
 * Клиентское состояние активной Phase Boots.
 */
public final class ClientPhaseBootsState {
    private ClientPhaseBootsState() {}

    private static long endTick = 0L;

    public static void setEndTick(long v) { endTick = v; }
    public static long getEndTick() { return endTick; }
}
