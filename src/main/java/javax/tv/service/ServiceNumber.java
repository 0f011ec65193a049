/*
 * Gives the number of a service through getServiceNumber only.
 */
package javax.tv.service;

public interface ServiceNumber {
	public int getServiceNumber();
}
