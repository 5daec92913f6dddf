// Plain stand-in of the host API for cyrator.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Chunks kept loaded around each player, in chunks. */
    public static final int LOAD_RADIUS = 5;
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) { super(dimension, false); this.server = server; this.seed = seed; }
    public ServerLevel m_6018_() { return this; }
    @Override public MinecraftServer m_7654_() { return server; }
    public MinecraftServer getServer() { return server; }
    public long m_7328_() { return seed; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public StructureTemplateManager m_215082_() { return server.m_236738_(); }
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); }
    public Entity m_8791_(UUID id) { Entity e = entitiesByUuid.get(id); return e == null || e.m_213877_() ? null : e; }
    public Entity getEntity(UUID id) { return m_8791_(id); }
    public List<ServerPlayer> players() { return m_6907_(); }
    /** The flat stand-in world has no villages or other generated structures. */
    public boolean m_8802_(BlockPos pos) { return false; }
    /**
     * Always null with no search, where the game searches the tagged structures around the start
     * position.
     */
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) { return null; }
    /** Particles are not drawn; returns how many players were near enough to be sent them (32 blocks). */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32 * 32) n++;
        return n;
    }
    /** Sends the block entity's update packet (if it has one) to the players of this level. */
    @Override public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = m_7702_(pos);
        Packet<?> packet = be == null ? null : be.m_58483_();
        // The game sends nothing for a block entity whose update packet is null; here such a block
        // entity still gets a data packet with its update tag.
        if (packet == null && be != null) packet = ClientboundBlockEntityDataPacket.m_195640_(be); // the block update: clients make the block entity too
        // Sent at once to every player of the level that has a connection, where the game sends
        // only to players tracking the chunk.
        if (packet != null) for (ServerPlayer p : m_6907_()) if (p.f_8906_ != null) p.f_8906_.m_9829_(packet);
    }
    /** Adds a joining player (EntityJoinLevelEvent through addFreshEntity). */
    public void m_8834_(ServerPlayer player) { m_7967_(player); }
    /** Takes the player out of this level at once (dimension change, logout). */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { entitiesById.remove(player.m_19879_(), player); entitiesByUuid.remove(player.m_20148_(), player); }

    // ---- chunks: loaded around players; loading posts ChunkEvent.Load
    @Override public boolean m_7232_(int x, int z) { return chunks.containsKey(ChunkPos.m_45589_(x, z)); }
    public LevelChunk m_6325_(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk c = chunks.get(key);
        if (c == null) {
            c = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, c);
            // Every first load is posted as a new chunk because chunks are only made in memory.
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(c, true));
        }
        return c;
    }

    /** One game tick: time, chunks around players, entity ticks, block entity tickers. */
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime++; dayTime++;
        for (ServerPlayer p : m_6907_()) {
            int cx = p.m_146902_().f_45578_, cz = p.m_146902_().f_45579_;
            // Chunks within five of each player are made and none is ever unloaded; the game
            // unloads chunks that no player keeps loaded.
            for (int dx = -LOAD_RADIUS; dx <= LOAD_RADIUS; dx++) for (int dz = -LOAD_RADIUS; dz <= LOAD_RADIUS; dz++) m_6325_(cx + dx, cz + dz);
        }
        for (Entity e : new ArrayList<>(entitiesById.values())) if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        purgeRemoved();
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_() || !(be.m_58900_().m_60734_() instanceof EntityBlock eb)) continue;
            tickOne(eb, be);
        }
    }
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(EntityBlock eb, T be) {
        BlockEntityTicker<T> ticker = eb.m_142354_(this, be.m_58900_(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), be.m_58900_(), be);
    }
}
