/*
 * Runs a mobile music score editor as a MIDP MIDlet. startApp builds the model (the tempo track, a
 * vector of Track objects, a key signature handler) and every menu, text box and alert, then
 * starts a new score and shows the drawing canvas. commandAction is the one listener for all of
 * these screens. It branches first on which displayable fired, then on the command label or the
 * text of the selected row, and uses integer action fields to remember why a shared text box,
 * alert or file list was opened. Slow jobs such as listing, loading, saving or deleting files and
 * copying or transposing a track go to run() on a new thread, picked by threadTask, which must be
 * set just before the thread starts. Helper methods split note lengths into drawable note values,
 * pick a free channel for a new track and reset the score.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the CommandListener for every screen it creates and as the Runnable behind each worker
 * thread it starts; the thread body picks its job from the threadTask field.
 */
public class Score extends MIDlet implements CommandListener, Runnable {

    /**
     * Holds the score's shared tempo, time signature and key signature events. newScore clears it
     * and adds one of each at delta time 0, and the meta event screens read and change it through
     * its populate, insert, get and delete calls.
     */
    public TempoTrack tempoTrack;
    public KeySigHandler keySigHandler;
    
    /**
     * Track objects in display order. Track i appears as row i + 1 of the track list because row 0
     * is "Add new Track". sdc.currentTrack indexes into this vector and is adjusted whenever a
     * track is inserted or removed.
     */
    public Vector tracks;
    public MidiHandler mh;
    
    private String scoreName;
    /**
     * Ticks in one crotchet, 120 by default. Change it only through setTicksPerCrotchet so that
     * drawableNotes and the canvas are rebuilt from the new value.
     */
    private int ticksPerCrotchet;
    /**
     * Eleven note lengths in ticks, longest first, filled by setDrawableNotes.
     * getBiggestUsefulNote scans it from the front and takes the first fit, so the descending
     * order matters.
     */
    private int drawableNotes[];
    private List fileMenu;
    private List scoreMenu;
    private List optionsMenu;
    private List coloursMenu;
    private List trackListMenu;
    private List singleTrackMenu;
    private List metaEventMenu;
    public List metaEventList;
    public List singleMetaEventMenu;
    /**
     * Shared by the record store and file system actions. showFileList puts fixed rows first ("Up
     * one level", and "Save as" when saving), so the selection handler treats indexes 0 and 1
     * specially.
     */
    public List fileList;
    private List sharpsFlatsMenu;
    private List majorMinorMenu;
    private List instrumentGroupsList;
    private List instrumentList;
    private List clefList;
    private Command okCommand;
    private Command backCommand;
    /**
     * The main editing screen. Most menus return to it, and other code here reaches the note
     * player through sdc.np.
     */
    public ScoreDrawingCanvas sdc;
    private Alert sureAlert;
    private Alert errorAlert;
    /**
     * One numeric box reused for every number prompt. txtNumberAction records which prompt opened
     * it, so that OK validates the right field and Back returns to the right menu.
     */
    private TextBox txtNumber;
    /**
     * One text box reused for a track name, the score name and a file name; nameAction tells the
     * handler which of these it is editing.
     */
    private TextBox txtName;
    
    /**
     * Holds 0 for load from record store, 1 for delete from record store, 2 for load file, 3 for
     * save to file and 4 for delete file. The file menu sets it, and it is read when a fileList
     * row is chosen.
     */
    private int fileAction;
    /**
     * Holds 0 to rename a track, 1 to rename the score and 2 to enter a file name for saving.
     */
    private int nameAction;
    /**
     * Holds 0 for note head pixels, 1 for channel, 2 for a meta event field, 3 for sample
     * duration, 4 for sample velocity, 5 for transpose amount, 6 for duration indicator size and 7
     * for player volume.
     */
    private int txtNumberAction;
    /**
     * Holds 0 for exit, 1 for new score, 2 for overwriting an existing file and 3 for removing a
     * track. Both the OK and Back branches of sureAlert switch on it.
     */
    private int sureAlertAction;
    /**
     * Zero-based index of the track picked in the track list (selected row minus one). Every
     * action on the single track menu uses it.
     */
    private int trackNum;
    /**
     * One of SET_TIME_SIGS, SET_KEY_SIGS or SET_TEMPO. It decides which kind of event the meta
     * event screens list, add, edit and accept.
     */
    public int metaEventMenuAction;
    /**
     * ADD_META_EVENT or EDIT_META_EVENT. On Accept it decides whether the scratch event is
     * inserted at a position or its values are copied into the selected existing event.
     */
    private int metaEventTask;
    
    /**
     * Indexed by the instrument number stored in a Track. Group g of instrumentGroups owns entries
     * 8g to 8g + 7.
     */
    public String instrumentNames[];
    private String instrumentGroups[];
    
    /**
     * Directory prefix joined in front of file names given to mh. It is either empty or ends in
     * "/". Directory rows are appended to it, and upOneLevel strips the last segment.
     */
    public String path;
    
    /**
     * Holds 0 to list files, 1 to load the selected file, 2 to check whether fileName exists and
     * then save, 3 to delete the selected file, 4 to save over an existing file, 5 to copy a
     * track, 6 to check a transpose and 7 to apply the chosen transpose method. Every thread
     * shares this one field, so set it right before calling start.
     */
    private int threadTask;    
    
    /**
     * Name, without extension, used when saving to a file. setScoreName and newScore copy the
     * score name into it, and the save-as box writes the typed name here.
     */
    public String fileName;
    
    /**
     * Scratch events edited by the single meta event menu. A fresh one is made on each Add or
     * Edit, and it only reaches tempoTrack when Accept is chosen, so Back discards the changes.
     */
    private TempoEvent editTempoEvent;
    private KeySigEvent editKeySigEvent;
    private TimeSigEvent editTimeSigEvent;
    /**
     * Position of an event being added: the bar counts from 1, the beat within the bar from 1, and
     * the ticks within the beat from 0.
     */
    private int editBars;
    private int editBeats;
    private int editTicks;
    /**
     * This class never assigns timeSigAtEditME or dtAtEditME. They are read right after
     * tempoTrack.getDTfromBar and give the time signature and delta time used to place and check
     * an event at editBars.
     */
    public TimeSigEvent timeSigAtEditME;
    int dtAtEditME;
    
    /**
     * During a transpose check, this is the highest pitch for an upward shift or the lowest
     * non-zero pitch for a downward shift.
     */
    private int maxTranspose;
    /**
     * The collective maximum moved to the nearest shift with the same remainder modulo 12 as the
     * requested amount, so the notes keep the requested pitch class.
     */
    private int correctRootCollectiveMaximum;
    /**
     * The largest shift in the requested direction that keeps every non-zero pitch within 1 to
     * 127.
     */
    private int collectiveMaximum;
    /**
     * 1 for collective maximum, 2 for correct root collective maximum, 3 for individual maximum.
     * It is set from the transposeAlert command and read by thread task 7.
     */
    private int transposeMethod;
    /**
     * Rebuilt on each transpose check that finds out-of-range notes, with new command labels that
     * carry the computed shifts.
     */
    private Alert transposeAlert;
    
    /**
     * Row of scoreMenu that shows "Play" or "Stop". It must equal the position of "Play" in
     * scoreMenuElements, because the toggle deletes and reinserts that row.
     */
    private int playStopIndex;
    
    public Clipboard clipboard;
    public int markers[];
    
    public OptionsCanvas optionsCanvas;
    public KeyPadCanvas keyPadCanvas;
    public ColourChooser colourChooser;
    
