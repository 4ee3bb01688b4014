package mobi.normerio.lib.net;

/** Delays that double from initialMs up to maxMs, each spread by up to jitter of itself. */
public final class Backoff {
	private final long initialMs;
	private final long maxMs;
	private final double jitter;
	private long current;

	public Backoff(long initialMs, long maxMs, double jitter) {
		this.initialMs = initialMs;
		this.maxMs = maxMs;
		this.jitter = jitter;
		this.current = initialMs;
	}

	public synchronized long nextDelay() {
		long delay = Math.round(current * (1 + jitter * (2 * Math.random() - 1)));
		current = Math.min(current * 2, maxMs);
		return delay;
	}

	public synchronized void reset() {
		current = initialMs;
	}
}
