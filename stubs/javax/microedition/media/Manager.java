/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager, whose createPlayer(String) answers
 * null for every locator. Only the two members that the score editor calls: "device://midi" gives
 * a player whose MIDIControl hands each short MIDI event on to the JDK's synthesizer, and an
 * "audio/midi" stream still gets MicroEmulator's own MIDI player.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.MIDIControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

import org.microemu.MIDletBridge;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.equals("device://midi")) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        return new SynthesizerPlayer();
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!type.equals("audio/midi")) {
            throw new MediaException("Unsupported content type: " + type);
        }
        MidiAudioPlayer player = new MidiAudioPlayer();
        player.open(stream, type);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /**
     * The MIDI device player: prefetch opens the synthesizer, and the player is its own
     * MIDIControl.
     */
    private static class SynthesizerPlayer implements Player, MIDIControl {
        private Synthesizer synthesizer;
        private Receiver receiver;

        public void prefetch() throws MediaException {
            try {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
                receiver = synthesizer.getReceiver();
            } catch (MidiUnavailableException ex) {
                throw new MediaException(ex.toString());
            }
        }

        public Control getControl(String type) {
            return type.equals("javax.microedition.media.control.MIDIControl") ? this : null;
        }

        public void shortMidiEvent(int type, int data1, int data2) {
            try {
                receiver.send(new ShortMessage(type, data1, data2), -1);
            } catch (InvalidMidiDataException ex) {
                throw new IllegalArgumentException(ex.toString());
            }
        }

        /**
         * Only UNREALIZED or PREFETCHED is ever returned; unlike MMAPI, realize, start and close
         * do not move this player to REALIZED, STARTED or CLOSED.
         */
        public int getState() {
            return receiver == null ? UNREALIZED : PREFETCHED;
        }

        public void close() {
            if (synthesizer != null) {
                synthesizer.close();
            }
            receiver = null;
        }

        public Control[] getControls() { return new Control[] { this }; }
        public void realize() {}
        public void start() {}
        public void stop() {}
        public void deallocate() {}
        public long setMediaTime(long now) { return 0; }
        public long getMediaTime() { return TIME_UNKNOWN; }
        public long getDuration() { return TIME_UNKNOWN; }
        public String getContentType() { return "audio/midi"; }
        public void setLoopCount(int count) {}
        /**
         * Listeners are dropped, so no player events are sent, unlike MMAPI players, which report
         * events such as end of media.
         */
        public void addPlayerListener(PlayerListener listener) {}
        public void removePlayerListener(PlayerListener listener) {}
    }
}