    /**
     * Builds every screen and the model, then starts a new score. MIDP calls startApp again after
     * the MIDlet is resumed from a pause, and each call rebuilds all of this state.
     */
    public void startApp() {
        path = "";
        // Publishes this instance through the static useful.theScore so that code outside this
        // class can reach the score.
        useful.theScore = this;
        // Must be set before setDrawableNotes, which fills drawableNotes from it.
        ticksPerCrotchet = 120;
        drawableNotes = new int[11];
        setDrawableNotes();
        scoreName = "my song";
        tempoTrack = new TempoTrack(this);
        keySigHandler = new KeySigHandler();
        tracks = new Vector();

        optionsCanvas = new OptionsCanvas();
        // Stored options are loaded before any screen or the canvas reads them.
        optionsCanvas.loadOptions();
        
        colourChooser = new ColourChooser();
        
        mh = new MidiHandler(this);
        
        clipboard = new Clipboard(this);
        
        // Nine markers, each starting at 1.
        markers = new int[9];
        for(int i = 0; i < 9; i++)
            markers[i] = 1;
        
        keyPadCanvas = new KeyPadCanvas();

        System.out.println("hello...");
        
        // NB the order of the instruments and the division of groups *must* match the
        // group and instrument menu orders, since indexing will be used...
        instrumentGroups = new String[] {"Piano", "Vibes", "Organ", "Guitar",
            "Bass", "Violin", "Strings", "Brass", "Reed", "Woodwind", "Synth lead",
            "Synth pad", "Synth FX", "Ethnic", "Percussion", "Sound FX"};
        
        // The program number of an instrument is its group row times 8 plus its row within the
        // group. For example, group "Guitar" (row 3) item 2 gives 3 × 8 + 2 = 26, which is "Elec
        // Guitar (Jazz)" here.
        instrumentNames = new String[] {"Acoustic Grand Piano", "Bright Acoustic Piano", "Electric Grand Piano", "Honky Tonk Piano", "Elec Piano 1", "Elec Piano 2", "Harpsichord", "Clavichord", "Celesta", "Glokenspiel", 
            "Music box", "Vibraphone", "Marimba", "Xylophone", "Tubular Bells", "Dulcimer", "Drawbar Organ", "Percussive Organ", 
            "Rock Organ", "Church Organ", "Reed Organ", "Accordion", "Harmonica", "Tango Accordion", "Acc Guitar(Nylon)", 
            "Acc Guitar(Clean)", "Elec Guitar (Jazz)", "Elec Guitar (Clean)", "Electric Guitar (Muted)", "Overdriven Guitar", 
            "Distortion Guitar", "Guitar Harmonics", "Acoustic Bass", "Electric Bass(Finger)", "Electric Bass(Pick)", 
            "Fretless Bass", "Slap Bass 1", "Slap Bass 2", "Synth Bass 1", "Synth Bass 2", "Violin", "Viola", "Cello", 
            "Contra Bass", "Tremolo Strings", "Pizzicato Strings", "Orchestral Harp", "Timpani", "Strings 1", "Strings 2", 
            "Synth Strings 1", "Synth Strings 2", "Choir Aahs", "Choir Oohs", "Synth Voice", "Orchestral Hit", "Trumpet", 
            "Trombone", "Tuba", "Muted Trumpet", "French Horn", "Brass Section", "Synth Brass 1", "Synth Brass 2", 
            "Soprano Sax", "Alto Sax", "Tenor Sax", "Baritone Sax", "Oboe", "English Horn", "Bassoon", "Clarinet", "Piccolo", 
            "Flute", "Recorder", "Pan Flute", "Blown Bottle", "Shakuhachi", "Whistle", "Ocarina", "Square Wave", "Sawtooth", 
            "Calliope", "Chiffer", "Charang", "Voice", "Fifth", "Bass", "New Age", "Warm", "Polysynth", "Choir", "Bowed", 
            "Metallic", "Halo", "Sweep", "Rain", "Soundtrack", "Crystal", "Atmosphere", "Brightness", "Goblins", "Echoes", 
            "Sci-Fi", "Sitar", "Banjo", "Shamisen", "Koto", "Kalimba", "Bagpipe", "Fiddle", "Shanai", "Tinkle Bell", "Agogo", 
            "Steel Drums", "Woodblock", "Taiko Drum", "Melodic Drum", "Synth Drum", "Reverse Cymbal", "Fret Noise", 
            "Breath Noise", "Seashore", "Bird Tweet", "Telephone Ring", "Helicopter", "Applause", "Gunshot"};
        
        // These commands are shared by all screens. commandAction compares command labels, not
        // command objects, so the strings "OK", "Back", "Add", "Edit" and "Delete" act as keys and
        // must match the comparisons below.
        okCommand = new Command("OK", Command.OK, 0);
        backCommand = new Command("Back", Command.BACK, 0);
        Command addCommand = new Command("Add", Command.OK, 1);
        Command editCommand = new Command("Edit", Command.OK, 1);
        Command deleteCommand = new Command("Delete", Command.OK, 1);
        
        optionsCanvas.addCommand(okCommand);
        optionsCanvas.addCommand(backCommand);
        optionsCanvas.setCommandListener(this);
        
        colourChooser.addCommand(okCommand);
        colourChooser.addCommand(backCommand);
        colourChooser.setCommandListener(this);
        
        // Placeholder row only: the track list is shown only through populateTrackList, which
        // replaces its contents first.
        String tracksList[] = {"empty"};
        trackListMenu = new List("Tracks list", List.IMPLICIT, tracksList, null);
        trackListMenu.setSelectCommand(okCommand);
        trackListMenu.addCommand(backCommand);
        trackListMenu.setCommandListener(this);
        
        // Row index minus 7 gives the key's sharps (positive) or flats (negative). "3 flats" at
        // row 4 becomes -3, "No sharps" at row 7 becomes 0, and "7 sharps" at row 14 becomes 7.
        String[] keysElements = { "7 flats", "6 flats", "5 flats", "4 flats", "3 flats",
        "2 flats", "1 flat", "No sharps", "1 sharp", "2 sharps", "3 sharps", "4 sharps",
        "5 sharps", "6 sharps", "7 sharps" };

        sharpsFlatsMenu = new List("Sharps / flats", List.IMPLICIT, keysElements, null);
        sharpsFlatsMenu.setSelectCommand(okCommand);
        sharpsFlatsMenu.addCommand(backCommand);
        sharpsFlatsMenu.setCommandListener(this);
        
        // Row 0 is major and row 1 is minor. The row index is stored straight into the key
        // signature's minor field and read back to preselect the row.
        String[] majorMinorElements = { "Major", "Minor" };
        majorMinorMenu = new List("Key - Major / Minor", List.IMPLICIT, majorMinorElements, null);
        majorMinorMenu.setSelectCommand(okCommand);
        majorMinorMenu.addCommand(backCommand);
        majorMinorMenu.setCommandListener(this);
        
        // These labels must match, character for character, the strings tested in the
        // singleTrackMenu branch of commandAction.
        String[] singleTrackMenuElements = { "Go to stave", "Rename", "Set channel", "Set instrument",
        "Set clef", "Copy track", "Transpose", "Remove track" };

        singleTrackMenu = new List("Track", List.IMPLICIT, singleTrackMenuElements, null);
        singleTrackMenu.setSelectCommand(okCommand);
        singleTrackMenu.addCommand(backCommand);
        singleTrackMenu.setCommandListener(this);
        
        // The row index is stored as the track's clef and used again to preselect the row when
        // "Set clef" is opened.
        String[] clefListElements = { "Treble clef", "Bass clef", "Alto clef",
        "Tenor clef" };

        clefList = new List("Select clef", List.IMPLICIT, clefListElements, null);
        clefList.setSelectCommand(okCommand);
        clefList.addCommand(backCommand);
        clefList.setCommandListener(this);
        
        // Each label is matched by text in the fileMenu branch of commandAction, so renaming one
        // needs the same change there.
        String[] fileMenuElements = { "New Score", "Load from file", "Load from RS", "Save to file", "Save to RS", "Delete file", "Delete from RS", 
        "Options", "Exit" };

        fileMenu = new List("File menu", List.IMPLICIT, fileMenuElements, null);
        fileMenu.setSelectCommand(okCommand);
        fileMenu.addCommand(backCommand);
        fileMenu.setCommandListener(this);
        
        // Each label is matched by text in the optionsMenu branch, including the exact "Player
        // volume (0 - 100)" string.
        String[] optionsMenuElements = { "Pixels in note head", "Duration indicator size", "Sample duration (ms)",
        "Sample velocity", "Player volume (0 - 100)", "Colours", "Key settings" };

        optionsMenu = new List("Options menu", List.IMPLICIT, optionsMenuElements, null);
        optionsMenu.setSelectCommand(okCommand);
        optionsMenu.addCommand(backCommand);
        optionsMenu.setCommandListener(this);
        
        // Each label also becomes colourChooser.item and picks which colour array of optionsCanvas
        // is read and written.
        String[] coloursMenuElements = { "Background", "Stave", "Ledger lines",
        "Notes", "Selected notes", "Highlighted note", "Clefs",  "Sharps", "Flats", "Naturals", "Text" };

        coloursMenu = new List("Colours menu", List.IMPLICIT, coloursMenuElements, null);
        coloursMenu.setSelectCommand(okCommand);
        coloursMenu.addCommand(backCommand);
        coloursMenu.setCommandListener(this);
        
        // Placeholder; showFileList or the record store actions clear and refill it before it is
        // shown.
        String fileListElements[] = {"Empty"};
        fileList = new List("Files", List.IMPLICIT, fileListElements, null);
        fileList.setSelectCommand(okCommand);
        fileList.addCommand(backCommand);
        fileList.setCommandListener(this);
        
        String instrumentsListElements[] = {"Empty"};
        instrumentGroupsList = new List("Instruments", List.IMPLICIT, instrumentsListElements, null);
        instrumentGroupsList.setSelectCommand(okCommand);
        instrumentGroupsList.addCommand(backCommand);
        instrumentGroupsList.setCommandListener(this);
        
        // Starts with the same placeholder; the instrumentGroupsList handler refills it with the
        // eight names of the chosen group.
        instrumentList = new List("Instruments", List.IMPLICIT, instrumentsListElements, null);
        instrumentList.setTitle("Instruments");
        instrumentList.setSelectCommand(okCommand);
        instrumentList.addCommand(backCommand);
        instrumentList.setCommandListener(this);
        
        // Holds at most four characters, so values from -999 to 9999 can be typed. NUMERIC allows
        // a leading minus, which downward transpose amounts need.
        txtNumber = new TextBox("Note size", "0", 4, TextField.NUMERIC);
        txtNumber.addCommand(okCommand);
        txtNumber.addCommand(backCommand);
        txtNumber.setCommandListener(this);
        
        // Accepts up to 300 characters of any kind. Only the file name case filters the text,
        // rejecting "." and "/".
        txtName = new TextBox("Name", "", 300, TextField.ANY);
        txtName.addCommand(okCommand);
        txtName.addCommand(backCommand);
        txtName.setCommandListener(this);
        
        String metaEventMenuElements[] = {"Time signatures", "Key signatures", "Speed"};
            
        metaEventMenu = new List("Meta events", List.IMPLICIT, metaEventMenuElements, null);
        metaEventMenu.setSelectCommand(okCommand);
        metaEventMenu.addCommand(backCommand);
        metaEventMenu.setCommandListener(this);
        
        String empty[] = {"empty"};
        // Rows are rebuilt on each Add or Edit. Row 0 is always "Accept", and the other rows
        // depend on the event kind.
        singleMetaEventMenu = new List("Meta event", List.IMPLICIT, empty, null);
        singleMetaEventMenu.setSelectCommand(okCommand);
        singleMetaEventMenu.addCommand(backCommand);
        singleMetaEventMenu.setCommandListener(this);
        
        // Starts with the meta event menu's labels as placeholders;
        // tempoTrack.populateMetaEventList fills it before it is shown.
        metaEventList = new List("events", List.IMPLICIT, metaEventMenuElements, null);
        // Selecting a row fires "Edit". "Add" and "Delete" are extra commands on the same list.
        metaEventList.setSelectCommand(editCommand);
        metaEventList.addCommand(addCommand);
        metaEventList.addCommand(deleteCommand);
        metaEventList.addCommand(backCommand);
        metaEventList.setCommandListener(this);
        
        // "Play" sits at index 5, which playStopIndex records just below.
        String scoreMenuElements[] = {"Score name", "Time, key and speed", "Tidy up", "Tracks", "Add rests at end", "Play"};
        playStopIndex = 5;
        scoreMenu = new List("Score menu", List.IMPLICIT, scoreMenuElements, null);
        scoreMenu.setSelectCommand(okCommand);
        scoreMenu.addCommand(backCommand);
        scoreMenu.setCommandListener(this);
        
        // One confirmation alert reused for exit, new score, overwrite and remove track. Its title
        // and text are set each time, and sureAlertAction tells the OK handler what to do.
        sureAlert = new Alert("Exit?", "www.score-editor.example", null, AlertType.CONFIRMATION);
        sureAlert.addCommand(okCommand);
        sureAlert.addCommand(backCommand);
        sureAlert.setCommandListener(this);
        
        // Error messages disappear after four seconds. When shown with setCurrent, MIDP returns to
        // the screen that was current before the alert.
        errorAlert = new Alert("Error");
        errorAlert.setTimeout(4000);
        errorAlert.setType(AlertType.ERROR);
        
        // sdc must exist before the call to newScore below, which updates it.
        sdc = new ScoreDrawingCanvas(this);

        // The canvas carries only these two commands. Their labels lead to the score menu and the
        // file menu.
        Command scoreCommand = new Command("Score", Command.OK, 1);
        Command fileCommand = new Command("File", Command.CANCEL, 1);
        
        sdc.addCommand(scoreCommand);
        sdc.addCommand(fileCommand);
        sdc.setCommandListener(this);
        
        // Needs tempoTrack, tracks and sdc to exist, since it fills the first two and moves the
        // canvas to the start.
        newScore();
        
        Display.getDisplay(this).setCurrent(sdc);
    }
    
    public void showDisplayable(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }
    
