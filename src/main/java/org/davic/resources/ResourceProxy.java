package org.davic.resources;

/**
 * The object through which a client uses a resource.
 */
public interface ResourceProxy {

	public ResourceClient getClient();
}
