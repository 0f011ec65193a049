/*
 * Declares a sound type that has no state and no methods.
 */
package org.havi.ui;

public class HSound {
}
