/*
 * Checks which operations the security setup allows this Xlet. Each check is a lambda passed to
 * test, which logs "ok", "denied" for a SecurityException, or the text of any other throwable. The
 * checks run in order, so if System.exit were allowed the VM would end there and no later line,
 * "unsigned done" included, would appear.
 */
package unsig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import com.cl.bdj.jar.BDJSecurityManager;

import testsupport.Probe;

/** Tries what an unsigned Xlet may and may not do; reports "unsigned <what> ok|denied". */
public class UnsignedXlet implements Xlet {
	private XletContext m_context;

	/**
	 * Lets the lambdas throw checked exceptions, which Runnable would not allow.
	 */
	interface Action {
		void run() throws Exception;
	}

	/**
	 * Catches Throwable, so Errors also become a result line and never stop the steps that follow.
	 */
	private static void test(String what, Action action) {
		String result;
		try {
			action.run();
			result = "ok";
		} catch (SecurityException e) {
			result = "denied";
		} catch (Throwable e) {
			result = e.toString();
		}
		Probe.log("unsigned " + what + " " + result);
	}

	public void initXlet(XletContext context) {
		m_context = context;
	}

	public void startXlet() {
		// Finds the class file through the path of its resource URL; the read, write and delete
		// checks all work on this file or its folder.
		final File own = new File(getClass().getResource("UnsignedXlet.class").getPath());
		test("readOwn", () -> new FileInputStream(own).close());
		test("property", () -> System.getProperty("java.version"));
		test("apdaRoot", () -> System.getProperty("dvb.persistent.root"));
		test("budaRoot", () -> System.getProperty("bluray.bindingunit.root"));
		test("vfsRoot", () -> System.getProperty("bluray.vfs.root"));
		test("writeOwn", () -> new FileOutputStream(new File(own.getParentFile(), "w.txt")).close());
		// File.delete returns false instead of throwing when it cannot delete, so "ok" here means
		// only that no security check refused it.
		test("deleteOwn", () -> own.delete());
		// Looks up the context that belongs to this Xlet's context, not the factory's first one.
		final ServiceContext sc = ServiceContextFactory.getInstance().getServiceContext(m_context);
		test("handlers", () -> sc.getServiceContentHandlers());
		test("select", () -> sc.select(sc.getService()));
		test("exit", () -> {
			System.exit(3);
		});
		test("middleware", () -> {
			BDJSecurityManager.getInstance().enterMiddleWare();
			try {
				System.getProperty("dvb.persistent.root");
			} finally {
				// The finally makes leaveMiddleWare run even if the property read throws.
				BDJSecurityManager.getInstance().leaveMiddleWare();
			}
		});
		Probe.log("unsigned done");
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) {
	}
}
