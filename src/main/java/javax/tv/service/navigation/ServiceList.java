package javax.tv.service.navigation;

/**
 * A list of services.
 */
public interface ServiceList {
}
