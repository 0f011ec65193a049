/*
 * Builds each interaction state from NORMAL_STATE (0x80) ORed with the focused (0x01), activated
 * (0x02), selected (0x04) and disabled (0x08) bits. For example, DISABLED_SELECTED_FOCUSED_STATE
 * is 0x80|0x08|0x04|0x01 = 0x8D. FIRST_STATE and LAST_STATE bound the range, but some values
 * between them name no state.
 */
package org.havi.ui;

/**
 * Interaction states: NORMAL_STATE combined with the state bits.
 */
public interface HState {

	public static final int FOCUSED_STATE_BIT = 0x01;

	public static final int ACTIVATED_STATE_BIT = 0x02;

	public static final int SELECTED_STATE_BIT = 0x04;

	public static final int DISABLED_STATE_BIT = 0x08;

	public static final int FIRST_STATE = 0x80;

	public static final int NORMAL_STATE = 0x80;

	public static final int FOCUSED_STATE = 0x81;

	public static final int ACTIVATED_STATE = 0x82;

	public static final int ACTIVATED_FOCUSED_STATE = 0x83;

	public static final int SELECTED_STATE = 0x84;

	public static final int SELECTED_FOCUSED_STATE = 0x85;

	public static final int DISABLED_STATE = 0x88;

	public static final int DISABLED_FOCUSED_STATE = 0x89;

	public static final int DISABLED_ACTIVATED_STATE = 0x8A;

	public static final int DISABLED_ACTIVATED_FOCUSED_STATE = 0x8B;

	public static final int DISABLED_SELECTED_STATE = 0x8C;

	public static final int DISABLED_SELECTED_FOCUSED_STATE = 0x8D;

	/**
	 * 0x07 covers the focused, activated and selected bits but not the disabled bit.
	 */
	public static final int ALL_STATES = 0x07;

	public static final int LAST_STATE = 0x8D;
}
