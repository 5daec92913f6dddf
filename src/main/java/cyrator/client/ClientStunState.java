/*
 * Holds the client stun flag and the yaw and pitch to lock while stunned, and applies that lock to
 * the local player. setStunned starts or ends a stun, and clearInput zeroes an Input.
 * enforceLocalPlayerLock zeroes the player's input and velocity and rewrites the player's view
 * angles to the locked values. All state is static and shared by every caller on the client.
 */
package cyrator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/** На клиенте: пока активно оглушение — обнуляем ввод движения и фиксируем взгляд. */
public final class ClientStunState {
    private static boolean stunned;
    private static float lockYaw;
    private static float lockPitch;

    private ClientStunState() {}

    /**
     * Current angles are captured only on a change from not stunned to stunned while a player
     * exists. A repeated true call keeps the first lock, and with no player the previous lock
     * values stay.
     */
    public static void setStunned(boolean v) {
        if (v && !stunned) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                lockYaw = mc.f_91074_.m_146908_();
                lockPitch = mc.f_91074_.m_146909_();
            }
        }
        stunned = v;
    }

    /**
     * Unlike the one-argument form, the given angles replace the lock even during an ongoing stun.
     * Passing false ends the stun and leaves the angles untouched.
     */
    public static void setStunned(boolean v, float yaw, float pitch) {
        if (v) {
            lockYaw = yaw;
            lockPitch = pitch;
        }
        stunned = v;
    }

    public static boolean isStunned() {
        return stunned;
    }

    /** Полная блокировка движения/прыжков/шифта для локального игрока. */
    public static void clearInput(Input in) {
        // A null input is ignored. Otherwise both float axes are set to 0 and all six boolean
        // flags to false.
        if (in == null) {
            return;
        }
        in.f_108566_ = 0.0f;
        in.f_108567_ = 0.0f;
        in.f_108568_ = false;
        in.f_108569_ = false;
        in.f_108570_ = false;
        in.f_108571_ = false;
        in.f_108572_ = false;
        in.f_108573_ = false;
    }

    /**
     * Does nothing unless stunned and a local player exists.
     */
    public static void enforceLocalPlayerLock() {
        if (!stunned) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        clearInput(player.f_108618_);
        player.f_20900_ = 0.0f;
        player.f_20902_ = 0.0f;
        player.m_6858_(false);
        player.m_20260_(false);
        // Добиваем физ. перемещение, чтобы не оставалось "подъезживания" на последней скорости.
        player.m_20256_(Vec3.f_82478_);
        // Жёстко фиксируем взгляд во время стана.
        player.m_146922_(lockYaw);
        // The current and previous yaw and pitch fields, plus four more yaw fields, all receive
        // the locked angles, so none of the angle fields set here keeps another value.
        player.f_19859_ = lockYaw;
        player.m_146926_(lockPitch);
        player.f_19860_ = lockPitch;
        player.f_20885_ = lockYaw;
        player.f_20886_ = lockYaw;
        player.f_20883_ = lockYaw;
        player.f_20884_ = lockYaw;
    }

    /**
     * Only the flag is reset and the lock angles remain. Because stunned is false again, the next
     * one-argument setStunned(true) captures fresh angles.
     */
    public static void clear() {
        stunned = false;
    }
}
