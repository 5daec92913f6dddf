/*
 * Renders the rune stand block entity by turning the pose to face the block's FACING direction and
 * drawing a TOTEM_RUNE_ITEM stack at the block center. When be.hasRune() is true it also draws a
 * smaller EXP_RUNE_ITEM stack above it that bobs and spins, timed from world time plus
 * partialTicks. Both stacks are created fresh each frame from registry items, not read from the
 * block entity.
 */
package cyrator.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.rpg.RpgRegistry;
import cyrator.rpg.RuneStandBlock;
import cyrator.rpg.RuneStandBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;

public class RuneStandBER implements BlockEntityRenderer<RuneStandBlockEntity> {
    private final ItemRenderer itemRenderer;

    public RuneStandBER(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = Minecraft.m_91087_().m_91291_();
    }

    @Override
    public void m_6922_(RuneStandBlockEntity be, float partialTicks, PoseStack ps,
                       MultiBufferSource buf, int light, int overlay) {

        // Read facing
        Direction facing = be.m_58900_().m_61143_(RuneStandBlock.FACING);

        // --- Items ---
        ItemStack standStack = new ItemStack(RpgRegistry.TOTEM_RUNE_ITEM.get());
        ItemStack runeStack  = new ItemStack(RpgRegistry.EXP_RUNE_ITEM.get());

        // This outer push is matched by the pop at the end of the method, so both item draws
        // inherit the center offset and facing rotation.
        ps.m_85836_();
        ps.m_85837_(0.5, 0.5, 0.5);  // to block center
        // The rotation is the negated m_122435_() of the facing, converted to radians, about the Y
        // axis.
        ps.m_252781_(new Quaternionf(
                new AxisAngle4f((float)Math.toRadians(-facing.m_122435_()), 0, 1, 0))); // align to facing

        // 1) Render the totem rune stand (on the pedestal)
        ps.m_85836_();
        itemRenderer.m_269128_(standStack, ItemDisplayContext.GROUND, light, overlay, ps, buf, be.m_58904_(), 0);
        ps.m_85849_();

        // 2) If a rune is present, render a floating rune above the stand with subtle motion
        if (be.hasRune()) {
            // With a null level the time stays at 0, so the rune floats still.
            float t = getTime(be.m_58904_(), partialTicks);
            float bobSpeed = 0.06f;
            float bobAmp   = 0.06f;
            float baseY    = 0.35f; // float above the stand
            // The bob has amplitude ±0.06 blocks and a period of about 105 ticks, so the rune
            // moves between y = 0.29 and y = 0.41.
            float bob      = Mth.m_14031_(t * bobSpeed) * bobAmp;
            float rotSpeed = 0.005f; // radians per tick
            // At 0.005 radians per tick, one full turn takes about 1257 ticks.
            float rotY     = t * rotSpeed;

            ps.m_85836_();
            ps.m_85837_(0.0, baseY + bob, 0.0);
            ps.m_252781_(new Quaternionf(new AxisAngle4f(rotY, 0, 1, 0)));
            // Scaling after the translate and rotate shrinks only the item model, not its offset
            // above the stand.
            ps.m_85841_(0.8f, 0.8f, 0.8f);
            itemRenderer.m_269128_(runeStack, ItemDisplayContext.GROUND, light, overlay, ps, buf, be.m_58904_(), 0);
            ps.m_85849_();
        }

        ps.m_85849_();
    }

    private static float getTime(Level level, float partialTicks) {
        if (level == null) return 0;
        return (level.m_46467_() + partialTicks);
    }
}
