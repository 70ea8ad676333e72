package tonic.audio;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import tonic.error.InternalException;

/**
 * Represents a portion of an audio recording.
 *
 */
public class Excerpt {
	/** Shortest recommended excerpt length, in seconds.  Chosen to ensure that 
	 * we can get a reasonably high resolution frequency in our FFT.
	 */
	private static final double RECOMMENDED_MIN_SECONDS = .184;
	
	/** The audio data on which the excerpt was taken **/
	private AudioData audioData;
	
	/** Start sample number */
	private int startIndex;
	/** End sample number */
	private int endIndex;
	
	/** The frequency spectrum, an array from the
	 * Discrete Fourier Transform's output.  Frequencies correspond to the 
	 * amplitude array.  Defined only after analysis of the spectrum. 
	 */
	private float[] frequencies = null;
	/** The amplitude spectrum, an array from the
	 * Discrete Fourier Transform's output.  Frequencies correspond to the 
	 * frequency array.  Defined only after doing analyzeSpectrum().
	 */
	private double[] amplitudes = null;
	
	/** Possible pitches, ranked by amplitude; defined only after analyzePitches()
	 * */
	private Vector<PitchAmplitude> rankedPitches = null;
	
	/** Max octave */
	private static final int MAX_OCTAVE = 7;
	/** Maximum semitone (0-indexed); MAX_OCTAVE MAX_SEMITONE = highest pitch */
	private static final int MAX_SEMITONE = 11;
	
	
	/**
	 * @return Returns a string containing the AudioData object used and the
	 * range of samples over which this excerpt extends
	 */
	@Override
	public String toString() {
		return "Audio data="+this.audioData+", " +
			this.startIndex + " to " + this.endIndex;
	}
	
