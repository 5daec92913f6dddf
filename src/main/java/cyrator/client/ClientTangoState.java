/*
 * Holds one static client-side end tick for an active Tango, zero until setEndTick is called.
 */
package cyrator.client;

/**
 * Клиентское состояние активного Tango.
 */
public final class ClientTangoState {
    private ClientTangoState() {}

    private static long endTick = 0L;

    public static void setEndTick(long t) { endTick = t; }
    public static long getEndTick() { return endTick; }
}
