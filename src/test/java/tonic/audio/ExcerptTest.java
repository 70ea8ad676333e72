/*
 * Tests that an Excerpt refuses sample ranges that are empty, reversed or outside its audio. Also
 * tests that analyzing a C major triad ranks C4, E4 and G4 above every other pitch.
 */
package tonic.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ExcerptTest {
	/**
	 * One second of silence at Wav.RATE gives 44100 samples to check the range limits against.
	 */
	private AudioData second = new AudioData(new float[(int) Wav.RATE], Wav.RATE);
	
	@Test
	public void rangeMustLieWithinSamplesAndNotBeEmpty() {
		assertThrows(IllegalArgumentException.class, () -> new Excerpt(this.second, 100, 100));
		assertThrows(IllegalArgumentException.class, () -> new Excerpt(this.second, 200, 100));
		assertThrows(IllegalArgumentException.class, () -> new Excerpt(this.second, -1, 100));
		assertThrows(IllegalArgumentException.class, () -> new Excerpt(this.second, 0, (int) Wav.RATE + 1));
	}
	
	@Test
	public void chordRanksItsThreePitchesFirst() throws Exception {
		float[] c = Util.sineWave(new Pitch(4, 0), 1, Wav.RATE);
		float[] e = Util.sineWave(new Pitch(4, 4), 1, Wav.RATE);
		float[] g = Util.sineWave(new Pitch(4, 7), 1, Wav.RATE);
		for (int i = 0; i < c.length; i++) {
			// Adds the E and G waves into c in place, so c holds the whole chord.
			c[i] += e[i] + g[i];
		}
		Excerpt excerpt = new Excerpt(new AudioData(c, Wav.RATE), 1000, 12000);
		// analyzeSpectrum is called before analyzePitches. The ranked pitches are read only after
		// both have run.
		excerpt.analyzeSpectrum();
		excerpt.analyzePitches();
		
		// A set, so the test passes whatever order the three pitches take among themselves.
		Set<String> firstThree = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			firstThree.add(excerpt.getRankedPitches().get(i).pitch.toString());
		}
		assertEquals(Set.of("C4", "E4", "G4"), firstThree);
	}
}
