// Stand-in for Forge's IEventBus: listeners are added by consumer or by @SubscribeEvent scan; post returns whether the event was cancelled.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    void register(Object target);

    boolean post(Event event);
}
