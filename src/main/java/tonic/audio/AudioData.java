package tonic.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import jm.util.Read;

/**
 * In general, should only be accessed through Player.
 * Assumes that frame rate == sample rate (i.e., one sample per frame).
 * Multi-channel audio is mixed down to a single channel.
 *
 */
public class AudioData {
	/** File from which audio data was read */
	private File file;
	
	/** Samples as seconds change over the duration of the recording.
	 * 	Multi-channel data is stored as a single (mono) channel. 
	 */
	private float[] samples;
	
	/** Number of samples per second, frequency */
	private float samplesPerSecond;

	
	/**
	 * Creates an AudioData instance from a file, by reading in the audio 
	 * data from that file.
	 * @param file the file to read from
	 * @throws IOException if there was an error accessing the file
	 * @throws UnsupportedAudioFileException if the format of the given file is
	 *   not supported
	 * @throws UnsupportedOperationException if the frame rate of the given
	 *   file differs from its sample rate
	 */
	protected AudioData(File file) throws IOException, UnsupportedAudioFileException,
			UnsupportedOperationException {
		this.file = file;
		AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file);
		
		try {
			// set samplesPerSecond
			float frameRate = audioInputStream.getFormat().getFrameRate();
			float sampleRate = audioInputStream.getFormat().getSampleRate();
			if (frameRate != sampleRate)
				throw new UnsupportedOperationException(
						"Frame rate ("+frameRate+") differs from sample rate ("+sampleRate+")");
			samplesPerSecond = sampleRate;
		
			// set samples
			// Reads all the samples in a file
			int numberOfChannels = audioInputStream.getFormat().getChannels();
			float[] unProcSamples = Read.audio(file.getPath());
			samples = convertDataToMono(unProcSamples, numberOfChannels);
			
			
		} finally {
			try { audioInputStream.close(); } catch (IOException e1) {}
		}
	} 
		
	/** 
	 * Creates an AudioData instance given a array of samples.
	 * @param samples		An array of mono samples; it is copied.
	 * @param samplesPerSecond	Sample rate/frequency.
	 */
	protected AudioData(float[] samples, float samplesPerSecond) {
		this.samples = new float[samples.length];
		System.arraycopy(samples, 0, this.samples, 0, samples.length);
		this.samplesPerSecond = samplesPerSecond;
		this.file = new File("(array of samples)");
	}
	
	
	/**
	 * Fills the array given with the samples from sampleNum first up to, but
	 * not including, sampleNum last.  Starts with sampleNum first at
	 * toFill[0] and ends with sampleNum last-1 at toFill[last-first-1].
	 * 
	 * @param toFill array to fill
	 * @param first first sample number (inclusive)
	 * @param last last sample number (exclusive)
	 */
	protected void fillWithSamples(float[] toFill, int first, int last) {
		for (int i = first; i < last; i++) {
			toFill[i - first] = this.samples[i];
		}
	}
	
	
	/**
	 * Return the file this audio was read from
	 * @return the file this audio was read from
	 */
	protected File getFile() { return this.file; }
	
	
	/**
	 * Number of samples per second, also known as frequency or frame rate
	 * @return The number of samples per second.
	 */
	protected float getSamplesPerSecond() {
		return this.samplesPerSecond;
	}
	
	
	/**
	 * The number of samples in this AudioData instance
	 * @return  the number of samples
	 */
	protected int getNumSamples() {
		return this.samples.length;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.file.getPath();
	}

	
	/**
	 * Converts multi-channel audio to mono audio by summing the channels.
	 * @param unProcData	Multi-channel audio
	 * @param numberOfChannels Number of channels of the multi-channel data. 
	 * @return the mono audio
	 */
	private static float[] convertDataToMono(float[] unProcData, int numberOfChannels) {
		float[] processedData = new float[unProcData.length / numberOfChannels];
		for (int i = 0; i < processedData.length; i++) {
			float sum = 0;
			for (int sample = 0; sample < numberOfChannels; sample++) {
				sum += unProcData[i * numberOfChannels + sample];
			}
			processedData[i] = sum;
		}
		return processedData;
	}

}
