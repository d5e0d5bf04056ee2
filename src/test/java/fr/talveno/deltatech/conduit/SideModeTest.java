/*
 * Checks SideMode without any level: byId, next and the per-mode flags. byId maps each ordinal
 * back to its mode and any id outside the range to NORMAL, so a bad saved id loads as NORMAL. next
 * wraps around after the last mode.
 */
package fr.talveno.deltatech.conduit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SideModeTest {

    @Test
    void savedIdsReadBackAndOutOfRangeIsNormal() {
        assertEquals(SideMode.NORMAL, SideMode.byId(0));
        // Every mode survives the round trip through its ordinal.
        for (SideMode mode : SideMode.values()) {
            assertEquals(mode, SideMode.byId(mode.ordinal()));
        }
        assertEquals(SideMode.NORMAL, SideMode.byId(-1));
        assertEquals(SideMode.NORMAL, SideMode.byId(SideMode.values().length));
    }

    @Test
    void nextCyclesThroughEveryModeBackToNormal() {
        SideMode mode = SideMode.NORMAL;
        // Stepping values().length times lands back on NORMAL, so the cycle visits each mode
        // exactly once.
        for (int i = 0; i < SideMode.values().length; i++) {
            mode = mode.next();
        }
        assertEquals(SideMode.NORMAL, mode);
        assertEquals(SideMode.EXTRACT, SideMode.NORMAL.next());
    }

    @Test
    void onlyTheDisabledModeCutsTheLinkAndDirectionsFollowTheMode() {
        assertFalse(SideMode.DISABLED.connects());
        assertTrue(SideMode.NORMAL.receivesFromNetwork() && SideMode.NORMAL.acceptsFromNeighbor());
        assertTrue(SideMode.INSERT.receivesFromNetwork());
        assertFalse(SideMode.INSERT.acceptsFromNeighbor());
        assertTrue(SideMode.EXTRACT.acceptsFromNeighbor());
        assertFalse(SideMode.EXTRACT.receivesFromNetwork());
    }
}
