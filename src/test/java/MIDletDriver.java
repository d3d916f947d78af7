import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the real MIDlet inside MicroEmulator with no window, once for all tests, and works it the
 * way a user does: commands on the screen shown, list entries chosen by their text, keys pressed
 * on a canvas. Each step waits until the emulator has shown what the step asked for.
 */
public class MIDletDriver {
    static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#", "Left", "Right", "Up", "Down", "OK"};
    // what MicroEmulator's default phone sends for each of those keys
    static final int[] CODES = {49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35, -3, -4, -1, -2, -5};
    /**
     * The last argument is the MIDlet class to run. The FileSystem implementation backs file
     * connections with a folder under the user's home, which SaveLoadTest reads directly.
     */
    static final String[] ARGS = {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "Score"};

    static Score score;

    /**
     * Starts the MIDlet on first use and captures the 17 keys through File > Options > Key
     * settings, as a user does on a first start.
     */
    static synchronized Score start() {
        // The MIDlet starts once for the whole JVM and every test shares it, so a test must put
        // back any option or mode it changes.
        if (score == null) {
            Headless.main(ARGS);
            score = useful.theScore;
            settle();
            captureKeys();
            show(score.sdc);
        }
        return score;
    }

    /** Starts the MIDlet again after it has exited. */
    static void restart() {
        Score old = score;
        Headless.main(ARGS);
        // Polls until the new instance is set, because the old one stays in useful.theScore until
        // then.
        until(() -> useful.theScore != old, "the MIDlet to start again");
        score = useful.theScore;
        settle();
        captureKeys(); // the record store of a headless start lives in memory
        show(score.sdc);
    }

    static void captureKeys() {
        show(score.sdc);
        command("File");
        choose("Options");
        choose("Key settings");
        // The key settings screen takes the keys in the order they are pressed, so KEYS must
        // follow the order it asks for them.
        press(KEYS);
    }

    static ScoreDrawingCanvas stave() {
        return score.sdc;
    }

    static Track track() {
        return score.getTrack(stave().currentTrack);
    }

    static Note highlighted() {
        return track().getNote(stave().highlightedNote);
    }

    /** A note as pitch/delta time/duration, with + for a tie forwards and - for one backwards. */
    static String describe(Note note) {
        return (note.getTieBackwards() ? "-" : "") + note.getPitch() + "/" + note.getDeltaTime() + "/"
            + note.getDuration() + (note.getTieForwards() ? "+" : "");
    }

    /** The first n notes of a track, described. */
    static String notes(Track track, int n) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < n; i++) {
            all.append(i == 0 ? "" : " ").append(describe(track.getNote(i)));
        }
        return all.toString();
    }

    /** The first n notes of the first track. */
    static String notes(int n) {
        return notes(score.getTrack(0), n);
    }

    static Displayable current() {
        return Display.getDisplay(score).getCurrent();
    }

    /** Waits until every event put to the emulator so far (screen changes, repaints) is done. */
    static void settle() {
        if (MIDletBridge.getMIDletContext(score) == null) {
            // With no context, callSerially would never run and the wait would time out.
            return; // the MIDlet has exited
        }
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the task in turn with the events already queued, so the latch opens
        // only after those events.
        Display.getDisplay(score).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            // After 10 seconds the test fails rather than hanging.
            if (!done.await(10, TimeUnit.SECONDS)) {
                fail("the emulator's event queue did not empty");
            }
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        Displayable shown = current(); // read once: a paint may show another screen meanwhile
        if (shown instanceof Canvas) {
            ((Canvas) shown).serviceRepaints();
        }
    }

    static void until(BooleanSupplier condition, String what) {
        // The test fails after 20 seconds, checking every 20 ms. The settle afterwards lets the
        // screen that met the condition finish drawing.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + "; the screen shown is " + describe(current()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        settle();
    }

    /** Waits until the screen with this title is shown (a task on the MIDlet's own thread may come first). */
    static Displayable awaitScreen(final String title) {
        until(() -> current() != null && title.equals(current().getTitle()), "the screen '" + title + "'");
        return current();
    }

    /** Waits for an alert whose text starts so (a "Please wait" alert may come first). */
    static void awaitAlert(final String start) {
        until(() -> current() instanceof Alert && ((Alert) current()).getString().startsWith(start), "the alert " + start);
    }

    static void awaitShown(final Displayable d) {
        until(() -> current() == d, "the screen " + describe(d));
    }

    static String describe(Displayable d) {
        return d == null ? "none" : d.getClass().getName() + " '" + d.getTitle() + "'"
            + (d instanceof List ? ": " + entries((List) d) : d instanceof Alert ? ": " + ((Alert) d).getString() : "");
    }

    static void show(Displayable d) {
        score.showDisplayable(d);
        settle();
    }

    /** A press of the command with this label on the screen shown. */
    static void command(String label) {
        // commandAction is called directly on the screen shown, without going through the
        // emulator's soft keys.
        score.commandAction(new Command(label, Command.OK, 0), current());
        settle();
    }

    /** Presses Done on the alert shown, which then goes back to the screen it came over. */
    static String dismiss() {
        Alert alert = (Alert) current();
        // The alert's own dismiss command goes through the emulator's display, so the display's
        // handling of the alert runs, not only the MIDlet's.
        MIDletBridge.getMIDletAccess(score).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        settle();
        // The alert was read before settle, because by then another screen is shown.
        return alert.getString();
    }

    /** Picks the entry with this text on the list shown and presses OK. */
    static void choose(String entry) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // The first entry with exactly this text wins.
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                command("OK");
                return;
            }
        }
        fail("no entry '" + entry + "' on " + describe(list) + ": " + entries(list));
    }

    static String entries(List list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            all.append(i == 0 ? "" : " | ").append(list.getString(i));
        }
        return all.toString();
    }

    /** Types into the text box shown and presses OK. */
    static void enter(String text) {
        ((TextBox) current()).setString(text);
        command("OK");
    }

    /** Presses keys, by their names in KEYS, on the screen shown, as the emulator's keypad does. */
    static void press(String... keys) {
        for (int k = 0; k < keys.length; k++) {
            // A name not in KEYS gives index -1 and throws ArrayIndexOutOfBoundsException.
            int code = CODES[Arrays.asList(KEYS).indexOf(keys[k])];
            MIDletBridge.getMIDletAccess(score).getDisplayAccess().keyPressed(code);
            // Each key settles before the next, so a screen that one key opens is the one that
            // gets the next key.
            settle();
        }
    }

    /** File > New Score, confirmed: the stave of a new score. */
    static void newScore() {
        start();
        show(score.sdc);
        command("File");
        choose("New Score");
        // OK confirms dropping the score that is open.
        command("OK");
        awaitShown(score.sdc);
    }
}
