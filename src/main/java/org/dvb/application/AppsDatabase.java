package org.dvb.application;

import com.cl.bdj.application.AppProxyImp;
import com.cl.bdj.helper.AppsDatabaseHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The applications of the current title, as the player's apps database reports them.
 */
public class AppsDatabase {
	private static final AppsDatabase s_instance = new AppsDatabase();

	// one proxy per AppID, kept once created so it stays the source of that app's events
	private final Map m_proxies = new HashMap();

	protected AppsDatabase() {
	}

	public static AppsDatabase getAppsDatabase() {
		return s_instance;
	}

	/**
	 * Null for an application the database does not know.
	 */
	public synchronized AppProxy getAppProxy(AppID appid) {
		AppProxy proxy = (AppProxy) m_proxies.get(appid);
		if (null == proxy && AppsDatabaseHelper.hasApp(appid.getOID(), appid.getAID())) {
			proxy = new AppProxyImp(appid.getOID(), appid.getAID());
			m_proxies.put(appid, proxy);
		}
		return proxy;
	}

	/**
	 * An Enumeration of AppAttributes, one per application the filter accepts.
	 */
	public Enumeration getAppAttributes(AppsDatabaseFilter filter) {
		Vector result = new Vector();
		AppID[] ids = AppsDatabaseHelper.getAvailableAppIDs();
		for (int i = 0; null != ids && i < ids.length; i++) {
			if (filter.accept(ids[i])) {
				result.add(new Attributes(ids[i]));
			}
		}
		return result.elements();
	}

	private static final class Attributes implements AppAttributes {
		private final AppID m_id;

		Attributes(AppID id) {
			m_id = id;
		}

		public AppID getIdentifier() {
			return m_id;
		}
	}
}
