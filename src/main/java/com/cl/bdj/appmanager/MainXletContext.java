/*
 * Implements the javax.tv XletContext for one BD-J xlet, backed by a BDJAppProxy that supplies its
 * organisation and application IDs, class loader and thread group. Static helpers find the calling
 * thread's context through its BDJThreadGroup, and native locks and the native context ID are
 * resolved per xlet that way. initAccessiblePaths, initEventQueue and initPaintRunner must run
 * before the xlet uses classpaths, queues or painting. releaseContext marks the context disposed
 * and tears those resources down. notifyDestroyed, notifyPaused and resumeRequest never call the
 * app manager directly; they post BDJAppNotify events that reach it later from the system event
 * queue.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJCommand;
import com.cl.bdj.event.BDJCommandRunner;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.FAAContainer;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.jar.PKCS7SignedData;
import com.cl.bdj.main.SystemContext;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.PortingHelper;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.XMLInformation;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HPrivateInterface;
import org.havi.ui.HSceneFactory;

public class MainXletContext implements XletContext
{
	public static final String ARGS = "javax.tv.xlet.args";
	/**
	 * Constant true, so initEventQueue always registers both queues with SystemContext's watch and
	 * stopEventQueue always unregisters them.
	 */
	private static final boolean ENABLE_EVENT_QUEUE_WATCH = true;
	private FAAContainer m_faaContainer;
	static int m_ignoreCount = 20;
	/**
	 * Filled by the first successful getDVBTLSCertificates call and returned unchanged afterwards.
	 */
	private X509Certificate[] m_DVBTLSCertificates;
	private BDJAppProxy m_proxy;
	private BDJEventQueue m_xletEventQueue;
	private BDJEventQueue m_xletAWTEventQueue;
	private String[] m_xletAccessibleClasspaths;
	/**
	 * Maps each thread to the lock object getXletNativeLock handed it; it is guarded by
	 * m_nativeLockMapLock, not by this object's monitor.
	 */
	private Map m_nativeLockMap;
	private Object m_nativeLockMapLock;
	/**
	 * Values stored by setXletPropertyExtension, checked by getXletProperty before any built-in
	 * key.
	 */
	private Map m_xletPropertiesExtension;
	private BDJCommandRunner m_paintRunner;
	private Thread m_paintRunnerThread;
	/**
	 * Taken from BDJAppManager when the constructor runs, so it keeps whichever native context was
	 * current at creation.
	 */
	private long m_nativeContextID;
	/**
	 * Set only by releaseContext and never cleared in this class.
	 */
	private boolean m_disposed;
	public String m_credentialCert;
	public HSceneFactory m_xletHSceneFactory;
	public ArrayList m_BDPlusStatusListener;
	public BDJDefaultLookStore m_defaultLookStore;
	public XMLInformation m_xletPermReqFileDataCache;

	public BDJXMLHandler m_PermReqFileInfo;
	public PKCS7SignedData m_PKCS7SignedData;

	/**
	 * Returns true only when the thread's group is a BDJThreadGroup bound to this exact context
	 * instance; it compares references, not equals. Each mismatch is traced before false is
	 * returned.
	 */
	public static boolean checkThreadContext(Thread thread, MainXletContext xletContext)
	{
		ThreadGroup threadGroup = thread.getThreadGroup();
		if (!(threadGroup instanceof BDJThreadGroup))
		{
			BDJTrace.trace("incorrect thread group: " + threadGroup
					+ " for thread: " + thread + ", "
					+ "check for context: " + xletContext);
			return false;
		}
		BDJThreadGroup bdjThreadGroup = (BDJThreadGroup) threadGroup;
		if (xletContext != bdjThreadGroup.getXletContext())
		{
			BDJTrace.trace("incorrect context: "
					+ bdjThreadGroup.getXletContext() + " for thread: "
					+ thread + ", " + "thread group: " + threadGroup + ", "
					+ "checked context: " + xletContext);
			return false;
		}
		return true;
	}

	/**
	 * Climbs past nested BDJThreadGroups to the first ancestor that is not one. For example, an
	 * xlet thread whose BDJThreadGroup sits under the system group yields the system group. A
	 * caller outside any xlet gets its own group back.
	 */
	public static ThreadGroup getBaseThreadGroup()
	{
		ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
		while (threadGroup instanceof BDJThreadGroup)
		{
			threadGroup = threadGroup.getParent();
		}
		return threadGroup;
	}

	public static MainXletContext getCurrentContext()
	{
		return getXletContext(Thread.currentThread());
	}

	/**
	 * A thread outside any BDJThreadGroup has no context, so the ID comes from BDJAppManager's
	 * current native context instead.
	 */
	public static long getNativeContextID()
	{
		MainXletContext context = getCurrentContext();
		if (null != context)
		{
			return context.m_nativeContextID;
		}
		return BDJAppManager.getCurrentNativeContextID();
	}

	/**
	 * Xlet threads get their per-thread lock from getXletNativeLock. Any other caller gets a new
	 * Object on every call, so two such calls never share a monitor.
	 */
	public static Object getNativeLock()
	{
		Thread currentThread = Thread.currentThread();
		MainXletContext context = getCurrentContext();
		if (null != context)
		{
			return context.getXletNativeLock(currentThread);
		}
		m_ignoreCount--;
		if (m_ignoreCount < 0)
		{
		}
		return new Object();
	}

	private static MainXletContext getXletContext(Thread thread)
	{
		ThreadGroup threadGroup = thread.getThreadGroup();
		if (!(threadGroup instanceof BDJThreadGroup))
		{
			return null;
		}
		return ((BDJThreadGroup) threadGroup).getXletContext();
	}

	public MainXletContext(BDJAppProxy proxy)
	{
		// Event queues stay null until initEventQueue, and classpaths stay null until
		// initAccessiblePaths.
		m_xletAWTEventQueue = null;
		m_xletAccessibleClasspaths = null;
		m_nativeLockMap = new HashMap();
		m_nativeLockMapLock = new Object();
		m_xletPropertiesExtension = new HashMap();
		m_BDPlusStatusListener = new ArrayList();
		m_defaultLookStore = new BDJDefaultLookStore();
		m_DVBTLSCertificates = null;
		m_xletPermReqFileDataCache = null;

		m_PermReqFileInfo = null;

		m_PKCS7SignedData = null;
		m_proxy = proxy;
		m_disposed = false;
		m_nativeContextID = BDJAppManager.getCurrentNativeContextID();
	}

	public String[] getAccessibleClasspaths()
	{
		// initAccessiblePaths must have run first; otherwise BDJAssert is triggered.
		if (m_xletAccessibleClasspaths == null)
		{
			BDJAssert.doAssert(false,
					"[MainXletContext] m_xletAccessibleClasspaths not yet initialized");
		}
		return m_xletAccessibleClasspaths;
	}

	public int getAID()
	{
		return m_proxy.getAID();
	}

	public String getAppJarRoot()
	{
		return AppsDatabaseHelper.getAppJarCacheBase(getOID(), getAID());
	}

	/**
	 * Null before initEventQueue and after stopEventQueue. The stack trace printed in that case
	 * shows which caller asked too early or too late.
	 */
	public BDJEventQueue getAWTEventQueue()
	{
		if (m_xletAWTEventQueue == null)
		{
			BDJTrace.trace("the xlet AWT event queue is null");
			new Exception().printStackTrace();
		}
		return m_xletAWTEventQueue;
	}

	public String getBaseDirectory()
	{
		// The two strings are joined with no separator, so the base directory value has to carry
		// its own.
		return AppsDatabaseHelper.getAppJarCacheBase(getOID(), getAID())
				+ AppsDatabaseHelper.getAppBaseDirectory(getOID(), getAID());
	}

	public ClassLoader getClassLoader()
	{
		return m_proxy.getClassLoader();
	}

	/**
	 * Collects the X.509 certificates from every file in the app base directory whose name starts
	 * with "dvb.tls.<org hex>.<app hex>". With OID 0x1A and AID 0x4001 the prefix is
	 * "dvb.tls.1a.4001". All certificates from all matching files go into one array, which is
	 * cached. Any exception, including a directory that cannot be listed, returns null and leaves
	 * the cache empty, so a later call reads the files again.
	 */
	public X509Certificate[] getDVBTLSCertificates()
	{
		if (null != m_DVBTLSCertificates)
		{
			return m_DVBTLSCertificates;
		}
		FilenameFilter filter;
		String jarCacheBase;
		String curDir;
		String directory;
		int i;
		FileInputStream file = null;
		int k = 0;
		int len = 0, j = 0;
		byte data[] = null;
		ArrayList certificateArrayList = new ArrayList();
		filter = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.startsWith("dvb.tls."
						+ Integer.toHexString(getOID()) + "."
						+ Integer.toHexString(getAID()));
			}

		};
		jarCacheBase = AppsDatabaseHelper.getAppJarCacheBase(getOID(), getAID());
		curDir = AppsDatabaseHelper.getAppBaseDirectory(getOID(), getAID());
		directory = jarCacheBase + curDir;
		File rootDirectory = new File(directory);
		String fileNames[] = rootDirectory.list(filter);
		try
		{
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
			for (i = 0; i < fileNames.length; i++)
			{
				// each file: 2-byte certificate count, then per certificate a 3-byte length and the encoded data
				file = new FileInputStream(new File(rootDirectory, fileNames[i]));
				k = 0;
				len = 0;
				j = 0;
				data = null;
				// The count is big-endian. Bytes 0x00 0x02 give k = 2.
				k |= readCertByte(file);
				k <<= 8;
				k |= readCertByte(file);
				for (j = 0; j < k; j++)
				{
					len = 0;
					// The three length bytes are big-endian too. 0x00 0x01 0x2C give len = 300.
					len |= readCertByte(file);
					len <<= 8;
					len |= readCertByte(file);
					len <<= 8;
					len |= readCertByte(file);
					// Refuses a declared length larger than the bytes still available, so a
					// corrupt header cannot force a huge allocation before the read fails.
					if (len > file.available())
					{
						throw new EOFException("certificate length exceeds file size: " + len);
					}
					data = new byte[len];
					readCertData(file, data);
					certificateArrayList.add(certificateFactory.generateCertificate(
							new ByteArrayInputStream(data)));
				}
				file.close();
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return null;
		}
		m_DVBTLSCertificates = (X509Certificate[]) certificateArrayList.toArray(new X509Certificate[0]);
		return m_DVBTLSCertificates;
	}

	/**
	 * Turns end of stream into EOFException. Without it, a -1 ORed into the count or length would
	 * set every bit and corrupt the value.
	 */
	private static int readCertByte(FileInputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException();
		}
		return b;
	}

	/**
	 * Loops because a single read may return fewer bytes than requested; only a full buffer or
	 * EOFException ends it.
	 */
	private static void readCertData(FileInputStream in, byte[] data) throws IOException
	{
		int off = 0;
		while (off < data.length)
		{
			int n = in.read(data, off, data.length - off);
			if (n < 0)
			{
				throw new EOFException();
			}
			off += n;
		}
	}

	public BDJEventQueue getEventQueue()
	{
		if (m_xletEventQueue == null)
		{
			BDJTrace.trace("the xlet event queue is null");
			new Exception().printStackTrace();
		}
		return m_xletEventQueue;
	}

	/**
	 * Created lazily under this object's monitor, so concurrent first callers all receive the same
	 * container.
	 */
	public synchronized FAAContainer getFAAContainer()
	{
		if (m_faaContainer == null)
		{
			m_faaContainer = new FAAContainer();
		}
		return m_faaContainer;
	}

	public String getMainClassname()
	{
		return m_proxy.getMainClassname();
	}

	public int getOID()
	{
		return m_proxy.getOID();
	}

	public Xlet getRunnerXlet()
	{
		if (null != m_proxy)
		{
			return m_proxy.getRunnerXlet();
		}
		return null;
	}

	public BDJThreadGroup getThreadGroup()
	{
		return m_proxy.getThreadGroup();
	}

	public Object getXletNativeLockMapLock()
	{
		return m_nativeLockMapLock;
	}

	/**
	 * The extension map is checked first, so setXletPropertyExtension can override any built-in
	 * key, even with null. IDs are returned as lowercase hex without a prefix, for example OID 255
	 * becomes "ff". Arguments are returned as null when the app has none, and an unknown key
	 * triggers BDJAssert.
	 */
	public Object getXletProperty(String key)
	{
		if (m_xletPropertiesExtension.containsKey(key))
		{
			return m_xletPropertiesExtension.get(key);
		}
		if (key.equals("javax.tv.xlet.service_context"))
		{
			// Returns the first of all service contexts known to ServiceContextFactory.
			return ServiceContextFactory.getInstance().getServiceContexts()[0];
		}
		if (key.equals("dvb.org.id"))
		{
			return Integer.toHexString(m_proxy.getOID());
		}
		if (key.equals("dvb.app.id"))
		{
			return Integer.toHexString(m_proxy.getAID());
		}
		if (key.equals("dvb.caller.parameters"))
		{
			return m_proxy.getParameters();
		}
		if (key.equals("javax.tv.xlet.args"))
		{
			String args[] = AppsDatabaseHelper.getAppParameters(m_proxy.getOID(), m_proxy.getAID());
			if (args.length == 0)
			{
				return null;
			}
			return args;
		}
		BDJAssert.doAssert(false, "unknown xlet property");
		return null;
	}

	/**
	 * Resolves each classpath entry to a canonical file path. An entry whose canonical path cannot
	 * be computed is stored as null at the same index, so the array length always matches the
	 * classpath.
	 */
	public void initAccessiblePaths()
	{
		int appId = getAID(), orgId = getOID();
		String classpaths[] = BDJAppUtil.getAppClasspath(AppsDatabaseHelper.getAppJarCacheBase(orgId, appId), 
				AppsDatabaseHelper.getAppBaseDirectory(orgId, appId),
				AppsDatabaseHelper.getAppClasspathExt(orgId, appId));
		BDJSecurityManager ins = BDJSecurityManager.getInstance();
		// The try/finally pairs leaveMiddleWare with enterMiddleWare even if an entry throws an
		// unchecked exception.
		ins.enterMiddleWare();
		try
		{
			m_xletAccessibleClasspaths = new String[classpaths.length];
			for (int i = 0; i < classpaths.length; i++)
			{
				String check = null;
				if (classpaths[i].startsWith("jar:file:/"))
				{
					// Drops the 10-character "jar:file:/" prefix and the four characters before
					// "!". For example, "jar:file:/x/app.jar!/" becomes "x/app".
					check = classpaths[i].substring(10, classpaths[i].indexOf("!") - 4);
				}
				else
				{
					check = classpaths[i];
				}
				try
				{
					File f = new File(check);
					m_xletAccessibleClasspaths[i] = f.getCanonicalPath();
				}
				catch (IOException ex)
				{
					m_xletAccessibleClasspaths[i] = null;
				}
			}
		}
		finally
		{
			ins.leaveMiddleWare();
		}
	}

	/**
	 * Both queues are created in the xlet's thread group and named after its main class.
	 * stopEventQueue stops them and removes them from the watch.
	 */
	public void initEventQueue()
	{
		m_xletEventQueue = new BDJEventQueue(this, getThreadGroup(), "BDJEventQueueThread-" + getMainClassname());
		m_xletAWTEventQueue = new BDJEventQueue(this, getThreadGroup(), "AWTEventQueueThread-" + getMainClassname());

		if (ENABLE_EVENT_QUEUE_WATCH)
		{
			SystemContext.addEventQueueWatch(m_xletEventQueue);
			SystemContext.addEventQueueWatch(m_xletAWTEventQueue);
		}
	}

	/**
	 * The runner thread joins the xlet's thread group. sendPaintCommand dereferences
	 * m_paintRunner, so this must run before any paint command is sent.
	 */
	public void initPaintRunner()
	{
		m_paintRunner = new BDJCommandRunner(toString(), "PaintRunner");
		m_paintRunnerThread = new Thread(getThreadGroup(), m_paintRunner, "BDJPaintRunnerThread-" + getMainClassname());
		m_paintRunnerThread.start();
	}

	public boolean isAppSigned()
	{
		return m_proxy.isAppSigned();
	}

	public boolean isDisposed()
	{
		return m_disposed;
	}

	/**
	 * A disposed context is only logged here and the event is still posted. BDJAppNotify.callEvent
	 * checks disposal again at dispatch time and drops the request.
	 */
	public void notifyDestroyed()
	{
		if (isDisposed())
		{
			BDJTrace.error("notifyDestroyed(), the context has been disposed: " + this);
		}
		BDJAppNotify notify = new BDJAppNotify(this, BDJAppNotify.TYPE_NOTIFYDESTROYED);
		BDJEventQueue.postSystemEvent(notify);
	}

	public void notifyPaused()
	{
		if (isDisposed())
		{
			BDJTrace.error("notifyPaused(), the context has been disposed: " + this);
		}
		BDJAppNotify noti = new BDJAppNotify(this, BDJAppNotify.TYPE_NOTIFYPAUSED);
		BDJEventQueue.postSystemEvent(noti);
	}

	/**
	 * m_disposed is set first so that queued BDJAppNotify events and later sendPaintCommand calls
	 * already see the context as disposed. Teardown then goes from the HScene factory to the
	 * queues, paint runner, default looks, FAA container and finally this context's IXC bindings.
	 */
	public void releaseContext()
	{
		m_disposed = true;
		if (m_xletHSceneFactory != null)
		{
			HPrivateInterface.disposeHSceneFactory(m_xletHSceneFactory);
			m_xletHSceneFactory = null;
		}
		stopEventQueue();
		stopPaintRunner();
		m_defaultLookStore.releaseDefaultLooks();
		if (m_faaContainer != null)
		{
			m_faaContainer.removeAllFAA();
		}
		killIxcThread();
		IxcRegistryImpl ir = IxcRegistryImpl.getInstance();
		ir.removeBinding(this);
	}

	public void resumeRequest()
	{
		if (isDisposed())
		{
			BDJTrace.error("resumeRequest(), the context has been disposed: " + this);
		}
		BDJAppNotify noti = new BDJAppNotify(this, BDJAppNotify.TYPE_RESUMEREQUEST);
		BDJEventQueue.postSystemEvent(noti);
	}

	/**
	 * Blocks the caller until the paint runner reports completion. Each failure is logged and ends
	 * the call without retrying.
	 */
	public void sendPaintCommand(BDJCommand command)
	{
		if (isDisposed())
		{
			BDJTrace.error("the xlet context is already disposed");
			return;
		}
		if (!m_paintRunner.sendCommand(command, 0))
		{
			BDJTrace.error("send paint command failed");
			return;
		}
		if (!m_paintRunner.waitForCompletion(0))
		{
			BDJTrace.error("wait for paint command's completion failed");
			return;
		}
	}

	public void setXletPropertyExtension(String key, Object value)
	{
		m_xletPropertiesExtension.put(key, value);
	}

	/**
	 * Nulls each queue after stopping it, so a second call, or one after release, does nothing.
	 */
	public synchronized void stopEventQueue()
	{
		if (m_xletEventQueue != null)
		{
			SystemContext.removeEventQueueWatch(m_xletEventQueue);
			m_xletEventQueue.stop();
			m_xletEventQueue = null;
		}
		if (m_xletAWTEventQueue != null)
		{
			SystemContext.removeEventQueueWatch(m_xletAWTEventQueue);
			m_xletAWTEventQueue.stop();
			m_xletAWTEventQueue = null;
		}
	}

	/**
	 * m_paintRunner is kept after forceExit, so a later sendPaintCommand is stopped only by the
	 * disposed check.
	 */
	public synchronized void stopPaintRunner()
	{
		if (m_paintRunner != null)
		{
			m_paintRunner.forceExit(1000);
		}
	}

	public String toString()
	{
		// Also used as the paint runner's name in initPaintRunner, so runner traces identify the
		// proxy.
		return super.toString() + "( " + m_proxy + " )";
	}

	private void killIxcThread()
	{
		LinkedList ixclist = new LinkedList();
		ListIterator itr = ixclist.listIterator();
		while (itr.hasNext())
		{
			Thread ixcThread = (Thread) itr.next();
			PortingHelper.getInstance().stopThread(ixcThread);
		}
	}

	/**
	 * Gives each thread one lock object, created on its first request and returned unchanged
	 * afterwards. checkThreadContext's result only produces a trace on mismatch; the lock is
	 * returned either way. The map's guard is published by getXletNativeLockMapLock so other code
	 * can synchronize on the same monitor.
	 */
	Object getXletNativeLock(Thread thread)
	{
		checkThreadContext(thread, this);
		Object nativeLock;
		synchronized (m_nativeLockMapLock)
		{
			if (!m_nativeLockMap.containsKey(thread))
			{
				m_nativeLockMap.put(thread, new Object());
			}
			nativeLock = m_nativeLockMap.get(thread);
		}
		return nativeLock;
	}

	/**
	 * Carries an xlet lifecycle request through the system event queue. callEvent forwards it to
	 * BDJAppManager with the context's organisation and application IDs.
	 */
	private static class BDJAppNotify implements BDJSystemEventObject
	{
		private MainXletContext m_context;
		private int m_type;
		public static final int TYPE_NOTIFYDESTROYED = 0;
		public static final int TYPE_NOTIFYPAUSED = 1;
		public static final int TYPE_RESUMEREQUEST = 2;

		public BDJAppNotify(MainXletContext context, int type)
		{
			m_context = context;
			m_type = type;
		}

		public void callEvent()
		{
			// The context is checked again at dispatch time because releaseContext may have run
			// after the event was posted.
			if ((null != m_context) && (!m_context.isDisposed()))
			{
				int orgId = m_context.getOID();
				int appid = m_context.getAID();
				switch (m_type)
				{
					case TYPE_NOTIFYDESTROYED:
						BDJAppManager.getAppManager().notifyDestroyed(orgId, appid);
						break;
					case TYPE_NOTIFYPAUSED:
						BDJAppManager.getAppManager().notifyPaused(orgId, appid);
						break;
					case TYPE_RESUMEREQUEST:
						BDJAppManager.getAppManager().resumeRequest(orgId, appid);
						break;
					default:
						BDJAssert.doAssert(false);
						break;
				}
			}
			else
			{
				BDJTrace.error("the context has been disposed: " + m_context);
			}
		}

	}

}
