package tonic.audio;

/** Maps pitch to amplitude.  Not enforced immutable. */
public class PitchAmplitude {
	/** Pitch that this amplitude corresponds to */
	public Pitch pitch;
	/** Average intensity across the range of frequencies considered possible 
	 * for this pitch */
	public double amplitude;
	
	/** Creates new mapping from a pitch to an amplitude */
	public PitchAmplitude(Pitch pitch, double amplitude) {
		this.pitch = pitch;
		this.amplitude = amplitude;
	}
	
	/** Override equals from Object, assumes value-based */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof PitchAmplitude)) return false;
		PitchAmplitude other = (PitchAmplitude)o;
		return other != null && this.pitch.equals(other.pitch) && 
			this.amplitude == other.amplitude;
	}
	
	/** Override hashcode from Object */
	@Override
	public int hashCode() {
		String s = Integer.toString(this.pitch.number()) + Double.toString(this.amplitude);
		return s.hashCode();
	}
}
