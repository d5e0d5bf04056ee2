// Stand-in for Minecraft's Registry: an in-memory map from keys to values of one kind.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> values = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public void register(ResourceKey<T> entry, T value) {
        values.put(entry, value);
    }

    /** getHolderOrThrow: a holder for the key; its value is looked up when read. */
    public Holder.Reference<T> m_246971_(ResourceKey<T> entry) {
        return new Holder.Reference<>(entry, () -> values.get(entry));
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
