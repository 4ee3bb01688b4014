/*
 * Checks that Backoff's delays double from 1000 up to the 4000 maximum and that reset starts again
 * from the first delay.
 */
package mobi.normerio.lib.net;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackoffTest {

	/**
	 * The window of 0.8 to 1.2 times the expected delay matches the 0.2 given to Backoff.
	 */
	private static void assertNear(long expected, long delay) {
		assertTrue(delay + " for " + expected, delay >= expected * 0.8 && delay <= expected * 1.2);
	}

	@Test
	public void delaysDoubleUpToTheMaximumAndResetStartsAgain() {
		Backoff backoff = new Backoff(1000, 4000, 0.2);
		for (long expected : new long[] { 1000, 2000, 4000, 4000 })
			assertNear(expected, backoff.nextDelay());
		backoff.reset();
		assertNear(1000, backoff.nextDelay());
	}
}
