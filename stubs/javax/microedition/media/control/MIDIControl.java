/*
 * Stand-in for the JSR-135 MIDIControl interface, which MicroEmulator does not have and no
 * registry serves: only the member that the score editor calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * No NOTE_ON or CONTROL_CHANGE constants here, unlike the JSR-135 interface.
 */
public interface MIDIControl extends Control {

    /**
     * Sends one short MIDI message: a status byte (kind and channel) and two data bytes.
     */
    void shortMidiEvent(int type, int data1, int data2);
}
