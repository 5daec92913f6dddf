/*
 * Tells the client to show a miss marker over an entity, sent as just its id. On the client's main
 * thread the id is looked up in the current level, and DamageNumberRenderer.addMissNumber runs
 * only for a living entity.
 */
package cyrator.network;

import cyrator.client.DamageNumberRenderer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

public class MissIndicatorPacket {
    private final int entityId;

    public MissIndicatorPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(MissIndicatorPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
    }

    public static MissIndicatorPacket decode(FriendlyByteBuf buf) {
        return new MissIndicatorPacket(buf.m_130242_());
    }

    public static void handle(MissIndicatorPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // With no client level loaded the packet is dropped.
            if (Minecraft.m_91087_().f_91073_ == null) return;
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            Entity entity = level.m_6815_(msg.entityId);
            // An id that resolves to no entity or to a non-living one shows nothing.
            if (entity instanceof LivingEntity living) {
                DamageNumberRenderer.addMissNumber(living);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
