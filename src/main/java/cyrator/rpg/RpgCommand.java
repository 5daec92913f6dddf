/*
 * Builds the Brigadier command tree rooted at the literal "rpg" and returns it to the caller,
 * which has to attach it to a dispatcher. Run bare, the command reports the executing player's
 * level and experience from the RPG capability. The subcommands are each guarded by a requires
 * check at level 2: stun an entity argument or the living entity in the crosshair through
 * RpgEvents.applyMicroStun, teleport to a dunge chunk, or spawn the boss at the player. tpdunge
 * asks DungeSavedData for a recorded chunk first. Otherwise it runs a ring search filtered by
 * passesGridAndChance and the biome tag, and places and marks the structure before teleporting.
 */
package cyrator.rpg;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cyrator.entity.BossPudgeEntity;
import cyrator.init.ModEntities;
import cyrator.worldgen.DungeConfig;
import cyrator.worldgen.DungePlacer;
import cyrator.worldgen.DungeSavedData;

import java.util.Optional;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RpgCommand {

    /**
     * Only builds the tree and registers nothing, so every branch below exists only once the
     * returned root is added to a dispatcher.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("rpg")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();

                    var cap = player.getCapability(RpgCapabilities.RPG_DATA);
                    var opt = cap.resolve();

                    // A missing capability is reported to the player in chat, and the command
                    // still returns 1.
                    if (opt.isEmpty()) {
                        player.m_213846_(Component.m_237113_("RPG | Capability NOT found on player"));
                        return 1;
                    }

                    IRpgData data = opt.get();
                    // With default data this reads "RPG | Level: 1 | EXP: 0/200".
                    player.m_213846_(Component.m_237113_(
                            "RPG | Level: " + data.getLevel() + " | EXP: " + data.getExp() + "/" + data.getNextReq()
                    ));
                    return 1;
                });

        // Given only a target, this stuns for 60 ticks. The optional ticks argument accepts 1 to
        // 1200, which is one minute at 20 ticks per second.
        LiteralArgumentBuilder<CommandSourceStack> stun = Commands.m_82127_("stun")
                .requires(src -> src.m_6761_(2));

        stun.then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .executes(ctx -> applyCommandStun(ctx.getSource(), EntityArgument.m_91452_(ctx, "target"), 60))
                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 20 * 60))
                        .executes(ctx -> applyCommandStun(ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "target"),
                                IntegerArgumentType.getInteger(ctx, "ticks")))));

        root.then(stun);

        // Same 60-tick default and 1 to 1200 range as stun, but the target is whatever living
        // entity the executing player is looking at.
        LiteralArgumentBuilder<CommandSourceStack> stunLook = Commands.m_82127_("stunlook")
                .requires(src -> src.m_6761_(2));

        stunLook.executes(ctx -> stunLookTarget(ctx.getSource(), 60));

        stunLook.then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 20 * 60))
                .executes(ctx -> stunLookTarget(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "ticks"))));

        root.then(stunLook);

        root.then(Commands.m_82127_("tpdunge")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();
                    DungeSavedData data = DungeSavedData.get(level);

                    // Saved data is checked first for an already recorded dunge chunk nearest the
                    // player's block X and Z. A null result means none is recorded yet.
                    ChunkPos nearest = data.findNearestChunk(player.m_20183_().m_123341_(),
                            player.m_20183_().m_123343_());

                    boolean generatedNow = false;

                    // With nothing recorded, up to 256 grid rings are searched. A found chunk is
                    // placed and marked only if saved data says it isn't generated yet. If
                    // tryPlace returns false, the player is still teleported to the candidate
                    // chunk and generatedNow stays false.
                    if (nearest == null) {
                        nearest = findNearestCandidateChunk(level, player.m_20183_(), 256);
                        if (nearest == null) {
                            ctx.getSource().m_81352_(Component.m_237113_("No dunge candidate found near player"));
                            return 0;
                        }

                        if (!data.isGenerated(nearest.f_45578_, nearest.f_45579_)) {
                            if (DungePlacer.tryPlace(level, nearest)) {
                                data.markGenerated(nearest.f_45578_, nearest.f_45579_);
                                generatedNow = true;
                            }
                        }
                    }

                    // Offsets by 8 blocks on each axis from the chunk's block coordinate. The +0.5
                    // below then centres the player on that block column.
                    int x = nearest.m_45604_() + 8;
                    int z = nearest.m_45605_() + 8;
                    // The chunk is loaded first so the heightmap below reflects its real surface.
                    level.m_6325_(nearest.f_45578_, nearest.f_45579_);
                    // Leaves are ignored by this heightmap, so a tree canopy isn't taken as
                    // ground, and the +1 stands the player on top of the surface block.
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;

                    player.m_8999_(level, x + 0.5, y, z + 0.5, player.m_146908_(), player.m_146909_());

                    // The feedback lambda can only capture effectively final variables, and
                    // nearest and generatedNow are reassigned above, so they are copied first.
                    ChunkPos nearestFinal = nearest;
                    boolean generatedNowFinal = generatedNow;
                    // The message text depends on whether this call itself placed the structure.
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            (generatedNowFinal ? "Generated and teleported to dunge at chunk "
                                    : "Teleported to nearest dunge at chunk ")
                                    + nearestFinal.f_45578_ + " " + nearestFinal.f_45579_), true);
                    return 1;
                }));

        root.then(Commands.m_82127_("spawnbosspudge")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();

                    BossPudgeEntity boss = ModEntities.BOSS_PUDGE.get().m_20615_(level);
                    // Entity creation can yield null; that case is reported as a failure and
                    // returns 0 before anything is placed in the level.
                    if (boss == null) {
                        ctx.getSource().m_81352_(Component.m_237113_("Failed to create boss_pudge entity"));
                        return 0;
                    }

                    // The boss takes the player's exact coordinates and the player's m_146908_
                    // angle, with 0 passed for the last angle.
                    boss.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);

                    level.m_7967_(boss);

                    ctx.getSource().m_288197_(() -> Component.m_237113_("Spawned boss_pudge"), true);
                    return 1;
                }));

        return root;
    }

    /**
     * Returns 0 with an error when no living entity lies on the 32-block view ray. Otherwise it
     * hands off to applyCommandStun, so both stun subcommands share the same checks and messages.
     */
    private static int stunLookTarget(CommandSourceStack source, int ticks) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        LivingEntity target = findLookTarget(player, 32.0D);

        if (target == null) {
            source.m_81352_(Component.m_237113_("No living target in crosshair within 32 blocks"));
            return 0;
        }

        return applyCommandStun(source, target, ticks);
    }

    /**
     * Non-living targets are rejected with 0. On success it stuns, notifies the command source
     * and, when the target is a player, also tells that player directly, then returns 1.
     */
    private static int applyCommandStun(CommandSourceStack source, Entity targetEntity, int ticks) {
        if (!(targetEntity instanceof LivingEntity living)) {
            source.m_81352_(Component.m_237113_("Target is not a living entity"));
            return 0;
        }

        RpgEvents.applyMicroStun(living, ticks);
        // The name is read into a local before the feedback lambda is built, and the lambda
        // captures that string.
        String name = living.m_5446_().getString();
        source.m_288197_(() -> Component.m_237113_("Applied stun to " + name + " for " + ticks + " ticks"), true);

        if (living instanceof ServerPlayer sp) {
            sp.m_213846_(Component.m_237113_("You are stunned for " + ticks + " ticks"));
        }

        return 1;
    }

    // Picks the closest living entity whose slightly inflated hitbox is crossed by the player's view ray.
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_();
        // The ray ends range blocks along the look vector, so with 32 it spans 32 blocks from the
        // eye.
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        // The player's box is swept along the view vector and grown by 1 block. Every entity near
        // the ray is fetched here before the exact clip test below.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        LivingEntity best = null;
        // Starting at range squared means a hit must be closer than the ray's full length. All
        // comparisons stay on squared distances, so no square roots are taken.
        double bestDist2 = range * range;

        for (LivingEntity candidate : player.m_284548_().m_6443_(
                LivingEntity.class,
                searchBox,
                entity -> entity != player && entity.m_6084_() && !entity.m_5833_()
        )) {
            // The ray is tested against the candidate's box grown by 0.3. An empty result means
            // the ray misses that entity entirely.
            Optional<Vec3> hit = candidate.m_20191_().m_82400_(0.3D).m_82371_(eye, end);
            if (hit.isEmpty()) {
                continue;
            }

            // Distance is measured to the entry point of the hit. A mob standing behind another on
            // the same ray loses to the nearer one.
            double dist2 = eye.m_82557_(hit.get());
            if (dist2 < bestDist2) {
                bestDist2 = dist2;
                best = candidate;
            }
        }

        return best;
    }

    // Scans grid-aligned chunks in growing square rings and returns the closest valid one of the first ring that has any.
    private static ChunkPos findNearestCandidateChunk(ServerLevel level, BlockPos around, int maxRing) {
        // Clamping to 1 keeps floorDiv below from dividing by zero when GRID_CHUNK is 0.
        int grid = Math.max(1, DungeConfig.GRID_CHUNK);
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negatives,
        // so block x = -1 gives chunk -1.
        int baseCx = around.m_123341_() >> 4;
        int baseCz = around.m_123343_() >> 4;
        // Rounds down to the grid. With grid 8, chunk 13 aligns to 8 and chunk -3 aligns to
        // floorDiv(-3, 8) * 8 = -8.
        int alignedCx = Math.floorDiv(baseCx, grid) * grid;
        int alignedCz = Math.floorDiv(baseCz, grid) * grid;

        // Ring 0 is the aligned cell alone. Ring r visits only the perimeter of the (2r+1) by
        // (2r+1) square of grid cells, which is 8r cells, so ring 1 checks 8.
        for (int ring = 0; ring <= maxRing; ring++) {
            ChunkPos best = null;
            long bestDist2 = Long.MAX_VALUE;

            for (int gx = -ring; gx <= ring; gx++) {
                for (int gz = -ring; gz <= ring; gz++) {
                    // Interior cells were already checked by smaller rings and are skipped.
                    if (ring > 0 && Math.abs(gx) != ring && Math.abs(gz) != ring) {
                        continue;
                    }

                    int cx = alignedCx + gx * grid;
                    int cz = alignedCz + gz * grid;
                    ChunkPos cp = new ChunkPos(cx, cz);

                    if (!passesGridAndChance(level, cp)) {
                        continue;
                    }

                    BlockPos center = new BlockPos(cp.m_151390_(), level.m_5736_(), cp.m_151393_());
                    var biomeHolder = level.m_204166_(center);
                    // Only chunks whose sampled biome belongs to DungeConfig.SPAWNABLE_BIOMES can
                    // be chosen.
                    if (!biomeHolder.m_203656_(DungeConfig.SPAWNABLE_BIOMES)) {
                        continue;
                    }

                    // Long arithmetic keeps the squares from overflowing int. Distance is taken
                    // from the player's own position rather than the aligned cell, so inside one
                    // ring the cell closest to the player wins.
                    long dx = (long) center.m_123341_() - around.m_123341_();
                    long dz = (long) center.m_123343_() - around.m_123343_();
                    long d2 = dx * dx + dz * dz;
                    if (d2 < bestDist2) {
                        bestDist2 = d2;
                        best = cp;
                    }
                }
            }

            // The first ring holding any valid chunk ends the search, even if a cell in the next
            // ring lies closer in blocks.
            if (best != null) {
                return best;
            }
        }

        // Null once all maxRing rings fail. At 256 rings that is a 513 by 513 block of grid cells
        // checked.
        return null;
    }

    /**
     * A chunk passes only when both coordinates are multiples of GRID_CHUNK and its seeded roll
     * succeeds. floorMod keeps negatives aligned, so with grid 8 chunk -8 passes and chunk 12
     * fails.
     */
    private static boolean passesGridAndChance(ServerLevel level, ChunkPos cp) {
        if (Math.floorMod(cp.f_45578_, DungeConfig.GRID_CHUNK) != 0
                || Math.floorMod(cp.f_45579_, DungeConfig.GRID_CHUNK) != 0) {
            return false;
        }

        // Deterministic per-chunk roll derived from the world seed
        long seed = level.m_7328_();
        // Each coordinate is scaled by its own large constant before the XOR. The same world seed
        // and chunk therefore always produce the same Random sequence, and repeated searches
        // agree.
        long mix = seed
                ^ ((long) cp.f_45578_ * 341873128712L)
                ^ ((long) cp.f_45579_ * 132897987541L);
        Random rng = new Random(mix);

        // Succeeds with probability 1 / CHANCE_DENOM; with 4, roughly one grid chunk in four
        // passes. The denominator is clamped to 1, at which every grid chunk passes.
        return rng.nextInt(Math.max(1, DungeConfig.CHANCE_DENOM)) == 0;
    }
}
