/*
 * A single static slot for the current player, written and cleared by the video view as players
 * come and go.
 */
package com.models.vod.views.medias;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Holds the player that the VOD video view plays with, so that a screen that stops can stop and
 * release it (the sample widget's service keeps its player the same way).
 */
public class MediaPlayerService {
    public static IMediaPlayer mediaPlayer;
}
