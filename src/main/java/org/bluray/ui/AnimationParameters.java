package org.bluray.ui;

/**
 * Parameters of a frame accurate animation.
 */
public class AnimationParameters {

	/** Presentation window of the animation, or null for none. */
	public FrameAccurateAnimationTimer faaTimer = null;

	public boolean lockedToVideo = false;

	/** Repeat count of each frame, or null for once each. */
	public int[] repeatCount = null;

	public int scaleFactor = 1;

	public int threadPriority = Thread.NORM_PRIORITY;

	public AnimationParameters() {
	}
}
