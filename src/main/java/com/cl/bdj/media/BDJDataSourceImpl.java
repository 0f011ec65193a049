package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.BDJSecurityManager;
import com.cl.bdj.jar.BDJSecurityUtil;
import com.cl.bdj.jar.JARLoader;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.Time;
import javax.media.protocol.DataSource;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppID;

/**
 * Data source shared by playlist and audio clip players. connect sets the content type to
 * "video/bd", "audio/bd" or "" for anything else. That type then decides the duration lookup and
 * whether start succeeds.
 */
public abstract class BDJDataSourceImpl extends DataSource {

	/** static variable for debugging trace */
	protected static final boolean DEBUG = RegistryHelper.isDumpBDJMediaCommand() != 0;

	// content type
	private String m_strContentType = "";
	// audio file path
	private String m_strAudioFilePath = null;
	// sound id
	private int m_nSoundId = -1;
	// audio data clip
	private byte[] m_abyAudioClipData = null;
	// the media helper to implement the api of title manager.
	private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();
	
	/**
	 * @see javax.media.protocol.DataSource#connect()
	 */
	public void connect() throws IOException {
		String protocol = getSourceProtocol();
		if (protocol == null) {
			throw new IOException();
		} 
		// A "bd" locator naming a playlist item must pass an access check. Any other "bd" locator
		// is treated as an audio clip on the disc.
		if (protocol.equals("bd")) {
			String externalForm = this.getLocator().toExternalForm();
			BDLocator locator = null;
			try {
				locator = new BDLocator(externalForm);
			} catch (InvalidLocatorException e) {
				m_strContentType = "";
				throw new java.io.IOException();
			}
			if (locator.isPlayListItem()) {
				// for playlist player
				m_strContentType = "video/bd";
				// checking permission between playlist player and locator.
				int currentTitleNumber = BDJTitleInfoHelper.getCurrentTitleNumberFromC();
				int playlistNumber = locator.getPlayListId();
				boolean bResult = BDJTitleInfoHelper.checkPlayListAccessible(currentTitleNumber, playlistNumber);
				// If the current title does not allow the playlist, access is granted only when
				// all of these hold: security is not ignored, the current xlet is signed, the
				// playlist file exists, its path contains the binding unit root, and the BUDA
				// permission check passes. Otherwise the playlist is refused. The id is
				// zero-padded to five digits, so playlist 12 is looked up as
				// "BDMV\PLAYLIST\00012".
				if (true != bResult) {
					String filePath = BDJVFSHelper.getInstance().CheckIDExist("BDMV\\PLAYLIST\\" +
							StringUtil.toZeroPadString(playlistNumber, 5));
					bResult = false;
					if (false == RegistryHelper.isIgnoreSecurity()) {
						MainXletContext scene = MainXletContext.getCurrentContext();
						if (null != scene && true == scene.isAppSigned() && null != filePath) {
							// root is the whole binding unit root property, as BDJSecurityUtil reads it.
							String root = System.getProperty("bluray.bindingunit.root");
							String bdjoRoot = BDJVFSHelper.getInstance().getAppRootCertDigest();
							int bdjoRootIndex = -1;
							int indexFlag = -1;
							if (-1 != (bdjoRootIndex = filePath.indexOf(root))) {
								filePath = filePath.substring(bdjoRootIndex);
								if (-1 != (indexFlag = filePath.indexOf(bdjoRoot))) {
									StringBuffer wrlBuffer = new StringBuffer();
									// The certificate digest segment is cut from the path. For
									// example, with root "BUDA" and digest "/D",
									// "BUDA/D/PLAYLIST/x" becomes "BUDA/PLAYLIST/x".
									wrlBuffer.append(root).append(filePath.substring(indexFlag + bdjoRoot.length()));
									filePath = wrlBuffer.toString();
								}
								AppID buIdentifier = new AppID(scene.getOID(), scene.getAID());
								// Checked as the middleware: the Xlet's own permissions would refuse the credential's check
								BDJSecurityManager.getInstance().enterMiddleWare();
								try {
									bResult = BDJSecurityUtil.checkFilePermissionInBUDA(buIdentifier, filePath, true, false);
								} finally {
									BDJSecurityManager.getInstance().leaveMiddleWare();
								}
							}
						}
					}
					if (false == bResult) {
						// filePath is null here when the playlist file was not found.
						throw new InvalidPlayListException(filePath);
					}
				}
			} else {
				// audio clip on disc
				m_strContentType = "audio/bd";
			}
		} else if (protocol.equals("file")) {
			// audio clip from a local file
			m_strContentType = "audio/bd";
		} else {
			m_strContentType = "";
		}
		// parse data
		parseData(m_strContentType);
		
		if (DEBUG) {
			BDJTrace.info("Content Type: " + m_strContentType);
		}
	}

	/**
	 * @see javax.media.protocol.DataSource#disconnect()
	 */
	public void disconnect() {
		m_strContentType = "";
	}

	/**
	 * @see javax.media.protocol.DataSource#getContentType()
	 */
	public String getContentType() {
		return m_strContentType;
	}

	/**
	 * @see javax.media.protocol.DataSource#start()
	 */
	public void start() throws IOException {
		// start fails until connect has set a type, and fails again after disconnect.
		if (m_strContentType.equals("")) {
			throw new IOException();
		}
	}

	/**
	 * @see javax.media.protocol.DataSource#stop()
	 */
	public void stop() throws IOException {
	}

	/**
	 * @see javax.media.protocol.DataSource#getControl(java.lang.String)
	 */
	public Object getControl(String controlType) {
		return null;
	}

	public Object[] getControls() {
		return new Object[0];
	}

