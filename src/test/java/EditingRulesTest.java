/*
 * Tests the track editing, note splitting, time signature and clipboard rules by calling Track,
 * Score, TimeSigEvent and the clipboard directly rather than through keys. Before each test the
 * driver makes a new score, and a separate Track of eight quaver rests is built at ticks 0, 60,
 * 120 and on. Notes are compared as the driver's pitch/delta/duration strings, where a delta is
 * the ticks until the next note starts, so a delta of 0 makes a chord. Tests that call start()
 * again part way through get a fresh track.
 */
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the stave, the keypad and the file reader rest on, at 120 ticks a crotchet. */
public class EditingRulesTest {
    Score score;
    Track track;

    @Before
    public void start() {
        MIDletDriver.newScore();
        score = MIDletDriver.score;
        // This Track is never added to the score, so edits to it leave the stave alone.
        track = new Track();
        for (int i = 0; i < 8; i++) {
            track.addNote(new Note((byte) 0, (byte) 100, 60, 60));
        }
    }

    /**
     * Dequeues every piece while describing it, so the queue is empty afterwards.
     */
    static String notes(Queue pieces) {
        StringBuilder all = new StringBuilder();
        while (!pieces.isEmpty()) {
            all.append(all.length() == 0 ? "" : " ").append(MIDletDriver.describe((Note) pieces.dequeue()));
        }
        return all.toString();
    }

    String notes(int n) {
        return MIDletDriver.notes(track, n);
    }

    /**
     * Changes only this note, but deltas chain, so a new delta moves the start of every later
     * note.
     */
    Note setNote(int index, int pitch, int deltaTime, int duration) {
        Note note = track.getNote(index);
        note.setPitch((byte) pitch);
        note.setDeltaTime(deltaTime);
        note.setDuration(duration);
        return note;
    }

    @Test
    public void insertingANoteCutsTheRestItFallsInAndClearsTheRestsItCovers() {
        // The C of 120 at tick 60 fills the rests at 60 and 120, so one note replaces two and the
        // track drops from 8 to 7; 1 is the index it lands on.
        assertEquals(1, track.insertNote(new Note((byte) 60, (byte) 100, 0, 120), 60));
        assertEquals("0/60/60 60/120/120 0/60/60 0/60/60 0/60/60 0/60/60 0/60/60", notes(7));
        assertEquals(7, track.getSize());

        start();
        // Tick 90 falls inside the rest at 60: that rest is cut to 30, the D covers 90 to 150, and
        // the rest at 120 keeps only its last 30 ticks.
        assertEquals(2, track.insertNote(new Note((byte) 62, (byte) 100, 0, 60), 90));
        assertEquals("0/60/60 0/30/30 62/60/60 0/30/30 0/60/60", notes(5));

        start();
        // A note that arrives with a delta already set removes nothing, so the track grows to 9.
        track.insertNote(new Note((byte) 64, (byte) 100, 60, 60), 60);
        assertEquals(9, track.getSize());
        assertEquals("0/60/60 64/60/60 0/60/60", notes(3));

        start();
        // A C from 60 lasting 150 ends at 210: the rest at 120 goes, the one at 180 keeps 30
        // ticks, and the C's delta stretches to 150 to reach it.
        setNote(1, 60, 60, 150);
        track.removeRestsDuringNote(1, 60);
        assertEquals("0/60/60 60/150/150 0/30/30 0/60/60", notes(4));

        // a rest that falls in the last note of the track
        start();
        // Three rests end at tick 180, so a rest inserted at 150 lands inside the last note, which
        // is cut to 30 before it.
        track.getNotes().setSize(3);
        track.insertNote(new Note((byte) 0, (byte) 100, 0, 30), 150);
        assertEquals("0/60/60 0/60/60 0/30/30 0/30/30", notes(4));
    }

    @Test
    public void removingANoteLeavesARestOrLengthensTheNoteThatCoversIt() {
        setNote(1, 60, 60, 60);
        // A lone C that covers nothing becomes a rest of its own length, and 0 is returned.
        assertEquals(0, track.removeNote(1, 60));
        assertEquals("0/60/60 0/60/60 0/60/60", notes(3));

        // a C sounding over an E: removing the E gives its time to the C
        setNote(1, 60, 60, 180);
        setNote(2, 64, 60, 60);
        // The second argument is the note's tick within its bar. The E's delta of 60 is added to
        // the C's (60 becomes 120), so the next rest still starts at 180, and 60 is returned.
        assertEquals(60, track.removeNote(2, 120));
        assertEquals("0/60/60 60/120/180 0/60/60", notes(3));

        start();
        setNote(1, 60, 180, 180);
        // These two removals drop the rests at 120 and 180 that the C's delta of 180 spans.
        track.getNotes().removeElementAt(2);
        track.getNotes().removeElementAt(2);
        // The C becomes a rest of its whole delta, 180, not just its duration.
        track.deleteNote(1, 60);
        assertEquals("0/60/60 0/180/180 0/60/60", notes(3));

        start();
        setNote(1, 60, 180, 60);
        track.getNotes().removeElementAt(2);
        track.getNotes().removeElementAt(2);
        // The C now lasts 60 of its 180, so its delta becomes 60 and a rest takes the remaining
        // 120.
        track.addRests(1, 60, 60);
        assertEquals("0/60/60 60/60/60 0/120/120 0/60/60", notes(4));

        // in bar 2, a C sounding over an E, then a D sounding over part of a C and an E: once
        // the C goes, the time that the E's delta held after it is a rest of its own
        String[] removed = {"0/60/60 64/60/60 0/60/60 0/60/60", "62/90/90 0/30/30 64/60/60 0/60/60"};
        // Bar 2 starts at index 8, tick 480. When from is 0 the C is the bar's first note; when
        // from is 1 it sits at 60, after a D that overlaps it.
        for (int from = 0; from < 2; from++) {
            start();
            for (int i = 0; i < 8; i++) {
                track.addNote(new Note((byte) 0, (byte) 100, 60, 60));
            }
            setNote(8, 62, 60, 90);
            setNote(8 + from, 60, 60, 180);
            setNote(9 + from, 64, 120, 60);
            track.getNotes().removeElementAt(10 + from);
            track.removeNote(8 + from, from * 60);
            // Bar 1 must come back unchanged. With the D present, the D's delta grows from 60 to
            // 90 (its own end) and a 30 rest fills up to the E; in both cases the E's delta drops
            // to 60 and the other 60 becomes a rest.
            assertEquals(notes(8) + " " + removed[from], notes(12));
        }
    }

