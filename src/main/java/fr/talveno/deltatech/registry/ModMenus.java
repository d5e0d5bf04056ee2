/*
 * Registers a single menu type, delta, whose instances come from DeltaMenu's constructor through
 * IForgeMenuType. That factory also receives the extra data buffer that Forge sends to the client
 * when such a menu opens. register must receive the mod event bus.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.menu.DeltaMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "deltatech");

    public static final RegistryObject<MenuType<DeltaMenu>> DELTA =
            MENUS.register("delta", () -> IForgeMenuType.create(DeltaMenu::new));

    private ModMenus() {
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
