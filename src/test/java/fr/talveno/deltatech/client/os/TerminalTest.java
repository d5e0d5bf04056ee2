/*
 * Runs shell commands in the DeltaOS terminal and checks their output lines and their effect on
 * the computer's drive, as well as command history, Tab completion, the Lua console mode and
 * network fetches that depend on a nearby router. Output is read through the after helper, which
 * isolates the lines one command adds.
 */
package fr.talveno.deltatech.client.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.client.os.apps.LuaApp;
import fr.talveno.deltatech.client.os.apps.TerminalApp;
import fr.talveno.deltatech.computer.ComputerStorage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class TerminalTest extends OsTest {

    /**
     * Counts the lines before the command, then returns everything after the echoed command line.
     * Math.min keeps subList in range when the command leaves fewer lines than before; for
     * example, with 3 lines before and an echo plus 2 outputs, it returns sublist(4, 6).
     */
    private static List<String> after(TerminalApp term, String command) {
        int from = lines(term).size();
        enter(command);
        List<String> all = lines(term);
        return all.subList(Math.min(from + 1, all.size()), all.size());
    }

    @Test
    void terminalCommandsWorkOnTheDrive() {
        OsScreen os = boot(100_000);
        startApp(2);
        TerminalApp term = (TerminalApp) top().app;
        assertEquals(List.of("Used 9.3 KB / 512.0 KB"), after(term, "df"));
        assertEquals(List.of("Apps/  Desktop/  Documents/  Pictures/  "), after(term, "ls"));
        // Redirecting with > prints nothing and writes "hi" with a trailing newline.
        assertEquals(List.of(), after(term, "echo hi > t.txt"));
        assertEquals("hi\n", ComputerStorage.get(level().m_7654_(), os.state().id).fs().read("/t.txt"));
        // The trailing newline of the file yields a last empty line.
        assertEquals(List.of("hi", ""), after(term, "cat t.txt"));
        assertEquals(List.of("cd: no such folder: nope"), after(term, "cd nope"));
        assertEquals(List.of("foo: command not found"), after(term, "foo"));
        after(term, "cd Documents");
        assertEquals(List.of("/Documents"), after(term, "pwd"));
        // Copying to an existing folder keeps the source file name.
        after(term, "cp ../t.txt .");
        assertEquals("hi\n", os.state().fs.read("/Documents/t.txt"), "an existing folder target keeps the name");
        // >> appends rather than replacing.
        after(term, "echo more >> t.txt");
        assertEquals("hi\nmore\n", os.state().fs.read("/Documents/t.txt"));
        assertEquals(List.of("rm: cannot remove nope"), after(term, "rm nope"));
        assertEquals(List.of("Player"), after(term, "whoami"));
        // 265 is Up and 264 is Down; Up, Up, Down lands back on the latest command, and one more
        // Down returns to an empty input.
        key(265);
        assertEquals("whoami", get(term, "input"), "Up recalls the last command");
        key(265);
        key(264);
        assertEquals("whoami", get(term, "input"));
        key(264);
        assertEquals("", get(term, "input"));
        type("cat Lu");
        // 258 is Tab; it completes "Lu" against the files of the current folder, /Documents.
        key(258);
        assertEquals("cat Lua API.txt", get(term, "input"), "Tab completes a file name");
        // Fifteen backspaces erase the fifteen characters of "cat Lua API.txt" before Ctrl+L.
        for (int i = 0; i < 15; i++) key(259);
        ctrl(76);
        assertEquals(List.of(), lines(term), "Ctrl+L clears");
        // A bare name that is not a shell command runs the app of that name from /Apps.
        enter("Clock");
        assertInstanceOf(LuaApp.class, top().app);
        assertEquals("Clock", top().app.title());
        click(top().x + top().w - 8, top().y + 5);
        enter("exit");
        assertTrue(os.windows().isEmpty());
    }

    @Test
    void theLuaConsoleEvaluatesExpressionsAndStatements() {
        boot(100_000);
        startApp(2);
        TerminalApp term = (TerminalApp) top().app;
        enter("lua");
        assertEquals("Terminal - Lua", term.title());
        assertEquals(List.of("4"), after(term, "2+2"));
        assertEquals(List.of(), after(term, "x = 3"));
        assertEquals(List.of("6"), after(term, "x * 2"));
        // Only the count is checked: the error produces exactly one line.
        assertEquals(1, after(term, "error('boom')").size());
        assertEquals(List.of("7"), after(term, "x + 4"), "an error keeps the console alive");
        assertEquals(List.of("Left Lua mode"), after(term, "exit"));
        assertEquals("Terminal - /", term.title());
    }

    @Test
    void wgetAndLuaHttpFetchOnlyWithAPoweredRouterNearby() {
        OsScreen os = boot(100_000);
        String url = serve("/ping", "pong".getBytes(StandardCharsets.UTF_8));
        // The callback gets the body and the status code; without a connection the body is nil and
        // the second argument carries the error text.
        os.state().write("/Apps/h.lua", "http.get('" + url + "', function(b, c) fs.write('h.txt', tostring(b) .. ' ' .. c) end)");
        startApp(2);
        TerminalApp term = (TerminalApp) top().app;
        assertEquals(List.of("wget: no internet (place a powered Wi-Fi Router nearby)"), after(term, "wget " + url + " p.txt"));
        enter("h");
        // One tick lets the failed request call back.
        tick(1);
        assertEquals("nil no internet: place a powered Wi-Fi Router nearby", os.state().fs.read("/Apps/h.txt"));
        os.close(top());
        // A powered router five blocks east of the computer.
        router(level(), pc.m_7918_(5, 0, 0));
        // Gives the computer 20 ticks to find the router before going online.
        tick(20);
        assertTrue(os.state().online());
        assertEquals(List.of("Downloading " + url + " ..."), after(term, "wget " + url + " p.txt"));
        // The download finishes on another thread, so the test polls; "pong" is 4 bytes.
        await(() -> lines(term).contains("Saved 4 B to /p.txt (HTTP 200)"));
        assertEquals("pong", ComputerStorage.get(level().m_7654_(), os.state().id).fs().read("/p.txt"));
        enter("h");
        await(() -> "pong 200".equals(os.state().fs.read("/Apps/h.txt")));
    }
}
