/*
 * Checks that AudioData reduces a two-channel WAV file to one channel by adding the left and right
 * samples of each frame.
 */
package tonic.audio;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void stereoIsMixedDownToOneChannel() throws Exception {
		float[] left = {0.5f, -0.25f, 0.125f, 0f};
		float[] right = {0.25f, 0.25f, -0.5f, 0.75f};
		AudioData data = new AudioData(Wav.write(new File(this.folder.getRoot(), "stereo.wav"), left, right));
		
		float[] mono = new float[data.getNumSamples()];
		data.fillWithSamples(mono, 0, mono.length);
		// Each expected value is left plus right, e.g. 0.125 + (-0.5) = -0.375. The tolerance
		// absorbs the rounding to 16-bit integers in Wav.write.
		assertArrayEquals(new float[] {0.75f, 0f, -0.375f, 0.75f}, mono, 1e-4f);
	}
}
