/*
 * Turns a compass used on a lodestone into one that points at a Pudge target, and handles the
 * follow-up search. On a right-click, one compass is attuned and aimed at the nearest live Pudge
 * or generated Pudge position from the saved data; if there is none, a job is queued in
 * SEARCH_JOBS. The player tick then scans village grid cells around the job's origin until a
 * village passes the Pudge spawn chance. The tooltip reports the distance or the searching state.
 * The compass and its job are tied by a UUID in the compass NBT. Because isDisabled returns true,
 * the interact and tooltip handlers do nothing, and the tick handler drops jobs and strips the
 * attunement tags.
 */
package cyrator.rpg;

import com.mojang.logging.LogUtils;

import cyrator.entity.PudgeEntity;
import cyrator.worldgen.PudgeVillageSavedData;
import cyrator.worldgen.PudgeVillageSpawnEvents;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "cyrator", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CompassHeroEnchantEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String TAG_PUDGE_FINDER = "d2w_pudge_finder";
    private static final String TAG_PUDGE_FINDER_ID = "d2w_pudge_finder_id";
    private static final String TAG_PUDGE_SEARCHING = "d2w_pudge_searching";

    /**
     * Levels charged per attunement, unless the player is in creative. Checked before attuning and
     * again when a queued search finds its target.
     */
    private static final int ENCHANT_COST_LEVELS = 15;
    private static final int SEARCH_RADIUS_CHUNKS = 512;
    /**
     * The same radius as SEARCH_RADIUS_CHUNKS in blocks (512 * 16). Also limits the live-entity
     * scan box and the village distance from the job origin.
     */
    private static final int SEARCH_RADIUS_BLOCKS = 8192;
    private static final int SAFE_LOCATE_RADIUS_CHUNKS = 12;
    /**
     * The search grid's cell size in chunks. Each cell launches one structure lookup of
     * SAFE_LOCATE_RADIUS_CHUNKS around its centre.
     */
    private static final int SAFE_LOCATE_GRID_CHUNKS = 16;
    /**
     * Cells scanned on each run of tickSearchJob, which runs every fifth player tick. At 20 ticks
     * per second that is up to 8 cells a second.
     */
    private static final int SAFE_LOCATES_PER_TICK = 2;
    /**
     * Holds at most one job per player UUID. startFutureSearch replaces any earlier job, and every
     * end of a job removes its entry. It is only touched from these server-side handlers.
     */
    private static final Map<UUID, CompassSearchJob> SEARCH_JOBS = new HashMap<>();

    private CompassHeroEnchantEvents() {
    }

    /**
     * Returns true, so every handler here takes its disabled path.
     */
    private static boolean isDisabled() {
        return true;
    }

    @SubscribeEvent
    public static void onCompassEnchant(PlayerInteractEvent.RightClickBlock event) {
        if (isDisabled()) {
            return;
        }
        // Forge fires this event once per hand. The main-hand filter keeps a single click from
        // attuning twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getLevel().isClientSide) {
            return;
        }
        if (!event.getLevel().getBlockState(event.getPos()).is(Blocks.LODESTONE)) {
            return;
        }

        Player player = event.getEntity();
        ItemStack stack = player.getItemInHand(event.getHand());
        if (!stack.is(Items.COMPASS)) {
            return;
        }

        CompoundTag tag = stack.getOrCreateTag();
        // The compass is already attuned. If it has no lodestone position it is searched again at
        // no XP cost. If it already has a target, only a message is shown. Either way the vanilla
        // lodestone interaction is cancelled.
        if (tag.getBoolean(TAG_PUDGE_FINDER)) {
            if (player instanceof ServerPlayer serverPlayer) {
                if (!tag.contains("LodestonePos", Tag.TAG_COMPOUND)) {
                    if (setExistingTarget(stack, serverPlayer)) {
                        serverPlayer.displayClientMessage(Component.literal("Compass target updated once"), true);
                    } else {
                        startFutureSearch(stack, serverPlayer);
                        serverPlayer.displayClientMessage(Component.literal("Pudge search started"), true);
                    }
                } else {
                    serverPlayer.displayClientMessage(Component.literal("Compass is already attuned to Pudge"), true);
                }
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }

        // The level check comes before any NBT change, so a poor player's compass stays untouched.
        // Creative players skip both the check and the later charge.
        if (!player.isCreative() && player.experienceLevel < ENCHANT_COST_LEVELS) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.displayClientMessage(Component.literal("Need 15 levels to attune this compass"), true);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // Only one compass of a stack is attuned. The copy keeps any other NBT the stack carried.
        ItemStack attuned = stack.copy();
        attuned.setCount(1);
        if (player instanceof ServerPlayer serverPlayer) {
            attuneCompass(attuned);
            // Levels are taken only when a target is written right away. The search path charges
            // later, in tickSearchJob, when its target is found.
            boolean targetFound = setExistingTarget(attuned, serverPlayer);
            if (targetFound && !player.isCreative()) {
                player.giveExperienceLevels(-ENCHANT_COST_LEVELS);
            }
            if (!targetFound) {
                startFutureSearch(attuned, serverPlayer);
            }
        }

        // A single compass is swapped in place. For a larger stack one item is removed and the
        // attuned copy goes to the inventory, or is dropped at the player's feet if the inventory
        // is full.
        if (stack.getCount() == 1) {
            player.setItemInHand(event.getHand(), attuned);
        } else {
            stack.shrink(1);
            if (!player.getInventory().add(attuned)) {
                player.drop(attuned, false);
            }
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The searching flag is only present if startFutureSearch ran, so it chooses between
            // the two messages.
            String message = attuned.getOrCreateTag().getBoolean(TAG_PUDGE_SEARCHING)
                    ? "Pudge search started"
                    : "Compass attuned: now tracking nearest Pudge";
            serverPlayer.displayClientMessage(Component.literal(message), true);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires on both sides and in both phases. Work happens once per tick, on
        // the server, in the END phase.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (isDisabled()) {
            SEARCH_JOBS.remove(player.getUUID());
            // While disabled, about once a second (every 20 ticks) every compass carried in the
            // main inventory or offhand is scrubbed of attunement data.
            if (player.tickCount % 20 == 0) {
                clearDisabledCompassData(player);
            }
            return;
        }
        CompassSearchJob job = SEARCH_JOBS.get(player.getUUID());
        if (job != null) {
            tickSearchJob(player, job);
        }
    }

    @SubscribeEvent
    public static void onCompassTooltip(ItemTooltipEvent event) {
        if (isDisabled()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        CompoundTag tag = stack.getTag();
        // The distance line needs the finder flag plus a LodestonePos written by
        // updateTrackedCompass. A compass still searching falls through to the yellow status line.
        if (stack.is(Items.COMPASS) && tag != null && tag.getBoolean(TAG_PUDGE_FINDER) && tag.contains("LodestonePos", Tag.TAG_COMPOUND)) {
            Player player = event.getEntity();
            if (player == null) {
                return;
            }
            BlockPos target = NbtUtils.readBlockPos((CompoundTag) tag.get("LodestonePos"));
            // The straight-line distance from the player's block to the target, rounded. A target
            // 30 blocks east and 40 blocks south shows 50.
            int distance = (int) Math.round(Math.sqrt(player.blockPosition().distSqr(target)));
            event.getToolTip().add(Component.literal("До цели: " + distance + " блоков").withStyle(ChatFormatting.AQUA));
        } else if (stack.is(Items.COMPASS) && tag != null && tag.getBoolean(TAG_PUDGE_SEARCHING)) {
            event.getToolTip().add(Component.literal("Searching for Pudge...").withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Returns the closest candidate by squared distance, or null. Live Pudges in the scan box are
     * checked first, then each generated position from the saved data.
     */
    private static BlockPos findNearestPudgeTarget(ServerLevel level, ServerPlayer player) {
        PudgeVillageSavedData saved = PudgeVillageSavedData.get(level);
        BlockPos playerPos = player.blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;

        // The box is the player's bounding box grown by 8192 blocks on every side. Only entities
        // in loaded chunks are returned.
        for (PudgeEntity pudge : level.getEntitiesOfClass(PudgeEntity.class, player.getBoundingBox().inflate(SEARCH_RADIUS_BLOCKS))) {
            if (!pudge.isAlive()) {
                continue;
            }
            double dist = player.distanceToSqr(pudge);
            if (dist < bestDist) {
                bestDist = dist;
                best = pudge.blockPosition();
            }
        }

        for (BlockPos generated : saved.getGeneratedPudgePositions()) {
            if (generated == null) {
                continue;
            }
            // A generated position in a loaded chunk counts only if a living Pudge stands within
            // 32 blocks of it. A position in an unloaded chunk cannot be checked, so it stays a
            // candidate.
            if (level.hasChunkAt(generated)) {
                boolean aliveHere = !level.getEntitiesOfClass(PudgeEntity.class, new AABB(generated).inflate(32), LivingEntity::isAlive).isEmpty();
                if (!aliveHere) {
                    continue;
                }
            }
            double dist = playerPos.distSqr(generated);
            if (dist < bestDist) {
                bestDist = dist;
                best = generated;
            }
        }

        return best;
    }

    /**
     * Writes the vanilla lodestone keys onto a finder compass, or clears them when the target is
     * null. Returns true only if the tag actually changed. That means a target equal to the stored
     * one returns false.
     */
    private static boolean updateTrackedCompass(ItemStack stack, ServerLevel level, BlockPos target) {
        if (!stack.is(Items.COMPASS)) {
            return false;
        }
        CompoundTag tag = stack.getTag();
        if (tag == null || !tag.getBoolean(TAG_PUDGE_FINDER)) {
            return false;
        }

        // The copy taken before writing lets the final equals test detect a change. Without it,
        // out would be the same object as tag.
        CompoundTag before = tag.copy();
        CompoundTag out = stack.getOrCreateTag();
        if (target == null) {
            clearLodestoneData(out);
            return !before.equals(out);
        }

        out.put("LodestonePos", NbtUtils.writeBlockPos(target));
        // If encoding the dimension key fails, the error is logged and LodestoneDimension is left
        // as it was.
        Level.RESOURCE_KEY_CODEC.encodeStart(NbtOps.INSTANCE, level.dimension())
                .resultOrPartial(LOGGER::error)
                .ifPresent(nbt -> out.put("LodestoneDimension", nbt));
        // With LodestoneTracked false, the vanilla compass keeps pointing at LodestonePos even
        // though no lodestone block exists there.
        out.putBoolean("LodestoneTracked", false);
        return !before.equals(out);
    }

    private static boolean setExistingTarget(ItemStack stack, ServerPlayer player) {
        BlockPos target = findNearestPudgeTarget(player.serverLevel(), player);
        if (target == null) {
            return false;
        }
        return updateTrackedCompass(stack, player.serverLevel(), target);
    }

    private static void startFutureSearch(ItemStack stack, ServerPlayer player) {
        CompoundTag tag = stack.getOrCreateTag();
        // Reuses the compass's existing id if there is one, so findCompassById can still match a
        // re-searched compass.
        UUID compassId = tag.hasUUID(TAG_PUDGE_FINDER_ID) ? tag.getUUID(TAG_PUDGE_FINDER_ID) : UUID.randomUUID();
        tag.putUUID(TAG_PUDGE_FINDER_ID, compassId);
        tag.putBoolean(TAG_PUDGE_SEARCHING, true);
        // The job records the player's position and game mode at the start. Later range checks and
        // the creative exemption use these, not the player's current state.
        SEARCH_JOBS.put(player.getUUID(), new CompassSearchJob(compassId, player.blockPosition(), player.isCreative()));
    }

    private static void tickSearchJob(ServerPlayer player, CompassSearchJob job) {
        if (player.tickCount % 5 != 0) {
            return;
        }

        // The compass is looked up again on each run because it may have moved slots or left the
        // inventory. If it is gone, the job ends silently.
        ItemStack compass = findCompassById(player, job.compassId);
        if (compass.isEmpty()) {
            SEARCH_JOBS.remove(player.getUUID());
            return;
        }

        PudgeVillageSavedData saved = PudgeVillageSavedData.get(player.serverLevel());
        for (int i = 0; i < SAFE_LOCATES_PER_TICK && !job.finished; i++) {
            BlockPos target = scanNextFutureVillage(player.serverLevel(), saved, job);
            if (target != null) {
                // Levels are checked only on success. If the player spent them in the meantime,
                // the compass loses its attunement instead of being aimed.
                if (!job.creative && player.experienceLevel < ENCHANT_COST_LEVELS) {
                    clearAttunement(compass);
                    player.displayClientMessage(Component.literal("Need 15 levels to attune this compass"), true);
                    SEARCH_JOBS.remove(player.getUUID());
                    return;
                }
                if (!job.creative) {
                    player.giveExperienceLevels(-ENCHANT_COST_LEVELS);
                }
                compass.getOrCreateTag().remove(TAG_PUDGE_SEARCHING);
                updateTrackedCompass(compass, player.serverLevel(), target);
                // The compass was changed in place inside the inventory, so the inventory is
                // marked changed.
                player.getInventory().setChanged();
                player.displayClientMessage(Component.literal("Compass attuned: now tracking nearest future Pudge"), true);
                SEARCH_JOBS.remove(player.getUUID());
                return;
            }
        }

        // The grid is exhausted with no target, so the compass is stripped of attunement and the
        // no-Pudge message is shown.
        if (job.finished) {
            clearAttunement(compass);
            player.displayClientMessage(Component.literal(noPudgeMessage()), true);
            SEARCH_JOBS.remove(player.getUUID());
        }
    }

    private static BlockPos scanNextFutureVillage(ServerLevel level, PudgeVillageSavedData saved, CompassSearchJob job) {
        if (job.ring > job.maxRing) {
            job.finished = true;
            return null;
        }

        // Grid cells are SAFE_LOCATE_GRID_CHUNKS apart, measured from the job's aligned base
        // chunk. With base chunk 32 and scanX -1, the cell's chunk X is 16.
        int chunkX = job.baseChunkX + job.scanX * SAFE_LOCATE_GRID_CHUNKS;
        int chunkZ = job.baseChunkZ + job.scanZ * SAFE_LOCATE_GRID_CHUNKS;
        // The cursor moves on before the lookup, so a cell that yields nothing is never visited
        // again.
        advanceSearchCursor(job);

        // Chunk coordinates shifted left by 4 are block coordinates. The extra 8 puts the search
        // centre in the middle of the chunk, at sea level.
        BlockPos searchCenter = new BlockPos((chunkX << 4) + 8, level.getSeaLevel(), (chunkZ << 4) + 8);
        BlockPos village = level.findNearestMapStructure(StructureTags.VILLAGE, searchCenter, SAFE_LOCATE_RADIUS_CHUNKS, false);
        // The distance limit is measured from the job origin, not from the player's current spot.
        // 8192 squared is 67,108,864, which still fits in an int.
        if (village == null || job.origin.distSqr(village) > SEARCH_RADIUS_BLOCKS * SEARCH_RADIUS_BLOCKS) {
            return null;
        }

        ChunkPos villageChunk = new ChunkPos(village);
        int villageX = PudgeVillageSpawnEvents.villageBucketX(villageChunk.x);
        int villageZ = PudgeVillageSpawnEvents.villageBucketZ(villageChunk.z);
        // Packs the bucket X into the high 32 bits and the bucket Z into the low 32 bits. The mask
        // keeps a negative Z from overwriting the X half. For example, X 1 and Z -1 give
        // 0x00000001FFFFFFFF.
        long key = ((long) villageX << 32) ^ (villageZ & 0xFFFFFFFFL);
        // Skips a village already returned by an earlier cell of this job, and one the saved data
        // marks as attempted.
        if (!job.seenVillageKeys.add(key) || saved.isVillageAttempted(villageX, villageZ)) {
            return null;
        }
        if (!PudgeVillageSpawnEvents.passesPudgeVillageChance(level, villageChunk.x, villageChunk.z)) {
            return null;
        }

        BlockPos target = PudgeVillageSpawnEvents.primaryPudgeSpawnCandidate(village);
        // The target is recorded as pending in the saved data before the compass is aimed.
        saved.addPendingPudgeTarget(target);
        return target;
    }

    // Walks the grid ring by ring, visiting only the cells on each ring's border.
    private static void advanceSearchCursor(CompassSearchJob job) {
        // Ring 0 is the single origin cell. After it the cursor starts at ring 1's corner (-1,-1).
        if (job.ring == 0) {
            job.ring = 1;
            job.scanX = -1;
            job.scanZ = -1;
            return;
        }

        // Z runs fastest, from -ring to ring, then X moves on. The loop condition skips interior
        // cells, where neither coordinate touches the ring. For ring 1 the order is (-1,-1),
        // (-1,0), (-1,1), (0,-1), (0,1), (1,-1) and onward, with (0,0) skipped.
        do {
            job.scanZ++;
            if (job.scanZ <= job.ring) {
                continue;
            }
            job.scanZ = -job.ring;
            job.scanX++;
            if (job.scanX <= job.ring) {
                continue;
            }
            job.ring++;
            job.scanX = -job.ring;
            job.scanZ = -job.ring;
            // Past maxRing, 32 with the current constants, the search is done. Rings 1 to 32 hold
            // 8 * 528 = 4224 border cells, plus the origin cell.
            if (job.ring > job.maxRing) {
                job.finished = true;
                return;
            }
        } while (Math.abs(job.scanX) != job.ring && Math.abs(job.scanZ) != job.ring);
    }

    /**
     * Checks the main inventory, then the offhand, and returns the first match. The stack returned
     * is the live inventory item, so changing it changes what the player holds.
     */
    private static ItemStack findCompassById(ServerPlayer player, UUID compassId) {
        for (ItemStack stack : player.getInventory().items) {
            if (hasCompassId(stack, compassId)) {
                return stack;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (hasCompassId(stack, compassId)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    private static boolean hasCompassId(ItemStack stack, UUID compassId) {
        CompoundTag tag = stack.getTag();
        return stack.is(Items.COMPASS)
                && tag != null
                && tag.hasUUID(TAG_PUDGE_FINDER_ID)
                && tag.getUUID(TAG_PUDGE_FINDER_ID).equals(compassId);
    }

    private static void clearDisabledCompassData(ServerPlayer player) {
        boolean changed = false;
        for (ItemStack stack : player.getInventory().items) {
            changed |= clearDisabledCompassStack(stack);
        }
        for (ItemStack stack : player.getInventory().offhand) {
            changed |= clearDisabledCompassStack(stack);
        }
        // Marks the inventory changed only when at least one compass was actually altered.
        if (changed) {
            player.getInventory().setChanged();
        }
    }

    private static boolean clearDisabledCompassStack(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // Only compasses carrying the finder or searching flag are cleared. Plain and vanilla
        // lodestone compasses are left untouched.
        if (!stack.is(Items.COMPASS)
                || tag == null
                || (!tag.getBoolean(TAG_PUDGE_FINDER) && !tag.getBoolean(TAG_PUDGE_SEARCHING))) {
            return false;
        }
        clearAttunement(stack);
        return true;
    }

    private static void clearAttunement(ItemStack stack) {
        CompoundTag out = stack.getTag();
        if (out == null) {
            return;
        }
        out.remove(TAG_PUDGE_FINDER);
        out.remove(TAG_PUDGE_FINDER_ID);
        out.remove(TAG_PUDGE_SEARCHING);
        clearLodestoneData(out);
        // Removes the whole Enchantments list, not only the curse that attuneCompass may have
        // added. HideFlags is left as it is.
        out.remove("Enchantments");
    }

    private static String noPudgeMessage() {
        return "В радиусе " + SEARCH_RADIUS_BLOCKS + " блоков, пуджа нет";
    }

    private static void clearLodestoneData(CompoundTag out) {
        out.remove("LodestonePos");
        out.remove("LodestoneDimension");
        out.remove("LodestoneTracked");
    }

    /**
     * Marks the stack as a finder and always gives it a fresh random id. If the compass has no
     * enchantments, it adds Curse of Vanishing level 1 and sets HideFlags bit 1, so the enchanted
     * glint shows but the enchantment line does not.
     */
    private static void attuneCompass(ItemStack stack) {
        CompoundTag tag = stack.getOrCreateTag();
        tag.putBoolean(TAG_PUDGE_FINDER, true);
        tag.putUUID(TAG_PUDGE_FINDER_ID, UUID.randomUUID());
        if (!tag.contains("Enchantments", Tag.TAG_LIST) || tag.getList("Enchantments", Tag.TAG_COMPOUND).isEmpty()) {
            ListTag enchants = new ListTag();
            CompoundTag enchant = new CompoundTag();
            enchant.putString("id", new ResourceLocation("minecraft", "vanishing_curse").toString());
            enchant.putShort("lvl", (short) 1);
            enchants.add(enchant);
            tag.put("Enchantments", enchants);
            tag.putInt("HideFlags", tag.getInt("HideFlags") | 1);
        }
    }

    /**
     * Holds the state of one player's queued search. The fixed fields are set when the search
     * starts. ring, scanX and scanZ form a cursor that advanceSearchCursor moves. finished becomes
     * true once the rings run out.
     */
    private static final class CompassSearchJob {
        private final UUID compassId;
        private final BlockPos origin;
        private final boolean creative;
        private final int baseChunkX;
        private final int baseChunkZ;
        private final int maxRing;
        private final Set<Long> seenVillageKeys = new HashSet<>();
        private int ring;
        private int scanX;
        private int scanZ;
        private boolean finished;

        private CompassSearchJob(UUID compassId, BlockPos origin, boolean creative) {
            this.compassId = compassId;
            this.origin = origin.immutable();
            this.creative = creative;
            ChunkPos originChunk = new ChunkPos(origin);
            // floorDiv rounds toward negative infinity, which aligns the base chunk to the grid.
            // Chunk 37 gives 32, and chunk -5 gives -16.
            this.baseChunkX = Math.floorDiv(originChunk.x, SAFE_LOCATE_GRID_CHUNKS) * SAFE_LOCATE_GRID_CHUNKS;
            this.baseChunkZ = Math.floorDiv(originChunk.z, SAFE_LOCATE_GRID_CHUNKS) * SAFE_LOCATE_GRID_CHUNKS;
            // A rounded-up division of the chunk radius by the cell size, at least 1. (512 + 15) /
            // 16 = 32.
            this.maxRing = Math.max(1, (SEARCH_RADIUS_CHUNKS + SAFE_LOCATE_GRID_CHUNKS - 1) / SAFE_LOCATE_GRID_CHUNKS);
            this.ring = 0;
            this.scanX = 0;
            this.scanZ = 0;
        }
    }
}
