/*
 * Holds one client-wide end tick in a static field, starting at 0.
 */
package cyrator.client;

public final class ClientClarityState {
  private static long endTick = 0L;

  private ClientClarityState() {}

  public static void setEndTick(long tick) {
    endTick = tick;
  }

  public static long getEndTick() {
    return endTick;
  }
}
