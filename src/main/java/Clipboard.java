import java.util.Vector;

/**
 *
 * The Clipboard class implements the system clipboard facility, using Notes as the
 * objects placed on the clipboard. The clipboard consists of 9 slots, each of which
 * can contain zero or more notes.
 *
 */
public class Clipboard {

    /**
     * Fixed at nine slots, one per keypad digit; every loop here assumes exactly 9 entries and
     * slot numbers 0-8.
     */
    public Vector[] slots = new Vector[9];
    private Score theScore;

    public Clipboard(Score score) {
        theScore = score;
        for (int i = 0; i < 9; i++) {
            slots[i] = new Vector();
        }
    }

    public boolean isEmpty() {
        for (int i = 0; i < 9; i++) {
            if (!( slots[i].isEmpty() )) {
                return false;
            }
        }
        return true;
    }

    public String slotToString(int slotNum) {
        if (slots[slotNum].isEmpty()) {
            return "EMPTY";
        }
        return String.valueOf(slots[slotNum].size());
    }

    /**
     * Inserts copies of the slot's notes in order starting at the highlighted note of the current
     * track, so a three-note slot pasted at index 5 fills indices 5, 6 and 7 and pushes later
     * notes along. The slot keeps its contents and can be pasted again.
     */
    public void paste(int slotNum) {
        int trackNum = theScore.sdc.currentTrack;
        int highlightedNote = theScore.sdc.highlightedNote;
        for (int i = 0; i < slots[slotNum].size(); i++) {
            // A new Note is built from each stored one so that later edits to the track never
            // change what the slot holds.
            theScore.getTrack(trackNum).getNotes().insertElementAt(new Note((Note) slots[slotNum].elementAt(i)), highlightedNote + i);
            theScore.showDisplayable(theScore.sdc);
        }
    }

    /**
     * Copies the selected notes into the slot, then removes them from the current track as the
     * stave's remove key does, from the last back, so the start times worked out first still hold.
     * The stave then finds its cursor again at the same time.
     */
    public void cut(int slotNum) {
        copy(slotNum);
        ScoreDrawingCanvas sdc = theScore.sdc;
        Track track = theScore.getTrack(sdc.currentTrack);
        int[] startDt = new int[track.getSize()];
        for (int i = 1; i < track.getSize(); i++) {
            startDt[i] = startDt[i - 1] + track.getNote(i - 1).getDeltaTime();
        }
        for (int i = track.getSize() - 1; i >= 0; i--) {
            if (track.getNote(i).selected) {
                sdc.numSelectedNotes = track.getNote(i).setDeselected(sdc.numSelectedNotes);
                theScore.tempoTrack.setDeltaTime(startDt[i]);
                track.removeNote(i, theScore.tempoTrack.getBarTicks());
            }
        }
        sdc.changeTrack(sdc.currentTrack);
    }

    /**
     * Replaces the slot's contents with copies of the selected notes of the current track, adding
     * rests for gaps so spacing is kept. The scan stops once numSelectedNotes selected notes have
     * been found.
     */
    public void copy(int slotNum) {
        System.out.println("copying - or deleteing :-)");

        slots[slotNum].removeAllElements();     // clear the slot

        int trackNum = theScore.sdc.currentTrack;
        int playingDt = 0;
        int remDt = 0;
        Note n;
        Note tempNote;
        int foundSelectedNotes = 0;
        // Stops early after the last selected note, so unselected notes after the selection are
        // only looked at while still inside the scan.
        for (int noteIndex = 0; (noteIndex < theScore.getTrack(trackNum).getSize() && foundSelectedNotes < theScore.sdc.numSelectedNotes); noteIndex++) {
            n = theScore.getTrack(trackNum).getNote(noteIndex);

            if (n.selected) {

                // playingDt tracks how far the copied notes' sounding time runs past their start
                // offsets; a negative value marks a gap that needs a rest.
                playingDt += n.getDuration();
                playingDt -= n.getDeltaTime();

                slots[slotNum].addElement(new Note(n));
                // remDt is sound still ringing from earlier selected notes; unselected notes that
                // start inside it are folded into the previous entry's delta time.
                if (n.getDuration() > n.getDeltaTime()) {
                    remDt += n.getDuration() - n.getDeltaTime();
                } else {
                    if (remDt > 0) {
                        if (remDt - n.getDeltaTime() < 0) {
                            remDt = 0;
                        } else {
                            remDt -= n.getDeltaTime();
                        }
                    }
                }
                foundSelectedNotes++;
            } else if (n.getDeltaTime() > 0) {

                if (remDt > 0) {
                    if (remDt >= n.getDeltaTime()) {
                        remDt -= n.getDeltaTime();
                        ((Note) slots[slotNum].lastElement()).setDeltaTime(((Note) slots[slotNum].lastElement()).getDeltaTime() + n.getDeltaTime());

                    } else {
                        ((Note) slots[slotNum].lastElement()).setDeltaTime(((Note) slots[slotNum].lastElement()).getDeltaTime() + remDt);
                        // The unselected note outlasts the remaining sound, so its leftover delta
                        // time is kept as a separate rest. Example: remDt 3 and delta 5 gives 3
                        // added to the previous entry and a rest with delta 2.
                        tempNote = new Note(n);
                        tempNote.setDeltaTime(n.getDeltaTime() - remDt);
                        tempNote.setDuration(tempNote.getDeltaTime());
                        tempNote.setPitch((byte) 0);
                        slots[slotNum].addElement(tempNote);
                    }
                } else {
                    if (foundSelectedNotes > 0) {

                        // unselected gap after the selection is stored as a rest
                        tempNote = new Note(n);
                        tempNote.setDuration(n.getDeltaTime());
                        // Pitch 0 marks this entry as a rest.
                        tempNote.setPitch((byte) 0);
                        slots[slotNum].addElement(tempNote);

                    }
                }
            }

            if (playingDt < 0) {

                // A rest of the missing length is split into displayable pieces by the score, and
                // each piece goes into the slot.
                Note rest = new Note((byte) 0, (byte) 0, Math.abs(playingDt), Math.abs(playingDt));
                Queue noteQueue = theScore.makeNoteDisplayable(rest);
                // The gap leaves the delta time of the note before it, so no time is added.
                ((Note) slots[slotNum].lastElement()).setDeltaTime(((Note) slots[slotNum].lastElement()).getDeltaTime() + playingDt);

                try {

                    tempNote = (Note) noteQueue.dequeue();
                    rest.setDuration(tempNote.getDuration());
                    rest.setDeltaTime(tempNote.getDeltaTime());
                    rest.setTieForwards(tempNote.getTieForwards());
                    slots[slotNum].addElement(rest);

                    while (!noteQueue.isEmpty()) {
                        tempNote = (Note) noteQueue.dequeue();
                        slots[slotNum].addElement(tempNote);
                    }

                } catch (Exception ex) {
                    System.out.println("doh... can't dequeue");
                }

                // Reset so the same gap is not filled twice on the next note.
                playingDt = 0;

            }

        }


    }
}
