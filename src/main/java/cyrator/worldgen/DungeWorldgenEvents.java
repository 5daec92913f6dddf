/*
 * Finds dungeon sites on chunk load and places them later on server ticks. Loaded chunks in one
 * fixed dimension that lie on the grid, pass the seeded chance roll, match the biome tag and are
 * not yet generated get enqueued in DungeQueue. The end-of-tick handler polls the queue within a
 * placement budget. Successful placements are recorded in DungeSavedData, and chunks not ready or
 * failed go back to the tail of the queue.
 */
package cyrator.worldgen;

import cyrator.CyraTor;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "cyrator", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DungeWorldgenEvents {
    private DungeWorldgenEvents() {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        LevelAccessor levelAccessor = event.getLevel();
        if (!(levelAccessor instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46428_) return;

        ChunkPos cp = event.getChunk().m_7697_();
        if (!passesGridAndChance(level, cp)) return;

        // The biome is sampled at the chunk's reference block, at a Y taken from the level.
        BlockPos center = new BlockPos(cp.m_151390_(), level.m_5736_(), cp.m_151393_());
        if (!level.m_204166_(center).m_203656_(DungeConfig.SPAWNABLE_BIOMES)) return;

        DungeSavedData saved = DungeSavedData.get(level);
        if (saved.isGenerated(cp.f_45578_, cp.f_45579_)) return;

        DungeQueue.enqueue(cp);
        CyraTor.LOGGER.debug("[D2W] Dunge enqueue chunk {} {}", cp.f_45578_, cp.f_45579_);
    }

    // Queued chunks belong to the world that loaded them, so they are dropped when it closes.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DungeQueue.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        ServerLevel level = server.m_129880_(Level.f_46428_);
        if (level == null) return;

        DungeSavedData saved = DungeSavedData.get(level);

        int budget = DungeConfig.MAX_PLACES_PER_TICK;
        // The post-decrement in the condition spends budget on every poll, including re-queued and
        // skipped chunks, so with a budget of 1 only one chunk is examined per tick.
        while (budget-- > 0 && !DungeQueue.isEmpty()) {
            ChunkPos cp = DungeQueue.poll();
            if (cp == null) break;

            if (!level.m_7232_(cp.f_45578_, cp.f_45579_)) {
                DungeQueue.enqueue(cp);
                continue;
            }

            // The saved check is repeated here because a chunk may have been placed after it was
            // enqueued.
            if (saved.isGenerated(cp.f_45578_, cp.f_45579_)) continue;

            boolean placed = DungePlacer.tryPlace(level, cp);
            if (placed) {
                saved.markGenerated(cp.f_45578_, cp.f_45579_);
                CyraTor.LOGGER.info("[D2W] Dunge placed in chunk {} {}", cp.f_45578_, cp.f_45579_);
            } else {
                // A failed placement goes to the back of the queue, so other chunks get their turn
                // before it is retried.
                DungeQueue.enqueue(cp);
            }
        }
    }

    private static boolean passesGridAndChance(ServerLevel level, ChunkPos cp) {
        if (Math.floorMod(cp.f_45578_, DungeConfig.GRID_CHUNK) != 0) return false;
        if (Math.floorMod(cp.f_45579_, DungeConfig.GRID_CHUNK) != 0) return false;

        long seed = level.m_7328_();
        // The seed mix depends only on the world seed and chunk coordinates, so reloading the same
        // chunk gives the same roll. The int coordinates are promoted to long before multiplying.
        long mix = seed ^ (cp.f_45578_ * 341873128712L) ^ (cp.f_45579_ * 132897987541L);
        Random r = new Random(mix);
        return r.nextInt(DungeConfig.CHANCE_DENOM) == 0;
    }
}
