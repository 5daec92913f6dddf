// Plain stand-in of the host API for cyrator.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import org.joml.Vector3f;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public static final Vec3 ZERO = f_82478_;
    public final double f_82479_, f_82480_, f_82481_;
    public final double x, y, z;
    public Vec3(double x, double y, double z) { this.f_82479_ = this.x = x; this.f_82480_ = this.y = y; this.f_82481_ = this.z = z; }
    public Vec3(Vector3f v) { this(v.x, v.y, v.z); }
    /** Look vector of a pitch (xRot) and yaw (yRot) in degrees. */
    public static Vec3 m_82498_(float xRot, float yRot) {
        // Exact Math.sin and cos are used here, while the game uses Mth's table-based ones, so
        // results can differ slightly in the last digits.
        float cy = (float) Math.cos(-yRot * (Math.PI / 180) - Math.PI), sy = (float) Math.sin(-yRot * (Math.PI / 180) - Math.PI);
        float cx = (float) -Math.cos(-xRot * (Math.PI / 180)), sx = (float) Math.sin(-xRot * (Math.PI / 180));
        return new Vec3(sy * cx, sx, cy * cx);
    }
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.x, o.y, o.z); }
    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 m_82546_(Vec3 o) { return m_82520_(-o.x, -o.y, -o.z); }
    public Vec3 m_82490_(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 m_82541_() { double l = Math.sqrt(x * x + y * y + z * z); return l < 1.0E-4 ? f_82478_ : new Vec3(x / l, y / l, z / l); }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double m_82556_() { return x * x + y * y + z * z; }
    public double m_82526_(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public Vec3 m_82537_(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double m_82557_(Vec3 o) { double dx = o.x - x, dy = o.y - y, dz = o.z - z; return dx * dx + dy * dy + dz * dz; }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    public double m_165925_() { return x * x + z * z; }
    public Vec3 m_165921_(Vec3 to, double t) { return new Vec3(Mth.m_14139_(t, x, to.x), Mth.m_14139_(t, y, to.y), Mth.m_14139_(t, z, to.z)); }
    public Vec3 lerp(Vec3 to, double t) { return m_165921_(to, t); }
    public Vec3 add(Vec3 o) { return m_82549_(o); }
    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    public Vec3 scale(double f) { return m_82490_(f); }
    public Vec3 normalize() { return m_82541_(); }
    public double length() { return m_82553_(); }
    public double lengthSqr() { return m_82556_(); }
    public double distanceTo(Vec3 o) { return m_82554_(o); }
    public double distanceToSqr(Vec3 o) { return m_82557_(o); }
    public Vec3 cross(Vec3 o) { return m_82537_(o); }
    public double dot(Vec3 o) { return m_82526_(o); }
    @Override public boolean equals(Object o) { return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0; }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
