/*
 * Drives the editor through its Score and File menus with MIDletDriver, using commands, list
 * choices, text entries and key presses, and checks both the Score model and the screen shown
 * after each step. Each test starts from the new score set up in @Before. Notes are compared as
 * strings with the pitch first, then two tick values, so "0/60/60" is a 60-tick rest. The helpers
 * wait for a named screen before acting, so they must be called when the editor is on, or heading
 * to, that screen.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ScoreMenuTest {
    /**
     * Compared against the model throughout; after restart the driver holds a different Score, so
     * this field no longer tracks the running one.
     */
    Score score;

    @Before
    public void newScore() {
        MIDletDriver.newScore();
        score = MIDletDriver.score;
    }

    /**
     * Returns the Tracks list rows joined by " | ", such as "Add new Track | 1. New track", with
     * the add row first and then one numbered row per track.
     */
    static String tracks() {
        MIDletDriver.awaitScreen("Tracks list");
        return MIDletDriver.entries((List) MIDletDriver.current());
    }

    /**
     * Rows match by full text, number and name together, so a renamed track must be opened under
     * its new name, as "2. Bass" is.
     */
    static void openTrack(String row) {
        MIDletDriver.awaitScreen("Tracks list");
        MIDletDriver.choose(row);
    }

    @Test
    public void scoreNameTidyUpAndRestsAtEnd() {
        MIDletDriver.command("Score");
        MIDletDriver.choose("Score name");
        MIDletDriver.enter("Waltz");
        assertEquals("Waltz", score.getScoreName());

        MIDletDriver.command("Back");
        // Press 0 turns the highlighted rest into pitch 71, three Rights move to index 3, and 0
        // again makes that a 71, so the first four notes are 71, rest, rest, 71.
        MIDletDriver.press("0", "Right", "Right", "Right", "0");
        MIDletDriver.command("Score");
        MIDletDriver.choose("Tidy up");
        MIDletDriver.awaitShown(score.sdc);
        // Worked example: the two 60-tick rests between the notes merge into one 120-tick rest,
        // and the run of rests after the second 71 reads as a single 240-tick rest.
        assertEquals("71/60/60 0/120/120 71/60/60 0/240/240", MIDletDriver.notes(4));
        // The only pitches entered here are 71 and rests at 0, so any 60 left in the track could
        // only have come from tidy up.
        for (int i = 0; i < score.getTrack(0).getSize(); i++) {
            assertTrue("the note tidy up adds for a while is gone", score.getTrack(0).getNote(i).getPitch() != 60);
        }

        int size = score.getTrack(0).getSize();
        MIDletDriver.command("Score");
        MIDletDriver.choose("Add rests at end");
        // Exactly 100 notes are appended, and the last one, at index size + 99, is a 60-tick rest.
        assertEquals(size + 100, score.getTrack(0).getSize());
        assertEquals("0/60/60", MIDletDriver.describe(score.getTrack(0).getNote(size + 99)));
    }

    @Test
    public void addSetUpCopyAndRemoveTracks() {
        MIDletDriver.command("Score");
        MIDletDriver.choose("Tracks");
        MIDletDriver.choose("Add new Track");
        assertEquals("Add new Track | 1. New track | 2. New track", tracks());
        assertEquals(1, score.getTrack(1).getChannel());

        openTrack("2. New track");
        MIDletDriver.choose("Rename");
        MIDletDriver.enter("Bass");
        MIDletDriver.choose("Set channel");
        // The same box object stays current while 0 and 17 are refused, and the accepted 5 is
        // stored as 4, so the box counts channels from 1.
        Displayable box = MIDletDriver.current();
        MIDletDriver.enter("0");
        MIDletDriver.enter("17");
        assertSame(box, MIDletDriver.current());
        MIDletDriver.enter("5");
        assertEquals(4, score.getTrack(1).getChannel());
        MIDletDriver.choose("Set instrument");
        MIDletDriver.choose("Guitar");
        MIDletDriver.choose("Acc Guitar(Clean)");
        assertEquals(25, score.getTrack(1).getInstrument());
        MIDletDriver.choose("Set clef");
        MIDletDriver.choose("Bass clef");
        assertEquals(1, score.getTrack(1).getClef());
        // Go to stave puts the stave on this track and its clef, and gives the stave's NotePlayer
        // the track's channel.
        MIDletDriver.choose("Go to stave");
        assertEquals(1, MIDletDriver.stave().currentTrack);
        assertEquals(1, MIDletDriver.stave().clef);
        assertEquals(4, MIDletDriver.stave().np.channel);

        MIDletDriver.command("Score");
        MIDletDriver.choose("Tracks");
        openTrack("2. Bass");
        // The copy is appended as "Copy of " plus the source name, keeps the instrument 25, and
        // leaves the stave on track 1.
        MIDletDriver.choose("Copy track");
        assertEquals("Add new Track | 1. New track | 2. Bass | 3. Copy of Bass", tracks());
        assertEquals(1, MIDletDriver.stave().currentTrack);
        assertEquals(25, score.getTrack(2).getInstrument());

        openTrack("1. New track");
        // Removal waits for OK. Afterwards Bass has moved from index 1 to 0, and the stave's track
        // index follows it.
        MIDletDriver.choose("Remove track");
        MIDletDriver.command("OK");
        assertEquals("Add new Track | 1. Bass | 2. Copy of Bass", tracks());
        assertEquals("Bass", score.getTrack(MIDletDriver.stave().currentTrack).getTrackName());
        // Each pass opens row 1 by track 0's current name. After both removals one "New track"
        // remains, so removing the last track leaves a fresh one.
        for (int left = 2; left > 0; left--) {
            openTrack("1. " + score.getTrack(0).getTrackName());
            MIDletDriver.choose("Remove track");
            MIDletDriver.command("OK");
        }
        assertEquals("Add new Track | 1. New track", tracks());
    }

    /** Sets the first track's first two notes, then asks to transpose it. */
    static void transpose(int low, int high, String amount) {
        // Pitches are set on the model directly, and note 2 stays a rest at 0, so pitches() shows
        // that rests are not shifted.
        MIDletDriver.track().getNote(0).setPitch((byte) low);
        MIDletDriver.track().getNote(1).setPitch((byte) high);
        MIDletDriver.command("Score");
        MIDletDriver.choose("Tracks");
        openTrack("1. New track");
        MIDletDriver.choose("Transpose");
        MIDletDriver.enter(amount);
    }

    static String pitches() {
        return MIDletDriver.track().getNote(0).getPitch() + " " + MIDletDriver.track().getNote(1).getPitch()
            + " " + MIDletDriver.track().getNote(2).getPitch();
    }

    /**
     * An out-of-range amount brings up the "Error transpose" alert, whose commands are the
     * choices. Showing the stave afterwards lets the next transpose start from its Score command.
     */
    static void answer(String choice) {
        MIDletDriver.awaitScreen("Error transpose");
        MIDletDriver.command(choice);
        MIDletDriver.awaitScreen("Track 1. New track");
        MIDletDriver.show(MIDletDriver.score.sdc);
    }

    @Test
    public void transposeInRangeAndTheThreeWaysOutOfRange() {
        transpose(60, 64, "2");
        MIDletDriver.awaitScreen("Track 1. New track");
        MIDletDriver.show(score.sdc);
        assertEquals("62 66 0", pitches());

        // out of range: each choice the alert offers, for a shift up and a shift down
        String[][] cases = {
            {"60", "120", "10", "Collective maximum 7", "67 127 0"},
            {"60", "120", "10", "Correct root collective maximum -2", "58 118 0"},
            {"60", "120", "10", "Individual maximum", "70 118 0"},
            {"20", "60", "-22", "Collective maximum -19", "1 41 0"},
            {"20", "60", "-22", "Correct root collective maximum -10", "10 50 0"},
            {"20", "60", "-22", "Individual maximum", "10 38 0"},
            {"20", "60", "-22", "Cancel", "20 60 0"}};
        // Pitches run from 1 to 127. Going up 10 from 60 and 120: the collective maximum is 127 −
        // 120 = 7. The corrected root is 10 − 12 = −2. Individual gives each note the full 10
        // where it fits, so 60 becomes 70, and the corrected −2 otherwise, so 120 becomes 118.
        // Going down 22 from 20 and 60: the collective maximum is 1 − 20 = −19, and the corrected
        // root is −22 + 12 = −10.
        for (int i = 0; i < cases.length; i++) {
            transpose(Integer.parseInt(cases[i][0]), Integer.parseInt(cases[i][1]), cases[i][2]);
            answer(cases[i][3]);
            assertEquals(cases[i][3], cases[i][4], pitches());
        }
    }

    @Test
    public void newScoreAndExitAskFirst() {
        MIDletDriver.press("0");
        MIDletDriver.command("File");
        // Back returns to the File menu with the 71 kept. After OK, the same Score object held
        // since @Before reads a rest, so New Score resets that object in place.
        MIDletDriver.choose("New Score");
        MIDletDriver.command("Back");
        assertEquals("File menu", MIDletDriver.current().getTitle());
        assertEquals(71, score.getTrack(0).getNote(0).getPitch());
        MIDletDriver.choose("New Score");
        MIDletDriver.command("OK");
        assertSame(score.sdc, MIDletDriver.current());
        assertEquals(0, score.getTrack(0).getNote(0).getPitch());

        MIDletDriver.command("File");
        MIDletDriver.choose("Exit");
        MIDletDriver.command("Back");
        assertEquals("File menu", MIDletDriver.current().getTitle());
        MIDletDriver.choose("Exit");
        MIDletDriver.command("OK");
        // No MIDlet context for the score is how the test sees that Exit ended the MIDlet. restart
        // then builds a new Score, and the test waits for its stave.
        assertNull(org.microemu.MIDletBridge.getMIDletContext(score));
        MIDletDriver.restart();
        assertNotSame(score, MIDletDriver.score);
        MIDletDriver.awaitShown(MIDletDriver.score.sdc);
    }
}
