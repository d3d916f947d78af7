/**
 * Holds a key signature as a signed sharps/flats count and a minor flag, writes it as the
 * five-byte MIDI key-signature meta event (0xFF, type 89, length 2, then sf and minor), and names
 * the key for display.
 */
public class KeySigEvent {
    private byte sf;
    private byte minor;

    public KeySigEvent (byte s, byte m) {
        sf = s;
        minor = m;
    } // KeySigEvent

    /**
     * Reads sf from data[0] and minor from data[1], so data needs at least two bytes.
     */
    public KeySigEvent (byte[] data) {
        sf = data[0];
        minor = data[1];
        System.out.println("made key sig... sf = " + sf);
    } // KeySigEvent

    public void setSf(byte s) {
        sf = s;
    } // setSf

    public byte getSf() {
        return sf;
    } // getSf

    public void setMinor(byte m) {
        minor = m;
    } // setMinor

    public byte getMinor() {
        return minor;
    } // getMinor

    public byte[] returnBytes() {
        byte[] toReturn = new byte[5];

        toReturn[0] = (byte)0xFF;
        toReturn[1] = (byte)89;
        toReturn[2] = (byte)2;

        toReturn[3] = sf;
        toReturn[4] = minor;

        return toReturn;
    } // returnBytes

    public String toString() {
        String toReturn = "";
        String[] sharpMajorKeyNames = { "C", "G", "D", "A", "E", "B", "F#", "C#" };
        String[] flatMajorKeyNames = { "F", "Bb", "Eb", "Ab", "Db", "Gb", "Cb" };
        String[] sharpMinorKeyNames = { "A", "E", "B", "F#", "C#", "G#", "D#", "A#" };
        String[] flatMinorKeyNames = { "D", "G", "C", "F", "Bb", "Eb", "Ab" };

        // Only minor equal to 1 picks the minor tables; any other value names a major key.
        if (minor == 1) {
            if (sf >= 0) {
                toReturn += sharpMinorKeyNames[sf];
            } else {
                // Negative sf counts flats, so -3 gives index 2, C minor here or Eb major below;
                // sf must lie between -7 and 7 or the lookup goes out of bounds.
                toReturn += flatMinorKeyNames[Math.abs(sf) - 1];
            }
            toReturn += " minor";
        } else {
            if (sf >= 0) {
                toReturn += sharpMajorKeyNames[sf];
            } else {
                toReturn += flatMajorKeyNames[Math.abs(sf) - 1];
            }
            toReturn += " major";
        }

        return toReturn;
    } // toString
} // KeySigEvent
