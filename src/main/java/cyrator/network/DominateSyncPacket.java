/*
 * Sends an entity id with an optional owner UUID. On the client, handle writes the UUID into the
 * entity's persistent data under DOM_OWNER, or removes that key when the owner is null. A message
 * is dropped if the client has no level or does not know the entity.
 */
package cyrator.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

// Syncs the dominate owner UUID of an entity to clients
public class DominateSyncPacket {
    private final int entityId;
    private final UUID ownerId; // null if none

    public DominateSyncPacket(int entityId, UUID ownerId) {
        this.entityId = entityId;
        this.ownerId = ownerId;
    }

    public static void encode(DominateSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // The presence flag stands in for a null UUID, so decode reads a UUID only when the flag
        // is true and otherwise leaves the owner null.
        buf.writeBoolean(msg.ownerId != null);
        if (msg.ownerId != null) {
            buf.m_130077_(msg.ownerId);
        }
    }

    public static DominateSyncPacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        UUID owner = null;
        if (buf.readBoolean()) {
            owner = buf.m_130259_();
        }
        return new DominateSyncPacket(id, owner);
    }

    /**
     * Because a null ownerId removes this key, the entity's client data holds either the latest
     * owner sent or no entry at all.
     */
    private static final String DOM_OWNER = "d2w_dom_owner";

    public static void handle(DominateSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            if (level == null)
                return;
            Entity e = level.m_6815_(msg.entityId);
            if (e == null)
                return;

            if (msg.ownerId != null) {
                e.getPersistentData().m_128362_(DOM_OWNER, msg.ownerId);
            } else {
                e.getPersistentData().m_128473_(DOM_OWNER);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
