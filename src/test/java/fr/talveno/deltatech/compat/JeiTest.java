/*
 * Checks what the mod registers with JEI: one category per machine kind, per world transform mode
 * and one for assembly, each holding the shipped recipes, along with catalysts, ingredient info
 * and hidden items. It also checks how the assembly category lays out parts, the result and the
 * step tooltips, and that a machine screen exposes its progress arrow as a clickable area leading
 * to that machine's category. Categories are looked up by their deltatech uid through the type
 * helper.
 */
package fr.talveno.deltatech.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.assembly.AssemblyRecipe;
import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.client.DeltaScreen;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModRecipes;
import fr.talveno.deltatech.registry.TabHeaders;
import fr.talveno.deltatech.world.WorldTransforms;

import com.google.gson.JsonParser;

import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.standin.JeiRuntimeHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class JeiTest extends ModTest {

    @SuppressWarnings("unchecked")
    static <T> RecipeType<T> type(JeiRuntimeHost jei, String path) {
        return (RecipeType<T>) jei.categories().keySet().stream()
                .filter(t -> t.getUid().equals(new ResourceLocation("deltatech", path))).findFirst().orElseThrow();
    }

    @Test
    void jeiShowsACategoryPerMachineKindTransformModeAndAssemblyWithTheShippedRecipes() {
        JeiRuntimeHost jei = JeiRuntimeHost.get();
        // Every machine kind and every transform mode gets its own category, plus one for
        // assembly.
        assertEquals(MachineKind.values().length + WorldTransforms.Mode.values().length + 1, jei.categories().size());
        for (MachineKind kind : MachineKind.values()) {
            List<Object> recipes = jei.recipes(type(jei, kind.id));
            assertFalse(recipes.isEmpty(), kind.id);
            // The category holds exactly the recipe manager's recipes of that kind, in the same
            // order.
            assertEquals(level().m_7465_().m_44013_(ModRecipes.type(kind)), recipes);
            // The machine's own block item is listed as the catalyst.
            assertTrue(jei.catalysts(type(jei, kind.id)).stream().anyMatch(s -> s.m_150930_(ModBlocks.MACHINES.get(kind).get().m_5456_())));
        }
        for (WorldTransforms.Mode mode : WorldTransforms.Mode.values()) {
            assertEquals(WorldTransforms.of(mode), jei.recipes(type(jei, "world_" + mode.id)));
        }
        RecipeType<AssemblyRecipe> assembly = type(jei, "assembly");
        assertEquals(List.of("assembly_basic_circuit", "assembly_basic_machine_frame", "assembly_electric_motor", "assembly_heat_sink"),
                jei.recipes(assembly).stream().map(r -> r.m_6423_().m_135815_()).sorted().toList());
        assertTrue(jei.catalysts(assembly).get(0).m_150930_(AssemblyRegistry.TABLE_ITEM.get()));
        assertTrue(jei.ingredientInfo().stream().anyMatch(i -> ((ItemStack) i.ingredient()).m_150930_(AssemblyRegistry.TABLE_ITEM.get())
                && i.lines().get(0).getKey().equals("jei.deltatech.info.assembly_table")));
        // The tab marker item is removed from the ingredient list.
        assertTrue(jei.removedIngredients().stream().anyMatch(s -> ((ItemStack) s).m_150930_(TabHeaders.MARKER.get())));
    }

    @Test
    void assemblyCategoryLaysOutPartsResultAndStepTooltips() {
        JeiRuntimeHost jei = JeiRuntimeHost.get();
        RecipeType<AssemblyRecipe> assembly = type(jei, "assembly");
        StringBuilder parts = new StringBuilder();
        // Five parts p0 to p4, each a diamond with count i + 1, so p4 asks for 5.
        for (int i = 0; i < 5; i++) parts.append(i == 0 ? "" : ",").append("{\"id\":\"p" + i + "\",\"ingredient\":{\"item\":\"minecraft:diamond\"},\"count\":" + (i + 1) + "}");
        // Parses the recipe through the real serializer, with one glue step joining p0 and p4.
        AssemblyRecipe five = AssemblyRegistry.SERIALIZER.get().m_6729_(new ResourceLocation("deltatech", "t5_jei"), JsonParser.parseString(
                "{\"parts\":[" + parts + "],\"steps\":[{\"technique\":\"deltatech:glue\",\"parts\":[\"p0\",\"p4\"]}],\"result\":{\"item\":\"minecraft:anvil\"}}").getAsJsonObject());
        JeiRuntimeHost.RecipeLayout layout = jei.layout(assembly, five);
        // Inputs sit four to a row, 18 pixels apart from x = 2; the fifth wraps to x = 2 on the
        // next row at y = 20.
        assertEquals(List.of(2, 20, 38, 56, 2), layout.slots(RecipeIngredientRole.INPUT).stream().map(JeiRuntimeHost.Slot::x).toList());
        assertEquals(List.of(2, 2, 2, 2, 20), layout.slots(RecipeIngredientRole.INPUT).stream().map(JeiRuntimeHost.Slot::y).toList());
        assertEquals(5, layout.slots(RecipeIngredientRole.INPUT).get(4).itemStacks().get(0).m_41613_());
        JeiRuntimeHost.Slot out = layout.slots(RecipeIngredientRole.OUTPUT).get(0);
        assertEquals(List.of(124, 11), List.of(out.x(), out.y()));
        assertEquals(160, jei.category(assembly).getWidth());
        assertEquals(58, jei.category(assembly).getHeight());
        // The tooltip at (2, 45) names step 1; with no lang entry the technique shows its key.
        assertEquals("1. technique.deltatech.glue", jei.category(assembly).getTooltipStrings(five, layout, 2, 45).get(0).getString(),
                "a technique with no lang entry reads as its bare key");

        AssemblyRecipe circuit = jei.recipes(assembly).stream().filter(r -> r.m_6423_().m_135815_().equals("assembly_basic_circuit")).findFirst().orElseThrow();
        // At (35, 45) the circuit recipe's third step shows its title and then its detail line.
        List<Component> tip = jei.category(assembly).getTooltipStrings(circuit, layout, 35, 45);
        assertEquals(List.of("3. Generic", "board"), tip.stream().map(Component::getString).toList());
        assertEquals("wafer + wire", jei.category(assembly).getTooltipStrings(circuit, layout, 2, 55).get(1).getString());
        // (46, 45) and (35, 56) fall outside every step marker, so no tooltip.
        assertTrue(jei.category(assembly).getTooltipStrings(circuit, layout, 46, 45).isEmpty());
        assertTrue(jei.category(assembly).getTooltipStrings(circuit, layout, 35, 56).isEmpty());
    }

    @Test
    void aMachineScreenOffersItsArrowAsAClickableArea() {
        JeiRuntimeHost jei = JeiRuntimeHost.get();
        BlockPos pos = area();
        place(level(), pos, ModBlocks.MACHINES.get(MachineKind.CRUSHER).get());
        // Right-clicking the machine opens its screen on the client.
        use(player(level(), pos.m_7494_()), pos, Direction.UP, ItemStack.f_41583_);
        DeltaScreen screen = assertInstanceOf(DeltaScreen.class, Minecraft.m_91087_().f_91080_);
        List<IGuiClickableArea> areas = jei.clickableAreas(screen, 0, 0);
        assertEquals(1, areas.size());
        Layout.Rect arrow = MachineKind.CRUSHER.layout().arrow;
        // The clickable area has exactly the crusher layout's arrow rectangle.
        assertEquals(List.of(arrow.x(), arrow.y(), arrow.w(), arrow.h()), List.of(areas.get(0).x(), areas.get(0).y(), areas.get(0).width(), areas.get(0).height()));
        // Clicking the arrow leads to the crusher category only.
        assertEquals(List.of(type(jei, MachineKind.CRUSHER.id)), areas.get(0).recipeTypes());
    }
}
