package org.bluray.net;

import com.cl.bdj.util.StringUtil;

import java.util.ArrayList;

import org.davic.net.InvalidLocatorException;

/**
 * A "bd://" locator. Fields are separated by '.', an optional path follows the first '/':
 * bd://[discid.][title.](PLAYLIST:n[.ITEM:n][.MARK:n][.A1:n][.A2:n][.V1:n][.V2:n][.P:n] | JAR:n[/path] | SOUND:n)
 * or bd://[discid.]title. Numbers are decimal; every value that is absent reads as -1.
 */
public class BDLocator extends org.davic.net.Locator {
	private static final String SCHEME = "bd://";
	/**
	 * A first field of exactly this many hex characters is taken as a disc id and skipped, not
	 * stored.
	 */
	private static final int DISC_ID_LENGTH = 32;

	private int m_nTitle = -1;
	private int m_nPlayList = -1;
	private int m_nPlayItem = -1;
	private int m_nMark = -1;
	private int m_nJar = -1;
	private int m_nSound = -1;
	private int m_nPrimaryVideo = -1;
	private int m_nPrimaryAudio = -1;
	private int m_nSecondaryVideo = -1;
	private int m_nSecondaryAudio = -1;
	private int m_nPGText = -1;
	private String[] m_astrTags = null;
	private String m_strPath = "";

	public BDLocator(String url) throws InvalidLocatorException {
		super(url);
		parse();
	}

	/**
	 * Builds the locator text from its parts; null or -1 leaves a part out.
	 */
	public BDLocator(String discId, int title, int playList, int playItem, int mark, String[] componentTags)
			throws InvalidLocatorException {
		// m_strUrl is null until the text is built below, then parse checks it like any other
		// input.
		super(null);
		ArrayList<String> parts = new ArrayList<>();
		if (null != discId && 0 != discId.length()) {
			parts.add(discId);
		}
		if (-1 != title) {
			parts.add(String.valueOf(title));
		}
		if (-1 != playList) {
			parts.add("PLAYLIST:" + StringUtil.toZeroPadString(playList, 5));
		}
		if (-1 != playItem) {
			parts.add("ITEM:" + playItem);
		}
		if (-1 != mark) {
			parts.add("MARK:" + mark);
		}
		// Tags are appended verbatim, so each must already read like "A1:2" or parse throws.
		if (null != componentTags) {
			for (int i = 0; i < componentTags.length; i++) {
				parts.add(componentTags[i]);
			}
		}
		StringBuffer sb = new StringBuffer(SCHEME);
		for (int i = 0; i < parts.size(); i++) {
			if (0 != i) {
				sb.append('.');
			}
			sb.append(parts.get(i));
		}
		m_strUrl = sb.toString();
		parse();
	}

