/*
 * setVideoPath parses the address and calls openVideo. openVideo releases any current player,
 * builds an IjkMediaPlayer with decoder options read from the default SharedPreferences, attaches
 * the listeners stored here, and starts asynchronous preparation. Listeners and headers are read
 * only when a player is built, so changes take effect from the next openVideo. start does nothing
 * until a player exists.
 */
package com.widget.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.whaletv.three2one.R;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live screen's video view, shaped after ijkplayer's sample widget: each address gets a new
 * player, opened with the headers held here and the decoder that the settings choose, and the
 * player's events go to the listeners given here.
 */
public class LiveIjkVideoView extends FrameLayout {

    /** The player preferences, which the screen writes and openVideo reads. */
    public static class Settings {
        public Context context;
        public SharedPreferences prefs;

        public Settings(Context context) {
            // The application context keeps Settings from holding on to the screen.
            this.context = context.getApplicationContext();
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        }

        public boolean get(int keyId) {
            // Preference keys are string resources; a key that is not set reads as false, so
            // hardware decoding is off by default.
            return prefs.getBoolean(context.getString(keyId), false);
        }
    }

    public IMediaPlayer mediaPlayer;
    public Settings settings;
    /**
     * Passed to setDataSource for every address opened after it is set.
     */
    public Map<String, String> headers;
    public Uri uri;
    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnErrorListener onErrorListener;
    public IMediaPlayer.OnInfoListener onInfoListener;
    public IMediaPlayer.OnCompletionListener onCompletionListener;

    public LiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new Settings(context);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        openVideo();
    }

    public void openVideo() {
        // Each address gets a fresh player; the previous one is stopped and released first.
        release();
        IjkMediaPlayer player = new IjkMediaPlayer();
        boolean mediaCodec = settings.get(R.string.pref_key_using_media_codec);
        // 1 turns on MediaCodec hardware decoding; the two options below are set only then.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodec ? 1 : 0);
        if (mediaCodec) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                    settings.get(R.string.pref_key_using_media_codec_auto_rotate) ? 1 : 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                    settings.get(R.string.pref_key_media_codec_handle_resolution_change) ? 1 : 0);
        }
        // Listeners are attached at this moment; changing the fields later does not affect this
        // player.
        player.setOnPreparedListener(onPreparedListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnInfoListener(onInfoListener);
        player.setOnCompletionListener(onCompletionListener);
        // Stored before setDataSource, so release can free the player even when opening fails.
        mediaPlayer = player;
        try {
            player.setDataSource(getContext(), uri, headers);
        } catch (IOException e) {
            // A failed open reaches the screen through the same error listener as playback errors,
            // with MEDIA_ERROR_UNKNOWN and extra 0.
            if (onErrorListener != null) onErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // Returns at once; the prepared listener fires when the stream is ready.
        player.prepareAsync();
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stopPlayback() {
        release();
    }

    public void release() {
        if (mediaPlayer != null) {
            // Stop, then release. The field is set to null so that start and a second release do
            // nothing.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
