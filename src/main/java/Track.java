import java.util.Vector;

public class Track{
	private String trackName;
	private Vector notes;
	private Vector tiedNotes;
	
	private byte channel, instrument, clef;
	public int highlightedNoteDt;
	
	public Track(String tn, byte c){
		trackName=tn;
		notes=new Vector();		
		tiedNotes=new Vector();
		channel=c;
		instrument=0;
		clef=0;
	}
	
	public Track(){
		trackName="new track";
		notes=new Vector();
		tiedNotes=new Vector();
		instrument=0;
		channel=0;
		clef=0;
	}
	//setters and getters
	public void setChannel(byte c){ channel=c; }
	public byte getChannel(){ return channel; }
	public void setTrackName(String tn){ trackName=tn; }
	public String getTrackName(){ return trackName; }
	public void setInstrument(byte instrument0){ instrument=instrument0; }
	public byte getInstrument(){ return instrument; }
	public void setClef(byte clef0){ clef=clef0; }
	public byte getClef(){ return clef; }
	public void setNotes(Vector n){ notes=n; }
	public Vector getNotes(){ return notes; }
	public void addNote(Note n){ notes.addElement(n);}
	public Note getNote(int n){ return (Note)notes.elementAt(n);}
	
	/**************************************************************************************************
	* insert a note (either a regular note or a rest) into the track
	***************************************************************************************************/
	public int insertNote(Note toInsert, int dtAt){
		int i=0, dt=0;
		int prevNoteStartDT=0;
		
		System.out.println("note being inserted, p = " + toInsert.getPitch() + "dt = " + toInsert.getDeltaTime()+ " du = " + toInsert.getDuration() + " insert at " + dtAt);
		
		// Walks forward until the running start time passes dtAt, so note i-1 is the one that
		// starts at or before dtAt and prevNoteStartDT is its start. An empty track makes
		// getNote(i-1) throw.
		while(i<notes.size() && dt<=dtAt){
			prevNoteStartDT=dt;
			dt+=getNote(i).getDeltaTime();
			i++;			
		}
		int oldDt=getNote(i-1).getDeltaTime();
		// newDt is how far into note i-1 the insertion point falls. For example, if note i-1
		// starts at 96 and dtAt is 120, newDt is 24.
		int newDt=dtAt-prevNoteStartDT;
		System.out.println("oldDt = " + oldDt);
		
		// A note with no positive delta time is placed inside note i-1. Note i-1 is cut short to
		// end at dtAt, and the new note takes over the rest of its gap.
		if(toInsert.getDeltaTime()<=0){
			getNote(i-1).setDeltaTime(newDt);
			// A rest that is cut to zero length is dropped, because an empty rest would leave a
			// zero-length entry. A rest cut to a shorter length has its duration matched to its
			// new delta time.
			if(getNote(i-1).getPitch()==0){
				if(getNote(i-1).getDeltaTime()==0)
					notes.removeElementAt(--i); // the new note takes its place
				else
					getNote(i-1).setDuration(getNote(i-1).getDeltaTime());
			}
			System.out.println("size = " + notes.size() + " and i = "+ i);
			if(i<notes.size()) // dtAt may fall in the last note
				System.out.println("just changed note, duration= " +getNote(i).getDuration()+"dt = " + getNote(i).getDeltaTime() + "pitch = " + getNote(i).getPitch());
			// With oldDt 48 and newDt 24, the inserted note gets delta time 24, so the total time
			// from note i-1 onward is unchanged.
			toInsert.setDeltaTime(oldDt-newDt);
			System.out.println("added one to i");						
		}else{
			// A note that brings its own delta time goes in place of note i-1, in front of it, and
			// no existing delta time is adjusted.
			i--;
			System.out.println("inserted at i, = " +i);
		}
		
		notes.insertElementAt(toInsert, i);
		System.out.println("just inserted note... i = " + i + " duration = " + toInsert.getDuration() + " and deltaTime = " + toInsert.getDeltaTime() + "and pitch = " + toInsert.getPitch());
			
		// Only a pitched note clears rests. Pitch 0 marks a rest throughout this class.
		if(toInsert.getPitch()>0)
		   this.removeRestsDuringNote(i, dtAt);
		
		return(i);
	}
	
