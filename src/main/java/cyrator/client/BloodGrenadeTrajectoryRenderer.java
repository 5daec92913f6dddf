/*
 * Draws, after the particle stage of each frame, a preview of where a held blood grenade would fly
 * and a translucent round patch on the surfaces around where it lands. onRenderLevel steps a
 * simulated flight with gravity and draws it as line segments until a block is hit or the path
 * leaves a 100-block radius. It then passes the end point to renderSurfaceArea, which visits each
 * block near it and splits every shown face of its shape boxes into small cells. Each cell whose
 * centre lies within the radius becomes one tinted quad, and both render types are submitted at
 * the end.
 */
package cyrator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cyrator.items.BloodGrenadeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Registered for the client side only, so the static handler below is subscribed to the Forge
 * event bus only where rendering exists.
 */
@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public class BloodGrenadeTrajectoryRenderer {
    /**
     * A white texture leaves the vertex colour below as the whole tint of the patch.
     */
    private static final ResourceLocation AREA_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");
    private static final RenderType AREA_RENDER_TYPE = RenderType.m_234338_(AREA_TEXTURE);

    private static final int AREA_RED = 70;

    private static final int AREA_GREEN = 190;

    private static final int AREA_BLUE = 255;

    /**
     * The colour parts use a 0–255 scale, and alpha 38 of 255 leaves the patch about 15% opaque.
     */
    private static final int AREA_ALPHA = 38;

    // Full block and sky light.
    private static final int AREA_LIGHT = 0xF000F0;

    /**
     * A full block face is cut into 6 by 6 cells of 1/6 block each, so the round edge of the patch
     * steps at that resolution.
     */
    private static final int FACE_CELLS_PER_BLOCK = 6;

    // Offset that lifts the overlay off the block surface to avoid z-fighting.
    private static final double FACE_EPSILON = 0.003D;

    /**
     * Tolerance used when comparing a box's local face coordinate against 0 or 1.
     */
    private static final double SHAPE_EDGE_EPSILON = 0.00001D;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages per frame, and drawing at more than one stage would
        // draw everything repeatedly.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Without a player or a level, as on a menu screen, there is nothing to trace.
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        // When the first player check holds, the stack comes from the player; otherwise it comes
        // from the extended hotbar's held throwable.
        ItemStack stack = player.m_6117_() ? player.m_21211_() : ClientExtendedHotbarEvents.getHeldThrowableStack();
        if (!(stack.m_41720_() instanceof BloodGrenadeItem)) {
            return;
        }
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        VertexConsumer trajectory = buffer.m_6299_(RenderType.f_110371_);

        Vec3 pos = player.m_20299_(event.getPartialTick());
        Vec3 vel = player.m_20154_().m_82541_().m_82490_(BloodGrenadeItem.SPEED);

        poseStack.m_85836_();
        // Shifting by minus the camera position lets every later vertex be given in plain world
        // coordinates.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();

        // Step the simulated flight path until it hits a block or travels too far.
        Vec3 last = pos;
        // impact stays null until a step hits a block, which also tells the loop when to stop.
        Vec3 impact = null;
        // 100 squared equals 10000, so the path ends once it is more than 100 blocks from its
        // start, or after 400 steps, whichever comes first.
        double maxDistSq = 100.0D * 100.0D;
        for (int i = 0; i < 400; i++) {
            // Each step covers a tenth of the current velocity, so a velocity of (1, 0, 0)
            // advances 0.1 block per step.
            Vec3 next = last.m_82549_(vel.m_82490_(0.1D));
            // The ray runs from the previous point to the next one, stops on block outline shapes
            // and ignores fluids.
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(last, next, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // The segment is cut at the hit point so the drawn line ends on the surface.
                next = hit.m_82450_();
                impact = next;
            }
            // Each segment is two vertices, the start and end of one line in the lines buffer.
            trajectory.m_252986_(mat, (float) last.f_82479_, (float) last.f_82480_, (float) last.f_82481_)
                    .m_6122_(96, 160, 255, 220)
                    .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                    .m_5752_();
            trajectory.m_252986_(mat, (float) next.f_82479_, (float) next.f_82480_, (float) next.f_82481_)
                    .m_6122_(96, 160, 255, 220)
                    .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                    .m_5752_();
            // The break comes after drawing so the final, shortened segment still reaches the
            // impact.
            if (impact != null) {
                break;
            }
            // Gravity takes 0.003 from the vertical velocity on every step; the horizontal parts
            // never change.
            vel = new Vec3(vel.f_82479_, vel.f_82480_ - 0.003F, vel.f_82481_);
            // Distance is measured from the start position, compared squared to avoid a square
            // root.
            if (next.m_82557_(pos) > maxDistSq) {
                break;
            }
            last = next;
        }

        // Without a hit, the patch centres on last, which after the distance break is the start of
        // the final segment rather than its end.
        Vec3 center = impact != null ? impact : last;
        VertexConsumer area = buffer.m_6299_(AREA_RENDER_TYPE);
        // A radius of 4 blocks gives a squared radius of 16 for the cell tests.
        renderSurfaceArea(mc.f_91073_, area, mat, normal, center, 4.0F);

        // Undoes the push above so the camera shift does not leak into later rendering.
        poseStack.m_85849_();
        buffer.m_109912_(RenderType.f_110371_);
        buffer.m_109912_(AREA_RENDER_TYPE);
    }

    /**
     * The bounds are a cube of side 2 × radius around the centre, padded by one more block on each
     * side for the block scan, so shapes that merely touch the cube are still visited.
     */
    private static void renderSurfaceArea(Level level, VertexConsumer vc, Matrix4f mat, Matrix3f normal, Vec3 center, float radius) {
        double radiusSqr = (double) radius * radius;
        AABB areaBounds = new AABB(
                center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        BlockPos min = BlockPos.m_274561_(areaBounds.f_82288_ - 1.0D, areaBounds.f_82289_ - 1.0D, areaBounds.f_82290_ - 1.0D);
        BlockPos max = BlockPos.m_274561_(areaBounds.f_82291_ + 1.0D, areaBounds.f_82292_ + 1.0D, areaBounds.f_82293_ + 1.0D);
        for (BlockPos mutablePos : BlockPos.m_121940_(min, max)) {
            BlockPos blockPos = mutablePos.m_7949_();
            BlockState state = level.m_8055_(blockPos);
            if (state.m_60795_()) {
                continue;
            }
            // When the first shape fails the check below, a second shape from the state is tried;
            // if that one fails too, the block draws nothing.
            VoxelShape shape = state.m_60808_(level, blockPos);
            if (shape.m_83281_()) {
                shape = state.m_60812_(level, blockPos);
            }
            if (shape.m_83281_()) {
                continue;
            }
            for (AABB localBox : shape.m_83299_()) {
                // The world box gives the quad positions, while the local box is kept for the
                // 0-to-1 boundary test in shouldRenderFace.
                AABB worldBox = localBox.m_82386_(blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_());
                if (!worldBox.m_82381_(areaBounds)) {
                    continue;
                }

                renderBoxSurface(level, blockPos, localBox, worldBox, vc, mat, normal, center, radiusSqr);
            }
        }
    }

    /**
     * Min faces are pushed outward by minus FACE_EPSILON and max faces by plus it; each call gets
     * the plane coordinate and then the ranges of the other two axes.
     */
    private static void renderBoxSurface(Level level, BlockPos blockPos, AABB localBox, AABB worldBox, VertexConsumer vc,
                                         Matrix4f mat, Matrix3f normal, Vec3 center, double radiusSqr) {
        if (shouldRenderFace(level, blockPos, Direction.WEST, localBox.f_82288_)) {
            renderYZFace(vc, mat, normal, center, radiusSqr, Direction.WEST, worldBox.f_82288_ - FACE_EPSILON, worldBox.f_82289_, worldBox.f_82292_, worldBox.f_82290_, worldBox.f_82293_);
        }
        if (shouldRenderFace(level, blockPos, Direction.EAST, localBox.f_82291_)) {
            renderYZFace(vc, mat, normal, center, radiusSqr, Direction.EAST, worldBox.f_82291_ + FACE_EPSILON, worldBox.f_82289_, worldBox.f_82292_, worldBox.f_82290_, worldBox.f_82293_);
        }
        if (shouldRenderFace(level, blockPos, Direction.DOWN, localBox.f_82289_)) {
            renderXZFace(vc, mat, normal, center, radiusSqr, Direction.DOWN, worldBox.f_82289_ - FACE_EPSILON, worldBox.f_82288_, worldBox.f_82291_, worldBox.f_82290_, worldBox.f_82293_);
        }
        if (shouldRenderFace(level, blockPos, Direction.UP, localBox.f_82292_)) {
            renderXZFace(vc, mat, normal, center, radiusSqr, Direction.UP, worldBox.f_82292_ + FACE_EPSILON, worldBox.f_82288_, worldBox.f_82291_, worldBox.f_82290_, worldBox.f_82293_);
        }
        if (shouldRenderFace(level, blockPos, Direction.NORTH, localBox.f_82290_)) {
            renderXYFace(vc, mat, normal, center, radiusSqr, Direction.NORTH, worldBox.f_82290_ - FACE_EPSILON, worldBox.f_82288_, worldBox.f_82291_, worldBox.f_82289_, worldBox.f_82292_);
        }
        if (shouldRenderFace(level, blockPos, Direction.SOUTH, localBox.f_82293_)) {
            renderXYFace(vc, mat, normal, center, radiusSqr, Direction.SOUTH, worldBox.f_82293_ + FACE_EPSILON, worldBox.f_82288_, worldBox.f_82291_, worldBox.f_82289_, worldBox.f_82292_);
        }
    }

    // Faces on the block boundary are hidden when the neighbouring block fully covers them.
    private static boolean shouldRenderFace(Level level, BlockPos blockPos, Direction direction, double localFacePosition) {
        // A face inside the block, such as a slab top at local y 0.5, is always drawn because no
        // neighbour can cover it.
        if (!isBlockBoundaryFace(direction, localFacePosition)) {
            return true;
        }
        BlockPos neighborPos = blockPos.m_121945_(direction);
        // The neighbour is asked about its side that faces back toward this block.
        return !level.m_8055_(neighborPos).m_60783_(level, neighborPos, direction.m_122424_());
    }

    /**
     * West, down and north faces lie at the low end of their axis, so they touch the boundary at
     * local 0; the other three touch it at local 1.
     */
    private static boolean isBlockBoundaryFace(Direction direction, double localFacePosition) {
        if (direction == Direction.WEST || direction == Direction.DOWN || direction == Direction.NORTH) {
            return localFacePosition <= SHAPE_EDGE_EPSILON;
        }
        return localFacePosition >= 1.0D - SHAPE_EDGE_EPSILON;
    }

    private static void renderYZFace(VertexConsumer vc, Matrix4f mat, Matrix3f normal, Vec3 center, double radiusSqr,
                                     Direction direction, double x, double minY, double maxY, double minZ, double maxZ) {
        // A full face gives 6 by 6 cells, and a slab side 0.5 tall gives 3 rows by 6 columns.
        int ySteps = cellSteps(maxY - minY);
        int zSteps = cellSteps(maxZ - minZ);
        for (int yi = 0; yi < ySteps; yi++) {
            double y0 = lerp(minY, maxY, (double) yi / ySteps);
            double y1 = lerp(minY, maxY, (double) (yi + 1) / ySteps);
            for (int zi = 0; zi < zSteps; zi++) {
                double z0 = lerp(minZ, maxZ, (double) zi / zSteps);
                double z1 = lerp(minZ, maxZ, (double) (zi + 1) / zSteps);
                double cellY = (y0 + y1) * 0.5D;
                double cellZ = (z0 + z1) * 0.5D;
                // Only the cell centre is tested, so a cell is drawn whole or not at all, which
                // makes the patch edge stepped.
                if (distanceToSqr(center, x, cellY, cellZ) > radiusSqr) {
                    continue;
                }
                // The vertex order for west is mirrored against east, matching their opposite
                // normals.
                if (direction == Direction.WEST) {
                    emitQuad(vc, mat, normal, direction, x, y0, z1, x, y1, z1, x, y1, z0, x, y0, z0);
                } else {
                    emitQuad(vc, mat, normal, direction, x, y0, z0, x, y1, z0, x, y1, z1, x, y0, z1);
                }
            }
        }
    }

    private static void renderXZFace(VertexConsumer vc, Matrix4f mat, Matrix3f normal, Vec3 center, double radiusSqr,
                                     Direction direction, double y, double minX, double maxX, double minZ, double maxZ) {
        // Same cell scheme as renderYZFace, on a horizontal plane at height y.
        int xSteps = cellSteps(maxX - minX);
        int zSteps = cellSteps(maxZ - minZ);
        for (int xi = 0; xi < xSteps; xi++) {
            double x0 = lerp(minX, maxX, (double) xi / xSteps);
            double x1 = lerp(minX, maxX, (double) (xi + 1) / xSteps);
            for (int zi = 0; zi < zSteps; zi++) {
                double z0 = lerp(minZ, maxZ, (double) zi / zSteps);
                double z1 = lerp(minZ, maxZ, (double) (zi + 1) / zSteps);
                double cellX = (x0 + x1) * 0.5D;
                double cellZ = (z0 + z1) * 0.5D;
                if (distanceToSqr(center, cellX, y, cellZ) > radiusSqr) {
                    continue;
                }
                // Down and up use mirrored vertex orders, matching their opposite normals.
                if (direction == Direction.DOWN) {
                    emitQuad(vc, mat, normal, direction, x0, y, z0, x1, y, z0, x1, y, z1, x0, y, z1);
                } else {
                    emitQuad(vc, mat, normal, direction, x0, y, z1, x1, y, z1, x1, y, z0, x0, y, z0);
                }
            }
        }
    }

    private static void renderXYFace(VertexConsumer vc, Matrix4f mat, Matrix3f normal, Vec3 center, double radiusSqr,
                                     Direction direction, double z, double minX, double maxX, double minY, double maxY) {
        // Same cell scheme as renderYZFace, on a vertical plane at depth z.
        int xSteps = cellSteps(maxX - minX);
        int ySteps = cellSteps(maxY - minY);
        for (int xi = 0; xi < xSteps; xi++) {
            double x0 = lerp(minX, maxX, (double) xi / xSteps);
            double x1 = lerp(minX, maxX, (double) (xi + 1) / xSteps);
            for (int yi = 0; yi < ySteps; yi++) {
                double y0 = lerp(minY, maxY, (double) yi / ySteps);
                double y1 = lerp(minY, maxY, (double) (yi + 1) / ySteps);
                double cellX = (x0 + x1) * 0.5D;
                double cellY = (y0 + y1) * 0.5D;
                if (distanceToSqr(center, cellX, cellY, z) > radiusSqr) {
                    continue;
                }
                // North and south use mirrored vertex orders, matching their opposite normals.
                if (direction == Direction.NORTH) {
                    emitQuad(vc, mat, normal, direction, x0, y0, z, x0, y1, z, x1, y1, z, x1, y0, z);
                } else {
                    emitQuad(vc, mat, normal, direction, x1, y0, z, x1, y1, z, x0, y1, z, x0, y0, z);
                }
            }
        }
    }

    private static int cellSteps(double length) {
        // Lengths are rounded up to whole cells: 1 gives 6, 0.5 gives 3, 0.1 gives ceil(0.6) = 1,
        // and a zero length still gives 1, so no face ever has zero cells.
        return Math.max(1, (int) Math.ceil(length * FACE_CELLS_PER_BLOCK));
    }

    private static double lerp(double min, double max, double t) {
        // With t running from 0 to 1 in even steps, this gives evenly spaced cell edges, ending
        // exactly at max when t is 1.
        return min + (max - min) * t;
    }

    /**
     * Squared distance is compared against radiusSqr, so no square root is needed.
     */
    private static double distanceToSqr(Vec3 center, double x, double y, double z) {
        double dx = x - center.f_82479_;
        double dy = y - center.f_82480_;
        double dz = z - center.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    // UVs are taken from the two world coordinates lying in the face plane.
    private static void emitQuad(VertexConsumer vc, Matrix4f mat, Matrix3f normal, Direction direction,
                                 double x0, double y0, double z0,
                                 double x1, double y1, double z1,
                                 double x2, double y2, double z2,
                                 double x3, double y3, double z3) {
        // The normal is the direction's unit step, such as (0, 1, 0) for up. Faces along the X
        // axis take (z, y) as UV, faces along Y take (x, z), and faces along Z take (x, y).
        Direction.Axis axis = direction.m_122434_();
        int nx = direction.m_122429_();
        int ny = direction.m_122430_();
        int nz = direction.m_122431_();
        emitVertex(vc, mat, normal, nx, ny, nz, x0, y0, z0,
                axis == Direction.Axis.X ? z0 : x0, axis == Direction.Axis.Y ? z0 : y0);
        emitVertex(vc, mat, normal, nx, ny, nz, x1, y1, z1,
                axis == Direction.Axis.X ? z1 : x1, axis == Direction.Axis.Y ? z1 : y1);
        emitVertex(vc, mat, normal, nx, ny, nz, x2, y2, z2,
                axis == Direction.Axis.X ? z2 : x2, axis == Direction.Axis.Y ? z2 : y2);
        emitVertex(vc, mat, normal, nx, ny, nz, x3, y3, z3,
                axis == Direction.Axis.X ? z3 : x3, axis == Direction.Axis.Y ? z3 : y3);
    }

    private static void emitVertex(VertexConsumer vc, Matrix4f mat, Matrix3f normal,
                                   int nx, int ny, int nz,
                                   double x, double y, double z,
                                   double u, double v) {
        // Full light keeps the patch at the same brightness in shade as in daylight, and the
        // colour, UV and normal are written in the order the render type expects before the vertex
        // is closed.
        vc.m_252986_(mat, (float) x, (float) y, (float) z)
                .m_6122_(AREA_RED, AREA_GREEN, AREA_BLUE, AREA_ALPHA)
                .m_7421_((float) u, (float) v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(AREA_LIGHT)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }
}
