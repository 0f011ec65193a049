package javax.tv.service.selection;

/**
 * Sent when the presentation ends; the reason tells why.
 */
public class PresentationTerminatedEvent extends ServiceContextEvent {
	private int m_nReason;

	public PresentationTerminatedEvent(ServiceContext source, int reason) {
		super(source);
		m_nReason = reason;
	}

	public int getReason() {
		return m_nReason;
	}
}
