/*
 * Drives each built-in assembly mini-game through Board, a context that needs no screen, and
 * checks that scripted mouse input reaches full progress and finishes while idling or off-target
 * input does not. Every test builds a board with one or two pieces, chains presses, drags,
 * releases and timed frames, then judges the result with lost or won. Coordinates are in board
 * space, where one centres its single piece at (90, 60) on the 180x118 face, so offsets such as 90
 * + 13 place the mouse relative to that piece.
 */
package fr.talveno.deltatech.assembly;

import static fr.talveno.deltatech.api.assembly.AssemblyApi.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.talveno.deltatech.ModTest;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Each game played with the mouse as its hint says wins; idling or clicking wrong does not. */
class AssemblyGamesTest extends ModTest {

    /**
     * One piece at (90, 60), near the middle of the face, with a count of 1.
     */
    static Board one(ResourceLocation technique) {
        return new Board(technique, 1, 90, 60);
    }

    /**
     * Eight more seconds of frames run first, so a game that only needed time to finish would fail
     * here, and progress must still be below full.
     */
    static void lost(Board board) {
        assertFalse(board.run(8).game.finished(), board.game.getClass().getSimpleName() + " was not won");
        assertTrue(board.game.progress() < 1f);
    }

    /**
     * Progress must already be full before running; the extra second of frames covers the short
     * wait before finished turns true, which the hold test checks.
     */
    static void won(Board board) {
        assertEquals(1f, board.game.progress(), 1e-4f);
        assertTrue(board.run(1f).game.finished(), board.game.getClass().getSimpleName() + " is won");
    }

    @Test
    void holdFillsWhilePressedOnTheBar() {
        lost(one(GENERIC));
        // Pressing on the piece at (90, 60) fills nothing, even after five seconds.
        lost(one(GENERIC).press(90, 60).run(5));
        // (90, 102) is on the bar, and 1.25 s is 25 frames of 0.05 s, enough for full progress.
        Board b = one(GENERIC).press(90, 102).run(1.25f);
        assertEquals(1f, b.game.progress(), 1e-4f);
        assertFalse(b.game.finished(), "a short grace before finishing");
        won(b);
    }

    @Test
    void hammerHitsWhenTheRingIsInTheBand() {
        Board b = one(HAMMER).press(90, 60);
        assertEquals(0f, b.game.progress(), "a click at once is a miss");
        lost(b);
        b = one(HAMMER);
        // Waiting 0.8 s (16 frames) before each of the three presses lands each hit in the band.
        for (int i = 0; i < 3; i++) b.run(0.8f).press(90, 60);
        won(b);
    }

    @Test
    void rivetsAreSetInTurnBeforeTheirTimer() {
        // The rivet 13 units left of centre, pressed at once, does not win.
        lost(one(RIVET).press(90 - 13, 60));
        Board b = one(RIVET);
        for (int i = 0; i < 6; i++) {
            // Six rivets on a radius-13 ring, 60 degrees apart, pressed in turn 0.3 s apart; i = 1
            // gives (96.5, about 71.3).
            double a = i * Math.PI / 3;
            b.run(0.3f).press(90 + (float) Math.cos(a) * 13, 60 + (float) Math.sin(a) * 13);
        }
        won(b);
    }

    @Test
    void screwsTurnWhileHeld() {
        // Holding the piece centre after the 2 s wait turns no screw.
        lost(one(SCREW).run(2).press(90, 60).run(3));
        // The first screw's spot, held only 0.2 s and released at (0, 0), stays unfinished.
        Board early = one(SCREW).run(2).press(90 + 9.33f, 60 + 9.33f - 3).run(0.2f).release(0, 0);
        lost(early);
        Board b = one(SCREW).run(2);
        for (int i = 0; i < 4; i++) {
            // Four screws on the diagonals at radius 13.2, shifted up 3: i = 0 gives about (99.33,
            // 66.33); each is held 0.6 s and released where it was pressed.
            double a = Math.PI / 4 + i * Math.PI / 2;
            float x = 90 + (float) Math.cos(a) * 13.2f, y = 60 + (float) Math.sin(a) * 13.2f - 3;
            b.press(x, y).run(0.6f).release(x, y);
        }
        won(b);
    }

