/*
 * Every caller gets the same lazily created TitleSelectionImp, whether through the one-element
 * array or the per-Xlet lookup.
 */
package javax.tv.service.selection;

import com.cl.bdj.titleinfo.TitleSelectionImp;

import javax.tv.xlet.XletContext;

/**
 * Hands out the single title context of the player; every Xlet shares it.
 */
public class ServiceContextFactory {
	private static final ServiceContextFactory s_instance = new ServiceContextFactory();
	/**
	 * Stays null until the first request and is then kept for the life of the class.
	 */
	private static TitleSelectionImp s_titleContext = null;

	protected ServiceContextFactory() {
	}

	public static ServiceContextFactory getInstance() {
		return s_instance;
	}

	public ServiceContext[] getServiceContexts() {
		return new ServiceContext[] { getTitleContext() };
	}

	/**
	 * The XletContext is ignored, so each Xlet gets the shared context.
	 */
	public ServiceContext getServiceContext(XletContext context) {
		return getTitleContext();
	}

	/**
	 * Synchronized on the class, so concurrent first calls create only one TitleSelectionImp.
	 */
	private static synchronized TitleSelectionImp getTitleContext() {
		if (null == s_titleContext) {
			s_titleContext = new TitleSelectionImp();
		}
		return s_titleContext;
	}
}
