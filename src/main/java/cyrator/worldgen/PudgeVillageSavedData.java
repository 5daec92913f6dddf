/*
 * Stores per-level progress for pudge-village generation and writes it to NBT. Villages are
 * recorded as generated, optionally with the pudge's block position, and may later be flagged
 * dead. A separate set remembers bucket coordinates already tried, and another holds spawn targets
 * still awaiting a pudge. Mutators call m_77762_ after a change, and the collection getters hand
 * out copies.
 */
package cyrator.worldgen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks villages and their pudge spawns. Chunk-keyed sets use the same X-high/Z-low packing.
 * attemptedVillageKeys is keyed by village bucket coordinates instead.
 */
public final class PudgeVillageSavedData extends SavedData {
    private static final String NAME = "d2w_pudge_village_gen";
    private final Set<Long> generatedVillageChunks = new HashSet<>();
    /**
     * A chunk enters this set only if it is already in generatedVillageChunks, and it leaves when
     * markGenerated is called with a pudge position.
     */
    private final Set<Long> deadVillageChunks = new HashSet<>();
    private final Set<Long> attemptedVillageKeys = new HashSet<>();
    /**
     * Uses the same packed chunk key as generatedVillageChunks; entries added through
     * markGenerated also go into that set.
     */
    private final Map<Long, BlockPos> generatedPudgePositions = new HashMap<>();
    private final Set<BlockPos> pendingPudgeTargets = new HashSet<>();

