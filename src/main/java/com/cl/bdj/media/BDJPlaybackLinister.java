package com.cl.bdj.media;

/**
 * Told by BDJPlayerMgr of the mark (status 22), play item (23) and playlist (6) changes.
 */
public interface BDJPlaybackLinister {

	public void updatePlayMarkChange(int nMark);

	public void updatePlayItemChange(int nPlayItem);

	public void updatePlayListChange(int nPlayList);
}
