/*
 * Tells the client to show a floating damage number over an entity, passing the crit, magic and
 * pure flags unchanged to DamageNumberRenderer. encode and decode share one field order, and the
 * client looks up the entity by id in its current level.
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

public class DamageIndicatorPacket {
    private final int entityId;
    private final float amount;
    private final boolean crit;
    private final boolean magic;
    private final boolean pure;

    public DamageIndicatorPacket(int entityId, float amount, boolean crit, boolean magic, boolean pure) {
        this.entityId = entityId;
        this.amount = amount;
        this.crit = crit;
        this.magic = magic;
        this.pure = pure;
    }

    /**
     * Fields are written in constructor order, and decode depends on that exact order for its
     * positional arguments.
     */
    public static void encode(DamageIndicatorPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeFloat(msg.amount);
        buf.writeBoolean(msg.crit);
        buf.writeBoolean(msg.magic);
        buf.writeBoolean(msg.pure);
    }

    public static DamageIndicatorPacket decode(FriendlyByteBuf buf) {
        return new DamageIndicatorPacket(
                buf.m_130242_(),
                buf.readFloat(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean());
    }

    public static void handle(DamageIndicatorPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // With no client level the message is dropped. An id that finds no entity, or one that is
        // not a LivingEntity, draws no number either, because the instanceof test fails.
        ctx.get().enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            Entity entity = level.m_6815_(msg.entityId);
            if (entity instanceof LivingEntity living) {
                DamageNumberRenderer.addDamageNumber(living, msg.amount, msg.crit, msg.magic, msg.pure);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
