/*
 * Template type used to describe and score background configurations.
 */
package org.havi.ui;

public class HBackgroundConfigTemplate extends HScreenConfigTemplate {

	public HBackgroundConfigTemplate() {
	}
}
