/*
 * Lets an object report whether it paints itself fully opaque.
 */
package org.dvb.ui;

public interface TestOpacity {

	public boolean isOpaque();
}
