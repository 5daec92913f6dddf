// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

/** Finds an entity's renderer (built from EntityRenderers on first use) and runs it at a camera-relative position. */
public class EntityRenderDispatcher {
    private final ItemRenderer itemRenderer;
    private Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?>> renderers;
    private PlayerRenderer playerRenderer;
    public Camera f_114358_ = new Camera();

    public EntityRenderDispatcher(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    /** Rebuilds every renderer from the registered factories (a resource reload). */
    public void reload() {
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(this, itemRenderer);
        renderers = EntityRenderers.m_174049_(ctx);
        playerRenderer = new PlayerRenderer(ctx);
    }

    public void m_114408_(Camera camera) {
        this.f_114358_ = camera;
    }

    public Quaternionf m_253208_() {
        return f_114358_.m_253121_();
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (renderers == null) reload();
        // Every player gets this one renderer in the stub; Minecraft picks a player renderer by
        // skin model, wide or slim.
        if (entity instanceof Player) return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer;
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public <T extends Entity> boolean m_114397_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super T> r = m_114382_(entity);
        return r != null && r.m_5523_(entity, frustum, camX, camY, camZ);
    }

    public <T extends Entity> void m_114384_(T entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super T> r = m_114382_(entity);
        if (r == null) return;
        // This stub only translates and renders; Minecraft also applies the renderer's render
        // offset, draws shadow, fire and hitboxes, and reports crashes.
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        r.m_7392_(entity, yaw, partialTick, pose, buffer, packedLight);
        pose.m_85849_();
    }
}
