/*
 * Builds, for one player type, the list of JMF controls that a player exposes, each paired with
 * the interface names it answers to. The constructor fills the list once: 20 controls for type 1,
 * 3 for type 2, 2 for type 3, and none for any other value. getControl looks a control up by exact
 * name, getControls returns them all in insertion order, and setResourceId forwards a resource id
 * to each control through ActiveControl. All lookups walk the same list, so the order in the
 * create methods decides which control wins if two entries share a name.
 */
package com.cl.bdj.media;

import com.cl.bdj.media.control.ActiveControl;
import com.cl.bdj.media.control.BDJAngleControl;
import com.cl.bdj.media.control.BDJAsynchronousPiPControl;
import com.cl.bdj.media.control.BDJAudioMetadataControl;
import com.cl.bdj.media.control.BDJDVBMediaSelectControl;
import com.cl.bdj.media.control.BDJInteractiveGainControl;
import com.cl.bdj.media.control.BDJInteractivePanningControl;
import com.cl.bdj.media.control.BDJMediaTimeEventControl;
import com.cl.bdj.media.control.BDJMediaTimePositionControl;
import com.cl.bdj.media.control.BDJOverallGainControl;
import com.cl.bdj.media.control.BDJPiPControl;
import com.cl.bdj.media.control.BDJPlayListChangControl;
import com.cl.bdj.media.control.BDJPlaybackControl;
import com.cl.bdj.media.control.BDJPlaylistAWTVideoSizeControl;
import com.cl.bdj.media.control.BDJPlaylistBackgroundControl;
import com.cl.bdj.media.control.BDJPrimaryAudioControl;
import com.cl.bdj.media.control.BDJPrimaryGainControl;
import com.cl.bdj.media.control.BDJSecondaryAudioControl;
import com.cl.bdj.media.control.BDJSecondaryGainControl;
import com.cl.bdj.media.control.BDJSecondaryPanningControl;
import com.cl.bdj.media.control.BDJSubtitlingControl;
import com.cl.bdj.media.control.BDJUOMaskTableControl;
import com.cl.bdj.media.control.BDJVideoDripAWTVideoSizeControl;
import com.cl.bdj.media.control.BDJVideoDripBackgroundControl;
import com.cl.bdj.media.control.BDJVideoFormatControl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.media.Control;

public class BDJControlFactory {

	// control object list
	private List m_listControlObject = new LinkedList();
	
	/**
	 * Constructs the controls for the given player type.
	 * 
	 * @param player
	 * @param nPlayerType
	 * @param eventManager
	 */
	public BDJControlFactory(BDJJMFPlayerImpl player, int nPlayerType, 
		BDJMediaEventManager eventManager) {
		m_listControlObject.clear();
		// An unknown player type leaves the list empty, so getControls returns null and getControl
		// returns null for every name.
		switch(nPlayerType) {
			// playlist player
			case 1:
				createPlayListControl(player, eventManager);
				break;
			// audio clip player
			case 2:
				createAudioClipControl(player, eventManager);
				break;
			// video drip player
			case 3:
				createVideoDripControl();
				break;
		}		
	}

	/**
	 * Returns null rather than an empty array when there are no controls. For example, an audio
	 * clip player gets [gain, media time position, panning] in that order.
	 */
	public Control[] getControls() {
		Control[] c = null;
		int size = m_listControlObject.size();
		// The array is sized first and then filled from the iterator, so its order matches the
		// order in which the create methods added entries.
		if (size > 0) {
			c = new Control[size];
			Iterator it = m_listControlObject.iterator();
			int k = 0;
			while(it.hasNext()) {
				c[k++] = ((BDJControlObject)it.next()).control;
			}
		}
		return c;
	}
	
