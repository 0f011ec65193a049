package javax.tv.service.selection;

import javax.media.Player;

/**
 * A content handler that presents media through JMF.
 */
public interface ServiceMediaHandler extends Player, ServiceContentHandler {
}