    @Test
    public void notesAndRestsAreSplitIntoDrawableLengths() {
        // 300 ticks over a delta of 500 split into a minim tied forwards and a 60 piece whose
        // delta holds the remaining 260 (240 + 260 = 500).
        Note note = new Note((byte) 60, (byte) 100, 500, 300);
        note.setTieBackwards(true);
        assertEquals("-60/240/240+ -60/260/60", notes(score.makeNoteDisplayable(note)));
        // 105 ticks split into a dotted crotchet of 90 and a tied 15.
        assertEquals("60/90/90+ -60/15/15", notes(score.makeNoteDisplayable(new Note((byte) 60, (byte) 100, 105, 105))));
        // The 300 rest is split into 240 and 60, and the stack gives up the 60 first.
        Stack rests = score.makeRestDisplayable(new Note((byte) 0, (byte) 100, 300, 300));
        assertEquals("0/60/60", MIDletDriver.describe((Note) rests.pop()));
        assertEquals("0/240/240", MIDletDriver.describe((Note) rests.pop()));
    }

    @Test
    public void timeSignaturesGiveTicksPerBeatAndBar() {
        // Each row holds the numerator, the second value, ticks per beat and ticks per bar. A bar
        // is the numerator times 480 / 2^second: for 6 and 3 that is 6 × 60 = 360, and for 12 and
        // 4 it is 12 × 30 = 360.
        int[][] expected = {{4, 2, 240, 480}, {3, 2, 120, 360}, {6, 3, 180, 360}, {2, 1, 240, 480}, {5, 3, 60, 300}, {12, 4, 30, 360}};
        for (int i = 0; i < expected.length; i++) {
            TimeSigEvent time = new TimeSigEvent((byte) expected[i][0], (byte) expected[i][1]);
            assertEquals(time + " beat", expected[i][2], time.getTicksPerBeat(120));
            assertEquals(time + " bar", expected[i][3], time.getTicksPerBar(120));
        }
    }

    @Test
    public void copyKeepsTheGapsAndPasteInsertsFreshNotes() {
        Track stave = MIDletDriver.track();
        stave.getNote(0).setPitch((byte) 60);
        stave.getNote(2).setPitch((byte) 64);
        // The stave's selection count is set from what setSelected returns, with the selection
        // order passed in.
        MIDletDriver.stave().numSelectedNotes = stave.getNote(0).setSelected(0);
        MIDletDriver.stave().numSelectedNotes = stave.getNote(2).setSelected(1);
        score.clipboard.copy(4);
        // The slot string is its entry count: the C, the rest between, and the E.
        assertEquals("3", score.clipboard.slotToString(4));

        // Paste inserts at the highlighted index, 5.
        MIDletDriver.stave().highlightedNote = 5;
        score.clipboard.paste(4);
        assertEquals("60/60/60 0/60/60 64/60/60 0/60/60 0/60/60 60/60/60 0/60/60 64/60/60 0/60/60",
            MIDletDriver.notes(9));
        // The pasted notes are left unselected.
        assertFalse(stave.getNote(5).selected);
        score.clipboard.paste(4);
        assertEquals(106, stave.getSize());
    }

    /** The slot holds each entry, with the ticks of unselected notes given to the entry before. */
    @Test
    public void copyGivesTheGapsToTheEntriesAround() {
        Track stave = MIDletDriver.track();
        Note[] notes = {new Note((byte) 48, (byte) 100, 0, 360), new Note((byte) 60, (byte) 100, 360, 60),
            new Note((byte) 62, (byte) 100, 60, 60), new Note((byte) 0, (byte) 100, 60, 60),
            new Note((byte) 64, (byte) 100, 60, 180), new Note((byte) 65, (byte) 100, 60, 60),
            new Note((byte) 67, (byte) 100, 120, 120), new Note((byte) 69, (byte) 100, 60, 60)};
        stave.getNotes().removeAllElements();
        for (int i = 0; i < notes.length; i++) {
            stave.addNote(notes[i]);
        }
        // The C, D, E and A are selected; the 48, the F, the G and the rest are left out.
        int[] selected = {1, 2, 4, 7};
        for (int i = 0; i < selected.length; i++) {
            MIDletDriver.stave().numSelectedNotes = notes[selected[i]].setSelected(i);
        }
        score.clipboard.copy(0);
        StringBuilder slot = new StringBuilder();
        for (int i = 0; i < score.clipboard.slots[0].size(); i++) {
            slot.append(i == 0 ? "" : " ").append(MIDletDriver.describe((Note) score.clipboard.slots[0].elementAt(i)));
        }
        // the C sounds 60 of its 360 (a minim and a quaver rest follow), the E over the F and half the G
        assertEquals("60/60/60 0/240/240+ -0/60/60 62/60/60 0/60/60 64/180/180 0/60/60 69/60/60", slot.toString());
    }
}