	/**
	 * Accesses to the duration of the source.
	 * @return the Time instance
	 */
	public Time getDuration() {
		// Before connect or after disconnect this returns DURATION_UNKNOWN.
		if (m_strContentType.equals("video/bd")) {
			return getPlaylistDuration();
		} else if (m_strContentType.equals("audio/bd")) {
			return getAudioDuration();
		}
		return DURATION_UNKNOWN;
	}

	/**
	 * Gets the path name of audio file.
	 * @return
	 */
	public String getAudioFilePath() {
		return m_strAudioFilePath;
	}
	
	/**
	 * Gets the sound id of audio data in disk.
	 * @return
	 */
	public int getSoundId() {
		return m_nSoundId;
	}
	
	/**
	 * Gets audio data to play.
	 * @return
	 */
	public byte[] getAudioClipData() {
		return m_abyAudioClipData;
	}
	
	/**
	 * Sets audio clip data by byte stream.
	 * @param byClip
	 */
	public void setSourceByte(byte[] byClip) {
		// The path and sound id are cleared because players try the file path first. Without this,
		// the new bytes would never be played.
		m_abyAudioClipData = byClip;
		m_strAudioFilePath = null;
		m_nSoundId = -1;
	}
	
	protected abstract String getSourceProtocol();

	private void parseData(String strType) {
		if (strType.equals("video/bd")) {
			/* do nothing */
		} else if (strType.equals("audio/bd")) {
			// A locator parse failure is only printed. The source stays connected with no clip
			// set, so getDuration then gives DURATION_UNKNOWN.
			try {
				parseAudioSource();
			} catch (InvalidLocatorException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the locator object depending on the source type.
	 * @throws InvalidLocatorException
	 */
	private void parseAudioSource() throws InvalidLocatorException {
		// init audio data
		m_strAudioFilePath = null;
		// Bytes from an earlier setSourceByte are dropped too, so reconnecting discards them and
		// at most one source remains set.
		m_nSoundId = -1;
		m_abyAudioClipData = null;
		
		String locator = getLocator().toExternalForm();
		String type = getSourceProtocol(locator);
		if (DEBUG) {
			BDJTrace.info("AudioType: " + type);
		}
		// Local File
		if (type.equalsIgnoreCase("file:")) {
			try {
				// init the audio file path
				URL url = new URL(locator);
				m_strAudioFilePath = url.getPath();
			} catch (MalformedURLException e) {
				throw new InvalidLocatorException();
			}
		} 
		// AUDIO_SOURCE_SOUNDID 
		else if (type.equalsIgnoreCase("AUDIO_SOURCE_SOUNDID")) {
			BDLocator bdlocator = new BDLocator(locator);
			m_nSoundId = bdlocator.getSoundId();
		} 
		// AUDIO_SOURCE_SETTING
		else if (type.equalsIgnoreCase("AUDIO_SOURCE_SETTING")) {
			// special audio setting locator, no file path
			m_strAudioFilePath = null;
		} 
		// AUDIO_SOURCE_BDJAR
		else if (type.equalsIgnoreCase("AUDIO_SOURCE_BDJAR")) {
			m_strAudioFilePath = JARLoader.getJarFileName(new BDLocator(locator));
		}
	}

	/**
	 * Gets the source protocol according to the locator.
	 * @param locator
	 * @throws InvalidLocatorException
	 */
	private String getSourceProtocol(String locator) throws InvalidLocatorException {
		// The setting suffix is checked before the file prefix, so a file locator ending with it
		// counts as a setting. Any other text must parse as a BDLocator or InvalidLocatorException
		// is thrown.
		if (locator.endsWith("AUDIO_SOURCE_SETTING")) {
			return "AUDIO_SOURCE_SETTING";
		} 
		else if (locator.startsWith("file:")) {
			return "file:";
		} else {
			BDLocator bdlocator = new BDLocator(locator);
			if (bdlocator.isSoundItem()) {
				return "AUDIO_SOURCE_SOUNDID";
			} else if (bdlocator.getPathSegments().endsWith("AUDIO_SOURCE_SETTING")) {
				return "AUDIO_SOURCE_SETTING";
			} else {
				// Every other disc locator is treated as a clip inside a JAR.
				return "AUDIO_SOURCE_BDJAR";
			}
		}
	}
	
	private Time getPlaylistDuration() {
		long nDura = m_mediaHelper.getPlayListDuration();
		// getResult must follow the duration call directly, since it reports the last helper call.
		int nResult = m_mediaHelper.getResult();
		Time time = new Time(nDura);
		if (!MediaErrorHandler.isSucceeded(nResult)) {
			time = BDJPlayListPlayer.DURATION_UNKNOWN;
		}
		return time;
	}

	private Time getAudioDuration() {
		Time time = BDJAudioClipPlayer.DURATION_UNKNOWN;
		if (m_strAudioFilePath != null) {
			// from an audioClip file
			time = new Time(m_mediaHelper.getInteractiveAudioDuration(m_strAudioFilePath));
		} 
		// from source byte data
		else if (m_abyAudioClipData != null) {
			time = new Time(m_mediaHelper.getInteractiveAudioDuration(m_abyAudioClipData));
		} 
		// sound id 
		else if (m_nSoundId != -1) {
			time = new Time(m_mediaHelper.getInteractiveAudioDuration(m_nSoundId));
		}
			
		// With no source set, the result left by an earlier call is read, but time is already
		// DURATION_UNKNOWN either way.
		int nResult = m_mediaHelper.getResult();
		if (!MediaErrorHandler.isSucceeded(nResult)) {
			time = BDJAudioClipPlayer.DURATION_UNKNOWN;
		}
		return time;
	}
}
