// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level: entities by id and UUID, blocks in a map over flat ground (grass at GROUND_Y, dirt below, stone from
 * y=GROUND_Y-4 down to MIN_Y), block entities, game time.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, ResourceKey<Level> key) { return DataResult.success(ops.createString(key.m_135782_().toString())); }
    };
    public static final int GROUND_Y = 63, MIN_Y = -64, MAX_Y = 320;
    private static final Holder<Biome> PLAINS = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains")), new Biome());

    public final boolean f_46443_, isClientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private int maxPlacedY = GROUND_Y;
    protected long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.f_46443_ = this.isClientSide = clientSide; }

    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return gameTime; }
    public RandomSource m_213780_() { return f_46441_; }
    public MinecraftServer m_7654_() { return null; }
    public Scoreboard m_6188_() { return scoreboard; }
    public int m_5736_() { return GROUND_Y; }
    public int getSeaLevel() { return m_5736_(); }
    /**
     * The spawn point is fixed here; the host reads it from the level data.
     */
    public BlockPos m_220360_() { return new BlockPos(0, GROUND_Y + 1, 0); }
    /**
     * Every position is plains here.
     */
    public Holder<Biome> m_204166_(BlockPos pos) { return PLAINS; }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    /**
     * Sounds are dropped here; the host's server level sends them to nearby players.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- entities
    /** Adds the entity unless an EntityJoinLevelEvent listener cancels. */
    public boolean m_7967_(Entity e) {
        // Only the same instance under its id is refused; the host also refuses an entity whose
        // UUID is already present.
        if (entitiesById.get(e.m_19879_()) == e) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entitiesById.put(e.m_19879_(), e);
        entitiesByUuid.put(e.m_20148_(), e);
        return true;
    }
    public boolean addFreshEntity(Entity e) { return m_7967_(e); }
    public Entity m_6815_(int id) { Entity e = entitiesById.get(id); return e == null || e.m_213877_() ? null : e; }
    public Player m_46003_(UUID id) { return entitiesByUuid.get(id) instanceof Player p && !p.m_213877_() ? p : null; }
    public List<? extends Player> m_6907_() { List<Player> l = new ArrayList<>(); for (Entity e : entitiesById.values()) if (e instanceof Player p && !p.m_213877_()) l.add(p); return l; }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entitiesById.values()))
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    /** Without a filter: every entity but spectators. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> !e.m_5833_()); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }
    protected void purgeRemoved() {
        entitiesById.values().removeIf(Entity::m_213877_);
        entitiesByUuid.values().removeIf(Entity::m_213877_);
    }

    // ---- blocks
    private static BlockState ground(int y) {
        if (y > GROUND_Y || y < MIN_Y) return Blocks.f_50016_.m_49966_();
        return (y == GROUND_Y ? Blocks.f_50440_ : y >= GROUND_Y - 3 ? Blocks.f_50493_ : Blocks.f_50069_).m_49966_();
    }
    public BlockState m_8055_(BlockPos pos) { BlockState s = blocks.get(pos); return s != null ? s : ground(pos.m_123342_()); }
    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    public boolean m_46739_(BlockPos pos) { return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y; }
    /** Sets a block; a block entity is made for an EntityBlock and dropped when the block changes. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_46739_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        if (!state.m_60795_()) maxPlacedY = Math.max(maxPlacedY, pos.m_123342_());
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity be = blockEntities.remove(pos);
            if (be != null) be.m_7651_();
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity n = eb.m_142194_(pos, state);
                if (n != null) m_151523_(n);
            }
        } else {
            BlockEntity be = blockEntities.get(pos);
            if (be != null) be.m_155250_(state);
        }
        // Only bit 2 is honoured here; the host also updates neighbours for bit 1 and neighbour
        // shapes unless bit 16 is set, and runs onRemove and onPlace.
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags); // clients hear of the change
        return true;
    }
    /** Breaks the block (no item drops in the stand-in). */
    public boolean m_46961_(BlockPos pos, boolean drop) { return !m_8055_(pos).m_60795_() && m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public void m_151523_(BlockEntity be) { be.m_142339_(this); blockEntities.put(be.m_58899_(), be); }
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    /**
     * Every chunk counts as loaded here.
     */
    public boolean m_7232_(int chunkX, int chunkZ) { return true; }
    public boolean hasChunkAt(BlockPos pos) { return m_46805_(pos); }
    /** First y above the column's top block of the kind the heightmap counts; the bottom of the world where the chunk is not loaded. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        if (!m_7232_(x >> 4, z >> 4)) return MIN_Y;
        for (int y = maxPlacedY; y >= MIN_Y; y--) {
            BlockState s = m_8055_(new BlockPos(x, y, z));
            if (s.m_60795_()) continue;
            // Fluids never count here and solidity comes from the collision shape; the host's
            // MOTION_BLOCKING kinds also count any block holding fluid.
            boolean counts = switch (type) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> true;
                case MOTION_BLOCKING, OCEAN_FLOOR, OCEAN_FLOOR_WG -> !s.m_60812_(this, new BlockPos(x, y, z)).m_83281_();
                case MOTION_BLOCKING_NO_LEAVES -> !s.m_60812_(this, new BlockPos(x, y, z)).m_83281_() && !s.m_204336_(net.minecraft.tags.BlockTags.f_13035_);
            };
            if (counts) return y + 1;
        }
        return MIN_Y;
    }
    /** No block collision box in the area (entities are not counted here). */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only cells the box overlaps are read, so a shape rising from a lower cell, such as a
        // fence's, is missed; the host also checks edge cells for such shapes and the world
        // border.
        for (int x = Mth.m_14107_(box.minX); x <= Mth.m_14107_(box.maxX); x++)
            for (int y = Mth.m_14107_(box.minY); y <= Mth.m_14107_(box.maxY); y++)
                for (int z = Mth.m_14107_(box.minZ); z <= Mth.m_14107_(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = m_8055_(p);
                    if (s.m_60795_()) continue;
                    for (AABB b : s.m_60812_(this, p).m_83299_()) if (b.m_82386_(x, y, z).m_82381_(box)) return false;
                }
        return true;
    }
    /** Walks the voxels along the segment and returns the first shape hit, or a miss at the end point. */
    public BlockHitResult clip(ClipContext ctx) { return m_45547_(ctx); }
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.m_14107_(from.x), y = Mth.m_14107_(from.y), z = Mth.m_14107_(from.z);
        int ex = Mth.m_14107_(to.x), ey = Mth.m_14107_(to.y), ez = Mth.m_14107_(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.x - x) : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.y - y) : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.z - z) : from.z - z);
        for (int guard = 0; guard < 4096; guard++) {
            BlockHitResult hit = clipBlock(ctx, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
        }
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, nearest(d.x, d.y, d.z), BlockPos.m_274561_(to.x, to.y, to.z));
    }
    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState s = m_8055_(pos);
        if (s.m_60795_()) return null;
        // VISUAL uses the outline shape here and COLLIDER ignores the entity; the host uses the
        // visual shape and the entity's collision context.
        VoxelShape shape = ctx.block() == ClipContext.Block.COLLIDER ? s.m_60812_(this, pos) : s.m_60808_(this, pos);
        BlockHitResult best = null; double bestDist = Double.MAX_VALUE;
        for (AABB local : shape.m_83299_()) {
            AABB b = local.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<Vec3> p = b.m_82371_(from, to);
            if (p.isEmpty()) continue;
            double dist = p.get().m_82557_(from);
            if (dist < bestDist) { bestDist = dist; best = new BlockHitResult(p.get(), face(b, p.get(), from), pos, b.m_82390_(from)); }
        }
        return best;
    }
    private static Direction face(AABB b, Vec3 p, Vec3 from) {
        double e = 1.0E-7;
        if (Math.abs(p.x - b.minX) < e && from.x <= b.minX) return Direction.WEST;
        if (Math.abs(p.x - b.maxX) < e && from.x >= b.maxX) return Direction.EAST;
        if (Math.abs(p.y - b.minY) < e && from.y <= b.minY) return Direction.DOWN;
        if (Math.abs(p.y - b.maxY) < e && from.y >= b.maxY) return Direction.UP;
        if (Math.abs(p.z - b.minZ) < e && from.z <= b.minZ) return Direction.NORTH;
        if (Math.abs(p.z - b.maxZ) < e && from.z >= b.maxZ) return Direction.SOUTH;
        Vec3 d = from.m_82546_(p);
        return nearest(d.x, d.y, d.z);
    }
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
