/*
 * Replaces an item entity struck by lightning with the output of the first matching LIGHTNING
 * transform in WorldTransforms, keeping the stack's m_41613_ value and cancelling the strike's
 * normal effect.
 */
package fr.talveno.deltatech.world;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

/** Event simples : la foudre transforme les items au sol selon les transformations du mode LIGHTNING. */
public final class CommonEvents {

    private CommonEvents() {}

    public static void onLightning(EntityStruckByLightningEvent event) {
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        ItemStack stack = itemEntity.m_32055_();
        // The first LIGHTNING entry registered for this item wins, and its ticks value is ignored
        // here.
        WorldTransforms.Transform transform =
                WorldTransforms.find(stack.m_41720_(), WorldTransforms.Mode.LIGHTNING);
        if (transform == null) return;
        // Cancelling only happens for matched items, so other items react to lightning as usual.
        event.setCanceled(true);
        itemEntity.m_32045_(new ItemStack((ItemLike) transform.output().get(), stack.m_41613_()));
        itemEntity.m_20331_(true);
        // Particles are sent only when the level is a ServerLevel.
        if (itemEntity.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_175830_,
                    itemEntity.m_20185_(), itemEntity.m_20186_() + 0.3, itemEntity.m_20189_(),
                    30, 0.3, 0.3, 0.3, 0.2);
        }
    }
}
