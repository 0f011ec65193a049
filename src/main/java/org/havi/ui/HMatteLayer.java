/*
 * An object that carries one HMatte, which can be set and read back.
 */
package org.havi.ui;

public interface HMatteLayer {

	public void setMatte(HMatte m) throws HMatteException;

	public HMatte getMatte();
}
