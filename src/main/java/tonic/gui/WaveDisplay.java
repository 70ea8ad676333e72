/*
 * Shows a waveform canvas in a horizontally scrolling pane and keeps the scrollbar, the canvas
 * marker and the player's sample position in step. Setting a player rebuilds the pane contents,
 * with padding panels on both sides of the canvas. While playing, updatePlayPositionDisplay pushes
 * the player's position to the canvas and scrollbar. While stopped, scrollbar changes move the
 * player instead.
 */
package tonic.gui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import tonic.audio.Player;

public class WaveDisplay extends JPanel implements AdjustmentListener {
	
	private static final int DEFAULT_VIEW_SECONDS = 5;

	// Components/containers
	private JScrollPane scrollPane;
	private WaveCanvas canvas;
	private JPanel leftMargin;
	private JPanel rightMargin;
	private JPanel viewPanel;
	
	private JFrame parent;
	private Player player = null;
	private ChordDisplay chordDisplay;
	
	/**
	 * Decides which way position syncing runs: player to scrollbar while true, scrollbar to player
	 * while false.
	 */
	private boolean isPlaying;
	
	public WaveDisplay(JFrame parent, ChordDisplay chordDisplay) {
	  super();
	  this.parent = parent;
	  this.chordDisplay = chordDisplay;
	  this.isPlaying = false;
	  scrollPane = new JScrollPane();
	  scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	  scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	  initContents();
	  this.setLayout(new FlowLayout(FlowLayout.LEFT));
	  this.add(scrollPane);
	  scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
	}
	
	private void initContents() {
	  leftMargin = new JPanel();
	  canvas = new WaveCanvas(chordDisplay);
	  rightMargin = new JPanel();
	  
	  int canvasHeight = (int) canvas.getPreferredSize().getHeight();
	  int viewWidth;
	  // With no player yet, the pane gets zero width and the margins keep their default size.
	  if (player == null) {
	    viewWidth = 0;    
	  } else {
	    canvas.setPlayer(player);
	    viewWidth = canvas.getViewWidth(DEFAULT_VIEW_SECONDS);
	    // Each margin is half the five-second view width, so a 500-pixel view gives 250-pixel
	    // margins on both sides.
	    leftMargin.setPreferredSize(new Dimension(viewWidth/2, canvasHeight));
	    rightMargin.setPreferredSize(new Dimension(viewWidth/2, canvasHeight));
	  }

	  viewPanel = new JPanel();
	  viewPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	  viewPanel.add(leftMargin);
	  viewPanel.add(canvas);
	  viewPanel.add(rightMargin);
	  
	  scrollPane.setViewportView(viewPanel);
	  scrollPane.setPreferredSize(new Dimension(viewWidth, canvasHeight+20));
	  
	  // Re-packs the frame so it takes the new preferred sizes after the contents are rebuilt.
	  parent.pack();
	}
	
	public void setPlayer(Player player) {
      this.player = player;
      initContents();
	}
	
	public void setIsPlaying(boolean isPlaying) {
	  this.isPlaying = isPlaying;
	  canvas.setIsPlaying(isPlaying);
	}
	
	public void updatePlayPositionDisplay() {
	  int playPositionSample = player.getSamplePosition();
	  // Fraction of the track already played, e.g. sample 22050 of 88200 gives 0.25.
	  float playPositionPercent = (float)playPositionSample / (float)player.getNumSamples();
	  canvas.setPlayPosition(playPositionPercent);
	  
	  JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
	  BoundedRangeModel model = scrollBar.getModel();
	  // The highest value the scrollbar can reach: maximum 2000 minus extent 500 gives 1500, so
	  // 0.25 scrolls to 375.
	  float maxScroll = model.getMaximum()-model.getExtent();
	  int playPositionScroll = Math.round(playPositionPercent*maxScroll);
      // This fires adjustmentValueChanged, which does nothing while isPlaying is true, so the
      // position is not written back to the player.
      model.setValue(playPositionScroll);
	}

	@Override
	public synchronized void adjustmentValueChanged(AdjustmentEvent e) {
      if (!isPlaying && player != null) {
        JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
	    BoundedRangeModel model = scrollBar.getModel();
	    float maxScroll = model.getMaximum()-model.getExtent();
        // Reverses the mapping in updatePlayPositionDisplay: value 375 of 1500 gives 0.25, which
        // becomes sample 22050 of 88200.
        float playPositionPercent = model.getValue() / maxScroll;
        int playPositionSample = Math.round(playPositionPercent * player.getNumSamples());
        canvas.setPlayPosition(playPositionPercent);
        player.setSamplePosition(playPositionSample);        
      }
	}
	
}
