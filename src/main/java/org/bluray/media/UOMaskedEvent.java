package org.bluray.media;

import java.util.EventObject;

/**
 * Posted when a masked user operation is requested.
 */
public class UOMaskedEvent extends EventObject {
	public UOMaskedEvent(UOMaskTableControl source, int position) {
		super(source);
	}
}
