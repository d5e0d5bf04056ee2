/*
 * Keeps a tree of folders and text files inside a single NBT compound, which tag() hands out for
 * saving. Every public method first turns its path into a clean absolute form with normalize, then
 * finds the node with node(). Writes create any missing parent folders through mkdir.
 * Size-changing operations check the usage() estimate against MAX_BYTES before they touch the
 * tree, so a rejected call leaves it unchanged.
 */
package fr.talveno.deltatech.computer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * A virtual filesystem backed by an NBT tree. Folders keep their children under "d",
 * files keep their text under "f", and both keep a modification time under "m".
 */
public class VirtualFs {

    public static final int MAX_BYTES = 512 * 1024;
    private static final String DIR = "d";
    private static final String FILE = "f";

    private final CompoundTag root;

    public VirtualFs(CompoundTag root) {
        this.root = root;
        if (!root.m_128441_(DIR)) {
            root.m_128365_(DIR, new CompoundTag());
        }
    }

    public CompoundTag tag() {
        return root;
    }

    /** Turns any user path into a clean absolute path, resolving "." and "..". */
    public static String normalize(String cwd, String path) {
        // An absolute path ignores cwd, and a relative one is appended with exactly one slash. For
        // example, cwd "/Apps" and path "../Documents/./a.txt" give "/Apps/../Documents/./a.txt",
        // which reduces to "/Documents/a.txt".
        String full = path.startsWith("/") ? path : (cwd.endsWith("/") ? cwd : cwd + "/") + path;
        List<String> parts = new ArrayList<>();
        for (String p : full.split("/")) {
            if (p.isEmpty() || p.equals(".")) {
                continue;
            }
            if (p.equals("..")) {
                // A ".." at the root is dropped, so "/../x" becomes "/x" and no path can climb
                // above the root.
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(p);
            }
        }
        return "/" + String.join("/", parts);
    }

    public static String parent(String path) {
        String n = normalize("/", path);
        int i = n.lastIndexOf('/');
        // For a top-level path such as "/a" the last slash is at index 0, so the parent is the
        // root.
        return i <= 0 ? "/" : n.substring(0, i);
    }

    public static String name(String path) {
        String n = normalize("/", path);
        return n.substring(n.lastIndexOf('/') + 1);
    }

    private static boolean validName(String name) {
        return !name.isEmpty() && name.length() <= 64 && !name.contains("/") && !name.contains("\\");
    }

    // NBT type ids: 10 is a compound tag, 8 a string tag.
    private CompoundTag node(String path) {
        String n = normalize("/", path);
        CompoundTag cur = root;
        if (n.equals("/")) {
            return cur;
        }
        // Walks one segment at a time. A file node has no "d" compound, so a path that runs
        // through a file ends in null instead of an error.
        for (String part : n.substring(1).split("/")) {
            if (!cur.m_128425_(DIR, 10)) {
                return null;
            }
            CompoundTag children = cur.m_128469_(DIR);
            if (!children.m_128425_(part, 10)) {
                return null;
            }
            cur = children.m_128469_(part);
        }
        return cur;
    }

    public boolean exists(String path) {
        return node(path) != null;
    }

    public boolean isDir(String path) {
        CompoundTag n = node(path);
        return n != null && n.m_128425_(DIR, 10);
    }

    public boolean isFile(String path) {
        CompoundTag n = node(path);
        return n != null && n.m_128425_(FILE, 8);
    }

    public List<String> list(String path) {
        List<String> dirs = new ArrayList<>();
        List<String> files = new ArrayList<>();
        CompoundTag n = node(path);
        // A missing path and a file both give an empty list, the same result as an empty folder.
        if (n == null || !n.m_128425_(DIR, 10)) {
            return dirs;
        }
        CompoundTag children = n.m_128469_(DIR);
        for (String key : children.m_128431_()) {
            // Any child without a "d" compound is listed as a file.
            if (children.m_128469_(key).m_128425_(DIR, 10)) {
                dirs.add(key);
            } else {
                files.add(key);
            }
        }
        // Folders come first and files second, each group sorted case-insensitively.
        dirs.sort(String.CASE_INSENSITIVE_ORDER);
        files.sort(String.CASE_INSENSITIVE_ORDER);
        dirs.addAll(files);
        return dirs;
    }

    public String read(String path) {
        CompoundTag n = node(path);
        return n != null && n.m_128425_(FILE, 8) ? n.m_128461_(FILE) : null;
    }

    public long modified(String path) {
        CompoundTag n = node(path);
        return n == null ? 0L : n.m_128454_("m");
    }

