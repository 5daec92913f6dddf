/*
 * Holds a single cast window (start, end and label) in static fields, rebased from server ticks
 * onto the client's clock; clear resets everything to zero and an empty label.
 */
package cyrator.client;

import net.minecraft.client.Minecraft;

public final class ClientCastBarState {
  private static long startTick;
  private static long endTick;
  private static String label = "";

  private ClientCastBarState() {}

  public static void setCastWindow(long start, long end, long serverNow, String text) {
    // An empty window or missing text clears the state instead of storing it.
    if (end <= start || text == null || text.isEmpty()) {
      clear();
      return;
    }
    // shift server ticks onto the client's clock
    Minecraft mc = Minecraft.m_91087_();
    long clientNow = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : serverNow;
    // Only offsets from serverNow are kept: with server now 500, start 500, end 560 and client now
    // 480, the window becomes 480 to 540.
    startTick = clientNow + (start - serverNow);
    endTick = clientNow + (end - serverNow);
    label = text;
  }

  public static void clear() {
    startTick = 0L;
    endTick = 0L;
    label = "";
  }

  public static long getStartTick() {
    return startTick;
  }

  public static long getEndTick() {
    return endTick;
  }

  public static String getLabel() {
    return label;
  }
}
