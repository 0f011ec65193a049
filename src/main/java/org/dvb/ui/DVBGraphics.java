package org.dvb.ui;

import java.awt.Graphics2D;

/**
 * The graphics type of the platform's drawing surfaces.
 */
public abstract class DVBGraphics extends Graphics2D {

	protected DVBGraphics() {
	}
}
