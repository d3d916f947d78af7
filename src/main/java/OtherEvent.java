/**
 * Builds a MIDI meta event as raw bytes: 0xff, the type, the given length bytes, then the payload,
 * all returned by returnBytes.
 */
public class OtherEvent
{

	private byte[] data;
	public OtherEvent(byte type, int length, byte[] payload, byte[] lengthBytes)
	{
System.out.println("OTHER META EVENT!!! \n\n");
		data = new byte [length+2+lengthBytes.length];
		int tp = 0;
		data[tp] = (byte) 0xff; tp += 1;
		data[tp] = type; tp += 1;
System.out.println("print vl data");
		for (int c = 0; c < lengthBytes.length; c++) {data[tp] = lengthBytes[c]; tp += 1;}
		for (int c = 0; c < payload.length; c++) {data[tp] = payload[c]; tp += 1;}
	}
	
	
	public byte[] returnBytes()
	{
		return data;
	}

}
