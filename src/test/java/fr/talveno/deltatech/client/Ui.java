package fr.talveno.deltatech.client;

import fr.talveno.deltatech.client.manual.ManualLoader;
import fr.talveno.deltatech.client.os.OsTest;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import standin.Host;

/** Opens the manual on the client as a player would, and reads what its screen holds. */
final class Ui {
    private Ui() {
    }

    static ManualScreen openManual() {
        Host.client().m_91152_(new ManualScreen());
        return (ManualScreen) Host.client().f_91080_;
    }

    static void close() {
        Host.client().m_91152_(null);
        Screen.setModifierKeys(false, false, false);
    }

    static <T> T field(Object owner, String name) {
        return OsTest.get(owner, name);
    }

    static String page(ManualScreen screen) {
        return Ui.<ManualLoader.Page>field(screen, "page").id();
    }

    /** The sidebar rows: category headers as "# title", pages by title. */
    static List<String> rows(ManualScreen screen) {
        return Ui.<List<Object>>field(screen, "rows").stream()
                .map(r -> (field(r, "category") != null ? "# " : "") + field(r, "label")).toList();
    }

    static void type(String text) {
        for (char c : text.toCharArray()) Host.client().typeChar(c, 0);
    }
}
