/*
 * For each MachineKind, registers one recipe type and one serializer, both named with the kind's
 * id, and stores their holders in two enum maps keyed by kind. The maps are filled when the class
 * loads, but the registry values exist only after register has attached both deferred registers
 * and the registries have filled. type and serializer must not be called before that.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.recipe.MachineRecipe;
import fr.talveno.deltatech.recipe.MachineRecipeSerializer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipes {

    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "deltatech");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "deltatech");

    /**
     * EnumMap keeps one slot per kind. The static loop covers every value of MachineKind, so each
     * kind has an entry in both maps.
     */
    private static final Map<MachineKind, RegistryObject<RecipeType<MachineRecipe>>> TYPE_MAP =
            new EnumMap<>(MachineKind.class);
    private static final Map<MachineKind, RegistryObject<RecipeSerializer<MachineRecipe>>> SERIALIZER_MAP =
            new EnumMap<>(MachineKind.class);

    static {
        for (MachineKind kind : MachineKind.values()) {
            // The name is captured per iteration so that each anonymous recipe type's toString
            // returns its own namespaced id, the kind's id prefixed with the mod namespace.
            String name = "deltatech:" + kind.id;
            TYPE_MAP.put(kind, TYPES.register(kind.id, () -> new RecipeType<MachineRecipe>() {
                @Override
                public String toString() {
                    return name;
                }
            }));
            // Each serializer is built with its own kind, so a single serializer class serves
            // every machine.
            SERIALIZER_MAP.put(kind, SERIALIZERS.register(kind.id, () -> new MachineRecipeSerializer(kind)));
        }
    }

    private ModRecipes() {
    }

    /**
     * The map lookup always finds a holder for any kind, but get on the holder fails if it is
     * called before the recipe-type registry is filled.
     */
    public static RecipeType<MachineRecipe> type(MachineKind kind) {
        return TYPE_MAP.get(kind).get();
    }

    public static RecipeSerializer<MachineRecipe> serializer(MachineKind kind) {
        return SERIALIZER_MAP.get(kind).get();
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        SERIALIZERS.register(bus);
    }
}
