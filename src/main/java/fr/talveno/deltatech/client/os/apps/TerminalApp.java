/*
 * Provides a scrolling text console window that runs shell-style commands against the computer's
 * virtual file system and state, and can switch into an interactive Lua console. Key and character
 * events edit the input line; Enter records it in the history and passes it to execute. execute
 * either evaluates the line in the Lua runtime or dispatches it as a command, and all results are
 * written through out into the line buffer that render draws. Output from the Lua runtime, which
 * arrives through print, and asynchronous wget replies are queued or handed to the client's
 * executor. The queued output is only merged into the display during tick.
 */
package fr.talveno.deltatech.client.os.apps;

import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.Ui;
import fr.talveno.deltatech.client.os.lua.LuaRuntime;
import fr.talveno.deltatech.computer.VirtualFs;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Direction;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.Varargs;

/** Unix-like terminal with a full file command set, redirecting output to files, wget
 * and a live Lua console ("lua"/lua>). */
public class TerminalApp extends OsApp implements LuaRuntime.Host {

    /**
     * One display row; the colour always carries an alpha byte once it has passed through out.
     */
    private record Line(String text, int color) {}

    private final List<Line> lines = new ArrayList<>();
    private final List<String> history = new ArrayList<>();
    /**
     * Absolute working folder, which path() uses to resolve every relative argument.
     */
    private String cwd;
    private String input = "";
    private int cursor;
    /**
     * Is -1 when the user is not browsing history; otherwise it is the index of the entry
     * currently shown in input.
     */
    private int historyIndex = -1;
    /**
     * The number of rows scrolled up from the bottom; 0 keeps the live input line in view.
     */
    private int scrollBack;
    private LuaRuntime repl; // non-null while in Lua console mode
    /**
     * A buffer for Lua console output, guarded by its own lock in print and tick so that lines is
     * only changed by out.
     */
    private final List<Line> incoming = new ArrayList<>();

    public TerminalApp() { this("/"); }
    public TerminalApp(String cwd) { this.cwd = cwd; }

    @Override public String title() { return repl != null ? "Terminal - Lua" : "Terminal - " + cwd; }
    @Override public int icon() { return 3; }
    @Override public int preferredWidth() { return 300; }
    @Override public int preferredHeight() { return 180; }

    @Override
    public void init() {
        // Runs once when the window opens, so the banner is the first row.
        out("DeltaOS Terminal 1.0 - type 'help' for commands", 0x7FE8FF);
    }

    private void out(String text, int color) {
        // A limit of -1 keeps trailing empty pieces, so "a\n" adds the rows "a" and "". ORing
        // 0xFF000000 makes the colour opaque, for example 0x7FE8FF becomes 0xFF7FE8FF.
        for (String l : text.split("\n", -1)) lines.add(new Line(l, 0xFF000000 | color));
        while (lines.size() > 500) lines.remove(0);
        // Any new output snaps the view back to the bottom.
        scrollBack = 0;
    }

    // ------------------------------ commands ------------------------------

    private String prompt() {
        // For a user named "Guest User" in /home this gives "guest_user@delta:/home$ ".
        return repl != null ? "lua> "
                : os.state().settings.username().toLowerCase().replace(' ', '_') + "@delta:" + cwd + "$ ";
    }

    /**
     * Every command argument passes through here, so "notes.txt" typed in /docs resolves against
     * cwd rather than the root.
     */
    private String path(String p) { return VirtualFs.normalize(cwd, p); }

    // -------- LuaRuntime.Host (console write/setTitle/setSize/close/tick) --------

    @Override public void print(String text) {
        // A leading "§c" marks an error line; those two characters are dropped and the line is
        // shown in red.
        boolean err = text.startsWith("§c");
        synchronized (incoming) {
            incoming.add(new Line(err ? text.substring(2) : text, err ? 0xFFFF6A6A : 0xFFD8E0EA));
        }
    }
    @Override public void setTitle(String title) { /* repl title is fixed while running */ }
    @Override public void setSize(int w, int h) { /* content scrolls instead */ }
    /**
     * Clearing repl here drops the terminal back to shell mode when the Lua side asks the console
     * to close.
     */
    @Override public void close() { repl = null; }

