/*
 * Keeps a score's MIDI meta events as one time-ordered list of MetaEvent entries, each holding a
 * tick delta from the previous entry and a type byte. Tempo, time-signature, key-signature and
 * other payloads sit in separate lists, where the nth entry of a type in metaEvents matches the
 * nth element of that type's list, so every add, insert and delete updates both. setDeltaTime
 * walks the list from the start to a tick position and sets per-type pointers, bar number, offsets
 * within bar and beat, and media time. incrementDeltaTime then moves the same pointers forward
 * during playback, raising flags that the has...Changed methods read and clear.
 */
import java.util.Vector;

public class TempoTrack {
	
	/**
	 * Payload lists kept in the same order as entries of their type in metaEvents.
	 */
	private Vector tempos, timeSigs, keySigs, otherEvents;
	public Vector metaEvents;
	/**
	 * Index of the current payload of each kind at the position; setDeltaTime starts them at -1,
	 * meaning none reached yet.
	 */
	private int tempoPointer, timeSigPointer, keySigPointer, otherEventPointer, metaEventPointer;
	private int lastDt;
	/**
	 * Ticks from the last consumed event to the position; incrementDeltaTime compares it with the
	 * next entry's delta.
	 */
	private int deltaTimeSinceLastEvent; 
	/**
	 * Set when the position reaches an event of that kind; the has...Changed getters clear them.
	 */
	private boolean keySigChanged, timeSigChanged, tempoChanged, otherEventChanged;
	private Score theScore;
	private int barNumber;
	/**
	 * Scratch counters used only by getEventAsBytes.
	 */
	private int tep, tsp, ksp, oep, mep;
	public int lastSetDt;
	private int barTicks, beatTicks;
	/**
	 * Record which kinds the load supplied, so checkMetaEventsLoaded adds defaults for the rest.
	 */
	private boolean loadedKeySig = false;
	private boolean loadedTimeSig = false;
	private boolean loadedTempo = false;
	/**
	 * Sum over tempo spans of ticks times tempo / ticksPerCrotchet (integer division), up to the
	 * position.
	 */
	public long mediaTime = 0;
	
	public TempoTrack(Score theScore) {
		deltaTimeSinceLastEvent = 0;
		lastDt = 0;
		tempos = new Vector();
		timeSigs = new Vector();
		keySigs = new Vector();
		otherEvents = new Vector();
		metaEvents = new Vector();
		tempoPointer = 0;
		timeSigPointer = 0;
		keySigPointer = 0;
		otherEventPointer = 0;
		metaEventPointer = 0;
		// Bar numbers are 1-based.
		barNumber = 1;
		this.theScore = theScore;
	}
	
	public int getBarTicks() {
		return barTicks;
	}
	
	public int getBeatTicks() {
		return beatTicks;
	}
	
	/**
	 * Appends the payload and a matching entry whose delta is dt less lastDt; order is not
	 * checked, so the caller must add events in time order.
	 */
	public void addTempoEvent(TempoEvent te, int dt) {
		tempos.addElement(te);
		metaEvents.addElement(new MetaEvent(dt - lastDt, (byte)0x51));
	}
	
	public void addTimeSigEvent(TimeSigEvent ti, int dt) {
		timeSigs.addElement(ti);
		metaEvents.addElement(new MetaEvent(dt - lastDt, (byte)0x58));
	}
	
	public void addKeySigEvent(KeySigEvent ke, int dt) {
		keySigs.addElement(ke);
		metaEvents.addElement(new MetaEvent(dt - lastDt, (byte)0x59));
	}
	
