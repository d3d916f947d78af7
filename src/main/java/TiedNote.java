/**
 * Where a note tied forwards was drawn, so that the tie arc of the later note of the same pitch
 * can be drawn back to it. The y position is passed by the caller but not needed later.
 */
public class TiedNote {
    private int x;
    private int pitch;

    /**
     * y0 is dropped; only x and pitch are needed to draw the tie back to this note.
     */
    public TiedNote(int x0, int y0, int p) {
        x = x0;
        pitch = p;
    } // TiedNote

    public int getX() {
        return x;
    } // getX

    public int getPitch() {
        return pitch;
    } // getPitch
} // TiedNote
