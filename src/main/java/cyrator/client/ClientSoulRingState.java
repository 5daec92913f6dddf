/*
 * Holds one static client-side end tick for an active Soul Ring, zero until setEndTick is called.
 */
package cyrator.client;

/**
 * Клиентское состояние активного Soul Ring.
 */
public final class ClientSoulRingState {
    private ClientSoulRingState() {}

    private static long endTick = 0L;

    public static void setEndTick(long t) { endTick = t; }
    public static long getEndTick() { return endTick; }
}
