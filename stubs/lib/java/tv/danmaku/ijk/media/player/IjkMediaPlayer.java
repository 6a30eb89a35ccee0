package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (not the real library; it decodes nothing). prepareAsync
 * opens the data source over HTTP (java.net, so the JVM's proxy settings apply) with the headers
 * of updateHeader and setDataSource, and reports prepared for a 2xx answer, else an error. Once
 * started, its position advances with the clock; a playlist that ends (#EXT-X-ENDLIST) gives the
 * duration, the sum of its #EXTINF, and completes there. Callbacks run on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** The fork keeps the headers of updateHeader for every player, until freeHeader. */
    private static final Map<String, String> sHeaders = new ConcurrentHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private Map<String, String> mHeaders;
    private Object mOpening;
    private boolean mPrepared, mStartOnPrepared, mPlaying;
    private long mPosition, mStartedAt, mDuration;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            pause();
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    /**
     * Loads nothing here; the library loads its native ijkffmpeg, ijksdl and ijkplayer libraries
     * through the loader.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * Empty here, where the library's versions are native profiling calls.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /** Options tune the decoding, which this stand-in does not do. */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mPath = uri.toString();
        mHeaders = headers;
    }

    @Override
    public void prepareAsync() {
        final Object opening = mOpening = new Object();
        final String path = mPath;
        final Map<String, String> headers = new HashMap<>(sHeaders);
        if (mHeaders != null) headers.putAll(mHeaders);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    status = connection.getResponseCode();
                    if (status / 100 == 2) {
                        try (InputStream in = connection.getInputStream()) {
                            body = new String(in.readAllBytes(), "UTF-8");
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    status = MEDIA_ERROR_IO;
                }
                final int result = status;
                final String content = body;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opening == mOpening) onOpened(result, content);
                    }
                });
            }
        }).start();
    }

    private void onOpened(int status, String body) {
        mOpening = null;
        if (body == null) {
            if (mOnErrorListener != null) mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, status);
            return;
        }
        mPrepared = true;
        if (body.contains("#EXT-X-ENDLIST")) {
            for (String line : body.split("\n")) {
                if (line.startsWith("#EXTINF:")) mDuration += (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
            }
        }
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
        if (mStartOnPrepared) start();
    }

    @Override
    public void start() {
        mStartOnPrepared = !mPrepared;
        if (!mPrepared || mPlaying) return;
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        if (mDuration > 0) mHandler.postDelayed(mCompletion, Math.max(0, mDuration - mPosition));
    }

    @Override
    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        mStartOnPrepared = false;
        mHandler.removeCallbacks(mCompletion);
    }

    @Override
    public void stop() {
        pause();
        mOpening = null;
    }

    @Override
    public void seekTo(long msec) {
        boolean playing = mPlaying;
        pause();
        mPosition = mDuration > 0 ? Math.min(msec, mDuration) : msec;
        if (playing) start();
    }

    @Override
    public long getCurrentPosition() {
        long position = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void reset() {
        stop();
        mPrepared = false;
        mPosition = 0;
        mDuration = 0;
        mPath = null;
        mHeaders = null;
    }

    @Override
    public void updateHeader(Map<String, String> headers) {
        sHeaders.clear();
        sHeaders.putAll(headers);
    }

    @Override
    public void freeHeader() {
        sHeaders.clear();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * The listener is kept but never called, since no buffering or other info events come here,
     * while the library reports them during playback.
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
