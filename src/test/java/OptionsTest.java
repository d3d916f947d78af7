/*
 * Works the options screens through the driver: key capture, number entries with refusal of
 * out-of-range values, and colours. Each value is kept in storage, so a new OptionsCanvas that
 * loads its options sees what a restart would. The second test writes to that storage and sets the
 * two sizes back to 8 at its end.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class OptionsTest {
    Score score;

    @Before
    public void start() {
        score = MIDletDriver.start();
        MIDletDriver.show(score.sdc);
    }

    /**
     * A new canvas filled only by loadOptions shows what the MIDlet would read after a restart,
     * without restarting the emulator.
     */
    private static OptionsCanvas restarted() {
        OptionsCanvas options = new OptionsCanvas();
        options.loadOptions();
        return options;
    }

    @Test
    public void keySettingsAreCapturedAndKeptAcrossARestart() {
        // Capture ends on the Options menu after the seventeenth key.
        MIDletDriver.captureKeys();
        MIDletDriver.awaitScreen("Options menu");
        assertArrayEquals(MIDletDriver.CODES, score.optionsCanvas.keyCodes);
        assertArrayEquals(MIDletDriver.CODES, restarted().keyCodes);

        MIDletDriver.newScore();
        // With the captured codes in use, 0 on a new score enters a 71.
        MIDletDriver.press("0");
        assertEquals(71, MIDletDriver.highlighted().getPitch());
    }

    @Test
    public void optionsAreKeptAcrossARestartAndOutOfRangeEntriesRefused() {
        MIDletDriver.command("File");
        MIDletDriver.choose("Options");
        MIDletDriver.choose("Pixels in note head");
        javax.microedition.lcdui.Displayable box = MIDletDriver.current();
        // 0 and then 128 are refused: the same text box stays shown and the note head size stays
        // 8.
        MIDletDriver.enter("0");
        MIDletDriver.enter("128");
        assertSame(box, MIDletDriver.current());
        assertEquals(8, MIDletDriver.stave().noteSize);
        // 12 is accepted, and the stave is shown again with the new size.
        MIDletDriver.enter("12");
        assertSame(score.sdc, MIDletDriver.current());
        assertEquals(12, MIDletDriver.stave().noteSize);

        MIDletDriver.command("File");
        MIDletDriver.choose("Options");
        MIDletDriver.choose("Sample duration (ms)");
        MIDletDriver.enter("300");
        MIDletDriver.choose("Sample velocity");
        MIDletDriver.enter("90");
        MIDletDriver.choose("Player volume (0 - 100)");
        MIDletDriver.enter("70");
        MIDletDriver.choose("Duration indicator size");
        MIDletDriver.enter("10");
        MIDletDriver.command("File");
        MIDletDriver.choose("Options");
        MIDletDriver.choose("Colours");
        MIDletDriver.choose("Notes");
        // Moving in the colour screen changes the notes colour, and OK keeps it.
        MIDletDriver.press("Right", "Down");
        MIDletDriver.command("OK");
        int[] notes = score.optionsCanvas.colourNotes;
        assertFalse(notes[0] == 0x10 && notes[1] == 0x10 && notes[2] == 0x10);

        // All of the values entered above, and the keys, must come back from storage.
        OptionsCanvas options = restarted();
        assertEquals(12, options.noteSize);
        assertEquals(300, options.sampleNoteDuration);
        assertEquals(90, options.sampleNoteVelocity);
        assertEquals(70, options.playerVolume);
        assertEquals(10, options.durationIndicatorSize);
        assertArrayEquals(notes, options.colourNotes);
        assertArrayEquals(score.optionsCanvas.keyCodes, options.keyCodes);

        // Back leads to the options list, where both sizes are set back to 8 in storage.
        MIDletDriver.command("Back");
        MIDletDriver.choose("Pixels in note head");
        MIDletDriver.enter("8");
        MIDletDriver.command("File");
        MIDletDriver.choose("Options");
        MIDletDriver.choose("Duration indicator size");
        MIDletDriver.enter("8");
    }
}
