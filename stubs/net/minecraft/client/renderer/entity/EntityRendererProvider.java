// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer from the client's render context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final Minecraft minecraft;

        public Context(Minecraft minecraft) {
            this.minecraft = minecraft;
        }

        public ItemRenderer m_174025_() {
            return minecraft.m_91291_();
        }
    }
}
