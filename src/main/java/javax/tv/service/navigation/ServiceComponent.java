package javax.tv.service.navigation;

import javax.tv.service.SIRetrievable;

/**
 * One elementary stream of a service.
 */
public interface ServiceComponent extends SIRetrievable {
}