	/**
	 * Converts a 1-based bar to an absolute tick by summing deltas and counting whole bars with
	 * the signature in force, then stores the tick and signature on theScore. At least one time
	 * signature must exist.
	 */
	public void getDTfromBar(int bar) {
		TimeSigEvent tempTS = (TimeSigEvent)timeSigs.elementAt(0);
		int tsPointer = -1;
		int totalDT = 0;
		int i = 0;
		int currentBar = 0;
		int remainder = 0, dt = 0;
		// Switches to a zero-based count of bars that precede the target.
		bar--;
		while (i < metaEvents.size() && currentBar < bar) {
			dt = ((MetaEvent)metaEvents.elementAt(i)).getDeltaTime();
			totalDT += dt;
			// Part of the delta that is not whole bars, e.g. 4/4 at 96 ticks per crotchet (384 per
			// bar) with delta 900 gives bit 132 and 2 whole bars from the remaining 768.
			int bit = dt % tempTS.getTicksPerBar(theScore.getTicksPerCrotchet());
			
			remainder += bit;
			// A remainder of a whole bar or more is counted as a bar.
			if (remainder >= tempTS.getTicksPerBar(theScore.getTicksPerCrotchet())) {
				currentBar ++;
				remainder -= tempTS.getTicksPerBar(theScore.getTicksPerCrotchet());
			}
			dt -= bit;
			currentBar += dt / tempTS.getTicksPerBar(theScore.getTicksPerCrotchet());	
			// tsPointer starts at -1, so the first time-signature entry selects index 0; later
			// ones advance through timeSigs.
			if (currentBar <= bar && ((MetaEvent)metaEvents.elementAt(i)).getEventType() == 0x58) {
				tsPointer++;
				tempTS = (TimeSigEvent)timeSigs.elementAt(tsPointer);
			}
			i++;
		}
		// Back from the last event to the start of its bar; past it, or on overshoot, the gap is
		// made up in whole bars of the signature last seen, e.g. 4/4 at 96 ticks per crotchet adds
		// 384 ticks per bar.
		totalDT -= remainder;
		if (currentBar < bar) {
			totalDT += (bar - currentBar) * tempTS.getTicksPerBar(theScore.getTicksPerCrotchet());
		}
		else if (currentBar > bar) {
			totalDT -= (currentBar - bar) * tempTS.getTicksPerBar(theScore.getTicksPerCrotchet());
		}
		theScore.dtAtEditME = totalDT;
		theScore.timeSigAtEditME = tempTS;
	}
	
	/**
	 * Places a tempo at absolute tick dtAt. tPointer counts tempo entries at or before dtAt, so a
	 * new tempo at the same tick as an existing one goes after it.
	 */
	public void insertTempoEvent(TempoEvent toInsert, int dtAt) {
		int tPointer = 0;
		int i = 0, dt = 0;
		while (i < metaEvents.size() && dt <= dtAt) {
			dt += ((MetaEvent)metaEvents.elementAt(i)).getDeltaTime();
			if (((MetaEvent)metaEvents.elementAt(i)).getEventType() == 0x51 && dt <= dtAt) {
				tPointer++;
			}
			i++;
		}
		int meDT = 0;
		// Splits the delta of the event that passed dtAt, e.g. events at 0 and 100 with dtAt 60
		// give the new event 60 and the old one 40, so later absolute times stay the same; the new
		// event goes in just before that event.
		if (dt > dtAt && i > 0) {
			int idt = ((MetaEvent)metaEvents.elementAt(i - 1)).getDeltaTime();
			meDT = dtAt - (dt - idt);
			((MetaEvent)metaEvents.elementAt(i - 1)).setDeltaTime(dt - dtAt);
			i--;
		}
		else {	meDT = dtAt - dt;	}
		metaEvents.insertElementAt(new MetaEvent(meDT, (byte)0x51), i);
		tempos.insertElementAt(toInsert, tPointer);
	}
	
