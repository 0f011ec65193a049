/*
 * SAX handler that gathers a permission request file or binding unit manifest for the getters.
 * startElement records the root's name, namespace, orgid and discid once. It also opens a
 * CredentialInfo or AssetInfo and reads its attributes. characters buffers text, and endElement
 * stores that text in the open credential, then closes the credential or asset. The lists and root
 * fields are never cleared, so a second parse on the same instance adds to the first.
 */
package com.cl.bdj.xml;

import com.cl.bdj.util.BDJTrace;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a permission request file (orgid, credentials, binding unit data area right) or a binding
 * unit manifest (orgID, discID, assets, credentials). Elements are matched by local name.
 */
public class BDJXMLHandler extends DefaultHandler {

	private String m_root = null;

	private String m_nameSpace = null;

	private String m_orgID = null;

	private String m_discID = null;

	private boolean m_bBUDAPermission = false;

	private final ArrayList m_assetList = new ArrayList();

	private final ArrayList m_bumfCredentialList = new ArrayList();

	private final ArrayList m_budaCredentialList = new ArrayList();

	private final ArrayList m_apdaCredentialList = new ArrayList();

	private StringBuffer m_text = new StringBuffer();

	private CredentialInfo m_credential = null;

	private AssetInfo m_asset = null;

	public BDJXMLHandler() {
	}

	/**
	 * Parses the file; a file that cannot be read or parsed is logged and leaves what was read so
	 * far.
	 */
	public void parseXMLFile(String path, boolean bNamespaceAware) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				// The stream is closed in finally even when parsing throws.
				XMLSaxParse.parse(in, this, bNamespaceAware);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			BDJTrace.error("can't parse " + path + ": " + e.getMessage());
		}
	}

	/** The root element's qualified name. */
	public String getRoot() {
		return m_root;
	}

	/** The root element's namespace URI. */
	public String getNameSpace() {
		return m_nameSpace;
	}

	/** "0x" and hex digits, from the root's orgid or orgID attribute. */
	public String getOrgID() {
		return m_orgID;
	}

	public String getDiscID() {
		return m_discID;
	}

	public ArrayList getAssetInfoList() {
		return m_assetList;
	}

	public ArrayList getBUMFCredentialList() {
		return m_bumfCredentialList;
	}

	public ArrayList getBUDACredentialList() {
		return m_budaCredentialList;
	}

	public ArrayList getAPDACredentialList() {
		return m_apdaCredentialList;
	}

	/** Whether the file grants default access to the binding unit data area. */
	public boolean getBUDAPermission() {
		return m_bBUDAPermission;
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		String name = XMLSaxParse.name(localName, qName);
		// Text is collected per element, so the buffer restarts at each start tag; text a parent
		// holds before its first child is dropped.
		m_text.setLength(0);
		// Only the first element seen is the root; later elements never change these four fields.
		if (null == m_root) {
			m_root = qName;
			m_nameSpace = uri;
			m_orgID = XMLSaxParse.attr(attrs, "orgid");
			m_discID = XMLSaxParse.attr(attrs, "discid");
		}
		if (name.equals("bd-bindingunitarea")) {
			m_bBUDAPermission = XMLSaxParse.flag(attrs, "value", true);
		} else if (name.equals("persistentfilecredential")) {
			m_credential = new CredentialInfo(CredentialInfo.USAGE_APDA);
			m_apdaCredentialList.add(m_credential);
		} else if (name.equals("bd-bindingunitareacredential")) {
			m_credential = new CredentialInfo(CredentialInfo.USAGE_BUDA);
			m_budaCredentialList.add(m_credential);
		} else if (name.equals("credential")) {
			// A manifest credential carries its ID and grantor hash as attributes, unlike the two
			// permission-file credential kinds above.
			m_credential = new CredentialInfo(CredentialInfo.USAGE_BUDA);
			m_credential.m_credentialID = id(attrs, "ID");
			m_credential.m_grantorHash = XMLSaxParse.attr(attrs, "grantorHash");
			m_bumfCredentialList.add(m_credential);
		} else if (null != m_credential && name.equals("grantoridentifier")) {
			// This and the next two branches apply only while a credential is open, from its start
			// tag until an end tag whose name ends in credential.
			m_credential.m_grantorOrgID = XMLSaxParse.attr(attrs, "id");
		} else if (null != m_credential && name.equals("expirationdate")) {
			m_credential.m_expirationDate = XMLSaxParse.attr(attrs, "date");
		} else if (null != m_credential && name.equals("filename")) {
			// Rights are taken at the start tag and the path at the end tag, so the three lists
			// grow in step, one entry per filename; true is passed for a missing read or write
			// attribute.
			m_credential.m_ReadPermList.add(String.valueOf(XMLSaxParse.flag(attrs, "read", true)));
			m_credential.m_WritePermList.add(String.valueOf(XMLSaxParse.flag(attrs, "write", true)));
		} else if (name.equals("asset")) {
			m_asset = new AssetInfo();
			m_asset.m_VPFilename = XMLSaxParse.attr(attrs, "VPFilename");
			// The asset's id comes from credentialID, else -1; a budafile child fills it only
			// while it is still -1.
			m_asset.m_CredentialID = id(attrs, null);
			m_assetList.add(m_asset);
		} else if (null != m_asset && name.equals("budafile")) {
			m_asset.m_BUDAFile = XMLSaxParse.attr(attrs, "name");
			if (-1 == m_asset.m_CredentialID) {
				m_asset.m_CredentialID = id(attrs, null);
			}
		}
	}

	/**
	 * The credentialID (else the other) attribute, -1 when absent or not a number.
	 */
	private static int id(Attributes attrs, String other) {
		String id = XMLSaxParse.attr(attrs, "credentialID");
		if (null == id && null != other) {
			id = XMLSaxParse.attr(attrs, other);
		}
		try {
			// Integer.decode accepts decimal, hex with 0x or # and octal with a leading 0, e.g.
			// "0x10" gives 16 and "010" gives 8.
			return (null == id) ? -1 : Integer.decode(id).intValue();
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void characters(char[] ch, int start, int length) {
		// SAX may deliver an element's text over several calls, so it is appended until the end
		// tag.
		m_text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		String name = XMLSaxParse.name(localName, qName);
		String text = m_text.toString().trim();
		m_text.setLength(0);
		// Element text goes only to an open credential; without one, filename, signature and
		// similar text is ignored.
		if (null != m_credential) {
			if (name.equals("filename")) {
				m_credential.m_FileList.add(text);
			} else if (name.equals("signature")) {
				m_credential.m_signature = text;
			} else if (name.equals("certchainfileid")) {
				m_credential.m_certChainFileID = text;
			} else if (name.equals("grantorhash")) {
				m_credential.m_grantorHash = text;
			} else if (name.endsWith("credential")) {
				// Any end tag ending in credential closes it, covering all three credential start
				// tags, so later fields are not attached to it.
				m_credential = null;
			}
		}
		// An asset closes only at its own end tag, so budafile children inside it reach it until
		// then.
		if (name.equals("asset")) {
			m_asset = null;
		}
	}
}
