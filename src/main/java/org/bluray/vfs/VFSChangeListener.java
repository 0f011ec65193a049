package org.bluray.vfs;

import java.util.EventListener;

/**
 * Told when the virtual file system has changed.
 */
public interface VFSChangeListener extends EventListener {

	void vfsChange();
}
