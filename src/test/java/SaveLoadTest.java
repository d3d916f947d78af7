/*
 * Saves, loads and deletes scores through the record store and through MIDI files in the
 * emulator's file system, whose root c/ is the C folder under the user's home. The writer's bytes
 * are read back with the JDK's javax.sound.midi to check them. Each test starts on a new score.
 * writeATune puts a known six-note tune at the start of track 0, and TUNE is the driver's
 * description of it. chooseFile waits both for a list row and for any MIDlet thread the choice
 * starts, because listing, loading and deleting run on threads of their own.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Set;

import javax.microedition.lcdui.List;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SaveLoadTest {
    /**
     * Files placed here appear under the root c/ in the MIDlet's file lists, as song.mid and
     * notes.txt show.
     */
    static final File C = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
    Score score;

    @Before
    public void newScore() {
        score = MIDletDriver.start();
        MIDletDriver.newScore();
        score.path = ""; // each test starts browsing at the roots
    }

    static Note note(int pitch, int deltaTime, int duration, boolean tieForwards, boolean tieBackwards) {
        Note note = new Note((byte) pitch, (byte) 100, deltaTime, duration);
        note.setTieForwards(tieForwards);
        note.setTieBackwards(tieBackwards);
        return note;
    }

    /** A quaver C, a quaver rest, a chord of E and G, then a B tied across the second beat. */
    void writeATune() {
        ScoreDrawingCanvas stave = MIDletDriver.stave();
        java.util.Vector notes = score.getTrack(0).getNotes();
        // The notes vector is edited directly, bypassing the stave's editing code.
        notes.removeAllElements();
        notes.addElement(note(60, 60, 60, false, false));
        notes.addElement(note(0, 60, 60, false, false));
        notes.addElement(note(64, 0, 60, false, false));
        notes.addElement(note(67, 60, 60, false, false));
        notes.addElement(note(71, 60, 60, true, false));
        notes.addElement(note(71, 60, 60, false, true));
        // Twenty rests pad the track after the tune.
        for (int i = 0; i < 20; i++) {
            notes.addElement(note(0, 60, 60, false, false));
        }
        // The stave goes back to the start after its vector was changed underneath it.
        stave.gotoStart();
    }

    /**
     * The E has delta 0, so it sounds with the G; + and - mark the tie between the two halves of
     * the B.
     */
    static final String TUNE = "60/60/60 0/60/60 64/0/60 67/60/60 71/60/60+ -71/60/60";

    @Test
    public void aScoreWrittenAndReadBackKeepsItsNotesTracksAndEvents() {
        writeATune();
        score.getTrack(0).setTrackName("Tune");
        score.getTrack(0).setChannel((byte) 3);
        score.getTrack(0).setInstrument((byte) 40);
        score.addNewTrack();
        // An empty name comes back as Track 2 after the round trip.
        score.getTrack(1).setTrackName("");
        // Index 2 of the second track is the rest at tick 120.
        score.getTrack(1).getNote(2).setPitch((byte) 50);
        score.setScoreName("Song");
        // Key, tempo and time events go in at ticks 480, 240 and 960, on top of the three the new
        // score starts with.
        score.tempoTrack.insertKeySigEvent(new KeySigEvent((byte) -2, (byte) 1), 480);
        score.tempoTrack.insertTempoEvent(new TempoEvent(666666), 240);
        score.tempoTrack.insertTimeSigEvent(new TimeSigEvent((byte) 3, (byte) 2), 960);

        // The score is turned into MIDI bytes, saved as a record, read back into the score, and
        // the record deleted so the store keeps only what it held before.
        score.mh.createMidiData();
        int record = score.mh.writeMidiToRS();
        score.mh.loadMidiFromRS(record);
        score.mh.deleteRecord(record);

        assertEquals("Song", score.getScoreName());
        assertEquals(2, score.tracks.size());
        assertEquals(TUNE, MIDletDriver.notes(score.getTrack(0), 6));
        assertEquals("Tune", score.getTrack(0).getTrackName());
        assertEquals(3, score.getTrack(0).getChannel());
        assertEquals(40, score.getTrack(0).getInstrument());
        // The two rests before the 50 come back as one rest of 120.
        assertEquals("0/120/120 50/60/60", MIDletDriver.notes(score.getTrack(1), 2));
        assertEquals("Track 2", score.getTrack(1).getTrackName());
        String[] events = new String[score.tempoTrack.metaEvents.size()];
        for (int i = 0; i < events.length; i++) {
            MetaEvent event = (MetaEvent) score.tempoTrack.metaEvents.elementAt(i);
            events[i] = event.getEventType() + "@" + event.getDeltaTime();
        }
        // MIDI meta types 89, 81 and 88 are key, tempo and time signature. The three at tick 0
        // come first, then the inserted ones in tick order, each delta counted from the event
        // before: 240, 480 − 240 and 960 − 480.
        assertEquals("[89@0, 81@0, 88@0, 81@240, 89@240, 88@480]", java.util.Arrays.toString(events));
        // Two flats with the minor flag give G minor.
        assertEquals("G minor", score.tempoTrack.getKeySig(1).toString());
        // 666666 microseconds a crotchet is 60000000 / 666666, so 90 beats a minute.
        assertEquals(90, score.tempoTrack.getTempo(1).getBPM());
        // A second value of 2 means a crotchet, 2 to the power 2.
        assertEquals("3/4", score.tempoTrack.getTimeSig(1).toString());
    }

    /** The score as the MIDI writer makes it, read back by the JDK: track n (0 is the tempo track). */
    Track written(int n) throws Exception {
        score.mh.createMidiData();
        // Only the first pointer bytes of midiData form the file.
        return MidiSystem.getSequence(new java.io.ByteArrayInputStream(score.mh.midiData, 0, score.mh.pointer)).getTracks()[n];
    }

    @Test
    public void notesStillSoundingAtTheEndOfATrackAreStoppedInTurn() throws Exception {
        java.util.Vector notes = score.getTrack(0).getNotes();
        notes.removeAllElements();
        notes.addElement(note(60, 0, 240, false, false));
        // The C's delta of 0 makes the E start at 0 too, so the notes end at 240 and 300 and their
        // offs come in that order.
        notes.addElement(note(64, 60, 300, false, false));
        Track track = written(1);
        StringBuilder offs = new StringBuilder();
        for (int i = 0; i < track.size(); i++) {
            MidiMessage message = track.get(i).getMessage();
            // Only true note-off commands are counted, not note-ons with a velocity of 0.
            if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_OFF) {
                offs.append(((ShortMessage) message).getData1()).append("@").append(track.get(i).getTick()).append(" ");
            }
        }
        assertEquals("60@240 64@300 ", offs.toString());
    }

    @Test
    public void saveLoadAndDeleteInTheRecordStore() {
        MIDletDriver.command("File");
        MIDletDriver.choose("Save to RS");
        String first = MIDletDriver.dismiss();
        // The alert text carries the number of the new record.
        assertTrue(first, first.matches("Record \\d+ created..."));
        // empty the store: every record deleted, then the store says it has none
        MIDletDriver.choose("Delete from RS");
        // The delete list comes back after each delete while records remain; the loop ends when
        // the no-records alert replaces it.
        while (MIDletDriver.current().getTitle().equals("DELETE from RS")) {
            ((List) MIDletDriver.current()).setSelectedIndex(0, true);
            MIDletDriver.command("OK");
        }
        assertEquals("There are no records...", MIDletDriver.dismiss());
        MIDletDriver.awaitScreen("File menu");
        MIDletDriver.choose("Load from RS");
        // Loading from the empty store reports a listing error.
        assertEquals("Error listing records...", MIDletDriver.dismiss());

        MIDletDriver.choose("Save to RS");
        MIDletDriver.dismiss();
        MIDletDriver.command("Back");
        writeATune();
        MIDletDriver.command("File");
        MIDletDriver.choose("Save to RS");
        // Word 2 of "Record n created..." is n.
        String second = MIDletDriver.dismiss().split(" ")[1];

        MIDletDriver.choose("Load from RS");
        // The delete below reuses this same List and updates it in place.
        List records = (List) MIDletDriver.current();
        assertEquals(2, records.size());
        // Each row starts with the record number followed by " -- ".
        MIDletDriver.choose(row(records, second + " -- "));
        MIDletDriver.awaitShown(score.sdc);
        assertEquals(TUNE, MIDletDriver.notes(score.getTrack(0), 6));

        MIDletDriver.command("File");
        MIDletDriver.choose("Delete from RS");
        MIDletDriver.choose(row(records, second + " -- "));
        // After the delete, the same List holds only the other record.
        assertEquals(1, records.size());
        assertFalse(records.getString(0).startsWith(second + " -- "));
    }

    static String row(List list, String start) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(start)) {
                return list.getString(i);
            }
        }
        throw new AssertionError("no row " + start + " in " + MIDletDriver.entries(list));
    }

    /**
     * Waits for a file list holding this row, then chooses it and waits until the thread the row
     * starts on the MIDlet (a folder's listing, shown when done; a load; a delete) has finished.
     */
    static void chooseFile(String row) {
        MIDletDriver.until(() -> MIDletDriver.current() instanceof List
                && MIDletDriver.entries((List) MIDletDriver.current()).contains(row), "a file list with " + row);
        // Threads already alive before the choice are left out of the wait.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MIDletDriver.choose(row);
        MIDletDriver.until(() -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(thread -> !before.contains(thread.getKey()) && runsScore(thread.getValue())),
                "the MIDlet's thread started by " + row + " to finish");
    }

    /** A thread not yet in its code, or in the MIDlet's. */
    static boolean runsScore(StackTraceElement[] stack) {
        // An empty stack is counted as a thread that has not run yet, which may still go on into
        // the MIDlet's code.
        return stack.length == 0 || Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("Score"));
    }

    @Test
    public void saveOverwriteLoadAndDeleteFiles() throws Exception {
        // Removes any song.mid left from an earlier run, so the first save meets no warning.
        new File(C, "song.mid").delete();
        writeATune();
        MIDletDriver.command("File");
        MIDletDriver.choose("Save to file");
        chooseFile("c/");
        chooseFile("Save as");
        javax.microedition.lcdui.Displayable nameBox = MIDletDriver.current();
        MIDletDriver.enter("so.ng");
        // Names with a dot or a slash are refused, and the name box stays shown.
        MIDletDriver.enter("so/ng");
        assertSame(nameBox, MIDletDriver.current());
        MIDletDriver.enter("song");
        MIDletDriver.awaitScreen("File menu");
        assertTrue(new File(C, "song.mid").isFile());

        MIDletDriver.choose("Save to file");
        chooseFile("song.mid"); // the folder last browsed is listed again
        // The name box is filled from the chosen file, without the .mid.
        assertEquals("song", ((javax.microedition.lcdui.TextBox) MIDletDriver.current()).getString());
        MIDletDriver.command("OK");
        // The file that exists is reported, and OK goes on to overwrite it.
        MIDletDriver.awaitAlert("Warning - the file ( c/song.mid) already exists");
        MIDletDriver.command("OK");
        MIDletDriver.awaitScreen("File menu");

        MIDletDriver.newScore();
        MIDletDriver.command("File");
        MIDletDriver.choose("Load from file");
        chooseFile("song.mid");
        MIDletDriver.awaitShown(score.sdc);
        assertEquals(TUNE, MIDletDriver.notes(score.getTrack(0), 6));

        // A text file that must be refused both when loaded and when deleted.
        FileOutputStream text = new FileOutputStream(new File(C, "notes.txt"));
        text.write("these are not notes".getBytes("US-ASCII"));
        text.close();
        MIDletDriver.command("File");
        MIDletDriver.choose("Load from file");
        chooseFile("notes.txt");
        MIDletDriver.awaitAlert("Error - file is not a valid MIDI file...");
        MIDletDriver.dismiss();

        MIDletDriver.show(score.sdc);
        MIDletDriver.command("File");
        MIDletDriver.choose("Delete file");
        chooseFile("notes.txt");
        MIDletDriver.awaitAlert("Error - only MIDI files can be deleted...");
        MIDletDriver.dismiss();
        chooseFile("song.mid");
        // Deleting song.mid lists the folder again without that row.
        MIDletDriver.until(() -> MIDletDriver.entries((List) MIDletDriver.current()).equals("Up one level | notes.txt"),
                "c/ listed again without song.mid");
        assertFalse(new File(C, "song.mid").exists());
        chooseFile("Up one level");
        // Up one level from c/ returns to the roots, whose path is empty.
        MIDletDriver.until(() -> score.path.equals("")
                && MIDletDriver.entries((List) MIDletDriver.current()).startsWith("Up one level | c/"), "the roots");
        new File(C, "notes.txt").delete();
    }

    @Test
    public void upOneLevelFromAFolderTwoDeepListsItsParent() {
        // Two nested empty folders under c/.
        new File(C, "a/b").mkdirs();
        MIDletDriver.command("File");
        MIDletDriver.choose("Load from file");
        chooseFile("c/");
        chooseFile("a/");
        chooseFile("b/");
        // Up one level from b/ lists a/ again, where b/ can be chosen once more.
        chooseFile("Up one level");
        chooseFile("b/");
        MIDletDriver.until(() -> score.path.equals("c/a/b/") && MIDletDriver.entries((List) MIDletDriver.current()).equals("Up one level"),
                "the empty folder c/a/b/");
        new File(C, "a/b").delete();
        new File(C, "a").delete();
    }

    @Test
    public void aTypeOneFileMadeByAnotherProgramLoadsWithItsNotes() throws Exception {
        C.mkdirs();
        // 96 ticks a crotchet, not the 120 the other tests use.
        Sequence sequence = new Sequence(Sequence.PPQ, 96);
        Track tempo = sequence.createTrack();
        // Set-tempo meta events (MIDI type 0x51) at ticks 0 and 480.
        tempo.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 3), 0));
        tempo.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 3), 480));
        Track tune = sequence.createTrack();
        // The text event goes into the first track, with the tempo events.
        tempo.add(new MidiEvent(new MetaMessage(0x01, new byte[] {(byte) 0xE9, 't', (byte) 0xE9}, 3), 0));
        int[] pitches = {60, 62, 64, 48, 52};
        for (int i = 0; i < pitches.length; i++) {
            // Pitches 60, 62 and 64 last a crotchet each, at 0, 96 and 192. The 48 and the 52 both
            // start at 288; the 48 lasts 576 and the 52 lasts 96. All are on channel 2.
            tune.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 2, pitches[i], 90), Math.min(i, 3) * 96));
            tune.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 2, pitches[i], 0), Math.min(i, 3) * 96 + (i == 3 ? 576 : 96)));
        }
        MidiSystem.write(sequence, 1, new File(C, "other.mid"));

        MIDletDriver.command("File");
        MIDletDriver.choose("Load from file");
        chooseFile("c/");
        chooseFile("other.mid");
        MIDletDriver.awaitShown(score.sdc);
        new File(C, "other.mid").delete();

        // The file's resolution becomes the score's ticks per crotchet.
        assertEquals(96, score.getTicksPerCrotchet());
        assertEquals("60/96/96 62/96/96 64/96/96", MIDletDriver.notes(score.getTrack(0), 3));
        // the chord at the end: the E is short, the C lasts a minim and a half, tied across beats
        int c = 0;
        // The 48 may be split into tied pieces, so their durations are added up.
        for (int i = 0; i < score.getTrack(0).getSize(); i++) {
            c += score.getTrack(0).getNote(i).getPitch() == 48 ? score.getTrack(0).getNote(i).getDuration() : 0;
        }
        assertEquals(576, c);
        // the text, whose first byte has its high bit set, is written back as it was read
        Track tempoWritten = written(0);
        String text = "";
        for (int i = 0; i < tempoWritten.size(); i++) {
            MidiMessage message = tempoWritten.get(i).getMessage();
            if (message instanceof MetaMessage && ((MetaMessage) message).getType() == 1) {
                text = new String(((MetaMessage) message).getData(), "ISO-8859-1");
            }
        }
        assertEquals("\u00e9t\u00e9", text);
        // The file names no track, so the first track gets the default name.
        assertEquals("Track 1", score.getTrack(0).getTrackName());
        assertEquals(2, score.getTrack(0).getChannel());
        // With the tempo track's delta at 0 and no time signature in the file, 4/4 is read.
        score.tempoTrack.setDeltaTime(0);
        assertEquals("4/4", score.tempoTrack.getCurrentTimeSig().toString());
    }
}