	/**
	 * Same placement and delta split as insertTempoEvent, counting 0x58 entries to position the
	 * payload in timeSigs.
	 */
	public void insertTimeSigEvent(TimeSigEvent toInsert, int dtAt) {
		int tPointer = 0;
		int i = 0, dt = 0;
		while (i < metaEvents.size() && dt <= dtAt) {
			dt += ((MetaEvent)metaEvents.elementAt(i)).getDeltaTime();
			if (((MetaEvent)metaEvents.elementAt(i)).getEventType() == 0x58 && dt <= dtAt) {
				tPointer++;
			}
			i++;
		}
		int meDT = 0;
		if (dt > dtAt && i > 0) {
			int idt = ((MetaEvent)metaEvents.elementAt(i - 1)).getDeltaTime();
			meDT = dtAt - (dt - idt);
			((MetaEvent)metaEvents.elementAt(i - 1)).setDeltaTime(dt - dtAt);
			i--;
		}
		else {	meDT = dtAt - dt;	}
		metaEvents.insertElementAt(new MetaEvent(meDT, (byte)0x58), i);
		timeSigs.insertElementAt(toInsert, tPointer);
	}
	
	/**
	 * Same placement and delta split as insertTempoEvent, counting 0x59 entries to position the
	 * payload in keySigs.
	 */
	public void insertKeySigEvent(KeySigEvent toInsert, int dtAt) {
		int tPointer = 0;
		int i = 0, dt = 0;
		while (i < metaEvents.size() && dt <= dtAt) {
			dt += ((MetaEvent)metaEvents.elementAt(i)).getDeltaTime();
			if (((MetaEvent)metaEvents.elementAt(i)).getEventType() == 0x59 && dt <= dtAt) {
				tPointer++;
			}
			i++;
		}
		int meDT = 0;
		if (dt > dtAt && i > 0) {
			int idt = ((MetaEvent)metaEvents.elementAt(i - 1)).getDeltaTime();
			meDT = dtAt - (dt - idt);
			((MetaEvent)metaEvents.elementAt(i - 1)).setDeltaTime(dt - dtAt);
			i--;
		}
		else {	meDT = dtAt - dt;	}
		metaEvents.insertElementAt(new MetaEvent(meDT, (byte)0x59), i);
		keySigs.insertElementAt(toInsert, tPointer);
	}
	
	/**
	 * Used while loading: deltaTime is already relative to the previous event, and the type picks
	 * the payload list. Unknown types keep their length, data and vl bytes so they can be written
	 * back.
	 */
	public void addMetaEventFromBytes(int deltaTime, byte type, int length, byte[] data, byte[] vl) {
		System.out.println("addMetaEventFromBytes, dt = " + deltaTime + " type = " + type);
		metaEvents.addElement(new MetaEvent(deltaTime, type));
		if (type == (byte)0x51) {
			loadedTempo = true;
			tempos.addElement(new TempoEvent(data));
		}
		else if (type == (byte)0x58) {
			loadedTimeSig = true;
			timeSigs.addElement(new TimeSigEvent(data));
		}
		else if (type == (byte)0x59) {
			loadedKeySig = true;
			keySigs.addElement(new KeySigEvent(data));
		}
		else {
			otherEvents.addElement(new OtherEvent(type, length, data, vl));
		}
	}
	
