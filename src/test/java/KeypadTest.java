/*
 * Drives the stave and the keypad screen only through key presses sent by the driver, on a new
 * score, and checks the stave's flags, selection count and highlighted index, the clipboard slots
 * and the markers. Pressing 0 on the stave enters a 71 at the highlighted note. On the keypad,
 * digit n after copy, cut, paste or a marker key picks slot or marker n − 1 (9 gives slot 8, 1
 * gives slot 0).
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The keypad that * opens over the stave: 1 shift, 2 select modes, 3 markers, 5 copy, 6 paste. */
public class KeypadTest {
    Score score;
    ScoreDrawingCanvas stave;

    @Before
    public void newScore() {
        MIDletDriver.newScore();
        score = MIDletDriver.score;
        stave = MIDletDriver.stave();
    }

    @Test
    public void shiftSelectCopyAndPaste() {
        // Enters 71s at indices 0 and 1, raises the second to 72, then goes back to index 0.
        MIDletDriver.press("0", "Right", "0", "Up", "Left");
        MIDletDriver.press("*");
        assertSame(score.keyPadCanvas, MIDletDriver.current());
        MIDletDriver.press("1");
        assertTrue(stave.shift);
        // A second 1 turns shift off, 2 turns single select on, and * returns to the stave.
        MIDletDriver.press("1", "2", "*");
        assertFalse(stave.shift);
        assertTrue(stave.singleSelect);
        assertSame(score.sdc, MIDletDriver.current());

        // In single select, 5 selects the highlighted note, here indices 0 and 1.
        MIDletDriver.press("5", "Right", "5");
        assertEquals(2, stave.numSelectedNotes);
        MIDletDriver.press("*", "5", "9", "*");
        assertEquals("2", score.clipboard.slotToString(8));
        // Three Rights move from index 1 to 4. Pasting from slot 8 goes straight back to the stave
        // and writes the 71 and 72 at indices 4 and 5.
        MIDletDriver.press("Right", "Right", "Right", "*", "6", "9");
        assertSame(score.sdc, MIDletDriver.current());
        assertEquals("71/60/60 72/60/60 0/60/60 0/60/60 71/60/60 72/60/60 0/60/60", MIDletDriver.notes(7));

        // multi select: moving right selects, moving back deselects
        MIDletDriver.press("*", "2", "*", "Right", "Right");
        assertTrue(stave.multiSelect);
        assertEquals(4, stave.numSelectedNotes);
        MIDletDriver.press("Left");
        assertEquals(3, stave.numSelectedNotes);
        // Pressing 2 again turns multi select off and clears every selection.
        MIDletDriver.press("*", "2", "*", "Right");
        assertFalse(stave.multiSelect);
        assertEquals(0, stave.numSelectedNotes);
    }

    @Test
    public void cutTakesTheSelectedNotesIntoASlotAndLeavesRests() {
        MIDletDriver.press("0", "Right", "0", "Right", "0", "Left");
        // Single select on, then indices 1 and 2 selected.
        MIDletDriver.press("*", "2", "*", "5", "Right", "5");
        // 4 followed by 1 cuts into slot 0.
        MIDletDriver.press("*", "4", "1", "*");
        assertEquals("2", score.clipboard.slotToString(0));
        assertEquals("71/60/60 0/60/60 0/60/60 0/60/60", MIDletDriver.notes(4));
        assertEquals(0, stave.numSelectedNotes);
        assertEquals(2, stave.highlightedNote);
        // Slot 0 is pasted at index 2, so the two 71s come before the rest that was there.
        MIDletDriver.press("*", "6", "1");
        assertEquals("71/60/60 0/60/60 71/60/60 71/60/60 0/60/60", MIDletDriver.notes(5));
        // Two presses of 2 take select mode from single through multi to off.
        MIDletDriver.press("*", "2", "2", "*");
    }

    @Test
    public void markersAreSetToABarAndGoneTo() {
        score.tempoTrack.insertTempoEvent(new TempoEvent(400000), 240); // within bar 1
        MIDletDriver.press("4", "Right", "Right", "4");
        assertEquals(16, stave.highlightedNote);
        MIDletDriver.press("*", "3", "#", "4", "*");
        // Marker 4 is stored at index 3 as the bar number 3, not as the note index 16.
        assertEquals(3, score.markers[3]);
        MIDletDriver.press("Left");
        // After moving off, the same keys lead back to the stave at index 16.
        MIDletDriver.press("*", "3", "#", "4");
        assertSame(score.sdc, MIDletDriver.current());
        assertEquals(16, stave.highlightedNote);
        // Marker 1 takes the stave to index 0.
        MIDletDriver.press("*", "3", "1");
        assertEquals(0, stave.highlightedNote);
    }
}
