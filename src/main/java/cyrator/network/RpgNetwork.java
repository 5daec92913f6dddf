/*
 * Creates the mod's one SimpleChannel, registers every packet on it with a numeric index, and
 * offers a guarded send to a single player. Server-to-client packets are registered first and
 * client-to-server ones after. Each has its direction pinned, so the channel refuses a packet
 * going the other way. A packet is known on the wire by its index, not its class, so both sides
 * must register the same classes in the same order. init must run before anything is sent, and
 * sendToClient drops messages until it has.
 */
package cyrator.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one packet channel. CHANNEL stays null until init() runs in the mod constructor.
 */
public class RpgNetwork {
    /**
     * Protocol string both sides announce. A peer reporting any other string is refused by the
     * equals checks in init, so changing it makes this build incompatible with peers still using
     * the old value.
     */
    private static final String PROTOCOL = "1";
    /**
     * Public and mutable so senders anywhere can reach it. It stays null until init assigns it,
     * which is why sendToClient checks it.
     */
    public static SimpleChannel CHANNEL;

    public static void init() {
        // The supplier gives the version this side reports. The two PROTOCOL::equals checks accept
        // a client or server only if it reports exactly the same string.
        CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("cyrator", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
        // Discriminator counter. Each registerMessage takes the current value and then increments
        // it, so VitalsSyncPacket gets 0. Inserting a packet in the middle shifts every later
        // index, which only works when both sides run the same list.
        int id = 0;
        // Server to client.
        CHANNEL.registerMessage(id++, VitalsSyncPacket.class, VitalsSyncPacket::encode, VitalsSyncPacket::decode, VitalsSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // GoldSyncPacket takes index 1. Each registration passes the class's static encode, decode
        // and handle, whose signatures match the ones in the packet classes.
        CHANNEL.registerMessage(id++, GoldSyncPacket.class, GoldSyncPacket::encode, GoldSyncPacket::decode, GoldSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RpgSyncPacket.class, RpgSyncPacket::encode, RpgSyncPacket::decode, RpgSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, StatSyncPacket.class, StatSyncPacket::encode, StatSyncPacket::decode, StatSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ClaritySyncPacket.class, ClaritySyncPacket::encode, ClaritySyncPacket::decode, ClaritySyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SalveSyncPacket.class, SalveSyncPacket::encode, SalveSyncPacket::decode, SalveSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TangoSyncPacket.class, TangoSyncPacket::encode, TangoSyncPacket::decode, TangoSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SoulRingSyncPacket.class, SoulRingSyncPacket::encode, SoulRingSyncPacket::decode, SoulRingSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PhaseBootsSyncPacket.class, PhaseBootsSyncPacket::encode, PhaseBootsSyncPacket::decode, PhaseBootsSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MomSyncPacket.class, MomSyncPacket::encode, MomSyncPacket::decode, MomSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, BucklerSyncPacket.class, BucklerSyncPacket::encode, BucklerSyncPacket::decode, BucklerSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GhostSyncPacket.class, GhostSyncPacket::encode, GhostSyncPacket::decode, GhostSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ShadowAmuletSyncPacket.class, ShadowAmuletSyncPacket::encode, ShadowAmuletSyncPacket::decode, ShadowAmuletSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, BuffStateSyncPacket.class, BuffStateSyncPacket::encode, BuffStateSyncPacket::decode, BuffStateSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CastBarSyncPacket.class, CastBarSyncPacket::encode, CastBarSyncPacket::decode, CastBarSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, HookCastSyncPacket.class, HookCastSyncPacket::encode, HookCastSyncPacket::decode, HookCastSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, HeroSkillSyncPacket.class, HeroSkillSyncPacket::encode, HeroSkillSyncPacket::decode, HeroSkillSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CustomInventorySyncPacket.class, CustomInventorySyncPacket::encode, CustomInventorySyncPacket::decode, CustomInventorySyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, DamageIndicatorPacket.class, DamageIndicatorPacket::encode, DamageIndicatorPacket::decode, DamageIndicatorPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MissIndicatorPacket.class, MissIndicatorPacket::encode, MissIndicatorPacket::decode, MissIndicatorPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, DominateSyncPacket.class, DominateSyncPacket::encode, DominateSyncPacket::decode, DominateSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, StunSyncPacket.class, StunSyncPacket::encode, StunSyncPacket::decode, StunSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, UpgradeItemQualityResultPacket.class, UpgradeItemQualityResultPacket::encode, UpgradeItemQualityResultPacket::decode, UpgradeItemQualityResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // RotStateSyncPacket is registered at index 23.
        CHANNEL.registerMessage(id++, RotStateSyncPacket.class, RotStateSyncPacket::encode, RotStateSyncPacket::decode, RotStateSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RotSilentHealthPacket.class, RotSilentHealthPacket::encode, RotSilentHealthPacket::decode, RotSilentHealthPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Last server-to-client packet, at index 25. id is never reset, so the client-to-server
        // packets go on from 26 with no gap.
        CHANNEL.registerMessage(id++, RotSilentHurtPacket.class, RotSilentHurtPacket::encode, RotSilentHurtPacket::decode, RotSilentHurtPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Client to server.
        CHANNEL.registerMessage(id++, CastHeroSkillPacket.class, CastHeroSkillPacket::encode, CastHeroSkillPacket::decode, CastHeroSkillPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Packets from here on are PLAY_TO_SERVER, so the channel accepts them only when they
        // arrive from a client.
        CHANNEL.registerMessage(id++, HeroSkillActionPacket.class, HeroSkillActionPacket::encode, HeroSkillActionPacket::decode, HeroSkillActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, ActiveHotbarUseNowPacket.class, ActiveHotbarUseNowPacket::encode, ActiveHotbarUseNowPacket::decode, ActiveHotbarUseNowPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, ActiveHotbarReleasePacket.class, ActiveHotbarReleasePacket::encode, ActiveHotbarReleasePacket::decode, ActiveHotbarReleasePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, ActiveHotbarSelectPacket.class, ActiveHotbarSelectPacket::encode, ActiveHotbarSelectPacket::decode, ActiveHotbarSelectPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CustomInventoryClickPacket.class, CustomInventoryClickPacket::encode, CustomInventoryClickPacket::decode, CustomInventoryClickPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CustomInventoryShiftMovePacket.class, CustomInventoryShiftMovePacket::encode, CustomInventoryShiftMovePacket::decode, CustomInventoryShiftMovePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TradeBuyPacket.class, TradeBuyPacket::encode, TradeBuyPacket::decode, TradeBuyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TradeSellPacket.class, TradeSellPacket::encode, TradeSellPacket::decode, TradeSellPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CraftItemPacket.class, CraftItemPacket::encode, CraftItemPacket::decode, CraftItemPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, InvocationActionPacket.class, InvocationActionPacket::encode, InvocationActionPacket::decode, InvocationActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Last registration, at index 37, making 38 packets in all. A new packet appended after
        // this one leaves every existing index unchanged.
        CHANNEL.registerMessage(id++, UpgradeItemQualityPacket.class, UpgradeItemQualityPacket::encode, UpgradeItemQualityPacket::decode, UpgradeItemQualityPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Does nothing before init() or while the player has no connection.
     */
    public static <MSG> void sendToClient(ServerPlayer player, MSG msg) {
        if (CHANNEL == null || player.f_8906_ == null) {
            return;
        }
        // PacketDistributor.PLAYER sends to this one player only. msg must be an instance of a
        // class registered in init, or the channel has no encoder for it.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
}
