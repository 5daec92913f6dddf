/*
 * Holds one client-wide end tick in a static field, starting at 0.
 */
package cyrator.client;

public final class ClientBucklerState {
  private static long endTick;

  private ClientBucklerState() {}

  public static void setEndTick(long end) {
    endTick = end;
  }

  public static long getEndTick() {
    return endTick;
  }
}
