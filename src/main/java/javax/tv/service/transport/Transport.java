package javax.tv.service.transport;

/**
 * A delivery path for services.
 */
public interface Transport {
}
