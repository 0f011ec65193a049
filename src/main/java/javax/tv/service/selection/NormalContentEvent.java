package javax.tv.service.selection;

/**
 * Sent when the selected content is being presented normally.
 */
public class NormalContentEvent extends ServiceContextEvent {
	public NormalContentEvent(ServiceContext source) {
		super(source);
	}
}
