/*
 * Tests the Time, key and speed menu: time signature, key signature and tempo event lists, their
 * Add, Edit and Delete commands and field boxes, and where TempoTrack places inserted meta events.
 * Rows read bar:beat(ticks) -- value, with bars and beats counted from 1. @Before leaves each UI
 * test on the list of event kinds, and list, set and editSelected act on whatever screen is
 * current, so their calls follow the order the menus appear in. The last test builds its own
 * TempoTrack and fills the score's metaEventList from it.
 */
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TimeKeySpeedTest {
    Score score;

    @Before
    public void newScore() {
        score = MIDletDriver.start();
        MIDletDriver.newScore();
        MIDletDriver.command("Score");
        MIDletDriver.choose("Time, key and speed");
    }

    private static String list(String kind) {
        MIDletDriver.choose(kind);
        return MIDletDriver.entries((List) MIDletDriver.current());
    }

    /** On the field list of an event: choose the field, answer its text box. */
    private static void set(String field, String value) {
        MIDletDriver.choose(field);
        MIDletDriver.enter(value);
    }

    /**
     * Edit acts on the selected row, so the row is selected first.
     */
    private static void editSelected(int index) {
        ((List) MIDletDriver.current()).setSelectedIndex(index, true);
        MIDletDriver.command("Edit");
    }

    @Test
    public void addEditAndDeleteTimeKeyAndSpeedChanges() {
        list("Time signatures");
        MIDletDriver.command("Add");
        set("Bar", "3");
        set("Set Numerator", "3");
        set("Set Denominator", "4");
        MIDletDriver.choose("Accept");
        assertEquals("1:1(0) -- 4/4 | 3:1(0) -- 3/4", MIDletDriver.entries((List) MIDletDriver.current()));
        MIDletDriver.command("Back");

        list("Key signatures");
        MIDletDriver.command("Add");
        set("Bar", "2");
        MIDletDriver.choose("Set sharps / flats");
        // 2 sharps with Minor shows as B minor. The edit changes only the sharps/flats field, so
        // Minor is kept and 3 flats reads as C minor.
        MIDletDriver.choose("2 sharps");
        MIDletDriver.choose("Set Major / minor");
        MIDletDriver.choose("Minor");
        MIDletDriver.choose("Accept");
        assertEquals("1:1(0) -- C major | 2:1(0) -- B minor", MIDletDriver.entries((List) MIDletDriver.current()));
        editSelected(1);
        MIDletDriver.choose("Set sharps / flats");
        MIDletDriver.choose("3 flats");
        MIDletDriver.choose("Accept");
        assertEquals("1:1(0) -- C major | 2:1(0) -- C minor", MIDletDriver.entries((List) MIDletDriver.current()));
        MIDletDriver.command("Back");

        assertEquals("1:1(0) -- 4/4 | 3:1(0) -- 3/4", list("Time signatures"));
        // Only the denominator changes, so 3/4 becomes 3/8 at the same bar.
        editSelected(1);
        set("Set Denominator", "8");
        MIDletDriver.choose("Accept");
        assertEquals("1:1(0) -- 4/4 | 3:1(0) -- 3/8", MIDletDriver.entries((List) MIDletDriver.current()));
        MIDletDriver.command("Back");

        list("Speed");
        MIDletDriver.command("Add");
        set("Bar", "2");
        set("Beat", "2");
        set("Set BPM", "90");
        MIDletDriver.choose("Accept");
        assertEquals("1:1(0) -- 120bpm | 2:2(0) -- 90bpm", MIDletDriver.entries((List) MIDletDriver.current()));
        editSelected(1);
        set("Set BPM", "100");
        MIDletDriver.choose("Accept");
        assertEquals("1:1(0) -- 120bpm | 2:2(0) -- 100bpm", MIDletDriver.entries((List) MIDletDriver.current()));

        ((List) MIDletDriver.current()).setSelectedIndex(1, true);
        MIDletDriver.command("Delete");
        assertEquals("1:1(0) -- 120bpm", MIDletDriver.entries((List) MIDletDriver.current()));
        // The first event cannot be deleted; dismiss returns the alert text, and the list is
        // unchanged.
        MIDletDriver.command("Delete");
        assertEquals("Error - cannot delete the first event...", MIDletDriver.dismiss());
        assertEquals("1:1(0) -- 120bpm", MIDletDriver.entries((List) MIDletDriver.current()));
        MIDletDriver.command("Back");
        assertEquals("1:1(0) -- C major | 2:1(0) -- C minor", list("Key signatures"));
        // Edits replace events instead of adding them: 2 keys + 1 tempo + 2 times = 5 events.
        assertEquals("two keys, one speed, two times", 5, score.tempoTrack.metaEvents.size());
    }

    @Test
    public void aNewEventGoesToTheBarItNamesAfterEventsWithinBars() {
        list("Speed");
        MIDletDriver.command("Add");
        set("Bar", "1");
        set("Beat", "2");
        MIDletDriver.choose("Accept");
        MIDletDriver.command("Add");
        set("Bar", "2");
        MIDletDriver.choose("Accept");
        // A tempo event added without setting BPM shows 100bpm.
        assertEquals("1:1(0) -- 120bpm | 1:2(0) -- 100bpm | 2:1(0) -- 100bpm",
            MIDletDriver.entries((List) MIDletDriver.current()));
        MIDletDriver.command("Back");
        list("Time signatures");
        MIDletDriver.command("Add");
        set("Bar", "3");
        set("Set Numerator", "3");
        MIDletDriver.choose("Accept");
        MIDletDriver.command("Back");
        list("Speed");
        MIDletDriver.command("Add");
        set("Bar", "2");
        // With 240-tick beats, a 480-tick 4/4 bar has beats 1 and 2 only, so 3 is refused even
        // though 3/4 starts at bar 3.
        MIDletDriver.choose("Beat");
        javax.microedition.lcdui.Displayable box = MIDletDriver.current();
        MIDletDriver.enter("3"); // bar 2 is still in 4/4
        assertSame(box, MIDletDriver.current());
    }

    @Test
    public void aBeatOrTickOutsideTheBarIsRefused() {
        list("Speed");
        MIDletDriver.command("Add");
        set("Bar", "2");
        MIDletDriver.choose("Beat");
        javax.microedition.lcdui.Displayable box = MIDletDriver.current();
        MIDletDriver.enter("3"); // a beat here is two crotchets, so 4/4 has two
        assertSame(box, MIDletDriver.current());
        MIDletDriver.enter("2");
        set("Ticks", "240");
        // The Beat and Ticks fields share one box object, so this shows 240 was refused: beat 2
        // starts at tick 240, and 240 more would reach the bar's end at 480. The 0 that follows is
        // accepted and closes the box.
        assertSame(box, MIDletDriver.current());
        MIDletDriver.enter("0");
        set("Ticks", "100");
        MIDletDriver.choose("Accept");
        assertEquals("1:1(0) -- 120bpm | 2:2(100) -- 100bpm", MIDletDriver.entries((List) MIDletDriver.current()));
    }

    /**
     * Turns delta times into absolute ticks by a running sum; for example, deltas 0, 0, 0, 480,
     * 240 give 0, 0, 0, 480, 720.
     */
    private static int[] ticks(TempoTrack track) {
        int[] at = new int[track.metaEvents.size()];
        int dt = 0;
        for (int i = 0; i < at.length; i++) {
            dt += ((MetaEvent) track.metaEvents.elementAt(i)).getDeltaTime();
            at[i] = dt;
        }
        return at;
    }

    @Test
    public void insertsKeepTheOtherEventsWhereTheyWere() {
        TempoTrack track = new TempoTrack(score);
        track.addKeySigEvent(new KeySigEvent((byte) 0, (byte) 0), 0);
        track.addTimeSigEvent(new TimeSigEvent((byte) 4, (byte) 2), 0);
        track.addTimeSigEvent(new TimeSigEvent((byte) 3, (byte) 2), 960);
        track.insertKeySigEvent(new KeySigEvent((byte) 1, (byte) 0), 480);   // between
        track.insertKeySigEvent(new KeySigEvent((byte) 2, (byte) 0), 720);   // between, after a split
        track.insertTempoEvent(new TempoEvent(400000), 0);                   // at the start
        track.insertTimeSigEvent(new TimeSigEvent((byte) 2, (byte) 2), 960); // at an event
        track.insertKeySigEvent(new KeySigEvent((byte) 3, (byte) 0), 2000);  // after

        assertEquals("[0, 0, 0, 480, 720, 960, 960, 2000]", java.util.Arrays.toString(ticks(track)));
        // 89 is the MIDI key signature meta type (0x59), so the event at tick 480 is G major.
        assertEquals(89, ((MetaEvent) track.metaEvents.elementAt(3)).getEventType());
        assertEquals("G major", track.getKeySig(1).toString());
        assertEquals("D major", track.getKeySig(2).toString());
        assertEquals("A major", track.getKeySig(3).toString());
        assertEquals("3/4", track.getTimeSig(1).toString());
        // A time signature inserted at an existing event's tick goes after it, so 2/4 is the one
        // that governs from 960.
        assertEquals("2/4", track.getTimeSig(2).toString());

        // bar:beat(ticks) in 4/4 (beats of 240 ticks), then in 2/4 from tick 960
        track.insertTempoEvent(new TempoEvent(400000), 820);
        // populateMetaEventList lists only the kind named by metaEventMenuAction, so the action is
        // set first.
        score.metaEventMenuAction = Score.SET_KEY_SIGS;
        track.populateMetaEventList();
        // D major at 720 is 240 ticks into bar 2, which is beat 2. From 960, 2/4 bars last 240
        // ticks, so 2000 falls in bar 7 at 1920 + 80.
        assertEquals("1:1(0) -- C major | 2:1(0) -- G major | 2:2(0) -- D major | 7:1(80) -- A major",
            MIDletDriver.entries(score.metaEventList));
        score.metaEventMenuAction = Score.SET_TEMPO;
        track.populateMetaEventList();
        // 60,000,000 / 400,000 µs per quarter note = 150 bpm. Tick 820 is 340 ticks into bar 2,
        // which is beat 2 plus 100.
        assertEquals("1:1(0) -- 150bpm | 2:2(100) -- 150bpm", MIDletDriver.entries(score.metaEventList));
    }
}