    @Test
    void wireIsDraggedFromTheLeftPinToTheRightPin() {
        // Pins belong to pieces at (60, 60) and (120, 60); releasing at 90 stops between them,
        // while 107 sits 13 in from the right piece, mirroring the press at 73.
        lost(new Board(WIRE, 1, 60, 60, 120, 60).press(73, 60).release(90, 60));
        won(new Board(WIRE, 1, 60, 60, 120, 60).press(73, 60).release(107, 60));
    }

    @Test
    void fitDropsThePieceOnItsGhost() {
        // One frame passes first, then the piece picked up at y 26 is dropped only 4 units lower,
        // away from its ghost.
        lost(one(FIT).run(0.05f).press(90, 26).release(90, 30));
        // Dragged over 10 frames down to (90, 60), held there 0.5 s, released, then given 0.4 s to
        // settle.
        Board b = one(FIT).run(0.05f).press(90, 26).drag(90, 60, 10).run(0.5f).release(90, 60).run(0.4f);
        won(b);
    }

    @Test
    void weldRunsAlongTheSeamAtTorchSpeed() {
        // The same 22-unit path in one frame is too fast, and at y 75 it is off the seam; at y 63
        // over 24 frames it wins.
        lost(one(WELD).press(79, 63).drag(101, 63, 1));
        lost(one(WELD).press(79, 75).drag(101, 75, 24));
        won(one(WELD).press(79, 63).drag(101, 63, 24));
    }

    @Test
    void solderFollowsTheTrace() {
        lost(one(SOLDER).press(70, 48).drag(110, 48, 20));
        // The trace zig-zags: right to x 80, down to 69.5, right to 90, down to 73, then right to
        // 110; a straight line at y 48 misses it.
        Board b = one(SOLDER).press(70, 60).drag(80, 60, 5).drag(80, 69.5f, 5).drag(90, 69.5f, 5)
                .drag(90, 73, 2).drag(110, 73, 10);
        won(b);
    }

    @Test
    void polishIsRubbedOnThePiece() {
        Board outside = one(POLISH).press(130, 60);
        Board b = one(POLISH).press(78, 60);
        // Both boards rub back and forth over 24 units, 30 strokes of 4 frames each; only the one
        // crossing the piece (78 to 102) wins, not the one at 130 to 154.
        for (int i = 0; i < 30; i++) {
            outside.drag(i % 2 == 0 ? 154 : 130, 60, 4);
            b.drag(i % 2 == 0 ? 102 : 78, 60, 4);
        }
        lost(outside);
        won(b);
    }

    @Test
    void calibrateHoldsTheNeedleOnTarget() {
        // Dragging up from x 90 leaves the needle off target, while the same drag at x 130
        // followed by a 2.5 s hold wins.
        lost(one(CALIBRATE).press(90, 34).drag(90, -2, 6).release(90, -2));
        won(one(CALIBRATE).press(130, 34).drag(130, -2, 6).release(130, -2).run(2.5f));
    }

    @Test
    void cutFollowsTheSeamWithoutSkipping() {
        // Off the seam at y 70 loses, and so does the whole seam in one frame; 11 frames of 4
        // units along y 60 win.
        lost(one(CUT).press(68, 70).drag(112, 70, 11));
        lost(one(CUT).press(68, 60).drag(112, 60, 1));
        won(one(CUT).press(68, 60).drag(112, 60, 11));
    }

    @Test
    void pourIsReleasedInTheGreenBand() {
        // Releasing after 1 s or 4 s misses the band; 2.6 s lands in it, and 2.5 s more lets the
        // pour finish.
        lost(one(POUR).press(90, 60).run(1).release(90, 60));
        lost(one(POUR).press(90, 60).run(4).release(90, 60));
        Board b = one(POUR).press(90, 60).run(2.6f).release(90, 60).run(2.5f);
        won(b);
    }
}
