package tonic.audio;

/**
 * Represents a pitch, according to octave and semitones above C.  It is
 * currently assumed that there are only 12 semitones in an octave, mapped into 
 * the range [0..11].
 *
 * This class is immutable (state can't be changed).
 */
public class Pitch {
	/** Octave */
	private int octave;
	/* Semitone: [0..11] */
	private int semitone;
	
	/**
	 * Twelve semitones per octave, numbered 0 (C) to 11 (B). Excerpt relies on the same range.
	 */
	private static final int MAX_SEMITONE = 11;


	/**
	 * Creates a new Pitch instance with the given octave and semitone.
	 * @param octave	Octave, "absolute" (i.e., it doesn't rollover)
	 * @param semitone	Semitone, in the range [0..11]
	 * @throws IllegalArgumentException if 
	 *		octave is negative or 
	 * 		semitone is not in the range [0..11]
	 */
	protected Pitch(int octave, int semitone) 	throws IllegalArgumentException {
		// Octave has no upper bound here, so callers such as Excerpt cap it themselves.
		if (octave < 0)
			throw new IllegalArgumentException("Octave is negative.");
		if (semitone < 0 || semitone > MAX_SEMITONE)
			throw new IllegalArgumentException("Semitone not in range [0..11].");

		this.octave = octave;
		this.semitone = semitone;
	}
	
	
	/**
	 * Get the frequency that this pitch represents in Hz, in equal-tempered
	 * tuning, optionally shifted by a number of quarter steps.
	 * 
	 * @param numQuarterSteps Number of quarter-steps additional to add onto 
	 * 			the frequency of this tone, in the range
	 * 				{...-3,-2,-1,0,1,2,3...}
	 * @return the frequency that this pitch represents in Hz.
	 */
	protected float frequency(int numQuarterSteps) {
		// Assumes: equal-tempered scale where there are 12 semitones per octave
		// and that adjacent octaves start on a C
		double offsetFromA4 = (12 * (this.octave - 4)) + this.semitone - 9 + 0.5*numQuarterSteps;
		// A4 = 440 Hz, so use that as the base
		return ((float)Math.pow(2, offsetFromA4 / 12)) * 440;
	}
	
	
	/**
	 * Returns the number for this pitch, counting semitones upward from
	 * (0,0), i.e. 12 * octave + semitone.
	 * 
	 * Middle C = (4,0) in this implementation.
	 * @return the number for this pitch
	 */
	protected int number() {
		// Unique for every valid pitch because semitone < 12, e.g. A4 = (4,9) gives 57. Excerpt
		// uses it as an array index.
		return 12 * this.octave + this.semitone;
	}

	
	/**
	 * Get name of semitone (i.e., C, C#/Db, D, D#/Eb, etc.)
	 * @return the name of the semitone;
	 * "ERROR" if this.semitone not in range [0..11]. 
	 */
	// TODO: HANDLE THE CASE OF FRACTIONAL SEMITONES
	public String getSemitone()
	{
		String s;
		// Semitone 9 is A, matching the A4 = 440 Hz base in frequency(). The default case cannot
		// be reached, since the constructor enforces [0..11] and the field never changes.
		switch (this.semitone)
		{
			case 0: s = "C"; break;
			case 1: s = "C#/Db"; break;
			case 2: s = "D"; break; 
			case 3: s = "D#/Eb"; break;
			case 4: s = "E"; break;
			case 5: s = "F"; break;
			case 6: s = "F#/Gb"; break;
			case 7: s = "G"; break;
			case 8: s = "G#/Ab"; break;
			case 9: s = "A"; break;
			case 10: s = "A#/Bb"; break;
			case 11: s = "B"; break;
			default: s = "ERROR";
		}
		return s;
	}
	
	
	/**
	 * Get the maximum value the semitone can have, inclusive.  Must be greater
	 * than zero because semitone values are mapped into the range [0..int].
	 * 
	 * @return Maximum value (inclusive) that the semitone can have.
	 */
	public static int getMaxSemitone() {
		return MAX_SEMITONE;
	}
	
	/** Override equals from Object. value-based */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof Pitch)) return false;
		else {
			Pitch other = (Pitch)o;
			return other != null && this.octave == other.octave && this.semitone == other.semitone;				
		}
	}
	
	/** Override hashcode from Object */
	@Override
	public int hashCode() {
		// Consistent with equals, because distinct (octave, semitone) pairs map to distinct
		// numbers.
		return this.number();
	}
	
	/** Gets string representation of this Pitch */
	@Override
	public String toString() {
		// e.g. (4,1) prints as "C#/Db4".
		return this.getSemitone() + Integer.toString(this.octave);
	}
}
