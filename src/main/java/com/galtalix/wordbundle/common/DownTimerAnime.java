/*
 * Timer that counts down by one second per tick from initialTime; reset runs again here because
 * the parent constructor reset before initial was set.
 */
package com.galtalix.wordbundle.common;

public class DownTimerAnime extends TimerAnime {

	public DownTimerAnime(TimerListener l, long initialTime) {
		super(l);
		dt = -1000;
		initial = initialTime;
		reset();
	}

}
