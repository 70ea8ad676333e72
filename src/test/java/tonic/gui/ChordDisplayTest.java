/*
 * Tests that ChordDisplay lists semitones in its first text pane, with amplitudes summed across
 * octaves and font sizes scaled by amplitude. Single-octave pitches are listed in its second pane.
 */
package tonic.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import tonic.audio.Pitch;
import tonic.audio.PitchAmplitude;

public class ChordDisplayTest {

    /**
     * Reflection with setAccessible lets this package build a Pitch through its two-int
     * constructor, even if that constructor is not public.
     */
    private static PitchAmplitude pitch(int octave, int semitone, double amplitude) throws Exception {
        Constructor<Pitch> constructor = Pitch.class.getDeclaredConstructor(int.class, int.class);
        constructor.setAccessible(true);
        return new PitchAmplitude(constructor.newInstance(octave, semitone), amplitude);
    }

    private static int fontSize(JTextPane pane, int offset) {
        StyledDocument doc = pane.getStyledDocument();
        return StyleConstants.getFontSize(doc.getCharacterElement(offset).getAttributes());
    }

    @Test
    public void semitonesAreSummedOverOctavesAndSizedByAmplitude() throws Exception {
        ChordDisplay display = new ChordDisplay();
        display.display(new Vector<PitchAmplitude>(List.of(
            pitch(4, 0, 1.5), pitch(4, 9, 1.0), pitch(3, 9, 1.0))));

        List<JTextPane> panes = MainWindowTest.find(display, JTextPane.class);
        JTextPane semitones = panes.get(0);
        // A4 and A3 sum to 2.0, above C4's 1.5, so A comes first. The sizes 60 and 45 keep the
        // ratio 2.0 to 1.5, and offset 2 is the C.
        assertEquals("A C ", semitones.getText());
        assertEquals(60, fontSize(semitones, 0));
        assertEquals(45, fontSize(semitones, 2));
        // In the single-octave pane C4, at 1.5, is louder than either A, so it leads.
        assertTrue(panes.get(1).getText().startsWith("C4 "));
    }
}
