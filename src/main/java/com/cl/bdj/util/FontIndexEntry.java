package com.cl.bdj.util;

/**
 * One font of the disc font index.
 */
public class FontIndexEntry {
	/** font file name, e.g. "00000.otf" */
	public String filename;
	/** "PLAIN", "BOLD" or "ITALIC" */
	public String style;
}
