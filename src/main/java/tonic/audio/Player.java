package tonic.audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import tonic.error.InternalException;

/**
 * Handles audio playback and excerpt marking.  
 *
 */
public class Player {
	// TODO: Map *player instance* of a sound file to data, because a sound file
	// could be opened twice and have two different play-back positions
	// (i.e., a separate instance of the file)
	// For now, things are also done *as if* only one file can actually be open
	// at once
	
	private AudioData audioData = null;
	/**
	 * Null until setFile succeeds. play, pause, isPlaying, setSamplePosition and the listener
	 * methods dereference it, so they must only be called after a file is set.
	 */
	private Clip clip = null;
	
	/** Sample number where the current excerpt mark starts */
	private int markStart = 0;
	
	/** Does *not* include currently unmarked excerpt */
	private ArrayList<Excerpt> excerpts = null;

	
	/** 
	 * Get the File associated with this Player instance.
	 */
	public File getFile() {
		if (this.audioData == null) return null;
		return this.audioData.getFile();
	}
	
	
	/**
	 * Sets the Player instance's file to the given file. 
	 * @param file
	 * @throws IOException
	 * @throws UnsupportedAudioFileException
	 * @throws UnsupportedOperationException
	 * @throws LineUnavailableException
	 */
	public void setFile(File file) throws IOException, UnsupportedAudioFileException,
			UnsupportedOperationException, LineUnavailableException
	{
		// may throw IOException, UnsupportedAudioFileException, UnsupportedOperationException
		AudioData audioData = new AudioData(file);
		Clip clip;
		// The stream is closed once open has loaded it into the clip. If anything here throws, the
		// current file, clip and excerpts are left untouched, as nothing is replaced until below.
		try (AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file)) {
			// throws LineUnavailableException
			// create and open a clip from an audioInputStream
			clip = AudioSystem.getClip();			
			clip.open(audioInputStream);
		}
		
		// the new file replaces the old one only once it is ready to play
		if (this.clip != null) this.clip.close();
		this.audioData = audioData;
		this.clip = clip;

