/*
 * Drives merchant-house generation in one dimension in two stages: chunk loads filter candidates
 * into MerchantHouseQueue, and the end of each server tick drains a bounded number of them into
 * MerchantHousePlacer. A candidate must sit on the grid, win a seed-stable roll, lie in a
 * spawnable biome and be absent from MerchantHouseSavedData. Successes are recorded there, while
 * failures and unloaded chunks go back into the queue.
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
public final class MerchantHouseWorldgenEvents {
    private MerchantHouseWorldgenEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        LevelAccessor levelAccessor = event.getLevel();
        // Non-server levels stop here, and only the Level.f_46428_ dimension continues.
        if (!(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != Level.f_46428_) {
            return;
        }

        ChunkPos chunk = event.getChunk().m_7697_();
        if (!passesGridAndChance(level, chunk)) {
            return;
        }

        // The biome is sampled at a single position of the chunk, at the level's m_5736_ height,
        // not across the house footprint.
        BlockPos worldPos = new BlockPos(chunk.m_151390_(), level.m_5736_(), chunk.m_151393_());
        if (!level.m_204166_(worldPos).m_203656_(MerchantHouseConfig.SPAWNABLE_BIOMES)) {
            return;
        }

        MerchantHouseSavedData saved = MerchantHouseSavedData.get(level);
        // A chunk can load many times; the saved set stops re-queueing after a success, and the
        // queue drops duplicates while the chunk is pending.
        if (saved.isGenerated(chunk.f_45578_, chunk.f_45579_)) {
            return;
        }

        MerchantHouseQueue.enqueue(chunk);
        CyraTor.LOGGER.debug("[D2W] MerchantHouse enqueue chunk {} {}", chunk.f_45578_, chunk.f_45579_);
    }

    // Queued chunks belong to the world that loaded them, so they are dropped when it closes.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        MerchantHouseQueue.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        ServerLevel level = server.m_129880_(Level.f_46428_);
        if (level == null) {
            return;
        }

        MerchantHouseSavedData saved = MerchantHouseSavedData.get(level);
        // The post-decrement limits the loop to MAX_PLACES_PER_TICK passes: with 2, it runs for 2
        // and 1, then stops at 0.
        int budget = MerchantHouseConfig.MAX_PLACES_PER_TICK;
        while (budget-- > 0 && !MerchantHouseQueue.isEmpty()) {
            ChunkPos chunk = MerchantHouseQueue.poll();
            if (chunk == null) {
                break;
            }
            // A chunk that is not loaded goes to the back of the queue and still uses one unit of
            // budget.
            if (!level.m_7232_(chunk.f_45578_, chunk.f_45579_)) {
                MerchantHouseQueue.enqueue(chunk);
                continue;
            }
            // Chunks generated since they were queued are dropped without being re-queued.
            if (saved.isGenerated(chunk.f_45578_, chunk.f_45579_)) {
                continue;
            }

            boolean success = MerchantHousePlacer.tryPlace(level, chunk);
            if (success) {
                saved.markGenerated(chunk.f_45578_, chunk.f_45579_);
                CyraTor.LOGGER.info("[D2W] MerchantHouse placed in chunk {} {}", chunk.f_45578_, chunk.f_45579_);
            } else {
                // Any false result from tryPlace, including a missing template or an unloaded
                // corner, re-queues the chunk for a later pass.
                MerchantHouseQueue.enqueue(chunk);
            }
        }
    }

    // Only chunks on an 8x8 grid qualify, then a seed-derived 1-in-4 roll decides
    private static boolean passesGridAndChance(ServerLevel level, ChunkPos chunk) {
        // floorMod keeps negative chunk coordinates on the same grid: with GRID_CHUNK 8, chunk -8
        // gives 0 while -3 gives 5.
        int gridX = Math.floorMod(chunk.f_45578_, MerchantHouseConfig.GRID_CHUNK);
        int gridZ = Math.floorMod(chunk.f_45579_, MerchantHouseConfig.GRID_CHUNK);
        if (gridX != 0 || gridZ != 0) {
            return false;
        }

        long seed = level.m_7328_();
        // Mixing the world seed with each coordinate times a fixed multiplier, then seeding a
        // fresh Random, makes the roll give the same answer for the same chunk and seed however
        // often it loads.
        long hash = seed ^ ((long) chunk.f_45578_ * 341873128712L) ^ ((long) chunk.f_45579_ * 132897987541L);
        Random random = new Random(hash);
        return random.nextInt(MerchantHouseConfig.CHANCE_DENOM) == 0;
    }
}
