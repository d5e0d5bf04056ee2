// Stand-in for Forge's RegistryObject: a reference to a registry entry by id, filled once the entry is registered.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Forge's isPresent, ifPresent, map and orElse are missing; only get, getId and getKey exist here.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceKey<T> key;
    private T value;

    @SuppressWarnings({"unchecked", "rawtypes"})
    RegistryObject(ResourceLocation id, ResourceKey<?> registryKey) {
        this.id = id;
        this.key = (ResourceKey<T>) ResourceKey.m_135785_((ResourceKey) registryKey, id);
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    void fill(T value) {
        this.value = value;
    }
}
