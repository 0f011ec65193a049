/*
 * Exposes one integer value that callers can read and replace.
 */
package org.havi.ui;

public interface HRangeValue {

	public int getValue();

	public void setValue(int value);
}
