// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /**
     * Holds only the dispatcher and item renderer; Minecraft's context also carries models, font
     * and resource manager.
     */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemRenderer itemRenderer;

        public Context(EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
        }

        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }

        public ItemRenderer m_174025_() {
            return itemRenderer;
        }
    }
}