	/**************************************************************************************************
	* removes any rests after a note which are overlapped by the given note 
	* WARNING!This method may insert notes into the track (if the duration of the note overlaps a bar-line)
	* @param i the index of the note after which to remove rests
	* @param trackDT the delta time from the start of the piece to the start of the note
	***************************************************************************************************/
	public void removeRestsDuringNote(int i, int trackDT){
		// The loop starts at the note itself. Its own delta time counts towards tempDt1, so only
		// rests that start before the note's end are touched.
		int dur = getNote(i).getDuration();
		int tempDt1=0;

		while(i<notes.size() && dur>tempDt1){

			if(getNote(i).getPitch()==0){
				System.out.println("in while loop, pitch =0, i = " + i + ", pitch = " + getNote(i).getPitch() + " dt = " + getNote(i).getDeltaTime() + " and duration = " + getNote(i).getDuration());

					// The whole rest lies inside the note. Its gap is folded into the previous
					// entry's delta time so that later start times stay the same.
					if(tempDt1+getNote(i).getDeltaTime()<=dur){
						System.out.println("need to remove the whole rest...");
					   getNote(i-1).setDeltaTime(getNote(i-1).getDeltaTime()+getNote(i).getDeltaTime());
					   tempDt1+=getNote(i).getDeltaTime();
					   notes.removeElementAt(i);
					   // This step undoes the i++ below, because removal shifts the next note into
					   // index i.
					   i--;//move straight on to the next note
					}
					else{

						//remove part of the rest but not all of it
						getNote(i-1).setDeltaTime(getNote(i-1).getDeltaTime()+(dur-tempDt1));
						System.out.println("need to remove part of the rest but not all of it...");
						getNote(i).setDuration(getNote(i).getDuration()-(dur-tempDt1));
						getNote(i).setDeltaTime(getNote(i).getDuration());
						tempDt1=dur; //finished. leave the rest so it's laid out around any inter-bar ties
						// The shortened rest may not be a single displayable length.
						// makeNoteDisplayable splits it: the first piece stays in place and the
						// others are inserted after it, each at the running time tempDT.
						Queue noteQueue=useful.theScore.makeNoteDisplayable(this.getNote(i));
						Note tempNote=(Note)(noteQueue.dequeue());
						System.out.println("1st note dequeued= " + tempNote);
						this.getNote(i).setDuration(tempNote.getDuration());
						this.getNote(i).setDeltaTime(tempNote.getDeltaTime());
						int tempDT=trackDT+tempDt1+this.getNote(i).getDeltaTime();
						while(!noteQueue.isEmpty()){
							tempNote=(Note)(noteQueue.dequeue());
							System.out.println("next note dequeued = " + tempNote);
							// This call recurses through insertNote. The inserted pieces are
							// rests, so removeRestsDuringNote is not entered again.
							this.insertNote(tempNote, tempDT);
							tempDT+=tempNote.getDuration();
						}
					}
			}else 
			    tempDt1+=getNote(i).getDeltaTime();
			
			i++;
		}
		System.out.println("end of removeRests during note...");
	}
	
	//tied note stuff
	public void addTiedNote(TiedNote tn){ tiedNotes.addElement(tn); }
	public TiedNote getTiedNote(int tn){ return (TiedNote)tiedNotes.elementAt(tn); }
	
	public int getSize(){ return notes.size(); }	
	public int getTiedNotesSize(){ return tiedNotes.size(); }
	
	//finds the tied note data associated with a pitch. Removes the TN from the list
	public TiedNote findTiedNote(int tp){
		TiedNote tn;
		for(int i=0; i<tiedNotes.size(); i++){
			tn=this.getTiedNote(i);
			if(tn.getPitch()==tp){
				tiedNotes.removeElementAt(i);
				return tn;
			}
		}
		return new TiedNote(0,0,0);
	}
	
	public void clearTiedNotes(){ tiedNotes.removeAllElements(); }
	
