/*
 * Turns frame timestamps into a phase that wraps within [0, 1); each iterate adds the elapsed time
 * divided by the period.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * Progress through a repeating period, always in [0, 1).
 */
public class RotatingTimer {

	private float period;
	private float timer = 0;

	/**
	 * @param period length of one loop in ms
	 */
	public RotatingTimer(float period) {
		this.period = period;
	}

	/**
	 * Advances by the time between the two frames. A 300 ms period moved by 75 ms goes from 0 to
	 * 0.25; whole loops are dropped.
	 */
	public void iterate(long now, long last) {
		timer += (now - last) / period;
		// floor rather than % so that a negative step (clock set back) also lands in [0, 1)
		timer -= (float) Math.floor(timer);
		// Subtracting the floor can round up: -1e-9 becomes 1 - 1e-9, which as a float is 1.0, so
		// it is reset to 0.
		if (timer >= 1) {
			timer = 0;
		}
	}

	public float getTimer() {
		return timer;
	}

}
