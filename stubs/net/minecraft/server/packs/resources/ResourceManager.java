// Stand-in for Minecraft's ResourceManager: looks up pack files, here served from the classpath.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The file namespace/path, if present. */
    Optional<Resource> getResource(ResourceLocation location);

    /** listResources: every file below the folder (in any namespace) whose location passes the filter, sorted. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);
}
