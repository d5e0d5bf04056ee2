// Stand-in for Forge's ForgeRegistries: the game's registries, plain in-memory maps that load no content class.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.create("minecraft", "block");
    public static final IForgeRegistry<Fluid> FLUIDS = RegistryManager.create("minecraft", "fluid");
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.create("minecraft", "item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = RegistryManager.create("minecraft", "mob_effect");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.create("minecraft", "sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.create("minecraft", "entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            RegistryManager.create("minecraft", "block_entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = RegistryManager.create("minecraft", "particle_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = RegistryManager.create("minecraft", "menu");
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = RegistryManager.create("minecraft", "recipe_type");
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            RegistryManager.create("minecraft", "recipe_serializer");
    /**
     * In Forge this supplier has a registry only after Forge creates the fluid type registry
     * during startup; here RegistryManager.get makes or returns it whenever it is called.
     */
    public static final Supplier<IForgeRegistry<FluidType>> FLUID_TYPES = () -> RegistryManager.get(Keys.FLUID_TYPES);

    private ForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES =
                ResourceKey.createRegistryKey(new ResourceLocation("forge", "fluid_type"));

        private Keys() {
        }
    }
}
