package com.cl.bdj.helper;

import java.util.ArrayList;

import org.bluray.ui.FrameAccurateAnimation;

/**
 * The frame accurate animations of one xlet context, destroyed when the context is released.
 */
public class FAAContainer {

	private final ArrayList m_faaList = new ArrayList();

	public FAAContainer() {
	}

	public synchronized void addFAAObject(FrameAccurateAnimation faa) {
		m_faaList.add(faa);
	}

	public synchronized void removeFAAObject(FrameAccurateAnimation faa) {
		m_faaList.remove(faa);
	}

	/**
	 * Destroys every animation. destroy() calls removeFAAObject, so a copy is walked.
	 */
	public void removeAllFAA() {
		Object[] all;
		synchronized (this) {
			all = m_faaList.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((FrameAccurateAnimation) all[i]).destroy();
		}
	}
}
