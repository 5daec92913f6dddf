// Plain stand-in of the host API for cyrator.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A block-local shape: a union of boxes in block units. */
public class VoxelShape {
    private final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }
    public boolean isFullBlock() { return boxes.stream().anyMatch(b -> b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1); }
    /** True when one box spans the whole unit face on the given side. */
    public boolean coversFace(Direction d) {
        // One box alone has to span the face, so two half boxes never count, while the game tests
        // the merged shape.
        for (AABB b : boxes) {
            boolean spans = switch (d.m_122434_()) {
                case X -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1 && (d == Direction.EAST ? b.maxX >= 1 : b.minX <= 0);
                case Y -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1 && (d == Direction.UP ? b.maxY >= 1 : b.minY <= 0);
                case Z -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1 && (d == Direction.SOUTH ? b.maxZ >= 1 : b.minZ <= 0);
            };
            if (spans) return true;
        }
        return false;
    }
}
