// Stand-in for MCEF's browser: keeps its URL and back/forward history, loads nothing, draws nothing, ignores input.
package com.cinemamod.mcef;

import java.util.ArrayList;
import java.util.List;

public class MCEFBrowser {
    private final MCEFRenderer renderer = new MCEFRenderer();
    private final List<String> history = new ArrayList<>();
    private int current;

    MCEFBrowser(String url) {
        history.add(url);
    }

    public MCEFRenderer getRenderer() {
        return renderer;
    }

    public String getURL() {
        return history.get(current);
    }

    /** A new page drops the forward history. */
    public void loadURL(String url) {
        history.subList(current + 1, history.size()).clear();
        history.add(url);
        current++;
    }

    public void goBack() {
        if (current > 0) current--;
    }

    public void goForward() {
        if (current < history.size() - 1) current++;
    }

    /**
     * reload does nothing and isLoading is fixed at false in this stub, unlike MCEF, whose
     * Chromium browser reloads and reports loading.
     */
    public void reload() {
    }

    public boolean isLoading() {
        return false;
    }

    public void resize(int width, int height) {
    }

    public void setFocus(boolean focus) {
    }

    public void sendMouseMove(int x, int y) {
    }

    public void sendMousePress(int x, int y, int button) {
    }

    public void sendMouseRelease(int x, int y, int button) {
    }

    public void sendMouseWheel(int x, int y, double amount, int modifiers) {
    }

    public void sendKeyPress(int keyCode, long scanCode, int modifiers) {
    }

    public void sendKeyRelease(int keyCode, long scanCode, int modifiers) {
    }

    public void sendKeyTyped(char c, int modifiers) {
    }

    public void close() {
    }
}
