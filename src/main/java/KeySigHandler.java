import java.util.Vector;

/**
 * Expands a key signature's sharps or flats into pitch numbers across twelve octaves.
 */
public class KeySigHandler {

    // VECTORS
    public Vector sharps; // list of the order the sharps are added
    public Vector flats; // list of the order the flats are added

    private Vector inKey; // notes in the key
    // END VECTORS

    // INIT

    public KeySigHandler() {
        // the order of sharps and flats to add to the key signature
        sharps = new Vector();
        // Entries lie within 0..11. calculateInKey adds multiples of 12 to them and uses only the
        // first |sf| entries.
        sharps.addElement(new Integer(6));
        sharps.addElement(new Integer(1));
        sharps.addElement(new Integer(8));
        sharps.addElement(new Integer(3));
        sharps.addElement(new Integer(10));
        sharps.addElement(new Integer(5));
        sharps.addElement(new Integer(0));

        flats = new Vector();
        flats.addElement(new Integer(10));
        flats.addElement(new Integer(3));
        flats.addElement(new Integer(8));
        flats.addElement(new Integer(1));
        flats.addElement(new Integer(6));
        flats.addElement(new Integer(11));
        flats.addElement(new Integer(4));

        inKey = new Vector();
    } // KeySigHandler

    // END INIT

    // UTILITY

    public void calculateInKey(KeySigEvent keySig) {
        // Cleared first so a new key replaces the last one instead of adding to it. For sf = 2 the
        // result is 6, 18, ..., 138, then 1, 13, ..., 133, 24 entries in all. sf = 0 leaves it
        // empty.
        inKey.removeAllElements();

        for (int i = 0; i < Math.abs(keySig.getSf()); i++) {
            if (keySig.getSf() > 0) {
                for (int octaves = 0; octaves <= 11; octaves++) {
                    Integer temp = (Integer) sharps.elementAt(i);
                    inKey.addElement(new Integer(temp.intValue() + octaves * 12));
                }
            } else if (keySig.getSf() < 0) {
                for (int octaves = 0; octaves <= 11; octaves++) {
                    Integer temp = (Integer) flats.elementAt(i);
                    inKey.addElement(new Integer(temp.intValue() + octaves * 12));
                }
            }
        }
    } // calculateInKey

    /**
     * Returns the live vector, which the next calculateInKey clears and refills.
     */
    public Vector getInKey() {
        return inKey;
    } // getInKey

    // END UTILITY
} // KeySigHandler
