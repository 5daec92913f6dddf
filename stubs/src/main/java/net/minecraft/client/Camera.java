// Plain stand-in of the host API for cyrator.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Eye position and view rotation of the camera entity; third person moves 4 blocks back along the view. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    public void m_90575_(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        float yaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        if (mirrored) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        rotation.rotationYXZ((float) Math.toRadians(-yaw + 180.0F), (float) Math.toRadians(-pitch), 0.0F);
        Vec3 eye = entity.m_20299_(partialTick);
        double yr = Math.toRadians(yaw), xr = Math.toRadians(pitch);
        Vec3 look = new Vec3(-Math.sin(yr) * Math.cos(xr), -Math.sin(xr), Math.cos(yr) * Math.cos(xr));
        // Always exactly 4 blocks back in this stub, while the game's camera shortens that
        // distance when blocks are in the way.
        position = detached ? eye.m_82546_(look.m_82490_(4.0)) : eye;
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
