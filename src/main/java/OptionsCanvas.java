/*
 * Keeps the score's display, playback and key settings and stores them in two MIDP record stores,
 * ScoreOptions and ScoreControls. As a canvas it captures seventeen key codes: setControls
 * restarts capture, keyPressed stores each press, and paint prompts for the next key until all are
 * taken, then calls saveKeyCodes. loadOptions reads every setting back, or rebuilds both stores
 * with defaults when they are empty or carry an older version number. Each save appends to a
 * stream that is reset only once, so record n holds every value before it, and reads depend on
 * that by never rewinding.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class OptionsCanvas extends Canvas
{

	/// initial declarations of global vars
	private String[] keypadNames = {"1","2","3","4","5","6","7","8","9","*","0","#","Left","Right","Up","Down","OK"};
	/**
	 * Committed key codes, in the order of keypadNames; filled from controls records 1 to 17 by
	 * loadOptions, or copied from newKeyCodes when capture ends.
	 */
	public int[] keyCodes = new int[17];
	/**
	 * Key codes taken during the current capture pass; they reach keyCodes only in saveKeyCodes.
	 */
	public int[] newKeyCodes = new int[17];
	/**
	 * Only mode 0, key capture, is acted on by paint and keyPressed, and setControls puts it back
	 * to 0.
	 */
	private int mode = 0; //define the current load from code section
	/**
	 * Index of the next key to prompt for, from 0 to 17; 17 means every key has been captured.
	 */
	private int currentKey = 0;
	
	//general options vars
	public int sampleNoteDuration = 500;
	/**
	 * Stored as a one-byte record, so it must stay within a byte's range; 127 is the largest value
	 * a byte holds.
	 */
	public byte sampleNoteVelocity = 127;
	public byte noteSize = 8;
	public byte durationIndicatorSize = 8;
	public int topOfStave; //this gets actually set by the layout...
	/**
	 * Written as record 1; loadOptions throws both stores away when the stored number is lower
	 * than this, so it has to rise whenever the record layout changes.
	 */
	public int version = 6;
	
	//vars for record store optimisation
	public RecordStore rsControls;
	/**
	 * Record 1 is the version, 2 sample note duration, 3 velocity, 4 note size, 5 duration
	 * indicator size, 6 player volume, and 7 to 39 the eleven colours at three components each, in
	 * field order.
	 */
	public RecordStore rsOptions;
        /**
         * Reset once per save, so each record taken from it is the whole growing prefix of values
         * written so far, not just the newest one.
         */
        private ByteArrayOutputStream strmBytesO; 
	private DataOutputStream strmDataTypeO;
        private byte record[];
	private ByteArrayInputStream strmBytes;
	private DataInputStream strmDataType;
	/**
	 * getRecord copies options records here; strmBytes reads this array and is never rewound, so
	 * each read continues where the last one stopped.
	 */
	private byte recData[];
	/**
	 * The same scheme for the controls store, whose records each add one int.
	 */
	private ByteArrayOutputStream strmBytesO2;
	private DataOutputStream strmDataTypeO2;
        private byte record2[];
	private ByteArrayInputStream strmBytes2;
	private DataInputStream strmDataType2;
	private byte recData2[];	
	
	//player vars
	public int playerVolume = 50;
	
	
	//colour vars
	public int[] colourBackground = new int[3];
	public int[] colourStave = new int[3];
	public int[] colourLedgerLines = new int[3];
	public int[] colourNotes = new int[3];
	public int[] colourSelectedNotes = new int[3];
	public int[] colourHighlightedNote = new int[3];
	public int[] colourClefs = new int[3];
	public int[] colourSharps = new int[3];
	public int[] colourFlats = new int[3];
	public int[] colourNaturals = new int[3];
	public int[] colourText = new int[3];
	
		
	public OptionsCanvas()
	{	
		//code to try to load in from rms...
		try
		{
			// The longest options record, number 39, holds every value written before it: four
			// ints, three bytes and 33 colour ints, 147 bytes.
			recData = new byte[900]; //make much bigger than needed
			// Controls record 17 carries all seventeen ints, 68 bytes, and must fit here.
			recData2 = new byte[90]; //make much bigger than needed
					
			//open up record stores, creating them if they don't exist
                        rsOptions = RecordStore.openRecordStore("ScoreOptions",true);
			// Passing true creates an empty store on first run, which loadOptions detects by a
			// record count of zero.
			rsControls = RecordStore.openRecordStore("ScoreControls",true);
			
			strmBytesO = new ByteArrayOutputStream();
			strmDataTypeO = new DataOutputStream(strmBytesO);
			// Each input stream wraps its buffer once, so whatever a later getRecord copies into
			// that array is what the stream reads next.
			strmBytes = new ByteArrayInputStream(recData);
			strmDataType = new DataInputStream(strmBytes);
			strmBytesO2 = new ByteArrayOutputStream();
			strmDataTypeO2 = new DataOutputStream(strmBytesO2);
			strmBytes2 = new ByteArrayInputStream(recData2);
			strmDataType2 = new DataInputStream(strmBytes2);

		}//end of try
		catch (Exception ex)
		{
			ex.toString();
			ex.printStackTrace();
		}//end of catch

	}//end of constructor
 
 
	/*set the control properties property */
	public void setControls()
	{
		// Restarts capture from the first key; call before showing this canvas so paint prompts
		// for key 1 again.
		mode = 0;
		currentKey = 0;
	}

	protected void paint(Graphics g)
	{
		if (mode == 0) //code to load keys from user
		{
			// Draws the prompt for the key at currentKey, centred on a white screen; past the
			// seventeenth press it saves instead of drawing.
			if (currentKey < 17)
			{
				g.setColor(0xffffff);
				g.fillRect(0,0,getWidth(),getHeight());	
				g.setColor(0x000000);
				g.drawString("Press " + keypadNames[currentKey], getWidth() / 2, getHeight() /2 , Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				// Reached once currentKey is 17; saveKeyCodes commits the keys and then switches
				// to the options menu.
				saveKeyCodes();
			}
		}
	}

	public void saveKeyCodes()
	{
		//save keycodes to rms
		try
		{
			// Reset once before the loop so record i+1 holds the first i+1 codes, which matches
			// the unrewound reads in loadOptions; with currentKey at 17, record 17 is 68 bytes.
			strmBytesO2.reset();
			for (int i = 0; i < currentKey; i++)
			{
				keyCodes[i] = newKeyCodes[i];
				strmDataTypeO2.writeInt(keyCodes[i]);
				strmDataTypeO2.flush();
				record2 = strmBytesO2.toByteArray();
				// setRecord needs records 1 to 17 to exist already, which saveDefaultControls
				// provides whenever the store is rebuilt.
				rsControls.setRecord(i+1, record2, 0, record2.length);
				System.out.println("saving key i = " + i + " and keycode = " + keyCodes[i]);
			}
		}
		catch (Exception ex)
		{
			System.out.println("Reocrd store error saving key codes..." + ex.toString());
			ex.printStackTrace();
		}
		// Runs whether or not the save failed.
		useful.theScore.showOptionsMenu();
	}

	protected void keyPressed(int keyCode)
	{
		if (mode == 0 && currentKey < 17) //currently loading and setting keyCodes
		{
			// Presses after the 17th, before paint has ended capture, are ignored.
			newKeyCodes[currentKey] = keyCode;
			// Each press takes the next slot and repaints, which shows the next prompt or, after
			// the last one, triggers the save.
			currentKey += 1;
			repaint();
		}//end of if mode == 0 (loading key codes...)
	}//end of keyPressed
        
       
	/*
	  load controls and options from rms... re-set to defaults if needs to be
	*/
	public void loadOptions()
	{
		//code to load held options and initialise key / size settings
		try
		{
			//load up current settings
			if (rsOptions.getNumRecords() == 0)
			{
				System.out.println("No records found - so no controls...");
				//get rid of and re-create record stores...
				resetRecordStores();

			}
			else //there were records available...
			{
				System.out.println("Records were found - loading..." + rsOptions.getNumRecords());
				rsOptions.getRecord(1,recData, 0);
				
				// Record 1 is read from position 0 of recData; every later read starts after the
				// bytes already consumed.
				int optionsVersion = strmDataType.readInt();
				System.out.println("just read  optionsversion = " + optionsVersion + " and version =  " + version);
				
				//if recordSets are out of date, throw them out and start over with defaults
				if (version > optionsVersion)
				{
					// An older stored version means the records may be laid out differently, so
					// both stores are rebuilt; on this path, as with an empty store, keyCodes are
					// not reloaded and keep their values.
					resetRecordStores();
				}
				else
				{
					rsOptions.getRecord(2,recData, 0);
					// For example record 2 is eight bytes, version then duration, and the stream
					// already sits at byte 4, so readInt returns the duration; record 3 is nine
					// bytes and readByte takes byte 8.
					sampleNoteDuration= strmDataType.readInt();
					System.out.println("loaded snd");
					rsOptions.getRecord(3,recData, 0);
					sampleNoteVelocity= strmDataType.readByte();
					System.out.println("loaded snv" + sampleNoteVelocity);
					rsOptions.getRecord(4,recData, 0);
					noteSize= strmDataType.readByte();
					System.out.println("loaded ns = " + noteSize );
					rsOptions.getRecord(5,recData, 0);
					durationIndicatorSize= strmDataType.readByte();
					System.out.println("loaded dis");
					rsOptions.getRecord(6,recData, 0);
					playerVolume = strmDataType.readInt();
		
					// Colours start at record 7 and advance one record per component; these loops
					// must stay in the same order as in saveDefaultOptions and saveOptions.
					int recNum = 7;
					int rgbNum = 0;
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourBackground[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourStave[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourLedgerLines[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourNotes[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourSelectedNotes[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourHighlightedNote[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourClefs[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourSharps[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourFlats[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourNaturals[rgbNum] = strmDataType.readInt();
						recNum++;
					}
					for (rgbNum = 0; rgbNum <= 2; rgbNum++)
					{
						rsOptions.getRecord(recNum,recData, 0);
						colourText[rgbNum] = strmDataType.readInt();
						recNum++;
					}
				
					//load in keys
					for (int i = 1; i <= 17; i++)
					{
						// Controls use their own buffer and stream and are read the same way:
						// record i carries i ints and the stream picks up the last of them.
						rsControls.getRecord(i, recData2, 0);
						keyCodes[i-1] = strmDataType2.readInt();
						System.out.println("i = " + i + " and keycode = " +  keyCodes[i-1]);
					}
					
				} //end of else version up to date
			} //end of else records were found
		}//end of try
		catch (Exception ex)
		{
			// A failure, such as a missing record, leaves the fields read before it loaded and the
			// rest unchanged.
			System.out.println("Reocrd store error loading..." + ex.toString());
			ex.printStackTrace();
		}//end of catch
	}//end of loadOptions
        
    /*
	  the following methods check the consistency of rms, and write out new ones on error / save
	*/
	public void resetRecordStores()
	{
		try
		{
			System.out.println("resetting record stores...");
			//destroy, then re-create record stores...
			rsOptions.closeRecordStore();
			RecordStore.deleteRecordStore("ScoreOptions");
			rsOptions = RecordStore.openRecordStore("ScoreOptions",true);
			saveDefaultOptions();
		
			rsControls.closeRecordStore();
			RecordStore.deleteRecordStore("ScoreControls");
			rsControls = RecordStore.openRecordStore("ScoreControls",true);
			saveDefaultControls();	
		}
		catch (Exception ex)
		{
			System.out.println("Reocrd store error resetRecordStore..." + ex.toString());
			ex.printStackTrace();
		}//end of catch
	}//end of resetRecordStores
        
      
	public void saveDefaultControls()
	{
		//save keycodes to rms
		try
		{
			strmBytesO2.reset();
			for (int i = 1; i <= 17; i++)
			{
				// Every key defaults to code 20; because the stream is not reset inside the loop,
				// record i holds i copies of it.
				strmDataTypeO2.writeInt(20);
				strmDataTypeO2.flush();
				record2 = strmBytesO2.toByteArray();
				// addRecord appends, so the numbering 1 to 17 holds only on an empty store.
				rsControls.addRecord(record2, 0, record2.length);
				System.out.println("saving default controls i = " + i);
			}
		}
		catch (Exception ex)
		{
			System.out.println("Reocrd store error saving default..." + ex.toString());
			ex.printStackTrace();
		}
	}//end of saveDefaultControls

	public void saveDefaultOptions()
	{
		//write default options to rms
		try
		{
			strmBytesO.reset();
			//save version first, so can throw out whole record stores if need be...
			strmDataTypeO.writeInt(version);
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			// Records are added in the order loadOptions reads them, so on a fresh store they get
			// ids 1 to 39.
			rsOptions.addRecord(record, 0, record.length);
			//save the sample noet duration/velocity
			strmDataTypeO.writeInt(sampleNoteDuration);
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.addRecord(record, 0, record.length);
			strmDataTypeO.writeByte(sampleNoteVelocity);
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.addRecord(record, 0, record.length);
			strmDataTypeO.writeByte(noteSize);
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.addRecord(record, 0, record.length);
			//save duration indicator size
			strmDataTypeO.writeByte(durationIndicatorSize);
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.addRecord(record, 0, record.length);
			
			strmDataTypeO.writeInt(playerVolume);
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.addRecord(record, 0, record.length);
		
			// Only the colours are set to defaults here; the other values are written as the
			// fields currently hold them.
			setDefaultColours();
			int rgbNum = 0;
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourBackground[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourStave[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourLedgerLines[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourNotes[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourSelectedNotes[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourHighlightedNote[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourClefs[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourSharps[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourFlats[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourNaturals[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourText[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.addRecord(record, 0, record.length);
			}


			
		}//end of try
		catch (Exception ex)
		{
			System.out.println("Reocrd store error loading..." + ex.toString());
			ex.printStackTrace();
		}//end of catch
	}//end of saveDefaultOptions
        
        /*
         * set the default colours...
         */
	public void setDefaultColours()
	{
		// Each component runs 0 to 255 for red, green and blue: a light grey background,
		// near-black for most items, a green-leaning selected note colour and a blue-leaning
		// highlighted note.
		colourBackground[0] = 0xf0; colourBackground[1] =  0xf0; colourBackground[2] =  0xf0;
		colourStave[0] = 0x10; colourStave[1] =  0x10; colourStave[2] =  0x10;
		colourLedgerLines[0] = 0x10; colourLedgerLines[1] =  0x10; colourLedgerLines[2] =  0x10;
		colourNotes[0] = 0x10; colourNotes[1] =  0x10; colourNotes[2] =  0x10;
		colourSelectedNotes[0] = 0x10; colourSelectedNotes[1] =  0xf0; colourSelectedNotes[2] =  0x10;
		colourHighlightedNote[0] = 0x10; colourHighlightedNote[1] =  0x10; colourHighlightedNote[2] =  0xf0;
		colourClefs[0] = 0x10; colourClefs[1] =  0x10; colourClefs[2] =  0x10;
		colourSharps[0] = 0x10; colourSharps[1] =  0x10; colourSharps[2] =  0x10;
		colourFlats[0] = 0x10; colourFlats[1] =  0x10; colourFlats[2] =  0x10;
		colourNaturals[0] = 0x10; colourNaturals[1] =  0x10; colourNaturals[2] =  0x10;
		colourText[0] = 0x10; colourText[1] =  0x10; colourText[2] =  0x10;
	}//end of setDefaultColours
        
        /**
         * save options to rms
         */
	public void saveOptions()
	{
		System.out.println("saving sample note...");
		try
		{
			// Overwrites records 1 to 39 with setRecord, so they must already exist, as
			// resetRecordStores makes them.
			strmBytesO.reset();
			strmDataTypeO.writeInt(version); //1
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.setRecord(1, record, 0, record.length);
			//save the sample noet duration/velocity
			strmDataTypeO.writeInt(sampleNoteDuration); //2
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.setRecord(2, record, 0, record.length);
			strmDataTypeO.writeByte(sampleNoteVelocity); //3
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.setRecord(3, record, 0, record.length);
			//save note size
			strmDataTypeO.writeByte(noteSize); //4
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.setRecord(4, record, 0, record.length);
			//save duration indicator size
			strmDataTypeO.writeByte(durationIndicatorSize); //5
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.setRecord(5, record, 0, record.length);
		
			strmDataTypeO.writeInt(playerVolume);
			strmDataTypeO.flush();
			record = strmBytesO.toByteArray();
			rsOptions.setRecord(6, record, 0, record.length);
		
			
			// Same numbering as loadOptions: background at 7 to 9, stave at 10 to 12, and so on up
			// to text at 37 to 39.
			int recNum = 7;
			int rgbNum = 0;
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourBackground[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourStave[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourLedgerLines[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourNotes[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum += 1;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourSelectedNotes[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourHighlightedNote[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourClefs[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourSharps[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourFlats[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourNaturals[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}
			for (rgbNum = 0; rgbNum <= 2; rgbNum++)
			{
				strmDataTypeO.writeInt(colourText[rgbNum]);
				strmDataTypeO.flush();
				record = strmBytesO.toByteArray();
				rsOptions.setRecord(recNum, record, 0, record.length);
				recNum++;
			}				
			
			
		}//end of try
		catch (Exception ex)
		{
			System.out.println("error saving..." + ex.toString());
			ex.printStackTrace();
		}
	}//end of saveOptions
        

}//end of OptionsCanvas