	/**
	 * Gets a control object with the specified control name.
	 * @return Control
	 */
	public Control getControl(String controlName) {
		// Matching is exact and case-sensitive on the full interface name and returns the first
		// entry that lists it. A null name throws NullPointerException once the list is non-empty.
		// With an empty list, the result is null.
		Iterator it = m_listControlObject.iterator();
		while (it.hasNext()) {
			BDJControlObject obj = (BDJControlObject) it.next();
			Iterator iter = obj.listControlName.iterator();
			while (iter.hasNext()) {
				if (controlName.equals(iter.next())) {
					return obj.control;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the specified id to control object list. 
	 */
	public void setResourceId(int nResourceId) {
		// With no controls this returns at once. Otherwise every control must implement
		// ActiveControl, or the cast throws ClassCastException.
		Control[] c = getControls();
		if (c == null) {
			return;
		}
		for (int i = 0; i < c.length; i++) {
			((ActiveControl) c[i]).activeControl(nResourceId);
		}
	}

	/**
	 * Create the controls of player.
	 * @param objPlayer
	 * @param objManager
	 */
	private void createPlayListControl(BDJJMFPlayerImpl objPlayer, BDJMediaEventManager objManager) {
		BDJControlObject ctrObj = null;

		ctrObj = new BDJControlObject();
		// Each name appears only once in this list, so lookups are unambiguous. If a name is added
		// twice, the entry registered earlier wins.
		ctrObj.control = new BDJAngleControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.AngleControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJPlaybackControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.PlaybackControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJPlayListChangControl(objPlayer);
		ctrObj.listControlName.add("org.bluray.media.PlayListChangeControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		// One control answers to four names, so asking for any of them returns the same instance.
		ctrObj.control = new BDJPrimaryAudioControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.PrimaryAudioControl");
		ctrObj.listControlName.add("org.davic.media.AudioLanguageControl");
		ctrObj.listControlName.add("org.davic.media.LanguageControl");
		ctrObj.listControlName.add("org.bluray.media.AudioControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJSubtitlingControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.SubtitlingControl");
		ctrObj.listControlName.add("org.davic.media.SubtitlingLanguageControl");
		ctrObj.listControlName.add("org.dvb.media.SubtitlingEventControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJAsynchronousPiPControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.AsynchronousPiPControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJAudioMetadataControl(objPlayer);
		ctrObj.listControlName.add("org.bluray.media.AudioMetadataControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		// The generic javax.media.GainControl name maps to the overall gain here, while the audio
		// clip player maps it to the interactive gain control.
		ctrObj.control = new BDJOverallGainControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.OverallGainControl");
		ctrObj.listControlName.add("javax.media.GainControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		// The panning name is served by the secondary panning control for playlists and by the
		// interactive panning control for audio clips.
		ctrObj.control = new BDJSecondaryPanningControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.PanningControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJPiPControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.PiPControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJPrimaryGainControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.PrimaryGainControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJSecondaryAudioControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.SecondaryAudioControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJSecondaryGainControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.SecondaryGainControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJUOMaskTableControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.UOMaskTableControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJPlaylistAWTVideoSizeControl();
		ctrObj.listControlName.add("javax.tv.media.AWTVideoSizeControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJPlaylistBackgroundControl();
		// Both presentation control names return the same background control instance.
		ctrObj.listControlName.add("org.dvb.media.BackgroundVideoPresentationControl");
		ctrObj.listControlName.add("org.dvb.media.VideoPresentationControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJVideoFormatControl(objManager);
		ctrObj.listControlName.add("org.dvb.media.VideoFormatControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJDVBMediaSelectControl(objManager);
		ctrObj.listControlName.add("org.dvb.media.DVBMediaSelectControl");
		ctrObj.listControlName.add("javax.tv.media.MediaSelectControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		// The media time position control is the only control type created for both the playlist
		// and the audio clip player; each player gets its own instance bound to that player.
		ctrObj.control = new BDJMediaTimePositionControl(objPlayer);
		ctrObj.listControlName.add("org.davic.media.MediaTimePositionControl");
		m_listControlObject.add(ctrObj);

		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJMediaTimeEventControl(objManager);
		ctrObj.listControlName.add("org.davic.media.MediaTimeEventControl");
		m_listControlObject.add(ctrObj);
	}

	/**
	 * Audio clips get only gain, media time position and panning; no audio, subtitle or playback
	 * controls are created.
	 */
	private void createAudioClipControl(BDJJMFPlayerImpl objPlayer, BDJMediaEventManager objManager) {
		BDJControlObject ctrObj = null;
		
		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJInteractiveGainControl(objPlayer, objManager);
		ctrObj.listControlName.add("javax.media.GainControl");
		m_listControlObject.add(ctrObj);
		
		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJMediaTimePositionControl(objPlayer);
		ctrObj.listControlName.add("org.davic.media.MediaTimePositionControl");
		m_listControlObject.add(ctrObj);
		
		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJInteractivePanningControl(objPlayer, objManager);
		ctrObj.listControlName.add("org.bluray.media.PanningControl");
		m_listControlObject.add(ctrObj);
	}

	/**
	 * The video drip controls are built without the player or the event manager, so they receive
	 * neither.
	 */
	private void createVideoDripControl() {
		BDJControlObject ctrObj = null;
		
		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJVideoDripAWTVideoSizeControl();
		ctrObj.listControlName.add("javax.tv.media.AWTVideoSizeControl");
		m_listControlObject.add(ctrObj);
		
		ctrObj = new BDJControlObject();
		ctrObj.control = new BDJVideoDripBackgroundControl();
		ctrObj.listControlName.add("org.dvb.media.BackgroundVideoPresentationControl");
		ctrObj.listControlName.add("org.dvb.media.VideoPresentationControl");
		m_listControlObject.add(ctrObj);
	}

	/**
	 * A control together with the type names it answers to.
	 */
	private class BDJControlObject {
		/**
		 * Every name stored here is a String, compared by equals in getControl.
		 */
		public List listControlName = new LinkedList();
		public Control control = null;
	}
}
