// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** A chunk of a level; the blocks themselves are kept by the level. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.level = level; }
    @Override public LevelAccessor getWorldForge() { return level; }
}
