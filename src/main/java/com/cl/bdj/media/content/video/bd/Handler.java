package com.cl.bdj.media.content.video.bd;

import com.cl.bdj.media.BDJPlayListPlayer;

/**
 * The player JMF makes for content "video/bd": a playlist.
 */
public class Handler extends BDJPlayListPlayer {
}
