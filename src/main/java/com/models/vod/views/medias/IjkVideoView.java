/*
 * Keeps two states in the manner of Android's VideoView: currentState for what the player is doing
 * now and targetState for what the caller last asked. openVideo replaces the player and prepares
 * it asynchronously. EventHandler then moves currentState forward and applies the deferred seek
 * and start on PREPARED. The live player is mirrored in MediaPlayerService.mediaPlayer until it is
 * released.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The VOD screen's video view, the app's copy of ijkplayer's sample widget: each address gets a new
 * player opened with the headers held here; a seek or start asked for before the player is
 * prepared is done once it is. The player's events reach the view through eventHandler, whose
 * target the screen clears when it goes.
 */
public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
            STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_PLAYBACK_COMPLETED = 5;

    public IMediaPlayer mediaPlayer;
    /**
     * Read only when openVideo creates a player, so headers changed later take effect from the
     * next open.
     */
    public Map<String, String> headers;
    public Uri uri;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    /**
     * Position in milliseconds to seek to once the player is prepared; 0 means none.
     */
    public int seekWhenPrepared;
    public EventHandler eventHandler;
    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnErrorListener onErrorListener;
    public IMediaPlayer.OnInfoListener onInfoListener;
    public IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eventHandler = new EventHandler(this);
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
        // A new address starts from 0 unless seekTo is called after this, while the player
        // prepares.
        seekWhenPrepared = 0;
        openVideo();
    }

    public void openVideo() {
        // release(false) keeps targetState, so a start asked for before the address was set still
        // plays once the player is prepared.
        release(false);
        if (uri == null || eventHandler == null) return;
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(eventHandler);
        player.setOnErrorListener(eventHandler);
        player.setOnInfoListener(eventHandler);
        player.setOnCompletionListener(eventHandler);
        // Assigned before setDataSource so that the error path below passes EventHandler's
        // current-player check.
        mediaPlayer = MediaPlayerService.mediaPlayer = player;
        try {
            player.setDataSource(getContext(), uri, headers);
        } catch (IOException e) {
            // A data source that fails is reported like a player error: both states become
            // STATE_ERROR and onErrorListener is told.
            eventHandler.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        player.prepareAsync();
        currentState = STATE_PREPARING;
    }

    public boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states; in any other
        // state a player call is deferred or skipped.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Before preparation the last requested position wins, and onPrepared replays it.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /** While the video opens, the position that it will start from. */
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : seekWhenPrepared;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clears the shared slot only when it still holds this player, so a player placed
            // there since is left alone.
            if (MediaPlayerService.mediaPlayer == mediaPlayer) MediaPlayerService.mediaPlayer = null;
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) targetState = STATE_IDLE;
        }
    }

    /** Takes the player's events to the view and on to its listeners. */
    public static class EventHandler implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnInfoListener, IMediaPlayer.OnCompletionListener {
        public IjkVideoView target;

        public EventHandler(IjkVideoView target) {
            this.target = target;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            IjkVideoView view = target;
            // Events from a released or replaced player are ignored by comparing mp with the
            // view's current player.
            if (view == null || mp != view.mediaPlayer) return;
            view.currentState = STATE_PREPARED;
            // The listener runs before the pending seek and start, so it can still call seekTo or
            // pause and change what follows.
            if (view.onPreparedListener != null) view.onPreparedListener.onPrepared(mp);
            // The view is now PREPARED, so this seekTo goes to the player and clears
            // seekWhenPrepared.
            if (view.seekWhenPrepared != 0) view.seekTo(view.seekWhenPrepared);
            if (view.targetState == STATE_PLAYING) view.start();
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            IjkVideoView view = target;
            if (view == null || mp != view.mediaPlayer) return true;
            view.currentState = view.targetState = STATE_ERROR;
            return view.onErrorListener != null && view.onErrorListener.onError(mp, what, extra);
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            IjkVideoView view = target;
            return view != null && view.onInfoListener != null && view.onInfoListener.onInfo(mp, what, extra);
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            IjkVideoView view = target;
            if (view == null || mp != view.mediaPlayer) return;
            // Completion also sets targetState, so a video opened afterwards waits for start()
            // before it plays.
            view.currentState = view.targetState = STATE_PLAYBACK_COMPLETED;
            if (view.onCompletionListener != null) view.onCompletionListener.onCompletion(mp);
        }
    }
}
