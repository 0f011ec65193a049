package javax.tv.service.selection;

/**
 * Sent when a selection could not be completed; the reason tells why.
 */
public class SelectionFailedEvent extends ServiceContextEvent {
	private int m_nReason;

	public SelectionFailedEvent(ServiceContext source, int reason) {
		super(source);
		m_nReason = reason;
	}

	public int getReason() {
		return m_nReason;
	}
}
