// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.material;

/**
 * Only a few constants, and no lookup from id to color, which the game's class has for all its
 * colors.
 */
public final class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283824_ = new MapColor(1, 0x7FB238);
    public static final MapColor f_283811_ = new MapColor(8, 0xFFFFFF);
    public static final MapColor f_283762_ = new MapColor(10, 0x976D4D);
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    public static final MapColor f_283915_ = new MapColor(7, 0x007C00);
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283772_ = new MapColor(20, 0x4C7F99);
    public static final MapColor f_283889_ = new MapColor(25, 0x993333);
    public final int f_283871_, f_283805_;
    private MapColor(int id, int col) { f_283805_ = id; f_283871_ = col; }
}