	/**************************************************************************************************
	* to remove a regular note in the track
	***************************************************************************************************/
	public void deleteNote(int index, int currentBarTicks){
		
		int originalDuration=this.getNote(index).getDuration();
		int originalDeltaTime=( this.getNote(index).getDeltaTime());
	
		//find the bar duration remaining after the removal
		System.out.println("in remove note...");
		
		int searchdt=currentBarTicks;
		int startOfBarIndex=index;
		
		// Steps back over currentBarTicks worth of delta times to find the first note in the bar.
		while(startOfBarIndex>0 && searchdt>=0){
			startOfBarIndex--;		
			searchdt-=this.getNote(startOfBarIndex).getDeltaTime();
		}

		if(searchdt<0)// loop has moved startofBarIndex past the bar start
			startOfBarIndex++;			
		System.out.println("startofBarindex = " + startOfBarIndex);
		
		int maxDuration=0; //the remaining duration of the bar
		
		// maxDuration becomes how far any earlier note in the bar still sounds past the start of
		// note index.
		while(startOfBarIndex<index){ //don't compute the new stuff on note index
			if(this.getNote(startOfBarIndex).getDuration()> maxDuration)
				maxDuration=this.getNote(startOfBarIndex).getDuration();
			
			maxDuration-=this.getNote(startOfBarIndex).getDeltaTime();
			startOfBarIndex++;
		}
		
		System.out.println("maxDuration = " + maxDuration);
		
		//replace note with rest or remove the note if it is an inter-bar tie
		if( (maxDuration-originalDeltaTime) <0 ){
			this.notes.insertElementAt(new Note((byte)0, (byte)112, originalDeltaTime-maxDuration, originalDeltaTime-maxDuration), index+1);
		  	this.notes.removeElementAt(index);
		  	index++;/*now index is the original note which has been replaced by a rest*/
		}
		else this.notes.removeElementAt(index);	
		maxDuration-=originalDeltaTime;
		int remainingDuration=originalDuration-originalDeltaTime;
		//look for bar duration left by inserted note and adjust rests by following duration of next note
		System.out.println("remainingDuration = " + remainingDuration);
		// Walks the notes that the removed note overlapped. A rest-gap that extends past the
		// sounding notes is split so that the uncovered part becomes its own rest.
		while(remainingDuration>0){
			int diff=this.getNote(index).getDeltaTime()-this.getNote(index).getDuration();
			if(diff>0 && maxDuration-(this.getNote(index).getDeltaTime())<0 ){ /*there's a rest during this->need to split it*/
				System.out.println("inserting another rest part way through");
				this.notes.insertElementAt(new Note((byte)0, (byte)112, getNote(index).getDeltaTime()-maxDuration, getNote(index).getDeltaTime()-maxDuration),index+1);
				this.getNote(index).setDeltaTime(getNote(index).getDuration());
			}
			if(this.getNote(index).getDuration() > maxDuration)
				maxDuration = this.getNote(index).getDuration();
			
			remainingDuration-=this.getNote(index).getDeltaTime();
			maxDuration-=this.getNote(index).getDeltaTime();
			index++;			
		}
			
	}
	
	/**************************************************************************************************
	* to add rests after a note whose delta time is greater than its duration
	***************************************************************************************************/
	public void addRests(int index, int currentBarTicks, int trackDT){
		System.out.println("adding rests!!!");
		if(this.getNote(index).getDeltaTime()>this.getNote(index).getDuration()){
			System.out.println("going to insert a rest...");
			
			int originalDuration=this.getNote(index).getDuration();
			int originalDeltaTime=( this.getNote(index).getDeltaTime());
		
			//find the bar duration remaining after the removal
			
			int searchdt=currentBarTicks;
			int startOfBarIndex=index;
			
			while(startOfBarIndex>0 && searchdt>=0){
				startOfBarIndex--;		
				searchdt-=this.getNote(startOfBarIndex).getDeltaTime();
			}

			if(searchdt<0)// loop has moved startofBarIndex past the bar start
				startOfBarIndex++;			
			System.out.println("startofBarindex = " + startOfBarIndex);
			
			int maxDuration=0; //the remaining duration of the bar
			
			while(startOfBarIndex<index){ //don't compute the new stuff on note index
				if(this.getNote(startOfBarIndex).getDuration()> maxDuration)
					maxDuration=this.getNote(startOfBarIndex).getDuration();
				
				maxDuration-=this.getNote(startOfBarIndex).getDeltaTime();
				startOfBarIndex++;
			}
			
			// Rests are added only when earlier notes do not already sound through the gap.
			if(maxDuration<originalDeltaTime){
				System.out.println("remainding duration =" + maxDuration);
			
				getNote(index).setDeltaTime(originalDuration);
		
				//put the gap between the note's end and its delta time into rests
				int restSize=originalDeltaTime-originalDuration;
	
				Note rest=new Note((byte)0,(byte)112,restSize,restSize);
				System.out.println("made a rest "+ restSize);
				
				Queue noteQueue=useful.theScore.makeNoteDisplayable(rest);
				Note tempNote;
				while(!noteQueue.isEmpty()){
					tempNote=(Note)(noteQueue.dequeue());
					System.out.println("next note off stack, duration = " + tempNote.getDuration() + " and delta time = " + tempNote.getDeltaTime() + " and tieBackwards = " + tempNote.getTieBackwards()+ " and tie forwards = " + tempNote.getTieForwards());
					index++;
					this.notes.insertElementAt(tempNote, index);
				}
			}	
		}
	}
	
