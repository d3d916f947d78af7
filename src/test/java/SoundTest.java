/*
 * Checks sound through the stave's NotePlayer and the score's music player: a sample note on a
 * pitch change, the cursor following playback, the Score menu entry at index 5 switching between
 * Play and Stop, and track moves while music plays. Playback and note threads run beside the test,
 * so checks poll with MIDletDriver.until. awaitFollowingEnd lets each test end only after the
 * thread in ScoreDrawingCanvas.run has gone.
 */
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SoundTest {

    @Before
    public void newScore() {
        MIDletDriver.newScore();
    }

    @Test
    public void aPitchChangePlaysTheSampleNoteOnTheSynthesizer() throws Exception {
        NotePlayer np = MIDletDriver.stave().np;
        MIDletDriver.press("0");
        // the thread that sets the new score's instrument shares the player; it goes first, and
        // no sample note sounds while music plays
        MIDletDriver.until(() -> np.threadTask == 0 && (MIDletDriver.score.mh.player == null
                || MIDletDriver.score.mh.player.getState() != javax.microedition.media.Player.STARTED),
                "the instrument of the new score, with no music playing");
        // Cleared so that the until below reacts only to what the Up key's sample note writes.
        np.error = null;
        MIDletDriver.press("Up");
        MIDletDriver.until(() -> np.error != null, "the sample note");
        // Waits out the note's duration plus 300 ms, so anything written while the note sounds and
        // stops is in np.error before it is checked.
        Thread.sleep(np.duration + 300);
        assertFalse(np.error, np.error.contains("Exception"));
    }

    @Test
    public void playFollowsTheMusicAndStopRestoresTheCursor() {
        // a note on the first quaver and on the 41st: five seconds of music, so Stop comes first
        MIDletDriver.press("0");
        for (int i = 0; i < 40; i++) {
            MIDletDriver.press("Right");
        }
        // The 41st quaver becomes a note, and Left leaves the cursor on index 39, the position
        // that Stop must restore.
        MIDletDriver.press("0", "Left");
        int cursor = MIDletDriver.stave().highlightedNote;

        playOrStop("Play");
        assertTrue(MIDletDriver.stave().playing);
        MIDletDriver.command("Score");
        assertEquals("Stop", entryAt5());
        MIDletDriver.show(MIDletDriver.score.sdc);
        // The cursor passing index 2 shows the stave is moving with the music.
        MIDletDriver.until(() -> MIDletDriver.stave().highlightedNote > 2, "the cursor to follow the music");

        playOrStop("Stop");
        awaitFollowingEnd();
        assertEquals(cursor, MIDletDriver.stave().highlightedNote);
        MIDletDriver.command("Score");
        assertEquals("Play", entryAt5());
    }

    @Test
    public void theEndOfTheMusicTurnsStopBackToPlay() {
        MIDletDriver.press("0", "Right");
        playOrStop("Play");
        // No Stop is sent here, so the music must end on its own, after which the cursor returns
        // to index 1 and the entry reads Play again.
        assertNotEquals(null, MIDletDriver.score.mh.player);
        awaitFollowingEnd();
        assertEquals(1, MIDletDriver.stave().highlightedNote);
        MIDletDriver.command("Score");
        assertEquals("Play", entryAt5());
    }

    @Test
    public void tracksAndMarkersChangeWhilePlaying() {
        MIDletDriver.score.addNewTrack();
        MIDletDriver.press("0");
        for (int i = 0; i < 40; i++) {
            MIDletDriver.press("Right");
        }
        MIDletDriver.press("0");
        playOrStop("Play");
        // With two tracks and music playing, each Right switches the stave's current track: 1, 0,
        // 1, and so on, which i % 2 gives.
        for (int i = 1; i <= 6; i++) {
            MIDletDriver.press("Right");
            assertEquals(i % 2, MIDletDriver.stave().currentTrack);
        }
        MIDletDriver.press("*", "3", "1");
        assertSame(MIDletDriver.score.sdc, MIDletDriver.current());
        playOrStop("Stop");
        awaitFollowingEnd();
    }

    /** Waits until the thread that follows the music has ended, after putting the cursor back. */
    private static void awaitFollowingEnd() {
        // Scans every live thread's stack for a frame of ScoreDrawingCanvas.run, so the wait ends
        // only when playing is false and that thread is gone.
        MIDletDriver.until(() -> !MIDletDriver.stave().playing && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("ScoreDrawingCanvas")
                    && frame.getMethodName().equals("run"))), "the end of the music");
    }

    private static void playOrStop(String entry) {
        MIDletDriver.show(MIDletDriver.score.sdc);
        MIDletDriver.command("Score");
        MIDletDriver.choose(entry);
    }

    private static String entryAt5() {
        return ((javax.microedition.lcdui.List) MIDletDriver.current()).getString(5);
    }
}