	/**
	 * Recomputes all position state from tick 0. metaEvents must be non-empty, and a key and time
	 * signature must lie at or before dt, or the elementAt calls after the loops get index -1.
	 */
	public void setDeltaTime(int dt) {
		lastSetDt = dt;
		int lastTimeSigDT = 0;
		deltaTimeSinceLastEvent = dt;
		MetaEvent me;
		tempoPointer = -1;
		timeSigPointer = -1;
		keySigPointer = -1;
		otherEventPointer = -1;
		barNumber = 1;
		int ticksPerBar = 0;
		int ticksPerBarRemainder = 0;
		int totalDT = 0;
		int dtOfLastTempo = 0;
		mediaTime = 0;
		int ticksPerCrotchet = theScore.getTicksPerCrotchet();
		int msInTick = 0;
		keySigChanged = false;
		timeSigChanged = false;
		tempoChanged = false;
		otherEventChanged = false;
		metaEventPointer = 0;
		me = (MetaEvent)metaEvents.elementAt(metaEventPointer);
		int dtPointer = me.getDeltaTime();
		// Consumes events strictly before dt, counting bars with the signature set by earlier
		// events.
		while (dtPointer < dt) {
			// increment pointers until position, and also get dt
			deltaTimeSinceLastEvent -= me.getDeltaTime();
			totalDT += me.getDeltaTime();
			if (ticksPerBar > 0) {
				// E.g. 384 ticks per bar, carry 100 and delta 700 give 800 / 384 = 2 bars with 32
				// carried.
				barNumber += (me.getDeltaTime() + ticksPerBarRemainder) / ticksPerBar;
				ticksPerBarRemainder = (me.getDeltaTime() + ticksPerBarRemainder) % ticksPerBar;
			}
			if (me.getEventType() == 0x51) {
				tempoPointer++;
				if (tempoPointer > 0) {
					// Adds the span since the previous tempo at that tempo's rate; the first tempo
					// has no earlier rate.
					mediaTime += (long)(dtPointer - dtOfLastTempo) * msInTick;
				}
				int tempo = getCurrentTempo().getTempo();
				msInTick = tempo / ticksPerCrotchet;
				dtOfLastTempo = dtPointer;
			}
			else if (me.getEventType() == 0x58) {
				timeSigPointer++;
				lastTimeSigDT = dtPointer;
				TimeSigEvent ts = (TimeSigEvent)timeSigs.elementAt(timeSigPointer);
				ticksPerBar = ts.getTicksPerBar(theScore.getTicksPerCrotchet());
			}
			else if (me.getEventType() == 0x59) {
				keySigPointer++;
			}
			else {
				otherEventPointer++;
			}
			metaEventPointer++;
			// Stopping at the end leaves dtPointer below dt, so the next loop does not run.
			if (metaEventPointer >= metaEvents.size()) {	break;	}
			me = (MetaEvent)metaEvents.elementAt(metaEventPointer);
			
			dtPointer += me.getDeltaTime();
		}
		if (ticksPerBarRemainder > 0) {
			// If the events are not enough to set ticksPerBar, this line and the next stage divide
			// by zero. The part bar after the last event counts towards the bars still to come.
			barNumber += ticksPerBarRemainder / ticksPerBar;
			totalDT -= ticksPerBarRemainder;
		}
		if (dt > totalDT) {
			barNumber += (dt - totalDT) / ticksPerBar;
		}
		
		// Events exactly at dt are consumed too and raise their change flags, so a caller starting
		// here sees them.
		while (dtPointer == dt) {
			deltaTimeSinceLastEvent = 0;
			if (me.getEventType() == 0x51) {	// tempo
				tempoPointer++;
				tempoChanged = true;
			}
			else if (me.getEventType() == 0x58) {
				timeSigPointer++;
				lastTimeSigDT = dtPointer;
				timeSigChanged = true;
			}
			else if (me.getEventType() == 0x59) {	// key sig
				keySigPointer++;
				
				keySigChanged = true;
			}
			else {
				otherEventPointer++;
			}
			metaEventPointer++;
			if (metaEventPointer >= metaEvents.size()) {	break;	}
			me = (MetaEvent)metaEvents.elementAt(metaEventPointer);
			
			dtPointer += me.getDeltaTime();
		}
		theScore.keySigHandler.calculateInKey((KeySigEvent)keySigs.elementAt(keySigPointer));
		// Bar offset is counted from the last time signature, so bars restart at each signature:
		// 4/4 at 96 from tick 0 with dt 500 gives barTicks 116 and beatTicks 116.
		int dtRem = dt - lastTimeSigDT;
		TimeSigEvent ts = (TimeSigEvent)timeSigs.elementAt(timeSigPointer);
	
		ticksPerBar = ts.getTicksPerBar(theScore.getTicksPerCrotchet());
		int ticksPerBeat = ts.getTicksPerBeat(theScore.getTicksPerCrotchet());
		barTicks = dtRem % ticksPerBar;
		if (barTicks > 0) {
			beatTicks = barTicks % ticksPerBeat;
		}
		else {
			beatTicks = 0;
		}
		// Adds the final span from the last tempo to dt.
		mediaTime += (long)(dt - dtOfLastTempo) * msInTick;
	}
		