    public static PudgeVillageSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(PudgeVillageSavedData::load, PudgeVillageSavedData::new, NAME);
    }

    public boolean isGenerated(int chunkX, int chunkZ) {
        return this.generatedVillageChunks.contains(key(chunkX, chunkZ));
    }

    public void markGenerated(int chunkX, int chunkZ) {
        this.generatedVillageChunks.add(key(chunkX, chunkZ));
        m_77762_();
    }

    /**
     * Recording a pudge position revives a dead village by removing its chunk from the dead set;
     * the stored position is the result of m_7949_ on the given one.
     */
    public void markGenerated(int chunkX, int chunkZ, BlockPos pudgePos) {
        long key = key(chunkX, chunkZ);
        this.generatedVillageChunks.add(key);
        this.generatedPudgePositions.put(key, pudgePos.m_7949_());
        this.deadVillageChunks.remove(key);
        m_77762_();
    }

    public void markDead(int chunkX, int chunkZ) {
        long key = key(chunkX, chunkZ);
        // Chunks that were never generated are ignored, so isDead is true only for chunks in
        // generatedVillageChunks at the time they were marked.
        if (this.generatedVillageChunks.contains(key)) {
            this.deadVillageChunks.add(key);
            m_77762_();
        }
    }

    public boolean isDead(int chunkX, int chunkZ) {
        return this.deadVillageChunks.contains(key(chunkX, chunkZ));
    }

    public boolean isVillageAttempted(int villageBucketX, int villageBucketZ) {
        return this.attemptedVillageKeys.contains(key(villageBucketX, villageBucketZ));
    }

    public void markVillageAttempted(int villageBucketX, int villageBucketZ) {
        // m_77762_ runs only when the key is new, so a repeated attempt changes nothing.
        if (this.attemptedVillageKeys.add(key(villageBucketX, villageBucketZ))) {
            m_77762_();
        }
    }

    public BlockPos getGeneratedPudgePos(int chunkX, int chunkZ) {
        // Returns null for a chunk with no recorded position, including chunks marked through the
        // two-argument markGenerated.
        return this.generatedPudgePositions.get(key(chunkX, chunkZ));
    }

    public Collection<BlockPos> getGeneratedPudgePositions() {
        // A copy is returned so callers can iterate over it while this data keeps changing.
        return new ArrayList<>(this.generatedPudgePositions.values());
    }

    public void addPendingPudgeTarget(BlockPos spawnPos) {
        if (spawnPos == null) {
            return;
        }
        // The position is stored through m_7949_, so equal positions collapse into one target;
        // null is ignored.
        if (this.pendingPudgeTargets.add(spawnPos.m_7949_())) {
            m_77762_();
        }
    }

    public void removePendingPudgeTarget(BlockPos spawnPos) {
        if (spawnPos == null) {
            return;
        }
        // Removing a position that is not present changes nothing and skips m_77762_.
        if (this.pendingPudgeTargets.remove(spawnPos)) {
            m_77762_();
        }
    }

    public Collection<BlockPos> getPendingPudgeTargets() {
        return new ArrayList<>(this.pendingPudgeTargets);
    }

    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ ((long) chunkZ & 0xFFFFFFFFL);
    }

    public static PudgeVillageSavedData load(CompoundTag tag) {
        PudgeVillageSavedData data = new PudgeVillageSavedData();
        for (long key : tag.m_128467_("chunks")) {
            data.generatedVillageChunks.add(key);
        }
        for (long key : tag.m_128467_("dead_chunks")) {
            data.deadVillageChunks.add(key);
        }
        for (long key : tag.m_128467_("attempted_villages")) {
            data.attemptedVillageKeys.add(key);
        }
        // Type id 10 selects compound entries in the NBT list; each holds the packed chunk key as
        // a long, plus x, y and z ints.
        ListTag positions = tag.m_128437_("pudge_positions", 10);
        for (int i = 0; i < positions.size(); i++) {
            CompoundTag entry = positions.m_128728_(i);
            long key = entry.m_128454_("chunk");
            data.generatedPudgePositions.put(key, new BlockPos(entry.m_128451_("x"), entry.m_128451_("y"), entry.m_128451_("z")));
        }
        // Pending targets are stored as bare x, y, z compounds with no chunk key.
        ListTag pending = tag.m_128437_("pending_pudge_targets", 10);
        for (int i = 0; i < pending.size(); i++) {
            CompoundTag pos = pending.m_128728_(i);
            data.pendingPudgeTargets.add(new BlockPos(pos.m_128451_("x"), pos.m_128451_("y"), pos.m_128451_("z")));
        }
        return data;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        // Each set is flattened into a long array, with the shared index i reset before each copy;
        // order does not matter because load rebuilds sets.
        long[] chunks = new long[this.generatedVillageChunks.size()];
        int i = 0;
        for (long key : this.generatedVillageChunks) {
            chunks[i++] = key;
        }
        tag.m_128388_("chunks", chunks);

        long[] dead = new long[this.deadVillageChunks.size()];
        i = 0;
        for (long key : this.deadVillageChunks) {
            dead[i++] = key;
        }
        tag.m_128388_("dead_chunks", dead);

        long[] attempted = new long[this.attemptedVillageKeys.size()];
        i = 0;
        for (long key : this.attemptedVillageKeys) {
            attempted[i++] = key;
        }
        tag.m_128388_("attempted_villages", attempted);

        // Each position is saved together with its chunk key so that load can restore the map
        // entries exactly.
        ListTag positions = new ListTag();
        for (Map.Entry<Long, BlockPos> entry : this.generatedPudgePositions.entrySet()) {
            CompoundTag pos = new CompoundTag();
            BlockPos value = entry.getValue();
            pos.m_128356_("chunk", entry.getKey());
            pos.m_128405_("x", value.m_123341_());
            pos.m_128405_("y", value.m_123342_());
            pos.m_128405_("z", value.m_123343_());
            positions.add(pos);
        }
        tag.m_128365_("pudge_positions", positions);

        ListTag pending = new ListTag();
        for (BlockPos pos : this.pendingPudgeTargets) {
            CompoundTag encoded = new CompoundTag();
            encoded.m_128405_("x", pos.m_123341_());
            encoded.m_128405_("y", pos.m_123342_());
            encoded.m_128405_("z", pos.m_123343_());
            pending.add(encoded);
        }
        tag.m_128365_("pending_pudge_targets", pending);
        return tag;
    }
}
