// Plain stand-in of the host API for cyrator.
package net.minecraft.core;

import net.minecraft.util.Mth;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);
    private final int dx, dy, dz, data2d;
    Direction(int dx, int dy, int dz, int data2d) { this.dx = dx; this.dy = dy; this.dz = dz; this.data2d = data2d; }
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    public Direction m_122424_() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }
    public static Direction m_122407_(int v) { return BY_2D[Math.abs(v % 4)]; }
    public Direction m_122427_() { if (data2d < 0) throw new IllegalStateException("Unable to get clockwise direction of " + this); return m_122407_(data2d + 1); }
    public Direction m_122428_() { if (data2d < 0) throw new IllegalStateException("Unable to get counter-clockwise direction of " + this); return m_122407_(data2d + 3); }
    public static Direction m_122364_(double yRot) { return m_122407_(Mth.m_14107_(yRot / 90.0 + 0.5) & 3); }
    public float m_122435_() { return (data2d & 3) * 90; }

    /**
     * A bare enum here; Minecraft's Axis also offers methods such as choose and isVertical.
     */
    public enum Axis { X, Y, Z }
}