		// reset excerpt marking
		this.markStart = 0;
		// Excerpts hold sample numbers of the previous data, so they are discarded.
		this.excerpts = new ArrayList<Excerpt>();
	}
	
	
	/** Plays back sound file from current position */
	public void play() {
		this.clip.start();
	}

	/** 
	 * Pauses audio file playback and analyzes excerpts not yet analyzed
	 * @throws InternalException 
	 */
	public void pause() throws InternalException {
		// Analysis runs on the calling thread after playback stops. The spectrum must come before
		// the pitches because analyzePitches searches the frequency array.
		this.clip.stop();
		
		try {
			for (int i = 0; i < this.excerpts.size(); i++) {
				Excerpt e = this.excerpts.get(i);
				// Already-analyzed excerpts are skipped, so each is analyzed at most once.
				if (e.getRankedPitches() == null) {
					// Needs to be analyzed
					e.analyzeSpectrum();		// run an FFT on this excerpt
					e.analyzePitches();			// guess the pitch
				}
			}	
		} catch (InternalException e) {
			// invalid pitch error
			throw e;
		}
	}
	
	
	/** 
	 * Returns true if the audio file is playing
	 * @return true if the audio file is playing
	 */
	public boolean isPlaying() {
		return this.clip.isRunning();
	}
	
	
	/** 
	 * Starts the current excerpt range, at the current position in the clip 
	 */
	public void startMark() {
		this.markStart = this.getSamplePosition();
	}
	
	/** 
	 * Ends the current excerpt range, at the current position in the clip. 
	 * @throws IllegalArgumentException if the marked range is not a valid excerpt 
	 * @throws InternalException if an analysis error occurs
	 */
	public void stopMark() throws InternalException, IllegalArgumentException {
		// Get mark range
		int markEnd = this.getSamplePosition();
		
		// The Excerpt constructor throws IllegalArgumentException when markEnd is not after
		// markStart, e.g. after seeking backwards.
		if (this.excerpts.size() == 0) {
			// Add one
			this.excerpts.add(new Excerpt(this.audioData, this.markStart, markEnd));
			return;
		}
		
		// Walks the excerpts in list order and clips the new mark so it does not overlap them.
		// markStart itself is moved, and getMarkStart then reports the moved value. E.g. with
		// [100,200] stored, marking 150..300 moves markStart to 200 and appends [200,300].
		for (int i = 0; i < this.excerpts.size(); i++) {
			Excerpt currExcerpt = this.excerpts.get(i);
			int currStart = currExcerpt.getStartSampleNum();
			int currEnd = currExcerpt.getEndSampleNum();
			
			// Mark starts before the excerpt and ends within it
			if (this.markStart < currStart && 
				currStart <= markEnd && 
				markEnd <= currEnd) 
			{
				// insert mark start up to the excerpt start
				this.excerpts.add(i, new Excerpt(this.audioData, this.markStart, currStart));
				return;
			}
			// Mark start is enclosed within excerpt
			else if (currStart <= this.markStart && this.markStart <= currEnd &&
					 currEnd < markEnd)
			{
				// continue the mark from the end of this excerpt
				this.markStart = currEnd;		
			}
			
			
			// Excerpt start and end are enclosed within mark
			if (this.markStart < currStart && currEnd < markEnd) 
			{
				// add the part before the excerpt and continue the mark from
				// the end of this excerpt
				this.excerpts.add(i, new Excerpt(this.audioData, this.markStart, currStart));
				this.markStart = currEnd;		
			}
			
			
			// Start of mark and end of mark are enclosed within excerpt 
			if (currStart <= this.markStart && markEnd <= currEnd)
			{
				// this algorithm refuses to recognize the creation of
				// excerpts within an existing excerpt -- the old one stays
				return;
			}
			// Mark ends before the start of this excerpt, so insert the mark
			// before it
			else if (markEnd < currStart) {
				this.excerpts.add(i, new Excerpt(this.audioData, this.markStart, markEnd));
				return;
			}
			// If end of excerpt list is reached
			else if (i == this.excerpts.size() - 1) {
				// Reached only at the last excerpt, so the mark goes after everything stored.
				this.excerpts.add(i + 1, new Excerpt(this.audioData, this.markStart, markEnd));
				return;
			}
		}
	}

	/** 
	 * Get the excerpt at index i
	 * @param i
	 * @return the excerpt at index i, or null if there is no sound file loaded
	 */
	public Excerpt getExcerpt(int i) {
		if (this.excerpts == null) return null;
		// Throws IndexOutOfBoundsException for i outside 0..getNumExcerpts()-1.
		return this.excerpts.get(i);
	}

	/**
	 * Get the number of excerpts that have been created
	 * @return number of excerpts
	 */
	public int getNumExcerpts() {
		if (this.excerpts == null) return 0;
		return this.excerpts.size();
	}

	/**
	 * Get current sample position. The frame position is equal to the frame
	 * number at the current time. 
	 * @return current sample position
	 */
	public int getSamplePosition() {
		if (this.clip == null) return 0;
		// The clip's frame position is used directly as the sample number.
		return this.clip.getFramePosition();
	}

	/**
	 * Sets the current position (in sample number) to sampleNum. 
	 * @param sampleNum	position in sample number to go to.
	 */
	public void setSamplePosition(int sampleNum) {
		this.clip.setFramePosition(sampleNum);
	}

	/**
	 * @return all the samples of the AudioData with this player instance
	 */
	public float[] getSamples() {
		if (this.audioData == null) return new float[0];
		float[] samples = new float[this.audioData.getNumSamples()];
		// last sample is exclusive
		this.audioData.fillWithSamples(samples, 0, this.audioData.getNumSamples());
		return samples;
	}
	
	
	/**
	 * @return number of samples per second, also known as frequency or frame rate  
	 */
	public float getSamplesPerSecond() {
		if (this.audioData == null) return 0;
		return this.audioData.getSamplesPerSecond();
	}

	/**
	 * @return number of samples in the sound file 
	 */
	public int getNumSamples() {
		if (this.audioData == null) return 0;
		return this.audioData.getNumSamples();
	}
	
	/**
	 * Get the sample number at which the current mark range starts. 
	 * @return sample number where the current mark range starts, 0 if none
	 * 			has been started since the file was set. 
	 */
	public int getMarkStart() {
		return this.markStart;
	}
	
	
	public void addLineListener(LineListener listener) {
		// Listeners attach to the current clip only. A later setFile makes a new clip, so they
		// must be added again.
		this.clip.addLineListener(listener);
	}
	
	public void removeLineListener(LineListener listener) {
		this.clip.removeLineListener(listener);
	}

}
