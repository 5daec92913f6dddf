/*
 * Client request to cast a hero skill. encode sends slot and skillId, and handle passes them to
 * HeroSkillServer.castFromHotkey on the server work queue. A packet with no sending player is
 * marked handled and dropped. The packet itself checks no ranges.
 */
package cyrator.network;

import cyrator.rpg.HeroSkillServer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CastHeroSkillPacket {
    private final int slot;
    private final int skillId;

    public CastHeroSkillPacket(int slot, int skillId) {
        this.slot = slot;
        this.skillId = skillId;
    }

    public static void encode(CastHeroSkillPacket pkt, FriendlyByteBuf buf) {
        // slot goes before skillId; decode's arguments are evaluated left to right, so the first
        // read becomes slot.
        buf.m_130130_(pkt.slot);
        buf.m_130130_(pkt.skillId);
    }

    public static CastHeroSkillPacket decode(FriendlyByteBuf buf) {
        return new CastHeroSkillPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(CastHeroSkillPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> HeroSkillServer.castFromHotkey(player, pkt.slot, pkt.skillId));
        ctx.get().setPacketHandled(true);
    }
}
