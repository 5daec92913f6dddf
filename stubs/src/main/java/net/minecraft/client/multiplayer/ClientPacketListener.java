// Plain stand-in of the host API for cyrator.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundCooldownPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The client's handlers for the server's game packets. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Loads the tag into the client block entity at the position, creating it from the block when missing. */
    @Override
    public void m_7545_(ClientboundBlockEntityDataPacket packet) {
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;
        BlockPos pos = packet.m_131703_();
        BlockEntity be = level.m_7702_(pos);
        // A missing block entity is created from the block here; Minecraft only updates one that
        // already exists with the packet's type.
        if (be == null) {
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof EntityBlock block) || (be = block.m_142194_(pos, state)) == null) return;
            level.m_151523_(be);
        }
        if (packet.m_131708_() != null) be.m_142466_(packet.m_131708_());
    }

    @Override
    public void m_7710_(ClientboundSetHealthPacket packet) {
        var player = minecraft.f_91074_;
        if (player == null) return;
        player.hurtTo(packet.m_133238_());
        player.m_36324_().m_38705_(packet.m_133239_());
        player.m_36324_().m_38717_(packet.m_133240_());
    }

    @Override
    public void m_7701_(ClientboundCooldownPacket packet) {
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_36335_().m_41524_(packet.m_43989_(), packet.m_43990_());
    }
}