	/**
	 * Moves the position forward by dt ticks, consuming each next event whose delta is covered.
	 * Only pointers, flags and lastSetDt change here; bar number, bar and beat offsets and media
	 * time change only in setDeltaTime.
	 */
	public void incrementDeltaTime(int dt) {
		timeSigChanged = false;
		keySigChanged = false;
		MetaEvent me;
		lastSetDt += dt;
		// Past the last event only elapsed time grows.
		if (metaEventPointer >= metaEvents.size()) {
			theScore.keySigHandler.calculateInKey((KeySigEvent)keySigs.elementAt(keySigPointer));
			deltaTimeSinceLastEvent += dt;
			return;
		}
		me = (MetaEvent)metaEvents.elementAt(metaEventPointer);
		deltaTimeSinceLastEvent += dt;
		
		// A step of 0 consumes nothing, so events that setDeltaTime already consumed at the
		// position are not repeated.
		while (deltaTimeSinceLastEvent >= me.getDeltaTime() && dt != 0) {
			if (me.getEventType() == 0x51) {	// tempo
				tempoPointer++;
				tempoChanged = true;
				System.out.println("tempo pointer inc...");
			}
			else if (me.getEventType() == 0x58) {
				timeSigPointer++;
				timeSigChanged = true;
				System.out.println("time sig pointer inc");
			}
			else if (me.getEventType() == 0x59) {	// key sig
				keySigPointer++;
				theScore.keySigHandler.calculateInKey((KeySigEvent)keySigs.elementAt(keySigPointer));
				keySigChanged = true;
				System.out.println("key sig pointer inc");
			}
			else {
				otherEventPointer++;
				otherEventChanged = true;
				System.out.println("other event pointer inc...");
			}
			metaEventPointer++;
			if (metaEventPointer >= metaEvents.size()) {	break;	}
			// Keeps the ticks past the consumed event for comparison with the next delta.
			deltaTimeSinceLastEvent -= me.getDeltaTime();
			me = (MetaEvent)metaEvents.elementAt(metaEventPointer);
		}
		theScore.keySigHandler.calculateInKey((KeySigEvent)keySigs.elementAt(keySigPointer));
		
	}
	
	/**
	 * Read-and-clear: each change is reported once.
	 */
	public boolean hasTimeSigChanged() {
		boolean temp = timeSigChanged;
		timeSigChanged = false;
		return temp;
	}
	
	public boolean hasKeySigChanged() {
		boolean temp = keySigChanged;
		keySigChanged = false;
		return temp;
	}
	
	public boolean hasTempoChanged() {
		boolean temp = tempoChanged;
		tempoChanged = false;
		return temp;
	}
	
	/**
	 * Valid only after setDeltaTime has moved the pointer off -1.
	 */
	public TimeSigEvent getCurrentTimeSig() {
		return (TimeSigEvent)timeSigs.elementAt(timeSigPointer);
	}
	
	public KeySigEvent getCurrentKeySig() {
		return (KeySigEvent)keySigs.elementAt(keySigPointer);
	}
	
	public TempoEvent getCurrentTempo() {
		return (TempoEvent)tempos.elementAt(tempoPointer);
	}
	
	/**
	 * Serializes entry num by counting entries of each type up to and including num, which gives
	 * its index in that type's payload list; returns null past the end.
	 */
	public byte[] getEventAsBytes(int num) {
		if (num >= metaEvents.size()) {
			return null;
		}
		tep = -1;
		tsp = -1;
		ksp = -1;
		oep = -1;
		mep = 0;
		while (mep <= num) {
			MetaEvent me = (MetaEvent)metaEvents.elementAt(mep);
			System.out.println("writing meta event, me.type = " + me.getEventType() + "\n");
			if (me.getEventType() == 0x51) {
				tep++;
			}
			else if (me.getEventType() == 0x58) {
				tsp++;
			}
			else if (me.getEventType() == 0x59) {
				ksp++;
			}
			else {
				oep++;
			}
			mep++;
		}
		MetaEvent me = (MetaEvent)metaEvents.elementAt(num);
		if (me.getEventType() == 0x51) {
			return ((TempoEvent)tempos.elementAt(tep)).returnBytes();
		}
		else if (me.getEventType() == 0x58) {
			return ((TimeSigEvent)timeSigs.elementAt(tsp)).returnBytes();
		}
		else if (me.getEventType() == 0x59) {
			return ((KeySigEvent)keySigs.elementAt(ksp)).returnBytes();
		}
		else {
			return ((OtherEvent)otherEvents.elementAt(oep)).returnBytes();
		}
	}
	
