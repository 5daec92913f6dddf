/*
 * Tracks whether the stand currently holds a rune and the game time at which a consumed rune
 * returns. consumeRune records that deadline, and serverTick, called each tick through the block's
 * ticker, restores the rune once the time is reached. Both mark the entity changed and push a
 * block update so clients receive the new state. The same two keys are used for saving, loading
 * and the client update tag.
 */
package cyrator.rpg;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RuneStandBlockEntity extends BlockEntity {

    /**
     * 6000 ticks, which is five minutes at 20 ticks per second.
     */
    public static final int RESPAWN_TICKS = 20 * 60 * 5;

    private boolean hasRune = true;
    /**
     * -1 means no respawn is pending.
     */
    private long respawnAtGameTime = -1L;

    public RuneStandBlockEntity(BlockPos pos, BlockState state) {
        super(RpgRegistry.RUNE_STAND_BE.get(), pos, state);
    }

    public boolean hasRune() {
        return hasRune;
    }

    public void consumeRune() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        hasRune = false;
        // A rune consumed at game time 1000 comes back at game time 7000.
        respawnAtGameTime = f_58857_.m_46467_() + RESPAWN_TICKS;
        m_6596_();
        syncToClient();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RuneStandBlockEntity be) {
        if (level.f_46443_) return;

        // Uses >= on game time so the rune returns on the first tick at or past the deadline. A
        // negative deadline never triggers.
        if (!be.hasRune && be.respawnAtGameTime >= 0 && level.m_46467_() >= be.respawnAtGameTime) {
            be.hasRune = true;
            be.respawnAtGameTime = -1L;
            be.m_6596_();
            be.syncToClient();
        }
    }

    private void syncToClient() {
        if (f_58857_ == null) return;
        // The same state is passed as old and new, so only entity data changes. Flags 3 combine
        // neighbour update and client notification.
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("HasRune", hasRune);
        tag.m_128356_("RespawnAt", respawnAtGameTime);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        hasRune = tag.m_128471_("HasRune");
        respawnAtGameTime = tag.m_128454_("RespawnAt");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128379_("HasRune", hasRune);
        tag.m_128356_("RespawnAt", respawnAtGameTime);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
