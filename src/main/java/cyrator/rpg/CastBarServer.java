/*
 * Keeps a player's current cast bar (id, label, start and end tick) in the player's persistent
 * data and mirrors it to the client with CastBarSyncPacket. A second set of SYNC_ keys records
 * what was last sent, so syncTo sends only when the effective state changes. Expired or invalid
 * casts are erased and sent as zero times with an empty label. begin replaces any current cast,
 * and clear removes it only when the id matches.
 */
package cyrator.rpg;

import cyrator.network.CastBarSyncPacket;
import cyrator.network.RpgNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class CastBarServer {
    private static final String CAST_ID = "d2w_cast_bar_id";
    private static final String CAST_LABEL = "d2w_cast_bar_label";
    private static final String CAST_START = "d2w_cast_bar_start";
    private static final String CAST_END = "d2w_cast_bar_end";
    private static final String SYNC_ID = "d2w_cast_bar_sync_id";
    private static final String SYNC_LABEL = "d2w_cast_bar_sync_label";
    private static final String SYNC_START = "d2w_cast_bar_sync_start";
    private static final String SYNC_END = "d2w_cast_bar_sync_end";

    private CastBarServer() {}

    /**
     * Rejects a null or empty id or label and any range where end is not after start, such as
     * start 100 and end 100. A new cast overwrites the current one whatever its id.
     */
    public static void begin(ServerPlayer player, String id, String label, long start, long end) {
        if (player == null || id == null || id.isEmpty() || label == null || label.isEmpty()) return;
        if (end <= start) return;
        CompoundTag tag = player.getPersistentData();
        tag.m_128359_(CAST_ID, id);
        tag.m_128359_(CAST_LABEL, label);
        tag.m_128356_(CAST_START, start);
        tag.m_128356_(CAST_END, end);
        syncTo(player);
    }

    /**
     * A clear with a different id leaves the current cast and the client untouched.
     */
    public static void clear(ServerPlayer player, String id) {
        if (player == null || id == null || id.isEmpty()) return;
        CompoundTag tag = player.getPersistentData();
        String current = tag.m_128461_(CAST_ID);
        if (!id.equals(current)) return;
        clearCurrent(tag);
        syncTo(player);
    }

    public static void syncTo(ServerPlayer player) {
        if (player == null || RpgNetwork.CHANNEL == null) return;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        // Missing keys read back as 0 and empty strings, which fail the check below and fall into
        // the empty state.
        long start = tag.m_128454_(CAST_START);
        long end = tag.m_128454_(CAST_END);
        String id = tag.m_128461_(CAST_ID);
        String label = tag.m_128461_(CAST_LABEL);
        // A cast ending at or before now counts as finished; with end 200 and now 200 it is erased
        // and the client receives zeros.
        if (end <= now || end <= start || id.isEmpty() || label.isEmpty()) {
            start = 0L;
            end = 0L;
            id = "";
            label = "";
            clearCurrent(tag);
        }
        long lastStart = tag.m_128454_(SYNC_START);
        long lastEnd = tag.m_128454_(SYNC_END);
        String lastId = tag.m_128461_(SYNC_ID);
        String lastLabel = tag.m_128461_(SYNC_LABEL);
        // If nothing differs from the last packet, no packet is sent, so calling this often only
        // sends on changes.
        if (start == lastStart && end == lastEnd && id.equals(lastId) && label.equals(lastLabel)) return;
        tag.m_128356_(SYNC_START, start);
        tag.m_128356_(SYNC_END, end);
        tag.m_128359_(SYNC_ID, id);
        tag.m_128359_(SYNC_LABEL, label);
        RpgNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new CastBarSyncPacket(start, end, now, label));
    }

    /**
     * Overwrites the last-sent record with sentinel values so that the comparison in syncTo fails
     * and the current state is sent again, even when it has not changed.
     */
    public static void forceSyncTo(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        tag.m_128356_(SYNC_START, Long.MIN_VALUE);
        tag.m_128356_(SYNC_END, Long.MIN_VALUE);
        tag.m_128359_(SYNC_ID, "__force__");
        tag.m_128359_(SYNC_LABEL, "__force__");
        syncTo(player);
    }

    private static void clearCurrent(CompoundTag tag) {
        tag.m_128473_(CAST_ID);
        tag.m_128473_(CAST_LABEL);
        tag.m_128473_(CAST_START);
        tag.m_128473_(CAST_END);
    }
}
