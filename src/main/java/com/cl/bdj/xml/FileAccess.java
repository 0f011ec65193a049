package com.cl.bdj.xml;

/**
 * One &lt;filename&gt; of a persistent file credential: a path relative to the persistent storage
 * root and the rights requested on it.
 */
public class FileAccess {

	public String m_szFilePath;

	public boolean m_bRead;

	public boolean m_bWrite;
}
