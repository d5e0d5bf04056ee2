/*
 * Holds the client's copy of one computer: its position and id, a VirtualFs built from the sent
 * files, an OsSettings view, and the power, signal, energy and per-direction redstone values that
 * apply refreshes from status packets. Filesystem methods normalize the path, change the local
 * VirtualFs first and send an FsPacket to the server only when that local change succeeds.
 * Settings, power, close and redstone calls send their own packets keyed by the block position.
 */
package fr.talveno.deltatech.client.os;

import fr.talveno.deltatech.computer.ComputerNetwork;
import fr.talveno.deltatech.computer.VirtualFs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/** Client-side view of an open computer: its id, virtual filesystem, status and redstone state. */
public class OsState {
    public final BlockPos pos;
    public final int id;
    public final VirtualFs fs;
    public final OsSettings settings;
    public boolean on;
    public int signal;
    public int energy;
    /**
     * Both arrays are indexed by Direction.ordinal(), one entry per direction.
     */
    public int[] redIn = new int[6];
    public int[] redOut = new int[6];
    /** Facing of the computer, used to map side names (left/right/...) to directions. */
    public Direction facing = Direction.NORTH;

    public OsState(BlockPos pos, int id, CompoundTag files, CompoundTag settings) {
        this.pos = pos;
        this.id = id;
        this.fs = new VirtualFs(files == null ? new CompoundTag() : files);
        this.settings = new OsSettings(settings);
    }

    public void apply(ComputerNetwork.Status status) {
        this.on = status.on();
        this.signal = status.signal();
        this.energy = status.energy();
        // Arrays of any length other than 6 are ignored and the previous ones kept; accepted
        // arrays are adopted, not copied.
        if (status.redIn().length == 6) this.redIn = status.redIn();
        if (status.redOut().length == 6) this.redOut = status.redOut();
    }

    public boolean online() {
        return signal > 0;
    }

    /* ---- filesystem actions: optimistic local edit + server sync ---- */

    public boolean write(String path, String content) {
        String p = VirtualFs.normalize("/", path);
        if (!fs.write(p, content, false)) return false;
        // Chunking example: 20000 chars go out as op 0 with chars 0 to 8000, then op 1 appends
        // with 8000 to 16000 and 16000 to 20000; empty content takes the first branch and sends
        // one empty write.
        int chunk = 8000;
        if (content.length() <= chunk) ComputerNetwork.sendToServer(new ComputerNetwork.FsPacket(pos, 0, p, "", content));
        else { // large files are sent as a first chunk followed by appends
            ComputerNetwork.sendToServer(new ComputerNetwork.FsPacket(pos, 0, p, "", content.substring(0, chunk)));
            for (int i = chunk; i < content.length(); i += chunk)
                ComputerNetwork.sendToServer(new ComputerNetwork.FsPacket(pos, 1, p, "",
                    content.substring(i, Math.min(content.length(), i + chunk))));
        }
        return true;
    }

    public boolean append(String path, String content) {
        // A missing file counts as empty, and the whole combined text is rewritten through write
        // rather than sending only the added part.
        String old = fs.read(path);
        return write(path, (old == null ? "" : old) + content);
    }

    public boolean mkdir(String path) {
        String p = VirtualFs.normalize("/", path);
        if (!fs.mkdir(p)) return false;
        ComputerNetwork.sendToServer(new ComputerNetwork.FsPacket(pos, 2, p, "", ""));
        return true;
    }

    public boolean delete(String path) {
        String p = VirtualFs.normalize("/", path);
        if (!fs.delete(p)) return false;
        ComputerNetwork.sendToServer(new ComputerNetwork.FsPacket(pos, 3, p, "", ""));
        return true;
    }

    public boolean move(String from, String to) {
        String a = VirtualFs.normalize("/", from), b = VirtualFs.normalize("/", to);
        if (!fs.move(a, b)) return false;
        ComputerNetwork.sendToServer(new ComputerNetwork.FsPacket(pos, 4, a, b, ""));
        return true;
    }

    public boolean copy(String from, String to) {
        String a = VirtualFs.normalize("/", from), b = VirtualFs.normalize("/", to);
        if (!fs.copy(a, b)) return false;
        ComputerNetwork.sendToServer(new ComputerNetwork.FsPacket(pos, 5, a, b, ""));
        return true;
    }

    /* ---- settings & control ---- */

    public void flushSettings() {
        // Clearing the flag before sending means a second call without new edits sends nothing.
        if (settings.dirty()) {
            settings.clean();
            ComputerNetwork.sendToServer(new ComputerNetwork.SettingsPacket(pos, settings.tag().m_6426_()));
        }
    }

    public void power(boolean on) {
        ComputerNetwork.sendToServer(new ComputerNetwork.ActionPacket(pos, 1, on ? 1 : 0, 0));
    }

    /** Flushes pending settings and tells the server the screen was closed. */
    public void close() {
        // Settings are flushed before the close action so they are sent ahead of it.
        flushSettings();
        ComputerNetwork.sendToServer(new ComputerNetwork.ActionPacket(pos, 0, 0, 0));
    }

    /** Maps a side name (or "top"/"bottom") to a world direction for this facing. */
    public Direction side(String name) {
        // Matching is case-insensitive; null or unknown names give null, so callers must check
        // before passing the result to setRedstone.
        return switch (name == null ? "" : name.toLowerCase()) {
            case "front" -> facing;
            case "back" -> facing.m_122424_();
            case "left" -> facing.m_122427_();
            case "right" -> facing.m_122428_();
            case "top", "up" -> Direction.UP;
            case "bottom", "down" -> Direction.DOWN;
            default -> null;
        };
    }

    /** Sets the emitted redstone level on a world direction. */
    public void setRedstone(Direction dir, int level) {
        // Clamps to 0..15, e.g. 20 becomes 15 and -3 becomes 0, and updates redOut locally before
        // any server reply.
        int v = Math.max(0, Math.min(15, level));
        redOut[dir.ordinal()] = v;
        ComputerNetwork.sendToServer(new ComputerNetwork.ActionPacket(pos, 2, dir.ordinal(), v));
    }
}
