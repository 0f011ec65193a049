package javax.tv.service;

/**
 * A pending asynchronous SI request.
 */
public interface SIRequest {
	public boolean cancel();
}
