import java.util.Date;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;

/**
 * Plays one sample note or changes the instrument when run, chosen by threadTask.
 */
public class NotePlayer implements Runnable {

    private Player mp;
    public int duration;
    public byte velocity;
    public volatile boolean stop;
    public byte pitch;
    public byte channel;
    public byte instrument;
    public String error;
    public int threadTask;

    // INIT

    public NotePlayer() {
        threadTask = 0;
        // These are copied once here; later option changes need the public fields set again.
        duration = useful.theScore.optionsCanvas.sampleNoteDuration;
        velocity = useful.theScore.optionsCanvas.sampleNoteVelocity;
        System.out.println("just created np... dur = " + duration + " and vel = " + velocity);
    } // NotePlayer

    // END INIT

    // DEVICE CONTROL

    MIDIControl getMIDIControl() {
        // get the MIDIControl interface of a Player

        try {
            // The player is made and prefetched only on first use, then reused by later runs. A
            // failure is thrown on with its own text, for the caller to keep in error.
            if (mp == null) {
                // Create a Player that plays MIDI
                mp = Manager.createPlayer("device://midi");
                mp.prefetch();
            }
        } catch (Exception Ex) {
            throw new RuntimeException(Ex.toString());
        }

        MIDIControl mc = (MIDIControl) mp
                .getControl("javax.microedition.media.control.MIDIControl");
        return mc;
    } // getMIDIControl

    // END DEVICE CONTROL

    // PLAY

    public void run() {
        if (threadTask == 0) { // note
            // play a note, checking on each pass whether told to stop

            stop = false;
            // Kept so the note off matches the note on even if pitch is changed while the note
            // sounds.
            byte startPitch = pitch;

            // Times are milliseconds from Date.getTime. The wait below polls until duration ms
            // have passed or stop is set from another thread.
            Date startTime = new Date();
            Date nowTime = new Date();

            System.out.println("startTime= " + startTime.toString()
                    + " and now Time = " + nowTime.toString());
            try {
                MIDIControl mc = getMIDIControl();
                // Overwrites any earlier error text.
                error = mc.toString();

                // Note on with the Channel, Pitch, and Volume (velocity)
                mc.shortMidiEvent(0x90 | channel, startPitch, velocity);
                
                // Wait for note duration
                while (nowTime.getTime() < startTime.getTime() + duration && !stop) {
                    nowTime = new Date();
                }

                // Turn note off
                mc.shortMidiEvent(0x80 | channel, startPitch, 127);
            } catch (Exception ex) {
                error = ex.toString();
            }
        } else if (threadTask == 1) { // instrument
            // change the instrument
            threadTask = 0;

            // threadTask is already back to 0, so the next run plays a note unless it is set to 1
            // again.
            try {
                MIDIControl mc = getMIDIControl();

                // Set the program (instrument)
                mc.shortMidiEvent(0xC0 | channel, instrument, 0);
            } catch (Exception ex) {
                // Appends to error instead of replacing it, unlike the note branch.
                error += ex.toString();
            }
        }
    } // run

    // END PLAY
} // NotePlayer
