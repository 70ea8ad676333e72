package tonic.audio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes short 16-bit WAV files for the tests.
 *
 */
public class Wav {
	/** Samples per second of the files written */
	public static final float RATE = 44100;
	
	/**
	 * Writes a mono file of an A4 (440 Hz) sine wave into a folder.
	 * @param folder folder to write "a4.wav" into
	 * @param seconds duration of the file
	 * @return the file written
	 * @throws IOException if the file could not be written
	 */
	public static File a4(File folder, int seconds) throws IOException {
		return write(new File(folder, "a4.wav"), Util.sineWave(new Pitch(4, 9), seconds, RATE));
	}
	
	/**
	 * Writes a file with one channel for each array of samples given.
	 * @param file file to write
	 * @param channels samples in [-1..1] of each channel, all of one length
	 * @return the file written
	 * @throws IOException if the file could not be written
	 */
	public static File write(File file, float[]... channels) throws IOException {
		// Every channel is read to the length of the first.
		int frames = channels[0].length;
		// Two bytes per sample for each channel, little-endian as WAV stores them.
		ByteBuffer bytes = ByteBuffer.allocate(frames * channels.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames; i++) {
			for (float[] channel : channels) {
				// Scales [-1..1] to 16 bits: 1.0 becomes 32767.
				bytes.putShort((short) Math.round(channel[i] * Short.MAX_VALUE));
			}
		}
		// Signed samples; false means little-endian.
		AudioFormat format = new AudioFormat(RATE, 16, channels.length, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), format, frames),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}
}
