/*
 * Holds a position and a size as four public mutable floats, with no range checks.
 */
package org.havi.ui;

/**
 * A rectangle in normalised screen coordinates.
 */
public class HScreenRectangle {

	public float x;

	public float y;

	public float width;

	public float height;

	public HScreenRectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
