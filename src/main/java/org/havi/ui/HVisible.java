/*
 * Tracks a component's interaction state, which starts at NORMAL_STATE.
 */
package org.havi.ui;

public class HVisible extends HComponent implements HState {

	private int m_interactionState = NORMAL_STATE;

	public int getInteractionState() {
		return m_interactionState;
	}
}