	public int getBarNumber() {
		return barNumber;
	}
	
	/**
	 * Also resets the loaded flags, so a following checkMetaEventsLoaded adds every default.
	 */
	public void clearMetaEvents() {
		loadedKeySig = false;
		loadedTimeSig = false;
		loadedTempo = false;
		metaEvents.removeAllElements();
		keySigs.removeAllElements();
		timeSigs.removeAllElements();
		tempos.removeAllElements();
		otherEvents.removeAllElements();
	}
	
	/**
	 * Adds a C major key, 120 BPM tempo and 4/4 time at tick 0 for any kind the load did not
	 * supply. They are inserted at tick 0, so they come before any later event of the file.
	 */
	public void checkMetaEventsLoaded() {
		if (!loadedKeySig) {
			insertKeySigEvent(new KeySigEvent((byte)0, (byte)0), 0);
		}
		if (!loadedTempo) {
			TempoEvent te = new TempoEvent();
			te.setBPM(120);
			insertTempoEvent(te, 0);
		}
		if (!loadedTimeSig) {
			// Denominator 2 is the stored power form, giving 4/4.
			insertTimeSigEvent(new TimeSigEvent((byte)4, (byte)2), 0);
		}
	}
	
	/**
	 * Rebuilds the on-screen list with entries of the kind in theScore.metaEventMenuAction,
	 * labelled bar:beat(ticks). The position advances in steps: finish a part beat, then whole
	 * beats to the bar line, then whole bars, then beats, then leftover ticks. A time signature
	 * applies to deltas after its own entry.
	 */
	public void populateMetaEventList() {
		theScore.metaEventList.deleteAll();
		System.out.println("metaevents size = " + metaEvents.size());
		// Beat and bar sizes of 1 are used until the first time-signature entry.
		int dt = 0, ticksPerBar = 1, ticksPerBeat = 1, currentBar = 0, currentBeat = 0, currentBeatTicks = 0;
		int tsPointer = -1, ksPointer = -1, tPointer = -1;
		TimeSigEvent ts = (TimeSigEvent)timeSigs.elementAt(0);
		for (int i = 0; i < metaEvents.size(); i++) {
			MetaEvent me = (MetaEvent)metaEvents.elementAt(i);
			dt = me.getDeltaTime();
			// E.g. 4/4 at 96 (beat 192, bar 384) at bar 0, beat 1, 50 ticks with delta 500: 142
			// ticks finish the beat and end the bar, and the other 358 give beat 1 plus 166 ticks,
			// shown as 2:2(166).
			if (currentBeatTicks > 0) {
				if (dt >= (ticksPerBeat - currentBeatTicks)) {
					dt -= (ticksPerBeat - currentBeatTicks);
					currentBeatTicks = 0;
					currentBeat++;
					if (currentBeat == ticksPerBar / ticksPerBeat) {
						currentBeat = 0;
						currentBar++;
					}
				}
				else {
					currentBeatTicks += dt;
					dt = 0;
				}
			}
			// Only while mid-bar: whole beats up to the bar line, after which whole bars are taken
			// at once.
			while (currentBeat != 0 && dt > 0) {
				if (dt >= ticksPerBeat) {
					dt -= ticksPerBeat;
					currentBeat++;
					if (currentBeat == ticksPerBar / ticksPerBeat) {
						currentBeat = 0;
						currentBar++;
					}
				}
				else {
					currentBeatTicks += dt;
					dt = 0;
				}
			}
			int remainder = dt;
			if (dt >= ticksPerBar) {
				remainder = dt % ticksPerBar;
				dt -= remainder;
				currentBar += dt / ticksPerBar;
			}
			if (remainder >= ticksPerBeat) {
				dt = remainder % ticksPerBeat;
				currentBeat += remainder / ticksPerBeat;
				remainder = dt;
			}
			currentBeatTicks += remainder;
			
			if (me.getEventType() == 0x51) {
				tPointer++;
			}
			else if (me.getEventType() == 0x58) {
				tsPointer++;
				ts = (TimeSigEvent)timeSigs.elementAt(tsPointer);
				ticksPerBar = ts.getTicksPerBar(theScore.getTicksPerCrotchet());
				ticksPerBeat = ts.getTicksPerBeat(theScore.getTicksPerCrotchet());
			}
			else if (me.getEventType() == 0x59) {
				ksPointer++;
			}
			// REMEMBER TO CHECK THAT ALL MEASURES ARE MULTIPLE OF WHOLE NOTE (NO PARTIAL BARS)
			// OR CHECK THAT THEY WILL HAVE THE RIGHT NUMBER WHEN READ BY OTHER MIDI FILE PLAYERS
			String eventTime = String.valueOf(currentBar + 1) + ":" + String.valueOf(currentBeat + 1) + "(" + String.valueOf(currentBeatTicks) + ")";

			// Only the selected kind is listed, so a list index equals that kind's payload index,
			// which deleteMetaEvent relies on.
			if (me.getEventType() == theScore.metaEventMenuAction) {
			
				if (me.getEventType() == 0x51) {
					theScore.metaEventList.append(eventTime + " -- " + ((TempoEvent)tempos.elementAt(tPointer)).toString(), null);		
				}
				else if (me.getEventType() == 0x58) {
					theScore.metaEventList.append(eventTime + " -- " + ((TimeSigEvent)timeSigs.elementAt(tsPointer)).toString(), null);
				}
				else if (me.getEventType() == 0x59) {
					theScore.metaEventList.append(eventTime + " -- " + ((KeySigEvent)keySigs.elementAt(ksPointer)).toString(), null);
				}
			}
		}
	}
	
