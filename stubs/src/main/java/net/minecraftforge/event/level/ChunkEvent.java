// Plain stand-in of the host API for cyrator.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final LevelAccessor level;
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        this.chunk = chunk;
        this.level = chunk.getWorldForge();
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped; Forge keeps it for isNewChunk().
         */
        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk);
        }
    }
}