	private void parse() throws InvalidLocatorException {
		if (null == m_strUrl || !m_strUrl.startsWith(SCHEME)) {
			throw new InvalidLocatorException();
		}
		String body = m_strUrl.substring(SCHEME.length());
		// Cutting the path off first lets it hold '.', as in "JAR:1/dir/a.class", without making
		// extra fields.
		int slash = body.indexOf('/');
		if (-1 != slash) {
			m_strPath = body.substring(slash + 1);
			body = body.substring(0, slash);
		}
		// An empty body or a trailing '.' would leave an empty final field.
		if (0 == body.length() || body.endsWith(".")) {
			throw new InvalidLocatorException();
		}
		String[] fields = StringUtil.split(body, '.');
		ArrayList<String> tags = new ArrayList<>();
		int i = 0;
		// optional disc id, then optional title number
		if (i < fields.length && DISC_ID_LENGTH == fields[i].length() && isHex(fields[i])) {
			i++;
		}
		if (i < fields.length && -1 == fields[i].indexOf(':')) {
			m_nTitle = toNumber(fields[i]);
			i++;
		}
		for (; i < fields.length; i++) {
			int colon = fields[i].indexOf(':');
			if (-1 == colon) {
				throw new InvalidLocatorException();
			}
			String key = fields[i].substring(0, colon);
			int value = toNumber(fields[i].substring(colon + 1));
			// Only the first keyed field, the one after the title or disc id, may be PLAYLIST, JAR
			// or SOUND.
			boolean first = (i == 0 || -1 == fields[i - 1].indexOf(':'));
			if (first && key.equals("PLAYLIST")) {
				m_nPlayList = value;
			} else if (first && key.equals("JAR")) {
				// JAR and SOUND take no further fields: later ones are not first and find no
				// playlist, so they throw.
				m_nJar = value;
			} else if (first && key.equals("SOUND")) {
				m_nSound = value;
			} else if (-1 == m_nPlayList) {
				// items, marks and components belong to a playlist
				throw new InvalidLocatorException();
			} else if (key.equals("ITEM") && -1 == m_nPlayItem && -1 == m_nMark && tags.isEmpty()) {
				// Order is PLAYLIST, ITEM, MARK, then tags; ITEM and MARK are each allowed once,
				// and a repeated or late one reaches the final throw.
				m_nPlayItem = value;
			} else if (key.equals("MARK") && -1 == m_nMark && tags.isEmpty()) {
				m_nMark = value;
			} else if (key.equals("V1")) {
				// Tags may repeat; a later one overwrites the stream number, but both tag texts
				// are kept.
				m_nPrimaryVideo = value;
				tags.add(fields[i]);
			} else if (key.equals("A1")) {
				m_nPrimaryAudio = value;
				tags.add(fields[i]);
			} else if (key.equals("V2")) {
				m_nSecondaryVideo = value;
				tags.add(fields[i]);
			} else if (key.equals("A2")) {
				m_nSecondaryAudio = value;
				tags.add(fields[i]);
			} else if (key.equals("P")) {
				m_nPGText = value;
				tags.add(fields[i]);
			} else {
				throw new InvalidLocatorException();
			}
		}
		// A lone disc id fails, because a title, playlist, JAR or sound is required.
		if (-1 == m_nTitle && -1 == m_nPlayList && -1 == m_nJar && -1 == m_nSound) {
			throw new InvalidLocatorException();
		}
		if (!tags.isEmpty()) {
			m_astrTags = tags.toArray(new String[tags.size()]);
		}
	}

	private static int toNumber(String s) throws InvalidLocatorException {
		// Nine digits at most keep the value within int range, so parseInt cannot overflow.
		if (0 == s.length() || s.length() > 9) {
			throw new InvalidLocatorException();
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				throw new InvalidLocatorException();
			}
		}
		return Integer.parseInt(s);
	}

	private static boolean isHex(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (-1 == Character.digit(s.charAt(i), 16)) {
				return false;
			}
		}
		return true;
	}

	public boolean isPlayListItem() {
		return -1 != m_nPlayList;
	}

	public boolean isJarFileItem() {
		return -1 != m_nJar;
	}

	public boolean isSoundItem() {
		return -1 != m_nSound;
	}

	public int getTitleNumber() {
		return m_nTitle;
	}

	public int getPlayListId() {
		return m_nPlayList;
	}

	public int getPlayItemId() {
		return m_nPlayItem;
	}

	public int getMarkId() {
		return m_nMark;
	}

	public int getSoundId() {
		return m_nSound;
	}

	/**
	 * The component tags (e.g. "A1:2"), in locator order; null when there are none.
	 */
	public String[] getComponentTags() {
		// A copy, so callers cannot change the stored tags.
		return (null == m_astrTags) ? null : m_astrTags.clone();
	}

	/**
	 * The text after the first '/', or "" when there is none.
	 */
	public String getPathSegments() {
		return m_strPath;
	}

	public int getPrimaryVideoStreamNumber() {
		return m_nPrimaryVideo;
	}

	public int getPrimaryAudioStreamNumber() {
		return m_nPrimaryAudio;
	}

	public int getSecondaryVideoStreamNumber() {
		return m_nSecondaryVideo;
	}

	public int getSecondaryAudioStreamNumber() {
		return m_nSecondaryAudio;
	}

	public int getPGTextStreamNumber() {
		return m_nPGText;
	}
}
