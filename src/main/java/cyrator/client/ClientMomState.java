/*
 * Stores one client-side end tick for an active MoM, 0 until set.
 */
package cyrator.client;

/**
 * Клиентское состояние активной MoM.
 */
public final class ClientMomState {
    private ClientMomState() {}

    private static long endTick = 0L;

    public static void setEndTick(long v) { endTick = v; }
    public static long getEndTick() { return endTick; }
}
