package tonic.audio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Utilities primarily dealing with the math of things. 
 *
 */
public class Util {
	
	/**
	 * Gets largest power of two that is at most n.
	 * @param n Finds power of two at or before this number.
	 * @return the largest power of 2 not greater than n
	 */
	protected static int previousPowerOf2(int n) {
		int prevLog = (int) Math.floor(log2(n));
		return (int) Math.pow(2, prevLog);
	}

	/**
	 * Gets smallest power of two that is at least n.
	 * @param n Finds power of two at or after this number.
	 * @return the smallest power of 2 not less than n
	 */
	protected static int nextPowerOf2(int n) {
		int nextLog = (int) Math.ceil(log2(n));
		return (int) Math.pow(2, nextLog);
	}

	/**
	 * Returns true if n is a power of two
	 * @param n to check
	 * @return true if n = 2^k for some integer k 
	 */
	protected static boolean isPowerOf2(int n) {
		int floorLog = (int) log2(n);
		return (int) Math.pow(2, floorLog) == n;
	}
	
	/**
	 * Returns the base-2 logarithm of a number (inverse of pow())
	 * @param n the number to take the logarithm of
	 * @return the base-2 logarithm of the number
	 */
	protected static double log2(double n) {
		// log2(n) = ln(n) / ln(2)
		return Math.log(n) / Math.log(2);
	}
	
	/**
	 * Gets a data array containing a pure sine wave (single frequency) of the
	 * given pitch, duration, and sampling rate.
	 * @param pitch  Pitch to get a sine wave of
	 * @param seconds	Duration of the sine wave; resulting number of entries in the array is
	 * 			(seconds * samplesPerSecond)
	 * @param samplesPerSecond  How many samples per second should be taken
	 * @return   Data array containing sine wave
	 */
	protected static float[] sineWave(Pitch pitch, int seconds, float samplesPerSecond) {
		return Util.sineWave(pitch.frequency(0), seconds, samplesPerSecond);
	}
	
	
	/**
	 * Gets a data array containing a pure sine wave (single frequency) of the
	 * given frequency, duration, and sampling rate.
	 * @param frequency  Frequency to get a sine wave of (Hz)
	 * @param seconds	Duration of the sine wave; resulting number of entries in the array is
	 * 			(seconds * samplesPerSecond)
	 * @param samplesPerSecond  How many samples per second should be taken
	 * @return   Data array containing sine wave
	 */
	protected static float[] sineWave(float frequency, int seconds, float samplesPerSecond) {
		int numSamples = (int)(seconds * samplesPerSecond);
		float wave[] = new float[numSamples];
		for (int i = 0; i < wave.length; i++) {
			float time = i / samplesPerSecond;
			wave[i] = (float)Math.sin(2 * Math.PI * frequency * time);
		}
		
		return wave;
	}

	
	/**
	 * Outputs an array of floats to a file, one float at a time, separated by
	 * tabs.
	 * @param a   Array to output
	 * @param filename   File to output to
	 */
	protected static void arrayToFile(float[] a, String filename) {
		try {
			File outFile = new File(filename);
			FileWriter out = new FileWriter(outFile);
			
			for (int i = 0; i < a.length; i++) {
				out.write(a[i] + "\t");
			}
			out.write("\n");
			out.close();
			
		} catch (IOException e) {
			System.out.println("Couldn't write to file " + filename);
		}
	}

	
	
}
