/*
 * Draws one track of a score as notes on a stave, and turns keypad presses into cursor moves and
 * edits of note duration, pitch, ties and selection. Position is held by two cursors: the first
 * drawn note (drawFromNote with its total delta time and bar and beat offsets) and the highlighted
 * note (index, total delta time and pixel distance from the first drawn note). The
 * update*Right/Left methods move the highlighted cursor, and updateDrawFromNote* scrolls the first
 * one so the highlight stays inside a pixel window. Time signature, key signature and bar position
 * are read from the score's tempo track, a shared cursor that callers move with setDeltaTime
 * before reading it. During playback startScrolling saves the view and starts run on its own
 * thread, which follows the player's media time and restores the saved view when playback ends;
 * changeTrack and gotoMarker pause that thread through pauseThread before they change the view.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public class ScoreDrawingCanvas extends Canvas implements Runnable {

	/**
	 * Score that is drawn and edited; it also supplies the tempo track, the key signature handler,
	 * the player and the colours and key codes from the options canvas.
	 */
	private Score theScore;
	/**
	 * Canvas size, read once in the constructor; all layout below is worked out from these two
	 * values.
	 */
	private int width; 
	private int height;
	/**
	 * Pixel unit for all drawing: staff lines are noteSize apart, a note head is noteSize wide and
	 * one staff step is half a noteSize. Copied from the options canvas when the canvas is built.
	 */
	public byte noteSize;
	/**
	 * Pixel size of the edit-duration indicator drawn near the top right corner.
	 */
	public byte durationIndicatorSize;
	/**
	 * Loop counter used by paint when it draws the five staff lines; paint's later beam counter is
	 * a local that hides it.
	 */
	private int i;
	/**
	 * Index of the track that is drawn and edited; key handlers and run change it.
	 */
	public int currentTrack = 0;	
	/**
	 * Track index saved by startScrolling and put back by run once playback ends.
	 */
	private int currentTrackBeforePlay = 0;
	/**
	 * Beat and bar length in ticks for the tempo track's current position, refreshed only by
	 * getCurrentTimeSig, so they describe wherever the tempo track was last placed.
	 */
	private int ticksPerBeat;
	private int ticksPerBar;
	/**
	 * Index of the first note paint draws; it is moved only in whole notes, so it always starts a
	 * note or a chord.
	 */
	private int drawFromNote = 0;
	/**
	 * Offsets in ticks of drawFromTotalDeltaTime inside its beat and its bar, read from the tempo
	 * track after each scroll.
	 */
	private int drawFromBeatTicks = 0;
	private int drawFromBarTicks = 0;
	private int ticksPerCrotchet;
	/**
	 * Absolute tick position of drawFromNote; paint places the tempo track here before it draws.
	 */
	private int drawFromTotalDeltaTime;
	/**
	 * Time signature at the first drawn position, captured by paint; insert mode 2 uses
	 * drawFromTicksPerBar as the bar limit when it shifts a note right.
	 */
	private int drawFromTicksPerBar;
	private int drawFromTicksPerBeat;
	/**
	 * Bar ticks of the first drawn position. paint subtracts it from the first bar advance so the
	 * tempo track lands on the next bar start: drawing from 480 ticks into a 1920 tick bar, the
	 * first bar line moves the track on by 1440.
	 */
	private int incrementFrom;
	/**
	 * Absolute tick position of the highlighted note; the status line, the edit keys and
	 * changeTrack all start from it.
	 */
	private int highlightedNoteTotalDeltaTime;
	/**
	 * Time signature and bar and beat offsets of the highlighted note, captured by paint when it
	 * reaches that note; the lengthen check in keyPressed bounds the new end by
	 * highlightedNoteTicksPerBar.
	 */
	private int highlightedNoteTicksPerBar;
	private int highlightedNoteTicksPerBeat;
	private int highlightedNoteBeatTicks;
	private int highlightedNoteBarTicks;
	/**
	 * Estimated pixels from drawFromNote to the highlighted note, built with the same spacing rule
	 * paint uses so scrolling matches what is on screen.
	 */
	private int highlightedNoteDistance = 0;
	/**
	 * Scroll threshold, three eighths of the width; a 176 pixel canvas gives (176/8)*3 = 66.
	 */
	private int maxPixelsToHighlightedNote;
	private Font mFont;			
	private TimeSigEvent timeSig;
	private KeySigEvent keySig;
	/**
	 * MIDI pitches, as Integer, treated as in key for the bar being drawn; paint adds a pitch
	 * after drawing a sharp or flat and removes one after a natural, so an accidental holds until
	 * the next bar line reloads the list.
	 */
	private Vector inKey;
	/**
	 * Index of the highlighted note in the current track.
	 */
	public int highlightedNote = 0;
	/**
	 * Duration in ticks that the select key gives the highlighted note and that insert modes use;
	 * keys 0 and 2 halve and double it with wrap-around.
	 */
	private int editNoteDuration;
	/**
	 * Edit mode cycled by keyCodes[8] through 0, 1 and 2: 0 moves the highlight, 1 inserts a new
	 * note, 2 shifts the highlighted note in steps of an eighth of a crotchet.
	 */
	private int insertMode;
	/**
	 * Tick offset of the note being placed in insert mode 2, counted from the relevant cursor;
	 * changing mode folds it into highlightedNoteTotalDeltaTime and clears it.
	 */
	private int insertDT;							
	/**
	 * Input state: shift makes moves jump by bar and pitch changes jump by octave; the select
	 * flags pick none, single or multi selection.
	 */
	public boolean shift;
	public boolean singleSelect;
	public boolean multiSelect;
	/**
	 * Name and octave of the highlighted note, or "R" for a rest, built during paint and printed
	 * on the status line.
	 */
	private String highlightedNoteName;
	/**
	 * Names indexed by pitch % 12; paint takes these when the key signature's sf is below zero and
	 * the next table otherwise.
	 */
	private String[] flatNoteNames = {"C ", "Db ", "D ", "Eb ", "E ", "F ", "Gb ", "G ",
												"Ab ", "A ", "Hb ", "H "};
	private String[] sharpNoteNames = {"C ", "C# ", "D ", "D# ", "E ", "F ", "F# ", "G ",
												"G# ", "A ", "A# ", "H "};
	/**
	 * Clef of the current track, copied from the track. Values 0, 1, 2 and 3 pick the stem and tie
	 * reference pitches 71, 50, 57 and 60; paint draws 2 and any other value as a C clef at
	 * different heights.
	 */
	public byte clef;
	/**
	 * Player for instrument setup and note samples; each use sets its public fields and then runs
	 * it on a new Thread.
	 */
	public NotePlayer np;
	/**
	 * Count of selected notes, kept up to date from the return values of the Note selection calls.
	 */
	public int numSelectedNotes;
	/**
	 * Anchor for multi-select; moving away from it selects notes, moving back toward it deselects
	 * them.
	 */
	private int startMultiSelectIndex;
	private int selectedNoteColour;
	private int unselectedNoteColour;
	private int highlightedNoteColour;
	
	/**
	 * View state saved by startScrolling and put back by run when playback ends.
	 */
	private int highlightedNoteBeforePlay = 0;
	private int drawFromNoteBeforePlay = 0;
	private int drawFromTotalDeltaTimeBeforePlay = 0;
	private int highlightedNoteDistanceBeforePlay = 0;
	private int highlightedNoteTotalDeltaTimeBeforePlay = 0;
	
	/**
	 * Written by the UI thread and the follow thread, so it is volatile.
	 */
	public volatile boolean playing;
	/**
	 * Job for run: 0 means follow playback; startScrolling sets it before starting the thread.
	 */
	private int threadTask = 0;
	/**
	 * Last media time read by run, shown on screen for reference.
	 */
	private long mediaTime = 0;
	/**
	 * Pause handshake state: 0 running, 1 pause asked for, 2 follow thread paused and waiting.
	 */
	private volatile byte pauseThread = 0;
	
	/**
	 * Note index run had reached on its last pass; the next pass adds spacing from here up to the
	 * new note.
	 */
	private int lastIterationHighlightedNote = 0;
	
	/**
	 * Index of the note paint is drawing; the accidental drawers read it to decide whether to
	 * switch colour.
	 */
	private int currentNote = 0;
	
	/**
	 * Also resets the edit duration to one crotchet, so a later halve or double starts from there.
	 */
	public void setTicksPerCrotchet(int tpc) {
		ticksPerCrotchet = tpc;
		editNoteDuration = tpc;
	}
	
	/**
	 * Reads size, font and options once; the canvas keeps this geometry afterwards.
	 */
	public ScoreDrawingCanvas(Score sc) {

		mFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
		incrementFrom = 0;
		theScore = sc;
		ticksPerCrotchet = theScore.getTicksPerCrotchet();
		width = getWidth();
		height = getHeight();
		// Integer division first: width 240 gives 30*3 = 90 pixels.
		maxPixelsToHighlightedNote = (width / 8) * 3;
		// Byte values copied now; later changes in the options canvas reach this canvas only if
		// these public fields are set again.
		noteSize = theScore.optionsCanvas.noteSize;
		durationIndicatorSize = theScore.optionsCanvas.durationIndicatorSize;
		drawFromTotalDeltaTime = 0;
		editNoteDuration = ticksPerCrotchet;
		insertMode = 0;
		insertDT = 0;
		shift = false;
		np = new NotePlayer();
		numSelectedNotes = 0;
		startMultiSelectIndex = 0;
		selectedNoteColour = 0x00FF00;	// green
		unselectedNoteColour = 0x000000;	// black
		highlightedNoteColour = 0x0000FF;
	}

	/**
	 * Moves the view to the start of the bar it begins in. The highlighted index is stepped back
	 * over notes until their delta times cover drawFromBarTicks; drawFromNote and
	 * highlightedNoteTotalDeltaTime are not changed here.
	 */
	public void gotoStartOfBar() {
		drawFromTotalDeltaTime -= drawFromBarTicks;
		// Example: drawFromBarTicks 720 with preceding notes of delta time 240 and 480 takes two
		// steps back and ends at 0.
		while (drawFromBarTicks > 0) {
			highlightedNote--;
			drawFromBarTicks -= theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();
		}
		// The tempo track is parked at the new bar start so the next paint reads this bar's
		// signatures.
		theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);
		drawFromBeatTicks = 0;
		repaint();
	}
	
	/**
	 * Shows another track at the same musical time: both cursors are reset to time zero and the
	 * highlight is walked forward until it reaches the old highlighted time.
	 */
	public void changeTrack(int trackNum) {
		System.out.println("in change track...");
		
		// If playing, the follow thread is paused through the pauseThread handshake before the
		// view state is rebuilt; a follow thread that has ended playing does not answer.
		if (playing == true) {
			System.out.println("playing == true");
			// Asks the follow thread to pause, then spins until it answers 2 or playback ends; the
			// view is rebuilt only after that.
			pauseThread = 1;
			System.out.println("waiting for pauseThread to be 2");
			while (pauseThread != 2 && playing) {}
			System.out.println("pausethread is 2...");
		}		
		
		// From here on the follow thread must not move the cursors, which the handshake above
		// guarantees while playing.
		currentTrack = trackNum;
		drawFromTotalDeltaTime = 0;
		highlightedNoteDistance = 0;
		highlightedNote = 0;
		drawFromNote = 0;
		int currentDt = 0;	
		// The target time is kept before the field is zeroed, because updateHighlightedNoteRight
		// adds to the field during the walk.
		int gotoHighlightedNoteTotalDeltaTime = highlightedNoteTotalDeltaTime;
		highlightedNoteTotalDeltaTime = 0;
		highlightedNote = 0;
		
		// Each step adds the note's delta time, so the walk stops at the first note at or after
		// the target; with target 960 and notes of 480, 240 and 480 it stops at index 3, time
		// 1200.
		while (currentDt < gotoHighlightedNoteTotalDeltaTime) {
			updateHighlightedNoteRight(theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime());
			currentDt += theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();
			highlightedNote++;			
			// When the walk reaches the end of the track, 50 rests of half a crotchet (pitch 0,
			// velocity 70) are appended so the walk can keep going.
			if (highlightedNote == theScore.getTrack(currentTrack).getSize()) {
				System.out.println("in sdc.changeTrack, highlightedNote==track.size so adding more rests...");
				for (int i=0; i<50; i++) {
					theScore.getTrack(currentTrack).addNote(new Note((byte)0, (byte)70,useful.theScore.getTicksPerCrotchet()/2, useful.theScore.getTicksPerCrotchet()/2)); 
				}				
			}
			
		}		
		
		// Makes run's catch-up loop start from the new index rather than from the old track's
		// index.
		lastIterationHighlightedNote = highlightedNote;
		// Scrolls so the highlight is back inside the pixel window after the long walk.
		updateDrawFromNoteRight();
		
		clef = (theScore.getTrack(currentTrack).getClef());
		repaint();
		
		// threadTask 1 tells the note player to apply the new channel and instrument; it runs on
		// its own thread so the key handler does not wait on it.
		np.channel = theScore.getTrack(currentTrack).getChannel();
		np.instrument = theScore.getTrack(currentTrack).getInstrument();
		np.threadTask = 1;
		Thread npSetInstrumentThread = new Thread(np);
		npSetInstrumentThread.start();
		
		numSelectedNotes = theScore.getTrack(currentTrack).getNumSelectedNotes();
		// The multi-select anchor moves with the highlight so selection starts from the new
		// position.
		startMultiSelectIndex = highlightedNote;
		
		// Releases the follow thread, which is spinning while pauseThread is 2.
		pauseThread = 0;
	}
	
	/**
	 * Resets both cursors and the tempo track to time zero and sets up the note player for the
	 * current track; it does not repaint.
	 */
	public void gotoStart() {
		drawFromTotalDeltaTime = 0;
		highlightedNoteTotalDeltaTime = 0;
		drawFromBarTicks = 0;
		drawFromBeatTicks = 0;
		theScore.tempoTrack.setDeltaTime(0);
		drawFromBeatTicks = 0;
		highlightedNote = 0;
		drawFromNote = 0;
		incrementFrom = 0;
		// Refreshes ticksPerBeat and ticksPerBar for time zero, now that the tempo track is there.
		getCurrentTimeSig();
		clef = (theScore.getTrack(currentTrack).getClef());
		np.channel = theScore.getTrack(currentTrack).getChannel();
		np.instrument = theScore.getTrack(currentTrack).getInstrument();
		np.threadTask = 1;
		Thread npSetInstrumentThread = new Thread(np);
		npSetInstrumentThread.start();
		numSelectedNotes = theScore.getTrack(currentTrack).getNumSelectedNotes();
		startMultiSelectIndex = 0;
	}
	
	/**
	 * Repaints from drawFromNote. The tempo track is moved to drawFromTotalDeltaTime first, so
	 * each time-signature and key-signature query below answers for the first drawn position. It
	 * is then stepped forward one bar at a time as bar lines are drawn. The follow thread moves the
	 * same tempo track, so it and paint take turns on this canvas.
	 */
	public synchronized void paint(Graphics g) {

		
		// Draws the background, the stave, then notes beat by beat until the track ends or the
		// next note would fall off the right edge, then the status text.
		System.out.println("at start of paint...");
		int incrementFrom = this.incrementFrom;	// kept for the next paint, which starts at the same place
		
		theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime); 
		getCurrentTimeSig();	
		// Tie starts are recorded afresh during each paint, so a backward tie can only link to a
		// start drawn earlier in the same paint.
		theScore.getTrack(currentTrack).clearTiedNotes();
		// currentNote is a field so drawSharp, drawNatural and drawFlat can check whether the note
		// they decorate is highlighted or selected.
		currentNote = drawFromNote;
		
		 
		g.setColor(theScore.optionsCanvas.colourBackground[0], theScore.optionsCanvas.colourBackground[1], 
				theScore.optionsCanvas.colourBackground[2]);							// set to background colour
		g.fillRect(0,0,width,height);											// fill background

		g.setColor(theScore.optionsCanvas.colourStave[0], theScore.optionsCanvas.colourStave[1], 
				theScore.optionsCanvas.colourStave[2]);			// set to stave colour				
		g.setFont(mFont);														// setup font
		
		
		// Top staff line sits 30 percent down, using integer division: height 208 gives
		// (208/100)*30 = 60, plus two noteSize of headroom.
		int y = ((height/100)*30);
		y += (noteSize*2); 

		// Five lines noteSize apart; the stave spans top+2n to top+6n, where top is the 30 percent
		// line and n is noteSize.
		for (i=0; i<=4; i++) {													// draw 5 staff lines
			g.drawLine(0, y, width, y);											// draw a line
			y+=noteSize;														// move down to next line
		}
		
		y+=noteSize;

		getCurrentTimeSig();
		
		// and keep a record of midi notes in the key (flats & sharps etc) (useful for when drawing accidentals)
	
		inKey = theScore.keySigHandler.getInKey();

		// Left margin in pixels; every drawer below returns or advances this x.
		int currentXPosition = 15;	
		
		// to draw beams, the following vars are used:
		int [] beamedNotesBeams = new int[16];								// number of beams/tails per note
		// Beam state for one beat: per beamed note its beam count, x and y; 16 slots bound how
		// many notes shorter than a crotchet one beat may hold.
		int [] beamedNotesXPos = new int[16];								// x position per note
		int [] beamedNotesYPos = new int[16];								// y position per note
		// Sum over beamed notes of (reference pitch - pitch); zero or more means the notes sit
		// mostly at or below the middle, so stems and beams go up.
		int beamedNotesPitches = 0;									   	// total pitch offsets: +ve for top tail, -ve for bottom tail
		int currentBeatTicks = theScore.tempoTrack.getBeatTicks();      
		int i;
		// Staff step of each semitone above C, seven steps per octave; black keys map to the step
		// below (1 to 0, 6 to 3), so by default they are spelled as sharps.
		int [] scaleLines = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};			// scale line of each semitone in the octave
		int maxY = 0;
		int minY = 1000;
		// Bar and beat counters start from the tempo track's position, so a view that begins
		// mid-bar draws its next bar line at the right place.
		int currentBarTicks = theScore.tempoTrack.getBarTicks();
		
		// OK, now go through and draw all the notes
		y = (height/100)*30;			// y co-ord of top line
		// y is reset to the top line here; the drawers below measure from it.
		y += (noteSize * 2);

		// get the keysig and timesig...
		getCurrentTimeSig();
		// Signatures at the first drawn position are kept before bar lines move the tempo track
		// on.
		drawFromTicksPerBar = ticksPerBar;
		drawFromTicksPerBeat = ticksPerBeat;
		keySig = theScore.tempoTrack.getCurrentKeySig();
		
		// Clef, key and time signatures are drawn in front only at the very start of the piece; a
		// scrolled view starts with a bar line instead.
		if (drawFromTotalDeltaTime == 0) {
			// draw the first clef and timesig and keysigs as this is the beginning
			if (clef == 0) {
				currentXPosition = drawTrebleClef(g, currentXPosition, y);
			}
			else if (clef == 1) {
				currentXPosition = drawBassClef(g, currentXPosition, y);						
			}
			else if (clef == 2) {
				currentXPosition = drawCClef(g, currentXPosition, y);					
			}
			else {
				currentXPosition = drawCClef(g, currentXPosition, y-noteSize);					
			}
			// now the key and timesigs..
			theScore.tempoTrack.hasKeySigChanged();
			// The key signature is drawn two noteSize below the top line reference, the position
			// drawKeySig measures its steps from.
			currentXPosition = drawKeySig(g, currentXPosition, y+(noteSize*2));
			
			// The result is not used here; the time signature is drawn unconditionally at time
			// zero.
			theScore.tempoTrack.hasTimeSigChanged();
			drawTimeSig(g, currentXPosition, y);
				
			currentXPosition+=noteSize;							
		}
				
		// One pass per beat group: the inner loop fills a beat, then its beams are drawn. The
		// extra two noteSize lets a note start just past the edge.
		while (currentNote < theScore.getTrack(currentTrack).getSize() && currentXPosition < (width+noteSize*2) ) {
			// OK, at this point we have a fresh beat to draw into
			// so reset all beam handling
			beamedNotesBeams = new int[16];		// up to 16 beamed notes in a beat 
			// Fresh beam arrays each beat so notes from a previous beat are never beamed to this
			// one.
			beamedNotesXPos = new int[16];
			beamedNotesYPos = new int[16];
			beamedNotesPitches = 0;							
			
			// Ticks carried over from a note longer than the beat are kept as the remainder: with
			// 480 ticks per beat, a 720 tick note leaves 240.
			currentBeatTicks %= ticksPerBeat;
			// i now counts beamed notes in this beat.
			i = 0;
			maxY = 0;
			minY = 1000;
			
			// at the start of a bar draw the bar line, and the key sig and time sig if they changed
			if (currentBarTicks >= ticksPerBar || (currentNote == drawFromNote && currentBarTicks == 0)) {
				// Reached when the bar counter has filled a bar, or for the first drawn note when
				// it falls exactly on a bar start.
				System.out.println("currentBar ticks = "+currentBarTicks+" and currentNote = "+currentNote+" ... going to draw key sig and time sig");
				y = (height/100)*30;
				y += (noteSize*2);
				// The bar line spans the stave from top line to bottom line.
				g.drawLine(currentXPosition, y, currentXPosition, y+(noteSize*4));		// bar line
				// The counter restarts at zero, not at the overflow, so any overshoot past the bar
				// is dropped here.
				currentBarTicks = 0;
				
				// The first drawn bar line does not advance the tempo track, which already sits at
				// the first drawn position.
				if (currentNote != drawFromNote)  {
					// Moves the tempo track to the bar start so the signature checks below see
					// this bar; incrementFrom is non-zero only for the first advance.
					theScore.tempoTrack.incrementDeltaTime(ticksPerBar - incrementFrom);				
					incrementFrom = 0;
				}			
				
				// A key change gets a second, thin bar line a quarter noteSize later before the
				// new key signature.
				if (theScore.tempoTrack.hasKeySigChanged() == true) {
					g.drawLine((int)(currentXPosition + (noteSize*0.25)), y, (int)(currentXPosition + (noteSize*0.25)), y+(noteSize*4));
					keySig = theScore.tempoTrack.getCurrentKeySig();
					currentXPosition = drawKeySig(g, currentXPosition+(noteSize*2), y+(noteSize*2));
				}
				
				// Reloaded at each bar line, so accidentals from the previous bar stop applying.
				inKey = theScore.keySigHandler.getInKey();
				
				// A new time signature also updates ticksPerBeat and ticksPerBar for the rest of
				// this paint.
				if (theScore.tempoTrack.hasTimeSigChanged() == true) {
					getCurrentTimeSig();

					currentXPosition += noteSize / 2;
					drawTimeSig(g, currentXPosition+noteSize, y);
					currentXPosition += noteSize*2;
				}				
				currentXPosition += noteSize;
			}			

			// Fills one beat; the loop also stops at the end of the track, and the break further
			// down ends it early after a rest or a long note.
			while (currentBeatTicks < ticksPerBeat && currentNote < theScore.getTrack(currentTrack).getSize()) {
			
				// Colour is chosen below; highlighted beats selected, which beats the normal note
				// colour.
				Note n = theScore.getTrack(currentTrack).getNote(currentNote);
				
				// now set the colour
				if (n.selected) {
					g.setColor(theScore.optionsCanvas.colourSelectedNotes[0], 
							   theScore.optionsCanvas.colourSelectedNotes[1], 
							   theScore.optionsCanvas.colourSelectedNotes[2]);			// set to selected colour
				}
				else {
					g.setColor(theScore.optionsCanvas.colourNotes[0], 
							   theScore.optionsCanvas.colourNotes[1], 
							   theScore.optionsCanvas.colourNotes[2]);			// set to note colour
				}
				
				// if current note is the highlighted note them set the vars to this note
				if (currentNote == highlightedNote) {
					// Saves the highlighted note's bar context for keyPressed, which uses it to
					// keep edits inside the bar.
					System.out.println("currentNote = highlightedNote...");
					highlightedNoteTicksPerBar = ticksPerBar;
					highlightedNoteTicksPerBeat = ticksPerBeat;
					highlightedNoteBarTicks = currentBarTicks;
					highlightedNoteBeatTicks = currentBeatTicks;
					highlightedNoteName = null;
					g.setColor(theScore.optionsCanvas.colourHighlightedNote[0], 
							   theScore.optionsCanvas.colourHighlightedNote[1], 
							   theScore.optionsCanvas.colourHighlightedNote[2]);
					// highlightedNoteName
					if (n.getPitch() > 0) {
						// Key signatures with sf at or above zero use sharp names, flat keys use
						// flat names.
						if (keySig.getSf() >= 0) {
						highlightedNoteName = sharpNoteNames[n.getPitch()%12];
						}
						else {
						highlightedNoteName = flatNoteNames[n.getPitch()%12];					
						}
						
						// Appends the octave as pitch / 12: pitch 61 in a sharp key gives "C# 5".
						highlightedNoteName = highlightedNoteName + (n.getPitch()/12);
					}
					else {
						// Pitch 0 marks a rest in this score.
						highlightedNoteName = "R";	// rest
					}
					
					System.out.println("just set hln = "+highlightedNoteName);
				}
				else if (n.selected) {
					g.setColor(theScore.optionsCanvas.colourSelectedNotes[0], 
							   theScore.optionsCanvas.colourSelectedNotes[1], 
							   theScore.optionsCanvas.colourSelectedNotes[2]);
				}	
				else {
					g.setColor(theScore.optionsCanvas.colourNotes[0], 
							   theScore.optionsCanvas.colourNotes[1], 
							   theScore.optionsCanvas.colourNotes[2]);
				}
				
				
				// Working copy; dot removal below shrinks it to the undotted length used to pick
				// the glyph.
				int duration = n.getDuration();
				int yPos;						// y position of the note
			
				y = ((height/100)*30);			// y co-ord of top line
				yPos = y;


				// Rest branch: glyphs are chosen by exact duration, so a duration that matches
				// none of them is not drawn, though it still takes up space.
				if (n.getPitch() == 0) {									// REST
					if (duration < ticksPerCrotchet) {						// if shorter than a crotch.
						// A value shorter than a crotchet that does not divide it is treated as
						// dotted: with 480 per crotchet, 360 gives 480 % 360 = 120, so a dot is
						// drawn and 360/3*2 = 240 picks the quaver glyph.
						if (ticksPerCrotchet%duration != 0) {				//     and not a factor of a crotch.
							drawDot(g, currentXPosition, y+(int)(noteSize*3.5));	// then draw a dot ... so dotted.
							duration /= 3;									// take the dot off the duration
							duration *= 2;
						}
					}
					else if (duration > ticksPerCrotchet) {				// if longer than a crotchet
						// Longer values are tested against a whole note: 720 gives 1920 % 720 =
						// 480, so it is dotted and becomes 480; 960 divides 1920 and stays a
						// minim.
						if ((ticksPerCrotchet*4)%duration != 0) {
							drawDot(g, currentXPosition, y+(int)(noteSize*3.5));		// then draw a dot.
							duration /= 3;    
							duration *= 2;									// take the dot off the duration
						}				
					}
					// A full bar rest uses the whole-rest block even when the bar is not four
					// crotchets long.
					if (duration == ticksPerCrotchet*4 || duration == ticksPerBar) {
						yPos+=3*noteSize;
						g.fillRect(currentXPosition, yPos, noteSize, noteSize/2);								// REST 4/4
					}										
					else if (duration == ticksPerCrotchet) {					// REST crotch
						y += (int)(noteSize*2.5);

						g.drawLine(currentXPosition, y, currentXPosition + noteSize, y + (int)(noteSize*0.5));
						g.drawLine(currentXPosition + noteSize, y + (int)(noteSize*0.5), currentXPosition, y + noteSize);
						g.drawLine(currentXPosition, y + noteSize, currentXPosition + noteSize, y + (noteSize*2));
						g.drawArc(currentXPosition, y + (noteSize*2), noteSize*2, noteSize, 90, 120);	
					}				
					else if (duration == ticksPerCrotchet/2) {					// REST quaver
						y += (int)(noteSize*3.5);

						g.drawLine(currentXPosition + noteSize, y, currentXPosition, y + (int)(noteSize*1.5));
						g.drawArc(currentXPosition, y - (int)(0.5*noteSize), noteSize, noteSize, 0, -180);			
					}
					else if (duration == ticksPerCrotchet/4) {					// REST semiquaver
						y += (int)(noteSize*3.5);
					
						g.drawLine(currentXPosition + noteSize, y, currentXPosition, y + noteSize*2);
						g.drawArc(currentXPosition, y - (int)(0.5*noteSize), noteSize, noteSize, 0, -180);
						g.drawArc(currentXPosition - (int)(0.25*noteSize), y, noteSize, noteSize, 0, -180);
					}	
					else if (duration == ticksPerCrotchet/8) {					// REST demisemiquaver
						y += (int)(noteSize*3.0);
					
						g.drawLine(currentXPosition + noteSize, y, currentXPosition, y + (int)(noteSize*2.5));
						g.drawArc(currentXPosition, y - (int)(0.5*noteSize), noteSize, noteSize, 0, -180);
						g.drawArc(currentXPosition - (int)(0.20*noteSize), y, noteSize, noteSize, 0, -180);
						g.drawArc(currentXPosition - (int)(0.40*noteSize), y + (int)(0.5* noteSize), noteSize, noteSize, 0, -180);
					}	
					else if (duration == ticksPerCrotchet/16) {					// REST hemidemisemiquaver
						y += (int)(noteSize*3.0);					
				
						// draw the REST
						g.drawLine(currentXPosition + noteSize, y, currentXPosition, y + (int)(noteSize*2.5));
						g.drawArc(currentXPosition, y - (int)(0.5*noteSize), noteSize, noteSize, 0, -180);
						g.drawArc(currentXPosition - (int)(0.20*noteSize), y, noteSize, noteSize, 0, -180);
						g.drawArc(currentXPosition - (int)(0.40*noteSize), y + (int)(0.5* noteSize), noteSize, noteSize, 0, -180);
						g.drawArc(currentXPosition - (int)(0.60*noteSize), y + noteSize, noteSize, noteSize, 0, -180);
					}
					else {
						// Minim rest: a block on the middle line, lower than the whole-rest block.
						if (duration == ticksPerCrotchet*2) {				// REST minim
							y += (int)(noteSize*3.5);
							g.fillRect(currentXPosition, y, noteSize, noteSize/2);								// REST 2/2
						}					
					}					
				}
				else {
					// first work out how high up the staff the note goes
					yPos=(int)(yPos + (noteSize * 24.5));							// y position of pitch 0
					
					// Note branch: yPos so far is top plus 24.5 noteSize, the head position for
					// pitch 0 in the treble clef; each octave in the loop raises it 3.5 noteSize
					// (seven steps).
					int calcPitch = n.getPitch();

					// Example, treble clef, pitch 71: five octaves give 24.5 - 17.5 = 7 noteSize,
					// scaleLines[11] = 6 removes 3 more and the half-step centring 0.5, leaving
					// 3.5, so the head is centred on the middle line at top+4n.
					while (calcPitch >= 12) {
						calcPitch -= 12;
						yPos -= (int)(3.5*noteSize);
					}
					// calcPitch is now the semitone within the octave, 0 to 11, which the
					// accidental checks below also use.
					yPos -= (int)(scaleLines[calcPitch] * noteSize * 0.5);
					yPos = (int)(yPos - (0.5 * noteSize));
					
				
				
					// Other clefs raise the head by a fixed amount: in the bass clef pitch 50
					// gives 24.5 - 14 - 0.5 - 0.5 = 9.5, then 6 less = 3.5, the middle line.
					if (clef != 0) {											// if not treble clef (ie alto,tenor or bass)
						// move the note up to fit the clef
						if (clef == 1) {										// if bass clef
							yPos -= (6*noteSize);												
						}
						else if (clef == 2) {
							yPos -= (3*noteSize);												
						}
						else {
							yPos -= (4*noteSize);												
						}
					}	
					
					// now work out if have key sigs working...
					if (inKey.contains(new Integer(n.getPitch())) == false) {			// if this note isn't in key...
						// Out-of-key note in a sharp key (sf at or above zero): either a natural
						// is drawn, when the semitone above is in key, or a sharp is drawn and the
						// pitch is added to inKey so repeats in the bar get no second sharp.
						if (theScore.tempoTrack.getCurrentKeySig().getSf() >= 0) {
							// This condition picks the natural path from the key's sf and pitch
							// class and the key signature handler's sharps list; the else branch
							// draws a sharp.
							if ((theScore.tempoTrack.getCurrentKeySig().getSf() != 7) && 
								 !((theScore.tempoTrack.getCurrentKeySig().getSf() == 6) && 
								   (n.getPitch()%12 != 0)) && 
								 ((n.getPitch()%12 == 5) || (n.getPitch()%12 == 0)) ||
								 (theScore.keySigHandler.sharps.contains(new Integer(calcPitch)) != true)) {
							
								// The note lowers a sharpened degree, so a natural is drawn and
								// pitch+1 leaves inKey; later notes at pitch+1 in this bar will
								// then show their sharp again.
								if (inKey.contains(new Integer(n.getPitch()+1)) == true) {
									drawNatural(g, currentXPosition, yPos);				// draw a natural				
									inKey.removeElement(new Integer(n.getPitch()+1));	// no longer in key...
								}
							}
							else {
								// In keys with sf 7, pitch classes 5 and 0, and with sf 6, pitch
								// class 5, are spelled as sharps of the note below, so the head
								// moves down one staff step.
								if ((((theScore.tempoTrack.getCurrentKeySig().getSf() == 7) && ((n.getPitch()%12 == 5) ||
									(n.getPitch()%12 == 0)))) ||
									((((theScore.tempoTrack.getCurrentKeySig().getSf() == 6)) && (n.getPitch()%12 == 5)))) {
									yPos += (int)(noteSize * 0.5);
								}
 								// Drawn at the head's y, to the left of the head.
 								drawSharp(g, currentXPosition, yPos);
								// Further notes of this pitch in the bar are now treated as in key
								// and get no sign.
								inKey.addElement(new Integer(n.getPitch()));
							}
						}										
						else {								// SF < 0
						
						// check for fls...
							if ((theScore.tempoTrack.getCurrentKeySig().getSf() != -7) &&
								 !((theScore.tempoTrack.getCurrentKeySig().getSf() == -6) &&
								   (n.getPitch()%12 != 4)) &&
								 ((n.getPitch()%12 == 11) || (n.getPitch()%12 == 4)) ||
								   (theScore.keySigHandler.flats.contains(new Integer(calcPitch)) != true)) {
							
								// Flat key counterpart: when the semitone below is in key this
								// note raises a flattened degree, so a natural is drawn and
								// pitch-1 leaves inKey.
								if (inKey.contains(new Integer(n.getPitch()-1)) == true) {
									drawNatural(g, currentXPosition, yPos);				// draw a natural				
									inKey.removeElement(new Integer(n.getPitch()-1));
								}																			
							}									
							else {
								// Flats are spelled on the note above: pitch 70 maps to step 5
								// through scaleLines, and moving up half a noteSize puts it on
								// step 6.
								yPos -= (int)(noteSize * 0.5);

								drawFlat(g, currentXPosition, yPos);
								// Later notes of this pitch in the bar get no second flat.
								inKey.addElement(new Integer(n.getPitch()));
							}								
						}						
					}	
					else {
						// if the current key sig is for fls and the pitch is an fl shift down
						if (theScore.tempoTrack.getCurrentKeySig().getSf() < 0) {
							// In-key notes still need flat spelling in flat keys: a pitch class in
							// the handler's flats list moves up one step, with no sign drawn.
							if ((theScore.keySigHandler.flats.contains(new Integer(calcPitch)) == true)) {
								yPos -= (int)(noteSize * 0.5);
							}
						}
						else {
							// The same E# and B# style spelling as above, for notes the key
							// already sharpens.
							if (((theScore.tempoTrack.getCurrentKeySig().getSf() == 7) && ((n.getPitch()%12 == 5) ||
								(n.getPitch()%12 == 0)) || ((((theScore.tempoTrack.getCurrentKeySig().getSf() == 6)) && (n.getPitch()%12 == 5))))) 							{
								yPos += (int)(noteSize * 0.5);			
							}						
						}
					
					}
					
					// Notes shorter than a crotchet are collected for beaming; they get a head and
					// ledger lines now and stems and beams after the beat is complete.
					if (duration < ticksPerCrotchet) {							// if shorter than a crotch.
						if (ticksPerCrotchet%duration != 0) {					//     and not a factor of a crotch.
							drawDot(g, currentXPosition, yPos);					// then draw a dot ... so dotted.
							duration /= 3;										// take the dot off the duration
							duration *= 2;
						}
						
						// Slot i of the beam arrays holds this note; minY and maxY track the
						// highest and lowest head in the beat for the beam line.
						beamedNotesXPos[i] = currentXPosition; 					// quaver or smaller so deal with beams later...
						beamedNotesYPos[i] = yPos;
							
						if (yPos < minY) {
							minY = yPos;
						}
						if (yPos > maxY) {
							maxY = yPos;
						}
							
							
						// Reference pitches match drawStem's, so beamed and single stems pick the
						// same side for the same pitch.
						if (clef == 0) {													// treble
							beamedNotesPitches = beamedNotesPitches + (71 - n.getPitch());
						}
						else if (clef == 1) {									// bass
							beamedNotesPitches = beamedNotesPitches + (50 - n.getPitch());
						}
						else if (clef == 2) {									// alto
							beamedNotesPitches = beamedNotesPitches + (57 - n.getPitch());
						}	
						else {
							beamedNotesPitches = beamedNotesPitches + (60 - n.getPitch());
						}
							
						//NOTE HEAD
						g.fillArc(currentXPosition, yPos, noteSize, noteSize, 0, 360);
						// Ledger lines are drawn here because no stem call follows for beamed
						// notes.
						drawLedgerLines(g, currentXPosition, yPos);
							
						// record the number of beams required
						if (duration == ticksPerCrotchet/2)	{					// quaver		*beams=1
							// Beam count by exact value; a length that matches none keeps 0, which
							// the beam passes skip.
							beamedNotesBeams[i] = 1;
						}
						else if (duration == ticksPerCrotchet/4) {				// semiquaver	*beams=2
							beamedNotesBeams[i] = 2;
						}
						else if (duration == ticksPerCrotchet/8) {				// demisemiquaver	*beams=3
							beamedNotesBeams[i] = 3;
						}
						else if (duration == ticksPerCrotchet/16) {	
							beamedNotesBeams[i] = 4;
						}
						
						// After the inner loop, i is the number of beamed notes in the beat.
						i++;
					}
					else {
						// Crotchet and longer notes: dot test as for rests, then head style by
						// value. A semibreve gets no stem, so it calls drawLedgerLines itself.
						if ((ticksPerCrotchet*4)%duration != 0) {					// dotted
							drawDot(g, currentXPosition, yPos);				    // then draw a dot.
							duration /= 3;    
							duration *= 2;									    // take the dot off the duration
						}
						
						// Filled head with a stem; drawStem also draws ledger lines.
						if (duration == ticksPerCrotchet)	{						// CROTCH.
							g.fillArc(currentXPosition, yPos, noteSize, noteSize, 0, 360);
							drawStem(g, currentXPosition, yPos, n.getPitch());					// draw stem (on correct side!)
						}
						else if (duration == ticksPerCrotchet*2) {				// MINIM		        
							g.drawArc(currentXPosition, yPos, noteSize, noteSize, 0, 360);					
							drawStem(g, currentXPosition, yPos, n.getPitch());					// draw stem (on correct side!)
						}
						else if (duration == ticksPerCrotchet*4) {				// SEMIBREVE
							// Whole note: open head, no stem.
							g.drawArc(currentXPosition, yPos, noteSize, noteSize, 0, 360);
							drawLedgerLines(g, currentXPosition, yPos);
						}					
					}
						
						
					//TIED NOTES:
						
					if (n.getTieBackwards() == true) {
						// Finds the matching tie start recorded earlier in this paint by pitch;
						// the arc runs from that x to the middle of this head, above the notes
						// when the pitch is at or above the clef reference, below otherwise.
						TiedNote tempTiedNote = theScore.getTrack(currentTrack).findTiedNote(n.getPitch());
						
						// Same pitch thresholds as drawStem and the beam direction sum, so ties
						// sit on the side away from the stems.
						if ((clef == 0 && n.getPitch() >= 71) ||
							(clef == 1 && n.getPitch() >= 50) ||
							(clef == 2 && n.getPitch() >= 57) ||
							(clef == 3 && n.getPitch() >= 60)) {
						// tie drawn above the notes
							g.drawArc(tempTiedNote.getX(), yPos - (int)(0.5*noteSize), (currentXPosition+(int)(0.5*noteSize)) - tempTiedNote.getX(), noteSize, 180, -180);
						}
						else {
						// tie drawn below the notes
							g.drawArc(tempTiedNote.getX(), yPos + (int)(0.5*noteSize), (currentXPosition+(int)(0.5*noteSize)) - tempTiedNote.getX(), noteSize, 180, 180);
						}
					}			
					// Records where a tie leaving this note starts, for the backward tie of a
					// later note.
					if (n.getTieForwards() == true) {
						// Tie start x is the middle of the head.
						TiedNote tn = new TiedNote(currentXPosition+(int)(0.5*noteSize), yPos, n.getPitch());
						theScore.getTrack(currentTrack).addTiedNote(tn);				
					}				
				} // END of drawing out NOTE ...
			
				//ADVANCE POSITION INDICATORS 
				int smallNote = ticksPerCrotchet/32;										
				// Spacing rule shared with updateHighlightedNoteRight/Left and
				// updateDrawFromNoteRight/Left: 1.25 noteSize plus a quarter noteSize for each
				// doubling above a 32nd of a crotchet.
				int deltaTime = n.getDeltaTime();
				
				// A delta time of zero means the next note sounds at the same time, as in a chord,
				// so it is drawn at the same x.
				if (deltaTime > 0) {								//if two notes following at same time (eg chord, dont want a space!)
					currentXPosition += (int)(noteSize*1.25);		//   ... leave some space after the note head
				}

				// With 480 ticks per crotchet, smallNote starts at 15 and a delta time of 480
				// takes five doublings: noteSize 8 gives 10 + 5*2 = 20 pixels.
				while (smallNote < deltaTime) {		// for each doubling of length above a 1/32 note
					currentXPosition += (noteSize/4);				// leave a little space out to the right here
					smallNote*=2;		// double and check again if less than
				}
				
				// Counters move by delta time, the gap to the next note, not by duration.
				currentBeatTicks += n.getDeltaTime();											
				currentBarTicks += n.getDeltaTime();
				currentNote++;

				// A rest, or a crotchet-or-longer note that is not part of a chord, closes the
				// beat group so it is never beamed with what follows.
				if (n.getPitch() == 0 || (n.getDuration() >= ticksPerCrotchet && n.getDeltaTime() > 0)) {
					break;
				}	
			}	
				
			// draw the beam
			i--;
			// From here i is decremented to the index of the last beamed note: 0 means one note,
			// which gets a single tail; -1 means none. Two or more are beamed together.
			int c=0;
			// Two or more beamed notes: stems up or down by the sign of beamedNotesPitches, then
			// horizontal beam lines in passes.
			if (i >= 1) {
				
				int lineY=0;
				// Stems up: they end two noteSize plus 2 pixels above the highest head, and beam
				// passes then move down toward the heads.
				if (beamedNotesPitches >= 0) {
					// *FIRST* draw vertical lines from after the tail of the upper most note, and work out beams
					lineY = minY - (2*noteSize) - 2;
					
					// When the first and last beamed notes share an x, they all form one chord:
					// one stem and one tail set using the smallest beam count.
					int minTails;
					
					// If they all line up one below the other do it differently
					if (beamedNotesXPos[0] == beamedNotesXPos[i]) {
						// 100 is a start value larger than any beam count set above.
						minTails = 100;
						for (c=0; c<=i; c++) {
							if (beamedNotesBeams[c] < minTails) {
								minTails = beamedNotesBeams[c];
							}
						}
						// pitch argument 1 makes drawSingleTail draw upward.
						drawSingleTail(g, beamedNotesXPos[0], minY, 1, minTails);
						g.drawLine(beamedNotesXPos[0]+noteSize, maxY + (int)(0.5*noteSize), beamedNotesXPos[0]+noteSize, lineY);						
					}
					else {
						// One stem per note, each reaching lineY so the beam joins them.
						for (c=0; c<=i; c++) {					
	
							// draw the vertical line
							g.drawLine(beamedNotesXPos[c]+noteSize, beamedNotesYPos[c] + (int)(0.5*noteSize), beamedNotesXPos[c]+noteSize, lineY);
						}
					
						// Each pass draws one beam level: each run of notes with beams left gets
						// one line, their counts drop by one, and lineY moves half a noteSize. A
						// pass that finds no run ends the loop.
						boolean changed = true;
					
						// Example with counts [1, 2]: pass one joins both notes and leaves [0, 1];
						// pass two finds only the last note and draws a short stub back toward it;
						// pass three finds nothing.
						while (changed) {
							c=0;
						
							changed = false;
						
							// Scans the beat left to right for runs of notes that still need a
							// beam at this level.
							while (c < i) {

								// skip off past any non-important bits at the beginning....
								while ((beamedNotesBeams[c] == 0) && (c <= i)) {
									c++;
								}
						
								// A run was found, so another pass will follow.
								if (c <= i) {
									changed = true;
									int j = c;

									// j is the run's first note; this consumes the run and leaves
									// c one past its end.
									while ((beamedNotesBeams[c] > 0) && (c <= i)) {
										beamedNotesBeams[c]--;
										c++;
									}
							
									// c points back at the run's last note.
									c--;

									// if only one concurrent note then draw one at the top of it...
									if (c-j == 0) {
								
										// if only one left then draw right angle else draw top of current
										if (c == i) {
											// A lone note with a beam left gets a half noteSize
											// stub: toward the previous note when it is the last
											// in the beat, otherwise toward the next.
											g.drawLine(beamedNotesXPos[c]+noteSize, lineY, beamedNotesXPos[c]+(int)(0.50*noteSize), lineY);	
										}
										else {
											g.drawLine(beamedNotesXPos[c]+noteSize, lineY, beamedNotesXPos[c]+(int)(0.50*noteSize)+noteSize, lineY);
										}												
									}
									else {
								
										// If the run starts at the same x as the last note, the
										// run is a chord, so only a stub is drawn.
										if (beamedNotesXPos[j] == beamedNotesXPos[i]) {
											g.drawLine(beamedNotesXPos[c]+noteSize, lineY, beamedNotesXPos[c]+(int)(0.50*noteSize), lineY);
										}
										else {
											g.drawLine(beamedNotesXPos[j]+noteSize, lineY, beamedNotesXPos[c]+noteSize, lineY);
										}										

									}				
								}	
								
							}
							// Next level is half a noteSize nearer the heads.
							lineY += (int)(noteSize * 0.5);
						}		
					} 
				}							
				else {
					// Stems down: they end three noteSize plus 2 pixels below the lowest head and
					// beam levels climb toward the heads.
					lineY = maxY + (3*noteSize) + 2;
					int minTails;
					
					// Downward chord case: one stem on the left of the heads and tails at the
					// lowest head.
					if (beamedNotesXPos[0] == beamedNotesXPos[i]) {
						minTails = 100;
						for (c=0; c<= i; c++) {
							if (beamedNotesBeams[c] < minTails) {
								minTails = beamedNotesBeams[c];
							}
						}
						// pitch argument -1 makes drawSingleTail draw downward.
						drawSingleTail(g, beamedNotesXPos[0], maxY, -1, minTails);
						g.drawLine(beamedNotesXPos[0], minY + (int)(0.5*noteSize), beamedNotesXPos[0], lineY);						
					}
					else {
						// Stems down on the left edge of each head.
						for (c=0; c<=i; c++) {						
							// draw the vertical line
							g.drawLine(beamedNotesXPos[c], beamedNotesYPos[c]+(int)(0.5*noteSize), beamedNotesXPos[c], lineY);
						}
					
						// Same pass scheme as the upward case, mirrored in x offset and direction.
						boolean changed = true;
					
						while (changed) {
							c=0;
						
							changed = false;
						
							while (c < i) {

								// skip off past any non-important bits at the beginning....
								while ((beamedNotesBeams[c] == 0) && (c <= i)) {
									c++;
								}
						
								if (c <= i) {
									changed = true;
									int j = c;

									while ((beamedNotesBeams[c] > 0) && (c <= i)) {
										beamedNotesBeams[c]--;
										c++;
									}
							
									c--;

									// if only one concurrent note then draw one at the top of it...
									if (c-j == 0) {
								
										// if only one left then draw right angle else draw top of current
										if (c == i) {
											g.drawLine(beamedNotesXPos[c], lineY, beamedNotesXPos[c]-(int)(0.50*noteSize), lineY);	
										}
										else {
											g.drawLine(beamedNotesXPos[c], lineY, beamedNotesXPos[c]+(int)(noteSize*0.50), lineY);
										}												
									}
									else {
								
										if (beamedNotesXPos[j] == beamedNotesXPos[i]) {
											g.drawLine(beamedNotesXPos[c], lineY, beamedNotesXPos[c]-(int)(0.50*noteSize), lineY);
										}
										else {
											g.drawLine(beamedNotesXPos[j], lineY, beamedNotesXPos[c], lineY);
										}										

									}				
								}	
							}
							// Next level is half a noteSize higher, toward the heads.
							lineY -= (int)(noteSize * 0.5);
						}		
					} 
				}
			}
			else if (i == 0) {
				
				// only one tail
				drawSingleTail(g, beamedNotesXPos[0], beamedNotesYPos[0], beamedNotesPitches, beamedNotesBeams[0]);
				
			}			
			
			// Colour reset because highlighted or selected notes and ledger lines leave other
			// colours set.
			g.setColor(theScore.optionsCanvas.colourNotes[0], 
					   theScore.optionsCanvas.colourNotes[1], 
					   theScore.optionsCanvas.colourNotes[2]);			// set to note colour again
			
			// The edit-duration indicator is drawn inside the beat loop, so it is redrawn each
			// beat at the same place; with indicator size 6 on a 176 pixel canvas it sits at x
			// 155, y 14.
			int durationIndicatorX = (width - (15 + durationIndicatorSize));					// x pos of duration indicator
			int durationIndicatorY = durationIndicatorSize*2+2;									// y pos

			// Short values get a stem and a flag per beam, then the head.
			if (editNoteDuration < ticksPerCrotchet) {
				int durationIndicatorBeams = 0;

				// draw the "tail" (on the left)
				durationIndicatorX -= durationIndicatorSize;

				// record the number of beams required
				if (editNoteDuration == ticksPerCrotchet/2)	{					// quaver		*beams=1
					// Beam counts as for notes; values between these get none.
					durationIndicatorBeams = 1;
				}
				else if (editNoteDuration == ticksPerCrotchet/4) {				// semiquaver	*beams=2
					durationIndicatorBeams = 2;
				}
				else if (editNoteDuration == ticksPerCrotchet/8) {				// demisemiquaver	*beams=3
					durationIndicatorBeams = 3;
				}
				else if (editNoteDuration == ticksPerCrotchet/16) {	
					durationIndicatorBeams = 4;				
				}				
				
				// Declared outside the loop because after it beamCount is the beam count plus one
				// and sets the length of the closing stroke below.
				int beamCount = 0;

				// Stem from the head up two indicator sizes.
				g.drawLine(durationIndicatorX + durationIndicatorSize, durationIndicatorY + (int)(0.5*durationIndicatorSize),
				           durationIndicatorX + durationIndicatorSize, durationIndicatorY - (durationIndicatorSize*2));

				// Each flag is a slanted stroke half an indicator size below the previous one.
				for (beamCount=1; beamCount<=durationIndicatorBeams; beamCount++) {
					
					g.drawLine(durationIndicatorX + durationIndicatorSize, durationIndicatorY-
														(int)((durationIndicatorSize*2) - ((0.5*(beamCount-1))*durationIndicatorSize)),
							   durationIndicatorX + (int)(durationIndicatorSize*1.5), durationIndicatorY-  
 						                              (int)((durationIndicatorSize*2) - ((durationIndicatorSize*0.5)*beamCount)));

				}
				// Vertical stroke joining the flag ends; with zero beams it has zero length.
				g.drawLine((int)(durationIndicatorX + (durationIndicatorSize*1.5)), durationIndicatorY-
						                  (int)((durationIndicatorSize*2) - (0.5*durationIndicatorSize)),
				           (int)(durationIndicatorX + (durationIndicatorSize*1.5)), durationIndicatorY-  
		                  				  (int)((durationIndicatorSize*2) - ((0.5*beamCount)*durationIndicatorSize)));
						   

				// draw the note part
				g.fillArc(durationIndicatorX, durationIndicatorY, durationIndicatorSize, durationIndicatorSize, 0, 360);
			}
			else {
				// Longer values: filled head with stem, open head with stem, or open head raised
				// by one size.
				if (editNoteDuration == ticksPerCrotchet) {
					g.fillArc(durationIndicatorX, durationIndicatorY, durationIndicatorSize, durationIndicatorSize, 0, 360);
					g.drawLine(durationIndicatorX + durationIndicatorSize, durationIndicatorY + (int)(0.5*durationIndicatorSize),
					           durationIndicatorX + durationIndicatorSize, durationIndicatorY - (durationIndicatorSize*2));
				}
				else if (editNoteDuration == ticksPerCrotchet*2) {
					g.drawArc(durationIndicatorX, durationIndicatorY, durationIndicatorSize, durationIndicatorSize, 0, 360);
					g.drawLine(durationIndicatorX + durationIndicatorSize, durationIndicatorY + (int)(0.5*durationIndicatorSize),
					           durationIndicatorX + durationIndicatorSize, durationIndicatorY - (durationIndicatorSize*2));
				}
				else if (editNoteDuration == ticksPerCrotchet*4) {
					// offset as have a ledger line in the middle
					durationIndicatorY -= durationIndicatorSize;			
					// Drawn at the raised y.
					g.drawArc(durationIndicatorX, durationIndicatorY, durationIndicatorSize, durationIndicatorSize, 0, 360);		
				}
			}

		}
		
		
		// After the notes, the tempo track is moved to the highlighted note so the status line
		// reports its bar and beat.
		theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime);
		getCurrentTimeSig();	
		
		g.setColor(theScore.optionsCanvas.colourText[0], 
				   theScore.optionsCanvas.colourText[1], 
				   theScore.optionsCanvas.colourText[2]);
		// Status line: bar:beat(ticks into beat) -- duration name(delta time) -- (selected count).
		// With 480 ticks per beat, bar ticks 720 and insertDT 0, the beat shows as 720/480+1 = 2
		// and ticks as 240.
		g.drawString(String.valueOf(theScore.tempoTrack.getBarNumber())+":"+
				     (((theScore.tempoTrack.getBarTicks()+insertDT)/ticksPerBeat)+1) + "(" +
				     ((theScore.tempoTrack.getBeatTicks()+insertDT)%ticksPerBeat) + ") -- " +  
				     theScore.getTrack(currentTrack).getNote(highlightedNote).getDuration() +
				     " " + highlightedNoteName + "(" + theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime() + 
				     ") -- (" + String.valueOf(numSelectedNotes) + ")", 0, 0, Graphics.LEFT | Graphics.TOP);

		// Mode labels on the second text row.
		if (shift) {
			g.drawString("SHIFT", 0, 15, Graphics.LEFT | Graphics.TOP);
		}
		
		if (singleSelect) {
			g.drawString("SINGLE", 45, 15, Graphics.LEFT | Graphics.TOP);
		}
		else if (multiSelect) {
			g.drawString("MULTI", 45, 15, Graphics.LEFT | Graphics.TOP);
		}
		
		// Current insert mode, 0 to 2, at the top right.
		g.drawString(String.valueOf(insertMode), width - 2, 0, Graphics.RIGHT | Graphics.TOP);

		// Instrument and channel are shown counted from 1; the instrument name array is indexed
		// from 0.
		g.drawString(String.valueOf(theScore.getTrack(currentTrack).getInstrument()+1)+
				     " - "+theScore.instrumentNames[theScore.getTrack(currentTrack).getInstrument()] ,width / 2, height, Graphics.BOTTOM   | Graphics.HCENTER );							
			
		g.drawString("Ch " + String.valueOf(theScore.getTrack(currentTrack).getChannel()+1) + ": " 
				     + "Track " + String.valueOf(currentTrack+1) + " - " +
				     theScore.getTrack(currentTrack).getTrackName() , width / 2, height - 15, Graphics.BOTTOM   | Graphics.HCENTER );	


		// The note player's error value is shown at the bottom right.
		g.drawString("1="+np.error , width , height-30, Graphics.BOTTOM   | Graphics.RIGHT);


		// Media time last read by the follow thread.
		g.drawString("mt = "+mediaTime , width / 2, height-30, Graphics.BOTTOM   | Graphics.HCENTER );
	}


	/**
	 * Draws |sf| sharps or flats from a per-clef table of staff steps above y, one noteSize apart,
	 * with one noteSize of padding before and after, and returns the next x. sf 0 takes the flat
	 * branch, draws none, and returns x plus 2 noteSize.
	 */
	public int drawKeySig(Graphics g, int currentXPosition, int y) {
		int key = keySig.getSf();
		currentXPosition += noteSize;
		
		// y here is the reference line; positive table entries go up, half a noteSize per step: in
		// the treble clef sf 2 puts sharps at y - 2.5 noteSize and y - noteSize.
		if (key > 0) {
			// Entries give the step of each sharp in order, for the current clef; the last branch
			// covers clef values other than 0, 1 and 2.
			int [] drawSharps = new int[7];
			
			// depending on the clef will need to draw sharps in different places...
			if (clef == 0) {
				drawSharps[0] = 5;
				drawSharps[1] = 2;
				drawSharps[2] = 6;
				drawSharps[3] = 3;
				drawSharps[4] = 0;
				drawSharps[5] = 4;
				drawSharps[6] = 1;
			}
			else if (clef == 1) {
				drawSharps[0] = 3;
				drawSharps[1] = 0;
				drawSharps[2] = 4;
				drawSharps[3] = 1;
				drawSharps[4] = -2;
				drawSharps[5] = 2;
				drawSharps[6] = -1;
			}
			else if (clef == 2) {
				drawSharps[0] = 4;
				drawSharps[1] = 1;
				drawSharps[2] = 5;
				drawSharps[3] = 2;
				drawSharps[4] = -1;
				drawSharps[5] = 3;
				drawSharps[6] = 0;
			}
			else {
				drawSharps[0] = -1;
				drawSharps[1] = 3;
				drawSharps[2] = 0;
				drawSharps[3] = 4;
				drawSharps[4] = 1;
				drawSharps[5] = 5;
				drawSharps[6] = 2;
			}
	
			// Only the first |sf| table entries are used, in order.
			for (int i=0; i<Math.abs(key); i++) {
				drawSharp(g, currentXPosition, y - (int)(noteSize * 0.5 * drawSharps[i]));
				currentXPosition += noteSize;
			}	
		}
		else {
			
			// Flat steps per clef, in order, measured from the same reference line.
			int [] drawFlats = new int[7];
				
			if (clef == 0) {
				drawFlats[0] = 1;
				drawFlats[1] = 4;
				drawFlats[2] = 0;
				drawFlats[3] = 3;
				drawFlats[4] = -1;
				drawFlats[5] = 2;
				drawFlats[6] = -2;
			}
			else if (clef == 1) {
				drawFlats[0] = -1;
				drawFlats[1] = 2;
				drawFlats[2] = -2;
				drawFlats[3] = 1;
				drawFlats[4] = -3;
				drawFlats[5] = 0;
				drawFlats[6] = -4;
			}
			else if (clef == 2) {
				drawFlats[0] = 0;
				drawFlats[1] = 3;
				drawFlats[2] = -1;
				drawFlats[3] = 2;
				drawFlats[4] = -2;
				drawFlats[5] = 1;
				drawFlats[6] = -3;
			}
			else {
				drawFlats[0] = 2;
				drawFlats[1] = 5;
				drawFlats[2] = 1;
				drawFlats[3] = 4;
				drawFlats[4] = 0;
				drawFlats[5] = 3;
				drawFlats[6] = -1;
			}
	
			// Each flat is drawn at y minus half a noteSize per step.
			for (int i=0; i<Math.abs(key); i++) {
				drawFlat(g, currentXPosition, y - (int)(noteSize * 0.5 * drawFlats[i]));
				currentXPosition += noteSize;
			}		
		}
		
		// Trailing padding before the next symbol.
		currentXPosition += noteSize;
		return currentXPosition;
	}
	

	/**
	 * Draws a sharp left of x. The colour switches only for a note that is neither highlighted nor
	 * selected, so those notes keep their own colour on the sign.
	 */
	public void drawSharp(Graphics g, int x, int y) {
		// Also used by drawKeySig, where currentNote is whichever note paint last set.
		if ((currentNote != highlightedNote) && (theScore.getTrack(currentTrack).getNote(currentNote).selected == false)) {
			g.setColor(theScore.optionsCanvas.colourSharps[0], 
					   theScore.optionsCanvas.colourSharps[1], 
					   theScore.optionsCanvas.colourSharps[2]);			// set to sharp colour
		}
		
		x--;		// shift to the left 1 pixel
		//x1,y1,x2,y2
		g.drawLine(x - (int)(noteSize * 0.8), y - (int)(0.4 * noteSize), x - (int)(0.8 * noteSize), y + (int)(noteSize * 1.8));														// left  vertical line
		g.drawLine(x - (int)(noteSize * 0.2), y - (int)(0.8 * noteSize), x - (int)(0.2 * noteSize), y + (int)(noteSize * 1.4)); 													// right vertical line
		g.drawLine(x - (int)(noteSize * 0.9), y + (int)(0.1 * noteSize), x - (int)(noteSize * 0.1), y - (int)(0.2 * noteSize));						//--   --
		g.drawLine(x - (int)(noteSize * 0.9), y + (int)(1.1 * noteSize), x - (int)(noteSize * 0.1), y + (int)(0.8 * noteSize));									//--   --
		
		// Same test as above, so the colour switches back only when it was changed.
		if ((currentNote != highlightedNote) && (theScore.getTrack(currentTrack).getNote(currentNote).selected == false)) {
			g.setColor(theScore.optionsCanvas.colourNotes[0], 
					   theScore.optionsCanvas.colourNotes[1], 
					   theScore.optionsCanvas.colourNotes[2]);				// set back to note colour
		}
	}
	
	
	/**
	 * Natural sign left of x, coloured by the same rule as drawSharp.
	 */
	public void drawNatural(Graphics g, int x, int y) {
		if ((currentNote != highlightedNote) && (theScore.getTrack(currentTrack).getNote(currentNote).selected == false)) {
			g.setColor(theScore.optionsCanvas.colourNaturals[0], theScore.optionsCanvas.colourNaturals[1], theScore.optionsCanvas.colourNaturals[2]);   // set to natural colour
		}

		x--;
		
		g.drawLine(x - (int)(noteSize*0.8), y - (noteSize), x - (int)(0.8*noteSize), y + (int)(noteSize*1.1));
		g.drawLine(x - (int)(noteSize*0.2), y - (int)(0.1 * noteSize), x - (int)(0.2*noteSize), y + (int)(noteSize*1.8));
		g.drawLine(x - (int)(noteSize*0.8), y + (int)(0.1 * noteSize), x - (int)(noteSize*0.2), y - (int)(0.2*noteSize));	//--   --
		g.drawLine(x - (int)(noteSize*0.8), y + (int)(1.1*noteSize), x - (int)(noteSize*0.2), y + (int)(0.8*noteSize)); //--   --
	
		if ((currentNote != highlightedNote) && (theScore.getTrack(currentTrack).getNote(currentNote).selected == false)) {
			g.setColor(theScore.optionsCanvas.colourNotes[0], theScore.optionsCanvas.colourNotes[1], theScore.optionsCanvas.colourNotes[2]);   // set back to note colour
		}

	}
	
	/**
	 * Flat sign left of x: a stem and a half circle, coloured by the same rule as drawSharp.
	 */
	public void drawFlat(Graphics g, int x, int y) {
		if ((currentNote != highlightedNote) && (theScore.getTrack(currentTrack).getNote(currentNote).selected == false)) {
			g.setColor(theScore.optionsCanvas.colourFlats[0], theScore.optionsCanvas.colourFlats[1], theScore.optionsCanvas.colourFlats[2]);   // set to flat colour
		}

		x--;
		
		// The stem runs one noteSize above and below y.
		g.drawLine(x - (int)(0.6*noteSize), y - noteSize, x - (int)(0.6*noteSize), y+noteSize);
		g.drawArc(x - (int)(noteSize*1.2), y, noteSize, noteSize, 90, -180);								
		
		if ((currentNote != highlightedNote) && (theScore.getTrack(currentTrack).getNote(currentNote).selected == false)) {
			g.setColor(theScore.optionsCanvas.colourNotes[0], theScore.optionsCanvas.colourNotes[1], theScore.optionsCanvas.colourNotes[2]);   // set back to note colour
		}
	}

	
	/**
	 * Stems go down on the left for pitches at or above the clef reference pitch (71, 50, 57 or 60
	 * for clef 0 to 3), up on the right otherwise; any other clef value always gets an upward
	 * stem.
	 */
	public void drawStem(Graphics g, int x, int y, int pitch) {
		
		// check the pitch to see whether stem should be drawn on the right or left		
		if ((clef == 0 && pitch >= 71) || (clef == 1 && pitch >= 50) || (clef == 2 && pitch >= 57) || (clef == 3 && pitch >= 60)) {
		// draw stem on left down
			g.drawLine(x, y + (int)(0.5*noteSize), x, y+(noteSize*3));							
		}
		else {
		// draw stem on right going up vertically by (noteSize*2)
			g.drawLine(x + noteSize, y + (int)(0.5*noteSize), x + noteSize, y - (noteSize*2));							
		}		
		// Ledger lines come with the stem so crotchets and minims get them without another call.
		drawLedgerLines(g, x, y);					
	}
	
	/**
	 * Only the sign of pitch is used: below zero draws the stem and flags downward on the left,
	 * otherwise upward on the right. beams is the number of flag strokes.
	 */
	public void drawSingleTail(Graphics g, int x, int y, int pitch, int beams) {
		if (pitch < 0) {		// tail goes down for negative pitch offsets, up otherwise
			g.drawLine(x, y + (int)(0.5*noteSize), x, y+(noteSize*3));		
			int i;

			// draw other tails	
			for (i=1; i<=beams; i++) {
				// Each flag starts half a noteSize nearer the head than the previous one.
				g.drawLine(x, y + (int)(noteSize*3 - ((0.5*(i-1))*noteSize)),
				           x + (int)(noteSize*0.5), y + (int)((noteSize*3) - ((noteSize*0.5)*i)));
			}
			// After the loop i is beams+1, so this vertical stroke joins the flag ends; with 0
			// beams it has zero length.
			g.drawLine(x + (int)(noteSize * 0.5), y + (int)((noteSize*3) - (0.5*noteSize)),
			           x + (int)(noteSize * 0.5), y + (int)((noteSize*3) - ((0.5*i)*noteSize)));
		}
		else {
			// Upward stem two noteSize above the head, on the right edge.
			g.drawLine(x + noteSize, y + (int)(0.5*noteSize), x + noteSize, y - (noteSize*2));		

			// draw other tails		
			int i;

			for (i=1; i<=beams; i++) {
				g.drawLine(x + noteSize, y - ((int)((noteSize*2) - ((0.5*(i-1))*noteSize))),
				           x + (int)((noteSize * 1.5)), y - ((int)((noteSize * 2) - (noteSize*0.5)*i)));
			}
			// Closing stroke for the upward flags.
			g.drawLine(x + (int)((noteSize * 1.5)), y - ((int)((noteSize * 2) - (noteSize*0.5))),
			           x + (int)((noteSize * 1.5)), y - ((int)((noteSize * 2) - (0.5*i)*noteSize)));
		}
	}
	
	
	/**
	 * Draws short lines for heads above or below the stave, in the ledger colour, then sets the
	 * note colour back.
	 */
	public void drawLedgerLines(Graphics g, int x, int y) {
		// draw a ledger line if needed (ie, not in staff)
		g.setColor(theScore.optionsCanvas.colourLedgerLines[0], theScore.optionsCanvas.colourLedgerLines[1], 
				   theScore.optionsCanvas.colourLedgerLines[2]); // set ledger line colour.

		// Same top reference as paint: the stave spans drawFromY+2n to drawFromY+6n, where n is
		// noteSize.
		int drawFromY = (height / 100) * 30;
		// Upward ledger lines start at the top staff line itself and step up by noteSize while
		// still below the head's y.
		int drawAt = drawFromY + (noteSize*2);

		// Example, noteSize 8 and drawFromY 60: a head at y 64 is above 68, so lines go at 76 and
		// 68 and stop at 60.
		if (y < drawFromY+noteSize) {													// draw ledger lines up the staff as required
			while (drawAt > y) {
				g.drawLine((int)(x - (0.25*noteSize)), drawAt, (int)(x + (0.25*noteSize)) + noteSize, drawAt);
				drawAt-=noteSize;
			}
		}
		else if (y > drawFromY+(noteSize*6)) {											// draw ledger lines down the staff as required
			// Downward lines step from the bottom staff line: a head at y 120 gets lines at 116
			// and 124.
			drawAt = (drawFromY + (noteSize*6));
			while (drawAt < y) {
				drawAt+=noteSize;
				g.drawLine((int)(x - (0.25*noteSize)), drawAt, (int)(x + (0.25*noteSize)) + noteSize, drawAt);
			}
		}		
		// Callers that drew a highlighted or selected note get the plain note colour back from
		// here on.
		g.setColor(theScore.optionsCanvas.colourNotes[0], theScore.optionsCanvas.colourNotes[1], 
				   theScore.optionsCanvas.colourNotes[2]); 	// set back to note colour

	}


	/**
	 * Dot half a noteSize wide, right of the head.
	 */
	public void drawDot(Graphics g, int x, int y) {
		// draw a dot to the right of the note
		g.fillArc(x + (int)(noteSize*1.2), y + (int)(noteSize*0.2), noteSize/2, noteSize/2, 0, 360);
	}

	/**
	 * Branches are tested in order and only the first match runs; keyCodes[5] is caught by the
	 * selection-mode branch before the move-right branch that also lists it. Every branch ends in
	 * repaint.
	 */
	protected void keyPressed(int keyCode) {
		// Halving wraps from an eighth of a crotchet to a whole note: with 480 per crotchet, 60
		// becomes 30, which is below 60, so the value jumps to 1920.
		if (keyCode == theScore.optionsCanvas.keyCodes[0]) {
			// split note smaller
			editNoteDuration /= 2;
			
			// The limit uses the score's ticks per crotchet and the reset uses the field; the two
			// agree after construction or setTicksPerCrotchet.
			if (editNoteDuration < (theScore.getTicksPerCrotchet()/8)) {
				editNoteDuration = ticksPerCrotchet*4;
			}

		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[2]) {
			// joins notes bigger
			editNoteDuration *= 2;
			
			// Doubling wraps from a whole note back to an eighth of a crotchet.
			if (editNoteDuration > theScore.getTicksPerCrotchet()*4) {
				editNoteDuration = ticksPerCrotchet/8;
			}			

		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[6] && 
				 theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards() == false &&
				 theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0) {
			// **********************************************************
			// * TOGGLE NOTE DOT											*
			// **********************************************************	

			int tempDuration = theScore.getTrack(currentTrack).getNote(highlightedNote).getDuration();	
			// Dot toggle, for non-rest notes not tied forward. A crotchet or longer counts as
			// dotted only at exactly 1.5 or 3 crotchets; shorter values count as dotted when they
			// do not divide a crotchet.
			boolean dotted = false;		
			
			if (tempDuration >= ticksPerCrotchet) {						// if that duration is longer than a crotchet
				// ticksPerCrotchet*1.5 is a double; the int duration is widened to compare, so 720
				// matches with 480 per crotchet.
				if (tempDuration == ticksPerCrotchet*1.5 ||
				    tempDuration == ticksPerCrotchet*3) {				// and if that duration is a dotted crotchet or dotted minim ....	
					dotted = true;			
				}
			}
			else {															// it was less than a crotchet
				// With 480 per crotchet, 360 leaves a remainder of 120, so it counts as dotted.
				if (ticksPerCrotchet % tempDuration != 0) {					// if dotted
					dotted = true;
				}
			}
			
			// Bar ticks and ticksPerBar are read for the highlighted position before the note
			// changes.
			theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime);
			getCurrentTimeSig();			

			int newDuration = 0;

			// Removing a dot: 720 becomes 720/3*2 = 480. The note is rebuilt at the same time, a
			// rest directly after it is dropped, and addRests fills what the shorter note leaves.
			if (dotted == true) {											// dotted before						
				newDuration = tempDuration / 3;
				newDuration *= 2;

				Note nn = theScore.getTrack(currentTrack).getNote(highlightedNote);
				Note toAdd = new Note(nn.getPitch(), nn.getVelocity(), nn.getDeltaTime(), newDuration);
				// The note is deleted and a copy inserted at the same time, plus insertDT;
				// insertNote returns the copy's index, which becomes the highlight.
				theScore.getTrack(currentTrack).deleteNote(highlightedNote, theScore.tempoTrack.getBarTicks());
				highlightedNote = theScore.getTrack(currentTrack).insertNote(toAdd, highlightedNoteTotalDeltaTime+insertDT);
				// Only the one following entry is checked and removed if it is a rest.
				if (theScore.getTrack(currentTrack).getNote(highlightedNote+1).getPitch() == 0) {
					theScore.getTrack(currentTrack).getNotes().removeElementAt(highlightedNote+1);
				}
				// addRests is given the bar position and absolute time of the shortened note.
				theScore.getTrack(currentTrack).addRests(highlightedNote, theScore.tempoTrack.getBarTicks()+insertDT, highlightedNoteTotalDeltaTime+insertDT);
			}
			else {											// undotted before
				// Adding a dot: 480 becomes 480/2*3 = 720, then rests covered by the longer note
				// are removed.
				newDuration = tempDuration / 2;
				newDuration *= 3;

				// Done only if the dotted note still ends inside the bar and is at least a
				// semiquaver; otherwise the key does nothing.
				if ((ticksPerBar+insertDT) - (theScore.tempoTrack.getBarTicks()+newDuration) >= 0 && newDuration >= (theScore.getTicksPerCrotchet()/4)) {
					theScore.getTrack(currentTrack).getNote(highlightedNote).setDuration(newDuration);
					theScore.getTrack(currentTrack).removeRestsDuringNote(highlightedNote, highlightedNoteTotalDeltaTime);
				}
			}						
		}

		else if (keyCode == theScore.optionsCanvas.keyCodes[8]) {
			// change insert mode
			insertMode ++;
			// Cycles 0, 1, 2, 0.
			insertMode %= 3;
			// The pending offset becomes part of the highlighted time so leaving insert mode 2
			// keeps the new position.
			highlightedNoteTotalDeltaTime += insertDT;
			theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime);
			highlightedNoteBarTicks = theScore.tempoTrack.getBarTicks();
			highlightedNoteBeatTicks = theScore.tempoTrack.getBeatTicks();
		
			// Offsets start from zero in the new mode.
			insertDT = 0;
		}
		else if ((keyCode == theScore.optionsCanvas.keyCodes[4]) || (keyCode == theScore.optionsCanvas.keyCodes[16])) {
			// select the highlighted note, or set its duration
			theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime);	// in case drawTimeSig is called
			// ticksPerBar now describes the highlighted note's bar, which the duration edits below
			// depend on.
			getCurrentTimeSig();		

			// Bar position read fresh from the tempo track rather than from paint's copy.
			highlightedNoteBarTicks = theScore.tempoTrack.getBarTicks();

			// In single select a tie continuation cannot be toggled by itself; the tie start
			// toggles and its continuations follow.
			if (singleSelect == true) {			
				// only make selected current highlighted note and,
				// if tie forwards then toggle the selectedness of the subsequent notes		
				if (theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == false) {
					// toggleSelected returns the new selected count, which is stored back.
					numSelectedNotes = theScore.getTrack(currentTrack).getNote(highlightedNote).toggleSelected(numSelectedNotes);
					tiedNoteToggleSelection();	// toggle the selections on tied notes
				}
			}				
			else {
				// not "single select"
							
				// if it isn't a rest and isn't tied forwards then edit note duration
				if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0 && 
					theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards() == false) {
			
					// Duration edit: only non-rest notes not tied forward; a shorter edit duration
					// shortens the note, a longer one lengthens it if it still ends inside the
					// bar.
					int du = theScore.getTrack(currentTrack).getNote(highlightedNote).getDuration();
					System.out.println("highlightedNoteBarTicks = "+highlightedNoteBarTicks+"editNoteDuration = "+
							           editNoteDuration+"insertDt = "+insertDT+" ticksperbar = "+ticksPerBar);

					// Shortening uses the same delete, insert, drop-rest and addRests sequence as
					// removing a dot.
					if (editNoteDuration < du) {
						// shorten the note and fill the gap with rests
						Note nn = theScore.getTrack(currentTrack).getNote(highlightedNote);

						Note toAdd = new Note(nn.getPitch(), nn.getVelocity(), nn.getDeltaTime(), editNoteDuration);

						// deleteNote is given the note's bar position.
						theScore.getTrack(currentTrack).deleteNote(highlightedNote, highlightedNoteBarTicks);

						highlightedNote = theScore.getTrack(currentTrack).insertNote(toAdd, highlightedNoteTotalDeltaTime+insertDT);
						if (theScore.getTrack(currentTrack).getNote(highlightedNote+1).getPitch() == 0) {
							theScore.getTrack(currentTrack).getNotes().removeElementAt(highlightedNote+1);
						}
						theScore.getTrack(currentTrack).addRests(highlightedNote, highlightedNoteBarTicks+insertDT, highlightedNoteTotalDeltaTime+insertDT);
					} 
					else if (editNoteDuration > du && highlightedNoteBarTicks + editNoteDuration + insertDT <= highlightedNoteTicksPerBar) {
						// Lengthening: the note is set to the edit duration, then
						// makeNoteDisplayable splits that value into a queue of drawable pieces.
						System.out.println("making note longer...\n");
						theScore.getTrack(currentTrack).getNote(highlightedNote).setDuration(editNoteDuration);
						// The first piece stays on the highlighted note; any further pieces are
						// inserted after it as tied notes.
						Queue noteQueue = theScore.makeNoteDisplayable(theScore.getTrack(currentTrack).getNote(highlightedNote));
						Note tempNote = (Note) noteQueue.dequeue();
						theScore.getTrack(currentTrack).getNote(highlightedNote).setDuration(tempNote.getDuration());
						theScore.getTrack(currentTrack).getNote(highlightedNote).setDeltaTime(tempNote.getDeltaTime());
						
						// Rests under the new length are removed before the extra pieces go in.
						theScore.getTrack(currentTrack).removeRestsDuringNote(highlightedNote, highlightedNoteTotalDeltaTime+insertDT);
					
						// More pieces in the queue mean the highlighted note must tie forward into
						// them.
						if (noteQueue.isEmpty() == false) {			// there are tied notes
							theScore.getTrack(currentTrack).getNote(highlightedNote).setTieForwards(true);
						}

						// First extra piece starts at the note's time plus the first piece's delta
						// time.
						int tempDT = highlightedNoteTotalDeltaTime+insertDT + tempNote.getDeltaTime();

						// Each piece is copied with its tie flags and inserted at tempDT.
						while (noteQueue.isEmpty() == false) {
							tempNote = (Note) noteQueue.dequeue();
							
						 	// Pitch, velocity, delta time and duration come from the queued piece.
						 	Note nn = new Note(tempNote.getPitch(), tempNote.getVelocity(), tempNote.getDeltaTime(), tempNote.getDuration());
							
							nn.setTieBackwards(tempNote.getTieBackwards());			
							nn.setTieForwards(tempNote.getTieForwards());
							// The returned index is not kept; the highlight stays on the first
							// piece.
							theScore.getTrack(currentTrack).insertNote(nn, tempDT);
							
							// Rests under each inserted piece are cleared as it goes in.
							theScore.getTrack(currentTrack).removeRestsDuringNote(highlightedNote, highlightedNoteTotalDeltaTime+insertDT);
						
							// The next piece starts where this one ends.
							tempDT += tempNote.getDuration();
						}						
					}
				}
			} // end else NOT singleSelect
		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[3]) {
			// turn on/off shift
			shift = !shift;
		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[5]) {
			// toggle singe, multi and none selection modes
			if (singleSelect == false && multiSelect == false) {
				// Selection mode cycles none, single, multi, none.
				singleSelect = true;
			}
			else if (singleSelect == true && multiSelect == false) {
				singleSelect = false;
				multiSelect = true;
			}
			else {		// multi true
				multiSelect = false;			
			}
		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[12] && highlightedNote > 0) {
			// Move left, only when the highlight is not the first note. While playing it switches
			// to the previous track instead, wrapping from 0 to the last track.
			System.out.println("\n\nat start of key code LEFT...  dftdt = "+drawFromTotalDeltaTime+"ticksPerBar = "+ticksPerBar+"drawFromBarTicks = "+
					drawFromBarTicks+" and drawFromBeatTicks = "+drawFromBeatTicks);
		
			// During playback the arrow keys pick the track to follow, since the highlight is
			// driven by run.
			if (playing == true) {
				// Wraps to the last track when moving left from track 0.
				int newCurrentTrack = currentTrack - 1;
				if (newCurrentTrack == -1) {
					newCurrentTrack = theScore.tracks.size()-1;
				}
				changeTrack(newCurrentTrack);
			}
			else {
				// Mode 0 moves the highlight; mode 2 moves the note being placed; mode 1 does
				// nothing here except the sample below.
				if (insertMode == 0) {
					// select mode
					theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime);
					// Bar position of the highlight is read fresh from the tempo track.
					System.out.println("going to scroll back part of a bar...  hntdt = "+highlightedNoteTotalDeltaTime);
					getCurrentTimeSig();						
					// Sum of delta times stepped over so far.
					int deltaTimeToSubtract = 0;
					// Decides between jumping to this bar's start and to the previous bar's start.
					highlightedNoteBarTicks = theScore.tempoTrack.getBarTicks();				
					System.out.println("hnbt = "+highlightedNoteBarTicks + "\n\n");
					
					// Shift jumps by bar: to the start of the current bar, or to the start of the
					// previous bar when already on a bar start.
					if (shift == true) {
						// Not on a bar start, so the jump stops at this bar's start.
						if (highlightedNoteBarTicks > 0) {
							// only search back to beginning of current bar
							while (highlightedNoteBarTicks - deltaTimeToSubtract > 0) {
								// Example: bar ticks 720 with previous notes of 480 and 240 takes
								// two steps, leaving deltaTimeToSubtract at 720.
								highlightedNote--;
								deltaTimeToSubtract += (theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime());
								
								// Keeps highlightedNoteTotalDeltaTime and the pixel distance in
								// step with the index.
								updateHighlightedNoteLeft(theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime());
		
								// In multi mode each note passed over has its selection updated by
								// the anchor rule.
								if (multiSelect == true) {											
									multiSelectLeft();
								}							
							}
						
							// Carries on back to the first note of a chord, whose earlier notes
							// have delta time 0.
							while (highlightedNote > 0 && theScore.getTrack(currentTrack).getNote(highlightedNote - 1).getDeltaTime() == 0) {
								highlightedNote--;
								if (multiSelect == true) {									
									multiSelectLeft();
								}							
							}
						}
						else {
							// Already on a bar start: the tempo track moves into the previous bar
							// so ticksPerBar is that bar's length.
							int tempdt = theScore.getTrack(currentTrack).getNote(highlightedNote - 1).getDeltaTime();  
							// Position of the note just before the highlight.
							theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime - tempdt);
							getCurrentTimeSig();	
							
							// search back to beginning of previous bar
							while (ticksPerBar - deltaTimeToSubtract > 0) {
								// Steps back until a whole previous bar of delta time has been
								// passed.
								highlightedNote--;
								deltaTimeToSubtract += (theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime());
								
								updateHighlightedNoteLeft(theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime());
		
								if (multiSelect == true) {											
									multiSelectLeft();
								}							
							}

							
							// As above, lands on the first note of the chord.
							while (highlightedNote > 0 && theScore.getTrack(currentTrack).getNote(highlightedNote - 1).getDeltaTime() == 0) {
								highlightedNote--;
								if (multiSelect == true) {									
									multiSelectLeft();
								}							
							}
						}
						// Scrolls back if the highlight now sits too close to the left edge.
						updateDrawFromNoteLeft();
					}
					else {
						// Single step back; the multi-select update runs on the note moved onto.
						highlightedNote--;

						if (multiSelect == true) {											
							multiSelectLeft();
						}							

						// The delta time of the note moved onto is the gap between it and the old
						// highlight.
						deltaTimeToSubtract = (theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime());
						updateHighlightedNoteLeft(deltaTimeToSubtract);
						// Scrolls only if the highlight is now inside the left margin.
						updateDrawFromNoteLeft();
					}

					// Outside multi mode the anchor follows the highlight, so the next
					// multi-select starts from here.
					if (multiSelect == false) {
						startMultiSelectIndex = highlightedNote;
					}

					// move drawFromNote back to the first of any notes sounding at the same time
					int tempnote = drawFromNote - 1;
					// If the note before the first drawn one is part of the same chord, drawing
					// restarts at the chord's first note.
					if (tempnote >= 0) {
						if (theScore.getTrack(currentTrack).getNote(tempnote).getDeltaTime() == 0) {
							// Walks back over notes with delta time 0; the +1 afterwards steps
							// onto the chord's first note.
							while (tempnote >=0 && theScore.getTrack(currentTrack).getNote(tempnote).getDeltaTime() == 0) {
								tempnote--;
							}
							// tempnote is now the chord's first note.
							tempnote += 1;
							drawFromNote = tempnote;
						}
					}

					// Diagnostic output only.
					System.out.println("drawFromTotaldt = "+drawFromTotalDeltaTime+" and dttosubtract = "+deltaTimeToSubtract+"...");

					
					// Bar and beat offsets of the first drawn position are read again after any
					// scroll.
					theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);
					getCurrentTimeSig();
					drawFromBarTicks = theScore.tempoTrack.getBarTicks();
					drawFromBeatTicks = theScore.tempoTrack.getBeatTicks();
					// paint's first bar advance will subtract this so the tempo track lands on the
					// next bar start.
					incrementFrom = drawFromBarTicks;	// record from what time we come from so we can update tempo track properly

					// Plain movement clears the whole selection.
					if (singleSelect == false && multiSelect == false) {
						theScore.getTrack(currentTrack).deselectAllNotes(numSelectedNotes);	
						numSelectedNotes = 0;
					}
				}
				else if (insertMode == 2) {
					// alter sel duration mode
					if (insertDT > (theScore.getTicksPerCrotchet()/8)) {
		
						// Insert mode 2 left: the highlighted note and any notes tied from it are
						// removed, insertDT drops by an eighth of a crotchet, and the note is
						// inserted again at the new offset. Nothing happens unless insertDT is
						// above one step.
						boolean temptf = theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards();
						byte originalPitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
						int tempDT = theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();
						
						// Its tie flag, pitch and delta time are kept above before the note is
						// deleted.
						theScore.getTrack(currentTrack).deleteNote(highlightedNote, drawFromBarTicks);
						// Rests under the removed note are cleared from the first drawn note on.
						theScore.getTrack(currentTrack).removeRestsDuringNote(drawFromNote, drawFromTotalDeltaTime);
						
						// A rest now at the highlighted index is removed too.
						if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() == 0) {
							theScore.getTrack(currentTrack).getNotes().removeElementAt(highlightedNote);
						}
						
						// Tracks the bar position while walking the tie chain, for removeNote.
						int tempBarTicks = drawFromBarTicks;
						int tempIndex = highlightedNote;
						
						// Tie chain walk: step over delta times until they reach the note's
						// duration, then look among notes at that time for one with the same
						// pitch, remove it and continue if it too ties forward.
						while (temptf == true) {
							int duration = theScore.getTrack(currentTrack).getNote(tempIndex).getDuration();
							tempDT = 0;
				
							// Stops at the first note at or after the tied note's end time.
							while (tempDT < duration) {
								tempDT += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
								tempBarTicks += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
								tempIndex++;
								// Kept inside the bar, since removeNote takes a bar position.
								tempBarTicks %= ticksPerBar;

								// Re-reads the time signature at the first drawn position on each
								// step.
								theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);
								getCurrentTimeSig();														
							}
						
							// Only notes exactly at the end time are searched; a delta time that
							// overshoots leaves the chain walk without a match.
							while (tempDT == duration) {
								// look on every tone for a note with our pitch in it...
								if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() == originalPitch) {
									// before delete, check if the one in front is also tied else reset flag...
									temptf = theScore.getTrack(currentTrack).getNote(tempIndex).getTieForwards();
									// removeNote returns how far it moved the timing back; when
									// that is 0, the index steps back one before tempIndex++ of
									// the next search.
									int otherMoveBack = theScore.getTrack(currentTrack).removeNote(tempIndex, tempBarTicks);
									tempDT -= otherMoveBack;

									// No timing moved back, so tempIndex steps back one.
									if (otherMoveBack == 0) {
										tempIndex--;
									}
									break;									
								}
								tempIndex++;
							}						
						}					

						// One step is an eighth of a crotchet: with 480 per crotchet, 60 ticks.
						insertDT -= (theScore.getTicksPerCrotchet()/8);

						int newDur = editNoteDuration;
					
						// Shortened so the note ends at the bar end: bar ticks 1440 and offset 240
						// in a 1920 tick bar leave at most 240.
						if (drawFromBarTicks + insertDT + newDur > ticksPerBar) {
							newDur = ticksPerBar - (drawFromBarTicks + insertDT);
						}

						// Zero delta time; insertNote places it by absolute time, here the first
						// drawn position plus insertDT.
						Note toInsert = new Note(originalPitch, (byte)112, 0, newDur);	// just set insert dt (make space for it)
						// The highlight follows the reinserted note.
						highlightedNote = theScore.getTrack(currentTrack).insertNote(toInsert, drawFromTotalDeltaTime+insertDT);
					}
				}

				// The newly placed note is split into displayable pieces; any extras are inserted
				// as tied notes, as for lengthening.
				if (insertMode == 2) {	
					// makeNoteDisplayable returns the pieces in time order; the first stays on the
					// placed note.
					Queue noteQueue = theScore.makeNoteDisplayable(theScore.getTrack(currentTrack).getNote(highlightedNote));
					Note tempNote = (Note) noteQueue.dequeue();
					theScore.getTrack(currentTrack).getNote(highlightedNote).setDuration(tempNote.getDuration());
					theScore.getTrack(currentTrack).getNote(highlightedNote).setDeltaTime(tempNote.getDeltaTime());
		
					if (noteQueue.isEmpty() == false) {			// there are tied notes
						theScore.getTrack(currentTrack).getNote(highlightedNote).setTieForwards(true);
					}
		
					// Pieces are timed from the first drawn position plus insertDT, where the note
					// was placed.
					int tempDT = drawFromTotalDeltaTime+insertDT + tempNote.getDeltaTime();
		
					while (noteQueue.isEmpty() == false) {
						tempNote = (Note) noteQueue.dequeue();

						Note nn = new Note(tempNote.getPitch(), tempNote.getVelocity(), tempNote.getDeltaTime(), tempNote.getDuration());
						nn.setTieBackwards(tempNote.getTieBackwards());
						nn.setTieForwards(tempNote.getTieForwards());
						
						theScore.getTrack(currentTrack).insertNote(nn, tempDT);
					
						tempDT += tempNote.getDuration();
					}

					// Rests covered by the placed note and its pieces are cleared last.
					theScore.getTrack(currentTrack).removeRestsDuringNote(highlightedNote, drawFromTotalDeltaTime+insertDT);
				}
				
				// Plays the highlighted pitch as a sample unless the player exists and is started.
				if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0) {
					// A missing player also allows the sample.
					if ((theScore.mh.player == null) || (theScore.mh.player.getState() != Player.STARTED)) {	// if is not playing...
						// else just sample
						Thread sampleNoteThread = new Thread(np);
						np.stop = true;
						np.pitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
						sampleNoteThread.start();
					}	
				}				
			}

		}
		else if ((keyCode == theScore.optionsCanvas.keyCodes[5] || keyCode == theScore.optionsCanvas.keyCodes[13]) && 
				 (drawFromNote < (theScore.getTrack(currentTrack).getSize()-1))) {
			
			// Move right, only while the first drawn note is not the last. While playing it
			// switches to the next track instead, wrapping past the last to 0.
			System.out.println("\n\nat start of key code RIGHT...  dftdt = "+drawFromTotalDeltaTime+" ticksPerBar = "+ticksPerBar+"drawFromBarTicks = "+
					           drawFromBarTicks+" and drawFromBeatTicks = "+drawFromBeatTicks);
					
			
			// As on the left key, playback turns the arrow into a track switch.
			if (playing == true) {
					int newCurrentTrack = currentTrack + 1;
					if (newCurrentTrack == theScore.tracks.size()) {
						newCurrentTrack = 0;
					}
					changeTrack(newCurrentTrack);
			}
			else {
				// Mode 0 moves the highlight right; modes 1 and 2 place notes and work only when
				// the highlight is not a rest.
				if (insertMode == 0) {
					// select move
					theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime);	// in case drawTimeSig is called				
					getCurrentTimeSig();						
					// Bar position of the highlight is read fresh, for the shift jump.
					highlightedNoteBarTicks = theScore.tempoTrack.getBarTicks();
					System.out.println("read - ticksPerBar = "+ticksPerBar+" and drawFromTotalDeltaTime = "+drawFromTotalDeltaTime+
							" and highlightedNoteBarTicks = "+highlightedNoteBarTicks);
							
					// Shift moves to the next bar start, or to the last note if the track ends
					// first.
					if (shift == true) {
						// only search to the end of the current bar
						int moved = 0;
						// Example: bar ticks 1440 in a 1920 tick bar with notes of 240 each takes
						// two steps.
						while ((highlightedNoteBarTicks + moved < ticksPerBar) && 
							   (highlightedNote < theScore.getTrack(currentTrack).getSize()-1)) {
								int dt = theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();
								moved += dt;
								updateHighlightedNoteRight(dt);
								if (multiSelect == true) {
									multiSelectRight();
								}
								highlightedNote++;
						}
						// Scrolls once after the whole jump.
						updateDrawFromNoteRight();
					}
					else {
						// Single step: the old note's delta time is added before the index moves,
						// because it is the gap to the next note.
						int dt = theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();
						updateHighlightedNoteRight(dt);
						// Scrolling needs only the pixel distance, so it can run before the index
						// moves.
						updateDrawFromNoteRight();
						if (multiSelect == true) {											
							multiSelectRight();
						}							
						highlightedNote++;
					}

					// Outside multi mode the anchor follows the highlight.
					if (multiSelect == false) {
						startMultiSelectIndex = highlightedNote;
					}

					
					// Draw-from signatures are refreshed for the next paint.
					theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);	// in case drawTimeSig is called
					getCurrentTimeSig();
					// paint's first bar advance will subtract this offset.
					incrementFrom = drawFromBarTicks;	// record from where we go to so we can update tempo track.
					
					// Plain movement clears the selection.
					if (singleSelect == false && multiSelect == false) {
						theScore.getTrack(currentTrack).deselectAllNotes(numSelectedNotes);
						numSelectedNotes = 0;
					}
				}		
				else {
					// only when the highlighted note isn't a rest
					if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0) {

						// Insert mode 1 adds pitch 60, velocity 112, delta time 0 at the
						// highlighted time, then moves the highlight one index on.
						if (insertMode == 1) {
						
							// insert 
					
							int newDur = editNoteDuration;							

							// Clipped to the bar end: bar ticks 1680 in a 1920 tick bar turn a 480
							// tick edit duration into 240.
							if (highlightedNoteBarTicks + newDur > highlightedNoteTicksPerBar) {
								newDur = highlightedNoteTicksPerBar - highlightedNoteBarTicks;	// if duration goes past the end of the bar lop it off
							}
		
					
							// Zero delta time; the position comes from the time passed to
							// insertNote.
							Note toInsert = new Note((byte)60, (byte)112, 0, newDur);	// insert with 0 deltatime
							
									// Inserted at the highlighted note's time.
									theScore.getTrack(currentTrack).insertNote(toInsert, highlightedNoteTotalDeltaTime);									
									
					
									// The index moves on by one; insertNote's return value is not
									// used here.
									highlightedNote++;							
							}
							
							else if (insertMode == 2) {
								// Insert mode 2 right: a note already placed (insertDT above 0) is
								// removed with its tie chain as on the left key, then the offset
								// grows by one step and the note is placed again.
								byte originalPitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
								// On the first press insertDT is 0, so nothing is removed and the
								// new note is added next to the highlighted one.
								if (insertDT > 0) {
					
									boolean temptf = theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards();
									int tempDT = theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();
									
									// Same removal sequence as the left key, so the two directions
									// undo each other.
									theScore.getTrack(currentTrack).deleteNote(highlightedNote, drawFromBarTicks);
						
									theScore.getTrack(currentTrack).removeRestsDuringNote(drawFromNote, drawFromTotalDeltaTime);
						
									if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() == 0) {
										theScore.getTrack(currentTrack).getNotes().removeElementAt(highlightedNote);
									}
						
									int tempBarTicks = drawFromBarTicks;
									int tempIndex = highlightedNote;
						
									// Same tie-chain walk as on the left key.
									while (temptf == true) {
										int duration = theScore.getTrack(currentTrack).getNote(tempIndex).getDuration();
										tempDT = 0;
						
										while (tempDT < duration) {
											tempDT += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
											tempBarTicks += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
											tempIndex++;
											tempBarTicks %= ticksPerBar;
											
											theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);	// in case drawTimeSig is called
											getCurrentTimeSig();													
										}
						
										while (tempDT == duration) {
											// look on every tone for a note with our pitch in it...
											if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() == originalPitch) {
												// before delete, check if the one in front is also tied else reset flag...
												temptf = theScore.getTrack(currentTrack).getNote(tempIndex).getTieForwards();
												int otherMoveBack = theScore.getTrack(currentTrack).removeNote(tempIndex, tempBarTicks);
												tempDT -= otherMoveBack;
							
												if (otherMoveBack == 0) {
													tempIndex--;
												}
												break;									
											}
											tempIndex++;
										}						
									}
								}
								
								// The offset grows by an eighth of a crotchet only while that
								// stays before the end of the bar the view starts in.
								int newDur = editNoteDuration;
								
								// Limit uses the bar length at the first drawn position.
								if (drawFromBarTicks + insertDT + theScore.getTicksPerCrotchet()/8 < drawFromTicksPerBar) {
									insertDT += (theScore.getTicksPerCrotchet()/8);
								}
						
								// Duration clipped so the note ends at or before the bar end.
								if (drawFromBarTicks + insertDT + newDur > ticksPerBar) {
									newDur = ticksPerBar - (drawFromBarTicks + insertDT);
								}
						
								Note toInsert = new Note(originalPitch, (byte)112, 0, newDur);	// just set insert dt (make space for it)
								// The highlight follows the placed note.
								highlightedNote = theScore.getTrack(currentTrack).insertNote(toInsert, drawFromTotalDeltaTime+insertDT);
							}
							// Both insert modes split the placed note into displayable pieces; any
							// extra pieces go in as tied notes.
							if (insertMode == 1 || insertMode == 2) {	
							Queue noteQueue = theScore.makeNoteDisplayable(theScore.getTrack(currentTrack).getNote(highlightedNote));
							Note tempNote = (Note) noteQueue.dequeue();
							theScore.getTrack(currentTrack).getNote(highlightedNote).setDuration(tempNote.getDuration());
							theScore.getTrack(currentTrack).getNote(highlightedNote).setDeltaTime(tempNote.getDeltaTime());
				
							if (noteQueue.isEmpty() == false) {			// there are tied notes
								theScore.getTrack(currentTrack).getNote(highlightedNote).setTieForwards(true);
							}
				
							// Pieces are timed from the first drawn position plus insertDT.
							int tempDT = drawFromTotalDeltaTime+insertDT + tempNote.getDeltaTime();
				
							while (noteQueue.isEmpty() == false) {
								// A failure on one piece is printed and the loop goes on with the
								// queue.
								try {
									tempNote = (Note) noteQueue.dequeue();	
									Note nn = new Note(tempNote.getPitch(), tempNote.getVelocity(), tempNote.getDeltaTime(), tempNote.getDuration());
									nn.setTieBackwards(tempNote.getTieBackwards());			
									nn.setTieForwards(tempNote.getTieForwards());
									
									theScore.getTrack(currentTrack).insertNote(nn, tempDT);								
									
								
									tempDT += tempNote.getDuration();
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}
				
							// Rests under the placed note and its pieces are removed last.
							theScore.getTrack(currentTrack).removeRestsDuringNote(highlightedNote, drawFromTotalDeltaTime+insertDT);
				
						}					
						
					}
					
					// Plays the highlighted pitch as a sample unless the player exists and is
					// started.
					if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0) {
						if ((theScore.mh.player == null) || (theScore.mh.player.getState() != Player.STARTED)) {	// if is not playing...
							// else just sample
							Thread sampleNoteThread = new Thread(np);
							np.stop = true;
							np.pitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
							sampleNoteThread.start();
						}	
					}					
				}
			}

		}
		else if ((keyCode == theScore.optionsCanvas.keyCodes[1] || keyCode == theScore.optionsCanvas.keyCodes[14]) &&
				 theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0 &&
				 !(theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == true &&
				   theScore.getTrack(currentTrack).getNote(highlightedNote).selected == false)) {
			// pitch up
			System.out.println("pitch up...");
			// Pitch up: an octave with shift, a semitone without. The highlight must not be a
			// rest, and a tie continuation moves only when it is selected.
			int incPitch = 0;
			if (shift == true) {
				incPitch = 12;
			}
			else if (shift == false) {
				incPitch = 1;
			}

			// With a selection, every selected non-rest moves, but only if none would pass 127;
			// one note out of range cancels the move for all.
			if (numSelectedNotes > 0) {
				int checkSelected = 0;
				int tempIndex = 0;
				boolean doChange = true;
				int firstSelected = 0;

				// check that no selected note goes out of range
				for (; checkSelected < numSelectedNotes && tempIndex < theScore.getTrack(currentTrack).getSize(); tempIndex++) {
					// The scan stops once numSelectedNotes selected notes have been seen, and it
					// records the first one for the second pass.
					if (theScore.getTrack(currentTrack).getNote(tempIndex).selected) {
						checkSelected++;
						if (checkSelected == 1) {
							firstSelected = tempIndex;
						}
						// Rests are ignored by the range check.
						if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() > 0 &&
							theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() + incPitch > 127) {
							doChange = false;
						}
					}
				}

				if (doChange == true) {
					checkSelected = 0;
					// The second pass starts at the first selected note and stops after the same
					// count.
					for (tempIndex = firstSelected; checkSelected < numSelectedNotes && tempIndex < theScore.getTrack(currentTrack).getSize(); tempIndex++) {
						if (theScore.getTrack(currentTrack).getNote(tempIndex).selected) {
							checkSelected++;
							if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() > 0) {
								theScore.getTrack(currentTrack).getNote(tempIndex).setPitch((byte)(theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() + incPitch));
							}
						}
					}
				}
			}

			// An unselected highlight moves by itself, and so do the notes it ties into.
			if (theScore.getTrack(currentTrack).getNote(highlightedNote).selected == false) {
				// The pitch before the change is used to find the tied notes.
				int originalPitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
				// incPitch is always positive in this branch.
				if (incPitch > 0) {
					theScore.getTrack(currentTrack).getNote(highlightedNote).setPitch((byte)(theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() + incPitch));

					// move the notes tied to it as well
					int tempIndex = highlightedNote;
					// Tie chain walk: step over delta times until they reach the note's duration,
					// then change the first note at that time with the old pitch.
					while (theScore.getTrack(currentTrack).getNote(tempIndex).getTieForwards() == true) {
						int duration = theScore.getTrack(currentTrack).getNote(tempIndex).getDuration();
						int tempDT = 0;

						// tempIndex ends on the first note at or after the end time.
						while (tempDT < duration) {
							tempDT += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
							tempIndex++;
						}

						// Only notes exactly at the end time are searched.
						while (tempDT == duration) {
							if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() == originalPitch) {
								theScore.getTrack(currentTrack).getNote(tempIndex).setPitch((byte)(originalPitch + incPitch));
								break;
							}
							tempIndex++;
						}
					}
				}
			}

			// Plays the new pitch as a sample unless the player exists and is started.
			if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0) {
				if ((theScore.mh.player == null) || (theScore.mh.player.getState() != Player.STARTED)) {	// if is not playing...
					Thread sampleNoteThread = new Thread(np);
					np.stop = true;
					np.pitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
					sampleNoteThread.start();
				}
			}
		}
		else if ((keyCode == theScore.optionsCanvas.keyCodes[7] || keyCode == theScore.optionsCanvas.keyCodes[15]) &&
				 theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 1 &&
				 theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == false) {
			// pitch down
			System.out.println("pitch down");
			// Pitch down mirrors pitch up, with a lower limit of 1 because 0 is a rest; the
			// highlight must be above 1 and not a tie continuation.
			int incPitch = 0;
			if (shift == true) {
				incPitch = -12;
			}
			else if (shift == false) {
				incPitch = -1;
			}

			if (numSelectedNotes > 0) {
				int checkSelected = 0;
				int tempIndex = 0;
				boolean doChange = true;
				int firstSelected = 0;

				// check that no selected note goes out of range
				for (; checkSelected < numSelectedNotes && tempIndex < theScore.getTrack(currentTrack).getSize(); tempIndex++) {
					if (theScore.getTrack(currentTrack).getNote(tempIndex).selected) {
						checkSelected++;
						if (checkSelected == 1) {
							firstSelected = tempIndex;
						}
						// A selected note that would drop below 1 cancels the move for all
						// selected notes.
						if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() > 0 &&
							theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() + incPitch < 1) {
							doChange = false;
						}
					}
				}

				if (doChange == true) {
					checkSelected = 0;
					for (tempIndex = firstSelected; checkSelected < numSelectedNotes && tempIndex < theScore.getTrack(currentTrack).getSize(); tempIndex++) {
						if (theScore.getTrack(currentTrack).getNote(tempIndex).selected) {
							checkSelected++;
							if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() > 0) {
								theScore.getTrack(currentTrack).getNote(tempIndex).setPitch((byte)(theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() + incPitch));
							}
						}
					}
				}
			}

			if (theScore.getTrack(currentTrack).getNote(highlightedNote).selected == false) {
				int originalPitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
				if (incPitch != 0) {
					theScore.getTrack(currentTrack).getNote(highlightedNote).setPitch((byte)(theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() + incPitch));

					// move the notes tied to it as well
					int tempIndex = highlightedNote;
					// Same tie-chain walk as pitch up, applied with the negative step.
					while (theScore.getTrack(currentTrack).getNote(tempIndex).getTieForwards() == true) {
						int duration = theScore.getTrack(currentTrack).getNote(tempIndex).getDuration();
						int tempDT = 0;

						while (tempDT < duration) {
							tempDT += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
							tempIndex++;
						}

						while (tempDT == duration) {
							if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() == originalPitch) {
								theScore.getTrack(currentTrack).getNote(tempIndex).setPitch((byte)(originalPitch + incPitch));
								break;
							}
							tempIndex++;
						}
					}
				}
			}

			if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() > 0) {
				if ((theScore.mh.player == null) || (theScore.mh.player.getState() != Player.STARTED)) {	// if is not playing...
					Thread sampleNoteThread = new Thread(np);
					np.stop = true;
					np.pitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
					sampleNoteThread.start();
				}
			}
		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[9]) {
			// show the keypad for the current bar
			theScore.tempoTrack.setDeltaTime(highlightedNoteTotalDeltaTime);
			// Shows the keypad canvas for the highlighted note's bar, read after moving the tempo
			// track there.
			theScore.keyPadCanvas.drawStandard(theScore.tempoTrack.getBarNumber());
		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[10]) {
			// Key 10 on a rest: it becomes a note on the clef's reference pitch, the same pitch
			// that separates stem directions.
			if (theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch() == 0) {
				// turn a rest into a note in the middle of the stave
				if (clef == 0) {
					// 71, 50, 57 and 60 for clef values 0 to 3.
					theScore.getTrack(currentTrack).getNote(highlightedNote).setPitch((byte)71);
				}
				else if (clef == 1) {
					theScore.getTrack(currentTrack).getNote(highlightedNote).setPitch((byte)50);
				}
				else if (clef == 2) {
					theScore.getTrack(currentTrack).getNote(highlightedNote).setPitch((byte)57);
				}
				else {
					theScore.getTrack(currentTrack).getNote(highlightedNote).setPitch((byte)60);
				}
			}
			else if (theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == false) {
				// remove the note and any notes tied to it
				boolean temptf = theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards();
				// Otherwise, unless the note is a tie continuation, the note is removed along with
				// the notes it ties into.
				int originalPitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
				// The first drawn position before the removal; it is moved back by the timing that
				// removeNote undoes.
				int originalDrawFromDT = drawFromTotalDeltaTime;
				int tempDT = theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();
				// removeNote returns how many ticks the timing moved back; a non-zero value means
				// the walk starts one index earlier.
				int moveBack = theScore.getTrack(currentTrack).removeNote(highlightedNote, drawFromBarTicks);
				int tempBarTicks = drawFromBarTicks;
				int tempIndex = 0;

				// When timing moved back, the walk starts from the note before.
				if (moveBack > 0) {
					tempIndex = highlightedNote - 1;
				}
				else {
					tempIndex = highlightedNote;
				}

				// Same tie-chain walk as the insert-mode removals.
				while (temptf == true) {
					int duration = theScore.getTrack(currentTrack).getNote(tempIndex).getDuration();
					tempDT = 0;

					while (tempDT < duration) {
						tempDT += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
						tempBarTicks += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
						tempIndex++;
						tempBarTicks %= ticksPerBar;

						theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);
						getCurrentTimeSig();
					}

					// Only notes exactly at the end time are searched.
					while (tempDT == duration) {
						// look on every tone for a note with our pitch in it...
						if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() == originalPitch) {
							// before delete, check if the one in front is also tied else reset flag...
							temptf = theScore.getTrack(currentTrack).getNote(tempIndex).getTieForwards();
							int otherMoveBack = theScore.getTrack(currentTrack).removeNote(tempIndex, tempBarTicks);
							tempDT -= otherMoveBack;

							if (otherMoveBack == 0) {
								tempIndex--;
							}
							break;
						}
						tempIndex++;
					}
				}

				// Moves the view back by the ticks removeNote moved back and re-reads the bar and
				// beat offsets.
				drawFromTotalDeltaTime = originalDrawFromDT - moveBack;
				theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);
				getCurrentTimeSig();
				// Beat offset wraps into 0 to ticksPerBeat-1: 120 - 240 + 480 = 360, and 360 % 480
				// = 360.
				drawFromBarTicks -= moveBack;
				drawFromBeatTicks -= moveBack;
				// Adding a beat first keeps the remainder from going negative for a move back
				// smaller than one beat.
				drawFromBeatTicks += ticksPerBeat;
				drawFromBeatTicks %= ticksPerBeat;

				// With timing moved back the highlight steps back one note and drawing starts
				// there.
				if (moveBack != 0) {
					highlightedNote--;
					drawFromNote = highlightedNote;
				}
			}
		}
		else if (keyCode == theScore.optionsCanvas.keyCodes[11]) {
			// toggle a tie to the next note of the same pitch
			int findPitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
			// Tie toggle: searches the following notes for one with the same pitch that starts
			// within the highlighted note's duration.
			int tempIndex = highlightedNote + 1;
			int selDur = theScore.getTrack(currentTrack).getNote(highlightedNote).getDuration();
			// searchdt is the start of the candidate note, counted from the highlighted note.
			int searchdt = theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime();

			// Rests cannot be tied.
			if (findPitch > 0) {
				// Example: duration 480, delta time 480: the next note, at 480, is checked; one
				// starting at 720 would not be.
				while (tempIndex < theScore.getTrack(currentTrack).getSize() && searchdt <= selDur) {
					if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() == findPitch) {
						// Both flags are set from the highlighted note's old forward flag, so the
						// pair toggles together.
						theScore.getTrack(currentTrack).getNote(tempIndex).setTieBackwards(!theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards());
						theScore.getTrack(currentTrack).getNote(highlightedNote).setTieForwards(!theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards());
						break;
					}
					// Moves the candidate start on by its delta time.
					searchdt += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
					tempIndex++;
				}
			}
		}
	
		// Every key, matched or not, ends in a repaint.
		repaint();		
	}
	
	
	/**
	 * Reads at whatever position the tempo track holds, so callers move it with setDeltaTime
	 * first.
	 */
	public void getCurrentTimeSig() {
		// gets the current time sig for drawing
		timeSig = theScore.tempoTrack.getCurrentTimeSig();
		// Beat and bar lengths in ticks come from the time signature and the score's ticks per
		// crotchet.
		ticksPerBeat = timeSig.getTicksPerBeat(theScore.getTicksPerCrotchet());
		ticksPerBar = timeSig.getTicksPerBar(theScore.getTicksPerCrotchet());
	}
	
	/**
	 * Numerator above and denominator below the middle line, both centred on x.
	 */
	public void drawTimeSig(Graphics g, int currentXPosition, int y) {
		y = y+(noteSize*2);
		g.drawString(String.valueOf(timeSig.getNumerator()), currentXPosition, y, Graphics.BOTTOM   | Graphics.HCENTER );
		g.drawString(String.valueOf(timeSig.getDenominator()), currentXPosition, y, Graphics.TOP   | Graphics.HCENTER );										
	}
	
	
	/**
	 * Returns the next x, two noteSize past the clef.
	 */
	public int drawTrebleClef(Graphics g, int x, int y) {											// treble clef is 5 notes high
		g.setColor(theScore.optionsCanvas.colourClefs[0], theScore.optionsCanvas.colourClefs[1], 
				   theScore.optionsCanvas.colourClefs[2]); // set clef colour
	
		x+=noteSize;
					
						// x, y, width, height, startAngle, arcAngle
		g.drawArc(x, y+(noteSize*2), noteSize, (noteSize*2), 180, -180);
		g.drawArc(x-(int)(0.5*noteSize), y+(noteSize*2), (int)(noteSize*1.5), (noteSize*2), 0, -180);
		g.drawArc(x-(int)(noteSize*0.5), y, noteSize*3, noteSize*6, 180, -90);		
		g.drawArc(x+(int)(noteSize*0.5), y-noteSize, (int)(noteSize*0.5), noteSize, 0, 360);
		g.drawLine(x+(int)(0.5*noteSize), y, x+(int)(0.5*noteSize), y+(noteSize*5));		// line up

		g.drawArc(x-(int)(0.5*noteSize), y+(int)(noteSize*4.5), noteSize, noteSize, 180, 180);

		g.fillArc((int)(x-(noteSize*0.5)), (int)(y+(noteSize*4.5)), (int)(noteSize*0.8), (int)(noteSize*0.8), 0, 360);

		// Leaves the clef colour set; the next drawer sets its own colour.
		return(x+noteSize*2);																				// return next x position
	}
	
	
	/**
	 * Dot, two arcs and two dots, then the note colour is restored; returns x plus three noteSize.
	 */
	public int drawBassClef(Graphics g, int x, int y) {
		g.setColor(theScore.optionsCanvas.colourClefs[0], theScore.optionsCanvas.colourClefs[1], 
							   theScore.optionsCanvas.colourClefs[2]); // set clef colour
		
	
		g.fillArc(x, (int)(y+(noteSize*0.5)), (int)(noteSize*0.8), (int)(noteSize*0.8), 0, 360);

		
						// x, y, width, height, startAngle, arcAngle
		g.drawArc(x, y, (noteSize*2), (noteSize*2), 180, -180);
		g.drawArc(x-(noteSize*2), y-noteSize, (noteSize*4), (int)(noteSize*4.5), 0, -90);		
		drawDot(g, x+noteSize, y+(int)(0.2*noteSize));
		drawDot(g, x+noteSize, y+(int)(1.2*noteSize));

		g.setColor(theScore.optionsCanvas.colourNotes[0], theScore.optionsCanvas.colourNotes[1], 
				   theScore.optionsCanvas.colourNotes[2]); // set back to note colour		
		return(x+(noteSize*3));																				// return next x position
	}

	/**
	 * Both C clef positions use this; paint moves y up one noteSize for clef values other than 0
	 * to 2.
	 */
	public int drawCClef(Graphics g, int x, int y) {													// alto clef is 4 notes high (c clef)
		g.setColor(theScore.optionsCanvas.colourClefs[0], theScore.optionsCanvas.colourClefs[1], 
				   theScore.optionsCanvas.colourClefs[2]); // set clef colour
		// Thick bar to the left of x, four noteSize tall.
		g.fillRect(x-noteSize, y, (int)(0.5*noteSize), (noteSize*4));

		g.drawLine(x, y, x, y+(noteSize*4)); 											// left stem
		
		x+=(int)(0.5*noteSize);
                        // x, y, width, height, startAngle, arcAngle
		g.drawArc((int)(x-(noteSize*0.5)), y, noteSize, (int)(noteSize*1.5), -90, 180);

		g.fillArc((int)(x-(noteSize*0.5)), y, (int)(noteSize*0.8), (int)(noteSize*0.8), 0, 360);
		g.drawLine(x, (int)(y+(1.5*noteSize)), x, (int)(y+(2.5*noteSize)));

		g.drawArc((int)(x-(noteSize*0.5)), (int)(y+(noteSize*2.5)), noteSize, (int)(noteSize*1.5), -90, 180);

		g.fillArc((int)(x-(noteSize*0.5)), (int)(y+(noteSize*3.2)), (int)(noteSize*0.8), (int)(noteSize*0.8), 0, 360);
		g.setColor(theScore.optionsCanvas.colourNotes[0], theScore.optionsCanvas.colourNotes[1], 
				   theScore.optionsCanvas.colourNotes[2]); // set back to note colour
		return(x+(noteSize*2));																				// return next x position

	}	
	
	/**
	 * Copies the highlighted note's selected state onto each note it ties into, following the
	 * chain through each forward tie.
	 */
	public void tiedNoteToggleSelection() {
		int tempIndex = highlightedNote;
		int originalPitch = theScore.getTrack(currentTrack).getNote(highlightedNote).getPitch();
		// The state to copy is read from the highlighted note.
		boolean setSelectedTo = theScore.getTrack(currentTrack).getNote(highlightedNote).selected;

		// Each link is found at the exact end time of the previous note with the same pitch.
		while (theScore.getTrack(currentTrack).getNote(tempIndex).getTieForwards() == true) {
			int duration = theScore.getTrack(currentTrack).getNote(tempIndex).getDuration();
			int tempDT = 0;

			// Step over delta times until reaching the note's duration.
			while (tempDT < duration) {
				tempDT += theScore.getTrack(currentTrack).getNote(tempIndex).getDeltaTime();
				tempIndex++;
			}
		
			// Searches notes at that end time for the same pitch.
			while (tempDT == duration) {
				// look for note that matches highlighted note
				if (theScore.getTrack(currentTrack).getNote(tempIndex).getPitch() == originalPitch) {
					// if the note to toggle isn't already set correctly
					if (theScore.getTrack(currentTrack).getNote(tempIndex).selected != setSelectedTo) {
						// toggleSelected keeps numSelectedNotes right; it is called only when the
						// states differ.
						numSelectedNotes = theScore.getTrack(currentTrack).getNote(tempIndex).toggleSelected(numSelectedNotes);
					}
					break;
				}
				tempIndex++;
			}
		}
	}
	
	/**
	 * Moving right at or after the anchor selects, before it deselects, so moving back toward the
	 * anchor undoes a selection. Tie continuations are skipped here and follow their start through
	 * tiedNoteToggleSelection.
	 */
	public void multiSelectRight() {
		// setSelected and setDeselected return the new count, which is stored back.
		if (highlightedNote >= startMultiSelectIndex && theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == false) {
			numSelectedNotes = theScore.getTrack(currentTrack).getNote(highlightedNote).setSelected(numSelectedNotes);
			if (theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards() == true) { 
				tiedNoteToggleSelection();
			}
		}
		else if (highlightedNote < startMultiSelectIndex && theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == false) {
			// Left of the anchor, moving right shrinks the selection.
			numSelectedNotes = theScore.getTrack(currentTrack).getNote(highlightedNote).setDeselected(numSelectedNotes);
				if (theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards() == true) {
					tiedNoteToggleSelection();
				}						
		}
	}

	/**
	 * Mirror of multiSelectRight: moving left at or after the anchor deselects, before it selects.
	 */
	public void multiSelectLeft() {
		if (highlightedNote >= startMultiSelectIndex && theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == false) {
			numSelectedNotes = theScore.getTrack(currentTrack).getNote(highlightedNote).setDeselected(numSelectedNotes);
			if (theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards() == true) {
				tiedNoteToggleSelection();
			}
		}
		else if (highlightedNote < startMultiSelectIndex && theScore.getTrack(currentTrack).getNote(highlightedNote).getTieBackwards() == false) {
			numSelectedNotes = theScore.getTrack(currentTrack).getNote(highlightedNote).setSelected(numSelectedNotes);
				if (theScore.getTrack(currentTrack).getNote(highlightedNote).getTieForwards() == true) {
					tiedNoteToggleSelection();
				}						
		}
	}

	/**
	 * Scrolls right while the highlight is more than maxPixelsToHighlightedNote from the left,
	 * subtracting the spacing of each note passed, then re-reads the bar and beat offsets of the
	 * new first drawn position.
	 */
	public void updateDrawFromNoteRight() {
		int moved = 0;		
		theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);	// in case drawTimeSig is called					
		getCurrentTimeSig();		

		// Example: noteSize 8, limit 66, distance 80; passing one crotchet note removes 20 pixels
		// and stops at 60.
		while (highlightedNoteDistance > maxPixelsToHighlightedNote) {
			int noteDt = theScore.getTrack(currentTrack).getNote(drawFromNote).getDeltaTime();
			moved += noteDt;

			// Notes with delta time 0 take no space, so passing them changes only the index.
			if (noteDt > 0) {
				int smallNote = ticksPerCrotchet/32;
				highlightedNoteDistance -= (int)(noteSize * 1.25);				
				
				while (smallNote < noteDt) {							// for each doubling of length above a 1/32 note
					highlightedNoteDistance -= (noteSize/4);
					smallNote*=2;						// double and check again if less than
				}
			}
			// drawFromNote advances even past notes that take no space.
			drawFromNote++;
		}
		
		// The ticks passed are added to the absolute first-drawn time, keeping it in step with the
		// index.
		drawFromTotalDeltaTime += moved;
		theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);	// in case drawTimeSig is called				
		drawFromBarTicks = theScore.tempoTrack.getBarTicks();
		drawFromBeatTicks = theScore.tempoTrack.getBeatTicks();
	}	

	/**
	 * Scrolls left while the highlight is closer than one noteSize less than the limit, adding
	 * back each earlier note's spacing; the one noteSize gap keeps the view from jumping back and
	 * forth at the limit.
	 */
	public void updateDrawFromNoteLeft() {
		int moved = 0;
		theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);	// in case drawTimeSig is called				
		getCurrentTimeSig();							

		// Stops at the first note even if the highlight is still near the edge.
		while (drawFromNote > 0 && highlightedNoteDistance < maxPixelsToHighlightedNote - noteSize) {
			int noteDt = theScore.getTrack(currentTrack).getNote(drawFromNote-1).getDeltaTime();
			moved -= noteDt;

			if (noteDt > 0) {
				int smallNote = ticksPerCrotchet/32;
				highlightedNoteDistance += (int)(noteSize * 1.25);				
				
				while (smallNote < noteDt) {							// for each doubling of length above a 1/32 note
					highlightedNoteDistance += (noteSize/4);
					smallNote*=2;						// double and check again if less than
				}
			}
			drawFromNote--;
		}
		
		// moved is negative here, so the first drawn time moves back.
		drawFromTotalDeltaTime += moved;	
		if (drawFromTotalDeltaTime == 0) {}

		// Bar and beat offsets are re-read for the new first drawn time.
		theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);
		drawFromBarTicks = theScore.tempoTrack.getBarTicks(); //ticks preceding are through
		drawFromBeatTicks = theScore.tempoTrack.getBeatTicks(); //ticks preceding are through
	}	

	/**
	 * Moves the highlighted time and pixel distance forward by one note's gap; a delta time of 0
	 * changes neither, so chord notes stay at the same place.
	 */
	public void updateHighlightedNoteRight(int dt) {
		// Same spacing rule as paint, so the distance tracks what is drawn.
		if (dt > 0) {

			highlightedNoteTotalDeltaTime += dt;

			int smallNote = ticksPerCrotchet/32;
			highlightedNoteDistance += (int)(noteSize * 1.25);				
			
			while (smallNote < dt) {										// for each doubling of length above a 1/32 note
				highlightedNoteDistance += (noteSize/4);
				smallNote*=2;												// double and check again if less than
			}
		}
	}
	
	
	/**
	 * Reverse of updateHighlightedNoteRight for the note being stepped back over.
	 */
	public void updateHighlightedNoteLeft(int dt) {
		if (dt > 0) {

			highlightedNoteTotalDeltaTime -= dt;
	
			int smallNote = ticksPerCrotchet/32;
			highlightedNoteDistance -= (int)(noteSize * 1.25);				
			
			while (smallNote < dt) {										// for each doubling of length above a 1/32 note
				highlightedNoteDistance -= (noteSize/4);
				smallNote*=2;												// double and check again if less than
			}
		}
	}	
	
	/**
	 * Saves the view so run can restore it, then starts the follow thread; threadTask 0 and
	 * playing must be set before start.
	 */
	public void startScrolling() {
		currentTrackBeforePlay = currentTrack;
		highlightedNoteBeforePlay = highlightedNote;
		highlightedNoteTotalDeltaTimeBeforePlay = highlightedNoteTotalDeltaTime;
		drawFromNoteBeforePlay = drawFromNote;
		drawFromTotalDeltaTimeBeforePlay = drawFromTotalDeltaTime;
		highlightedNoteDistanceBeforePlay = highlightedNoteDistance;
		
		// Set before the thread starts so run takes the follow path.
		threadTask = 0;
		playing = true;
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * Only clears the flag; run leaves its loop on its next check and restores the saved view.
	 */
	public void stopScrolling() {
		playing = false;
	}
	
	/**
	 * Moves the highlight to the bar a marker points at. While playing, the follow thread is
	 * paused first and the player's media time is set to the marker.
	 */
	public void gotoMarker(int marker) {

		// Same handshake as changeTrack: ask for a pause, then spin until the thread answers 2 or
		// playback ends.
		if (playing == true) {
			pauseThread = 1;
			// If playback ends during the wait, pauseThread is left at 1 and the media time below
			// is not set.
			while (pauseThread != 2 && playing) {}
		}

		// The call leaves the marker bar's delta time in theScore.dtAtEditME, which is read next.
		theScore.tempoTrack.getDTfromBar(theScore.markers[marker]);
		// Absolute tick time of the marker's bar.
		int barDT = theScore.dtAtEditME;
				
		// if marker is ahead of the highlighted note
		if (highlightedNoteTotalDeltaTime < barDT) { 
			
			// Walks forward until the highlighted time reaches the marker time, adding 50 short
			// rests when the track runs out, as changeTrack does.
			while (highlightedNoteTotalDeltaTime < barDT) {
				updateHighlightedNoteRight(theScore.getTrack(currentTrack).getNote(highlightedNote).getDeltaTime());
				highlightedNote++;			
				// Rests of half a crotchet at pitch 0 keep the walk going past the last note.
				if (highlightedNote == theScore.getTrack(currentTrack).getSize()) {
					for (int i=0; i<50; i++) {
						theScore.getTrack(currentTrack).addNote(new Note((byte)0, (byte)70,useful.theScore.getTicksPerCrotchet()/2, useful.theScore.getTicksPerCrotchet()/2)); 
					}				
				}				
			}		
			// Scrolls forward after the walk.
			updateDrawFromNoteRight();
			repaint();			
		} else if (highlightedNoteTotalDeltaTime > barDT) {
			// Walking back uses the previous note's delta time, the gap being undone.
			while (highlightedNoteTotalDeltaTime > barDT) {
				// The delta time of the note before the highlight is the gap undone by each step.
				updateHighlightedNoteLeft(theScore.getTrack(currentTrack).getNote(highlightedNote-1).getDeltaTime());
				highlightedNote--;
			}
			updateDrawFromNoteLeft();
		}
		
		// Repaints before the displayable is shown.
		repaint();
		
		// Puts this canvas back on screen.
		theScore.showDisplayable(this);
		
		// Only a paused follow thread gets the media time change; the value comes from the tempo
		// track after moving it to the marker time.
		if (pauseThread == 2) {
			try {
				// set the time on the midi player
				theScore.tempoTrack.setDeltaTime(barDT);
				// The return value of setMediaTime is printed.
				System.out.println("Set media time = "+theScore.mh.player.setMediaTime(theScore.tempoTrack.mediaTime));
			}
			catch (Exception ex) {
				System.out.println("Exception setting media time "+ex.getMessage());
				ex.printStackTrace();
			}
		}
		// Releases the follow thread, which also clears a pause that was asked for but never
		// answered.
		pauseThread = 0;
	}
	
	/**
	 * Follow thread body. For task 0 it resets the view to time zero, then polls the player about
	 * every 125 ms, moving the highlight to the note returned for the media time and scrolling
	 * when the track's highlighted delta time moved forward.
	 */
	public void run() {
		// Other values of threadTask leave run with nothing to do.
		if (threadTask == 0) {
			// Last value of the track's highlightedNoteDt, to see whether playback moved forward.
			int lastIterationDt = 0;
			
			// Catch-up starts from the first note, matching the reset below.
			lastIterationHighlightedNote = 0;
			System.out.println("in run, Thread task = "+threadTask);
			
			// Waits a quarter second before the view is reset and polling starts.
			try {Thread.sleep(250);} catch (InterruptedException ie) {System.out.println(ie.toString());}
			
			// Playback view starts at time zero; the saved view comes back at the end.
			drawFromTotalDeltaTime = 0;
			highlightedNoteTotalDeltaTime = 0;
			highlightedNoteDistance = 0;
			highlightedNote = 0;
			drawFromNote = 0;			

			// Polls until playback is stopped here or the player leaves the started state.
			while (playing && theScore.mh.player.getState() == Player.STARTED) {

				// Pause handshake: another thread sets 1, this thread answers 2 and waits until it
				// is set back, to 0 or to 1 for the next pause. changeTrack and gotoMarker rely on
				// this handshake to edit the view state while the thread is paused.
				if (pauseThread == 1) {
					
					// Answers a pause request, then sleeps in 10 ms steps until the other thread
					// sets the state away from 2.
					pauseThread = 2;
					
					// wait until pauseThread is no longer 2
					while (pauseThread == 2) {
						try {Thread.sleep(10);} catch (InterruptedException ie) {System.out.println(ie.toString());}
					}
				}
				
				synchronized (this) {	// paint moves the same tempo track
					mediaTime = theScore.mh.player.getMediaTime();
					
					// getNoteFromMs returns the note index for the media time and also leaves
					// highlightedNoteDt on the track, read next.
					highlightedNote = theScore.getTrack(currentTrack).getNoteFromMs(mediaTime);	
					
					// Positive only when the track's highlighted delta time grew since the last
					// poll.
					int dtDiff = theScore.getTrack(currentTrack).highlightedNoteDt - lastIterationDt;
					lastIterationDt = theScore.getTrack(currentTrack).highlightedNoteDt;
					
					// Adds spacing for each note passed since the last poll so the pixel distance
					// keeps up with the index.
					for (int l=lastIterationHighlightedNote; l<highlightedNote; l++) {
						updateHighlightedNoteRight(theScore.getTrack(currentTrack).getNote(l).getDeltaTime());
					}
					
					// Scrolls and repaints only when time moved forward, not when the same note is
					// still sounding.
					if (dtDiff > 0) {
						updateDrawFromNoteRight();					
						repaint();
					}				
					// Start point for the next catch-up loop.
					lastIterationHighlightedNote = highlightedNote;
				}
			
				// About eight polls a second.
				try {Thread.sleep(125);} catch (InterruptedException ie) {System.out.println(ie.toString());}				
			}

			// The score's removeStop call runs once polling ends.
			theScore.removeStop();
			
			// Cleared here too, since the loop may end because the player stopped.
			playing = false;
			// Puts back the track and view state saved by startScrolling.
			currentTrack = currentTrackBeforePlay;
			
			drawFromNote = drawFromNoteBeforePlay;
			drawFromTotalDeltaTime = drawFromTotalDeltaTimeBeforePlay;
			highlightedNoteDistance = highlightedNoteDistanceBeforePlay;
			highlightedNote = highlightedNoteBeforePlay;
			highlightedNoteTotalDeltaTime = highlightedNoteTotalDeltaTimeBeforePlay;
			// Tempo track and offsets are updated under the lock paint holds, so a paint cannot
			// run between them.
			synchronized (this) {
				theScore.tempoTrack.setDeltaTime(drawFromTotalDeltaTime);
				getCurrentTimeSig();
				drawFromBarTicks = theScore.tempoTrack.getBarTicks(); //ticks preceding are through
				drawFromBeatTicks = theScore.tempoTrack.getBeatTicks(); //ticks preceding are through
			}
			
			// Redraws the restored view.
			repaint();
		}	
	}	
}
