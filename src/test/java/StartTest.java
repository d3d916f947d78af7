/*
 * Starts the MIDlet and checks its first score: the stave is shown, there is one track made only
 * of rests, and the tempo track at tick 0 reads C major, 4/4 and 120 BPM.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startShowsTheStaveOfANewScore() {
        Score score = MIDletDriver.start();
        MIDletDriver.newScore();
        assertSame(score.sdc, MIDletDriver.current());
        assertEquals(1, score.tracks.size());
        Track track = score.getTrack(0);
        for (int i = 0; i < track.getSize(); i++) {
            assertEquals("note " + i + " is a rest", 0, track.getNote(i).getPitch());
        }
        score.tempoTrack.setDeltaTime(0);
        assertEquals("C major", score.tempoTrack.getCurrentKeySig().toString());
        assertEquals("4/4", score.tempoTrack.getCurrentTimeSig().toString());
        assertEquals(120, score.tempoTrack.getCurrentTempo().getBPM());
        // Guards the rest loop above, which would pass on an empty track.
        assertTrue(track.getSize() > 0);
    }
}
