/*
 * Keeps the latest synced effect snapshot per entity id in a concurrent map, so writers and the
 * render-time reader need no extra locking; storing null removes the entry.
 */
package cyrator.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientBuffState {
  private static final Map<Integer, BuffSnapshot> STATES = new ConcurrentHashMap<>();

  private ClientBuffState() {}

  public static void set(int entityId, BuffSnapshot snapshot) {
    // A null snapshot clears the entry, so get returns null and the renderer falls back to
    // persistent data.
    if (snapshot == null) {
      STATES.remove(entityId);
      return;
    }
    STATES.put(entityId, snapshot);
  }

  public static BuffSnapshot get(int entityId) {
    return STATES.get(entityId);
  }

  /**
   * Mostly end ticks on the level clock, plus a shadow flag and three doubles for extra and
   * regenerating health.
   */
  public record BuffSnapshot(
      long clarityEnd,
      long salveEnd,
      long tangoEnd,
      long ghostEnd,
      long soulRingEnd,
      long phaseEnd,
      long momEnd,
      long bucklerEnd,
      long bucklerAuraEnd,
      long drumEnd,
      long vladEnd,
      long basilEnd,
      long headdressEnd,
      long greavesEnd,
      long discordEnd,
      long glimmerEnd,
      long ovEnd,
      long obEnd,
      long desolEnd,
      long ofEnd,
      long ocEnd,
      long wbEnd,
      long bgDotEnd,
      long urnHealEnd,
      long urnDotEnd,
      long vesselHealEnd,
      long vesselDotEnd,
      long parasmaEnd,
      long bootsBearingEnd,
      long pipeAuraEnd,
      long pipeEnd,
      long rodEnd,
      boolean shadowActive,
      double extraHpCur,
      double extraHpMax,
      double hpRegen
  ) {}
}
