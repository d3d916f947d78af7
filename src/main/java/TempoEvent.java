/**
 * Holds a tempo as microseconds per beat, converts to and from beats per minute by dividing
 * 60,000,000, and writes it as the MIDI set-tempo meta event 0xff 0x51 with three big-endian
 * bytes.
 */
public class TempoEvent
{

	private int tempo; //microseconds per beat
	
	//default constructror
	public TempoEvent()
	{
		// 600,000 microseconds per beat, which getBPM reports as 100.
		tempo = (60 * 1000 * 1000 / 100);
	}
	public TempoEvent(int newTempo)
	{
		tempo = newTempo; //microSeconds
	}

	public int getTempo()
	{
		return tempo;
	}
	
	public TempoEvent(byte[] data)
	{
		tempo = useful.fix2sCompliment(data[0]) << 16;
		tempo += useful.fix2sCompliment(data[1]) << 8;
		tempo += useful.fix2sCompliment(data[2]);
		System.out.println("Tempo = " + tempo + " and bpm = " + getBPM());

	}
	
	
	public void setBPM(int bpm)
	{
		tempo = 60*1000*1000 / bpm;
	}
	public int getBPM()
	{
		return 60*1000*1000 / tempo;
	}


	public byte[] returnBytes()
	{
		byte[] toReturn = new byte[6];
		toReturn[0] = (byte) 0xff;
		toReturn[1] = (byte) 0x51;
		toReturn[2] = 3;
		toReturn[3] = (byte) ((tempo >> 16) & 0xff);
		toReturn[4] = (byte) ((tempo >> 8) & 0xff);
		toReturn[5] = (byte) ((tempo >> 0) & 0xff);
		return toReturn;
	}

	public String toString() {		
		return (String.valueOf(getBPM())) + "bpm";
	}

}
