package fr.talveno.deltatech.api.assembly;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** One assembly technique. {@link #icon} is supplied lazily; {@link #builtinIcon} is -1 when
 *  no built-in icon is used. */
public record AssemblyTechnique(ResourceLocation id, int color, Supplier<ItemStack> icon,
                                int builtinIcon) {
    /**
     * The built-in icon is set to -1, meaning none is used.
     */
    public AssemblyTechnique(ResourceLocation id, int color, Supplier<ItemStack> icon) {
        this(id, color, icon, -1);
    }

    public Component displayName() {
        // The key is "technique." followed by the two parts of the id joined by dots.
        // description() appends ".desc" to the same key.
        return Component.m_237115_("technique." + id.m_135827_() + "." + id.m_135815_());
    }

    public Component description() {
        return Component.m_237115_("technique." + id.m_135827_() + "." + id.m_135815_() + ".desc");
    }
}
