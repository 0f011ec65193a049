package org.havi.ui.event;

import java.awt.AWTEvent;

/**
 * A request to change the value of a range component.
 */
public class HAdjustmentEvent extends AWTEvent {

	public static final int ADJUST_FIRST = 2021;

	/** Decrease by the unit increment. */
	public static final int ADJUST_LESS = 2021;

	/** Increase by the unit increment. */
	public static final int ADJUST_MORE = 2022;

	/** Decrease by the block increment. */
	public static final int ADJUST_PAGE_LESS = 2023;

	/** Increase by the block increment. */
	public static final int ADJUST_PAGE_MORE = 2024;

	/** Enter adjust mode. */
	public static final int ADJUST_START_CHANGE = 2025;

	/** Leave adjust mode. */
	public static final int ADJUST_END_CHANGE = 2026;

	public static final int ADJUST_LAST = 2026;

	public HAdjustmentEvent(Object source, int id) {
		super(source, id);
	}
}
