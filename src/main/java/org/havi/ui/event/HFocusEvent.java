package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.FocusEvent;

/**
 * A focus change of an HNavigable: FOCUS_GAINED, FOCUS_LOST, or FOCUS_TRANSFER (a request to move
 * the focus to the source).
 */
public class HFocusEvent extends FocusEvent {

	public static final int FOCUS_TRANSFER = 2029;

	public static final int NO_TRANSFER_ID = -1;

	private int m_transferId;

	public HFocusEvent(Component source, int id) {
		this(source, id, NO_TRANSFER_ID);
	}

	public HFocusEvent(Component source, int id, int transfer) {
		super(source, id);
		m_transferId = transfer;
	}

	/** The key code that caused a FOCUS_TRANSFER, or NO_TRANSFER_ID. */
	public int getTransferId() {
		return m_transferId;
	}
}
