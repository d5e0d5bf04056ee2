// Stand-in for FML's mod discovery: reads a mod's id from mods.toml and finds its @Mod and @Mod.EventBusSubscriber classes.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.Mod;

public final class ModDiscoverer {
    public final String modId;
    public final Class<?> modClass;
    /** The classes carrying @Mod or @Mod.EventBusSubscriber, by name. */
    public final List<Class<?>> annotated;

    private ModDiscoverer(String modId, Class<?> modClass, List<Class<?>> annotated) {
        this.modId = modId;
        this.modClass = modClass;
        this.annotated = annotated;
    }

    /**
     * The mod of the first META-INF/mods.toml on the class path. Its classes are looked for where
     * the mods.toml is, as Forge scans a mod file, then in the class path's directories for builds
     * that keep classes and resources apart.
     */
    public static ModDiscoverer discover(ClassLoader loader) throws IOException, URISyntaxException, ClassNotFoundException {
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/mods.toml is not on the class path");
        String modId = readModId(toml);
        List<Class<?>> annotated = scan(loader, modRoots(loader), Mod.class, Mod.EventBusSubscriber.class);
        Class<?> modClass = findMod(annotated, modId);
        if (modClass == null) {
            annotated = scan(loader, classPathDirectories(), Mod.class, Mod.EventBusSubscriber.class);
            modClass = findMod(annotated, modId);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class on the class path");
        return new ModDiscoverer(modId, modClass, annotated);
    }

    /** The classes of the mod files and class path directories that carry the annotation, as other mods' loaders find their plugins. */
    public static List<Class<?>> annotatedWith(ClassLoader loader, Class<? extends Annotation> annotation)
            throws IOException, URISyntaxException, ClassNotFoundException {
        Set<Path> roots = modRoots(loader);
        roots.addAll(classPathDirectories());
        return scan(loader, roots, annotation);
    }

    /** The modId of the [[mods]] entry in mods.toml. */
    private static String readModId(URL toml) throws IOException {
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String raw : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String line = raw.strip();
                if (line.startsWith("[")) section = line;
                else if (section.equals("[[mods]]") && line.matches("modId\\s*=\\s*\"[^\"]+\".*")) {
                    return line.substring(line.indexOf('"') + 1, line.indexOf('"', line.indexOf('"') + 1));
                }
            }
        }
        throw new IllegalStateException("No [[mods]] modId in " + toml);
    }

    private static Class<?> findMod(List<Class<?>> annotated, String modId) {
        for (Class<?> type : annotated) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return type;
        }
        return null;
    }

    /** The directories or jars holding a mods.toml, as Forge finds mod files. */
    private static Set<Path> modRoots(ClassLoader loader) throws IOException, URISyntaxException {
        Set<Path> roots = new LinkedHashSet<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            if ("file".equals(url.getProtocol())) roots.add(Paths.get(url.toURI()).getParent().getParent().normalize());
            else if ("jar".equals(url.getProtocol())) {
                roots.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).normalize());
            }
        }
        return roots;
    }

    /** The class path's directories, for builds that keep the mod's classes apart from its mods.toml. */
    private static Set<Path> classPathDirectories() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Paths.get(entry))) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        return roots;
    }

    /**
     * The classes under the roots that carry one of the annotations. Like Forge's scan it reads the
     * class files rather than loading every class: only files whose bytes name one of the
     * annotations are loaded (without initialising them) and checked.
     */
    @SafeVarargs
    private static List<Class<?>> scan(ClassLoader loader, Set<Path> roots, Class<? extends Annotation>... annotations)
            throws IOException, ClassNotFoundException {
        List<String> descriptors = new ArrayList<>();
        for (Class<? extends Annotation> annotation : annotations) descriptors.add("L" + annotation.getName().replace('.', '/') + ";");
        List<String> names = new ArrayList<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(ModDiscoverer::isClassFile)::iterator) {
                        if (mentions(Files.readAllBytes(file), descriptors)) {
                            names.add(className(root.relativize(file).toString().replace(File.separatorChar, '/')));
                        }
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!isClassFile(Paths.get(entry.getName()))) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (mentions(in.readAllBytes(), descriptors)) names.add(className(entry.getName()));
                        }
                    }
                }
            }
        }
        Collections.sort(names);
        List<Class<?>> annotated = new ArrayList<>();
        for (String name : names) {
            Class<?> type = Class.forName(name, false, loader);
            for (Class<? extends Annotation> annotation : annotations) {
                if (type.isAnnotationPresent(annotation)) {
                    annotated.add(type);
                    break;
                }
            }
        }
        return annotated;
    }

    private static boolean isClassFile(Path file) {
        String name = file.getFileName().toString();
        return name.endsWith(".class") && !name.contains("-");
    }

    private static boolean mentions(byte[] bytes, List<String> descriptors) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        return descriptors.stream().anyMatch(text::contains);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
