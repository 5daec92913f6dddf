/*
 * Keeps Rot suppression windows on the client, all measured on the current level's tick clock. One
 * window is for the local player's tint and camera shake, and there is one per entity id for the
 * hurt animation. The apply and expect methods open a window at now() plus a tick count, and the
 * should methods compare now() against it.
 */
package cyrator.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client side of the silent Rot damage: applies the silently sent health and keeps, on the client
 * clock, until which tick the hurt animation and the camera shake are suppressed.
 */
public final class ClientRotEffectRenderer {
    /** End tick (exclusive) of the local player's window: hurt tint and camera shake. */
    private static long localUntil;
    /** End ticks (exclusive) per entity id for the hurt animation. */
    private static final Map<Integer, Long> ENTITY_UNTIL = new ConcurrentHashMap<>();
    /** Level whose clock the end ticks above refer to. */
    private static ClientLevel lastLevel;

    private ClientRotEffectRenderer() {}

    /**
     * Every clock read goes through here, so a level switch clears stale windows before any
     * comparison. Without a level the clock reads 0.
     */
    private static long now() {
        Minecraft mc = Minecraft.m_91087_();
        // Any change of level, including to or from null, drops every window, because end ticks
        // only mean something on the clock they were taken from.
        if (mc.f_91073_ != lastLevel) {
            lastLevel = mc.f_91073_;
            localUntil = 0L;
            ENTITY_UNTIL.clear();
        }
        return mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
    }

    public static void applySilentLocalRotHealth(float health, int food, float saturation, int ticks) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        // The window opens before the new values are written, so it is already open when the
        // health changes.
        suppressLocalRotHurtFor(player, ticks);
        player.m_21153_(health);
        player.m_36324_().m_38705_(food);
        player.m_36324_().m_38717_(saturation);
    }

    public static void expectSilentLocalRotHurt(int entityId, int ticks) {
        long until = now() + ticks;
        // Merging with max keeps the later end: an open window ending at 1020 is not cut back by a
        // new one ending at 1010.
        ENTITY_UNTIL.merge(entityId, until, Math::max);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The local player's own id also opens the camera window.
        if (player != null && player.m_19879_() == entityId) {
            localUntil = Math.max(localUntil, until);
        }
    }

    /** A health update is silent while the local window is open and the health does not rise. */
    public static boolean shouldSuppressLocalHealthHurt(float health) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The end is exclusive: with now() at 1000 and ticks 10, the window covers ticks 1000 to
        // 1009. A rising health is never suppressed.
        return player != null && now() < localUntil && health <= player.m_21223_();
    }

    public static void suppressLocalRotHurtFor(LocalPlayer player, int ticks) {
        long until = now() + ticks;
        localUntil = Math.max(localUntil, until);
        ENTITY_UNTIL.merge(player.m_19879_(), until, Math::max);
        player.f_20916_ = 0;
    }

    public static boolean shouldSuppressEntityHurtAnimation(LivingEntity entity) {
        Long until = ENTITY_UNTIL.get(entity.m_19879_());
        if (until == null) {
            return false;
        }
        if (now() < until) {
            return true;
        }
        // Two-argument remove drops the entry only if it still holds this expired end, so a window
        // extended in the meantime survives.
        ENTITY_UNTIL.remove(entity.m_19879_(), until);
        return false;
    }

    public static void suppressEntityHurtAnimation(LivingEntity entity) {
        entity.f_20916_ = 0;
        entity.f_20917_ = 0;
    }

    public static boolean shouldSuppressCameraHurt() {
        return now() < localUntil;
    }
}
