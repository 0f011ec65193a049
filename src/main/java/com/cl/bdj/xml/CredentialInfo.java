package com.cl.bdj.xml;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.jar.JarAuthenication;
import com.cl.bdj.util.BDJTrace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * A credential by which a grantor organisation lets this application read or write some of its
 * files in persistent storage or in the binding unit data area.
 */
public class CredentialInfo {

	static final int USAGE_APDA = 0;

	static final int USAGE_BUDA = 1;

	/** Id by which manifest assets name this credential; -1 for none. */
	public int m_credentialID = -1;

	/** Base64 SHA-1 of the grantor's root certificate, or null when not given. */
	public String m_grantorHash = null;

	/** Granted file paths (String). */
	public ArrayList m_FileList = new ArrayList();

	/** "true"/"false" per entry of m_FileList. */
	public List m_ReadPermList = new ArrayList();

	public List m_WritePermList = new ArrayList();

	final int m_usage;

	String m_grantorOrgID = null;

	String m_expirationDate = null;

	String m_signature = null;

	String m_certChainFileID = null;

	private final ByteArrayOutputStream m_message = new ByteArrayOutputStream();

	CredentialInfo(int usage) {
		m_usage = usage;
	}

	public void setGrantorHash(String grantorHash) {
		m_grantorHash = grantorHash;
	}

	/**
	 * Drops the signed message built by an earlier verification.
	 */
	public void resetDigest() {
		m_message.reset();
	}

	/**
	 * Checks that the credential has not expired, that its grantor certificate (named by
	 * certchainfileid among the certificates of the context's signature block) chains to a root
	 * matching the grantor hash, and that the grantor signed (SHA1withRSA) usage, grantee
	 * orgID/appID and root digest, grantor orgID and root digest, expiration date and the files
	 * with their rights.
	 */
	public boolean verifySignature(int orgID, int appID, MainXletContext ctx) throws Exception {
		if (new SimpleDateFormat("dd/MM/yyyy").parse(m_expirationDate).before(new Date())) {
			BDJTrace.info("credential expired on " + m_expirationDate);
			return false;
		}
		if (null == ctx.m_PKCS7SignedData) {
			return false;
		}
		X509Certificate[] certs = ctx.m_PKCS7SignedData.getCertificates();
		// certchainfileid: SEQUENCE { issuer Name, serialNumber INTEGER } of the grantor certificate
		DerValue[] issuerAndSerial = new DerInputStream(Base64.getMimeDecoder().decode(m_certChainFileID))
				.getSequence(2);
		X500Principal issuer = new X500Principal(issuerAndSerial[0].toByteArray());
		BigInteger serial = issuerAndSerial[1].getBigInteger();
		X509Certificate grantor = null;
		for (int i = 0; i < certs.length; i++) {
			if (issuer.equals(certs[i].getIssuerX500Principal()) && serial.equals(certs[i].getSerialNumber())) {
				grantor = certs[i];
			}
		}
		if (null == grantor) {
			return false;
		}
		X509Certificate root = grantor;
		for (int n = 0; n < certs.length && !root.getIssuerX500Principal().equals(root.getSubjectX500Principal()); n++) {
			for (int i = 0; i < certs.length; i++) {
				if (certs[i].getSubjectX500Principal().equals(root.getIssuerX500Principal())) {
					root = certs[i];
					break;
				}
			}
		}
		String grantorRootHash = JarAuthenication.computeBASE64RootCertSHA1(root.getEncoded());
		if (null != m_grantorHash && !m_grantorHash.equals(grantorRootHash)) {
			return false;
		}
		String granteeRootHash = BDJAppManager.getAppManager().getCurrentBase64RootCert();
		if (null == granteeRootHash) {
			return false;
		}

		DataOutputStream out = new DataOutputStream(m_message);
		out.writeByte(m_usage);
		out.writeInt(orgID);
		out.writeShort(appID);
		out.write(Base64.getMimeDecoder().decode(granteeRootHash));
		out.writeInt((int) Long.parseLong(m_grantorOrgID.substring(2), 16));
		out.write(Base64.getMimeDecoder().decode(grantorRootHash));
		out.write(m_expirationDate.getBytes("US-ASCII"));
		for (int k = 0; k < m_FileList.size(); k++) {
			byte[] path = ((String) m_FileList.get(k)).getBytes("US-ASCII");
			out.write(((String) m_ReadPermList.get(k)).getBytes("US-ASCII"));
			out.write(((String) m_WritePermList.get(k)).getBytes("US-ASCII"));
			out.writeShort(path.length);
			out.write(path);
		}
		out.flush();

		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(grantor);
		signature.update(m_message.toByteArray());
		return signature.verify(Base64.getMimeDecoder().decode(m_signature));
	}
}
