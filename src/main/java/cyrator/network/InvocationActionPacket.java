/*
 * Handles a client's confirmation to summon the PUDGE boss at an invocation block, charging gold
 * that grows with the block's horizontal distance from the world origin. On the server's main
 * thread handle checks the action code, the player's distance, the block type and any live boss,
 * in that order, and only then takes gold. Once gold is taken, a failure to create or add the boss
 * hands it back through refundGold. A spawned boss is recorded in DungeSavedData under the
 * invocation position, which hasActiveBossForDungeon reads on the next attempt, and the position
 * is also stored in the boss's persistent data.
 */
package cyrator.network;

import cyrator.entity.BossPudgeEntity;
import cyrator.init.ModEntities;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.RpgRegistry;
import cyrator.worldgen.DungeSavedData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client confirmation of a boss summon. The server rechecks the distance, block, existing boss and
 * gold before spawning.
 */
public class InvocationActionPacket {
    /**
     * The only action code acted on; any other is ignored with no message.
     */
    public static final int ACTION_CONFIRM = 1;
    /**
     * With DISTANCE_SCALE these give 1000 gold at the origin plus one gold per block of horizontal
     * distance.
     */
    private static final double COST_BASE = 1000.0;
    private static final double COST_PER_500 = 1000.0;
    private static final double DISTANCE_SCALE = 0.50;
    /**
     * Half-width of the box around the invocation block searched for a living boss when no
     * recorded one is found.
     */
    private static final double LIVE_BOSS_CHECK_RADIUS = 192.0;
    /**
     * Key under which the packed invocation position is stored on the summoned boss.
     */
    private static final String BOSS_INVOCATION_POS_TAG = "d2w_invocation_pos";

    private final int action;
    private final BlockPos invocationPos;
    private final int bossId;

    public InvocationActionPacket(int action, BlockPos invocationPos, int bossId) {
        this.action = action;
        this.invocationPos = invocationPos;
        this.bossId = bossId;
    }

