/*
 * Game clock driven by a 100 ms animation that repeats forever. Every repeat adds 100 to
 * time100ms, and every tenth repeat adds dt to timeSec, so with dt at 1000 it counts up in seconds
 * and subclasses can count down. It starts paused with timeSec at initial, and a listener hears
 * both the 100 ms ticks and the one-second ticks.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.anime.AnimeEmpty;
import com.galtalix.afgl.anime.RepeatListener;

public class TimerAnime extends AnimeEmpty {

	protected int dt = 1000;
	private long time100ms;
	private long timeSec;
	protected long initial = 0;

	public interface TimerListener {
		void onTimerTick(TimerAnime ta);

		void onTimerTick100ms(TimerAnime ta);
	}

	public TimerAnime(final TimerListener listener) {
		super(100);
		setRepeatCount(INFINITE);
		setRepeatMode(RESTART);

		pause();

		setRepeatListener(new RepeatListener() {

			private int cnt = 0;

			@Override
			public void onAnimeRepeat() {
				cnt++;
				if (cnt == 10) {
					cnt = 0;
					timeSec += dt;

					// A countdown stops at zero here; addTimeDelta does not clamp.
					if (timeSec < 0)
						timeSec = 0;

					if (listener != null)
						listener.onTimerTick(TimerAnime.this);
				}
				time100ms += 100;
				if (listener != null)
					listener.onTimerTick100ms(TimerAnime.this);
			}
		});
		reset();
	}

	public String getTimeStr() {
		return convertToString(timeSec);
	}

	@Override
	public long getTime() {
		return timeSec;
	};

	public long getTime100ms() {
		return time100ms;
	};

	public void addTimeDelta(long dt) {
		timeSec += dt;
	}

	public void reset() {
		timeSec = initial;
		time100ms = 0;
	}

	public void setInitialTime(long v) {
		initial = v;
	}

	public long getInitialTime() {
		return initial;
	}

	protected static String str(int v) {
		return (v < 10 ? "0" : "") + v;
	}

	public static String convertToString(long value) {
		// 125000 ms gives 02:05; minutes are not wrapped, so 3600000 gives 60:00.
		int s = (int) (value / 1000) % 60;
		int m = (int) (value / 60000);

		return str(m) + ":" + str(s);
	}
}
