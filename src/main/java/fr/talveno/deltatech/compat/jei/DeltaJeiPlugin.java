/*
 * Connects the mod to JEI. A static block builds one RecipeType per machine kind, one per
 * world-transform mode and one for assembly. The later hooks reuse those same instances to
 * register categories, recipes, catalysts and clickable GUI areas, and that shared instance is
 * what ties each recipe list to its category. registerRecipes reads the client world's recipe
 * manager, so it needs a loaded world, while the category, catalyst and GUI hooks do not.
 * onRuntimeAvailable only hides one item from the ingredient list.
 */
package fr.talveno.deltatech.compat.jei;

import fr.talveno.deltatech.assembly.AssemblyRecipe;
import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.client.DeltaScreen;
import fr.talveno.deltatech.machine.MachineBlockEntity;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.recipe.MachineRecipe;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModRecipes;
import fr.talveno.deltatech.world.WorldTransforms;

import java.util.EnumMap;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;

@JeiPlugin
public class DeltaJeiPlugin implements IModPlugin {

    /**
     * Filled for every constant in the static block and only read afterwards, so a lookup by any
     * MachineKind or Mode finds a type.
     */
    private static final Map<MachineKind, RecipeType<MachineRecipe>> MACHINE_TYPES = new EnumMap<>(MachineKind.class);
    private static final Map<WorldTransforms.Mode, RecipeType<WorldTransforms.Transform>> WORLD_TYPES =
            new EnumMap<>(WorldTransforms.Mode.class);
    private static final RecipeType<AssemblyRecipe> ASSEMBLY;
    static {
        for (MachineKind k : MachineKind.values()) {
            // The uid path is the kind's id unchanged; world modes get a world_ prefix below,
            // which keeps their ids apart from machine ids.
            MACHINE_TYPES.put(k, RecipeType.create("deltatech", k.id, MachineRecipe.class));
        }
        for (WorldTransforms.Mode m : WorldTransforms.Mode.values()) {
            WORLD_TYPES.put(m, RecipeType.create("deltatech", "world_" + m.id, WorldTransforms.Transform.class));
        }
        ASSEMBLY = RecipeType.create("deltatech", "assembly", AssemblyRecipe.class);
    }

    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("deltatech", "jei_plugin");
    }

    /**
     * Gives each mode one representative stack, used both as the category icon and as that
     * category's catalyst. The switch has no default, so a new Mode constant without a case does
     * not compile.
     */
    private static net.minecraft.world.item.ItemStack iconFor(WorldTransforms.Mode mode) {
        return switch (mode) {
            case QUENCH -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42447_);
            case LAVA -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42448_);
            case BLUE_ICE -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42363_);
            case LIGHTNING -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_151041_);
            case CHRONAL -> new net.minecraft.world.item.ItemStack(
                    fr.talveno.deltatech.weapon.ModWeapons.ANTIMATTER_CANNON.get());
        };
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration reg) {
        IGuiHelper gui = reg.getJeiHelpers().getGuiHelper();
        for (MachineKind k : MachineKind.values()) {
            // Each kind gets its own MachineCategory, built from that kind's layout and sharing
            // one GUI helper.
            reg.addRecipeCategories(new MachineCategory(gui, k, MACHINE_TYPES.get(k)));
        }
        for (WorldTransforms.Mode m : WorldTransforms.Mode.values()) {
            reg.addRecipeCategories(new TransformCategory(gui, m, WORLD_TYPES.get(m), iconFor(m)));
        }
        reg.addRecipeCategories(new AssemblyCategory(gui, ASSEMBLY));
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // With no client world there is no recipe manager to read. The method then returns before
        // registering anything, including the world transforms and info pages that would not need
        // it.
        if (Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        RecipeManager rm = Minecraft.m_91087_().f_91073_.m_7465_();
        for (MachineKind k : MachineKind.values()) {
            // Machine recipes are read from the recipe manager under the recipe type that
            // ModRecipes.type gives for this kind.
            reg.addRecipes(MACHINE_TYPES.get(k), rm.m_44013_(ModRecipes.type(k)));
        }
        for (WorldTransforms.Mode m : WorldTransforms.Mode.values()) {
            // World transforms come from WorldTransforms.of rather than from the recipe manager.
            reg.addRecipes(WORLD_TYPES.get(m), WorldTransforms.of(m));
        }
        reg.addRecipes(ASSEMBLY, rm.m_44013_(AssemblyRegistry.TYPE.get()));
        // Info pages for these items, where the item is registered.
        for (String id : java.util.List.of(
                "industrial_arc_furnace", "fusion_reactor", "energy_port", "item_port",
                "heatproof_casing", "arc_heating_coil", "fusion_casing", "fusion_core",
                "reinforced_glass", "helios_launch_complex", "intergalactic_heat_concentrator",
                "structure_projector", "delta_manual", "void_rift", "void_shard",
                "quantum_singularity_cage", "ignis_magmatic_boiler", "magma_orb",
                "hydro_extractor", "void_infusion_laser", "wireless_transmitter",
                "wireless_receiver", "computer", "wifi_router", "kinetic_dynamo",
                "kinetic_motor", "breaching_charge", "seeker_launcher", "swarm_launcher",
                "antimatter_cannon", "hunter_drone", "arsenal_turret", "orbital_uplink",
                "chronal_rift_engine", "crystal_cradle", "data_cable",
                "chronal_control_module", "assembly_table", "assembly_arm",
                "weather_controller", "growth_accelerator", "frag_grenade", "smoke_grenade",
                "flashbang", "grenade_launcher", "flamethrower", "railgun",
                "sniper_rifle", "stun_gun")) {
            // The list can name ids that are not registered. The check below skips a lookup that
            // is null or equal to Items.f_41852_, and each remaining item gets an info page whose
            // text key is jei.deltatech.info. followed by the id.
            net.minecraft.world.item.Item it = ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("deltatech", id));
            if (it != null && it != net.minecraft.world.item.Items.f_41852_) {
                reg.addIngredientInfo(new net.minecraft.world.item.ItemStack(it),
                        VanillaTypes.ITEM_STACK,
                        net.minecraft.network.chat.Component.m_237115_(
                                "jei.deltatech.info." + id));
            }
        }
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The tab header marker never belongs in searches.
        jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(
                VanillaTypes.ITEM_STACK,
                java.util.List.of(new net.minecraft.world.item.ItemStack(
                        fr.talveno.deltatech.registry.TabHeaders.MARKER.get())));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg) {
        for (MachineKind k : MachineKind.values()) {
            // Each machine block is the catalyst for its own kind's category.
            reg.addRecipeCatalyst(new net.minecraft.world.item.ItemStack(
                    ModBlocks.MACHINES.get(k).get()), MACHINE_TYPES.get(k));
        }
        for (WorldTransforms.Mode m : WorldTransforms.Mode.values()) {
            // The stack from iconFor that serves as the category icon is also registered as its
            // catalyst.
            reg.addRecipeCatalyst(iconFor(m), WORLD_TYPES.get(m));
        }
        // The first entry of MULTIBLOCK_BLOCKS becomes a second catalyst for the arc-furnace
        // category, alongside the machine block registered for that kind above.
        reg.addRecipeCatalyst(new net.minecraft.world.item.ItemStack(
                ModBlocks.MULTIBLOCK_BLOCKS.get(0).get()), MACHINE_TYPES.get(MachineKind.ARC_FURNACE));
        reg.addRecipeCatalyst(new net.minecraft.world.item.ItemStack(
                AssemblyRegistry.TABLE_ITEM.get()), ASSEMBLY);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration reg) {
        // An arrow click in the machine GUI opens that machine's recipes.
        reg.addGuiContainerHandler(DeltaScreen.class, new IGuiContainerHandler<>() {
            @Override
            public java.util.Collection<IGuiClickableArea> getGuiClickableAreas(
                    DeltaScreen screen, double guiMouseX, double guiMouseY) {
                // This check runs before the MachineBlockEntity branch, so this block entity
                // always maps to the arc-furnace arrow and category, even if it would also pass
                // the check below.
                if (screen.m_6262_().blockEntity
                        instanceof fr.talveno.deltatech.multiblock
                        .IndustrialArcFurnaceBlockEntity) {
                    fr.talveno.deltatech.common.Layout.Rect a =
                            MachineKind.ARC_FURNACE.layout().arrow;
                    // The Rect coordinates are passed as they are, in the same GUI-relative space
                    // as the layout's slots.
                    return java.util.List.of(IGuiClickableArea.createBasic(
                            a.x(), a.y(), a.w(), a.h(),
                            MACHINE_TYPES.get(MachineKind.ARC_FURNACE)));
                }
                if (screen.m_6262_().blockEntity instanceof MachineBlockEntity be) {
                    fr.talveno.deltatech.common.Layout.Rect a = be.getKind().layout().arrow;
                    // A kind whose layout has no arrow gets no clickable area.
                    if (a != null) {
                        return java.util.List.of(IGuiClickableArea.createBasic(
                                a.x(), a.y(), a.w(), a.h(),
                                MACHINE_TYPES.get(be.getKind())));
                    }
                }
                // Any other block entity gives an empty list, so nothing is clickable.
                return java.util.List.of();
            }
        });
    }
}
