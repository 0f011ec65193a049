package javax.tv.service;

/**
 * Receives the outcome of an asynchronous SI request.
 */
public interface SIRequestor {
	public void notifySuccess(SIRetrievable[] result);

	public void notifyFailure(SIRequestFailureType reason);
}
