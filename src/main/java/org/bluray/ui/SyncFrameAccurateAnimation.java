package org.bluray.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.FAAManager;

import java.awt.Dimension;

/**
 * A frame accurate animation of numFrames frames, rendered by the player. It belongs to the Xlet
 * that made it and is destroyed with it.
 */
public class SyncFrameAccurateAnimation extends FrameAccurateAnimation {

	private SyncFrameAccurateAnimation() {
	}

	public static SyncFrameAccurateAnimation getInstance(Dimension size, int numFrames, AnimationParameters params) {
		SyncFrameAccurateAnimation faa = new SyncFrameAccurateAnimation();
		faa.m_size = new Dimension(size);
		faa.m_numFrames = numFrames;
		faa.m_params = cloneAnimationParameters(params);
		faa.m_id = FAAManager.getInstance().createFAA();
		// setSize goes through setBounds, which hands the size to the player
		faa.setSize(size);
		if (faa.m_params.faaTimer != null) {
			faa.resetStartStopTime(faa.m_params.faaTimer);
		}
		MainXletContext.getCurrentContext().getFAAContainer().addFAAObject(faa);
		return faa;
	}

	void destroyImp() {
		FAAManager.getInstance().destroyFAA(m_id);
	}
}