    public static void encode(InvocationActionPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.action);
        buf.m_130064_(pkt.invocationPos);
        buf.m_130130_(pkt.bossId);
    }

    public static InvocationActionPacket decode(FriendlyByteBuf buf) {
        return new InvocationActionPacket(buf.m_130242_(), buf.m_130135_(), buf.m_130242_());
    }

    public static void handle(InvocationActionPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            if (pkt.action != ACTION_CONFIRM) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;

            // Squared limit of 64 blocks, compared with the squared distance to the block centre. Checked
            // before the block lookup, so a far position never loads its chunk.
            double maxDistSq = 64 * 64;
            if (player.m_20275_(pkt.invocationPos.m_123341_() + 0.5, pkt.invocationPos.m_123342_() + 0.5, pkt.invocationPos.m_123343_() + 0.5) > maxDistSq) {
                player.m_5661_(Component.m_237113_("Too far from invocation block"), true);
                return;
            }

            // The block must be the invocation block, so a packet naming any other nearby position
            // is refused.
            if (!level.m_8055_(pkt.invocationPos).m_60713_(RpgRegistry.INVOCATION_BLOCK.get())) {
                player.m_5661_(Component.m_237113_("Invocation block not found"), true);
                return;
            }

            DungeSavedData dungeData = DungeSavedData.get(level);
            // Checked before gold is taken, so a refused summon costs nothing.
            if (hasActiveBossForDungeon(level, dungeData, pkt.invocationPos)) {
                player.m_5661_(Component.m_237113_("This dungeon already has a living PUDGE"), true);
                return;
            }

            int summonCost = computeSummonGoldCost(pkt.invocationPos);
            // tryTakeGold sends its own message when gold is short, so none is sent here.
            if (!tryTakeGold(player, summonCost)) return;

            BossPudgeEntity boss = ModEntities.BOSS_PUDGE.get().m_20615_(level);
            // If the entity type gives no boss, the gold already taken is returned.
            if (boss == null) {
                refundGold(player, summonCost);
                return;
            }
            // Searches within 3 blocks sideways of the invocation block for a free spot.
            BlockPos spawnPos = pickSpawnPosAroundInvocation(level, pkt.invocationPos, 3);
            double x = spawnPos.m_123341_() + 0.5;
            double y = spawnPos.m_123342_();
            double z = spawnPos.m_123343_() + 0.5;
            boss.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0f, 0.0f);
            boss.m_21530_();
            // Stored as the position's packed long.
            boss.getPersistentData().m_128356_(BOSS_INVOCATION_POS_TAG, pkt.invocationPos.m_121878_());
            if (boss.m_21051_(Attributes.f_22276_) != null) {
                boss.m_21153_((float) boss.m_21133_(Attributes.f_22276_));
            }
            // If the level refuses the boss, gold is refunded and nothing is written to the saved
            // data.
            if (!level.m_7967_(boss)) {
                refundGold(player, summonCost);
                player.m_5661_(Component.m_237113_("Failed to summon PUDGE"), true);
                return;
            }
            // Recording the UUID lets the next check find this boss by id even outside the search
            // box.
            dungeData.markActiveBossForInvocation(pkt.invocationPos, boss.m_20148_());
            player.m_5661_(Component.m_237113_("Summoned: PUDGE"), true);
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean tryTakeGold(ServerPlayer player, int amount) {
        // When this abilities flag is set the summon is free; refundGold checks the same flag, so
        // nothing is handed back either.
        if (player.m_150110_().f_35937_) return true;
        // A player without the gold capability cannot pay, so the summon stops with no message.
        return player.getCapability(GoldCapabilities.GOLD_DATA).map(gold -> {
            if (gold.getGold() < amount) {
                player.m_5661_(Component.m_237113_("Not enough gold: need " + amount), true);
                return false;
            }
            // Gold is taken by adding the negative amount, and the new total is sent to the client
            // at once.
            gold.addGold(-amount);
            syncGold(player, gold.getGold());
            return true;
        }).orElse(false);
    }

    private static void refundGold(ServerPlayer player, int amount) {
        // Zero or negative amounts are skipped, as is a player the gold was never taken from
        // because of the abilities flag.
        if (amount <= 0 || player.m_150110_().f_35937_) return;
        player.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> {
            gold.addGold(amount);
            syncGold(player, gold.getGold());
        });
    }

    private static void syncGold(ServerPlayer player, int gold) {
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new GoldSyncPacket(gold));
        }
    }

    private static boolean hasLiveBossNearInvocation(ServerLevel level, BlockPos invocationPos) {
        // The block's unit box grown by 192 on every side, so 385 blocks across.
        AABB area = new AABB(invocationPos).m_82400_(LIVE_BOSS_CHECK_RADIUS);
        return !level.m_6443_(BossPudgeEntity.class, area, LivingEntity::m_6084_).isEmpty();
    }

    private static boolean hasActiveBossForDungeon(ServerLevel level, DungeSavedData dungeData, BlockPos invocationPos) {
        // A recorded id that gives no entity, not a PUDGE, or one failing the alive test is
        // cleared and the box search runs instead; a boss found that way blocks the summon but is
        // not recorded.
        UUID activeBossId = dungeData.getActiveBossForInvocation(invocationPos);
        if (activeBossId != null) {
            Entity active = level.m_8791_(activeBossId);
            if (active instanceof BossPudgeEntity && active.m_6084_()) return true;
            dungeData.clearActiveBossForInvocation(invocationPos);
        }
        return hasLiveBossNearInvocation(level, invocationPos);
    }

    public static int computeSummonGoldCost(BlockPos invocationPos) {
        // Only x and z count, so height never changes the price. Example: a block at (300, 64,
        // 400) is 500 from the origin, so cost = 1000 + 1000 × 1.0 × 0.5 = 1500.
        double distance = Math.sqrt((double) invocationPos.m_123341_() * invocationPos.m_123341_() + (double) invocationPos.m_123343_() * invocationPos.m_123343_());
        double cost = COST_BASE + COST_PER_500 * (distance / 500.0) * DISTANCE_SCALE;
        // Rounded to the nearest whole number and clamped at 0 before the int cast.
        return (int) Math.max(0L, Math.round(cost));
    }

    private static BlockPos pickSpawnPosAroundInvocation(ServerLevel level, BlockPos center, int radius) {
        // Up to 80 random tries in a square of side 2r+1 and from 2 below to 2 above the centre;
        // with radius 3 that is x and z offsets from -3 to 3.
        for (int i = 0; i < 80; i++) {
            int dx = level.f_46441_.m_188503_((radius * 2) + 1) - radius;
            int dz = level.f_46441_.m_188503_((radius * 2) + 1) - radius;
            int dy = level.f_46441_.m_188503_(5) - 2;
            BlockPos p = center.m_7918_(dx, dy, dz);
            if (canSpawnAt(level, p)) return p;
        }
        // If no try fits, one diagonal neighbour at the same height is tested, and failing that
        // the position above the centre is returned unchecked.
        BlockPos fallback = center.m_7918_(-1, 0, -1);
        if (canSpawnAt(level, fallback)) return fallback;
        return center.m_7494_();
    }

    /**
     * A spot fits when the feet and head blocks have empty collision shapes and the block below
     * passes the ground test.
     */
    private static boolean canSpawnAt(ServerLevel level, BlockPos p) {
        BlockState feet = level.m_8055_(p);
        BlockState head = level.m_8055_(p.m_7494_());
        BlockState below = level.m_8055_(p.m_7495_());
        boolean freeBody = feet.m_60812_(level, p).m_83281_() && head.m_60812_(level, p.m_7494_()).m_83281_();
        boolean solidGround = below.m_60804_(level, p.m_7495_());
        return freeBody && solidGround;
    }
}
