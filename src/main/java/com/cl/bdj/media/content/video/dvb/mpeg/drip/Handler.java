package com.cl.bdj.media.content.video.dvb.mpeg.drip;

import com.cl.bdj.media.BDJVideoDripPlayer;

/**
 * The player JMF makes for content "video/dvb.mpeg.drip" (a DripFeedDataSource): video drip.
 */
public class Handler extends BDJVideoDripPlayer {
}
