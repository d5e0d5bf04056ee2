// Stand-in for the game's pack loading: a ResourceManager over the classpath's assets/ or data/ folders.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ClasspathResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;

    /** root is "assets" (client resources) or "data" (server data). */
    public ClasspathResourceManager(String root) {
        this.root = root;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        this.loader = cl != null ? cl : ClasspathResourceManager.class.getClassLoader();
    }

    private String entryName(ResourceLocation loc) {
        return root + "/" + loc.m_135827_() + "/" + loc.m_135815_();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        String name = entryName(location);
        // ClassLoader.getResource returns the first classpath entry with that name, so the
        // earliest jar or directory wins; Minecraft's resource manager instead lets the highest
        // pack override lower ones.
        if (loader.getResource(name) == null) return Optional.empty();
        return Optional.of(open(name));
    }

    private Resource open(String name) {
        return new Resource(() -> {
            var in = loader.getResourceAsStream(name);
            if (in == null) throw new IOException("Missing resource " + name);
            return in;
        });
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only file: and jar: roots are scanned; a root with any other protocol is skipped
                // without error, unlike real pack loading.
                if ("file".equals(url.getProtocol())) scanDirectory(Paths.get(url.toURI()), folder, filter, out);
                else if ("jar".equals(url.getProtocol())) scanJar(((JarURLConnection) url.openConnection()).getJarFileURL(), folder, filter, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private void scanDirectory(Path base, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) throws IOException {
        File[] namespaces = base.toFile().listFiles(File::isDirectory);
        if (namespaces == null) return;
        for (File ns : namespaces) {
            Path dir = ns.toPath().resolve(folder);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(Files::isRegularFile).forEach(f -> {
                    String path = ns.toPath().relativize(f).toString().replace(File.separatorChar, '/');
                    add(ns.getName(), path, folder, filter, out);
                });
            }
        }
    }

    private void scanJar(URL jarUrl, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) throws IOException {
        File file;
        try {
            file = new File(jarUrl.toURI());
        } catch (URISyntaxException e) {
            return;
        }
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                String name = e.getName();
                if (e.isDirectory() || !name.startsWith(root + "/")) continue;
                String rest = name.substring(root.length() + 1);
                int slash = rest.indexOf('/');
                if (slash <= 0) continue;
                add(rest.substring(0, slash), rest.substring(slash + 1), folder, filter, out);
            }
        }
    }

    private void add(String namespace, String path, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) {
        if (!path.startsWith(folder + "/")) return;
        ResourceLocation loc = ResourceLocation.m_135820_(namespace + ":" + path);
        // The containsKey check keeps the first root's resource for a duplicate id, matching
        // getResource above; Minecraft lets a later pack replace it.
        if (loc == null || out.containsKey(loc) || !filter.test(loc)) return;
        out.put(loc, open(entryName(loc)));
    }
}
