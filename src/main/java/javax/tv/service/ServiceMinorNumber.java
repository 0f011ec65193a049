/*
 * Extends the service number with a minor number read through getMinorNumber.
 */
package javax.tv.service;

public interface ServiceMinorNumber extends ServiceNumber {
	public int getMinorNumber();
}
