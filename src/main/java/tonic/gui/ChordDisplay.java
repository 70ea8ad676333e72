package tonic.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import tonic.audio.PitchAmplitude;

/**
 * Displays ranked semitones and pitches with
 * text size proportionate to relative amplitude.
 */
public class ChordDisplay extends JPanel
{
    // Member variables
    private JTextPane semitonesDisplay;
    private JTextPane pitchesDisplay;

    // Constants
    private static final int MAX_FONT_SIZE = 60;
    private static final int DOT_FONT_SIZE = 24;
    private static final int MIN_FONT_SIZE = 12;

    // Constructor
    public ChordDisplay()
    {
        super(new GridBagLayout());
        semitonesDisplay = new NoWrapTextPane();
        semitonesDisplay.setEditable(false);
        pitchesDisplay = new NoWrapTextPane();
        pitchesDisplay.setEditable(false);
        HashMap<String, Double> defaultText = new HashMap<String, Double>();
        defaultText.put(" ", new Double(1.0));
        setDisplayText(semitonesDisplay, defaultText);
        setDisplayText(pitchesDisplay, defaultText);
        JScrollPane semitonesScrollPane = new JScrollPane(semitonesDisplay);
        semitonesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        semitonesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        semitonesScrollPane.getViewport().setBackground(Color.WHITE);
        JScrollPane pitchesScrollPane = new JScrollPane(pitchesDisplay);
        pitchesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pitchesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        pitchesScrollPane.getViewport().setBackground(Color.WHITE);
        JLabel semitonesLabel = new JLabel("<html>Loudest pitches<br>(all octaves)</html>");
        JLabel pitchesLabel = new JLabel("<html>Loudest pitches<br>(single octaves)</html>");
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0,5,0,5);
        add(semitonesLabel, c);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0,5,0,5);
        add(pitchesLabel, c);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        add(semitonesScrollPane, c);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        add(pitchesScrollPane, c);
    }

    // Public methods
    /**
     * Display ranked semitones and pitches.
     * 
     * @param pitchAmplitudes a Vector of <code>PitchAmplitudes</code>
     */
    public void display(Vector<PitchAmplitude> pitchAmplitudes)
    {
        setDisplayText(semitonesDisplay, makeSemitoneAmplitudes(pitchAmplitudes));
        semitonesDisplay.setCaretPosition(0);
        setDisplayText(pitchesDisplay, makePitchAmplitudes(pitchAmplitudes));
        pitchesDisplay.setCaretPosition(0);
    }

    // Private methods
    /**
     * Given a Vector of PitchAmplitudes,
     * returns a HashMap mapping from a String representing a
     * semitone to its summed amplitude across all octaves.
     */
    private HashMap<String, Double> makeSemitoneAmplitudes(Vector<PitchAmplitude> pitchAmplitudes)
    {
        HashMap<String, Double> semitoneAmplitudes = new HashMap<String, Double>();
        for (int i = 0; i < pitchAmplitudes.size(); i++) {
            PitchAmplitude pa = pitchAmplitudes.get(i);
            String semitone = pa.pitch.getSemitone();
            Double oldValue = semitoneAmplitudes.get(semitone);
            if (oldValue == null) {
                semitoneAmplitudes.put(semitone, new Double(pa.amplitude));
            } else {
                semitoneAmplitudes.put(semitone, new Double(oldValue.doubleValue()+pa.amplitude));
            }
        }
        return semitoneAmplitudes;
    }

    /**
     * Maps from the String form of each pitch to its amplitude.
     */
    private HashMap<String, Double> makePitchAmplitudes(Vector<PitchAmplitude> pitchAmplitudes)
    {
        HashMap<String, Double> paHash = new HashMap<String, Double>();
        for (int i = 0; i < pitchAmplitudes.size(); i++) {
            PitchAmplitude pa = pitchAmplitudes.get(i);
            paHash.put(pa.pitch.toString(), new Double(pa.amplitude));
        }
        return paHash;
    }

    /**
     * Given a JTextPane and a HashMap mapping from Strings to relative
     * sizes (not an absolute size in points), set the
     * text of textPane to the Strings,
     * with a blank space between each String.
     * Make the size of the text in each String proportionate to its relative size.
     */
    private void setDisplayText(JTextPane textPane, HashMap<String, Double> textAndSizes)
    {
        // Sort chord names (Strings) by descending relative size (Double)
        final HashMap<String, Double> hash = textAndSizes;
        Vector<String> sortedText = new Vector<String>(hash.keySet());
        Collections.sort(sortedText,
            new Comparator<String> () {
                public int compare(String s1, String s2) {
                    return -hash.get(s1).compareTo(hash.get(s2));
                }
            }
        );

        // Insert chord names into a big String,
        String s = "";

        // Store sizes of chord names by storing pairs of indices and sizes,
        //  each index marking where the text for a size starts.
        // sizeIndices stores the indices.
        int[] sizeValues = new int[sortedText.size()];
        int[] sizeIndices = new int[sortedText.size()];
        int numSizeValues = sizeValues.length;

        // Loop through in descending-size (descending relative amplitude) order,
        //  until text gets too small.
        double maxRelSize = textAndSizes.get(sortedText.get(0)).doubleValue();
        for (int i = 0; i < sortedText.size(); i++) {
            String currText = sortedText.get(i);
            double currRelSize = textAndSizes.get(currText).doubleValue();
            int currAbsSize = (int)Math.round(MAX_FONT_SIZE*currRelSize/maxRelSize);
            if (currAbsSize >= MIN_FONT_SIZE) {
                sizeValues[i] = currAbsSize;
                sizeIndices[i] = s.length();
                s += currText + " ";
            } else {
                // We've hit a very small chord, so add final, small text
                //  and stop.
                numSizeValues = i + 1;
                sizeValues[i] = DOT_FONT_SIZE;
                sizeIndices[i] = s.length();
                s += "...";
                break;
            }
        }

        // Set the text, then apply each font size to its range.
        textPane.setText(s);
        MutableAttributeSet attrs = textPane.getInputAttributes();
        StyledDocument doc = textPane.getStyledDocument();
        for (int i = 0; i < numSizeValues-1; i++) {
            StyleConstants.setFontSize(attrs, sizeValues[i]);
            int start = sizeIndices[i];
            int length = sizeIndices[i+1] - sizeIndices[i];
            doc.setCharacterAttributes(start, length, attrs, false);
        }
        StyleConstants.setFontSize(attrs, sizeValues[numSizeValues-1]);
        int start = sizeIndices[numSizeValues-1];
        int length = s.length() - sizeIndices[numSizeValues-1];
        doc.setCharacterAttributes(start, length, attrs, false);
    }

    // Inner class definitions
    private class NoWrapTextPane extends JTextPane
    {
        public NoWrapTextPane() {
            super();
        }

        public boolean getScrollableTracksViewportWidth() {
            return false;
        }
    }
}
