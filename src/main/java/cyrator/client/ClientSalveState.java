/*
 * Holds one static client-side end tick for an active Salve, zero until setEndTick is called.
 */
package cyrator.client;

/**
 * Клиентское состояние активной Salve.
 */
public final class ClientSalveState {
    private ClientSalveState() {}

    private static long endTick = 0L;

    public static void setEndTick(long t) { endTick = t; }
    public static long getEndTick() { return endTick; }
}
