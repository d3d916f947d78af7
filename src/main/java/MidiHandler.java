/*
 * Loads a format-1 Standard MIDI file from a file connection or from the record store into the
 * Score, and writes the Score back out as MIDI bytes for saving or playback. While loading, the
 * first track chunk fills the tempo track and each later chunk becomes a note Track; delta times
 * are snapped to a grid, and fixLongNotes then splits notes at beat and bar edges so they can be
 * drawn. midiData and pointer are shared by every reader and writer. Parsing moves pointer forward
 * as it consumes bytes, and createMidiData leaves it at the output length, which writeMidiToRS and
 * writeMidiToFile then write. playingNotes holds the notes still sounding in both directions.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class MidiHandler {
	/**
	 * Record store named "Score", opened in the constructor with the create flag set; it stays
	 * null if opening throws.
	 */
	public RecordStore rs;
	/**
	 * Holds the bytes being parsed or being written. After a parse it is replaced by a one-byte
	 * array, so createMidiData must run again before any write.
	 */
	public byte[] midiData;
	/**
	 * When parsing, this is the index of the next byte to read. After createMidiData, it is both
	 * the next write index and the number of valid bytes.
	 */
	public int pointer;
	/**
	 * When parsing, each entry keeps a sounding note's pitch and velocity, and its duration slot
	 * holds that note's index in the track. When writing, each entry is a copy of a sounding note
	 * whose duration counts down the ticks it has left.
	 */
	public Vector playingNotes;
	private InputStream is;
	private Score theScore;
	public Player player;
	/**
	 * Record ID of the temporary copy being played, or -1 when there is none; stop deletes it.
	 */
	public int rsIDPlayed;
	/**
	 * Milliseconds the last parseMidiData run took.
	 */
	public long totalTime;
	public Alert pleaseWait;
	
	private int ignoredDt = 0;
	/**
	 * Running totals of raw and snapped delta times, which quantise uses to keep the rounding
	 * drift within one grid step; both are reset at the start of each note track.
	 */
	private int quantisedDtTotal, unquantisedDtTotal;
	
	public MidiHandler( final Score sc ) {
        theScore = sc;
        
        rsIDPlayed = -1;

        // With a FOREVER timeout the alert stays up until another displayable replaces it;
        // setString calls update its progress text in place.
        pleaseWait = new Alert("Please wait...","",null,AlertType.INFO );
        pleaseWait.setTimeout( Alert.FOREVER );
        
        try {   
            rs = RecordStore.openRecordStore( "Score", true );
        } catch ( RecordStoreFullException ex ) {
            ex.printStackTrace();
        } catch ( RecordStoreNotFoundException ex ) {
            ex.printStackTrace();
        } catch ( RecordStoreException ex ) {
            ex.printStackTrace();
        }

        playingNotes = new Vector();
    }
    
    /**
     * Free bytes left in the record store, or -1 if the store is not open.
     */
    public int getRemainingRSSize() {
        int rsSize = -1;
        
        try {
            rsSize = rs.getSizeAvailable();
        } catch ( RecordStoreNotOpenException ex ) {
            ex.printStackTrace();
        }
        
        return rsSize;
    }
    
    /**
     * Consumes length bytes from pointer and turns each byte into one char. A length of 0 returns
     * an empty string and leaves pointer where it is.
     */
    private String readString( final int length ) {
        String toReturn = "";

        for (int i = 0; i < length; i++) {
            toReturn = toReturn + (char) midiData[ pointer ];
            pointer++;
        }

        return toReturn;
    }

    /**
     * For each track, walks its notes while keeping count of the ticks used in the current beat
     * and bar, using the tempo track's time signature. A note that runs past the end of the beat
     * is cut there, and the rest of it goes into tiedNotes. When the beat completes, those
     * remainders are inserted after the note one beat at a time, with tie flags joining the
     * pieces. Each note or rest is also replaced by the pieces that Score's makeNoteDisplayable or
     * makeRestDisplayable returns. Remainders still waiting after the last note are appended a bar
     * at a time.
     */
    private void fixLongNotes() {
        try {
            final Vector tiedNotes = new Vector();
            int trebleBassPitch = 0;
            
            for ( int trackNum = 0; trackNum < theScore.tracks.size(); trackNum++ ) {
                pleaseWait.setString( "Parsing rhythm - track " + (trackNum + 1) + " of " + theScore.tracks.size() + "..." );
                final Track theTrack = theScore.getTrack( trackNum );
                // The tempo track's delta time is set back to 0 before each track, and the bar
                // loop advances it with incrementDeltaTime. After each advance, ticksPerBar and
                // ticksPerBeat are read again from getCurrentTimeSig.
                theScore.tempoTrack.setDeltaTime( 0 );
                int ticksPerBar = theScore.tempoTrack.getCurrentTimeSig().getTicksPerBar( theScore.getTicksPerCrotchet() );
                int ticksPerBeat = theScore.tempoTrack.getCurrentTimeSig().getTicksPerBeat( theScore.getTicksPerCrotchet() );
                int currentBarTicks = 0;
                int currentBeatTicks = 0;

                tiedNotes.removeAllElements();

                int trackDT = 0;
                
                for ( int i = 0; i < theTrack.getSize(); i++ ) {
                    final Note currentNote = theTrack.getNote( i );                    
                    
                    // Counts notes at pitch 60 or above minus those below, with rests (pitch 0)
                    // counted as below; a negative total switches the track to clef 1 after the
                    // loop.
                    if ( currentNote.getPitch() >= 60 )
                        trebleBassPitch++;
                    else
                        trebleBassPitch--;
                    
                    // Example with a 480-tick beat: currentBeatTicks 240 and duration 720 gives
                    // 960 > 480, so the note is cut to 240 and newNote carries the other 480.
                    if ( currentNote.getDuration() + currentBeatTicks > ticksPerBeat ) {
                        final Note newNote = new Note(currentNote.getPitch(),currentNote.getVelocity(),currentNote.getDeltaTime(),currentNote.getDuration());
                        
                        // Rests are split without tie flags, so only pitched pieces are tied
                        // together.
                        if ( currentNote.getPitch() > 0 ) {
                            currentNote.setTieForwards( true );
                            newNote.setTieBackwards( true );
                        }
                        
                        tiedNotes.addElement( newNote );                    
                        
                        newNote.setDuration( currentNote.getDuration() - ( ticksPerBeat - currentBeatTicks ) );
                        currentNote.setDuration( ticksPerBeat - currentBeatTicks );
                                                
                        final int oldDT = currentNote.getDeltaTime();
                        
                        // Delta time is the gap until the next note starts. If that gap is longer
                        // than the shortened note, the note keeps a gap equal to its new duration
                        // and the remainder gets the rest. Example: delta 960 and new duration 240
                        // gives 240 here and 720 on newNote. Otherwise the remainder starts with
                        // no gap.
                        if ( currentNote.getDeltaTime() > currentNote.getDuration() ) {
                            currentNote.setDeltaTime( currentNote.getDuration() );
                                
                            newNote.setDeltaTime( oldDT - currentNote.getDeltaTime() );
                        } else
                            newNote.setDeltaTime( 0 );
                    }
                    if ( currentNote.getPitch() > 0 ) {
                        // The first piece in the queue overwrites the current note's duration,
                        // delta time and forward tie. Later pitched pieces are placed with
                        // insertNote at absolute tick tempDT, and later rest pieces go straight
                        // after index i.
                        final Queue noteQueue = theScore.makeNoteDisplayable( currentNote );
                        
                        try {
                            Note tempNote = (Note)noteQueue.dequeue();
                            currentNote.setDuration( tempNote.getDuration() );
                            currentNote.setDeltaTime( tempNote.getDeltaTime() );
                            currentNote.setTieForwards( tempNote.getTieForwards() );
                                
                            // tempDT starts at the absolute tick where the second piece begins,
                            // which is the track position plus the first piece's duration. Each
                            // later piece then moves it on by its own duration.
                            int tempDT = trackDT + currentNote.getDuration();

                            while ( !noteQueue.isEmpty() ) {
                                tempNote = (Note)noteQueue.dequeue();
                                if ( tempNote.getPitch() > 0 )
                                    theTrack.insertNote( tempNote, tempDT );
                                else
                                    theTrack.getNotes().insertElementAt( new Note(tempNote), i + 1 );
                                
                                tempDT += tempNote.getDuration();
                            }
                        } catch ( Exception ex ) {
                            System.out.println( "doh... can't pop off stack..." );
                        }
                    } else {
                        // Rests use a stack instead of a queue, so pieces come off in the reverse
                        // of the order they were pushed.
                        final Stack noteStack = theScore.makeRestDisplayable( currentNote );
                        
                        try {
                            Note tempNote = (Note)noteStack.pop();
                            currentNote.setDuration( tempNote.getDuration() );
                            currentNote.setDeltaTime( tempNote.getDeltaTime() );
                            currentNote.setTieForwards( tempNote.getTieForwards() );
                            
                            int tempDT = trackDT + currentNote.getDuration();

                            while ( noteStack.size() > 0 ) {
                                tempNote = (Note)noteStack.pop();
                                
                                if ( tempNote.getPitch() > 0 )
                                    theTrack.insertNote( tempNote, tempDT );
                                else
                                    theTrack.getNotes().insertElementAt( new Note(tempNote), i + 1 );
                                
                                tempDT += tempNote.getDuration();
                            }
                        } catch ( Exception ex ) {
                            System.out.println( "doh... can't pop off stack..." );
                        }
                    }
                    
                    // Clips the delta time at the end of the beat. Example with a 480-tick beat:
                    // currentBeatTicks 360 and delta 240 gives dtExcess 120, so the delta becomes
                    // 120 and the beat is marked full.
                    final int checkDT = currentNote.getDeltaTime();
                    int dtExcess = 0;
                    
                    if ( currentBeatTicks + checkDT > ticksPerBeat ) {                        
                        trackDT += ticksPerBeat - currentBeatTicks;
                        
                        dtExcess = checkDT - (ticksPerBeat - currentBeatTicks);
                        currentNote.setDeltaTime( checkDT - dtExcess );
                        currentBeatTicks = ticksPerBeat;
                    } else {
                        currentBeatTicks += currentNote.getDeltaTime();
                        trackDT += currentNote.getDeltaTime();
                    }
                    
                    // A full beat is added to the bar count. A full bar resets the bar count,
                    // moves the tempo track on by ticksPerBeat and reads the time signature again,
                    // which may have changed.
                    if ( currentBeatTicks == ticksPerBeat ) {
                        currentBarTicks += ticksPerBeat;
                        
                        if ( currentBarTicks == ticksPerBar ) {
                            currentBarTicks = 0;
                            theScore.tempoTrack.incrementDeltaTime( ticksPerBeat );
                            
                            ticksPerBar = theScore.tempoTrack.getCurrentTimeSig().getTicksPerBar( theScore.getTicksPerCrotchet() );
                            ticksPerBeat = theScore.tempoTrack.getCurrentTimeSig().getTicksPerBeat( theScore.getTicksPerCrotchet() );
                        }
                        
                        // Puts the waiting remainders back straight after the current note, at
                        // i+1, i+2 and so on, in list order. Because getSize grows, the outer loop
                        // visits these inserted notes later too.
                        currentBeatTicks = 0;
                        int tt = 1;
                        
                        for ( int tiedNoteNum = 0; tiedNoteNum < tiedNotes.size(); tiedNoteNum++ ) {
                            final Note currentTiedNote = (Note)tiedNotes.elementAt( tiedNoteNum );
                            final Note toInsert = new Note(currentTiedNote.getPitch(),currentTiedNote.getVelocity(),currentTiedNote.getDeltaTime(),currentTiedNote.getDuration());
                                                        
                            if ( toInsert.getPitch() != 0 ) {
                                toInsert.setTieBackwards( true );
                            }
                            
                            // A remainder longer than a beat produces a one-beat piece tied
                            // forwards and stays in the list, shortened by a beat. A shorter one
                            // is inserted whole and removed, and tiedNoteNum is stepped back so
                            // the next element is not skipped.
                            if ( toInsert.getDuration() > ticksPerBeat ) {
                                currentTiedNote.setDuration( toInsert.getDuration() - ticksPerBeat );
                                // The remainder's gap shrinks by the same beat and is clamped at 0
                                // so it never goes negative.
                                currentTiedNote.setDeltaTime( currentTiedNote.getDeltaTime() - ticksPerBeat );
                                
                                if ( currentTiedNote.getDeltaTime() < 0 ) {
                                    currentTiedNote.setDeltaTime( 0 );
                                }
                                
                                toInsert.setDuration( ticksPerBeat );
                                if ( toInsert.getPitch() != 0 )
                                    toInsert.setTieForwards( true );

                            } else {
                                tiedNotes.removeElementAt( tiedNoteNum );
                                tiedNoteNum--;
                            }

                            theTrack.getNotes().insertElementAt( toInsert, i + tt );
                            
                            tt++;
                        }
                    }
                }
                
                // Appends leftover remainders at the end of the track, one bar per pass. Example
                // with a 1920-tick bar: a remainder of 2400 gives a 1920 piece tied forwards, then
                // a 480 piece on the next pass, after which the list is empty.
                while ( tiedNotes.size() > 0 ) {
                    for ( int tiedNoteNum = 0; tiedNoteNum < tiedNotes.size(); tiedNoteNum++ ) {
                        final Note currentTiedNote = (Note)tiedNotes.elementAt( tiedNoteNum );
                        final Note toInsert = new Note(currentTiedNote.getPitch(),currentTiedNote.getVelocity(),currentTiedNote.getDeltaTime(),currentTiedNote.getDuration());
                                                    
                        if ( toInsert.getPitch() != 0 ) {
                            toInsert.setTieBackwards( true );
                        }
                        
                        if ( toInsert.getDuration() > ticksPerBar ) {
                            currentTiedNote.setDuration( toInsert.getDuration() - ticksPerBar );
                            currentTiedNote.setDeltaTime( currentTiedNote.getDeltaTime() - ticksPerBar );
                            
                            if ( currentTiedNote.getDeltaTime() < 0 ) {
                                currentTiedNote.setDeltaTime( 0 );
                            }
                            
                            toInsert.setDuration( ticksPerBar );
                            if ( toInsert.getPitch() != 0 )
                                toInsert.setTieForwards( true );

                        } else {
                            tiedNotes.removeElementAt( tiedNoteNum );
                            tiedNoteNum--;
                        }
                        
                        theTrack.addNote( toInsert );
                    }
                    
                    theScore.tempoTrack.incrementDeltaTime( ticksPerBar );
                    ticksPerBar = theScore.tempoTrack.getCurrentTimeSig().getTicksPerBar( theScore.getTicksPerCrotchet() );
                    ticksPerBeat = theScore.tempoTrack.getCurrentTimeSig().getTicksPerBeat( theScore.getTicksPerCrotchet() );
                }
                
                // Mostly low notes: use the bass clef
                if ( trebleBassPitch < 0 )
                    theTrack.setClef( (byte)1 );
                
                // Cleared so the clef count starts again for the next track.
                trebleBassPitch = 0;
            }
        } catch ( Exception ex ) {
            System.out.println( "doh an exception has happened in fixLongNotes()..." );
            System.out.println( ex.getMessage() );
            ex.printStackTrace();
        }
    }
    
    /**
     * Snaps a delta time to a grid of dsq ticks, which is ticksPerCrotchet / 8, rounding to the
     * nearer step. Example with 480 ticks per crotchet: dsq is 60 and hdsq 30, so 100 (remainder
     * 40) becomes 120 and 80 (remainder 20) becomes 60. A positive gap under one step becomes dsq
     * while any note is sounding and 0 otherwise.
     */
    private int quantise( final int dt ) {
        int toReturn = 0;
        final int dsq = theScore.getTicksPerCrotchet() / 8;
        final int hdsq = dsq / 2;
        
        if ( dt == 0 )
            toReturn = 0;        
        else if ( dt < dsq ) {
            if ( playingNotes.size() > 0 )
                toReturn = dsq;
            else
                toReturn = 0;
        } else if ( dt % dsq == 0 )
            toReturn = dt;        
        else if ( dt % dsq >= hdsq )
            toReturn = dt + ( dsq - dt % dsq );        
        else
           toReturn = dt - dt % dsq;        
            
        // The totals include every call since they were last reset, so the correction below acts
        // on the drift across the whole track.
        unquantisedDtTotal += dt;
        quantisedDtTotal += toReturn;
        
        // Pulls back by whole steps while the snapped total is at least one step ahead, without
        // taking the result below dsq. Example: totals 180 snapped against 110 raw with toReturn
        // 120 gives one step back to 60, and the loop stops because 60 is not > 60.
        while ( quantisedDtTotal - unquantisedDtTotal >= dsq && toReturn > dsq ) {            
            toReturn -= dsq;     
            quantisedDtTotal -= dsq;
        }
        
        while ( quantisedDtTotal - unquantisedDtTotal <= 0 - dsq && toReturn > dsq ) {            
            toReturn += dsq;     
            quantisedDtTotal += dsq;
        }

        return toReturn;
    }
    
    /**
     * Returns 0 on success, 2 if the file does not start with "MThd", 3 if the format field is not
     * 1, and 4 if the first chunk is not "MTrk". Before reading, it clears the score's tracks and
     * meta events and names the score "untitled". The first track chunk is read as the tempo
     * track; the other numTracks - 1 chunks become note tracks, which fixLongNotes then splits.
     */
    private int parseMidiData() {
        final Date startTime = new Date();
        theScore.tempoTrack.clearMetaEvents();
        theScore.tracks.removeAllElements();
        theScore.setScoreName( "untitled" );
        pointer = 0;

        if ( !readString( 4 ).equals( "MThd" ) ) {
            return 2;
        }

        // The header length field is read and not used; the next field is read right after it.
        readInt( 4 );

        if ( readInt( 2 ) != 1 ) {
            return 3;
        }

        int numTracks = readInt( 2 );
        // The division field is stored as ticks per crotchet, and quantise and fixLongNotes derive
        // their grid sizes from it.
        theScore.setTicksPerCrotchet( readInt( 2 ) );

        if ( !readString( 4 ).equals( "MTrk" ) ) {
            return 4;
        }

        int trackLength = readInt( 4 );
        pleaseWait.setString( "Parsing tempo track..." );
        ignoredDt = 0;
        int deltaTime = quantise( readVarLen() );

        // Status bytes of 0xF0 are skipped along with their var-len payload. Any other byte is
        // consumed without a check, and the following byte is then read as the meta event type.
        byte checkMeta = midiData[ pointer++ ];

        while ( checkMeta == (byte)0xF0 ) {
            int sysExLength = readVarLen();
            pointer += sysExLength;
            deltaTime = quantise( readVarLen() );
            checkMeta = midiData[ pointer++ ];
        }

        byte eventType = midiData[ pointer++ ];
        // The raw var-len length bytes are copied without moving pointer, so readVarLen can then
        // consume the same bytes as a number; the tempo track gets both forms.
        byte vlbytes[] = getVariableLengthAsBytes();
        int eventLength = readVarLen();
        byte eventData[] = readBytes( eventLength );

        // Read meta events up to the end-of-track event
        while ( eventType != 0x2F ) {
            // A type-3 meta event names the score; every other meta event goes to the tempo track.
            if ( eventType == 3 ) {
                theScore.setScoreName( eventData );
            } else {
                theScore.tempoTrack.addMetaEventFromBytes( deltaTime, eventType, eventLength, eventData, vlbytes );
            }

            deltaTime = quantise( readVarLen() );
            checkMeta = midiData[ pointer++ ];

            while ( checkMeta == (byte)0xF0 ) {
                int sysExLength = readVarLen();
                pointer += sysExLength;
                deltaTime = quantise( readVarLen() );
                checkMeta = midiData[ pointer++ ];
            }
            
            eventType = midiData[ pointer++ ];
            vlbytes = getVariableLengthAsBytes();
            eventLength = readVarLen();
            eventData = readBytes( eventLength );
        }

        theScore.tempoTrack.checkMetaEventsLoaded();
        playingNotes.removeAllElements();
        int currentDeltaTime = 0;
        int deltaTimeSinceLastNoteOn = 0;
        byte pitch = 0;
        int trackDeltaTime = 0;

        // Note tracks are the chunks after the tempo track, so numTracks - 1 chunks are read.
        for ( int trackCount = 0; trackCount < numTracks - 1; trackCount++ ) {
            trackDeltaTime = 0;
            ignoredDt = 0;
            quantisedDtTotal = 0; unquantisedDtTotal = 0;
            pleaseWait.setString( "Parsing track " + (trackCount+1) + " of " + numTracks + "..." );
            theScore.showDisplayable( pleaseWait );
            currentDeltaTime = 0;
            deltaTimeSinceLastNoteOn = 0;

            // The channel and instrument stay 0 unless a status byte or program change in the
            // chunk sets them.
            final Track track = new Track( "", (byte) 0 );
            track.setChannel( (byte) 0 );
            track.setInstrument( (byte) 0 );

            // The chunk ID is consumed without being checked.
            readString( 4 );
            trackLength = readInt( 4 );
            // Byte offset where this chunk ends; events are read until pointer reaches it.
            final int endOfTrack = pointer + trackLength;

            while ( pointer < endOfTrack ) {
                deltaTime = quantise( readVarLen() );
                currentDeltaTime += deltaTime;
                deltaTimeSinceLastNoteOn += deltaTime;

                // A gap while nothing is sounding becomes a rest. The last note's delta time is
                // set to its duration so the rest starts when that note ends, and the rest's
                // duration and delta time both equal the gap.
                if ( playingNotes.size() == 0 && deltaTime != 0 ) {
					if ( track.getSize() != 0 ) {
                        final int tempDuration = track.getNote( track.getSize()-1 ).getDuration();
                        track.getNote( track.getSize()-1 ).setDeltaTime( tempDuration );
                    }

					if ( track.getSize() > 0 )
                        trackDeltaTime += track.getNote( track.getSize()-1 ).getDeltaTime();
                    
                    // If the absolute time before this gap is later than the sum of the note
                    // deltas so far, the last note's delta is lengthened by the difference so the
                    // rest lines up.
                    if ( playingNotes.size() == 0 && track.getSize() > 0 && currentDeltaTime - deltaTime > trackDeltaTime ) {
                        track.getNote( track.getSize()-1 ).incrementDeltaTime( ( currentDeltaTime - deltaTime ) - trackDeltaTime );
                            
                        trackDeltaTime = currentDeltaTime - deltaTime;
                    }
					
                    track.addNote( new Note( (byte)0,(byte)127,deltaTime,deltaTime ) );                    
					
                    deltaTimeSinceLastNoteOn = 0;
                }

                byte temp;
                temp = midiData[ pointer++ ];

                // The only meta event kept in a note track is the track name (type 3); the data of
                // any other meta event is skipped.
                if ( temp == (byte)0xFF ) {	// Meta event
                    eventType = (byte)0xFF;

                    final byte controlEventType = midiData[ pointer++ ];

                    eventLength = readVarLen();
                    if ( controlEventType == 3 )
						track.setTrackName( readString( eventLength ) );
					else
                        pointer += eventLength;
                } else if ( ( temp & 0x80 ) == 0x80 ) {
                    eventType = temp;
                    track.setChannel( (byte)(eventType & 0x0F) );

            		if ( ( eventType & 0xF0 ) == 0x90 || ( eventType & 0xF0 ) == 0x80 )
            	        pitch = midiData[ pointer++ ];
                } else if ( ( eventType & 0xF0 ) == 0x90 || ( eventType & 0xF0 ) == 0x80 ) {
                    // Running status: the byte read is already the pitch
                    pitch = temp;                	
                } else {
                    // This is a data byte under running status for an event that is not a note, so
                    // it is given back and the handlers below read it as data.
                    pointer--;
                }

            	// A note on with velocity 0 is treated as a note off.
            	if ( ( eventType & 0xF0 ) == 0x90 ) {	// Note on
            	    final byte velocity = midiData[ pointer++ ];

                    if ( velocity != 0 ) {    
						// A new note-on fixes the previous pitched note's delta time to the ticks
						// since the last note-on; a previous rest keeps the gap it was given.
						if ( track.getSize() > 0 ) {							                            
                            final int tempPitch = track.getNote( track.getSize()-1 ).getPitch();

                            if ( tempPitch != 0 ) {
                                track.getNote( track.getSize()-1 ).setDeltaTime( deltaTimeSinceLastNoteOn );
                            }
                                
                            trackDeltaTime  += track.getNote( track.getSize()-1 ).getDeltaTime();

                            deltaTimeSinceLastNoteOn = 0;
						}

                        // Until its note off, the track note's duration slot holds its absolute
                        // start tick, and the playingNotes entry's duration slot holds the note's
                        // index in the track. Example: start 960 and note off at 1440 gives a
                        // duration of 480.
                        track.addNote( new Note( pitch, velocity, currentDeltaTime ) );
                        playingNotes.addElement( new Note( pitch, velocity, track.getSize() - 1 ) );
                    } else {
                        // getNoteWithPitch removes the first sounding note with this pitch; a note
                        // off with no match is ignored.
                        final Note removedNote = getNoteWithPitch( pitch );

                        if ( removedNote != null ) {
                            final int tempDuration = track.getNote( removedNote.getDuration() ).getDuration();
                            track.getNote( removedNote.getDuration() ).setDuration( currentDeltaTime - tempDuration );

                            trackDeltaTime  += track.getNote( track.getSize()-1 ).getDeltaTime();
                        }
                    }
				}

				if ( ( eventType & 0xF0 ) == 0x80 ) {	// Note off
                    final byte velocity = midiData[ pointer++ ];

                    final Note removedNote = getNoteWithPitch( pitch );
                    
                    if ( removedNote != null ) {
                        final int tempDuration = track.getNote( removedNote.getDuration() ).getDuration();
                        track.getNote( removedNote.getDuration() ).setDuration( currentDeltaTime - tempDuration );

                        trackDeltaTime += track.getNote( track.getSize()-1 ).getDeltaTime();
                    }
				}

				// Events that are not kept only have their data bytes skipped, so pointer stays
				// aligned with the next delta time.
				if ( ( eventType & 0xF0 ) == 0xA0 ) {	// Key-pressure
                    pointer += 2;
				}

				if ( ( eventType & 0xF0 ) == 0xB0 ) {	// Control Change
                    pointer += 2;
				}

                if ( ( eventType & 0xF0 ) == 0xC0 ) {	// Program change
                    track.setInstrument( midiData[ pointer++ ] );
                }                    

                if ( ( eventType & 0xF0 ) == 0xD0 ) {	// Channel aftertouch
                    pointer++;
                }                    

                if ( ( eventType & 0xF0 ) == 0xE0 ) {	// Pitch bend
                    pointer += 2;
                }                    

                // Inside a track, a 0xF0 status stays in eventType, and its var-len length and
                // payload are skipped.
                if ( eventType == (byte)0xF0 ) {	// System Exclusive
				    int sysExLength = readVarLen();
				    pointer += sysExLength;
                }                    
			}
            
			// The track's last note gets a delta time equal to its duration, so nothing overlaps
			// the end of the track.
			if ( track.getNotes().size() > 0 ) {
                final int tempDT = track.getNote( track.getNotes().size()-1 ).getDuration();
				    track.getNote( track.getNotes().size()-1 ).setDeltaTime( tempDT );
			}

            if ( track.getTrackName().equals("") )
                track.setTrackName( "Track " + (trackCount+1) );
            
            // Each track is closed with a rest of half a crotchet.
            track.addNote( new Note( (byte)0,(byte)100,theScore.getTicksPerCrotchet()/2,theScore.getTicksPerCrotchet()/2 ) );
            
			theScore.tracks.addElement( track );
        }

        fixLongNotes();

        // The file bytes are dropped once parsing is done; until createMidiData rebuilds the
        // array, midiData and pointer do not match.
        midiData = new byte[1];

        pleaseWait.setString( "Adding rests..." );

        for ( int trackCount = 0; trackCount < theScore.tracks.size(); trackCount++ ) {
            final Track track = theScore.getTrack( trackCount );

            // Each track gets 100 half-crotchet rests of padding.
            for ( int i = 0; i < 100; i++ ) {
                track.addNote( new Note( (byte)0,(byte)70,theScore.getTicksPerCrotchet()/2,theScore.getTicksPerCrotchet()/2 ) );
            }
        }
        
        totalTime = new Date().getTime() - startTime.getTime();
        return 0;
    }

    /**
     * Copies length bytes from pointer and moves past them; a length of 0 returns an empty array.
     */
    private byte[] readBytes(int length) {
        final byte[] toReturn = new byte[ length ];

        if (length == 0) {
            return toReturn;
        }

        for (int i = 0; i < length; i++) {
            toReturn[ i ] = midiData[ pointer ];
            pointer++;
        }

        return toReturn;
    }

    /**
     * Returns and removes the first sounding entry with pitch p, or null if none matches.
     */
    private Note getNoteWithPitch( final byte p ) {
        int pos = 0;

        for ( pos = 0; pos < playingNotes.size(); pos++ ) {
            final Note n = (Note)( playingNotes.elementAt( pos ) );

            if ( n.getPitch() == p ) {
                playingNotes.removeElementAt( pos );
                return n;
            }
        }

        return null;
    }

    /**
     * Returns false if the delete throws for any reason.
     */
    public boolean deleteRecord( final int recID ) {
        try {
            rs.deleteRecord( recID );
            return true;
        } catch ( final Exception ex ) {
            return false;
        }
    }
    
    /**
     * The record's bytes replace midiData and are then parsed. The parse result is not returned,
     * and a read failure returns before any parsing.
     */
    public void loadMidiFromRS( final int rec ) {
        try {
            pleaseWait.setString( "Reading data..." );
            theScore.showDisplayable( pleaseWait );
            midiData = new byte[ rs.getRecordSize( rec ) ];
            midiData = rs.getRecord( rec );
        } catch ( final Exception ex ) {
            ex.printStackTrace();
            return;
        }

        parseMidiData();        
    }
    
    public int deleteFile( final String path ) {
        try {
            final FileConnection filecon = (FileConnection)Connector.open( "file:///" + path );
            
            filecon.delete();
            filecon.close();
        } catch ( final SecurityException sec ) {
            return -1;
        } catch ( final IOException ioe ) {
            return -2;
        } catch ( final Exception ex ) {
            return -3;
        }
        
        return 0;
    }

	/**
	 * Returns 1 if the file is missing or cannot be read, and otherwise the result of
	 * parseMidiData. The finally block closes the stream and connection before either result is
	 * returned.
	 */
	public int loadMidiFromFile( final String path ) {
        Connection c = null;
        is = null;

		try {
		    c = Connector.open( "file:///" + path, Connector.READ_WRITE );
		    final FileConnection fc = (FileConnection)c;

            if ( !fc.exists() )
                return 1;

		    is = fc.openInputStream();
		    long fileLen = fc.fileSize();
            pleaseWait.setString( "Reading data..." );
            theScore.showDisplayable( pleaseWait );
		    // The file size is cast to int, so the whole file is read into memory at once.
		    midiData = new byte[(int)fileLen];
            new DataInputStream( is ).readFully( midiData );
            pointer = 0;
		} catch ( final Exception e ) {
			e.printStackTrace();
			return 1;
		} finally {
			try {
				if ( is != null )
					is.close();

				if ( c != null )
					c.close();
			} catch ( final Exception ex ) {
				ex.printStackTrace();
			}
    	}
		
		return parseMidiData();
    }
	
	/**
	 * Re-normalises the score by converting it to MIDI and back. It appends a pitch-60 marker note
	 * of ticksPerCrotchet/8 to each track, writes the score to a temporary record, parses that
	 * record again and deletes it. Reading back quantises and splits every note afresh, and the
	 * marker is then removed.
	 */
	public void tidyUp() {
		stop();

		for ( int i = 0; i < theScore.tracks.size(); i++ ) {
			theScore.getTrack(i).addNote( new Note( (byte)60, (byte)127, theScore.getTicksPerCrotchet()/8,theScore.getTicksPerCrotchet()/8 ) );
		}
		
		theScore.tempoTrack.getBarNumber();
		
		createMidiData();
		
		final int rec = writeMidiToRS();
		
		loadMidiFromRS( rec );
		
		try {
			rs.deleteRecord( rec );
		} catch (Exception e) {
			e.printStackTrace();;
		}
		
		// the note added above is the last note of each track read back; rests follow it
		for ( int i = 0; i < theScore.tracks.size(); i++ ) {
			// Parsing adds trailing rests after the last note, so the loop steps back past rests
			// (pitch 0) to reach the marker note.
			int last = theScore.getTrack(i).getSize() - 1;
			while ( theScore.getTrack(i).getNote( last ).getPitch() == 0 )
				last--;
			theScore.getTrack(i).getNotes().removeElementAt( last );
		}

		theScore.sdc.gotoStart();
	}
	    
    /**
     * Releases the player, then deletes the temporary record that play wrote and resets rsIDPlayed
     * to -1.
     */
    public void stop() {
        if ( player != null ) {    
            player.deallocate();
            player.close();
            player = null;
        }

        if ( rsIDPlayed >= 0 ) {
            try {
                rs.deleteRecord( rsIDPlayed );
            } catch ( final Exception e ) {
                e.printStackTrace();
            }

            rsIDPlayed = -1;
        }
    }    
	
	/**
	 * Works as a toggle. If the player is already started it stops and returns false. Otherwise it
	 * rebuilds the MIDI bytes, stores them as a record and plays that record at the volume from
	 * the options canvas. It returns true even if creating or starting the player threw.
	 */
	public boolean play() {
        if ( player != null ) {
            final int state = player.getState();

            if ( state == Player.STARTED ) {
                stop();                
                return false;
            }
        }

        stop();

        createMidiData();

        rsIDPlayed = writeMidiToRS();
        
        try {
            final InputStream is = new ByteArrayInputStream( rs.getRecord( rsIDPlayed ) );
            player = Manager.createPlayer( is, "audio/midi" );
            player.start();

            final VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            
            if ( vc != null ) {
                vc.setLevel( theScore.optionsCanvas.playerVolume );
            }
        } catch ( final IOException ioe ) {
            ioe.printStackTrace();
        } catch ( final MediaException me ) {
            me.printStackTrace();
        } catch ( final RecordStoreNotOpenException ex ) {
            ex.printStackTrace();
        } catch ( final InvalidRecordIDException ire ) {
            ire.printStackTrace();
        } catch ( final Exception e ) {
            e.printStackTrace();
        }
        
        return true;
    }

    /**
     * Stores the first pointer bytes of midiData. Returns the new record ID, or -1 if the store is
     * not open, -2 if it is full and -3 on any other record store error.
     */
    public int writeMidiToRS() {
        int id = -1;

        try {
            pleaseWait.setString( "Writing data..." );
            id = rs.addRecord( midiData, 0, pointer );            
            return id;
        } catch ( final RecordStoreNotOpenException ex ) {
            return -1;
        } catch ( final RecordStoreFullException ex ) {
            return -2;
        } catch (final RecordStoreException ex) {
            return -3;
        }
    }

	/**
	 * Allocates midiData from an estimate of the output size, then writes the MThd header, the
	 * tempo track and one track per score track. The estimate allows 10 bytes per note, the name
	 * length plus 50 per track, 10 per meta event and 100 more. Each track's length field is first
	 * left as a gap and filled in once the track is written. When it returns, pointer is the total
	 * byte count.
	 */
	public void createMidiData() {
		pleaseWait.setString( "Preparing midi data..." );
		theScore.showDisplayable( pleaseWait );
		int size = 0;

        // Tracks data
        for ( int i = 0; i < theScore.tracks.size(); i++ ) {
            size += theScore.getTrack(i).getSize() * 10;
            size += theScore.getTrack(i).getTrackName().length();
            size += 50;
        }

        // Meta events data
        size += theScore.tempoTrack.metaEvents.size() * 10;

		size += 100;
        midiData = new byte[ size ];
        pointer = 0;
		
		insertString( "MThd" );
		insertPaddedInt( 6, 4 );
        
        // Format 1
        insertInt(0);
        // Together with the 0 before it, this writes the two-byte format field as 1.
        insertInt(1);
		
		// Number of tracks, including the tempo track
		insertPaddedInt( theScore.tracks.size() + 1, 2 );
		
		insertPaddedInt( theScore.getTicksPerCrotchet(), 2 );

		insertString( "MTrk" );
		
		// Marks where the 4-byte chunk length goes; it is filled in after the track body is
		// written.
		int lengthPointer = pointer;

		pointer += 4;

		// A delta time of 0 comes before the track name meta event.
		insertInt(0);
		insertTrackName( theScore.getScoreName() );

		pleaseWait.setString( "Creating tempo track..." );

        final TempoTrack tempoTrack = theScore.tempoTrack;
        
        for ( int ce = 0; ce < tempoTrack.metaEvents.size(); ce++ ) {
             final byte[] eventBytes = tempoTrack.getEventAsBytes( ce );
            
             if ( eventBytes != null ) {
                // Each tempo-track event is written as its stored delta time followed by the bytes
                // from getEventAsBytes; an event for which those bytes are null is skipped
                // entirely.
                insertVarLen( ( (MetaEvent)tempoTrack.metaEvents.elementAt(ce) ).getDeltaTime() );

				for ( int j = 0; j < eventBytes.length; j++ ) {
					midiData[ pointer ] = eventBytes[ j ];
					pointer++;
				}
			}
		}
		
		// Delta time 0 for the end-of-track event that follows.
		insertInt(0);

		insertEndOfTrack();

		// The length counts only the body after the 4 length bytes. Example: lengthPointer 18 and
		// pointer 60 gives 38.
		int trackLen = pointer - lengthPointer - 4;
		int tempPointer = pointer;
		pointer = lengthPointer;
		insertPaddedInt( trackLen, 4 );
		pointer = tempPointer;
		
		// Emptied so it can hold the notes sounding in this track as the track is written.
		playingNotes.removeAllElements();
		
		for ( int ct = 0; ct < theScore.tracks.size(); ct++ ) {
		    System.out.println( "saving track " + ct );
			pleaseWait.setString( "Creating track " + ct + " of " + theScore.tracks.size() + "..." );

			insertString( "MTrk" );
			lengthPointer = pointer;
			pointer += 4;

			final Track t = theScore.getTrack( ct );

			insertInt(0);
			insertTrackName( t.getTrackName() );
			final byte channel = t.getChannel();

			// dt is the number of ticks since the last event was written; it becomes the delta
			// time of the next event written.
			int cn = 0, pn = 0, dt = 0;
            int currentSmallest = 0;
            Note toStop = new Note();
            // Each track starts with a program change at delta 0 that sets the track's instrument.
            insertByte( (byte)0 );
			insertInt( 0xC0 | t.getChannel() );
			insertByte( t.getInstrument() );

            Note n = t.getNote(cn);

            if ( n.getPitch() > 0 )
                dt = 0;
            
			for ( cn = 0; cn < t.getSize(); cn++ ) {
                n = t.getNote(cn);

                // Rests and tied-back continuations write no note on. A rest adds its delta time
                // to dt, and a continuation only prints the sounding notes.
                if ( n.getPitch() == 0 || ( n.getPitch() != 0 && n.getTieBackwards() ) ) {
                    if ( n.getPitch() == 0 )
                        dt += n.getDeltaTime();
                    else if ( n.getTieBackwards() ) {
                        for ( pn = 0; pn < playingNotes.size(); pn++ ) {
            			    System.out.println("pn = " + playingNotes.elementAt( pn ) );
                        }
                    }
                    
				} else {
                    // The pending gap is taken off every sounding note that is not tied back
                    // before the note on is written with that gap.
                    subtractDurationFromPlayingNotesNotTiedBack( dt );
                    
                    insertVarLen( dt );
                    insertByte( (byte) (0x90 | channel) );
                    insertByte( n.getPitch() );
                    insertByte( n.getVelocity() );
                    
                    dt = 0;
				}

                // Every pitched note, including tied continuations, is copied into playingNotes
                // with its full duration as the time it has left.
                if ( n.getPitch() != 0 ) {
                    final Note playingNote = new Note( n );

                    playingNotes.addElement( playingNote );
                }

                int currentNoteDeltaTime = n.getDeltaTime();
                // If no sounding note ends within this note's delta time, that delta just goes
                // into dt and is taken off the sounding notes. A tied-back note gets the
                // subtraction here and adds its delta to dt through dtRem below.
                currentSmallest = getSmallestPlayingDuration();

                if ( currentSmallest > currentNoteDeltaTime && n.getPitch() != 0 && !n.getTieBackwards() ) {
                    dt += currentNoteDeltaTime;
                    subtractDurationFromPlayingNotes( currentNoteDeltaTime );
                } else if ( currentSmallest > currentNoteDeltaTime && n.getPitch() != 0 ) {
                    subtractDurationFromPlayingNotes( currentNoteDeltaTime );
                }

                int dtRem = currentNoteDeltaTime;
                if ( currentSmallest > currentNoteDeltaTime && !n.getTieBackwards() )
                    dtRem = 0;

                 // Stop every playing note that ends within this note's delta time
                 while ( currentNoteDeltaTime >= currentSmallest ) {
                    dtRem -= currentSmallest;

                    System.out.println("dt = " + dt );
                    
                    toStop = getNoteWithDuration( getSmallestPlayingDuration() );
                    
                    if ( !toStop.getTieForwards() ) {                    
                        insertVarLen( currentSmallest + dt );
                        insertByte( (byte) (0x80 | channel) );
                        insertByte( toStop.getPitch() );
                        insertByte( toStop.getVelocity() );

                        dt = 0;
                    } else {
                        System.out.println("dt adding currentsmallest...");
                        dt += currentSmallest;
                    }                    
                                        
                    subtractDurationFromPlayingNotes( currentSmallest );
                    
                    // Every other note that reaches zero at the same moment is stopped with delta
                    // dt, which is 0 once a note off has just been written.
                    toStop = getNoteWithDuration(0);

                    while (toStop != null) {
                        if ( !toStop.getTieForwards() ) {
                            insertVarLen( dt );
                            insertByte( (byte) (0x80 | channel) );
                            insertByte( toStop.getPitch() );
                            insertByte( toStop.getVelocity() );
                            
                            dt = 0;
                        }
                        
                        toStop = getNoteWithDuration(0);
                    }
                    
                    currentSmallest = getSmallestPlayingDuration();
                }
                
                if ( dtRem > 0 )
                    dt += dtRem;
			}

	        // At end - terminate vector of dur'd notes, soonest first
			while ( playingNotes.size() > 0 ) {
                currentSmallest = getSmallestPlayingDuration();
                toStop = getNoteWithDuration( currentSmallest );
                insertVarLen( dt + currentSmallest );

                insertByte( (byte) (0x80 | channel) );
                insertByte( toStop.getPitch() );
                insertByte( toStop.getVelocity() );
                
                subtractDurationFromPlayingNotes( currentSmallest );
                dt = 0;
			}
			
			// The end-of-track event is written with a delta time of 0.
			insertVarLen( 0 );
			insertEndOfTrack();

			trackLen = pointer - lengthPointer - 4;

			tempPointer = pointer;
			pointer = lengthPointer;
			insertPaddedInt( trackLen, 4 );

			pointer = tempPointer;
		}
	}
	
	/**
	 * Writes one byte at pointer and advances; the caller must have made midiData large enough.
	 */
	private void insertByte( final byte b ) {
	    midiData[ pointer ] = b;
	    pointer++;
	}

    /**
     * Writes val big-endian in length bytes. Example: 480 with length 2 gives 0x01 then 0xE0.
     */
    private void insertPaddedInt( final int val, final int length ) {
        for ( int i = ( length - 1 ); i >= 0; i-- )
            insertInt( ( val >> ( 8 * i) ) & 0xff );
    }

    /**
     * Returns 1000000 when nothing is sounding; the writing loops in createMidiData rely on that
     * large value to stop.
     */
    private int getSmallestPlayingDuration() {
        int minRemainingDuration = 1000000;
        
        for ( int pos = 0; pos < playingNotes.size(); pos++ ) {
            final int currentDuration = ( (Note)playingNotes.elementAt( pos ) ).getDuration(); 
            
            if ( currentDuration < minRemainingDuration ) {
                minRemainingDuration = currentDuration;
            }
        }
        
        return minRemainingDuration;
    }

    /**
     * Removes and returns the first sounding note whose remaining time is exactly d, or null if
     * none matches.
     */
    private Note getNoteWithDuration( final int d ) {
        int pos = 0;
        
        for ( pos = 0; pos < playingNotes.size(); pos++ ) {
            final Note n = (Note)( playingNotes.elementAt( pos ) );
            
            if ( n.getDuration() == d ) {
                playingNotes.removeElementAt( pos );
                return n;
            }
        }
        
        return null;
    }

    /**
     * Takes d ticks off the remaining time of every sounding note, whether or not it is tied.
     */
    private void subtractDurationFromPlayingNotes( final int d ) {
        for ( int pos = 0; pos < playingNotes.size(); pos++ ) {
            int duration = ( (Note)playingNotes.elementAt( pos ) ).getDuration();
            duration -= d;
            ( (Note)playingNotes.elementAt( pos ) ).setDuration( duration );
        }
    }

    /**
     * The same, but tied-back continuations keep their remaining time.
     */
    private void subtractDurationFromPlayingNotesNotTiedBack( final int d ) {
        for ( int pos = 0; pos < playingNotes.size(); pos++ ) {
            if ( !( (Note)playingNotes.elementAt( pos ) ).getTieBackwards() ) {
                int duration = ( (Note)playingNotes.elementAt( pos ) ).getDuration();
                duration -= d;
                ( (Note)playingNotes.elementAt( pos ) ).setDuration( duration );
            }
        }
    }

    /**
     * Only the low 8 bits of each char are kept, and no length is written.
     */
    private void insertString( final String s ) {
        // Inserts the chars in the string into the byte array

        for ( int i = 0; i < s.length(); i++ ) {
            midiData[ pointer ] = (byte)s.charAt( i );
            pointer++;
        }
    }
    
	/**
	 * Reads a MIDI variable-length number: 7 bits per byte, high group first, continuing while bit
	 * 7 is set. Example: 0x81 0x40 gives 1 × 128 + 64 = 192.
	 */
	private int readVarLen() {
		int b, num = 0;
		
		do {
			b = midiData[ pointer ] & 0x7F;
			pointer++;
			num <<= 7;
			num |= b;
		} while ( ( midiData[pointer-1] & 0x80 ) == 0x80 );

		return num;
	}	
	
    /**
     * Builds the bytes in buffer with the lowest 7-bit group in the top byte, then writes them
     * starting from the bottom byte, so the highest group is written first. Example: 192 gives
     * buffer 0x4081 and writes 0x81 then 0x40; the byte without bit 7 set ends the loop.
     */
    private void insertVarLen( int num ) {
        // Converts an integer into a variable
        // length byte sequence and inserts it
        // into the byte array

        int buffer = num & 0x7F;

        while ( ( num >>= 7 ) > 0 ) {
            buffer <<= 8;
            buffer |= 0x80;

            buffer += ( num & 0x7F );
        }
        
        while ( true ) {
            midiData[ pointer ] = (byte)buffer;
            pointer++;
            
            if ( ( buffer & 0x80 ) != 0x80 )
                break;
            
            buffer >>= 8;
        }
    }

    /**
     * Only the low 8 bits of num are stored.
     */
    public void insertInt( final int num ) {
        // Inserts an integer as a single byte value into
        // the byte array

        midiData[ pointer ] = (byte)num;
        pointer++;
    }
	
	/**
	 * Combines length bytes big-endian, with each byte first passed through
	 * useful.fix2sCompliment.
	 */
	private int readInt( final int length ) {
		int num = 0;

		for (int i = 1; i <= length; i++) {
			num += useful.fix2sCompliment( midiData[ pointer ] ) << (( length - i )*8);
			pointer++;
		}

		return num;		
	}

	/**
	 * Writes the first pointer bytes to path + fileName + ".mid", creating the file or cutting it
	 * to zero first. Returns 0 on success and -1 on an IOException. If closing fails it returns
	 * -2, and because that return is in finally, it replaces any other result.
	 */
	public int writeMidiToFile() {
	    OutputStream os = null;
	    Connection c = null;

        try {
            c = Connector.open( "file:///" + theScore.path + theScore.fileName + ".mid", Connector.READ_WRITE );
            final FileConnection fc = (FileConnection)c;

            if ( !fc.exists() )
            	fc.create();
            else
            	fc.truncate(0);
            
            pleaseWait.setString( "Writing data..." );
            os = fc.openOutputStream();
            os.write( midiData, 0, pointer );
            os.flush();
        } catch( final IOException e ) {
        	e.printStackTrace();
        	return -1;
        } finally {
            try {
                if ( os != null )
                    os.close();

				if ( c != null )
					c.close();
            } catch ( final Exception e ) {
				 return -2;
            }
        }
        
		return 0;
	}

    /**
     * Writes a type-3 meta event: FF 03, the var-len length, then the name bytes; the caller
     * writes the delta time first.
     */
    private void insertTrackName( final String trackName ) {
    
        insertInt( 0xFF );
        insertInt( 0x03 );
        insertVarLen( trackName.length() );
        insertString( trackName );
    }
    
    /**
     * Writes the FF 2F 00 end-of-track meta event; the caller writes the delta time first.
     */
    private void insertEndOfTrack() {            
        
        insertInt( 0xFF );
        insertInt( 0x2F );
        insertInt( 0 );
    }
    
    /**
     * Returns a copy of the variable-length bytes at pointer without moving pointer.
     */
    private byte[] getVariableLengthAsBytes() {
        int tempPointer = pointer;
        
        do {
            tempPointer++; 
        } while ( ( midiData[ tempPointer - 1 ] & 0x80 ) == 0x80 );

        final byte[] toReturn = new byte[ tempPointer - pointer ];
        
        for ( int c = 0; c < tempPointer - pointer; c++ ) {
            toReturn[ c ] = midiData[ pointer + c ];
        }
 
        return toReturn;
    }
    
    /**
     * With an empty path it lists the file system roots; otherwise it lists every entry in the
     * directory, hidden ones included. Returns 0 on success, -1 on a SecurityException, -2 on an
     * IOException and -3 on any other exception.
     */
    public int getFileList( final List fileList ) {
        try {
            if ( theScore.path.equals( "" ) ) {
                final Enumeration drives = FileSystemRegistry.listRoots();

                while ( drives.hasMoreElements() ) {
                    fileList.append( (String)drives.nextElement(), null );
                }
            } else {
                FileConnection fc = (FileConnection)Connector.open( "file:///" + theScore.path );
                try {
                    final Enumeration files = fc.list( "*", true );

                    while ( files.hasMoreElements() ) {
                        fileList.append( (String)files.nextElement(), null );
                    }
                } finally {
                    fc.close();
                }
            }
        } catch ( final SecurityException sec ) {
            return -1;
        } catch ( final IOException ioe ) {
            return -2;
        } catch ( final Exception ex ) {
            return -3;
        }
        
        return 0;
    }

    /**
     * Returns 1 if path + fileName + ".mid" exists, 0 if it does not and -1 if the check throws.
     */
    public int doesFileExist() {
        try {
            final FileConnection filecon = (FileConnection)Connector.open( "file:///"
                                           + theScore.path + theScore.fileName + ".mid" );
            final boolean exists = filecon.exists();
            filecon.close();
            
            if ( !exists )
                return 0;
        } catch ( final Exception e ) {
            return -1;
        }
        
        return 1;
    }
    
    /**
     * Adds one "id -- size" entry per record. No comparator is passed, so the order is not
     * defined. Returns -1 if any record store call throws.
     */
    public int getRecordList( final List fileList ) {
        try {
            final RecordEnumeration re = rs.enumerateRecords( null, null, false );
            
            while ( re.hasNextElement() ) {
                final int recID = re.nextRecordId();
                final String recName = Integer.toString( recID ) + " -- " + rs.getRecordSize( recID );
                fileList.append( recName, null );
            }
        } catch ( final Exception ex ) {
            return -1;
        }
        
        return 0;
    }
}
