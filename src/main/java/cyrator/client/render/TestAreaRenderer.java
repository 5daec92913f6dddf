/*
 * Renderer for the test-area entity that draws no model of its own, and its texture lookup returns
 * null.
 */
package cyrator.client.render;

import cyrator.entity.TestAreaEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class TestAreaRenderer extends EntityRenderer<TestAreaEntity> {
    public TestAreaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(TestAreaEntity entity) {
        return null;
    }
}
