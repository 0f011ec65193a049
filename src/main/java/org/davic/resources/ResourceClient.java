package org.davic.resources;

/**
 * Implemented by an application that holds a scarce resource, so the resource's server can ask
 * for it back.
 */
public interface ResourceClient {

	/** Asked to give the resource up; true means the client agrees to release it. */
	public boolean requestRelease(ResourceProxy proxy, Object requestData);

	/** The resource is taken; the client must stop using it before returning. */
	public void release(ResourceProxy proxy);

	/** The resource has already been taken from the client. */
	public void notifyRelease(ResourceProxy proxy);
}
