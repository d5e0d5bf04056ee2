/*
 * Keeps each computer's files and settings as world saved data under "deltatech_pc_" plus its id.
 * A new entry starts with the default VirtualFs tree. Counter is a separate saved entry that hands
 * out ids starting at 1. Callers mark the storage after changes so the data is written with the
 * world.
 */
package fr.talveno.deltatech.computer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class ComputerStorage extends SavedData {
    private CompoundTag files = new CompoundTag();
    private CompoundTag settings = new CompoundTag();

    public static ComputerStorage get(MinecraftServer server, int id) {
        // get() loads the stored entry for this id, or builds one with create() when none exists.
        return server.m_129783_().m_8895_().m_164861_(ComputerStorage::load, ComputerStorage::create, "deltatech_pc_" + id);
    }

    private static ComputerStorage create() {
        ComputerStorage storage = new ComputerStorage();
        // A new computer begins with the default file tree and is marked at once, so it is saved
        // even if never changed.
        storage.files = VirtualFs.createDefault().tag();
        storage.m_77762_();
        return storage;
    }

    public static ComputerStorage load(CompoundTag tag) {
        ComputerStorage storage = new ComputerStorage();
        storage.files = tag.m_128469_("Files");
        storage.settings = tag.m_128469_("Settings");
        return storage;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_("Files", files);
        tag.m_128365_("Settings", settings);
        return tag;
    }

    public VirtualFs fs() {
        // Each call wraps the current files tag in a new VirtualFs.
        return new VirtualFs(files);
    }

    public CompoundTag files() {
        return files;
    }

    public CompoundTag settings() {
        return settings;
    }

    public void setSettings(CompoundTag tag) {
        // The given tag is stored as is and the data is marked for saving.
        settings = tag;
        m_77762_();
    }

    /**
     * Hands out computer ids. next is clamped to at least 1 on load, so ids start at 1.
     */
    public static final class Counter extends SavedData {
        private int next = 1;

        public static Counter get(MinecraftServer server) {
            return server.m_129783_().m_8895_().m_164861_(Counter::load, Counter::new, "deltatech_pc_counter");
        }

        public static Counter load(CompoundTag tag) {
            Counter counter = new Counter();
            counter.next = Math.max(1, tag.m_128451_("Next"));
            return counter;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("Next", next);
            return tag;
        }

        public int allocate() {
            // The counter is marked before returning, then next advances: the first call returns 1
            // and leaves next at 2.
            m_77762_();
            return next++;
        }
    }
}