	public int removeNote(int index, int currentBarTicks){
		int toReturn=0;
		int originalDuration=this.getNote(index).getDuration();
		int originalDeltaTime=( this.getNote(index).getDeltaTime());
		// the time from the start of the track that currentBarTicks counts from, for insertNote
		int barStartDT=-currentBarTicks;
		for(int k=0; k<index; k++)
			barStartDT+=this.getNote(k).getDeltaTime();
	
		//find the bar duration remaining after the removal
		
		int searchdt=currentBarTicks;
		int startOfBarIndex=index;
		
		while(startOfBarIndex>0 && searchdt>=0){
			startOfBarIndex--;		
			searchdt-=this.getNote(startOfBarIndex).getDeltaTime();
		}
		if(searchdt<0)// loop has moved startofBarIndex past the bar start
			startOfBarIndex++;			
	
		
		int maxDuration=0; //the remaining duration of the bar
		
		while(startOfBarIndex<index){ //don't compute the new stuff on note index
			if(this.getNote(startOfBarIndex).getDuration()> maxDuration)
				maxDuration=this.getNote(startOfBarIndex).getDuration();
			
			maxDuration-=this.getNote(startOfBarIndex).getDeltaTime();
			startOfBarIndex++;
		}
		// When nothing earlier still sounds, the note becomes a rest in place. If its delta time
		// is zero it is deleted outright.
		if(maxDuration==0){
			if(this.getNote(index).getDuration()==this.getNote(index).getDeltaTime()){
				this.getNote(index).setPitch((byte)0);
				this.getNote(index).setTieBackwards(false);
				this.getNote(index).setTieForwards(false);
			}
			else if(this.getNote(index).getDeltaTime()==0)
				this.notes.removeElementAt(index);
			else{ //make it into a rest
				this.getNote(index).setPitch((byte)0);
				this.getNote(index).setDuration(originalDeltaTime);
				this.getNote(index).setTieBackwards(false);
				this.getNote(index).setTieForwards(false);
				int endOfNote=currentBarTicks+originalDuration;
				searchdt=currentBarTicks+this.getNote(index).getDeltaTime(); //stsrting at the rest
				int searchIndex=index+1;
				maxDuration=0;
				// Scans the span that the old note covered. Where no note sounds across a gap, the
				// gap leaves the delta time of the note before it and becomes a rest.
				while(searchdt<endOfNote){
					if(maxDuration<this.getNote(searchIndex).getDuration())
						maxDuration=this.getNote(searchIndex).getDuration();
					maxDuration-=this.getNote(searchIndex).getDeltaTime();
					if(maxDuration<0){
						int positiveDur=0-maxDuration;
						Note toInsert=new Note((byte)0, (byte)70,positiveDur,positiveDur); //insert a rest here
						this.getNote(searchIndex).setDeltaTime(this.getNote(searchIndex).getDeltaTime()-positiveDur);
						this.insertNote(toInsert, barStartDT+searchdt+getNote(searchIndex).getDeltaTime());
					}
					searchdt+=this.getNote(searchIndex).getDeltaTime();
					searchIndex++;
				}
			}			
		}
		else if(maxDuration>=originalDeltaTime){/*expand the previous note*/
			int prevDeltaTime=getNote(index-1).getDeltaTime();
			this.getNote(index-1).setDeltaTime(prevDeltaTime+originalDeltaTime);
			this.notes.removeElementAt(index);
			toReturn=prevDeltaTime;
		}
		else{ //partial removal
			
			// The slot is partly covered. The previous note takes maxDuration of it, and the
			// uncovered remainder becomes a rest.
			if(this.getNote(index).getDeltaTime()==0)
				this.notes.removeElementAt(index);
			else{
				this.getNote(index).setPitch((byte)0);
				this.getNote(index).setTieBackwards(false);
				this.getNote(index).setTieForwards(false);
				this.getNote(index).setDuration(originalDeltaTime-maxDuration);
				this.getNote(index).setDeltaTime(originalDeltaTime-maxDuration);
				
				this.getNote(index-1).setDeltaTime(getNote(index-1).getDeltaTime()+maxDuration);
				
				int endOfNote=currentBarTicks+originalDuration;
				searchdt=currentBarTicks+originalDeltaTime; //starting after the rest
				int searchIndex=index+1;
				maxDuration=0;
				while(searchdt<endOfNote){
					if(maxDuration<this.getNote(searchIndex).getDuration())
						maxDuration=this.getNote(searchIndex).getDuration();
					maxDuration-=this.getNote(searchIndex).getDeltaTime();
					if(maxDuration<0){
						int positiveDur=0-maxDuration;
						Note toInsert=new Note((byte)0, (byte)70,positiveDur,positiveDur); //insert a rest here
						this.getNote(searchIndex).setDeltaTime(this.getNote(searchIndex).getDeltaTime()-positiveDur);
						this.insertNote(toInsert, barStartDT+searchdt+getNote(searchIndex).getDeltaTime());
					}
					searchdt+=this.getNote(searchIndex).getDeltaTime();
					searchIndex++;
				}
			}
		}			
		return toReturn;
	}
	
