/**
 * Holds one note's pitch, velocity, timing and tie flags plus a public selected flag. The
 * selection methods take the caller's running count of selected notes and hand back the updated
 * count, changing it by one only when the flag actually changes, so the caller must store the
 * returned value. Copies made by the copy constructor always start unselected.
 */
public class Note {
    private byte pitch;
    private byte velocity;
    private int deltaTime;
    private int duration;
    private boolean tieForwards;
    private boolean tieBackwards;
    public boolean selected;

    // INIT

    public Note() {
        // Pitch, velocity, times and tie flags keep their Java defaults of zero and false.
        selected = false;
    } // Note

    public Note(byte p, byte v, int dt, int du) {
        pitch = p;
        velocity = v;
        deltaTime = dt;
        duration = du;
        tieForwards = false;
        tieBackwards = false;
        selected = false;
    } // Note

    /**
     * Every field but selection is copied, so the copy is unselected even when n is selected.
     */
    public Note(Note n) {
        pitch = n.getPitch();
        velocity = n.getVelocity();
        deltaTime = n.getDeltaTime();
        duration = n.getDuration();
        tieBackwards = n.getTieBackwards();
        tieForwards = n.getTieForwards();
        selected = false;
    } // Note

    /**
     * deltaTime and both tie flags are left at zero and false.
     */
    public Note(byte p, byte v, int du) {
        pitch = p;
        velocity = v;
        duration = du;
        selected = false;
    } // Note

    // END INIT

    // UTILITY

    public void setPitch(byte p) {
        pitch = p;
    } // setPitch
    
    public byte getPitch() {
        return pitch;
    } // getPitch

    public void setVelocity(byte v) {
        velocity = v;
    } // setVelocity

    public byte getVelocity() {
        return velocity;
    } // getVelocity

    public void setDeltaTime(int dt) {
        deltaTime = dt;
    } // setDeltaTime

    public int getDeltaTime() {
        return deltaTime;
    } // getDeltaTime

    public void setDuration(int d) {
        duration = d;
    } // setDuration

    public int getDuration() {
        return duration;
    } // getDuration

    /**
     * Adds to the current length; a negative argument shortens it.
     */
    public void incrementDuration(int incDu) {
        duration += incDu;
    } // incrementDuration

    public void incrementDeltaTime(int incDt) {
        deltaTime += incDt;
    } // incrementDeltaTime

    public void setTieForwards(boolean tf) {
        tieForwards = tf;
    } // setTieForwards

    public boolean getTieForwards() {
        return tieForwards;
    } // getTieForwards

    public void setTieBackwards(boolean tb) {
        tieBackwards = tb;
    } // setTieBackwards

    public boolean getTieBackwards() {
        return tieBackwards;
    } // getTieBackwards

    /**
     * Flips the flag and moves the count with it: an unselected note given 3 returns 4, and a
     * second call on it with 4 returns 3.
     */
    public int toggleSelected(int numSelectedNotes) {
        selected = !selected;
        if (selected) {
            numSelectedNotes++;
            return numSelectedNotes;
        } else {
            numSelectedNotes--;
            return numSelectedNotes;
        }
    } // toggleSelected

    /**
     * An already selected note returns the count unchanged, so repeated calls never count a note
     * twice.
     */
    public int setSelected(int numSelectedNotes) {
        if (selected) {
            return numSelectedNotes;
        } else {
            selected = true;
            numSelectedNotes++;
            return numSelectedNotes;
        }
    } // setSelected

    /**
     * Mirrors setSelected: the count drops only if the note was selected.
     */
    public int setDeselected(int numSelectedNotes) {
        if (!selected) {
            return numSelectedNotes;
        } else {
            selected = false;
            numSelectedNotes--;
            return numSelectedNotes;
        }
    } // setDeselected

    public String toString() {
        return "Note, pitch = " + pitch + " velocity = " + velocity
                + " deltaTime = " + deltaTime + " and duration = " + duration
                + " and tf = " + tieForwards + ", tb = " + tieBackwards
                + " ...";
    } // toString

    // END UTILITY
} // Note