    public int fileSize(String path) {
        String s = read(path);
        return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Approximate number of bytes used by the whole tree, used for the storage quota. */
    public int usage() {
        return usage(root);
    }

    private static int usage(CompoundTag n) {
        int total = 0;
        if (n.m_128425_(FILE, 8)) {
            // Each file costs its UTF-8 byte count plus 32. Each child entry adds 32 plus its name
            // length. For example, a folder holding "a.txt" with text "hi" counts 32 + 5 + 2 + 32
            // = 71.
            total += n.m_128461_(FILE).getBytes(StandardCharsets.UTF_8).length + 32;
        }
        if (n.m_128425_(DIR, 10)) {
            CompoundTag children = n.m_128469_(DIR);
            for (String key : children.m_128431_()) {
                total += 32 + key.length() + usage(children.m_128469_(key));
            }
        }
        return total;
    }

    public boolean mkdir(String path) {
        String n = normalize("/", path);
        if (n.equals("/")) {
            return true;
        }
        CompoundTag cur = root;
        for (String part : n.substring(1).split("/")) {
            // Each segment is checked as it is reached. A bad name part-way stops the walk, but
            // the folders already created stay in place.
            if (!validName(part)) {
                return false;
            }
            CompoundTag children = cur.m_128469_(DIR);
            if (!children.m_128425_(part, 10)) {
                CompoundTag dir = new CompoundTag();
                dir.m_128365_(DIR, new CompoundTag());
                dir.m_128356_("m", System.currentTimeMillis());
                children.m_128365_(part, dir);
                cur.m_128365_(DIR, children);
            }
            cur = children.m_128469_(part);
            // Fails when an existing segment is a file, so a folder is never created beneath a
            // file.
            if (!cur.m_128425_(DIR, 10)) {
                return false;
            }
        }
        return true;
    }

    public boolean write(String path, String content, boolean append) {
        String n = normalize("/", path);
        String name = name(n);
        // Rejects the root, whose name is empty, and any path that is an existing folder.
        if (!validName(name) || isDir(n)) {
            return false;
        }
        String old = read(n);
        String next = append && old != null ? old + content : content;
        // A new file adds its bytes plus 32, matching the per-file overhead in usage. An overwrite
        // adds only the difference, so replacing 10 bytes with 4 gives a delta of -6.
        int delta = next.getBytes(StandardCharsets.UTF_8).length
                - (old == null ? -32 : old.getBytes(StandardCharsets.UTF_8).length);
        // The quota is checked before any parent folder is made, so a rejected write creates
        // nothing.
        if (usage() + delta > MAX_BYTES) {
            return false;
        }
        if (!mkdir(parent(n))) {
            return false;
        }
        CompoundTag dir = node(parent(n));
        CompoundTag children = dir.m_128469_(DIR);
        // The file tag is rebuilt in full, so its modification time is always refreshed, even on
        // append.
        CompoundTag file = new CompoundTag();
        file.m_128359_(FILE, next);
        file.m_128356_("m", System.currentTimeMillis());
        children.m_128365_(name, file);
        dir.m_128365_(DIR, children);
        return true;
    }

    public boolean delete(String path) {
        String n = normalize("/", path);
        // The root can never be deleted. Deleting a folder removes its whole subtree in one step.
        if (n.equals("/") || !exists(n)) {
            return false;
        }
        CompoundTag dir = node(parent(n));
        dir.m_128469_(DIR).m_128473_(name(n));
        return true;
    }

    public boolean move(String from, String to) {
        String a = normalize("/", from);
        String b = normalize("/", to);
        // Rejects an existing target and a target inside the source. For example, "/A" to "/A/B"
        // fails because "/A/B/" starts with "/A/". "/A" to "/AB" passes, because the trailing
        // slash stops "/AB" matching as a prefix.
        if (!exists(a) || exists(b) || a.equals("/") || (b + "/").startsWith(a + "/") || !validName(name(b))) {
            return false;
        }
        // The node is taken before the source is deleted, so the subtree can still be attached at
        // the target afterwards.
        CompoundTag n = node(a).m_6426_();
        if (!mkdir(parent(b))) {
            return false;
        }
        // The source is removed only after mkdir has succeeded, so a failed move leaves it where
        // it was.
        delete(a);
        CompoundTag dir = node(parent(b));
        dir.m_128469_(DIR).m_128365_(name(b), n);
        return true;
    }

    public boolean copy(String from, String to) {
        String a = normalize("/", from);
        String b = normalize("/", to);
        if (!exists(a) || exists(b) || (b + "/").startsWith(a + "/") || !validName(name(b))) {
            return false;
        }
        CompoundTag n = node(a).m_6426_();
        // The whole subtree size is checked before anything is attached or any folder is made.
        if (usage() + usage(n) > MAX_BYTES) {
            return false;
        }
        if (!mkdir(parent(b))) {
            return false;
        }
        node(parent(b)).m_128469_(DIR).m_128365_(name(b), n);
        return true;
    }

    /** Picks "name (2).ext" style names so new files never overwrite existing ones. */
    public String uniqueName(String dir, String base, String ext) {
        String candidate = base + ext;
        int i = 2;
        // The name is resolved against dir. If "Note.txt" exists, the next candidate tried is
        // "Note (2).txt", then "Note (3).txt", and so on.
        while (exists(normalize(dir, candidate))) {
            candidate = base + " (" + i++ + ")" + ext;
        }
        return candidate;
    }

    /** Seeds a fresh drive with the default folder layout and welcome files. */
    public static VirtualFs createDefault() {
        VirtualFs fs = new VirtualFs(new CompoundTag());
        fs.mkdir("/Desktop");
        fs.mkdir("/Documents");
        fs.mkdir("/Pictures");
        fs.mkdir("/Apps");
        // Each write's result is ignored, so an entry that fails validation or the quota is simply
        // skipped.
        for (String[] sample : DefaultFiles.FILES) {
            fs.write(sample[0], sample[1], false);
        }
        return fs;
    }
}
