/*
 * Declares the mod's three creative tabs through a deferred register and fills each one by
 * collecting items and handing them to TabHeaders.fill, which sorts them into titled sections. The
 * main tab takes the entries of ModItems.ALL that are not BlockItems. The machines tab takes
 * blocks from ModBlocks.ALL plus the EXTRA suppliers, and the weapons tab takes ModWeapons.TAB.
 * register must be called with an event bus so that TABS, and with it all three tabs, get
 * registered.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.weapon.ModWeapons;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "deltatech");
    /** Extra entries appended to the machines tab. */
    public static final List<Supplier<? extends ItemLike>> EXTRA = new ArrayList<>();

    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.deltatech.main"))
                    .m_257737_(() -> new ItemStack(ModItems.DELTA_ALLOY_INGOT.get()))
                    .m_257501_((parameters, output) -> {
                        List<ItemLike> items = new ArrayList<>();
                        for (var it : ModItems.ALL) {
                            // Block items are skipped here because blocks reach the machines tab
                            // through ModBlocks.ALL instead.
                            if (!(it.get() instanceof BlockItem)) items.add(it.get());
                        }
                        TabHeaders.fill(output, "main", items);
                    }).m_257652_());

    /**
     * Declared after MAIN because withTabsBefore reads MAIN.getKey() during static initialisation;
     * placing this field above MAIN would leave MAIN null at that point.
     */
    public static final RegistryObject<CreativeModeTab> MACHINES = TABS.register("machines", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.deltatech.machines"))
                    .m_257737_(() -> new ItemStack(ModBlocks.MACHINES.get(MachineKind.ATOMIC_SUPERCOMPRESSOR).get()))
                    .withTabsBefore(MAIN.getKey())
                    .m_257501_((parameters, output) -> {
                        List<ItemLike> items = new ArrayList<>();
                        for (var b : ModBlocks.ALL) {
                            // A block whose item equals Items.f_41852_ is left out of the tab.
                            if (b.get().m_5456_() != Items.f_41852_) items.add(b.get());
                        }
                        // EXTRA is read each time this lambda runs, so suppliers added before then
                        // appear after all blocks, and each is resolved with get() at that moment.
                        for (var e : EXTRA) items.add(e.get());
                        TabHeaders.fill(output, "machines", items);
                    }).m_257652_());

    public static final RegistryObject<CreativeModeTab> WEAPONS = TABS.register("weapons", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.deltatech.weapons"))
                    .m_257737_(() -> new ItemStack(ModWeapons.SEEKER_LAUNCHER.get()))
                    .withTabsBefore(MACHINES.getKey())
                    .m_257501_((parameters, output) -> {
                        List<ItemLike> items = new ArrayList<>();
                        // Weapons keep the order of ModWeapons.TAB within each section that
                        // TabHeaders.fill puts them in.
                        for (var w : ModWeapons.TAB) items.add(w.get());
                        TabHeaders.fill(output, "weapons", items);
                    }).m_257652_());

    private ModTabs() {
    }

    /**
     * Must receive the bus on which the deferred register fires; without this call none of the
     * three tabs is registered.
     */
    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
