package cyrator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Derives an HP rate by sampling the local player at most once per 10 ticks.
 */
public final class ClientHpRegenTracker {
    private static float lastHp = -1.0F;
    private static long lastGameTime = -1L;
    private static float regenPerSec = 0.0F;

    private ClientHpRegenTracker() {
    }

    public static void update() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        long t = mc.f_91073_.m_46467_();
        float hp = player.m_21223_();
        // The first call after load only seeds the sample and reports 0. So does a clock that
        // fell behind lastGameTime, as in another world with a lower game time.
        if (lastGameTime < 0L || t < lastGameTime) {
            lastGameTime = t;
            lastHp = hp;
            regenPerSec = 0.0F;
            return;
        }
        long dtTicks = t - lastGameTime;
        if (dtTicks < 10L) {
            return;
        }
        float dhp = hp - lastHp;
        float dtSec = (float)dtTicks / 20.0F;
        // Losing HP gives a negative rate: 100 to 103 over 20 ticks gives 3/s.
        regenPerSec = dhp / dtSec;
        lastHp = hp;
        lastGameTime = t;
    }

    public static float getRegenPerSec() {
        return regenPerSec;
    }
}
