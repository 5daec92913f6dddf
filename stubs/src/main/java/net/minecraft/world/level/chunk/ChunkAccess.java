// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;

public abstract class ChunkAccess {
    protected final ChunkPos f_187604_;
    protected ChunkAccess(ChunkPos pos) { f_187604_ = pos; }
    public ChunkPos m_7697_() { return f_187604_; }
    public abstract LevelAccessor getWorldForge();
}
