package com.cl.bdj.media.content.audio.bd;

import com.cl.bdj.media.BDJAudioClipPlayer;

/**
 * The player JMF makes for content "audio/bd": an audio clip.
 */
public class Handler extends BDJAudioClipPlayer {
}
