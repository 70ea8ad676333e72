package tonic.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileFilter;

import tonic.audio.Player;
import tonic.error.InternalException;

public class AudioControls extends JPanel {

    // Member variables
    private Player player;
    private WaveDisplay waveDisplay;
    private JButton open;
    private JFileChooser openChooser;
    private JTextArea fileInfo;
    private JToggleButton play;
    private PlayStopListener playStopListener;
    private Thread adjusterThread;
    private volatile boolean isPlaying = false;

    // Constants
    private static final String MARK_INSTRUCTIONS_TEXT =
        "While the file is playing, hold down any key to mark an excerpt, " +
        "representing a single chord or note." +
        System.getProperty("line.separator") +
        "While the file is paused, click on an excerpt to see its " +
        "loudest pitches.";

    // Constructor
    public AudioControls(WaveDisplay waveDisplay)
    {
        // Set member variables, create components, set up layout, and
        // set up listeners
        this.waveDisplay = waveDisplay;
        player = new Player();
        openChooser = new JFileChooser(System.getProperty("user.dir"));
        open = new JButton("Open");
        JLabel fileInfoLabel = new JLabel("<html>File:<br>Duration:<br>Sample rate:</html>");
        fileInfo = new JTextArea(3,30);
        fileInfo.setEditable(false);
        fileInfo.setBackground(getBackground());
        play = new JToggleButton("Play");
        play.setEnabled(false);
        JTextArea markInstructions = new JTextArea(3,30);
        markInstructions.setEditable(false);
        markInstructions.setLineWrap(true);
        markInstructions.setWrapStyleWord(true);
        markInstructions.setText(MARK_INSTRUCTIONS_TEXT);
        markInstructions.setBackground(getBackground());
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(open);
        add(fileInfoLabel);
        add(fileInfo);
        add(play);
        add(markInstructions);
        open.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    openFile();
                }
            }
        );
        play.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    togglePlay(e);
                }
            }
        );
        playStopListener = new PlayStopListener();
        adjusterThread = new Thread();
    }

    // Public methods
    
    /**
     * Sets which audio file the player plays. Displays an error if
     * the file can't be opened.
     * 
     * @param file the audio file to play
     */
    public void setFile(File file)
    {
        try {
            player.setFile(file);
            fileInfo.setText(
                file.getName() + System.getProperty("line.separator") +
                player.getNumSamples()/player.getSamplesPerSecond() + " sec." +
                System.getProperty("line.separator") +
                player.getSamplesPerSecond() + " samples/sec.");
            waveDisplay.setPlayer(player);
            play.setEnabled(true);
            player.addLineListener(playStopListener);
        } catch (Exception e) {
            String path;
            if (file == null) {
                path = "null";
            } else {
                path = file.getAbsolutePath();
            }
            String message =
                "Could not open file at path " + path +
                System.getProperty("line.separator") +
                e.getMessage();
            if (e.getMessage().indexOf("Requested buffer too large") >= 0) {
                message += System.getProperty("line.separator") +
                    "Sorry, but for now Tonic can only open files smaller " +
                    "than 1 MB or so. ";
            }
            new ErrorDisplay(this, message, e, true);
        }
    }

    // Private methods
    private void openFile()
    {
        openChooser.setFileFilter(new AudioFileFilter());
        int ret = openChooser.showOpenDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            setFile(openChooser.getSelectedFile());
        }
    }

    private synchronized void togglePlay(ItemEvent evt)
    {
        // The playStopListener is removed while pausing so that the
        // resulting stop event doesn't toggle the play button again.
        isPlaying = false;
        waveDisplay.setIsPlaying(false);
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            player.play();
            isPlaying = true;
            waveDisplay.setIsPlaying(true);
            adjusterThread = new Thread(new PlayPositionAdjuster());
            adjusterThread.start();
        } else {
            try {
                player.removeLineListener(playStopListener);
                player.pause();
                player.addLineListener(playStopListener);
            } catch (InternalException e) {
                new ErrorDisplay(waveDisplay, e.getMessage(), e);
            }
        }
    }

    // Private inner class definitions
    
    /**
     * Runs when the player is playing, periodically reading the player's
     * current position and updating the display.
     */
    private class PlayPositionAdjuster implements Runnable
    {
        public synchronized void run()
        {
            while (isPlaying) {
                waveDisplay.updatePlayPositionDisplay();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) { }
            }
        }
    }

    /**
     * Recognizes .wav, .aif, and .au files in JFileChoosers.
     */
    private class AudioFileFilter extends FileFilter
    {
        public boolean accept(File f)
        {
            boolean answer = false;
            if (f.isDirectory()) {
                answer = true;
            } else {
                String name = f.getName();
                int dotIndex = name.lastIndexOf('.');
                String extension;
                if (dotIndex < 0) {
                    extension = "";
                } else {
                    extension = name.substring(dotIndex+1);
                    if (extension.equals("wav") ||
                        extension.equals("aif") ||
                        extension.equals("au")) {
                        answer = true;
                    }
                }
            }
            return answer;
        }

        public String getDescription() {
            return ".wav, .aif, and .au files";
        }
    }

    /**
     * Recognizes when the player's <code>Clip</code> has stopped playing.
     */
    private class PlayStopListener implements LineListener
    {
        public synchronized void update(LineEvent e)
        {
            if (e.getType() == LineEvent.Type.STOP && isPlaying) {
                play.doClick();
            }
        }
    }

}
