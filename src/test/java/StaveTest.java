/*
 * Presses stave keys through MIDletDriver and checks the cursor index, the selection count and the
 * notes, read as pitch followed by two tick values. The assertions pin down the key map: Right and
 * Left move, 4 toggles a shift that stays on, Up, 2, Down and 8 change pitch, 0 switches between
 * rest and note, and 9 cycles the insert modes.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stave editing with the keypad, on a new score of quaver rests (60 ticks; a 4/4 bar is 480). */
public class StaveTest {
    ScoreDrawingCanvas stave;

    @Before
    public void newScore() {
        MIDletDriver.newScore();
        stave = MIDletDriver.stave();
    }

    @Test
    public void theCursorMovesByNoteAndWithShiftByBar() {
        MIDletDriver.press("Right", "Right", "Right");
        assertEquals(3, stave.highlightedNote);
        MIDletDriver.press("Left");
        assertEquals(2, stave.highlightedNote);
        // With shift on, Right jumps a bar of eight quavers (480 / 60), from 0 to 8. Right then
        // Left goes to 16 and back to 8, and Left goes to 0.
        MIDletDriver.press("4", "Right");
        assertEquals(8, stave.highlightedNote);
        MIDletDriver.press("Right", "Left");
        assertEquals(8, stave.highlightedNote);
        MIDletDriver.press("Left");
        assertEquals(0, stave.highlightedNote);
        MIDletDriver.press("4", "Right");
        assertEquals(1, stave.highlightedNote);
        // bar 3 in 3/4
        MIDletDriver.score.tempoTrack.insertTimeSigEvent(new TimeSigEvent((byte) 3, (byte) 2), 960);
        MIDletDriver.press("Left", "4", "Right", "Right", "Right", "4");
        assertEquals(22, stave.highlightedNote);
    }

    @Test
    public void aRestBecomesANoteThatChangesPitchAndGoesAgain() {
        MIDletDriver.press("0");
        assertEquals("71/60/60", MIDletDriver.notes(1));
        // Up and 2 each raise the pitch one step, 71 to 73, and Down 8 8 lowers it three steps, to
        // 70.
        MIDletDriver.press("Up", "2");
        assertEquals(73, MIDletDriver.highlighted().getPitch());
        MIDletDriver.press("Down", "8", "8");
        assertEquals(70, MIDletDriver.highlighted().getPitch());
        // With shift on, Up and Down move an octave: 70 + 12 + 12 − 12 = 82.
        MIDletDriver.press("4", "Up", "Up", "Down", "4");
        assertEquals(82, MIDletDriver.highlighted().getPitch());
        MIDletDriver.press("0");
        assertEquals("0/60/60 0/60/60", MIDletDriver.notes(2));
    }

    @Test
    public void selectedNotesMoveTogetherAndStayInRange() {
        MIDletDriver.press("0", "Right", "0", "Right", "0", "Left", "Left");
        MIDletDriver.press("6", "5", "Right", "5");
        assertEquals(2, stave.numSelectedNotes);
        MIDletDriver.press("Up");
        assertEquals("72/60/60 72/60/60 71/60/60", MIDletDriver.notes(3));
        MIDletDriver.highlighted().setPitch((byte) 120);
        // A selected group moves only if every note fits. 120 + 12 is past 127, so neither note
        // moves, and below, 1 − 1 would reach the rest pitch 0.
        MIDletDriver.press("4", "Up", "4");
        assertEquals("72/60/60 120/60/60 71/60/60", MIDletDriver.notes(3));
        MIDletDriver.track().getNote(0).setPitch((byte) 1);
        MIDletDriver.press("Down");
        assertEquals("1/60/60 120/60/60 71/60/60", MIDletDriver.notes(3));
        MIDletDriver.press("6", "6");

        // a selected note of a chord removed: the count says one, yet none is selected
        MIDletDriver.newScore();
        MIDletDriver.press("0", "9", "Right", "9", "9", "6", "Left", "5", "0");
        assertEquals(1, stave.numSelectedNotes);
        // The chord's C (60) is what is left to change: up two and down one gives 61.
        MIDletDriver.press("Up", "Up", "8");
        assertEquals("61/120/120 0/60/60", MIDletDriver.notes(2));
        MIDletDriver.press("6", "6");
    }

    @Test
    public void lengthDotTieAndInsertModes() {
        // Each length change keeps the total at 240 ticks. Shortening to 60 leaves a 180-tick
        // rest. The dot makes 60 × 1.5 = 90, taken from that rest, giving 90 + 120 + 30. Removing
        // the dot frees 30 as a new rest.
        MIDletDriver.press("0", "3", "5");
        assertEquals("71/240/240 0/60/60", MIDletDriver.notes(2));
        MIDletDriver.press("1", "1", "5");
        assertEquals("71/60/60 0/180/180 0/60/60", MIDletDriver.notes(3));
        MIDletDriver.press("7");
        assertEquals("71/90/90 0/120/120 -0/30/30", MIDletDriver.notes(3));
        MIDletDriver.press("3", "7");
        assertEquals("71/60/60 0/30/30 0/120/120 -0/30/30", MIDletDriver.notes(4));

        // The 30-tick rest becomes a 71 and # ties the first note to it, marked "+" after the
        // first note and "-" before the second. A second # removes the tie.
        MIDletDriver.press("Right", "0", "Left", "#");
        assertEquals("71/60/60+ -71/30/30", MIDletDriver.notes(2));
        MIDletDriver.press("#");
        assertEquals("71/60/60 71/30/30", MIDletDriver.notes(2));

        // insert mode 1: Right on a note adds a C sounding with it
        MIDletDriver.press("9", "Right");
        assertEquals("71/0/60 60/60/120 71/60/30", MIDletDriver.notes(3));
        // back to moving
        MIDletDriver.press("9", "9", "Right");
        assertEquals(2, stave.highlightedNote);
        // The track must still span at least 6000 ticks (100 × 60) after the inserts.
        int total = 0;
        for (int i = 0; i < MIDletDriver.track().getSize(); i++) {
            total += MIDletDriver.track().getNote(i).getDeltaTime();
        }
        assertTrue(total >= 100 * 60);

        // insert mode 2 moves a semiquaver on to the end of the bar, and no further
        MIDletDriver.newScore();
        MIDletDriver.press("1", "1", "1", "0", "9", "9");
        for (int i = 0; i < 32; i++) {
            MIDletDriver.press("Right");
        }
        // 15 ticks is a quarter of the 60-tick quaver, and 32 of them fill one 480-tick bar.
        assertEquals(15, MIDletDriver.highlighted().getDuration());
        MIDletDriver.press("9");

        // a tie asked for on the last note, with no note after it
        MIDletDriver.newScore();
        // Cut to one note, so # has nothing to tie to and the note shows no "+".
        MIDletDriver.track().getNotes().setSize(1);
        MIDletDriver.press("0", "#");
        assertEquals("71/60/60", MIDletDriver.notes(1));
    }
}
