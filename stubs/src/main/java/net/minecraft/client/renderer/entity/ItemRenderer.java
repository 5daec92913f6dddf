// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.joml.Vector3f;

/** Items with a custom (BEWLR) renderer go to it; every item drawn in world space is kept in rendered. */
public class ItemRenderer {
    public record Rendered(ItemStack stack, ItemDisplayContext context, Vector3f position) {}

    public final List<Rendered> rendered = new ArrayList<>();

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack pose,
                          MultiBufferSource buffer, Level level, int seed) {
        if (stack.m_41619_()) return;
        rendered.add(new Rendered(stack, context, pose.m_85850_().m_252922_().transformPosition(new Vector3f())));
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
        // Any custom renderer runs here; Minecraft uses it only for built-in-entity models and
        // otherwise draws baked quads, which this stub never does.
        if (custom != null) custom.m_108829_(stack, context, pose, buffer, packedLight, packedOverlay);
    }
}
