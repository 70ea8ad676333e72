package tonic.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs a sound card, or its stand-in stubs/sound-card.sh.
 */
public class PlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private Player player = new Player();
	
	@Before
	public void openFile() throws Exception {
		// Two seconds at 44100 samples a second gives 88200 samples, the count checked when a new
		// file is refused.
		this.player.setFile(Wav.a4(this.folder.getRoot(), 2));
	}
	
	/** Marks the excerpt from sample first to sample last, as keys held while playing do */
	private void mark(int first, int last) throws Exception {
		this.player.setSamplePosition(first);
		this.player.startMark();
		this.player.setSamplePosition(last);
		this.player.stopMark();
	}
	
	/** @return the start and end of each excerpt, in order */
	private String excerpts() {
		String s = "";
		for (int i = 0; i < this.player.getNumExcerpts(); i++) {
			Excerpt e = this.player.getExcerpt(i);
			s += "[" + e.getStartSampleNum() + "," + e.getEndSampleNum() + "]";
		}
		return s;
	}
	
	@Test
	public void pauseAnalyzesMarkedExcerpts() throws Exception {
		// Marks the second half of the first second.
		mark(22050, 44100);
		this.player.pause();
		assertEquals("A4", this.player.getExcerpt(0).getRankedPitches().get(0).pitch.toString());
	}
	
	@Test
	public void stopMarkKeepsExcerptsApartAndInOrder() throws Exception {
		mark(20000, 30000);
		// starts before an excerpt and ends inside it: only the part before it is kept
		mark(10000, 25000);
		assertEquals("[10000,20000][20000,30000]", excerpts());
		// inside an excerpt: dropped
		mark(22000, 28000);
		assertEquals("[10000,20000][20000,30000]", excerpts());
		// after the last
		mark(35000, 60000);
		assertEquals("[10000,20000][20000,30000][35000,60000]", excerpts());
		// encloses an excerpt: the parts before and after it are kept
		mark(32000, 70000);
		// One mark around an excerpt becomes two excerpts, one on each side of it.
		assertEquals("[10000,20000][20000,30000][32000,35000][35000,60000][60000,70000]", excerpts());
	}
	
	@Test
	public void setFileRefusesFileThatIsNotAudio() throws Exception {
		// The name ends in .wav, so the refusal must come from the content.
		File text = this.folder.newFile("notes.wav");
		Files.writeString(text.toPath(), "not audio");
		assertThrows(UnsupportedAudioFileException.class, () -> this.player.setFile(text));
	}
	
	@Test
	public void setFileClosesTheFileAndThePreviousClip() throws Exception {
		CountDownLatch closed = new CountDownLatch(1);
		// Added before setFile, so the close of the A4 clip from openFile is caught.
		this.player.addLineListener(e -> { if (e.getType() == LineEvent.Type.CLOSE) closed.countDown(); });
		// 4410 samples, a tenth of a second of silence.
		File second = Wav.write(this.folder.newFile("second.wav"), new float[4410]);
		this.player.setFile(second);
		assertTrue(closed.await(2, TimeUnit.SECONDS));
		// the process holds no open file descriptor on the file
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(second.getCanonicalPath(), fd.getCanonicalPath());
		}
	}
	
	@Test
	public void setFileKeepsTheOpenFileWhenTheNewOneCannotPlay() throws Exception {
		// no sound card plays 200 channels
		File wide = Wav.write(this.folder.newFile("wide.wav"), new float[200][10]);
		assertThrows(LineUnavailableException.class, () -> this.player.setFile(wide));
		// Still the two-second A4 file opened before the test.
		assertEquals(88200, this.player.getNumSamples());
	}
}
