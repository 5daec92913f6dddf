// Plain stand-in of the host API for cyrator.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundCooldownPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_; // server
    public ServerGamePacketListenerImpl f_8906_; // connection
    public ServerGamePacketListenerImpl connection;
    private float lastSentHealth = -1.0E8F;
    private int lastSentFood = -99999999;
    private boolean lastFoodSaturationZero = true;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    /** A cooldown started on the server is sent to the player's client. */
    @Override protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns() {
            @Override protected void onCooldownStarted(Item item, int ticks) {
                if (f_8906_ != null) f_8906_.m_9829_(new ClientboundCooldownPacket(item, ticks));
            }
        };
    }

    @Override public MinecraftServer m_20194_() { return f_8924_; }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }

    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public BlockPos m_8961_() { return respawnPosition; }
    /**
     * Keeps only the level and position; the angle and forced flag are dropped, which the game
     * stores with the respawn point.
     */
    public void m_9158_(ResourceKey<Level> dim, BlockPos pos, float angle, boolean forced, boolean message) { respawnDimension = dim; respawnPosition = pos; }

    /** Moves the player to (x, y, z) in the given level, changing level when it differs. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // A level change sends the client no packet here; the game sends a respawn packet for the
        // new level.
        if (level != m_9236_()) {
            ServerLevel old = m_284548_();
            old.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(level);
            m_146912_();
            m_7678_(x, y, z, yRot, xRot);
            level.m_8834_(this);
        } else {
            m_7678_(x, y, z, yRot, xRot);
            if (f_8906_ != null) f_8906_.m_9774_(x, y, z, yRot, xRot);
        }
    }
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) { m_8999_(level, x, y, z, yRot, xRot); }

    /** On respawn: only Forge's persisted player data (and the respawn point) carries over. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        // keepEverything is ignored; in the game it keeps inventory, health and experience from
        // the old player.
        CompoundTag oldData = old.getPersistentData();
        if (oldData.m_128441_("PlayerPersisted")) getPersistentData().m_128365_("PlayerPersisted", oldData.m_128469_("PlayerPersisted").m_6426_());
        respawnDimension = old.respawnDimension;
        respawnPosition = old.respawnPosition;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float health = m_21223_();
        int food = m_36324_().m_38702_();
        boolean satZero = m_36324_().m_38722_() == 0.0F;
        if (health != lastSentHealth || food != lastSentFood || satZero != lastFoodSaturationZero) {
            lastSentHealth = health;
            lastSentFood = food;
            lastFoodSaturationZero = satZero;
            if (f_8906_ != null) f_8906_.m_9829_(new ClientboundSetHealthPacket(health, food, m_36324_().m_38722_()));
        }
    }
}
