package javax.tv.service;

/**
 * Anything that an SIRequestor can be handed.
 */
public interface SIRetrievable {
}
