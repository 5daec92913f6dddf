/*
 * Keeps, per entity id, a cast window and a cooldown window, both measured against the client's
 * own game time so the HUD can draw progress without syncing clocks with the server. setWindow and
 * startLocal open windows, and progress, cooldownRemaining01 and cooldownSecondsLeft read them.
 * The state lives in two static maps shared by all callers. cleanup has to be called regularly,
 * because nothing else removes expired entries.
 */
package cyrator.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class ClientHookCastState {
    /**
     * Cast windows by entity id; start and end are local game ticks.
     */
    private static final Map<Integer, Window> WINDOWS = new HashMap<Integer, Window>();
    private static final Map<Integer, Window> COOLDOWNS = new HashMap<Integer, Window>();

    private ClientHookCastState() {
    }

    /**
     * Only the length end - start is used, re-anchored at local now. For example, start 1000 and
     * end 1030 with local now 500 gives a window of 500..530. A length of zero or less becomes one
     * tick. A cooldown of zero or less clears any cooldown still stored for the entity.
     */
    public static void setWindow(int entityId, long start, long end, int cooldownTicks) {
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded, windows anchor at tick 0.
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        long duration = Math.max(1L, end - start);
        WINDOWS.put(entityId, new Window(now, now + duration));
        if (cooldownTicks > 0) {
            COOLDOWNS.put(entityId, new Window(now, now + cooldownTicks));
        } else {
            COOLDOWNS.remove(entityId);
        }
    }

    /**
     * Opens a cast window from the client alone and leaves the cooldown untouched; a duration of
     * zero or less becomes one tick.
     */
    public static void startLocal(int entityId, int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        long dur = Math.max(1, durationTicks);
        WINDOWS.put(entityId, new Window(now, now + dur));
    }

    /**
     * Returns -1 when there is no window, no world, or now is past end. Otherwise it returns the
     * elapsed fraction: a window of 500..530 at now 515 gives 15/30 = 0.5, and now == end still
     * gives 1.0.
     */
    public static float progress(int entityId) {
        Window window = WINDOWS.get(entityId);
        if (window == null) {
            return -1.0F;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return -1.0F;
        }
        long now = mc.f_91073_.m_46467_();
        if (now > window.end) {
            return -1.0F;
        }
        long len = Math.max(1L, window.end - window.start);
        return Math.max(0.0F, Math.min(1.0F, (float)(now - window.start) / (float)len));
    }

    /**
     * Drops entries more than 3 ticks past their end; the readers already treat them as finished,
     * so the grace period only delays freeing them. With no world loaded nothing is removed.
     */
    public static void cleanup() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        Iterator<Map.Entry<Integer, Window>> it = WINDOWS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Window> entry = it.next();
            if (now <= entry.getValue().end + 3L) continue;
            it.remove();
        }
        Iterator<Map.Entry<Integer, Window>> cdIt = COOLDOWNS.entrySet().iterator();
        while (cdIt.hasNext()) {
            Map.Entry<Integer, Window> entry = cdIt.next();
            if (now <= entry.getValue().end + 3L) continue;
            cdIt.remove();
        }
    }

    /**
     * Returns the fraction of cooldown left, going from 1 to 0; a window of 500..600 at now 550
     * gives 0.5. It returns 0, not -1, when there is no cooldown.
     */
    public static float cooldownRemaining01(int entityId) {
        Window window = COOLDOWNS.get(entityId);
        if (window == null) {
            return 0.0F;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0.0F;
        }
        long now = mc.f_91073_.m_46467_();
        if (now >= window.end) {
            return 0.0F;
        }
        long len = Math.max(1L, window.end - window.start);
        return Math.max(0.0F, Math.min(1.0F, (float)(window.end - now) / (float)len));
    }

    /**
     * Rounds up at 20 ticks per second, so 21 ticks left shows 2 and 20 ticks shows 1.
     */
    public static int cooldownSecondsLeft(int entityId) {
        Window window = COOLDOWNS.get(entityId);
        if (window == null) {
            return 0;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0;
        }
        long now = mc.f_91073_.m_46467_();
        long left = window.end - now;
        if (left <= 0L) {
            return 0;
        }
        return (int)Math.ceil((double)left / 20.0);
    }

    private record Window(long start, long end) {
    }
}
