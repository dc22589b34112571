package com.evvivo.common.rendering.internal;

/**
 * The class provides the functionality of limiting the processing FPS.
 */
public enum FrameRateLimiter {
	/**
	 * Single shared instance, so every caller paces against the same start time.
	 */
	INSTANCE;

	/** Maximum target FPS for the running thread. */
	public static final int TARGET_FPS = 30;

	private final long startTimeMillis;

	FrameRateLimiter() {
		startTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Method that should be called each time after the frame processing is finished.
	 * It enforces that for each {@link #TARGET_FPS} frames, 1 second of the runtime is finished.
	 *
	 * @see java.lang.Thread#sleep(long millis) for info about the inaccuracy
	 *
	 * @return true if the sleep was successful; false if the thread was interrupted.
	 */
	public boolean waitForNextFrame() {
		final long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
		// This counts whole frame slots of 1000/30 ms since start, not seconds.
		final long secondsPassed = elapsedTimeMillis * TARGET_FPS / 1000;

		// End of the current slot. At 50 ms elapsed: slots = 1, target = 2000/30 = 66, so it
		// sleeps 16 ms; at 1000 ms it sleeps 33 ms.
		final long targetTimeUntilCurrentFrameMillis = 1000 * (secondsPassed + 1) / TARGET_FPS;
		final long millisToWaitUntilNextFrame = targetTimeUntilCurrentFrameMillis - elapsedTimeMillis;

		try {
			Thread.sleep(millisToWaitUntilNextFrame);
			return true;
		} catch (InterruptedException ignored) {
			return false;
		}
	}
}
