/*
 * Looks for dvb.fontindex under BDMV/AUXDATA in the VFS storage root, parses it with DOM and turns
 * each font element into a FontIndexEntry holding its filename and style. A missing file gives
 * null silently. Any error thrown while resolving or parsing is logged at info level and also
 * gives null, so callers must handle null as well as an empty list.
 */
package com.cl.bdj.util;

import com.cl.bdj.helper.BDJVFSHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the disc font index (BDMV/AUXDATA/dvb.fontindex).
 */
public final class DiscFontManager {
	private DiscFontManager() {
	}

	/**
	 * A List of FontIndexEntry, or null when the index cannot be read.
	 */
	public static List getFontIndexData() {
		try {
			String root = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS);
			File index = new File(root, "BDMV" + File.separator + "AUXDATA" + File.separator + "dvb.fontindex");
			if (!index.isFile()) {
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the DOCTYPE's DTD is not fetched
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// getElementsByTagName searches all descendants, so font elements are found at any
			// depth under the root.
			NodeList fonts = factory.newDocumentBuilder().parse(index).getElementsByTagName("font");
			List list = new ArrayList();
			for (int i = 0; i < fonts.getLength(); i++) {
				Element font = (Element) fonts.item(i);
				FontIndexEntry entry = new FontIndexEntry();
				entry.filename = childText(font, "filename", "");
				entry.style = childText(font, "style", "PLAIN");
				list.add(entry);
			}
			return list;
		} catch (Throwable t) {
			BDJTrace.info("DiscFontManager: no font index: " + t);
			return null;
		}
	}

	private static String childText(Element parent, String tag, String def) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Only the first matching descendant counts, and its text is trimmed; def applies when
		// there is none, e.g. a font without style gets PLAIN.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : def;
	}
}
