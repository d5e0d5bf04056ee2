// Stand-in for MCEF's entry point: Chromium is ready at once and makes browsers that keep their URL and history and draw nothing.
package com.cinemamod.mcef;

public final class MCEF {
    private MCEF() {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static MCEFBrowser createBrowser(String url, boolean transparent) {
        return new MCEFBrowser(url);
    }
}
