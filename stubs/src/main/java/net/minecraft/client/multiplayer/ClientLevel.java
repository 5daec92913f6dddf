// Plain stand-in of the host API for cyrator.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The client's copy of the overworld: its own entities, ticked by the client. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(Level.f_46428_, true);
    }

    /** Blocks are the integrated server's (it sends no block changes): read from its level of this dimension. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        Level shared = shared();
        return shared != null ? shared.m_8055_(pos) : super.m_8055_(pos);
    }

    /** Teams are the integrated server's too (vanilla copies them to the client by packets). */
    @Override
    public Scoreboard m_6188_() {
        Level shared = shared();
        return shared != null ? shared.m_6188_() : super.m_6188_();
    }

    private Level shared() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_129880_(m_46472_());
    }

    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }

    /** A block entity whose block is gone (the server's block changed) leaves, as a block update would remove it. */
    public Iterable<BlockEntity> blockEntitiesForRendering() {
        blockEntities.values().removeIf(be -> m_8055_(be.m_58899_()).m_60734_() != be.m_58900_().m_60734_());
        return new ArrayList<>(blockEntities.values());
    }

    /** One client tick of every entity (previous position kept first), then removed ones leave. */
    public void m_104804_() {
        // Every live entity ticks here, passengers too; Minecraft skips passengers, which tick
        // through their vehicle.
        for (Entity e : m_104735_()) {
            e.setOldPosAndRot();
            e.m_8119_();
        }
        gameTime++;
        Level shared = shared();
        if (shared != null) gameTime = shared.m_46467_(); // the server's time updates keep the client's clock on it
        purgeRemoved();
    }
}
