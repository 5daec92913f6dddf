/*
 * Snapshots a player's hero skill state on the server and hands it to
 * ClientHeroSkillState.applySync on the client, which takes it in place of its local copy. syncTo
 * gathers unlocked skills, the five equipped slots, three upgrade levels and four sphere counts
 * from HeroSkillData and sends them to that player alone. The layout is a count-prefixed list of
 * unlocked skills followed by fixed-length blocks, so encode and decode must keep the same order
 * and the same lengths of 5 and 4.
 */
package cyrator.network;

import cyrator.client.ClientHeroSkillState;
import cyrator.rpg.HeroSkillData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class HeroSkillSyncPacket {
    private final List<Integer> unlocked;
    /**
     * Must hold at least 5 entries; encode sends exactly indexes 0 to 4.
     */
    private final int[] equipped;
    private final int meatHookUpgradeLevel;
    private final int meatHookCatchLevel;
    private final int rotUpgradeLevel;
    /**
     * Must hold at least 4 entries; encode sends exactly indexes 0 to 3.
     */
    private final long[] sphereCounts;

    public HeroSkillSyncPacket(List<Integer> unlocked,
                               int[] equipped,
                               int meatHookUpgradeLevel,
                               int meatHookCatchLevel,
                               int rotUpgradeLevel,
                               long[] sphereCounts) {
        this.unlocked = unlocked;
        this.equipped = equipped;
        this.meatHookUpgradeLevel = meatHookUpgradeLevel;
        this.meatHookCatchLevel = meatHookCatchLevel;
        this.rotUpgradeLevel = rotUpgradeLevel;
        this.sphereCounts = sphereCounts;
    }

    public static void encode(HeroSkillSyncPacket pkt, FriendlyByteBuf buf) {
        // The size goes first so decode knows how many entries follow; an empty list is sent as a
        // lone count of 0.
        buf.m_130130_(pkt.unlocked.size());
        for (int v : pkt.unlocked) buf.m_130130_(v);
        for (int i = 0; i < 5; i++) buf.m_130130_(pkt.equipped[i]);
        buf.m_130130_(pkt.meatHookUpgradeLevel);
        buf.m_130130_(pkt.meatHookCatchLevel);
        buf.m_130130_(pkt.rotUpgradeLevel);
        for (int i = 0; i < 4; i++) buf.m_130103_(pkt.sphereCounts[i]);
    }

    public static HeroSkillSyncPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        ArrayList<Integer> unlocked = new ArrayList<>(n);
        for (int i = 0; i < n; i++) unlocked.add(buf.m_130242_());
        int[] equipped = new int[5];
        for (int i = 0; i < 5; i++) equipped[i] = buf.m_130242_();
        int meatHookUpgradeLevel = buf.m_130242_();
        int meatHookCatchLevel = buf.m_130242_();
        int rotUpgradeLevel = buf.m_130242_();
        long[] sphereCounts = new long[4];
        // The sphere counts are longs, read with the call that pairs with their write in encode,
        // after all the int fields.
        for (int i = 0; i < 4; i++) sphereCounts[i] = buf.m_130258_();
        return new HeroSkillSyncPacket(unlocked, equipped, meatHookUpgradeLevel, meatHookCatchLevel, rotUpgradeLevel, sphereCounts);
    }

    public static void handle(HeroSkillSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Applied on the client's main thread; the decoded list and arrays are passed on as they
        // are.
        ctx.get().enqueueWork(() -> ClientHeroSkillState.applySync(
                pkt.unlocked,
                pkt.equipped,
                pkt.meatHookUpgradeLevel,
                pkt.meatHookCatchLevel,
                pkt.rotUpgradeLevel,
                pkt.sphereCounts));
        ctx.get().setPacketHandled(true);
    }

    public static void syncTo(ServerPlayer p) {
        // Skips quietly when the channel, the player or the player's connection field is null; the
        // client then keeps its old state until a later sync.
        if (RpgNetwork.CHANNEL == null || p == null || p.f_8906_ == null) return;
        HeroSkillSyncPacket pkt = new HeroSkillSyncPacket(
                HeroSkillData.getUnlocked(p),
                HeroSkillData.getEquippedAll(p),
                HeroSkillData.getMeatHookUpgradeLevel(p),
                HeroSkillData.getMeatHookCatchLevel(p),
                HeroSkillData.getRotUpgradeLevel(p),
                HeroSkillData.getAllSphereCounts(p));
        // Goes straight to this player's connection, so no other client receives this state.
        RpgNetwork.CHANNEL.sendTo(pkt, p.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }
}
