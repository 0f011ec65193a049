package org.bluray.ui;

import javax.media.Time;

/**
 * The media time window in which a frame accurate animation is presented.
 */
public class FrameAccurateAnimationTimer {

	private final Time m_startTime;

	private final Time m_stopTime;

	private FrameAccurateAnimationTimer(Time startTime, Time stopTime) {
		m_startTime = startTime;
		m_stopTime = stopTime;
	}

	public static FrameAccurateAnimationTimer getInstance(Time startTime, Time stopTime) {
		return new FrameAccurateAnimationTimer(startTime, stopTime);
	}

	public Time getStartTime() {
		return m_startTime;
	}

	public Time getStopTime() {
		return m_stopTime;
	}
}
