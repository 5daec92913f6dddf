/*
 * Persists which chunks already received a merchant house, so the check survives restarts. get
 * returns the instance stored under NAME, or creates an empty one. Chunk coordinates are packed
 * into one long per chunk, kept in a set and written to NBT as a long array under "chunks".
 */
package cyrator.worldgen;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class MerchantHouseSavedData extends SavedData {
    private static final String NAME = "d2w_merchant_house_gen";
    private final Set<Long> generatedChunks = new HashSet<>();

    public static MerchantHouseSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(MerchantHouseSavedData::load, MerchantHouseSavedData::new, NAME);
    }

    public boolean isGenerated(int chunkX, int chunkZ) {
        return this.generatedChunks.contains(key(chunkX, chunkZ));
    }

    /**
     * A duplicate mark leaves the set unchanged but still calls m_77762_.
     */
    public void markGenerated(int chunkX, int chunkZ) {
        this.generatedChunks.add(key(chunkX, chunkZ));
        m_77762_();
    }

    private static long key(int chunkX, int chunkZ) {
        // Masking Z stops a negative Z from sign-extending into the X half: key(1, -1) is
        // 0x1FFFFFFFF, whereas an unmasked -1 would give 0xFFFFFFFEFFFFFFFF.
        return ((long) chunkX << 32) ^ ((long) chunkZ & 0xFFFFFFFFL);
    }

    public static MerchantHouseSavedData load(CompoundTag tag) {
        MerchantHouseSavedData data = new MerchantHouseSavedData();
        for (long key : tag.m_128467_("chunks")) {
            data.generatedChunks.add(key);
        }
        return data;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        // The array is sized to the set and filled in the set's iteration order, which does not
        // matter because load puts the keys back into a set.
        long[] chunks = new long[this.generatedChunks.size()];
        int i = 0;
        for (long key : this.generatedChunks) {
            chunks[i++] = key;
        }
        tag.m_128388_("chunks", chunks);
        return tag;
    }
}