    @Override
    public void tick() {
        synchronized (incoming) {
            // The colour is masked to 24 bits because out adds the alpha byte back.
            for (Line l : incoming) out(l.text(), l.color() & 0xFFFFFF);
            incoming.clear();
        }
        if (repl != null) repl.tick();
    }

    @Override
    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        Font f = Ui.font();
        g.m_280509_(x, y, x + w, y + h, 0xF20A0C10);
        int lineH = 9;
        // With h = 180 this gives (180 - 4) / 9 = 19 visible rows.
        int visible = (h - 4) / lineH;
        // build the visible window, with the live input line last
        List<Line> all = new ArrayList<>(lines);
        String prompt = prompt();
        all.add(new Line(prompt + input, 0xFFFFFFFF));
        // scrollBack is capped at lines.size() in mouseScrolled, and all has one extra row, so end
        // is always at least 1 and the slice is never empty.
        int end = all.size() - scrollBack;
        int start = Math.max(0, end - visible);
        int yy = y + 2;
        for (int i = start; i < end; i++) {
            Line l = all.get(i);
            // The last entry is the synthetic prompt-plus-input row, drawn in two colours with the
            // cursor instead of as a plain line.
            if (i == all.size() - 1) {
                g.m_280056_(f, prompt, x + 3, yy, 0xFF5AE08A, false);
                g.m_280056_(f, input, x + 3 + f.m_92895_(prompt), yy, 0xFFFFFFFF, false);
                if ((int) (time / 10) % 2 == 0) { // blinking cursor
                    // The cursor x is the pixel width of the prompt plus the width of the input up
                    // to cursor.
                    int cx = x + 3 + f.m_92895_(prompt) + f.m_92895_(input.substring(0, cursor));
                    g.m_280509_(cx, yy - 1, cx + 5, yy + 8, 0xA0FFFFFF);
                }
            } else {
                // Stored rows are trimmed to the window width minus the 3-pixel margins on each
                // side.
                g.m_280056_(f, f.m_92834_(l.text(), w - 6), x + 3, yy, l.color(), false);
            }
            yy += lineH;
        }
    }

    private void execute(String command) {
        // The command is echoed with the prompt that was current before it ran, so "lua" is echoed
        // with the shell prompt.
        out(prompt() + command, 0x9AA4B2);
        if (repl != null) {
            // "exit" is checked before evaluation, so it always leaves the console and never
            // reaches Lua.
            if (command.trim().equals("exit")) { repl = null; out("Left Lua mode", 0x7FE8FF); return; }
            try {
                Varargs r = repl.eval(command);
                if (r != null && r.narg() > 0) { // echo expression results REPL-style
                    StringBuilder b = new StringBuilder();
                    // Multiple results are joined with tabs; for example, returning 1, "x" prints
                    // "1\tx".
                    for (int i = 1; i <= r.narg(); i++) b.append(i > 1 ? "\t" : "").append(r.arg(i).tojstring());
                    out(b.toString(), 0xFFC3E88D);
                }
            } catch (LuaError e) { out(e.getMessage(), 0xFF6A6A); }
            return;
        }
        // A limit of 2 keeps the remainder intact: "cp a.txt docs" gives cmd "cp" and arg "a.txt
        // docs".
        String[] parts = command.trim().split("\\s+", 2);
        String cmd = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        var s = os.state();
        VirtualFs fs = s.fs;
        switch (cmd) {
            case "" -> {}
            case "help" -> out("""
                    ls [dir]        list files         cd <dir>      change folder
                    pwd             current folder     cat < file>    print a file
                    mkdir <dir>     new folder         touch < file>  new empty file
                    rm <path>       delete             mv <a> <b>    move / rename
                    cp <a> <b>      copy               echo <text> [> file]
                    edit < file>     open editor        run <file.lua> start an app
                    open <path>     open with default  lua           Lua console
                    wget <url> <f>  download a file    redstone <side> [0-15]
                    df              storage usage      date / whoami / neofetch
                    clear           clear screen       shutdown / reboot""", 0xD8E0EA);
            case "ls", "dir" -> {
                // With no argument it lists cwd. Each entry is re-checked so that folders get a
                // trailing slash.
                String p = arg.isEmpty() ? cwd : path(arg);
                if (!fs.isDir(p)) { out("ls: no such folder: " + p, 0xFF6A6A); break; }
                StringBuilder b = new StringBuilder();
                for (String name : fs.list(p)) {
                    boolean dir = fs.isDir(VirtualFs.normalize(p, name));
                    b.append(dir ? name + "/" : name).append("  ");
                }
                out(b.length() == 0 ? "(empty)" : b.toString(), 0x82AAFF);
            }
            case "cd" -> {
                // A bare "cd" goes to the root. On failure cwd is left unchanged.
                String p = arg.isEmpty() ? "/" : path(arg);
                if (fs.isDir(p)) cwd = p; else out("cd: no such folder: " + arg, 0xFF6A6A);
            }
            case "pwd" -> out(cwd, 0xD8E0EA);
            case "cat", "type" -> {
                String txt = fs.read(path(arg));
                out(txt == null ? "cat: no such file: " + arg : txt, txt == null ? 0xFF6A6A : 0xD8E0EA);
            }
            case "mkdir" -> { if (!s.mkdir(path(arg))) out("mkdir: failed", 0xFF6A6A); }
            case "touch" -> {
                // Existing files are left untouched; only a missing file is created, empty.
                if (!fs.exists(path(arg)) && !s.write(path(arg), "")) out("touch: failed", 0xFF6A6A);
            }
            case "rm", "del" -> { if (!s.delete(path(arg))) out("rm: cannot remove " + arg, 0xFF6A6A); }
            case "mv", "cp" -> {
                String[] ab = arg.split("\\s+");
                if (ab.length != 2) { out("usage: " + cmd + " <from> <to>", 0xFF6A6A); break; }
                // If the target is a folder, the source name is appended: "cp notes.txt docs"
                // becomes docs/notes.txt.
                String to = fs.isDir(path(ab[1])) ? VirtualFs.normalize(path(ab[1]), VirtualFs.name(ab[0])) : path(ab[1]);
                boolean ok = cmd.equals("mv") ? s.move(path(ab[0]), to) : s.copy(path(ab[0]), to);
                if (!ok) out(cmd + ": failed", 0xFF6A6A);
            }
            case "echo" -> {
                // The first '>' splits text from file name. For "hi >> log.txt", r is 3, append is
                // true, text is "hi" and the file is taken from after both characters.
                int r = arg.indexOf('>');
                if (r >= 0) { // redirect to a file ( echo hi > file.txt, >> appends )
                    boolean append = arg.startsWith(">>", r);
                    String text = arg.substring(0, r).trim();
                    String file = path(arg.substring(r + (append ? 2 : 1)).trim());
                    if (append ? !s.append(file, text + "\n") : !s.write(file, text + "\n"))
                        out("echo: cannot write", 0xFF6A6A);
                } else out(arg, 0xD8E0EA);
            }
            case "edit", "nano" ->
                    os.open(new EditorApp(path(arg), arg.endsWith(".lua")));
            case "run" -> {
                // The ".lua" suffix is added if missing, so "run game" looks for game.lua.
                String p = path(arg.endsWith(".lua") ? arg : arg + ".lua");
                if (fs.isFile(p)) os.open(new LuaApp(p, null)); else out("run: no such file: " + p, 0xFF6A6A);
            }
            case "open", "start" -> os.openPath(path(arg));
            case "lua" -> {
                // A new runtime is created on each "lua" command, rooted at the current folder;
                // non-null repl is what switches execute and prompt into console mode.
                repl = new LuaRuntime(os, this, cwd);
                out("Lua 5.2 (LuaJ) - type 'exit' to leave", 0x7FE8FF);
            }
            // Only the screen buffer is cleared; command history is kept.
            case "clear", "cls" -> lines.clear();
            // The total shown is the fixed figure 524288 bytes, not a value read from the file
            // system.
            case "df" -> out("Used " + Ui.size(fs.usage()) + " / " + Ui.size(524288), 0xD8E0EA);
            case "date" -> out(LocalDateTime.now().format(DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy HH:mm:ss")), 0xD8E0EA);
            case "whoami" -> out(s.settings.username(), 0xD8E0EA);
            case "neofetch" -> out("""
                    /\\      %s@%s
                   /  \\     OS: DeltaOS 1.0
                  / /\\ \\    Kernel: Delta Tech
                 / ____ \\   Network: %s
                /_/    \\_\\  Storage: %s / %s
                            Energy: %d%%""".formatted(s.settings.username(), s.settings.pcName(),
                    s.online() ? "DeltaNet (" + s.signal + "/4)" : "offline",
                    Ui.size(fs.usage()), Ui.size(524288), s.energy), 0x7FE8FF);
            case "redstone" -> {
                String[] sa = arg.split("\\s+");
                // A null side means the word was not recognised, and the usage text is printed.
                Direction dir = s.side(sa[0]);
                if (dir == null) { out("usage: redstone <front|back|left|right|top|bottom> [level]", 0xFF6A6A); break; }
                if (sa.length > 1) {
                    // A non-numeric level is caught and reported; numeric values are passed as
                    // given.
                    try { s.setRedstone(dir, Integer.parseInt(sa[1])); }
                    catch (NumberFormatException e) { out("level must be 0-15", 0xFF6A6A); }
                } else out("in: " + s.redIn[dir.ordinal()] + "  out: " + s.redOut[dir.ordinal()], 0xD8E0EA);
            }
            case "wget", "curl" -> wget(arg);
            case "shutdown" -> os.shutdown();
            case "reboot" -> os.restart();
            case "exit" -> os.close(window);
            default -> {
                // running a bare program name from the current folder or /Apps
                String p = path(cmd.endsWith(".lua") ? cmd : cmd + ".lua");
                String app = VirtualFs.normalize("/Apps", cmd.endsWith(".lua") ? cmd : cmd + ".lua");
                if (fs.isFile(p)) os.open(new LuaApp(p, null));
                else if (fs.isFile(app)) os.open(new LuaApp(app, null));
                else out(cmd + ": command not found", 0xFF6A6A);
            }
        }
    }

    /** wget <url> [file] - downloads over HTTP and prints the body or saves it to a file.
     * Needs the computer to be online. */
    private void wget(String arg) {
        // Splitting an empty arg yields a single empty string, which the check below catches.
        String[] parts = arg.split("\\s+");
        if (parts.length < 1 || parts[0].isEmpty()) { out("usage: wget <url> [file]", 0xFF6A6A); return; }
        // The online check happens before any request is built, so offline use never touches the
        // network.
        if (!os.state().online()) {
            out("wget: no internet (place a powered Wi-Fi Router nearby)", 0xFF6A6A);
            return;
        }
        String url = parts[0];
        // A null file means the body is printed instead of saved.
        String file = parts.length > 1 ? path(parts[1]) : null;
        out("Downloading " + url + " ...", 0x7FE8FF);
        try {
            // A malformed URL makes URI.create throw, which ends up in the "bad url" branch; the
            // request gives up after 15 seconds.
            HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15))
                    .header("User-Agent", "DeltaOS/1.0").GET().build();
            HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                    .sendAsync(req, HttpResponse.BodyHandlers.ofString())
                    .whenComplete((res, err) -> Minecraft.m_91087_().execute(() -> {
                        if (err != null) { out("wget: " + err.getMessage(), 0xFF6A6A); return; }
                        String body = res.body();
                        // The body is capped at 200,000 characters before saving. Printing cuts it
                        // further to 2,000 characters followed by "...".
                        if (body.length() > 200_000) body = body.substring(0, 200_000);
                        if (file == null) out(body.length() > 2000 ? body.substring(0, 2000) + "..." : body, 0xD8E0EA);
                        else if (os.state().write(file, body)) {
                            out("Saved " + Ui.size(body.length()) + " to " + file + " (HTTP " + res.statusCode() + ")", 0x5AE08A);
                            // Icons are refreshed only after a successful write, so a new file
                            // shows up right away.
                            os.refreshIcons();
                        } else out("wget: storage full", 0xFF6A6A);
                    }));
        } catch (Exception e) { out("wget: bad url", 0xFF6A6A); }
    }

    // ---------------------------- input handling ----------------------------

    @Override
    public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) {
        // Each scroll unit moves three rows. The value is clamped to between 0 and lines.size(),
        // so the view cannot pass the oldest row.
        scrollBack = (int) Math.max(0, Math.min(lines.size(), scrollBack + delta * 3));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        switch (key) {
            case 257, 335 -> { // enter / numpad enter
                String cmd = input;
                // Blank lines still execute but are not added to history.
                if (!cmd.isBlank()) history.add(cmd);
                // Submitting ends history browsing, so the next Up starts again from the newest
                // entry.
                historyIndex = -1;
                input = "";
                cursor = 0;
                execute(cmd);
                return true;
            }
            case 259 -> { // backspace
                // Removes the character before the cursor and moves the cursor back one; nothing
                // happens at position 0.
                if (cursor > 0) { input = input.substring(0, cursor - 1) + input.substring(cursor); cursor--; }
                return true;
            }
            case 261 -> { // delete
                if (cursor < input.length()) input = input.substring(0, cursor) + input.substring(cursor + 1);
                return true;
            }
            case 263 -> { cursor = Math.max(0, cursor - 1); return true; } // left
            case 262 -> { cursor = Math.min(input.length(), cursor + 1); return true; } // right
            case 265 -> { // up: older history entry
                if (!history.isEmpty()) {
                    // With three entries, the first Up shows index 2 and further presses stop at
                    // 0.
                    historyIndex = historyIndex < 0 ? history.size() - 1 : Math.max(0, historyIndex - 1);
                    input = history.get(historyIndex);
                    cursor = input.length();
                }
                return true;
            }
            case 264 -> { // down: newer history entry
                if (historyIndex >= 0) {
                    historyIndex++;
                    // Stepping past the newest entry clears the input and resets the index to -1;
                    // for example, from index 2 of 3, Down gives "" and -1.
                    input = historyIndex >= history.size() ? "" : history.get(historyIndex);
                    if (historyIndex >= history.size()) historyIndex = -1;
                    cursor = input.length();
                }
                return true;
            }
            case 258 -> { complete(); return true; } // tab
            default -> {
                if (Screen.m_96637_() && key == 86) { // ctrl+v paste
                    // Newlines in the clipboard become spaces, so a paste cannot submit a command
                    // by itself.
                    String clip = Minecraft.m_91087_().f_91068_.m_90876_().replace("\n", " ");
                    input = input.substring(0, cursor) + clip + input.substring(cursor);
                    cursor += clip.length();
                    return true;
                }
                if (Screen.m_96637_() && key == 76) { lines.clear(); return true; } // ctrl+l clear
                return false;
            }
        }
    }

    /** Tab completion of the last typed word against file names. */
    private void complete() {
        // The word to complete runs from the last space to the end of input, regardless of where
        // the cursor is.
        int space = input.lastIndexOf(' ');
        String word = input.substring(space + 1);
        // For "cat docs/no" this gives dir "docs/", prefix "no" and base set to docs resolved
        // against cwd.
        String dir = word.contains("/") ? word.substring(0, word.lastIndexOf('/') + 1) : "";
        String prefix = word.substring(dir.length());
        String base = path(dir.isEmpty() ? "." : dir);
        for (String name : os.state().fs.list(base)) {
            // The first listed name with the prefix wins, even when several match. An empty prefix
            // picks the first entry, and no match leaves input unchanged.
            if (name.startsWith(prefix)) {
                input = input.substring(0, space + 1) + dir + name
                        + (os.state().fs.isDir(VirtualFs.normalize(base, name)) ? "/" : "");
                cursor = input.length();
                return;
            }
        }
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Control characters are rejected here, so Enter, Tab and Backspace are handled only by
        // keyPressed.
        if (c < 32) return false;
        input = input.substring(0, cursor) + c + input.substring(cursor);
        cursor++;
        return true;
    }
}
