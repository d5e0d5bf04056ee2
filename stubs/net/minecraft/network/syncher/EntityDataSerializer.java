// Stand-in for Minecraft's EntityDataSerializer: the value type of a synced entity data slot.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** copy: values here are immutable, so the value itself. */
    default T copy(T value) {
        return value;
    }
}
