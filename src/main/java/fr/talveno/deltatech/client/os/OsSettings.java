/*
 * Wraps one CompoundTag of per-computer settings with typed getters that fall back to defaults and
 * setters that write into the tag and raise a dirty flag. OsState.flushSettings reads and clears
 * that flag to decide whether to send the tag to the server, so each mutating method here calls
 * touch. Bookmarks and icon positions live in nested tags and are rebuilt on each read.
 */
package fr.talveno.deltatech.client.os;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Typed view over a computer's persisted UI settings, backed by a {@link CompoundTag}. Reads are
 * tolerant of missing keys (defaults); every write marks the settings dirty.
 */
public class OsSettings {
    private final CompoundTag tag;
    private boolean dirty;

    /**
     * A non-null tag is used as given rather than copied, so writes land in the caller's tag.
     */
    public OsSettings(CompoundTag tag) { this.tag = tag == null ? new CompoundTag() : tag; }

    public CompoundTag tag() { return tag; }
    public boolean dirty() { return dirty; }
    public void clean() { dirty = false; }
    private void touch() { dirty = true; }

    /**
     * str passes a type to its check, while num and flag check the key alone; all three return def
     * when the check fails.
     */
    public String str(String key, String def) {
        return tag.m_128425_(key, 8) ? tag.m_128461_(key) : def;
    }

    public int num(String key, int def) {
        return tag.m_128441_(key) ? tag.m_128451_(key) : def;
    }

    public boolean flag(String key, boolean def) {
        return tag.m_128441_(key) ? tag.m_128471_(key) : def;
    }

    public void set(String key, String value) { tag.m_128359_(key, value); touch(); }
    public void set(String key, int value) { tag.m_128405_(key, value); touch(); }
    public void set(String key, boolean value) { tag.m_128379_(key, value); touch(); }

    /** Typed accessors with their defaults applied. */
    public boolean dark() { return str("theme", "dark").equals("dark"); }
    public int accent() { return num("accent", 0x3FB6C8); }
    public String wallpaper() { return str("wallpaper", "aurora"); }
    public int wall1() { return num("wall1", 0x1E3C72); }
    public int wall2() { return num("wall2", 0x2A5298); }
    public String wallUrl() { return str("wallUrl", ""); }
    public boolean taskbarTop() { return flag("taskbarTop", false); }
    /**
     * A percentage; OsTheme turns it into taskbar alpha, e.g. the default 88 gives 224.
     */
    public int opacity() { return num("opacity", 88); }
    public boolean clock24() { return flag("clock24", true); }
    public int iconSize() { return num("iconSize", 24); }
    public String username() { return str("username", "Player"); }
    public String pcName() { return str("pcName", "Delta PC"); }
    public int caseColor() { return num("caseColor", 0xD8DCE2); }
    public int ledColor() { return num("ledColor", 0x40FF80); }
    public boolean sounds() { return flag("sounds", true); }
    public boolean animations() { return flag("animations", true); }
    public String homepage() { return str("homepage", "https://www.google.com"); }

    /** The browser bookmarks, falling back to defaults when none are stored. */
    public List<String> bookmarks() {
        List<String> list = new ArrayList<>();
        // Only a missing bookmarks list yields the four defaults; a stored empty list returns
        // empty. Each call builds a new list, so edits to it are kept only through setBookmarks.
        if (tag.m_128425_("bookmarks", 9)) {
            for (Tag t : tag.m_128437_("bookmarks", 8)) list.add(t.m_7916_());
        } else {
            list.add("https://www.youtube.com");
            list.add("https://www.google.com");
            list.add("https://www.wikipedia.org");
            list.add("https://www.minecraft.net");
        }
        return list;
    }

    public void setBookmarks(List<String> list) {
        ListTag out = new ListTag();
        for (String s : list) out.add(StringTag.m_129297_(s));
        tag.m_128365_("bookmarks", out);
        touch();
    }

    /** Desktop icon positions persisted under the {@code icons} compound. */
    public int[] iconPos(String key) {
        CompoundTag icons = tag.m_128469_("icons");
        if (icons.m_128441_(key)) {
            int[] v = icons.m_128465_(key);
            // Arrays of any other length count as unset, so callers get null for both absent and
            // malformed entries.
            if (v.length == 2) return v;
        }
        return null;
    }

    public void setIconPos(String key, int x, int y) {
        CompoundTag icons = tag.m_128469_("icons");
        icons.m_128385_(key, new int[] {x, y});
        // Putting the compound back stores it even when icons was missing and a new compound was
        // returned.
        tag.m_128365_("icons", icons);
        touch();
    }

    public void resetIcons() {
        // Removing the whole compound makes iconPos return null for every key.
        tag.m_128473_("icons");
        touch();
    }

}
