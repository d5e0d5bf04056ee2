/*
 * Checks assembly recipe parsing, the network round trip, validation errors and how a recipe
 * claims its parts from an item storage. Recipes are written as JSON with single quotes; read
 * swaps them for double quotes and hands the object to the registered serializer, and recipe wraps
 * part and step lists in a fixed envelope whose result is an anvil. The last test reads the
 * recipes loaded in the test level and compares the techniques their steps use with the built-in
 * ones.
 */
package fr.talveno.deltatech.assembly;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.api.assembly.AssemblyApi;
import fr.talveno.deltatech.api.assembly.AssemblyTechnique;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class AssemblyRecipeTest extends ModTest {
    /**
     * Id given to every read, and the id that each error message ends with.
     */
    static final ResourceLocation ID = new ResourceLocation("deltatech", "t5_test");

    static AssemblyRecipe read(String json) {
        // The swap lets JSON in this file be written without escapes; it would also turn any
        // apostrophe inside a value into a quote.
        JsonObject o = JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject();
        return AssemblyRegistry.SERIALIZER.get().m_6729_(ID, o);
    }

    static String recipe(String parts, String steps) {
        return "{'type':'deltatech:assembly','parts':[" + parts + "],'steps':[" + steps + "],'result':{'item':'minecraft:anvil'}}";
    }

    static final String IRON = "'ingredient':{'item':'minecraft:iron_ingot'}";

    @Test
    void jsonReadsPartsStepsAndResultsAndRefusesMalformedRecipes() {
        // Part a has count 2 and b leaves it out; the first step names its result ab, while the
        // second leaves result out and asks for count 0.
        AssemblyRecipe r = read(recipe("{'id':'a'," + IRON + ",'count':2},{'id':'b','ingredient':{'item':'minecraft:diamond'}}",
                "{'technique':'deltatech:weld','parts':['a','b'],'result':'ab'},{'technique':'deltatech:polish','parts':['ab'],'count':0}"));
        assertEquals(2, r.parts().get(0).count());
        // A part without a count reads as 1.
        assertEquals(1, r.parts().get(1).count());
        assertEquals(new AssemblyRecipe.Step(AssemblyApi.WELD, List.of("a", "b"), "ab", 1), r.steps().get(0));
        // A step without a result takes its single part's id, ab, as its result, and count 0 reads
        // back as 1.
        assertEquals(new AssemblyRecipe.Step(AssemblyApi.POLISH, List.of("ab"), "ab", 1), r.steps().get(1));
        assertTrue(r.result().m_150930_(Items.f_42146_));

        // Writing to a buffer and reading back covers steps, part order and counts, ingredient
        // matching and the result.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        AssemblyRegistry.SERIALIZER.get().m_6178_(buf, r);
        AssemblyRecipe back = AssemblyRegistry.SERIALIZER.get().m_8005_(ID, buf);
        assertEquals(r.steps(), back.steps());
        assertEquals(List.of("a", "b"), back.parts().stream().map(AssemblyRecipe.Part::id).toList());
        assertEquals(2, back.parts().get(0).count());
        assertTrue(back.parts().get(1).ingredient().test(new ItemStack(Items.f_42415_)));
        assertTrue(back.result().m_150930_(Items.f_42146_));

        String a = "{'id':'a'," + IRON + "}";
        // Part c is neither a declared part nor an earlier step's result.
        JsonParseException unknown = assertThrows(JsonParseException.class,
                () -> read(recipe(a, "{'technique':'deltatech:weld','parts':['a','c']}")));
        assertEquals("Unknown part or assembly 'c' in " + ID, unknown.getMessage());
        assertThrows(JsonParseException.class, () -> read(recipe(a, "{'technique':'deltatech:cut','result':'x','parts':['x']}")),
                "a step cannot use its own result");
        assertEquals("Duplicate part id a in " + ID, assertThrows(JsonParseException.class,
                () -> read(recipe(a + "," + a, "{'technique':'deltatech:weld','parts':['a']}"))).getMessage());
        // No parts at all is below the range of 1 to 8.
        assertEquals("An assembly recipe needs 1 to 8 parts: " + ID, assertThrows(JsonParseException.class,
                () -> read(recipe("", "{'technique':'deltatech:weld','parts':['a']}"))).getMessage());
        // Nine parts, p0 to p8, one past that limit of 8.
        String nine = java.util.stream.IntStream.range(0, 9).mapToObj(i -> "{'id':'p" + i + "'," + IRON + "}").collect(Collectors.joining(","));
        assertThrows(JsonParseException.class, () -> read(recipe(nine, "{'technique':'deltatech:weld','parts':['p0']}")));
        assertEquals("An assembly recipe needs at least one step: " + ID,
                assertThrows(JsonParseException.class, () -> read(recipe(a, ""))).getMessage());
        assertEquals("A step needs at least one part: " + ID, assertThrows(JsonParseException.class,
                () -> read(recipe(a, "{'technique':'deltatech:weld','parts':[]}"))).getMessage());
    }

    @Test
    void partsClaimStorageGreedilyAndExtractTakesExactlyTheParts() {
        // Part a needs 3 iron and b needs 2, so five iron in all must come from one shared pool.
        AssemblyRecipe r = read(recipe("{'id':'a'," + IRON + ",'count':3},{'id':'b'," + IRON + ",'count':2}",
                "{'technique':'deltatech:weld','parts':['a','b']}"));
        ItemStackHandler storage = new ItemStackHandler(18);
        storage.setStackInSlot(4, new ItemStack(Items.f_42416_, 4));
        // Four iron in one slot is one short of five.
        assertFalse(r.canCraft(storage, 18));
        storage.setStackInSlot(4, new ItemStack(Items.f_42416_, 2));
        // 2 + 3 = 5, split over slots 4 and 9, is exactly enough.
        storage.setStackInSlot(9, new ItemStack(Items.f_42416_, 3));
        assertTrue(r.canCraft(storage, 18), "parts may come from several stacks");
        assertEquals(2, storage.getStackInSlot(4).m_41613_(), "canCraft leaves the storage alone");

        List<ItemStack> taken = new ArrayList<>();
        // display holds one stack per part at its count (3, 2); taken holds one stack per draw in
        // claim order: a takes 2 from slot 4 and 1 from slot 9, then b takes the last 2 from slot
        // 9, emptying both slots.
        List<ItemStack> display = r.extract(storage, 18, taken);
        assertEquals(List.of(3, 2), display.stream().map(ItemStack::m_41613_).toList());
        assertEquals(List.of(2, 1, 2), taken.stream().map(ItemStack::m_41613_).toList());
        assertTrue(storage.getStackInSlot(4).m_41619_());
        assertTrue(storage.getStackInSlot(9).m_41619_());
    }

    @Test
    void shippedRecipesUseEveryBuiltInTechnique() {
        // Every technique used by any step of any recipe loaded in the test level.
        Set<ResourceLocation> used = level().m_7465_().m_44013_(AssemblyRegistry.TYPE.get()).stream()
                .flatMap(r -> r.steps().stream()).map(AssemblyRecipe.Step::technique).collect(Collectors.toSet());
        // Only techniques in the deltatech namespace count as built in, so techniques from other
        // namespaces are not required to appear.
        Set<ResourceLocation> builtIn = AssemblyApi.techniques().stream().map(AssemblyTechnique::id)
                .filter(id -> id.m_135827_().equals("deltatech")).collect(Collectors.toSet());
        // Twelve built-in techniques; the equality means each is used and no recipe step uses any
        // technique outside them.
        assertEquals(12, builtIn.size());
        assertEquals(builtIn, used);
    }
}