    /**
     * Handles every command from every screen. It finds the source screen by equals against each
     * field in turn, then the action by command label or by the text of the selected row. Most
     * branches end by making another screen current, which is how the menus link together.
     */
    public void commandAction(Command c, Displayable d) {
        // The key settings screen: OK saves the key codes, and Back returns without saving them.
        if(d.equals(optionsCanvas)) {
            if(c.getLabel().equals("Back")) {
                System.out.println("back - dont save controls...");
                Display.getDisplay(this).setCurrent(optionsMenu);
            } else if(c.getLabel().equals("OK")) {
                optionsCanvas.saveKeyCodes();
                System.out.println("do save controls...");
                Display.getDisplay(this).setCurrent(optionsMenu);
            }
        } else if(d.equals(sdc)) {
            if(c.getLabel().equals("Score"))
                Display.getDisplay(this).setCurrent(scoreMenu);
            else if(c.getLabel().equals("File"))
                Display.getDisplay(this).setCurrent(fileMenu);
        } else if(d.equals(scoreMenu)) {
            System.out.println("in score menu");
            // Back returns to the canvas at once, skipping the row checks below, which read the
            // selected row text.
            if(c.getLabel().equals("Back")) {
                System.out.println("in back...");
                Display.getDisplay(this).setCurrent(sdc);
                return;
            } else if(scoreMenu.getString(scoreMenu.getSelectedIndex()).equals("Score name")) {
                nameAction = 1;
                txtName.setString(scoreName);
                Display.getDisplay(this).setCurrent(txtName);
            } else if(scoreMenu.getString(scoreMenu.getSelectedIndex()).equals("Tidy up")) {
                mh.tidyUp();
                Display.getDisplay(this).setCurrent(sdc);
            } else if(scoreMenu.getString(scoreMenu.getSelectedIndex()).equals("Tracks")) {
                populateTrackList();
            } else if(scoreMenu.getString(scoreMenu.getSelectedIndex()).equals("Time, key and speed")) {
                Display.getDisplay(this).setCurrent(metaEventMenu);
            } else if(scoreMenu.getString(scoreMenu.getSelectedIndex()).equals("Add rests at end")) {
                // Appends 100 pitch-0 entries to every track, each with delta time and duration of
                // half a crotchet. At 120 ticks that adds 100 × 60 = 6000 ticks per track.
                for(int tn = 0; tn < tracks.size(); tn++) {
                    Track t = getTrack(tn);
                    for(int i = 0; i < 100; i++)
                        t.addNote(new Note((byte) 0, (byte) 127, ticksPerCrotchet / 2, ticksPerCrotchet / 2));
                }
                Display.getDisplay(this).setCurrent(sdc);
            } else if(scoreMenu.getString(scoreMenu.getSelectedIndex()).equals("Play") ||
                    scoreMenu.getString(scoreMenu.getSelectedIndex()).equals("Stop")) {
                // Sets the note player's stop flag first. If mh.play() returns false, the note
                // player's thread task 1 is started, the row goes back to "Play" and scrolling
                // stops. Otherwise the row becomes "Stop" and the canvas scrolls.
                sdc.np.stop = true;
                if(!mh.play()) {
                    sdc.np.threadTask = 1;
                    Thread npSetInstrumentThread = new Thread(sdc.np);
                    npSetInstrumentThread.start();

                    removeStop();
                    sdc.stopScrolling();
                } else {
                    scoreMenu.delete(playStopIndex);
                    scoreMenu.insert(playStopIndex, "Stop", null);
                    sdc.startScrolling();
                }
                // Deleting and inserting the row resets the selection, so it is put back on the
                // Play/Stop row before returning to the canvas.
                scoreMenu.setSelectedIndex(playStopIndex, true);
                Display.getDisplay(this).setCurrent(sdc);
            }
        } else if(d.equals(trackListMenu)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(scoreMenu);
            } else {
                // Row 0 adds a track. The new track is given the first free channel, and then the
                // list is rebuilt and shown again with the current track selected.
                if(trackListMenu.getSelectedIndex() == 0) {
                    addNewTrack();
                    getTrack(tracks.size() - 1).setChannel((byte) getFirstUnusedChannel());
                    populateTrackList();
                } else {
                    // Rows after the first map to track index row minus one. The row text, "n.
                    // name", goes into the title of the single track menu.
                    trackNum = trackListMenu.getSelectedIndex() - 1;
                    singleTrackMenu.setTitle("Track " + trackListMenu.getString(trackListMenu.getSelectedIndex()));
                    Display.getDisplay(this).setCurrent(singleTrackMenu);
                }
            }
        } else if(d.equals(metaEventMenu)) {
            if(c.getLabel().equals("Back")) {
                System.out.println("sel index = " + metaEventMenu.getSelectedIndex());
                Display.getDisplay(this).setCurrent(scoreMenu);
            } else if(metaEventMenu.getString(metaEventMenu.getSelectedIndex()).equals("Time signatures")) {
                // All three kinds share metaEventList. The mode set here makes
                // populateMetaEventList and the later handlers work on that kind of event.
                metaEventMenuAction = SET_TIME_SIGS;
                metaEventList.setTitle("Time signatures");
                tempoTrack.populateMetaEventList();
                Display.getDisplay(this).setCurrent(metaEventList);
            } else if(metaEventMenu.getString(metaEventMenu.getSelectedIndex()).equals("Key signatures")) {
                metaEventMenuAction = SET_KEY_SIGS;
                metaEventList.setTitle("Key signatures");
                tempoTrack.populateMetaEventList();
                Display.getDisplay(this).setCurrent(metaEventList);
            } else if(metaEventMenu.getString(metaEventMenu.getSelectedIndex()).equals("Speed")) {
                metaEventMenuAction = SET_TEMPO;
                metaEventList.setTitle("Speed");
                tempoTrack.populateMetaEventList();
                Display.getDisplay(this).setCurrent(metaEventList);
            }
        } else if(d.equals(metaEventList)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(metaEventMenu);
            } else if(c.getLabel().equals("Add")) {
                // Row 0 is always "Accept" and row 1 "Bar". The position starts at
                // tempoTrack.getBarNumber(), beat 1 and tick 0.
                metaEventTask = ADD_META_EVENT;
                singleMetaEventMenu.deleteAll();
                singleMetaEventMenu.append("Accept", null);
                singleMetaEventMenu.append("Bar", null);
                
                editBars = tempoTrack.getBarNumber();
                editBeats = 1;
                editTicks = 0;
                
                // Only tempo events get "Beat" and "Ticks" rows. Time and key signatures are
                // always added at the start of the chosen bar.
                if(metaEventMenuAction == SET_TEMPO) {
                    singleMetaEventMenu.setTitle("Add tempo");
                    singleMetaEventMenu.append("Beat", null);
                    singleMetaEventMenu.append("Ticks", null);
                    singleMetaEventMenu.append("Set BPM", null);
                    // A new tempo event starts from the TempoEvent defaults until "Set BPM"
                    // changes it.
                    editTempoEvent = new TempoEvent();
                } else if(metaEventMenuAction == SET_TIME_SIGS) {
                    singleMetaEventMenu.setTitle("Add time signature");
                    singleMetaEventMenu.append("Set Numerator", null);
                    singleMetaEventMenu.append("Set Denominator", null);
                    // Default scratch values; "Set Numerator" and "Set Denominator" overwrite them
                    // before Accept.
                    editTimeSigEvent = new TimeSigEvent((byte) 4, (byte) 2);
                } else if(metaEventMenuAction == SET_KEY_SIGS) {
                    singleMetaEventMenu.setTitle("Add key signature");
                    singleMetaEventMenu.append("Set sharps / flats", null);
                    singleMetaEventMenu.append("Set Major / minor", null);
                    editKeySigEvent = new KeySigEvent((byte) 0, (byte) 0);
                }
                Display.getDisplay(this).setCurrent(singleMetaEventMenu);
            } else if(c.getLabel().equals("Edit")) {
                // Editing offers no position rows. The selected event's values are copied into a
                // new scratch event, so leaving with Back changes nothing.
                metaEventTask = EDIT_META_EVENT;
                singleMetaEventMenu.deleteAll();
                singleMetaEventMenu.append("Accept", null);
                if(metaEventMenuAction == SET_TEMPO) {
                    singleMetaEventMenu.setTitle("Edit tempo");
                    singleMetaEventMenu.append("Set BPM", null);
                    editTempoEvent = new TempoEvent();
                    editTempoEvent.setBPM(tempoTrack.getTempo(metaEventList.getSelectedIndex()).getBPM());
                } else if(metaEventMenuAction == SET_TIME_SIGS) {
                    singleMetaEventMenu.setTitle("Edit time signature");
                    singleMetaEventMenu.append("Set Numerator", null);
                    singleMetaEventMenu.append("Set Denominator", null);
                    editTimeSigEvent = new TimeSigEvent((byte) 4, (byte) 2);
                    editTimeSigEvent.setNumerator((byte) tempoTrack.getTimeSig(metaEventList.getSelectedIndex()).getNumerator());
                    editTimeSigEvent.setDenominator((byte) tempoTrack.getTimeSig(metaEventList.getSelectedIndex()).getDenominator());
                } else if(metaEventMenuAction == SET_KEY_SIGS) {
                    singleMetaEventMenu.setTitle("Edit key signature");
                    singleMetaEventMenu.append("Set sharps / flats", null);
                    singleMetaEventMenu.append("Set Major / minor", null);
                    editKeySigEvent = new KeySigEvent((byte) 0, (byte) 0);
                    editKeySigEvent.setSf(tempoTrack.getKeySig(metaEventList.getSelectedIndex()).getSf());
                    editKeySigEvent.setMinor(tempoTrack.getKeySig(metaEventList.getSelectedIndex()).getMinor());
                }
                Display.getDisplay(this).setCurrent(singleMetaEventMenu);
            } else if(c.getLabel().equals("Delete")) {
                // Row 0, the first event of the list, is refused with an error. Any other row is
                // deleted by tempoTrack and the list rebuilt.
                if(metaEventList.getSelectedIndex() == 0) {
                    errorAlert.setString("Error - cannot delete the first event...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                } else {
                    tempoTrack.deleteMetaEvent();
                    tempoTrack.populateMetaEventList();
                    
                    Display.getDisplay(this).setCurrent(metaEventList);
                }
            }
        } else if(d.equals(singleMetaEventMenu)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(metaEventList);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Bar")) {
                // Every value row opens txtNumber with action 2. The OK handler works out which
                // field is being set from singleMetaEventMenu's selected row, which is still the
                // row chosen here.
                txtNumberAction = 2;
                txtNumber.setTitle("Bar");
                txtNumber.setString(String.valueOf(editBars));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Beat")) {
                txtNumberAction = 2;
                txtNumber.setTitle("Beat");
                txtNumber.setString(String.valueOf(editBeats));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Ticks")) {
                txtNumberAction = 2;
                txtNumber.setTitle("Ticks");
                txtNumber.setString(String.valueOf(editTicks));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set BPM")) {
                txtNumberAction = 2;
                txtNumber.setTitle("Set BPM");
                txtNumber.setString(String.valueOf(editTempoEvent.getBPM()));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set Numerator")) {
                txtNumberAction = 2;
                txtNumber.setTitle("Set Numerator");
                txtNumber.setString(String.valueOf(editTimeSigEvent.getNumerator()));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set Denominator")) {
                txtNumberAction = 2;
                txtNumber.setTitle("Set Denominator");
                txtNumber.setString(String.valueOf(editTimeSigEvent.getDenominator()));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set sharps / flats")) {
                // Maps sharps/flats from -7..7 back to rows 0..14, so the current key is
                // preselected.
                sharpsFlatsMenu.setSelectedIndex(7 + editKeySigEvent.getSf(), true);
                Display.getDisplay(this).setCurrent(sharpsFlatsMenu);
            } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set Major / minor")) {
                System.out.println("sf = " + editKeySigEvent.getSf());
                // The minor field, 0 or 1, is used directly as the row index of majorMinorMenu.
                majorMinorMenu.setSelectedIndex(editKeySigEvent.getMinor(), true);
                System.out.println("MAJOR/MINOR = " + editKeySigEvent.getMinor());
                Display.getDisplay(this).setCurrent(majorMinorMenu);
            } else {
                // Reached only by "Accept", since every other row label is handled above. The
                // index 0 checks below confirm that Accept was chosen.
                System.out.println("HAHAHAHA - metaEventTask = " + metaEventTask + " and metaEventMenuAction = " + metaEventMenuAction + " and singleMetaEventMenu.getSelectedIndex() = " + singleMetaEventMenu.getSelectedIndex() + "edit bars = " + editBars);
                if(metaEventMenuAction == SET_TEMPO) {
                    if(singleMetaEventMenu.getSelectedIndex() == 0) {
                        if(metaEventTask == ADD_META_EVENT) {
                            System.out.println("dtatEditME = " + dtAtEditME);
                            // The position is found from the bar first. The tempo is then inserted
                            // at the bar start plus whole beats plus ticks. For example, if the
                            // bar started at 960 and a beat were 240 ticks, beat 3 with 10 ticks
                            // gives 960 + 2 × 240 + 10 = 1450.
                            tempoTrack.getDTfromBar(editBars);
                            int dtAt = dtAtEditME + (editBeats - 1) * timeSigAtEditME.getTicksPerBeat(ticksPerCrotchet) + editTicks;
                            System.out.println("dtAt = " + dtAt);
                            tempoTrack.insertTempoEvent(editTempoEvent, dtAt);
                        } else if(metaEventTask == EDIT_META_EVENT) {
                            // Editing changes only the selected event's BPM; its position stays.
                            tempoTrack.getTempo(metaEventList.getSelectedIndex()).setBPM(editTempoEvent.getBPM());
                        }
                    }
                } else if(metaEventMenuAction == SET_TIME_SIGS) {
                    if(singleMetaEventMenu.getSelectedIndex() == 0) {
                        if(metaEventTask == ADD_META_EVENT) {
                            System.out.println("1dtatEditME = " + dtAtEditME);
                            // Signatures are inserted at the bar start found by getDTfromBar, with
                            // no beat or tick offset.
                            tempoTrack.getDTfromBar(editBars);
                            System.out.println("2dtatEditME = " + dtAtEditME);
                            tempoTrack.insertTimeSigEvent(editTimeSigEvent, dtAtEditME);
                        } else if(metaEventTask == EDIT_META_EVENT) {
                            tempoTrack.getTimeSig(metaEventList.getSelectedIndex()).setNumerator((byte) editTimeSigEvent.getNumerator());
                            tempoTrack.getTimeSig(metaEventList.getSelectedIndex()).setDenominator((byte) editTimeSigEvent.getDenominator());
                        }
                    }
                } else if(metaEventMenuAction == SET_KEY_SIGS) {
                    if(singleMetaEventMenu.getSelectedIndex() == 0) {
                        if(metaEventTask == ADD_META_EVENT) {
                            System.out.println("1dtatEditME = " + dtAtEditME);
                            tempoTrack.getDTfromBar(editBars);
                            System.out.println("2dtatEditME = " + dtAtEditME);
                            tempoTrack.insertKeySigEvent(editKeySigEvent, dtAtEditME);
                        } else if(metaEventTask == EDIT_META_EVENT) {
                            tempoTrack.getKeySig(metaEventList.getSelectedIndex()).setSf(editKeySigEvent.getSf());
                            tempoTrack.getKeySig(metaEventList.getSelectedIndex()).setMinor(editKeySigEvent.getMinor());
                        }
                    }
                }
                // Whichever kind was accepted, the list is rebuilt so that it shows the change,
                // and then it is shown.
                tempoTrack.populateMetaEventList();
                Display.getDisplay(this).setCurrent(metaEventList);
            }
        } else if(d.equals(sharpsFlatsMenu)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(singleMetaEventMenu);
            } else {
                // Row index minus 7 gives sharps/flats, for example row 10 ("3 sharps") gives 3.
                editKeySigEvent.setSf((byte) (-7 + sharpsFlatsMenu.getSelectedIndex()));
                Display.getDisplay(this).setCurrent(singleMetaEventMenu);
            }
        } else if(d.equals(majorMinorMenu)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(singleMetaEventMenu);
            } else {
                editKeySigEvent.setMinor((byte) majorMinorMenu.getSelectedIndex());
                System.out.println("mm2 = " + editKeySigEvent.getSf());
                Display.getDisplay(this).setCurrent(singleMetaEventMenu);
            }
        } else if(d.equals(singleTrackMenu)) {
            if(c.getLabel().equals("Back")) {
                // Back rebuilds and shows the track list rather than just showing it, so renamed
                // or channel-changed tracks appear up to date.
                populateTrackList();
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Go to stave")) {
                sdc.changeTrack(trackNum);
                Display.getDisplay(this).setCurrent(sdc);
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Rename")) {
                // The box opens with the track's current name, and nameAction 0 sends OK and Back
                // to the single track menu.
                txtName.setString(getTrack(trackNum).getTrackName());
                nameAction = 0;
                Display.getDisplay(this).setCurrent(txtName);
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Set channel")) {
                txtNumberAction = 1;
                txtNumber.setTitle("Set channel");
                // Channels are stored as 0–15 but shown and typed as 1–16.
                txtNumber.setString(Integer.toString(getTrack(trackNum).getChannel() + 1));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Set instrument")) {                
                // The title shows the track's current instrument by name. The group list is
                // rebuilt from instrumentGroups each time.
                instrumentGroupsList.setTitle("Groups -- (" + instrumentNames[getTrack(trackNum).getInstrument()] + ")");
                instrumentGroupsList.deleteAll();
                for(int i = 0; i < instrumentGroups.length; i++)
                    instrumentGroupsList.append(instrumentGroups[i], null);
                Display.getDisplay(this).setCurrent(instrumentGroupsList);
                
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Set clef")) {
                // The track's stored clef selects the matching row before the list is shown.
                clefList.setSelectedIndex(getTrack(trackNum).getClef(), true);
                Display.getDisplay(this).setCurrent(clefList);
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Copy track")) {
                // Copying runs on a worker thread as task 5 and ends by showing the track list
                // again.
                threadTask = 5;
                Thread myThread = new Thread(this);
                myThread.start();
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Transpose")) {
                // The prompt starts at 0. A zero amount is ignored on OK, so the box stays open.
                txtNumberAction = 5;
                txtNumber.setTitle("Transpose (semintones)");
                txtNumber.setString("0");
                Display.getDisplay(this).setCurrent(txtNumber);
            } else  if(singleTrackMenu.getString(singleTrackMenu.getSelectedIndex()).equals("Remove track")) {
                sureAlertAction = 3;
                sureAlert.setTitle("Remove track?");
                // The question uses the track list's selected row text, which still names the
                // chosen track.
                sureAlert.setString("Do you really want to remove track " + trackListMenu.getString(trackListMenu.getSelectedIndex()) + "?");
                Display.getDisplay(this).setCurrent(sureAlert);
            }
        } else if(d.equals(instrumentList)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(instrumentGroupsList);
            } else {
                // The program number is group row × 8 + row within the group, for example group 7
                // ("Brass") row 1 gives 57.
                getTrack(trackNum).setInstrument((byte) (instrumentGroupsList.getSelectedIndex() * 8 + instrumentList.getSelectedIndex()));
                // Only when the edited track is the one on the canvas is the note player given the
                // new instrument, through its thread task 1.
                if(trackNum == sdc.currentTrack) {
                    sdc.np.instrument = getTrack(trackNum).getInstrument();
                    sdc.np.threadTask = 1;
                    Thread npSetInstrumentThread = new Thread(sdc.np);
                    npSetInstrumentThread.start();
                }
                Display.getDisplay(this).setCurrent(singleTrackMenu);
            }
        } else if(d.equals(instrumentGroupsList)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(singleTrackMenu);
            } else {
                try {
                    // Fills the list with the eight names from 8 × group up to 8 × group + 7. Any
                    // exception is shown as the list's title instead, and the screen does not
                    // change.
                    instrumentList.deleteAll();
                    for(int i = instrumentGroupsList.getSelectedIndex() * 8; i < instrumentGroupsList.getSelectedIndex() * 8 + 8; i++)
                        instrumentList.append(instrumentNames[i], null);
                    instrumentList.setTitle(instrumentGroups[instrumentGroupsList.getSelectedIndex()]);
                    Display.getDisplay(this).setCurrent(instrumentList);
                } catch(Exception e) {
                    instrumentList.setTitle(e.toString());
                }
            }
        } else if(d.equals(clefList)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(singleTrackMenu);
            } else {
                // The chosen clef is stored on the track and also copied into the canvas's clef
                // field.
                getTrack(trackNum).setClef((byte) clefList.getSelectedIndex());
                sdc.clef = (byte) clefList.getSelectedIndex();
                Display.getDisplay(this).setCurrent(singleTrackMenu);
            }
        } else if(d.equals(txtName)) {
            if(c.getLabel().equals("Back")) {
                // Back depends on nameAction. For a file name (2), it lists the current directory
                // again through thread task 0.
                if(nameAction == 0) {
                    Display.getDisplay(this).setCurrent(singleTrackMenu);
                } else if(nameAction == 1) {
                    Display.getDisplay(this).setCurrent(scoreMenu);
                } else if(nameAction == 2) {
                    threadTask = 0;
                    Thread myThread = new Thread(this);
                    myThread.start();
                }
            } else {
                // nameAction 0 and 1 store any non-null text. A file name is taken only if it has
                // no "." and no "/"; otherwise the box stays open. An accepted name goes to thread
                // task 2, which checks whether the file exists before saving.
                if(nameAction == 0 && txtName.getString() != null) {
                    getTrack(trackNum).setTrackName(txtName.getString());
                    Display.getDisplay(this).setCurrent(singleTrackMenu);
                } else if(nameAction == 1 && txtName.getString() != null) {
                    scoreName = txtName.getString();
                    Display.getDisplay(this).setCurrent(scoreMenu);
                } else if(nameAction == 2 && txtName.getString().indexOf(".") == -1 && txtName.getString().indexOf("/") == -1) {
                    fileName = txtName.getString();
                    threadTask = 2;
                    Thread myThread = new Thread(this);
                    myThread.start();
                }                
            }
        } else if(d.equals(fileMenu)) {
            System.out.println("in file menu...");
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(sdc);
            } else  if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("New Score")) {
                // A new score is only made after confirmation, since it discards the current
                // tracks.
                sureAlertAction = 1;
                sureAlert.setTitle("New score?");
                sureAlert.setString("Do you really want to create a new score?  Any unsaved data will be lost...");
                Display.getDisplay(this).setCurrent(sureAlert);
            } else  if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Load from file")) {
                // Load, save and delete all start by listing the current directory on thread task
                // 0. fileAction then decides what choosing a row does.
                fileAction = 2;
                fileList.setTitle("Load file");
                threadTask = 0;
                Thread myThread = new Thread(this);
                myThread.start();
            } else if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Save to file")) {
                fileAction = 3;
                fileList.setTitle("Save to file");
                threadTask = 0;
                Thread myThread = new Thread(this);
                myThread.start();
            } else if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Delete file")) {
                fileAction = 4;
                fileList.setTitle("Delete file");
                threadTask = 0;
                Thread myThread = new Thread(this);
                myThread.start();
            } else if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Load from RS")) {
                // The record list is shown only when getRecordList returns 0 and added at least
                // one row. Otherwise an error alert is shown.
                fileAction = 0;
                fileList.deleteAll();
                fileList.setTitle("Load from RS");
                if(mh.getRecordList(fileList) == 0 && fileList.size() > 0)
                    Display.getDisplay(this).setCurrent(fileList);
                else {
                    errorAlert.setString("Error listing records...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                }
            } else if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Save to RS")) {
                // MIDI data is built before it is written. A negative result is an error code, and
                // any other value is the new record's number.
                mh.createMidiData();
                int ret = mh.writeMidiToRS();

                // The file menu is made current before the alert, so the alert returns to the file
                // menu when it times out.
                Display.getDisplay(this).setCurrent(fileMenu);
                
                Alert al = new Alert("Save to RS");
                if(ret == -1) al.setString("There was an error saving to RS...");
                else if(ret == -2) al.setString("Error - record store full...");
                else if(ret == -3) al.setString("Error - security exception...");
                else al.setString("Record " + ret + " created...");
                al.setTimeout(4000);
                Display.getDisplay(this).setCurrent(al);
            } else if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Delete from RS")) {
                fileAction = 1;
                fileList.deleteAll();
                fileList.setTitle("DELETE from RS");
                if(mh.getRecordList(fileList) == 0 && fileList.size() > 0)
                    Display.getDisplay(this).setCurrent(fileList);
                else {
                    errorAlert.setString("Error listing records...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                }
            } else if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Options")) {
                Display.getDisplay(this).setCurrent(optionsMenu);
            } else if(fileMenu.getString(fileMenu.getSelectedIndex()).equals("Exit")) {
                // The exit confirmation sets action 0. Its OK branch stops playback and ends the
                // MIDlet.
                sureAlertAction = 0;
                sureAlert.setTitle("Confirm exit?");
                sureAlert.setString("Any unsaved data will be lost...  www.score-editor.example");
                Display.getDisplay(this).setCurrent(sureAlert);
            }
        } else if(d.equals(optionsMenu)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(fileMenu);
            } else if(optionsMenu.getString(optionsMenu.getSelectedIndex()).equals("Pixels in note head")) {
                // Each numeric option opens txtNumber with its current value and its own action
                // code, so OK can validate and store it.
                txtNumber.setTitle("Pixels in note head");
                txtNumberAction = 0;
                txtNumber.setString(Integer.toString(sdc.noteSize));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(optionsMenu.getString(optionsMenu.getSelectedIndex()).equals("Sample duration (ms)")) {
                txtNumber.setTitle("Sample note duration (ms)");
                txtNumberAction = 3;
                txtNumber.setString(Integer.toString(sdc.np.duration));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(optionsMenu.getString(optionsMenu.getSelectedIndex()).equals("Sample velocity")) {
                txtNumber.setTitle("Sample note velocity");
                txtNumberAction = 4;
                txtNumber.setString(Integer.toString(sdc.np.velocity));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(optionsMenu.getString(optionsMenu.getSelectedIndex()).equals("Duration indicator size")) {
                txtNumber.setTitle("Duration indicator siz");
                txtNumberAction = 6;
                txtNumber.setString(Integer.toString(sdc.durationIndicatorSize));
                Display.getDisplay(this).setCurrent(txtNumber);
            } else if(optionsMenu.getString(optionsMenu.getSelectedIndex()).equals("Colours")) {
                Display.getDisplay(this).setCurrent(coloursMenu);
            } else if(optionsMenu.getString(optionsMenu.getSelectedIndex()).equals("Key settings")) {
                // The key settings canvas is loaded with the current controls before it is shown.
                optionsCanvas.setControls();
                Display.getDisplay(this).setCurrent(optionsCanvas);
            } else if(optionsMenu.getString(optionsMenu.getSelectedIndex()).equals("Player volume (0 - 100)")) {
                txtNumber.setTitle("Player volume (0 - 100)");
                txtNumberAction = 7;
                txtNumber.setString(Integer.toString(optionsCanvas.playerVolume));
                Display.getDisplay(this).setCurrent(txtNumber);
            }
        } else if(d.equals(coloursMenu)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(optionsMenu);
            } else {
                // The chosen label picks which colour array of optionsCanvas to use. Each array
                // holds red, green and blue at 0, 1 and 2, and these are handed to the chooser as
                // its starting colour.
                colourChooser.item = coloursMenu.getString(coloursMenu.getSelectedIndex());
                Display.getDisplay(this).setCurrent(colourChooser);
                if(colourChooser.item.equals("Background")) {
                    colourChooser.originalRed = optionsCanvas.colourBackground[0];
                    colourChooser.originalGreen = optionsCanvas.colourBackground[1];
                    colourChooser.originalBlue = optionsCanvas.colourBackground[2];
                } else if(colourChooser.item.equals("Stave")) {
                    colourChooser.originalRed = optionsCanvas.colourStave[0];
                    colourChooser.originalGreen = optionsCanvas.colourStave[1];
                    colourChooser.originalBlue = optionsCanvas.colourStave[2];
                } else if(colourChooser.item.equals("Ledger lines")) {
                    colourChooser.originalRed = optionsCanvas.colourLedgerLines[0];
                    colourChooser.originalGreen = optionsCanvas.colourLedgerLines[1];
                    colourChooser.originalBlue = optionsCanvas.colourLedgerLines[2];
                } else if(colourChooser.item.equals("Notes")) {
                    colourChooser.originalRed = optionsCanvas.colourNotes[0];
                    colourChooser.originalGreen = optionsCanvas.colourNotes[1];
                    colourChooser.originalBlue = optionsCanvas.colourNotes[2];
                } else if(colourChooser.item.equals("Selected notes")) {
                    colourChooser.originalRed = optionsCanvas.colourSelectedNotes[0];
                    colourChooser.originalGreen = optionsCanvas.colourSelectedNotes[1];
                    colourChooser.originalBlue = optionsCanvas.colourSelectedNotes[2];
                } else if(colourChooser.item.equals("Highlighted note")) {
                    colourChooser.originalRed = optionsCanvas.colourHighlightedNote[0];
                    colourChooser.originalGreen = optionsCanvas.colourHighlightedNote[1];
                    colourChooser.originalBlue = optionsCanvas.colourHighlightedNote[2];
                } else if(colourChooser.item.equals("Clefs")) {
                    colourChooser.originalRed = optionsCanvas.colourClefs[0];
                    colourChooser.originalGreen = optionsCanvas.colourClefs[1];
                    colourChooser.originalBlue = optionsCanvas.colourClefs[2];
                } else if(colourChooser.item.equals("Sharps")) {
                    colourChooser.originalRed = optionsCanvas.colourSharps[0];
                    colourChooser.originalGreen = optionsCanvas.colourSharps[1];
                    colourChooser.originalBlue = optionsCanvas.colourSharps[2];
                } else if(colourChooser.item.equals("Flats")) {
                    colourChooser.originalRed = optionsCanvas.colourFlats[0];
                    colourChooser.originalGreen = optionsCanvas.colourFlats[1];
                    colourChooser.originalBlue = optionsCanvas.colourFlats[2];
                } else if(colourChooser.item.equals("Naturals")) {
                    colourChooser.originalRed = optionsCanvas.colourNaturals[0];
                    colourChooser.originalGreen = optionsCanvas.colourNaturals[1];
                    colourChooser.originalBlue = optionsCanvas.colourNaturals[2];
                } else if(colourChooser.item.equals("Text")) {
                    colourChooser.originalRed = optionsCanvas.colourText[0];
                    colourChooser.originalGreen = optionsCanvas.colourText[1];
                    colourChooser.originalBlue = optionsCanvas.colourText[2];
                }
            }
        } else if(d.equals(colourChooser)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(coloursMenu);
            } else {
                // OK writes the chooser's selected red, green and blue into the array named by
                // colourChooser.item and saves the options. Back leaves the stored colours as they
                // were.
                if(colourChooser.item.equals("Background")) {
                    optionsCanvas.colourBackground[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourBackground[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourBackground[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Stave")) {
                    optionsCanvas.colourStave[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourStave[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourStave[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Ledger lines")) {
                    optionsCanvas.colourLedgerLines[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourLedgerLines[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourLedgerLines[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Notes")) {
                    optionsCanvas.colourNotes[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourNotes[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourNotes[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Selected notes")) {
                    optionsCanvas.colourSelectedNotes[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourSelectedNotes[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourSelectedNotes[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Highlighted note")) {
                    optionsCanvas.colourHighlightedNote[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourHighlightedNote[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourHighlightedNote[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Clefs")) {
                    optionsCanvas.colourClefs[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourClefs[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourClefs[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Sharps")) {
                    optionsCanvas.colourSharps[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourSharps[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourSharps[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Flats")) {
                    optionsCanvas.colourFlats[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourFlats[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourFlats[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Naturals")) {
                    optionsCanvas.colourNaturals[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourNaturals[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourNaturals[2] = colourChooser.getSelectedSquareBlue();
                } else if(colourChooser.item.equals("Text")) {
                    optionsCanvas.colourText[0] = colourChooser.getSelectedSquareRed();
                    optionsCanvas.colourText[1] = colourChooser.getSelectedSquareGreen();
                    optionsCanvas.colourText[2] = colourChooser.getSelectedSquareBlue();
                }
                
                optionsCanvas.saveOptions();
                Display.getDisplay(this).setCurrent(coloursMenu);
            }
        } else if(d.equals(fileList)) {
            if(c.getLabel().equals("Back")) {
                Display.getDisplay(this).setCurrent(fileMenu);
            } else {
                int index = fileList.getSelectedIndex();
                // Directory rows and "Up one level" rely on this default of 0, so the thread they
                // start lists files. The branches for load, delete and save replace it.
                threadTask = 0; // list files, unless the row chosen sets another task
                
                if(fileAction == 0) {
                    // The number before " --" in the row is read as the record ID, for example a
                    // row "12 -- name" loads record 12.
                    String rec = fileList.getString(index);
                    System.out.println(rec.substring(0, rec.indexOf(" --")));
                    int recID = Integer.parseInt(rec.substring(0, rec.indexOf(" --")));
                    mh.loadMidiFromRS(recID);
                    // After loading from the record store the canvas goes back to the start.
                    sdc.gotoStart();
                
                    Display.getDisplay(this).setCurrent(sdc);
                } else if(fileAction == 1) {
                    String rec = fileList.getString(fileList.getSelectedIndex());
                    System.out.println(rec.substring(0, rec.indexOf(" --")));
                    int recID = Integer.parseInt(rec.substring(0, rec.indexOf(" --")));
                
                    // The row is removed only if the record was deleted. An emptied list sends the
                    // user back to the file menu with a message.
                    if(!mh.deleteRecord(recID)) {
                        errorAlert.setString("Record cannot be deleted...");
                        Display.getDisplay(this).setCurrent(errorAlert);
                    } else {
                        fileList.delete(fileList.getSelectedIndex());
                        if(fileList.size() == 0) {
                            errorAlert.setString("There are no records...");
                            // fileMenu first, so that the alert shows and then returns to it.
                            Display.getDisplay(this).setCurrent(fileMenu);
                            Display.getDisplay(this).setCurrent(errorAlert);
                        }
                    }
                } else if(fileAction == 2) { // load file
                    // Rows ending in "/" are directories and are appended to path before the list
                    // is rebuilt on a new thread.
                    if(index == 0)  // up one level
                        upOneLevel();
                    else if(fileList.getString(index).endsWith("/")) {
                        // A directory row is appended to path, for example "music/" plus "old/"
                        // gives "music/old/". The list is then rebuilt on a new thread with task
                        // 0.
                        path += fileList.getString(index);
                        Thread myThread = new Thread(this);
                        myThread.start();
                    } else {
                        // A file row is loaded on task 1, which opens path plus the row text.
                        threadTask = 1;
                        Thread myThread = new Thread(this);
                        myThread.start();
                    }
                } else if(fileAction == 3) { // save to file
                    if(index == 0)  // up one level
                        upOneLevel();
                    else if(index == 1) { // save as
                        // "Save as" offers the current fileName for editing in txtName.
                        nameAction = 2;
                        txtName.setString(fileName);
                        Display.getDisplay(this).setCurrent(txtName);
                    } else if(fileList.getString(index).endsWith("/")) {
                        path += fileList.getString(index);
                        Thread myThread = new Thread(this);
                        myThread.start();
                    } else {
                        nameAction = 2;
                        // Choosing an existing file offers its name without the extension, for
                        // example "tune.mid" gives "tune". A name whose first "." is at position 0
                        // is kept whole.
                        int dotpos = fileList.getString(index).indexOf(".");
                        if(dotpos > 0) txtName.setString(fileList.getString(index).substring(0, dotpos));
                        else txtName.setString(fileList.getString(index));
                        Display.getDisplay(this).setCurrent(txtName);
                    }
                } else if(fileAction == 4) { // delete file
                    if(index == 0)  // up one level
                        upOneLevel();
                    else if(fileList.getString(index).endsWith("/")) {
                        path += fileList.getString(index);
                        Thread myThread = new Thread(this);
                        myThread.start();
                    } else {
                        // Deletion runs on task 3, which accepts only names ending in ".mid".
                        threadTask = 3;
                        Thread myThread = new Thread(this);
                        myThread.start();
                    }
                }
            }
        } else if(d.equals(txtNumber)) {
            if(c.getLabel().equals("Back")) {
                // Back returns to the screen that opened the box, chosen by txtNumberAction's
                // group: options, single track menu or single meta event menu.
                if(txtNumberAction == 0 || txtNumberAction == 3 || txtNumberAction == 4 || txtNumberAction == 6 || txtNumberAction == 7)
                    Display.getDisplay(this).setCurrent(optionsMenu);
                else if(txtNumberAction == 1 || txtNumberAction == 5)
                    Display.getDisplay(this).setCurrent(singleTrackMenu);
                else if(txtNumberAction == 2)
                    Display.getDisplay(this).setCurrent(singleMetaEventMenu);
            } else {
                if(txtNumberAction == 0) { // note size
                    // Out-of-range values leave the box open with no message; the same holds for
                    // every numeric field below.
                    int val = Integer.parseInt(txtNumber.getString());
                    if(val >= 1 && val <= 127) {
                        // Values from 1 to 127 fit in a byte. They go to both the canvas and the
                        // stored options, and then the options are saved.
                        sdc.noteSize = Byte.parseByte(txtNumber.getString());
                        optionsCanvas.noteSize = Byte.parseByte(txtNumber.getString());
                        optionsCanvas.saveOptions();
                        Display.getDisplay(this).setCurrent(sdc);
                    }
                } else if(txtNumberAction == 1) { // set channel
                    int val = Integer.parseInt(txtNumber.getString());
                    // The typed 1–16 is stored as 0–15. The note player's channel is updated only
                    // when this track is on the canvas.
                    if(val >= 1 && val <= 16) {
                        getTrack(trackNum).setChannel((byte) (val - 1));
                        if(trackNum == sdc.currentTrack) {
                            sdc.np.channel = getTrack(trackNum).getChannel();
                        }
                        Display.getDisplay(this).setCurrent(singleTrackMenu);
                    }
                } else if(txtNumberAction == 2) { // edit meta event
                    // The field is picked by the single meta event menu row that opened the box.
                    if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Bar")) {
                        int val = Integer.parseInt(txtNumber.getString());
                        if(val >= 1) {
                            editBars = val;
                            // A valid bar is also passed to getDTfromBar so the position fields
                            // read later match it.
                            tempoTrack.getDTfromBar(val);
                            Display.getDisplay(this).setCurrent(singleMetaEventMenu);
                        }
                    } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Beat")) {
                        int val = Integer.parseInt(txtNumber.getString());
                        // The bar's time signature is looked up first, so the beat limit below
                        // uses the signature in force at editBars.
                        tempoTrack.getDTfromBar(editBars);
                        // A beat must lie within the bar, from 1 to the beats in a bar of the time
                        // signature in force at that bar (4/4 has two beats of two crotchets).
                        if(val >= 1 && val <= timeSigAtEditME.getTicksPerBar(ticksPerCrotchet) / timeSigAtEditME.getTicksPerBeat(ticksPerCrotchet)) {
                            editBeats = val;
                            Display.getDisplay(this).setCurrent(singleMetaEventMenu);
                        }
                    } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Ticks")) {
                        int val = Integer.parseInt(txtNumber.getString());
                        tempoTrack.getDTfromBar(editBars);
                        // Ticks must fit inside one beat of the time signature at that bar.
                        if(val >= 0 && val < timeSigAtEditME.getTicksPerBeat(ticksPerCrotchet)) {
                            editTicks = val;
                            Display.getDisplay(this).setCurrent(singleMetaEventMenu);
                        }
                    } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set BPM")) {
                        int val = Integer.parseInt(txtNumber.getString());
                        // Any BPM of 1 or more is accepted into the scratch tempo event.
                        if(val >= 1) {
                            editTempoEvent.setBPM(val);
                            tempoTrack.getDTfromBar(val);
                            Display.getDisplay(this).setCurrent(singleMetaEventMenu);
                        }
                    } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set Numerator")) {
                        int val = Integer.parseInt(txtNumber.getString());
                        // Numerators from 1 to 16 are accepted.
                        if(val >= 1 && val <= 16) {
                            editTimeSigEvent.setNumerator((byte) val);
                            Display.getDisplay(this).setCurrent(singleMetaEventMenu);
                        }
                    } else if(singleMetaEventMenu.getString(singleMetaEventMenu.getSelectedIndex()).equals("Set Denominator")) {
                        int val = Integer.parseInt(txtNumber.getString());
                        // Only 2, 4 and 8 are accepted as denominators.
                        if(val == 2 || val == 4 || val == 8) {
                            editTimeSigEvent.setDenominator((byte) val);
                            Display.getDisplay(this).setCurrent(singleMetaEventMenu);
                        }
                    }
                } else if(txtNumberAction == 3) { // sample duration
                    int val = Integer.parseInt(txtNumber.getString());
                    // Sample note length from 0 to 5000 ms, applied to the note player and saved
                    // in the options.
                    if(val >= 0 && val <= 5000) {
                        sdc.np.duration = Integer.parseInt(txtNumber.getString());
                        optionsCanvas.sampleNoteDuration = Integer.parseInt(txtNumber.getString());
                        optionsCanvas.saveOptions();
                        Display.getDisplay(this).setCurrent(optionsMenu);
                    }                    
                } else if(txtNumberAction == 4) { // sample velocity
                    int val = Integer.parseInt(txtNumber.getString());
                    // Velocity from 0 to 127, applied to the note player and saved in the options.
                    if(val >= 0 && val <= 127) {
                        sdc.np.velocity = (byte) Integer.parseInt(txtNumber.getString());
                        optionsCanvas.sampleNoteVelocity = Byte.parseByte(txtNumber.getString());
                        optionsCanvas.saveOptions();
                        Display.getDisplay(this).setCurrent(optionsMenu);
                    }
                } else if(txtNumberAction == 5) { // transpose
                    int val = Integer.parseInt(txtNumber.getString());
                    // A non-zero amount starts thread task 6, which reads the amount again from
                    // txtNumber, so the box text must not change before it runs.
                    if(val != 0) {
                        threadTask = 6;
                        Thread myThread = new Thread(this);
                        myThread.start();
                    }
                }  else if(txtNumberAction == 6) { // duration indicator size
                    int val = Integer.parseInt(txtNumber.getString());
                    // Duration indicator size from 1 to 127, applied to the canvas and saved.
                    if(val >= 1 && val <= 127) {
                        sdc.durationIndicatorSize = Byte.parseByte(txtNumber.getString());
                        optionsCanvas.durationIndicatorSize = Byte.parseByte(txtNumber.getString());
                        optionsCanvas.saveOptions();
                        Display.getDisplay(this).setCurrent(sdc);
                    }
                }  else if(txtNumberAction == 7) { // player volume 0 - 100
                    int val = Integer.parseInt(txtNumber.getString());
                    // Volume from 0 to 100 is only stored in the options here.
                    if(val >= 0 && val <= 100) {
                        optionsCanvas.playerVolume = val;
                        optionsCanvas.saveOptions();
                        Display.getDisplay(this).setCurrent(optionsMenu);
                    }
                }
            }
        } else if(d.equals(sureAlert)) {
            if(c.getLabel().equals("Back")) {
                // Back from an exit or new score question returns to the file menu, from an
                // overwrite question to the name box, and from a remove question to the single
                // track menu.
                if(sureAlertAction == 0) {
                    Display.getDisplay(this).setCurrent(fileMenu);
                } else if(sureAlertAction == 1) {
                    Display.getDisplay(this).setCurrent(fileMenu);
                } else if(sureAlertAction == 2) {
                    Display.getDisplay(this).setCurrent(txtName);
                } else if(sureAlertAction == 3) {
                    Display.getDisplay(this).setCurrent(singleTrackMenu);
                }
            } else {
                if(sureAlertAction == 0) {
                    // Playback is stopped through mh before the MIDlet tells the platform it has
                    // ended.
                    mh.stop();
                    notifyDestroyed();
                } else if(sureAlertAction == 1) {
                    // After the reset, the tempo track's delta time is set back to 0 as well.
                    newScore();
                    tempoTrack.setDeltaTime(0);
                    Display.getDisplay(this).setCurrent(sdc);
                } else if(sureAlertAction == 2) { // overwrite midi file
                    // The user has agreed to overwrite, so task 4 saves without checking again
                    // whether the file exists.
                    threadTask = 4;
                    Thread myThread = new Thread(this);
                    myThread.start();
                } else if(sureAlertAction == 3) {
                    // For example, with tracks A, B and C and C current (index 2), removing A
                    // leaves B and C with the current index 1, still C. Removing the current B
                    // instead makes index 0 (A) current and goes to the start.
                    tracks.removeElementAt(trackNum);
                    // Removing the last track adds a fresh one, so the score always has a track.
                    // trackNum is then 0, the same as the current index, so the step below keeps
                    // 0.
                    if(tracks.size() == 0) {
                        addNewTrack();
                        sdc.currentTrack = 0;
                        sdc.gotoStart();
                    }
                    // Removing a track before the current one shifts the current index down so it
                    // still names the same track; removing the current track steps back one (the
                    // first track stays first) and returns to the start.
                    if(trackNum < sdc.currentTrack) sdc.currentTrack--;
                    else if(trackNum == sdc.currentTrack) {
                        sdc.currentTrack = Math.max(sdc.currentTrack - 1, 0);
                        sdc.gotoStart();
                    }
                    populateTrackList();
                }
            }
        } else if(d.equals(transposeAlert)) {
            // The labels of the two collective choices contain computed numbers, so they are
            // matched by prefix. "Cancel" and "Individual maximum" are matched exactly.
            if(c.getLabel().equals("Cancel")) {
                Display.getDisplay(this).setCurrent(singleTrackMenu);
            } else  if(c.getLabel().startsWith("Collective maximum")) {
                // Each choice only records the method. Thread task 7 then applies it to the track
                // selected in the track list.
                transposeMethod = 1;
                threadTask = 7;
                Thread myThread = new Thread(this);
                myThread.start();
            } else  if(c.getLabel().startsWith("Correct root collective maximum")) {
                transposeMethod = 2;
                threadTask = 7;
                Thread myThread = new Thread(this);
                myThread.start();
            } else  if(c.getLabel().equals("Individual maximum")) {
                transposeMethod = 3;
                threadTask = 7;
                Thread myThread = new Thread(this);
                myThread.start();
            } 
        }
    }
    
    /**
     * Returns the lowest channel index from 0 to 15, except 9, that no track uses, or 0 if all are
     * taken. It is called just after addNewTrack has given the new track channel 0, so 0 already
     * counts as used then. With other tracks on 0 and 1 the result is 2.
     */
    public int getFirstUnusedChannel() {
        boolean usedChannels[] = new boolean[16];
        for(int i = 0; i < 16; i++) usedChannels[i] = false;
        for(int i = 0; i < tracks.size(); i++)
            usedChannels[getTrack(i).getChannel()] = true;
        int unusedChannel = -1;
        for(int i = 0; i < 16; i++) {
            // Index 9, shown to the user as channel 10, is never handed out here.
            if(i != 9 && !usedChannels[i]) {
                unusedChannel = i;
                break;
            }
        }
        if(unusedChannel > -1)
            return unusedChannel;
        else return 0;
    }
    
    /**
     * Keeps the three users of the tick count in step: the field, the drawable note table and the
     * canvas.
     */
    public void setTicksPerCrotchet(int ticks) {
        ticksPerCrotchet = ticks;
        setDrawableNotes();
        sdc.setTicksPerCrotchet(ticksPerCrotchet);
    }
    
    public int getTicksPerCrotchet() {
        return ticksPerCrotchet;
    }
    
    /**
     * With 120 ticks the table is 480, 360, 240, 180, 120, 90, 60, 45, 30, 21 and 15. The
     * divisions are integer ones, so the dotted demiquaver comes out as (120 / 16) × 3 = 7 × 3 =
     * 21, not 22.5.
     */
    private void setDrawableNotes() {
        drawableNotes[0] = ticksPerCrotchet * 4; // semibreve
        drawableNotes[1] = ticksPerCrotchet * 3; // dotted minim
        drawableNotes[2] = ticksPerCrotchet * 2; // minim
        drawableNotes[3] = (int) (ticksPerCrotchet * 1.5); // dotted crotchet
        drawableNotes[4] = ticksPerCrotchet; // crotchet
        drawableNotes[5] = (ticksPerCrotchet / 4) * 3; // dotted quaver
        drawableNotes[6] = ticksPerCrotchet / 2; // quaver
        drawableNotes[7] = (ticksPerCrotchet / 8) * 3; // dotted semi
        drawableNotes[8] = ticksPerCrotchet / 4; // semiquaver
        drawableNotes[9] = (ticksPerCrotchet / 16) * 3; // dotted demi
        drawableNotes[10] = ticksPerCrotchet / 8; // demiquaver
    }
    
    /**
     * Returns the first, and so the longest, table entry that fits in the duration. For example,
     * 200 gives 180 at 120 ticks. A duration shorter than every entry gets the last, shortest
     * entry.
     */
    private int getBiggestUsefulNote(int duration) {
        for(int i = 0; i < drawableNotes.length; i++)
            if(drawableNotes[i] <= duration)
                return drawableNotes[i];
        
        return drawableNotes[drawableNotes.length - 1];
    }
    
    /**
     * Splits one note into tied drawable pieces, longest first, and returns them in order in a
     * Queue. For example, at 120 ticks a note of duration 300 becomes 240 plus 60. The first piece
     * keeps the original's backward tie, every other piece ties backward, and every piece except
     * the last ties forward.
     */
    public Queue makeNoteDisplayable(Note note) {
        Queue toReturn = new Queue();
        
        int remainingDuration = note.getDuration();
        int remainingDeltaTime = note.getDeltaTime();
        int tempDt;
        int biggestUsefulNote;
        while(remainingDuration > 0) {
            biggestUsefulNote = getBiggestUsefulNote(remainingDuration);
            
            remainingDuration -= biggestUsefulNote;
            
            // Delta time is handed out piece by piece: each piece takes up to its own length until
            // none is left. Once the remaining delta time reaches 0, later pieces get 0.
            if(remainingDeltaTime == 0) tempDt = 0;
            else if(remainingDeltaTime >= biggestUsefulNote) {
                tempDt = biggestUsefulNote;
                remainingDeltaTime -= biggestUsefulNote;
            } else {
                tempDt = remainingDeltaTime;
                remainingDeltaTime = 0;
            }
            
            Note toAdd = new Note(note.getPitch(), note.getVelocity(), tempDt, biggestUsefulNote);
            
            if(toReturn.isEmpty()) toAdd.setTieBackwards(note.getTieBackwards());
            else toAdd.setTieBackwards(true);
            
            // The last piece keeps the original's forward tie and takes any delta time still left,
            // so the pieces' delta times add up to the original's. For example, duration 300 with
            // delta time 400 gives 240 (delta 240) and 60 (delta 60 + 100 = 160).
            if(remainingDuration == 0) {
                toAdd.setTieForwards(note.getTieForwards());
                toAdd.setDeltaTime(toAdd.getDeltaTime() + remainingDeltaTime);
            } else toAdd.setTieForwards(true);
            
            toReturn.enqueue(toAdd);
        }
        
        return toReturn;
    }
    
    /**
     * Splits a rest into drawable lengths the same way, but sets no ties. The pieces are pushed
     * onto a Stack, so popping returns them shortest first.
     */
    public Stack makeRestDisplayable(Note note) {
        Stack toReturn = new Stack();
        
        int remainingDuration = note.getDuration();
        int remainingDeltaTime = note.getDeltaTime();
        int tempDt;
        int biggestUsefulNote;
        while(remainingDuration > 0) {
            biggestUsefulNote = getBiggestUsefulNote(remainingDuration);
            
            remainingDuration -= biggestUsefulNote;
            
            if(remainingDeltaTime == 0) tempDt = 0;
            else if(remainingDeltaTime >= biggestUsefulNote) {
                tempDt = biggestUsefulNote;
                remainingDeltaTime -= biggestUsefulNote;
            } else {
                tempDt = remainingDeltaTime;
                remainingDeltaTime = 0;
            }
            
            Note toAdd = new Note(note.getPitch(), note.getVelocity(), tempDt, biggestUsefulNote);
            
            toReturn.push(toAdd);
        }
        
        return toReturn;
    }
    
    /**
     * The file name follows the score name, so the next save offers the same name.
     */
    public void setScoreName(String name) {
        scoreName = name;
        fileName = scoreName;
    }
    
    /**
     * Each byte becomes one char by a plain cast, with no character set decoding. The result also
     * becomes the file name.
     */
    public void setScoreName(byte[] data) {
        scoreName = "";
        for(int i = 0; i < data.length; i++)
            scoreName += (char) data[i];
        
        fileName = scoreName;
    }
    
    public String getScoreName() {
        return scoreName;
    }
    
    /**
     * Casts the stored element to Track. An index outside the vector makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public Track getTrack(int index) { return (Track) tracks.elementAt(index); }
    
    /**
     * A new track starts on channel 0 with instrument 0. It holds 100 pitch-0 entries, each with
     * delta time and duration of half a crotchet, which gives the canvas something to step
     * through.
     */
    public void addNewTrack() {
        Track newTrack = new Track();

        newTrack.setTrackName("New track");
        newTrack.setChannel((byte) 0);
        newTrack.setInstrument((byte) 0);

        for(int i = 0; i < 100; i++)
            newTrack.addNote(new Note((byte) 0, (byte) 127,
                ticksPerCrotchet / 2, ticksPerCrotchet / 2));

        tracks.addElement(newTrack);
    }
    
    /**
     * Resets the score in this order: meta events (a key signature, 120 BPM and the default time
     * signature, all at delta time 0), then the tracks, the name, the ticks (which rebuild the
     * note table and the canvas setting), one new track, and last the canvas position. sdc must
     * already exist.
     */
    public void newScore() {
        tempoTrack.clearMetaEvents();
        tempoTrack.addKeySigEvent(new KeySigEvent((byte) 0, (byte) 0), 0);
        TempoEvent te = new TempoEvent();
        te.setBPM(120);
        tempoTrack.addTempoEvent(te, 0);
        tempoTrack.addTimeSigEvent(new TimeSigEvent((byte) 4, (byte) 2), 0);
        tracks.removeAllElements();
        scoreName = "New score";
        setTicksPerCrotchet(120);
        addNewTrack();
        fileName = scoreName;
        sdc.currentTrack = 0;
        sdc.gotoStart();
    }
    
    /**
     * Rebuilds the file list with its fixed rows first, then whatever mh.getFileList appends for
     * the current path. A result of 0 shows the list, and -1, -2 and -3 show the matching error
     * alert instead.
     */
    public void showFileList() {
        fileList.deleteAll();
        fileList.append("Up one level", null);
        if(fileAction == 3) fileList.append("Save as", null);
        
        int res = mh.getFileList(fileList);
        
        if(res == 0)
            Display.getDisplay(this).setCurrent(fileList);
        else if(res == -1) {
            errorAlert.setString("Error listing files...  Security Exception");
            Display.getDisplay(this).setCurrent(errorAlert);
        } else if(res == -2) {
            errorAlert.setString("Error listing files...  IO Exception - directory not found");
            Display.getDisplay(this).setCurrent(errorAlert);
        } else if(res == -3) {
            errorAlert.setString("Error listing files...");
            Display.getDisplay(this).setCurrent(errorAlert);
        }
        
    }
    
    /**
     * Drops the last directory from path and lists again on a new thread. For example, "a/b/"
     * becomes "a/" and "a/" becomes "". An empty path returns at once, so the screen stays as it
     * is.
     */
    public void upOneLevel() {
        if(path.equals("")) return;
        // The trailing "/" is cut off before searching, so the search finds the separator before
        // the last segment.
        int ind = path.substring(0, path.length() - 1).lastIndexOf('/');
        if(ind != -1) path = path.substring(0, ind + 1);
        else path = "";
        Thread myThread = new Thread(this);
        myThread.start();
    }
    
    /**
     * Lists tracks as "1. name", "2. name" and so on after the "Add new Track" row. It selects the
     * current track's row (index + 1) and shows the list, so the single track actions use it to
     * return there.
     */
    private void populateTrackList() {
        trackListMenu.deleteAll();
        trackListMenu.append("Add new Track", null);
        for(int i = 0; i < tracks.size(); i++)
            trackListMenu.append(String.valueOf(i + 1) + ". " + getTrack(i).getTrackName(), null);
        trackListMenu.setSelectedIndex(sdc.currentTrack + 1, true);

        Display.getDisplay(this).setCurrent(trackListMenu);
    }
    
    /**
     * Builds the MIDI data, then writes it to a file. 0 returns to the file menu, and -1 or -2
     * shows a writing or closing error.
     */
    public void saveFile() {
        mh.createMidiData();
        int res = mh.writeMidiToFile();

        if(res == 0)
            Display.getDisplay(this).setCurrent(fileMenu);
        else if(res == -1) {
            errorAlert.setString("Error - writing file...");
            Display.getDisplay(this).setCurrent(errorAlert);
        } else if(res == -2) {
            errorAlert.setString("Error - closing file...");
            Display.getDisplay(this).setCurrent(errorAlert);
        }
    }
    
    /**
     * Worker thread body. It does the one job named by threadTask and then makes a screen current
     * itself, because commandAction has already returned.
     */
    public void run() {
        if(threadTask == 0) {
            showFileList();
        } else if(threadTask == 1) { // load file
            System.out.println("ticks per crotchet = " + ticksPerCrotchet);
            // Loads the selected row's file from the current path. 0 resets the canvas to the
            // start and to track 0, and codes 1 to 4 each show their own error.
            int res = mh.loadMidiFromFile(path + fileList.getString(fileList.getSelectedIndex()));

            if(res == 0) {
                sdc.gotoStart();
                sdc.currentTrack = 0;

                mh.pleaseWait.setString("Done...");
                Display.getDisplay(this).setCurrent(sdc);
            } else {
                if(res == 1) {
                    errorAlert.setString("Error - file not found...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                } else if(res == 2) {
                    errorAlert.setString("Error - file is not a valid MIDI file...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                } else if(res == 3) {
                    errorAlert.setString("Error - file is not a MIDI format type 1 file...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                } else if(res == 4) {
                    errorAlert.setString("Error - track data not found where expected...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                }

                System.out.println("ticks per crotchet = " + ticksPerCrotchet);
            }
        } else if(threadTask == 2) { // check file exists
            // 0 means the file is absent, so it is saved at once. 1 means it exists, so the
            // overwrite question is asked with action 2. Any other value shows an error.
            int res = mh.doesFileExist();
            if(res == 0) {
                saveFile();
            } else if (res == 1) {
                sureAlert.setString("Warning - the file ( " + path + fileName + ".mid) already exists...  Do you want to overwrite it?");
                sureAlertAction = 2;
                Display.getDisplay(this).setCurrent(sureAlert);
            } else {
                errorAlert.setString("Error whilst checking if file exists...");
                Display.getDisplay(this).setCurrent(errorAlert);
            }
        } else if(threadTask == 3) { // delete file
            // Only names ending in ".mid" are deleted. On success the directory is listed again.
            if(fileList.getString(fileList.getSelectedIndex()).endsWith(".mid")) {
                int res = mh.deleteFile(path + fileList.getString(fileList.getSelectedIndex()));
                
                if(res == 0)
                    showFileList();
                else if(res == -1) {
                    errorAlert.setString("Error deleting file...  Security Exception");
                    Display.getDisplay(this).setCurrent(errorAlert);
                } else if(res == -2) {
                    errorAlert.setString("Error deleting file...  IO Exception - file not found");
                    Display.getDisplay(this).setCurrent(errorAlert);
                } else if(res == -3) {
                    errorAlert.setString("Error deleting file...");
                    Display.getDisplay(this).setCurrent(errorAlert);
                }
            } else {
                errorAlert.setString("Error - only MIDI files can be deleted...");
                Display.getDisplay(this).setCurrent(errorAlert);
            }
        } else if(threadTask == 4) { // overwrite midi file
            saveFile();
        } else if(threadTask == 5) { // copy track
            Track newTrack = new Track();
            // The source track comes from the track list's selected row minus one, the same track
            // as trackNum.
            int ctn = trackListMenu.getSelectedIndex() - 1;
            mh.pleaseWait.setString("Copying track " + String.valueOf(ctn) + ". " + getTrack(ctn).getTrackName());
            Display.getDisplay(this).setCurrent(mh.pleaseWait);
            
            newTrack.setChannel(getTrack(ctn).getChannel());
            newTrack.setClef(getTrack(ctn).getClef());
            newTrack.setInstrument(getTrack(ctn).getInstrument());
            newTrack.setTrackName("Copy of " + getTrack(ctn).getTrackName());
            
            // Each note of the source is passed through new Note(...) before it is added to the
            // new track.
            for(int i = 0; i < getTrack(ctn).getSize(); i++)
                newTrack.addNote(new Note(getTrack(ctn).getNote(i)));
            
            // The copy goes right after its source. If that slot is at or before the current
            // track, the current index moves up one so it still names the same track. For example,
            // copying track 0 while track 2 is current makes the current index 3.
            if((ctn + 1) <= sdc.currentTrack) sdc.currentTrack++;
            if(ctn + 1 == tracks.size())
                tracks.addElement(newTrack);
            else
                tracks.insertElementAt(newTrack, ctn + 1);
            populateTrackList();
        } else if(threadTask == 6) { // transpose
            int ctn = trackListMenu.getSelectedIndex() - 1;
            mh.pleaseWait.setString("Preparing to transpose track " + String.valueOf(ctn) + ". " + getTrack(ctn).getTrackName());
            Display.getDisplay(this).setCurrent(mh.pleaseWait);
            
            // The amount is read again from the text box that started this task.
            int transposeAmount = Integer.parseInt(txtNumber.getString());
            int outOfRangeNotes = 0;
            maxTranspose = 0;
            collectiveMaximum = 0;
            correctRootCollectiveMaximum = 0;
            
            // Upward shift. For example, if the highest pitch is 120 and the amount is 14, the
            // collective maximum is 127 - 120 = 7. Since 14 % 12 = 2 is less than 7 % 12 = 7, the
            // correct-root shift is 7 - (7 - 2) = 2. Each non-zero pitch that would pass 127
            // counts as out of range.
            if(transposeAmount > 0) {
                for(int i = 0; i < getTrack(ctn).getSize(); i++) {
                    if(getTrack(ctn).getNote(i).getPitch() > maxTranspose)
                        maxTranspose = getTrack(ctn).getNote(i).getPitch();
                    
                    if(getTrack(ctn).getNote(i).getPitch() > 0) {
                            if(getTrack(ctn).getNote(i).getPitch() + transposeAmount > 127)
                                outOfRangeNotes++;
                    }  
                    
                    collectiveMaximum = 127 - maxTranspose;
                    if((transposeAmount % 12) > (collectiveMaximum % 12))
                        correctRootCollectiveMaximum = (collectiveMaximum - 12) + (transposeAmount % 12 - collectiveMaximum % 12);
                    else if((transposeAmount % 12) < (collectiveMaximum % 12))
                        correctRootCollectiveMaximum = collectiveMaximum - (collectiveMaximum % 12 - transposeAmount % 12);
                    else correctRootCollectiveMaximum = collectiveMaximum;
                }
            } else {
                // Downward shift, starting from 127 and finding the lowest non-zero pitch. For
                // example, with lowest pitch 10 and amount -14, the collective maximum is 1 - 10 =
                // -9. Java's % keeps the sign, so -14 % 12 = -2 and -9 % 12 = -9. Since -2 > -9,
                // the correct-root shift is -9 - (-9 - -2) = -2.
                maxTranspose = 127;
                for(int i = 0; i < getTrack(ctn).getSize(); i++) {
                    if(getTrack(ctn).getNote(i).getPitch() > 0)
                        if(getTrack(ctn).getNote(i).getPitch() < maxTranspose)
                            maxTranspose = getTrack(ctn).getNote(i).getPitch();
                    
                    if(getTrack(ctn).getNote(i).getPitch() > 0) {
                            if(getTrack(ctn).getNote(i).getPitch() + transposeAmount < 1)
                                outOfRangeNotes++;
                    }
                }
                collectiveMaximum = -maxTranspose + 1;
                if((transposeAmount % 12) < (collectiveMaximum % 12))
                    correctRootCollectiveMaximum = (collectiveMaximum + 12) + (transposeAmount % 12 - collectiveMaximum % 12);
                else if((transposeAmount % 12) > (collectiveMaximum % 12))
                    correctRootCollectiveMaximum = collectiveMaximum - (collectiveMaximum % 12 - transposeAmount % 12);
                else correctRootCollectiveMaximum = collectiveMaximum;
            }
            // If any note would leave the range, the user chooses a method from the alert's
            // commands, whose labels show the computed shifts. Otherwise the whole track is
            // shifted at once.
            if(outOfRangeNotes > 0) {
                transposeAlert = new Alert("Error transpose", "", null, AlertType.INFO);
                transposeAlert.setString("Transposing track " + String.valueOf(ctn) + ". " + getTrack(ctn).getTrackName() +
                                " by " + txtNumber.getString() + " will cause " + String.valueOf(outOfRangeNotes) +
                                " + note" + (outOfRangeNotes > 1 ? "s" : "") + " to be out of range...  What would you like to do?");
                Command cancelCommand = new Command("Cancel", Command.OK, 0);
                Command collectiveMaximumCommand = new Command("Collective maximum " + String.valueOf(collectiveMaximum), Command.OK, 1);
                Command individualMaximumCommand = new Command("Individual maximum", Command.OK, 1);
                Command collectiveMaximumCorrectStartCommand = new Command("Correct root collective maximum " + String.valueOf(correctRootCollectiveMaximum), Command.OK, 1);

                transposeAlert.addCommand(cancelCommand);
                transposeAlert.addCommand(collectiveMaximumCommand);
                transposeAlert.addCommand(individualMaximumCommand);        
                transposeAlert.addCommand(collectiveMaximumCorrectStartCommand);
                transposeAlert.setCommandListener(this);
                Display.getDisplay(this).setCurrent(transposeAlert);
            } else {
                // all notes stay in range, transpose directly
                mh.pleaseWait.setString("Transposing track " + String.valueOf(ctn) + ". " + getTrack(ctn).getTrackName());
                // No note leaves the range, so every non-zero pitch gets the full amount. Pitch-0
                // entries, the kind added as rests, are left as they are.
                for(int i = 0; i < getTrack(ctn).getSize(); i++) {
                    if(getTrack(ctn).getNote(i).getPitch() > 0)
                        getTrack(ctn).getNote(i).setPitch((byte) (getTrack(ctn).getNote(i).getPitch() + transposeAmount));
                }
                Display.getDisplay(this).setCurrent(singleTrackMenu);
            }
        } else if(threadTask == 7) {
            int ctn = trackListMenu.getSelectedIndex() - 1;
            mh.pleaseWait.setString("Transposing track " + String.valueOf(ctn) + ". " + getTrack(ctn).getTrackName());
            Display.getDisplay(this).setCurrent(mh.pleaseWait);
            
            // Methods 1 and 2 add the same shift, computed by task 6, to every non-zero pitch.
            if(transposeMethod == 1) { // transposition with collective maximum
                for(int i = 0; i < getTrack(ctn).getSize(); i++) {
                    if(getTrack(ctn).getNote(i).getPitch() > 0)
                        getTrack(ctn).getNote(i).setPitch((byte) (getTrack(ctn).getNote(i).getPitch() + collectiveMaximum));
                }
            } else if(transposeMethod == 2) { // transposition with correct root collective maximum
                for(int i = 0; i < getTrack(ctn).getSize(); i++) {
                    if(getTrack(ctn).getNote(i).getPitch() > 0)
                        getTrack(ctn).getNote(i).setPitch((byte) (getTrack(ctn).getNote(i).getPitch() + correctRootCollectiveMaximum));
                }
            } else if(transposeMethod == 3) { // transposition with individual maxima
                // The individual method shifts each note by the full amount, then moves it by
                // whole octaves back into 1 to 127. For example, 120 + 14 = 134 becomes 122, and
                // 10 - 14 = -4 becomes 8.
                for(int i = 0; i < getTrack(ctn).getSize(); i++) {
                    int transposeAmount = Integer.parseInt(txtNumber.getString());
                    
                    if(transposeAmount > 0) {
                        if(getTrack(ctn).getNote(i).getPitch() > 0) {
                            int newVal = getTrack(ctn).getNote(i).getPitch() + transposeAmount;
                            while(newVal > 127) newVal -= 12;
                            
                            getTrack(ctn).getNote(i).setPitch((byte) newVal);
                        }
                    } else {
                        if(getTrack(ctn).getNote(i).getPitch() > 0) {
                            int newVal = getTrack(ctn).getNote(i).getPitch() + transposeAmount;
                            while(newVal < 1) newVal += 12;
                            
                            getTrack(ctn).getNote(i).setPitch((byte) newVal);
                        }
                    }
                }
            }
            Display.getDisplay(this).setCurrent(singleTrackMenu);
        }
    }
    
    /**
     * Puts "Play" back in the play/stop row, at the same index the toggle in commandAction uses.
     */
    public void removeStop() {
        scoreMenu.delete(playStopIndex);
        scoreMenu.insert(playStopIndex, "Play", null);
    }

    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditonal) {
    }
    
    public void showOptionsMenu() {
        Display.getDisplay(this).setCurrent(optionsMenu);
    }
    
    /**
     * Values for metaEventTask. They are compared only with each other, never with the SET_
     * values.
     */
    final static int ADD_META_EVENT = 0;
    final static int EDIT_META_EVENT = 1;
    
    /**
     * Values for metaEventMenuAction. Only their distinctness matters, as they are only compared
     * for equality.
     */
    final static int SET_TIME_SIGS = 88;
    final static int SET_KEY_SIGS = 89;
    final static int SET_TEMPO = 81;
}