	/**
	 * Converts milliseconds to a note index by stepping through delta times while following tempo
	 * changes. msInTick uses integer division. Fifty half-crotchet rests are appended when the end
	 * of the track is reached, so the walk never runs off the end.
	 */
	public int getNoteFromMs(long ms){
    	System.out.println("Just started getNoteFromMs");
    	
    	int i, dt, noteIndex=0;
    	this.highlightedNoteDt=0;
    	int ticksPerCrotchet=useful.theScore.getTicksPerCrotchet(), tempo;
    	// Rewinds the tempo track so that the tempo changes are replayed from the start.
    	useful.theScore.tempoTrack.setDeltaTime(0); //set the currentTempo to the first tempo in tempo track
    	tempo  = useful.theScore.tempoTrack.getCurrentTempo().getTempo();
    	
    	dt= this.getNote(noteIndex).getDeltaTime();
    	int msInTick=tempo/ticksPerCrotchet;
    	System.out.println("msintick = " + msInTick + ",dt = " + dt + ", ms = " + ms + "tpc = " + ticksPerCrotchet +"tempo = " + tempo);
    	
    	while(ms>dt*msInTick){
    		
    		if(noteIndex==notes.size()-1){
    			
    			System.out.println("in Track.getNoteFromMs, noteIndex==notes.size()-1...");
    			for(i=0; i<50; i++)
    				this.addNote(new Note((byte)0,(byte)70,useful.theScore.getTicksPerCrotchet()/2, useful.theScore.getTicksPerCrotchet()/2));
    		}
    		highlightedNoteDt+=dt;
    		ms-=dt*msInTick;
    		useful.theScore.tempoTrack.incrementDeltaTime(dt);
    		
    		if(useful.theScore.tempoTrack.hasTempoChanged()){
    			tempo  = useful.theScore.tempoTrack.getCurrentTempo().getTempo();
    			msInTick=tempo/ticksPerCrotchet;
    		}
    		noteIndex++;
    		dt= this.getNote(noteIndex).getDeltaTime();
    	}
  	    	
    	return noteIndex;
	}
	
    public void deselectAllNotes(int numSelectedNotes){
    	int noteIndex=0;
    	// setDeselected returns the count still left to clear, so the loop stops early once it
    	// reaches zero.
    	while(numSelectedNotes>0 && noteIndex<notes.size()){
    		numSelectedNotes=this.getNote(noteIndex).setDeselected(numSelectedNotes);
    		noteIndex++;
    	}
	}
	
	public int getNumSelectedNotes(){
		int numSelectedNotes=0;
		for(int i=0; i<notes.size(); i++){
		    if(this.getNote(i).selected)
		        numSelectedNotes++;
		}			
		return numSelectedNotes; 
	}	
	
	public int getHighlightedNoteFromDt(int dt){
		int highlightedNote=0;
		
	    // Like getNoteFromMs, this extends the track with rests when dt reaches past the last
	    // note.
	    while(dt>=this.getNote(highlightedNote).getDeltaTime()){
			dt-=this.getNote(highlightedNote).getDeltaTime();
			highlightedNote++;
			if(highlightedNote == notes.size())
				for(int j=0; j<50; j++)
					this.addNote(new Note((byte)0,(byte)70,useful.theScore.getTicksPerCrotchet()/2, useful.theScore.getTicksPerCrotchet()/2));
		}
	    
		return highlightedNote;
	}
}
