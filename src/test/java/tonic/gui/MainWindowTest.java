/*
 * Drives the Swing window end to end. Each test builds a MainWindow on the event thread, finds
 * components by walking the component tree, and disposes the window afterwards. Audio is an A4
 * sine wave written by Wav into a temporary folder and opened through AudioControls.setFile or the
 * file chooser. The controls' private Player is reached by reflection, so tests can read and move
 * the play position and mark excerpts directly. Playback changes state outside the calling thread,
 * so tests poll with waitUntil instead of expecting results at once.
 */
package tonic.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tonic.audio.Excerpt;
import tonic.audio.Player;
import tonic.audio.Wav;

/**
 * Drives the program's window. Needs a display (e.g. xvfb-run) and a sound
 * card, or its stand-in stubs/sound-card.sh.
 */
public class MainWindowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainWindow window;
    private AudioControls controls;
    private JToggleButton play;

    @Before
    public void start() throws Exception {
        // invokeAndWait builds the window on the event thread and returns only once it exists, so
        // the lookups below see the finished tree.
        SwingUtilities.invokeAndWait(() -> window = new MainWindow());
        controls = find(window, AudioControls.class).get(0);
        // The first toggle button in the controls; startShowsControlsWaveAreaAndPitchPanels checks
        // that it reads Play.
        play = find(controls, JToggleButton.class).get(0);
    }

    @After
    public void close() throws Exception {
        // Disposing on the event thread after each test keeps one test's window from showing
        // during the next.
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    /** Every component of the given type under the container, in the order of the tree */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first: a matching component is added before its own descendants, and the search
        // still descends into it.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container)c, type));
            }
        }
        return found;
    }

    private static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms until the condition holds or the time is up.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Asserting once more turns a timeout into a failure rather than a silent pass.
        assertTrue(condition.getAsBoolean());
    }

    /** The player that the window's controls hold */
    private Player player() throws Exception {
        // Reads AudioControls' private field named player, so renaming that field breaks every
        // test that calls player().
        Field field = AudioControls.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player)field.get(controls);
    }

    private void open(int seconds) throws Exception {
        File file = Wav.a4(folder.getRoot(), seconds);
        // Opens the file on the event thread, as a user action would; invokeAndWait returns once
        // setFile has finished.
        SwingUtilities.invokeAndWait(() -> controls.setFile(file));
    }

    /** The canvas drawing the open file's wave; opening a file replaces it */
    private WaveCanvas canvas() {
        return find(window, WaveCanvas.class).get(0);
    }

    private void key(int id) throws Exception {
        // Key events are dispatched straight to the canvas, bypassing keyboard focus.
        WaveCanvas canvas = canvas();
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
            new KeyEvent(canvas, id, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a')));
    }

    private JScrollBar waveScrollBar() {
        // The horizontal scroll bar of the first scroll pane inside the WaveDisplay.
        return find(find(window, WaveDisplay.class).get(0), JScrollPane.class).get(0).getHorizontalScrollBar();
    }

    private JFileChooser chooserDialog() {
        // Searches every showing window for a JFileChooser, so the dialog is found without holding
        // a reference to it. Returns null while none is showing.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                return find(w, JFileChooser.class).get(0);
            }
        }
        return null;
    }

    @Test
    public void startShowsControlsWaveAreaAndPitchPanels() {
        assertEquals("Tonic", window.getTitle());
        assertTrue(window.isVisible());
        assertEquals("Open", find(controls, AbstractButton.class).get(0).getText());
        assertEquals("Play", play.getText());
        assertFalse(play.isEnabled());
        // The second text area of the controls holds the usage help.
        assertTrue(find(controls, JTextArea.class).get(1).getText().contains("hold down any key"));
        List<String> labels = new ArrayList<String>();
        for (JLabel label : find(find(window, ChordDisplay.class).get(0), JLabel.class)) {
            // Replaces HTML tags with spaces and trims, so the comparison ignores markup in the
            // labels.
            labels.add(label.getText().replaceAll("<[^>]*>", " ").trim());
        }
        assertEquals(List.of("Loudest pitches (all octaves)", "Loudest pitches (single octaves)"), labels);
    }

    @Test
    public void openShowsFileInfoAndWaveform() throws Exception {
        File file = Wav.a4(folder.getRoot(), 2);
        // invokeLater rather than invokeAndWait: if the click waits until the chooser closes,
        // invokeAndWait would never return to select the file.
        SwingUtilities.invokeLater(() -> find(controls, AbstractButton.class).get(0).doClick());
        waitUntil(() -> chooserDialog() != null, 5000);
        JFileChooser chooser = chooserDialog();
        // The chooser's filter refuses a .txt file.
        assertFalse(chooser.getFileFilter().accept(new File("notes.txt")));
        // Selecting and approving the file on the event thread closes the chooser as pressing its
        // approve button would.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Play is enabled only once the file has loaded, so the test waits for it.
        waitUntil(() -> play.isEnabled(), 5000);

        String n = System.getProperty("line.separator");
        // The info lines are joined with the platform line separator: file name, 2 seconds, 44100
        // samples per second.
        assertEquals("a4.wav" + n + "2.0 sec." + n + "44100.0 samples/sec.",
            find(controls, JTextArea.class).get(0).getText());
        // A width of 400 pixels for 2 seconds is 200 pixels per second of audio.
        assertEquals(400, canvas().getPreferredSize().width);
    }

    @Test
    public void playScrollsViewAndPopsUpAtEnd() throws Exception {
        open(2);
        SwingUtilities.invokeAndWait(() -> play.doClick());
        // A scroll value above 0 shows that the view follows playback.
        waitUntil(() -> waveScrollBar().getValue() > 0, 2000);
        assertTrue(play.isSelected());
        waitUntil(() -> !play.isSelected(), 5000);
        // After playback stops at the end, the position equals the sample count, 88200 for 2
        // seconds.
        assertEquals(player().getNumSamples(), player().getSamplePosition());
    }

    @Test
    public void keyHeldWhilePlayingMarksExcerpt() throws Exception {
        open(3);
        Player player = player();
        SwingUtilities.invokeAndWait(() -> play.doClick());
        // Waits past 1.2 seconds (52920 samples) so the mark starts well inside the 3-second file.
        waitUntil(() -> player.getSamplePosition() > 1.2 * Wav.RATE, 3000);
        key(KeyEvent.KEY_PRESSED);
        // Holds the key about 500 ms, roughly 22050 samples, while playing.
        Thread.sleep(500);
        key(KeyEvent.KEY_RELEASED);
        // A second click on the toggle button pauses playback.
        SwingUtilities.invokeAndWait(() -> play.doClick());

        assertEquals(1, player.getNumExcerpts());
        Excerpt excerpt = player.getExcerpt(0);
        int length = excerpt.getEndSampleNum() - excerpt.getStartSampleNum();
        // The bounds of 0.3 to 0.9 seconds around the 0.5 s hold allow for thread and audio
        // timing.
        assertTrue(length > 0.3 * Wav.RATE && length < 0.9 * Wav.RATE);
    }

    @Test
    public void clickOnExcerptShowsItsLoudestPitches() throws Exception {
        open(3);
        Player player = player();
        // Marks samples 44100 to 66150, 1.0 to 1.5 seconds. pause, as PlayerTest shows, then
        // analyzes the excerpt so that it has ranked pitches.
        player.setSamplePosition(44100);
        player.startMark();
        player.setSamplePosition(66150);
        player.stopMark();
        player.pause();

        // the canvas draws 200 pixels a second
        WaveCanvas canvas = canvas();
        // At 200 pixels a second, x = 250 is 1.25 seconds, inside the marked excerpt.
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
            new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 250, 50, 1, false)));
        List<JTextPane> panes = find(find(window, ChordDisplay.class).get(0), JTextPane.class);
        // The A4 tone should make A lead the all-octave pane and A4 lead the single-octave pane.
        assertTrue(panes.get(0).getText().startsWith("A "));
        assertTrue(panes.get(1).getText().startsWith("A4 "));
    }

    @Test
    public void scrollWhilePausedMovesPlayPosition() throws Exception {
        open(2);
        JScrollBar scrollBar = waveScrollBar();
        // Half the scroll range puts the view at the middle of the 2-second file.
        SwingUtilities.invokeAndWait(() -> scrollBar.setValue(
            (scrollBar.getMaximum() - scrollBar.getVisibleAmount()) / 2));
        // While paused, scrolling moves the player to about 1 second, 44100 samples, give or take
        // 1000.
        assertEquals(44100, player().getSamplePosition(), 1000);
    }
}