	/**
	 * Removes the entry selected in theScore.metaEventList, matching its index against the count
	 * of entries of the shown kind, which is also the payload index.
	 */
	public void deleteMetaEvent() {
		int pointer = -1;
		for (int i = 0; i < metaEvents.size(); i++) {
			MetaEvent me = (MetaEvent)metaEvents.elementAt(i);
			if (me.getEventType() == theScore.metaEventMenuAction) {
				pointer++;
				if (pointer == theScore.metaEventList.getSelectedIndex()) {
					int dt = me.getDeltaTime();
					metaEvents.removeElementAt(i);
					if (i < metaEvents.size()) {
						me = (MetaEvent)metaEvents.elementAt(i);
						// Adds the removed delta to the next entry so later events keep their
						// absolute ticks.
						me.setDeltaTime(me.getDeltaTime() + dt);
					}
					if (theScore.metaEventMenuAction == Score.SET_TEMPO) {
						tempos.removeElementAt(pointer);
						return;
					}
					else if (theScore.metaEventMenuAction == Score.SET_TIME_SIGS) {
						timeSigs.removeElementAt(pointer);
						return;
					}
					else if (theScore.metaEventMenuAction == Score.SET_KEY_SIGS) {
						keySigs.removeElementAt(pointer);
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Direct access by payload index, with no bounds handling beyond Vector's own.
	 */
	public TempoEvent getTempo(int index) {	return (TempoEvent)tempos.elementAt(index);	}
	public KeySigEvent getKeySig(int index) {	return (KeySigEvent)keySigs.elementAt(index);	}
	public TimeSigEvent getTimeSig(int index) {	return (TimeSigEvent)timeSigs.elementAt(index);	}
	
}
