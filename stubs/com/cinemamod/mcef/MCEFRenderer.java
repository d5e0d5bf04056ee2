// Stand-in for MCEF's browser renderer: it has no texture (id 0), so nothing is drawn.
package com.cinemamod.mcef;

public class MCEFRenderer {
    public int getTextureID() {
        return 0;
    }
}
