package com.cl.bdj.xml;

/**
 * One asset of a binding unit manifest: its virtual package path, its file in the binding unit
 * data area, and the credential that grants it (-1 for none).
 */
public class AssetInfo {

	public String m_VPFilename;

	public String m_BUDAFile;

	public int m_CredentialID = -1;
}
