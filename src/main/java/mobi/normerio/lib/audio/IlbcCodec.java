package mobi.normerio.lib.audio;

public class IlbcCodec {

	/**
	 * Set true only after the library has loaded and open(20) has returned; encodeFrame and
	 * decodeFrame do nothing while it is false.
	 */
	private static volatile boolean go = false;
	
	
	
	private native static int open(int frameSize);
	private native static int encode(
			short[] buffer,
			int offset, 
			byte[] encoded, 
			int size
			);
	
	private native static int decode(
			byte[] encoded, 
			short[] lin,
			int size
			);


	static {
		loadLibrary();
	}

	private static void loadLibrary() {
		try {
			go = false;
			System.loadLibrary("talkraytwo");
			open(20);
			go = true;
		}
		catch (Exception | UnsatisfiedLinkError e) {
			go = false;
		}
	}
	
	/**
	 * Use this method to encode a block of 16-bit pcm samples into 
	 * an iLBC frame. Does nothing if the native library is not loaded.
	 * 
	 * @param rawData Raw sample to encode
	 * @param skipCount Skip raw sample before encoding
	 * @param encoded Encoded speech data
	 * @param blockSize Number of samples to encode
	 */
	public synchronized static void encodeFrame(
			short[] rawData, 
			int skipCount, 
			byte[] encoded, 
			int blockSize) {
		// When go is false nothing is encoded and encoded keeps its previous bytes.
		if(go)
		encode(rawData, skipCount, encoded, blockSize);
	}
	
	/**
	 * Use this method to decode an iLBC frame.
	 * Does nothing if the native library is not loaded.
	 * 
	 * @param encoded Encoded iLBC data
	 * @param lin Raw decoded pcm samples
	 * @param size Frame size
	 */
	public synchronized static void decodeFrame(
			byte[] encoded,
			short[] lin,
			int size) {
		// When go is false lin keeps its previous samples.
		if(go)
		decode(encoded, lin, size);
	}
}
