package fr.talveno.deltatech.api.assembly.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Registry of interactive minigames by technique. Games are created on demand through
 *  {@link #create}; techniques without a registered game use the fallback. */
public final class AssemblyClientApi {

    /**
     * Unlike AssemblyApi, an unknown technique gets no generated entry here and depends on the
     * fallback.
     */
    private static final Map<ResourceLocation, Supplier<AssemblyGame>> GAMES = new HashMap<>();
    private static Supplier<AssemblyGame> fallback;

    private AssemblyClientApi() {}

    public static synchronized void registerGame(ResourceLocation technique, Supplier<AssemblyGame> factory) {
        GAMES.put(technique, factory);
    }

    public static synchronized void setFallback(Supplier<AssemblyGame> factory) {
        fallback = factory;
    }

    /** Returns null when neither a game for the technique nor a fallback is registered. */
    public static AssemblyGame create(ResourceLocation technique) {
        // The factory runs on every call, so each create returns whatever the supplier yields at
        // that moment. A fallback set later applies to later calls.
        Supplier<AssemblyGame> factory = GAMES.get(technique);
        if (factory == null) factory = fallback;
        return factory == null ? null : factory.get();
    }
}
