/*
 * Shows a catch-up TV screen where a channel list, a row of week dates and a programme list choose
 * an earlier broadcast to play in an ExoPlayer view. On creation it registers listeners with
 * AppService and EpgManager and calls ActListener.onAct with the login state. For a logged-in user
 * that starts a channel and date scan, and onGetDataOver then posts message 35 to MainHandler,
 * which fills the adapters and loads programmes for the first channel and date. Programme loads
 * run as EpgManager tasks whose results come back through EpgListener on the UI thread. Clicking a
 * programme builds an HLS source bounded by that programme's start and end timestamps and prepares
 * the player; a second click on it goes full screen.
 */
package com.renbevia.playback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalAdapter;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgAdapter;
import com.vallarex.playback.EpgObj;
import com.vallarex.playback.WeekAdapter;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.BaseActivity;
import com.utils.AppMain;
import com.whaletv.three2one.R;

import app.core.AppService;
import app.live.guide.EpgManager;
import epg.callback.EpgCallback;
import app.widget.GroupItemDecoration;
import app.playback.CatchUpPlaylistParser;
import app.util.FocusHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import listener.ItemEventMarker;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

/*
视频回看界面
 */
public class PlaybackAct extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Log tag for this class's MLog output; loadEpg logs under its own separate tag instead.
     */
    public static final String TAG = "TV_BACK";

    /**
     * One bandwidth meter shared by every player that initPlayer builds and by the data source
     * factory made in onCreate, so its estimate survives a rebuilt player.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = DefaultBandwidthMeter.getSingletonInstance(AppMain.ctx());
    /**
     * Cookie store for the whole process, configured in the static block and installed as the
     * default CookieHandler in onCreate.
     */
    public static final CookieManager DEFAULT_COOKIE_MANAGER;
    public DefaultTrackSelector trackSelector;
    public EventLogger eventLogger;
    /**
     * Play-when-ready flag: true on creation, copied from the player in releaseResources and
     * applied in initPlayer, so a rebuilt player starts paused if the released one was paused.
     */
    public boolean shouldAutoPlay;
    public DataSource.Factory mediaDataSourceFactory;
    public ExoPlayer player;

    /**
     * Last Tracks instance seen by onTracksChanged, compared by reference; reset to null whenever
     * a new player is built.
     */
    public Tracks lastSeenTrackGroupArray;
    /**
     * Set by onPlayerError and cleared after each prepare in the programme click handler; while it
     * is set, every position jump updates the resume point.
     */
    public boolean inErrorState;
    public boolean isPlaying;
    /**
     * Resume point: -1 here and C.TIME_UNSET in resumePosition mean none. saveResumePosition fills
     * both, and while resumeWindow is not -1 the next prepare seeks there instead of using the
     * default start.
     */
    public int resumeWindow;
    public long resumePosition;

	/**
	 * Static so the static listener classes can post to it, as onGetDataOver does with 35;
	 * releaseResources detaches and nulls it.
	 */
	public static MainHandler myHandler = null;
    public ListView chalList = null;
    public ListView epgList = null;
    public ImageView videoShadow = null;
	public String link = null;
	public ActListener mOnExActListener = null;
	public TokenListener mOnTokenListener = null;
	public EpgListener mOnEpgListener = null;
    public ClickListener mOnClickListener = null;
    public KeyListener mOnKeyListener = null;
    public WeekItemListener mOnAdapterItemListener = null;
	public Dialog actDialog = null;
    public ProgressDialog pBar = null;

    public EpgManager playBackHelper = null;
	public AppService acter = null;
    public ProgressBar loading = null;
	public PlayerView videoPlayer = null;
	public RecyclerView weekRootV = null;
	public TextView tv_back_current_channel = null;
	public TextView tv_back_current_tv = null;
	public TextView tv_back_next_tv = null;
	public ChalAdapter chalAdapter = null;
	public EpgAdapter epgAdapter = null;
    public EpgAdapter.ViewHolder selHolder = null;
	public WeekAdapter weekAdapter = null;
	/**
	 * Index of the selected date; selOrder and selTitle are the text that message 33 writes into
	 * the current-channel label.
	 */
	public int selDateIndex = 0;
	public String selOrder = "";
	public String selTitle = "";
	/**
	 * Title of the row marked as playing, held without the suffix so that row can be restored when
	 * another programme is clicked.
	 */
	public String selText = null;
    /**
     * View deselected before each focus move in KeyListener and before each programme starts.
     */
    public View selView = null;
    /**
     * When true, the next programme click forgets selHolder instead of restoring that row, then
     * sets this back to false.
     */
    public boolean updateEpg = false;

    /**
     * True between fullScreenVideo and unfullScreenVideo; onKeyDown and onFocusChange behave
     * differently while it is set.
     */
    public boolean fullScreen = false;
    public int mPositionWhenPaused = -1;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onBackPressed() {
        // detachAll and releaseAll run before the default back handling finishes the activity;
        // ActListener also exits through here when the user is not logged in.
        detachAll();
        releaseAll();
        super.onBackPressed();
    }


    @Override
    public void releaseResources() {
        // Clearing the back-reference first makes handleMessage return early for anything still
        // delivered, and removeCallbacksAndMessages(null) drops every queued message and runnable.
        if (myHandler != null) {
            myHandler.activity = null;
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }

        // The helper's channel, date, programme and listener collections are cleared and nulled,
        // and both load flags are dropped, so no data from this screen stays reachable through it.
        if (playBackHelper != null) {
            if (playBackHelper.epgListeners != null) {
                playBackHelper.epgListeners.clear();
                playBackHelper.epgListeners = null;
            }
            if (playBackHelper.channels != null) {
                playBackHelper.channels.clear();
                playBackHelper.channels = null;
            }
            if (playBackHelper.dates != null) {
                playBackHelper.dates.clear();
                playBackHelper.dates = null;
            }
            if (playBackHelper.epgCache != null) {
                playBackHelper.epgCache.clear();
                playBackHelper.epgCache = null;
            }
            playBackHelper.channelsLoaded = null;
            playBackHelper.channelsLoading = null;
            playBackHelper = null;
        }

        // Each static listener keeps a plain back-reference; nulling it makes any later callback
        // stop at the listener's own null check.
        if (mOnExActListener != null) {
            mOnExActListener.activity = null;
            mOnExActListener = null;
        }

        if (mOnTokenListener != null) {
            mOnTokenListener.activity = null;
            mOnTokenListener = null;
        }

        if (mOnEpgListener != null) {
            mOnEpgListener.activity = null;
            mOnEpgListener = null;
        }

        // Play state and position are saved before release, so a later initPlayer and prepare can
        // restore them.
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            saveResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
        // With acter null, loadEpg does nothing.
        acter = null;
    }

    @Override
    public void unregisterListeners() {
        // Takes the listeners off the services; onStart adds them again.
        if (acter != null) {
            acter.delActListener(mOnExActListener);
            acter.delTokenListener(mOnTokenListener);
        }

        if (playBackHelper != null) {
            playBackHelper.delOnEpgListener(mOnEpgListener);
        }
    }


    /**
     * Built in onCreate with no Looper argument, so it uses the main thread's looper and its
     * messages run on the UI thread.
     */
    public static class MainHandler extends Handler {
        public PlaybackAct activity = null;
        public MainHandler(PlaybackAct _activity) {
            activity = _activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }
            // 35 means the channel and date data is ready, 33 hides the spinner and shows the
            // channel order and title, and 34 ends the process; other codes are ignored.
            switch (msg.what) {
                case 35:  //数据加载完成
                    // Login and data readiness are checked again here because 35 can arrive after
                    // a logout or after a reload has set channelsLoaded back to false.
                    if (UsrInfo.Ins().isLoginOk() && activity.playBackHelper.channelsLoaded.get()) {
                        if (activity.actDialog != null) {
                            activity.actDialog.dismiss();
                        }

                        // The start background and the loading frame give way to the video view.
                        activity.findViewById(R.id.bg_start).setVisibility(View.GONE);
                        activity.videoPlayer.setVisibility(View.VISIBLE);  //视频
                        activity.findViewById(R.id.load_frame).setVisibility(View.GONE);

                        final PlaybackAct act = activity;
                        //频道列表
                        act.chalAdapter.setDatas(act.playBackHelper.channels);
                        // Channel 0 becomes current before the posted selection, so the list opens
                        // on the first channel.
                        act.chalAdapter.setCurChalIndex(0);
                        // Posted so setSelection runs after the list has laid out its new data.
                        act.chalList.post(new Runnable() {
                            public void run() {
                                act.chalList.setSelection(act.chalAdapter.getSelChalIndex());//设置默认选中项
                            }
                        });

                        //一周日期列表
                        act.weekAdapter.setDatas(act.playBackHelper.dates);
                        // Posted so the selected date is highlighted after the RecyclerView has
                        // bound its items.
                        act.weekRootV.post(new Runnable() {
                            public void run() {
                                act.weekAdapter.selectCurDate(act.weekAdapter.getWeekSelIndex());
                            }
                        });

                        //节目列表
                        act.loadEpg(0);
                    }
                    break;
                case 33:
                    // Hides the spinner and writes the channel order and title, separated by three
                    // spaces, into the current-channel label.
                    activity.loading.setVisibility(View.GONE);
                    activity.tv_back_current_channel.setText(activity.selOrder + "   " + activity.selTitle);
                    break;
                case 34:  //退出应用
                    // System.exit ends the whole process, not only this screen.
                    exitApp(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Non-static, so it reads and writes the activity's player fields directly; initPlayer adds a
     * fresh one to each new player.
     */
    public class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // Ready marks playback as started and hides the spinner; buffering shows it again. Any
            // other state leaves the spinner as it is.
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                loading.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Only while inErrorState is set does a position jump overwrite the resume point;
            // normal playback leaves it unchanged.
            if (inErrorState) {
                saveResumePosition();
            }
        }

        @Override
        public void onPlayerError(PlaybackException playbackError) {
            ExoPlaybackException error = (ExoPlaybackException) playbackError;
            inErrorState = true;
            boolean isBehindLiveWindow = false;
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                Assertions.checkState(error.type == ExoPlaybackException.TYPE_SOURCE);
                // Walks the cause chain of a source error and stops at the first
                // BehindLiveWindowException. Example: for a chain of IOException then
                // BehindLiveWindowException, the flag is set on the second step.
                for (Throwable exception = (IOException) error.getCause(); exception != null; exception = exception.getCause()) {
                    if (exception instanceof BehindLiveWindowException) {
                        isBehindLiveWindow = true;
                        break;
                    }
                }
            }

            // On this error the resume point is cleared (window -1, position Long.MIN_VALUE + 1),
            // and the stream is prepared again from its default position.
            if (isBehindLiveWindow) {
                resumeWindow = -1;
                resumePosition = C.TIME_UNSET;
                initPlayer();
                player.seekToDefaultPosition();
                player.prepare();
            } else {
                // For any other error the failed window and position are kept, with negative
                // positions clamped to 0, and the next programme click seeks there.
                saveResumePosition();
            }
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(Tracks trackGroups) {
            // Reference comparison, so the lookup runs only for a new Tracks instance.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Copies session credentials from response headers into AppMain's static token and user id.
     */
    public static class TokenListener implements OnTokenListener {
        public PlaybackAct activity = null;

        public TokenListener(PlaybackAct _activity) {
            activity = _activity;
        }

        @Override
        public void onToken(Map<String, String> headers) {
            if (activity == null) {
                return;
            }
            // Nothing is stored while the token is expired or when the headers are null or empty.
            if (UsrInfo.Ins().tokenExpired()) {
                return;
            }
            int headerCount = headers == null ? 0 : headers.size();
            if (headerCount == 0) {
                return;
            }
            // Header names come from string resources, not literals.
            String token = headers.get(activity.getResources().getString(R.string.http_headers_usertoken));
            String usrID = headers.get(activity.getResources().getString(R.string.http_headers_userid));
            // Logs only whether a token exists, never the token itself.
            MLog.d(TAG, String.format("onToken hasToken=%b usrID=%s", !TextUtils.isEmpty(token), usrID));
            // Both values must be non-empty; headers carrying only one of them leave the stored
            // pair unchanged.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(usrID)) {
                AppMain.userToken = token;
                AppMain.userId = usrID;
            }
        }
    }

    /**
     * Receives programme lists from EpgManager and moves to the UI thread before touching views or
     * the adapter.
     */
    public static class EpgListener implements EpgCallback {
        public PlaybackAct activity = null;

        public EpgListener(PlaybackAct _activity) {
            activity = _activity;
        }

        @Override
        public void onEpgLoaded(final SparseArray<EpgObj> epgs) {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because release can null the reference
                    // between posting and running.
                    if (activity == null) {
                        return;
                    }
                    activity.loading.setVisibility(View.GONE);

                    activity.epgAdapter.setDatas(epgs);
                }
            });
        }
    }

    /**
     * Reacts to AppService login results and to the end of the data scan.
     */
    public static class ActListener extends OnSimpleActListener {
        public PlaybackAct activity = null;
        public ActListener(PlaybackAct _activity) {
            activity = _activity;
        }

        @Override
        public void onAct(final boolean loggedIn, final String info) {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    // Not logged in: the info text goes back to the caller under INFO_KEY with
                    // RESULT_OK, and the screen closes through onBackPressed, which also tears it
                    // down.
                    if (!loggedIn) {
                        Intent intent = new Intent();
                        intent.putExtra("INFO_KEY", info);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.onBackPressed();
                    }
                    else {
                        if (activity.playBackHelper != null) {
                            EpgManager helper = activity.playBackHelper;
                            if (helper != null) {
                                // channelsLoading keeps a second onAct from starting a second data
                                // load while one is pending. channelsLoaded is cleared first, so
                                // 35 is ignored until the new load has finished.
                                if (!helper.channelsLoading.get()) {
                                    helper.channelsLoaded.set(false);
                                    helper.channelsLoading.set(true);
                                    // The scan runs on AppService's executor; message 35 is sent
                                    // from onGetDataOver.
                                    AppService.getInstance().execute(new EpgManager.WeekScanTask(helper));
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onGetDataOver() {
            MLog.d(TAG, "onGetDataOver");
            if (activity == null) {
                return;
            }
            // Posts to the static handler, so the data-ready work runs on the UI thread in
            // MainHandler.
            Utils.sendMsg(myHandler, 35);
        }
    }

    /**
     * Attached to the channel list, programme list and player view; moves focus between them and
     * the week row.
     */
    public static class KeyListener implements View.OnKeyListener {
        public PlaybackAct activity = null;

        public KeyListener(PlaybackAct _activity) {
            activity = _activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (activity == null) {
                return false;
            }
            // Only key-down events act, so a short press moves focus once; key-up passes through.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right from the channel list: the list gives up focus, the week row takes it,
                    // and after layout the played date is unmarked and selected again.
                    if (v == activity.chalList) {
                         if (activity.selView != null) {
                             activity.selView.setSelected(false);
                         }
                        FocusHelper.setFocusEnabled(activity.chalList, false, false);
                        FocusHelper.setFocusEnabled(activity.weekRootV, true, true);
                        activity.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        if (activity.weekRootV != null) {
                            activity.weekRootV.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.weekAdapter != null) {
                                        activity.weekAdapter.unmarkCurDate();
                                        int curIndex = activity.weekAdapter.getWeekCurIndex();
                                        // Example: a channel change sets the played index to -1,
                                        // so curIndex -1 falls back to 0, the first date.
                                        if (curIndex < 0) {
                                            curIndex = 0;
                                        }
                                        activity.weekAdapter.selectCurDate(curIndex);
                                    }
                                }
                            });
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the programme list or player: the selected date is marked, the
                    // channel list takes focus, and its selected row is restored after layout.
                    if (v == activity.epgList || v == activity.videoPlayer) {
                        if (activity.chalList != null) {
                            if (activity.selView != null) {
                                activity.selView.setSelected(false);
                            }
                            activity.weekAdapter.markCurDate(activity.weekAdapter.getWeekSelIndex());
                            FocusHelper.setFocusEnabled(activity.chalList, true, true);
                            activity.chalList.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.chalList != null && activity.chalAdapter != null) {
                                        activity.chalList.setSelection(activity.chalAdapter.getSelChalIndex());//设置默认选中项
                                    }
                                }
                            });
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the windowed player: the week row takes focus, and inside the post
                    // it takes focus before its children and selects the chosen date.
                    if (v == activity.videoPlayer) {
                        if (activity.selView != null) {
                            activity.selView.setSelected(false);
                        }
                        FocusHelper.setFocusEnabled(activity.videoPlayer, false, false);
                        FocusHelper.setFocusEnabled(activity.weekRootV, true, false);
                        activity.weekRootV.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.weekAdapter != null) {
                                    activity.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                                    activity.weekAdapter.selectCurDate(activity.weekAdapter.getWeekSelIndex());
                                }
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (v == activity.epgList) {
                        // Up leaves the programme list only from its top row, index 0; from lower
                        // rows the list moves its own selection.
                        if (activity.epgAdapter.getSelEpgIndex() == 0) {
                            if (activity.selView != null) {
                                activity.selView.setSelected(false);
                            }
                            activity.weekAdapter.unmarkCurDate();
                            FocusHelper.setFocusEnabled(activity.weekRootV, true, true);
                            activity.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            if (activity.weekRootV != null) {
                                activity.weekRootV.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity.weekAdapter != null) {
                                            activity.weekAdapter.selectCurDate(activity.weekAdapter.getWeekSelIndex());
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Always false, so the view's own key handling still runs after these focus changes.
            return false;
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public PlaybackAct activity = null;

        public ClickListener(PlaybackAct _activity) {
            activity = _activity;
        }

        @Override
        public void onClick(View v) {
            if (activity == null) {
                return;
            }
            // A click on the player hides the focus shadow and goes full screen; clicks on any
            // other view are ignored.
            if (v == activity.videoPlayer) {
                if (activity.videoShadow != null) {
                    activity.videoShadow.setVisibility(View.GONE);
                    activity.fullScreenVideo();
                }
            }
        }
    }

    /**
     * Handed to WeekAdapter in onCreate; keeps the activity in act.
     */
    public static class WeekItemListener implements ItemEventMarker {
        public PlaybackAct act = null;

        public WeekItemListener(PlaybackAct _activity) {
            act = _activity;
        }
    }

    public static void exitApp(PlaybackAct activity) {
        System.exit(0);
    }

    /**
     * Returns true at the first network whose state is CONNECTED; false when the service is
     * missing, the array is null or empty, or none is connected. Each entry is printed to standard
     * output.
     */
    public static boolean isNetworkAvailable(Context context) {
        String info;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
        if (networkinfo != null) {
            for (int i = 0; i < networkinfo.length; i++) {
                info = "info--->>> " + networkinfo[i];
                System.out.println(info);
                if (NetworkInfo.State.CONNECTED == networkinfo[i].getState()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, which is why this
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // No resume point at start, so the first programme plays from its default position.
        shouldAutoPlay = true;
        resumeWindow = -1;
        resumePosition = C.TIME_UNSET;

        mediaDataSourceFactory = AppMain.buildDataSourceFactory(BANDWIDTH_METER);
        // Installed only when another handler is the default, so a second creation leaves the same
        // manager in place.
        if(CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.playback_main_act);

        View decorView = this.getWindow().getDecorView();
        decorView.setBackgroundResource(R.drawable.video_details_bg);

        FocusHelper.makeDir(this.getCacheDir());
        FocusHelper.makeDir(this.getFilesDir());

        // The handler exists before the listeners are registered, because onGetDataOver posts to
        // it.
        myHandler = new MainHandler(this);
        playBackHelper = new EpgManager();

        acter = AppService.getInstance();
        mOnExActListener = new ActListener(this);
        mOnTokenListener = new TokenListener(this);
        mOnEpgListener = new EpgListener(this);
        acter.addActListener(mOnExActListener);
        acter.addTokenListener(this, mOnTokenListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);

        mOnClickListener = new ClickListener(this);
        mOnKeyListener = new KeyListener(this);


        weekRootV = this.findViewById(R.id.week_root_v);//周列表
        loading = this.findViewById(R.id.loading); //加载视频数据中
        videoShadow = this.findViewById(R.id.video_shadow);
        videoShadow.setVisibility(View.GONE);

        videoPlayer = this.findViewById(R.id.tv_back_video);//电视图像
        videoPlayer.setOnKeyListener(mOnKeyListener);
        videoPlayer.setOnFocusChangeListener(this);
        videoPlayer.setOnClickListener(mOnClickListener);
        // No controller while windowed; fullScreenVideo turns it on.
        videoPlayer.setUseController(false);


        mOnAdapterItemListener = new WeekItemListener(this);
        weekRootV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        weekRootV.addItemDecoration(new GroupItemDecoration());
        weekAdapter = new WeekAdapter();
        weekRootV.setAdapter(weekAdapter);
        weekAdapter.setOnAdapterItemListener(mOnAdapterItemListener);


        tv_back_current_channel = this.findViewById(R.id.tv_back_current_channel);//当前频道
        tv_back_current_tv = this.findViewById(R.id.tv_back_current_tv);//当前节目
        tv_back_next_tv = this.findViewById(R.id.tv_back_next_tv);//下个节目

        chalList = this.findViewById(R.id.tv_back_list);

        // Click and selection on a channel row do the same thing: the current channel is ignored;
        // another one shows the spinner, becomes current, resets the week row to date 0 with no
        // played date (-1), and loads date 0. selHolder is dropped in both cases so no row from
        // the old list is restored later.
        chalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Chal chal = (Chal) chalAdapter.getItem(position);
                if (chal != null && chal != chalAdapter.getCurChal()) {
                    loading.setVisibility(View.VISIBLE);
                    chalAdapter.setCurChalIndex(position);
                    weekAdapter.unmarkCurDate();
                    weekAdapter.setWeekCurIndex(-1);
                    weekAdapter.setWeekSelIndex(0);
                    weekAdapter.markCurDate(0);
                    loadEpg(0);

                }
                selHolder = null;
            }
        });
        // D-pad selection triggers the same load as a click, so each step through the channels
        // reloads programmes.
        chalList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Chal chal = (Chal) chalAdapter.getItem(position);
                if (chal != null && chal != chalAdapter.getCurChal()) {
                    loading.setVisibility(View.VISIBLE);
                    chalAdapter.setCurChalIndex(position);
                    weekAdapter.unmarkCurDate();
                    weekAdapter.setWeekCurIndex(-1);
                    weekAdapter.setWeekSelIndex(0);
                    weekAdapter.markCurDate(0);
                    loadEpg(0);

                }
                selHolder = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        chalList.setOnKeyListener(mOnKeyListener);


        epgList = this.findViewById(R.id.tv_back_videos);//节目列表
        epgList.setOnKeyListener(mOnKeyListener);
        epgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpgObj epg = (EpgObj) epgAdapter.getItem(position);
                if (epg == null) {
                    return;
                }
                epgAdapter.setCurEpgIndex(position);
                // A click on the programme the adapter already reports as current switches to full
                // screen without rebuilding the source.
                if (epg.equals(epgAdapter.getCurEpg())) {
                    fullScreenVideo();
                    return;
                }
                loading.setVisibility(View.VISIBLE);
                epgAdapter.setCurEpg(epg);
                if (updateEpg) {
                    updateEpg = false;
                    selHolder = null;
                }
                // First marking: the clicked row gets the play icon and the suffix, and its plain
                // title is kept in selText.
                if (selHolder == null) {
                    selHolder = (EpgAdapter.ViewHolder) view.getTag();
                    selText = (String) selHolder.title.getText();
                    selHolder.title.setText(selText + "(再次点击全屏)");
                    selHolder.iv.setImageResource(R.drawable.onplay);
                }
                else {
                    MLog.d(TAG, "selText " + selText);
                    // The previously marked row gets back the catch-up icon before the clicked row
                    // is marked the same way as above.
                    selHolder.iv.setImageResource(R.drawable.huikan);
                    // A row recycled for another programme keeps the title that it was bound with.
                    if ((selText + "(再次点击全屏)").equals(selHolder.title.getText().toString())) {
                        selHolder.title.setText(selText);
                    }

                    selHolder = (EpgAdapter.ViewHolder) view.getTag();
                    selHolder.iv.setImageResource(R.drawable.onplay);
                    selText = (String) selHolder.title.getText();

                    MLog.d(TAG, "selText " + selText);
                    selHolder.title.setText(selText + "(再次点击全屏)");
                }
                // The label shows the name of the channel being browsed, which the next line makes
                // current.
                tv_back_current_channel.setText(chalAdapter.getSelChal().getName());

                if (selView != null) {
                    selView.setSelected(false);
                }
                // The browsed channel and date become the played ones: the week row's played index
                // is set to the selected date and marked.
                chalAdapter.setCurChalIndex(chalAdapter.getSelChalIndex());
                weekAdapter.unmarkCurDate();
                weekAdapter.setWeekCurIndex(weekAdapter.getWeekSelIndex());
                weekAdapter.markCurDate(weekAdapter.getWeekCurIndex());

                Chal chal = chalAdapter.getCurChal();
                String playBegin = epg.getPlayTimestamp(); // 回看开始的时间戳
                String playEnd = epg.getEndTimestamp(); // 回看结束的时间戳
                String url = chal.getUrl();
                // A relative channel URL is prefixed with the current data host. Example:
                // "/ch/1.m3u8" becomes that host followed by "/ch/1.m3u8"; a URL starting with
                // http, https included, is used as is.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
                }
                MLog.d(TAG, String.format("playEpg url=%s", url));
                Uri uri;
                uri = Uri.parse(url);
                DefaultHlsDataSourceFactory dataSourceFactory = new DefaultHlsDataSourceFactory(mediaDataSourceFactory);
                HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
                DefaultCompositeSequenceableLoaderFactory loaderFactory = new DefaultCompositeSequenceableLoaderFactory();
                // the playlist parser carries the playback time range
                CatchUpPlaylistParser playlistParser = new CatchUpPlaylistParser();
                playlistParser.playBegin = playBegin;
                playlistParser.playEnd = playEnd;
                // DefaultLoadErrorHandlingPolicy(3) sets the minimum loadable retry count to 3;
                // with chunkless preparation off, preparation loads media chunks to learn the
                // stream's formats.
                HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory)
                        .setCompositeSequenceableLoaderFactory(loaderFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
                        .setPlaylistParserFactory(playlistParser).setAllowChunklessPreparation(false).createMediaSource(MediaItem.fromUri(uri));
                // With a resume point the player seeks first and prepare keeps that position.
                // Example: an error at window 0, 90000 ms leaves that point saved, so the next
                // programme is prepared from 90000 ms and not from its start.
                boolean haveResumePosition = resumeWindow != -1;
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
                player.prepare(videoSource, !haveResumePosition, false);
                // Cleared after prepare, so later position jumps no longer overwrite the resume
                // point.
                inErrorState = false;

                EpgObj curEpg = epgAdapter.getCurEpg();
                EpgObj nextEpg = epgAdapter.next();
                // Each label changes only when its programme is non-null, so a missing next
                // programme leaves the old text.
                if (curEpg != null) {
                    tv_back_current_tv.setText(curEpg.getTitle());
                }
                if (nextEpg != null) {
                    tv_back_next_tv.setText(nextEpg.getTitle());
                }

            }

        });
        epgList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected index is what DPAD_UP tests to decide whether focus leaves the
                // list.
                epgAdapter.setSelEpgIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only a toast: the screen still builds and the data load still starts.
        if (!isNetworkAvailable(AppMain.ctx())) {
            Toast toast = Toast.makeText(this,R.string.netbad,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
        chalAdapter = new ChalAdapter();
        epgAdapter = new EpgAdapter();
        // Both adapters exist before onAct runs, because the data-ready message fills them.
        epgAdapter.attachChalAdapter(chalAdapter);

        epgList.setAdapter(epgAdapter);
        chalList.setAdapter(chalAdapter);

        final boolean isLoginOk = UsrInfo.Ins().isLoginOk();
        // Called directly with the current login state, so creation itself starts the data scan or
        // closes the screen.
        mOnExActListener.onAct(isLoginOk, "");
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        MLog.d(TAG, String.format("onFocusChange %s hasFocus %b", view, gainFocus));
        // In full screen, focus changes leave the shadow alone.
        if (fullScreen) {

        }
        else {
            if (view == videoPlayer) {
                videoShadow.setVisibility(gainFocus ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The player fills its parent with no margins, both lists stop taking focus, and the player
     * takes focus while its children, such as the controller, can take it after the player.
     */
    public void fullScreenVideo() {
        videoPlayer.setUseController(true);
        fullScreen = true;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(0, 0, 0, 0);
        videoPlayer.setLayoutParams(params);

        FocusHelper.setFocusEnabled(chalList, false, false);
        FocusHelper.setFocusEnabled(epgList, false, false);

        videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        FocusHelper.setFocusEnabled(videoPlayer, true, true);
    }

    /**
     * Restores the windowed size and margins from dimension resources; FOCUS_BLOCK_DESCENDANTS
     * keeps controller buttons from taking focus, and focus is re-enabled on the player after
     * layout.
     */
    private void unfullScreenVideo() {
        fullScreen = false;
        videoPlayer.setUseController(false);
        videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        params.height = (int) AppMain.res().getDimension(R.dimen.playback_play_view_h);
        params.width = (int) AppMain.res().getDimension(R.dimen.playback_play_view_w);
        params.setMargins(
            (int) AppMain.res().getDimension(R.dimen.playback_play_view_marginLeft),
            (int) AppMain.res().getDimension(R.dimen.playback_play_view_marginTop),
            0, 0);
        videoPlayer.setLayoutParams(params);
        videoPlayer.post(new Runnable() {
            @Override
            public void run() {
                FocusHelper.setFocusEnabled(videoPlayer, true, true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen no key reaches super.onKeyDown; Back only leaves full screen.
        if (fullScreen) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                unfullScreenVideo();
            }
            return false;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mPositionWhenPaused >= 0) {
            mPositionWhenPaused = -1;
        }
        // Together with onStart, this creates the player exactly once for any value of SDK_INT: here
        // when it is 23 or less, in onStart when it is greater. Here it also recreates a player
        // that has been released.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the listeners again, matching their removal in unregisterListeners.
        acter.addActListener(mOnExActListener);
        acter.addTokenListener(this, mOnTokenListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);
        if (Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    /**
     * index picks the date from the week row; nothing happens when an adapter is missing, the date
     * is missing or acter is null. The channel id is null when no channel is selected.
     */
    public final void loadEpg(int index) {
        if (chalAdapter != null && weekAdapter != null) {
            Chal selChal = chalAdapter.getSelChal();
            ChalDate selDate = weekAdapter.getSelDate(index);
            if (selDate != null && acter != null) {
                String channelId = selChal == null ? null : selChal.getChannelId();
                String date = selDate.getDate();
                MLog.d("b", "updateEpg " + channelId + " " + date);
                // The task is built as an inner class of playBackHelper and runs on AppService's
                // executor; its result reaches EpgListener.
                AppService.getInstance().execute(playBackHelper.new EpgLoadTask(playBackHelper, channelId, date));
            }
        }
    }

    /**
     * The date at index in the week row was chosen: its programmes load for the selected channel.
     */
    public void selectWeek(int index) {
        loading.setVisibility(View.VISIBLE);
        loadEpg(index);
    }

    public void preparePlayback() {
    }

    /**
     * Builds only when no player exists, so repeated calls from onStart, onResume or onPlayerError
     * keep the current one.
     */
    public final void initPlayer() {
        if(player == null) {

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);

            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger();
            int extensionRendererMode = AppMain.useExtensionRenderers()
                    ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(/* context= */ this)
                    .setExtensionRendererMode(extensionRendererMode);

            player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                    .setLoadControl(new DefaultLoadControl()).setBandwidthMeter(BANDWIDTH_METER).build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(eventLogger);
            // Applies the play state saved in releaseResources.
            player.setPlayWhenReady(shouldAutoPlay);
            videoPlayer.setPlayer(player);
        }
    }

    /**
     * Needs a non-null player; negative positions clamp to 0, so -500 is stored as 0.
     */
    public final void saveResumePosition() {
        resumeWindow = player.getCurrentMediaItemIndex();
        resumePosition = Math.max(0, player.getCurrentPosition());
    }
}
