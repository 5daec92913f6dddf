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
import net.minecraftforge.server.ServerLifecycleHooks;

/** The client's copy of the overworld: its own entities, ticked by the client. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(Level.f_46428_, true);
    }

    /** Blocks are the integrated server's (it sends no block changes): read from its level of this dimension. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Level shared = server == null ? null : server.m_129880_(m_46472_());
        return shared != null ? shared.m_8055_(pos) : super.m_8055_(pos);
    }

    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }

    public Iterable<BlockEntity> blockEntitiesForRendering() {
        return new ArrayList<>(blockEntities.values());
    }

    /** One client tick of every entity (previous position kept first), then removed ones leave. */
    public void m_104804_() {
        for (Entity e : m_104735_()) {
            e.setOldPosAndRot();
            e.m_8119_();
        }
        gameTime++;
        purgeRemoved();
    }
}
