/*
 * Template type used to describe and match graphics configurations.
 */
package org.havi.ui;

public class HGraphicsConfigTemplate extends HScreenConfigTemplate {

	public HGraphicsConfigTemplate() {
	}
}
