package tonic.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class MainWindow extends JFrame
{
    public MainWindow()
    { 
        super("Tonic");
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) { }
        ChordDisplay chordDisplay = new ChordDisplay();
        WaveDisplay waveDisplay = new WaveDisplay(this, chordDisplay);
        AudioControls audioControls = new AudioControls(waveDisplay);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(audioControls, BorderLayout.NORTH);
        getContentPane().add(waveDisplay, BorderLayout.CENTER);
        getContentPane().add(chordDisplay, BorderLayout.SOUTH);
        chordDisplay.setPreferredSize(new Dimension(
            (int)waveDisplay.getPreferredSize().getWidth(),
            (int)chordDisplay.getPreferredSize().getHeight()));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
        setVisible(true);
    }

    public static void main(String[] args)
    {
        new MainWindow();
    }
}
