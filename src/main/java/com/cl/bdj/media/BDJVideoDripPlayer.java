/*
 * Plays drip-fed video as player type 3. It accepts only a DripFeedDataSource, attaches itself to
 * it, and forwards each pushed data array through the media helper. Data passes only while the
 * primary video plane is below HD height. Starting shows the drip plane and reports ready at once,
 * and stopping hides it and reports the stop. It reports an unknown duration, media time 0 and
 * rate 1.
 */
package com.cl.bdj.media;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;

import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.dvb.media.DripFeedDataSource;

public class BDJVideoDripPlayer extends BDJJMFPlayerImpl {

    private BDJMediaControlHelper m_mediaHelper = BDJMediaControlHelper.getInstance();

    public BDJVideoDripPlayer() {

        super(3);
        // The plane stays hidden until hookPlayAtTime shows it.
        m_mediaHelper.dispalyVideoDripPlane(false);

    }

    public void dripFeedData(byte[] data) {

        // In HD the data is dropped without notice.
        if(this.isCurrentHDVideo() == false) {
            m_mediaHelper.dripFeedData(data);

        }

    }

    /**
     * Reads the second value of the primary video plane's original size; 720 or above counts as
     * HD, so 1080 returns true and 480 returns false.
     */
    private boolean isCurrentHDVideo() {

        int[] size = BDJPlaneControlHelper.getOriginalPlaneSize(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);

        if(size[1] >= 720) {
            // current video plane is HD, return true
            return true;

        }
        else {
            return false;
        }

    }

    protected String getPlayerName() {

        return "VideoDripPlayer(Not Support)";
    }

    protected int getResourceID() {

        return this.m_nResourceId;
    }

    protected void hookChangeMediaRate(float rate) {

    }

    protected Time hookGetDuration() {

        return DURATION_UNKNOWN;
    }

    protected long hookGetMediaNanoseconds() {

        return 0;
    }

    protected float hookGetRate() {

        return 1f;
    }

    protected void hookPlayAtPeriod(long lStartTime, long lEndTime) {

    }

    protected void hookPlayAtTime(long lStartTime) {

        m_mediaHelper.dispalyVideoDripPlane(true);

        // invoke notifyPlaybackReady(nResourceId) directly
        super.notifyPlaybackReady(this.m_nResourceId);

    }

    protected void hookPrefetch() {

    }

    /**
     * Every capability name, including rate change, returns false.
     */
    protected boolean hookQueryPlayerCapability(String strCapabilityName) {
        if (strCapabilityName.equals("rate change")) {
            return false;

        }

        return false;
    }

    protected void hookSetDataSource(DataSource dataSrc) throws IOException,
            IncompatibleSourceException {

        // The type check comes first, so a non-drip source fails with this message even when video
        // is HD.
        if(false == (dataSrc instanceof DripFeedDataSource)) {
            throw new IncompatibleSourceException(
                "Not a DripFeed Data Source");

        }

        // if current video is HD, then throw exception
        if(this.isCurrentHDVideo()) {
            throw new IncompatibleSourceException(
                "Current Video is HD");
        }

        DripFeedDataSource dripDataSrc = (DripFeedDataSource) dataSrc;
        dripDataSrc.attachDripPlayer(this);
    }

    protected void hookSetStopTime(Time stopTime) {

    }

    protected void hookStop() {
        m_mediaHelper.dispalyVideoDripPlane(false);
        notifyPlaybackStop();

    }

    protected void hookUpdatePlaybackStatus(int nMessageId, long lParam1,
            long lParam2) {

        // playback events are ignored by this player

    }

}
