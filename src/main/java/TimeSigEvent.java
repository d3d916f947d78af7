/**
 * A time signature held in MIDI form: denominator is stored as log2, so 2 means a crotchet beat
 * and 3 a quaver beat.
 */
public class TimeSigEvent {
	
	private byte numerator, denominator, metronome, demiSemiQuavers;

	public TimeSigEvent(byte n, byte d) {
		numerator = n;
		denominator = d;
		metronome = 24;
		demiSemiQuavers = 8;
	}

	public TimeSigEvent(byte[] data) {
		numerator = data[0];
		denominator = data[1];
		metronome = data[2];
		demiSemiQuavers = data[3];
	}
	
	public void setNumerator(byte n) {
		numerator = n;
	}
	
	public int getNumerator() {
		return numerator;
	}

	// stored as a power of two, as in the MIDI time signature meta event
	public void setDenominator(int d) {
		// Rounds up to the next power of two, with 2 as the least: setDenominator(4) stores 2, 6
		// stores 3, and 1 stores 1.
		int i = 1, total = 2;
		while (total < d) {
			i++;
			total *= 2;
		}
		denominator = (byte)i;
	}
	
	public int getDenominator() {
		int total = 2;
		for (int i = 1; i < denominator; i++) {
			total *= 2;
		}
		return total;
	}
	
	/**
	 * In 4/4 a beat is taken as two crotchets. A /8 signature whose numerator is a multiple of 3
	 * counts a dotted crotchet (1.5 crotchets) as its beat, so 6/8 at 96 ticks gives 144; other
	 * /8 signatures and shorter denominators count their own note, so 5/8 has five quaver beats.
	 */
	public int getTicksPerBeat(int ticksPerCrotchet) {
			if (numerator == 4 && denominator == 2) {
				// we're in 4/4, and ticksPerBeat should be 2 crotchets
				return (2 * ticksPerCrotchet);
			}
			else if (denominator == 3 && numerator % 3 == 0) {	// compound time sig	
				return (int)(ticksPerCrotchet * 1.5);
			}
			else if (denominator == 1) {	// it's a minim, so each beat will be 2 crotchets
				return (ticksPerCrotchet * 2);
			}
			else if (denominator > 2) {	// a quaver or shorter
				return (4 * ticksPerCrotchet) / getDenominator();
			}
			else {
				return ticksPerCrotchet;
			}
	}
		
	public int getTicksPerBar(int ticksPerCrotchet) {
		if (numerator == 4 && denominator == 2) {
			return (4 * ticksPerCrotchet);
		}
		else if (denominator == 3 && numerator % 3 == 0) {
			int ticksPerBeat = getTicksPerBeat(ticksPerCrotchet);
			// Compound bars are numerator/3 dotted beats: 6/8 at 96 gives 2 * 144 = 288.
			return ((numerator / 3) * ticksPerBeat);
		}
		else {
			return (numerator * getTicksPerBeat(ticksPerCrotchet));
		}
	}
	
	public byte[] returnBytes() {
		// Meta event 0xFF 0x58 with length byte 4 and the four stored fields, in the order the
		// byte-array constructor reads them.
		byte[] toReturn = new byte[7];
		toReturn[0] = (byte)0xFF;
		toReturn[1] = (byte)0x58;
		toReturn[2] = (byte)0x04;
		toReturn[3] = numerator;
		toReturn[4] = denominator;
		toReturn[5] = metronome;
		toReturn[6] = demiSemiQuavers;
		return toReturn;
	}
	
	public String toString() {
		return String.valueOf(getNumerator()) + "/" + String.valueOf(getDenominator());
	}
}
