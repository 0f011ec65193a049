/*
 * Reads a permission request file with SAX during construction and records each requested right in
 * one XMLInformation. Element and attribute names are reduced by name to lower-cased local names
 * before matching. startElement records rights held in attributes and remembers context: the open
 * credential, the latest host action and a pending FileAccess. endElement then uses the text
 * gathered by characters to add phone numbers, host permissions, file entries and the credential's
 * signature and certificate chain.
 */
package com.cl.bdj.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketPermission;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the rights requested by a permission request file into m_oXMLInformation. Elements are
 * matched by local name, so any namespace prefix is accepted.
 */
public class XMLSaxParse extends DefaultHandler {

	/**
	 * Starts with the XMLInformation defaults, so each right whose element is absent stays false
	 * or null. It is complete once the constructor returns.
	 */
	public XMLInformation m_oXMLInformation = new XMLInformation();

	/**
	 * Holds the text since the last start or end tag. It is cleared at both, so an element with
	 * children keeps only the text after its last child.
	 */
	private StringBuffer m_text = new StringBuffer();

	/** Local name of the credential element being read, or null. */
	private String m_credential = null;

	private FileAccess m_fileAccess = null;

	/**
	 * Holds the action attribute of the latest host element, used when that host's
	 * SocketPermission is built. Null means connect.
	 */
	private String m_hostAction = null;

	/**
	 * Parses the stream; a malformed file throws IOException.
	 */
	public XMLSaxParse(InputStream in) throws IOException {
		parse(in, this, true);
	}

	/**
	 * Parses in with handler as content handler. External DTDs are not fetched.
	 */
	static void parse(InputStream in, DefaultHandler handler, boolean bNamespaceAware)
			throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(bNamespaceAware);
			// Stops the parser from loading an external DTD. A factory that rejects this feature
			// makes parse throw IOException through the catches below.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(in, handler);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The element name without prefix, lower-cased.
	 */
	static String name(String localName, String qName) {
		String name = (null == localName || 0 == localName.length()) ? qName : localName;
		// Drops everything up to the first colon, so "bdjo:Host" gives "host". A name with no
		// colon (indexOf -1) is kept whole.
		return name.substring(name.indexOf(':') + 1).toLowerCase();
	}

	/**
	 * The value of the attribute whose name matches regardless of case and prefix, or null.
	 */
	static String attr(Attributes attrs, String attrName) {
		for (int i = 0; i < attrs.getLength(); i++) {
			if (name(attrs.getLocalName(i), attrs.getQName(i)).equalsIgnoreCase(attrName)) {
				return attrs.getValue(i).trim();
			}
		}
		return null;
	}

	/**
	 * A "true"/"false" attribute; def when it is absent.
	 */
	static boolean flag(Attributes attrs, String attrName, boolean def) {
		String value = attr(attrs, attrName);
		// Any value other than true, ignoring case, counts as false, so "yes" gives false.
		return (null == value) ? def : "true".equalsIgnoreCase(value);
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		String name = name(localName, qName);
		m_text.setLength(0);
		XMLInformation info = m_oXMLInformation;
		if (name.equals("file")) {
			info.m_bCanAccessFile = flag(attrs, "value", true);
		} else if (name.equals("applifecyclecontrol")) {
			info.m_bCanControlAppLifeCycle = flag(attrs, "value", true);
		} else if (name.equals("servicesel")) {
			info.m_bCanSelectTitle = flag(attrs, "value", true);
		} else if (name.equals("userpreferences")) {
			info.m_bCanReadPreference = flag(attrs, "read", true);
			// Read defaults to granted and write to denied when the attribute is absent.
			info.m_bCanWritePreference = flag(attrs, "write", false);
		} else if (name.equals("dripfeed")) {
			info.m_bCanDripFeed = flag(attrs, "value", true);
		} else if (name.equals("bd-vfs")) {
			info.m_bCanUseVFS = flag(attrs, "value", true);
		} else if (name.equals("bd-bindingunitarea")) {
			info.m_bBindingUnitArea = flag(attrs, "value", true);
		} else if (name.equals("defaultisp")) {
			// The element alone grants this right; its attributes are not read.
			info.m_bHasDefaultISP = true;
		} else if (name.equals("host")) {
			m_hostAction = attr(attrs, "action");
		} else if (name.endsWith("credential")) {
			// Any element ending in credential opens a credential scope, for example
			// persistentfilecredential. Filename, signature and certchainfileid count only inside
			// that one.
			m_credential = name;
		} else if (name.equals("filename") && "persistentfilecredential".equals(m_credential)) {
			// A FileAccess is started only inside a persistent file credential. Both of its rights
			// default to true.
			m_fileAccess = new FileAccess();
			m_fileAccess.m_bRead = flag(attrs, "read", true);
			m_fileAccess.m_bWrite = flag(attrs, "write", true);
		}
	}

	public void characters(char[] ch, int start, int length) {
		m_text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		String name = name(localName, qName);
		String text = m_text.toString().trim();
		m_text.setLength(0);
		XMLInformation info = m_oXMLInformation;
		// Computed before the credential's own end tag can clear m_credential below.
		boolean bPersistent = "persistentfilecredential".equals(m_credential);
		if (name.equals("phonenumber")) {
			info.m_PhoneNumber.add(text);
		} else if (name.equals("host") && text.length() > 0) {
			// Empty host text adds nothing. The first host creates the collection from its own
			// permission type, and later hosts join that collection.
			SocketPermission perm = new SocketPermission(text, null == m_hostAction ? "connect" : m_hostAction);
			if (null == info.m_networkPermission) {
				info.m_networkPermission = perm.newPermissionCollection();
			}
			info.m_networkPermission.add(perm);
		} else if (name.equals("filename") && null != m_fileAccess) {
			m_fileAccess.m_szFilePath = text;
			info.m_PersistenceFile.add(m_fileAccess);
			// Cleared so the entry is added once and a filename outside the credential adds
			// nothing.
			m_fileAccess = null;
		} else if (name.equals("signature") && bPersistent) {
			info.m_szPersistentFileSignature = text;
		} else if (name.equals("certchainfileid") && bPersistent) {
			info.m_szPersistentFileCertChain = text;
		} else if (name.equals(m_credential)) {
			// Closing the open credential ends its scope. This is checked last, after the elements
			// the credential contains.
			m_credential = null;
		}
	}
}
