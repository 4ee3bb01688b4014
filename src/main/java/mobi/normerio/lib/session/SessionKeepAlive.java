/*
 * Sends keep-alive and end-session messages for one session id over its own NetChannel, driven by
 * tick, checkAlive, start and stop calls from its owner. Send failures are swallowed.
 */
package mobi.normerio.lib.session;

import java.io.IOException;

import mobi.normerio.lib.net.NetChannel;

public final class SessionKeepAlive {
	
	private boolean active = false;
	private int remainingTicks;
	private long lastActivityMillis; 
	private final int sessionId;
	private static final int ticksPerPing = 10;
	private static final int timeBetweenPingsMS = 2000; 
    private NetChannel netChannel = new NetChannel();
	
	public SessionKeepAlive(int sessionId) {
		this.sessionId = sessionId;
	}
	
	private void activate() {
		active = true;
		remainingTicks = ticksPerPing;
		lastActivityMillis = System.currentTimeMillis();
	}
	
	public void checkAlive() {
		boolean linkAlive = false;
		// Alive only within 2000 ms of the last activation: activated at 1000 ms, checks before
		// 3000 ms send true and later ones send false.
		if (active && (lastActivityMillis+timeBetweenPingsMS) > System.currentTimeMillis()) {
			linkAlive = true;
		}
		sendKeepAlive(linkAlive);
	}
	
	/**
	 * The first tick sends at once and arms ten ticks; the count then reaches zero on tick 11, so
	 * sends fall on ticks 1, 11 and 21.
	 */
	void tick() {
		if (active) {
			remainingTicks--;
			if (remainingTicks <= 0) {
				sendKeepAlive(true);
				activate();				
			}
		} else {
			sendKeepAlive(true);
			activate();
		}
	}
	
	void sendKeepAlive(boolean alive) {
		try {
			netChannel.sendKeepAlive(sessionId, alive);
		} catch (IOException ex) {
		}
	}

	void start() {
		for (int i=0;i<5;i++)
			checkAlive();
	}
	
	void stop() {
		try {
			// An IOException on any send skips the remaining repeats.
			netChannel.sendEndSession(sessionId);
			netChannel.sendEndSession(sessionId);
			netChannel.sendEndSession(sessionId);
		} catch (IOException ex) {
		}		
	}
}
