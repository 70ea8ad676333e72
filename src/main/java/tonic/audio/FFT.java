package tonic.audio;

/**
 * Fast Fourier Transform (radix-2, Cooley-Tukey) of a fixed number of 
 * samples, which must be a power of two.
 *
 */
public class FFT {
	/** Number of samples transformed; a power of two */
	private int n;
	
	/** Cosine of each twiddle factor, cos(-2 pi k / n) for k in [0..n/2) */
	private double[] cos;
	/** Sine of each twiddle factor, sin(-2 pi k / n) for k in [0..n/2) */
	private double[] sin;

	
	/**
	 * Creates an FFT for arrays of n samples.
	 * @param n number of samples; must be a power of two
	 */
	public FFT(int n) {
		this.n = n;
		this.cos = new double[n / 2];
		this.sin = new double[n / 2];
		for (int k = 0; k < n / 2; k++) {
			this.cos[k] = Math.cos(-2 * Math.PI * k / n);
			this.sin[k] = Math.sin(-2 * Math.PI * k / n);
		}
	}
	
	
	/**
	 * Computes the magnitude spectrum of n real samples.
	 * @param samples the n samples to transform
	 * @return the magnitude of each frequency bin i in [0..n/2), bin i being
	 * 			the frequency i * samplesPerSecond / n
	 */
	public double[] fftOfReals(float[] samples) {
		double[] re = new double[this.n];
		double[] im = new double[this.n];
		
		// put the samples in bit-reversed order
		for (int i = 0, j = 0; i < this.n; i++) {
			re[j] = samples[i];
			int bit = this.n >> 1;
			while (bit > 0 && (j & bit) != 0) {
				j ^= bit;
				bit >>= 1;
			}
			j |= bit;
		}
		
		// combine transforms of doubling size
		for (int size = 2; size <= this.n; size *= 2) {
			int step = this.n / size;
			for (int start = 0; start < this.n; start += size) {
				for (int k = 0; k < size / 2; k++) {
					int even = start + k;
					int odd = even + size / 2;
					double tRe = this.cos[k * step] * re[odd] - this.sin[k * step] * im[odd];
					double tIm = this.cos[k * step] * im[odd] + this.sin[k * step] * re[odd];
					re[odd] = re[even] - tRe;
					im[odd] = im[even] - tIm;
					re[even] += tRe;
					im[even] += tIm;
				}
			}
		}
		
		double[] magnitudes = new double[this.n / 2];
		for (int i = 0; i < magnitudes.length; i++) {
			magnitudes[i] = Math.hypot(re[i], im[i]);
		}
		return magnitudes;
	}
}