	/** @return The sample number at which this excerpt begins */
	public int getStartSampleNum() {
		return this.startIndex;
	}
	
	
	/** @return The sample number at which this excerpt ends */
	public int getEndSampleNum() {
		return this.endIndex;
	}
	
	
	/** Gets all 96 possibles pitches in descending rank (i.e., in descending
	 * order of the amplitude of the supposed frequency corresponding to that
	 * pitch) 
	 * 
	 * NOTE: Pitch information is only available after doing analyzeSpectrum
	 * and analyzePitches.
	 * @return Possible pitches in descending order of amplitude, null if the
	 * 			pitches have not been analyzed yet
	 */
	public Vector<PitchAmplitude> getRankedPitches() {
		// Null means analyzePitches has not run yet, and Player.pause uses this to find excerpts
		// still to analyze. Otherwise a copy is returned, so callers cannot reorder or edit the
		// stored ranking.
		if (this.rankedPitches == null) return null;
		return new Vector<PitchAmplitude>(this.rankedPitches);
	}
	
	
	/**
	 * Creates a new excerpt instance.  
	 * @param audioData	   	Audio data containing raw sound data
	 * @param startIndex	Sample number at which the excerpt begins
	 * @param endIndex		Sample number at which the excerpt ends
	 * @throws IllegalArgumentException unless
	 * 			0 <= startIndex < numSamples
	 * 			0 < endIndex <= numSamples
	 * 			startIndex < endIndex 
	 */
	protected Excerpt(AudioData audioData, int startIndex, int endIndex) throws IllegalArgumentException {
		// The range is half-open: endIndex may equal numSamples but startIndex may not, and an
		// empty or reversed range is rejected.
		if (!(0 <= startIndex && startIndex < audioData.getNumSamples() &&
			0 < endIndex && endIndex <= audioData.getNumSamples() &&
			startIndex < endIndex))
		{
			throw new IllegalArgumentException(
					"startIndex (" + startIndex + ") or endIndex (" 
					+ endIndex +") invalid");
	
		}

		this.audioData = audioData;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		
		// check if the excerpt length > recommended min excerpt length
		double seconds = ((endIndex - startIndex) / audioData.getSamplesPerSecond());
		if (seconds < RECOMMENDED_MIN_SECONDS) {
			System.out.println(
					"WARNING: Excerpt duration (" + seconds + " sec.)" +
					" < recommended duration (" + RECOMMENDED_MIN_SECONDS + " sec.)");
		}
	}

	
	
	
	/**
	 * Performs DFT on this excerpt and sets the private fields amplitudes
	 * and frequencies.
	 */
	protected void analyzeSpectrum() {
		/* Perform DFT */
		
		// FFT only works for powers of 2, so we find the next power of 2
		// and add 0 (silence) samples to the samples array up to that number,
		// if necessary
		int origNumSamples = this.endIndex - this.startIndex;
		// For example, 10000 samples pad to 16384, and the extra tail stays zero.
		int pow2NumSamples = Util.nextPowerOf2(origNumSamples);
		
		float[] samples = new float[pow2NumSamples];
		
		Arrays.fill(samples, 0);
		this.audioData.fillWithSamples(
			samples, 
			this.startIndex, 
			this.endIndex);				
		
		/* FFT it! */
		FFT fft = new FFT(pow2NumSamples);
		this.amplitudes = fft.fftOfReals(samples);
		
		// frequency (Hz) of each bin of the amplitude array
		this.frequencies = new float[this.amplitudes.length];
		for (int i = 0; i < this.frequencies.length; i++) {
			// Bin i sits at i * rate / N, so at 44100 Hz and N = 16384 the bins are about 2.69 Hz
			// apart. The values ascend, which the binary search in analyzePitches depends on.
			this.frequencies[i] = i * this.audioData.getSamplesPerSecond() / pow2NumSamples;
		}
	}
	
	
	/**
	 * Based on the frequency spectrum, determine the relative likelihood of 
	 * each possible pitch represented by this excerpt.
	 *
	 * It looks at a range of frequencies (-1 quarter step to +1 quarter step)
	 * and averages all the amplitudes within the range.  The possible pitch
	 * set is 96 notes, from octave 0 to octave 7. We store the resulting
	 * pitches and the corresponding score in descending order.  
	 * 
	 * Internally, pitches are referenced by octave and semitone; up to octave
	 * 7.  
	 * 
	 * Note, in any case, that this only deals with *pitch*, not note duration.
	 * 
	 * @throws InternalException if an invalid pitch is encountered
	 */
	protected void analyzePitches() throws InternalException {
		// 8 octaves of 12 semitones give 96 pitches, indexed 0..95 by Pitch.number().
		int numPitches = (MAX_OCTAVE + 1) * (MAX_SEMITONE + 1);
		
		this.rankedPitches = new Vector<PitchAmplitude>(numPitches);
		double[] averageAmplitudes = new double[numPitches];
		
		// For all (octave,semitone) pairs
		// create possible pitch, determine range over which it is likely based
		// on similar tones, and average scores over that range.
		for (int octave = 0; octave <= MAX_OCTAVE; octave++) {
			for (int semitone = 0; semitone <= MAX_SEMITONE; semitone++) {
				Pitch pitch;
				try {
					// The loop bounds keep both values in range, so a rejection signals an
					// internal inconsistency rather than bad input.
					pitch = new Pitch(octave,semitone);
				} catch (IllegalArgumentException e) {
					throw new InternalException("Invalid pitch in ExcerptPiece.analyzePitches.");
				}
				
				// Determine the range of frequencies we're interested in 
				// (lower and upper quarter steps)
				// Start at index [-1 quarter step] and go up to [+1 quarter step]
				float lowerFreq = pitch.frequency(-1);
				// One quarter step is half a semitone, so the windows of adjacent pitches meet. A4
				// (440 Hz) covers about 427.5 to 452.9 Hz.
				float upperFreq = pitch.frequency(1);
				// analyzeSpectrum must have run first, since frequencies is null otherwise. A miss
				// returns -(insertion point)-1, which is turned here into the first bin at or
				// above lowerFreq.
				int lowerIndex = Arrays.binarySearch(this.frequencies, lowerFreq);
				if (lowerIndex < 0) {
					lowerIndex = -lowerIndex-1;
				} 
				// Starting at lower quarter step, go until we reach upper
				// quarter step
				averageAmplitudes[pitch.number()] = 0;
				int count = 0;
				for (int i = lowerIndex; 
					i < frequencies.length && frequencies[i] <= upperFreq; 
					i++) 
				{
					averageAmplitudes[pitch.number()] += this.amplitudes[i];
					count++;
				}
				// No bin falls in the window when it is narrower than the bin spacing, e.g. C0
				// near 16.4 Hz, so such pitches keep amplitude 0.
				if (count > 0) averageAmplitudes[pitch.number()] /= count;
				
				// Add this pitch-score to the list
				this.rankedPitches.add(
					new PitchAmplitude(pitch, averageAmplitudes[pitch.number()]));
			}
		}		
		// Sort the pitch-scores in descending order
		Collections.sort(this.rankedPitches, new Comparator<PitchAmplitude>() {
			// Descending by amplitude. The sort is stable, so equal amplitudes keep their
			// ascending pitch order.
			public int compare(PitchAmplitude p1, PitchAmplitude p2) {
				// Reverse
				return -new Double(p1.amplitude).compareTo(new Double(p2.amplitude)); 
			}
		});
	}
	
}
