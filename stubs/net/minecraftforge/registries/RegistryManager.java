// Stand-in for Forge's RegistryManager: every registry by name, created on first use, and the posting of their RegisterEvents.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class RegistryManager {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private RegistryManager() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> get(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.m_135782_(),
                k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    static <V> ForgeRegistry<V> create(String namespace, String path) {
        return get(ResourceKey.<V>createRegistryKey(new ResourceLocation(namespace, path)));
    }

    /**
     * Posts one RegisterEvent per registry on the mod bus, as Forge does after the mods are built:
     * blocks first, then fluid types and fluids, then items, then every other registry.
     */
    public static void postRegisterEvents(IEventBus modBus) {
        List<ForgeRegistry<?>> order = new ArrayList<>();
        for (String first : List.of("minecraft:block", "forge:fluid_type", "minecraft:fluid", "minecraft:item")) {
            ForgeRegistry<?> registry;
            synchronized (RegistryManager.class) {
                registry = REGISTRIES.get(new ResourceLocation(first));
            }
            if (registry != null) order.add(registry);
        }
        synchronized (RegistryManager.class) {
            for (ForgeRegistry<?> registry : REGISTRIES.values()) {
                if (!order.contains(registry)) order.add(registry);
            }
        }
        for (ForgeRegistry<?> registry : order) {
            modBus.post(new RegisterEvent(registry));
        }
    }
}
