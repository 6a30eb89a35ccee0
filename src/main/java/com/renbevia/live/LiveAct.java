/*
 * Runs a full-screen live channel player: when login succeeds it loads channels into a
 * ChannelState through the shared AppService, then plays the chosen channel in binding.videoView.
 * Player callbacks, service callbacks, key presses, touch gestures and the list popups do little
 * work themselves; they post numbered messages to MessageHandler, which updates the shared flags
 * listhide, bottomhide, centerhide and isPlaying and the ChannelState indexes. Three popups sit
 * over the video: a side list of kinds and their channels, a bottom bar for the current channel,
 * and a centre spinner with a speed readout. Channel playback goes through message 9, which takes
 * liveChalIndex in the default kind, saves that channel and passes its URL to startPlay. The
 * nested listeners hold a back reference to the activity and return early once it is null.
 */
package com.renbevia.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vallarex.live.Chal;
import com.vallarex.live.ChalAdapter;
import com.vallarex.live.Kind;
import com.vallarex.live.KindAdapter;
import com.vallarex.live.ViewHolder;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.renbevia.BaseActivity;
import com.utils.AppMain;
import com.whaletv.three2one.R;
import com.widget.media.LiveIjkVideoView;

import app.core.AppService;
import app.live.guide.ChannelState;
import app.util.FocusHelper;
import app.ui.databinding.BottomLayoutBinding;
import app.ui.databinding.CenterLoadLayoutBinding;
import app.ui.databinding.ListLayoutBinding;
import app.ui.databinding.LoginLayoutBinding;
import app.ui.databinding.MyAnimBinding;
import app.ui.listener.ListDismissListener;
import app.ui.listener.StubInflateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements both gesture listener interfaces itself, so mDetector, fed from onTouchEvent, calls
 * back into this activity; of those callbacks only onFling and onSingleTapConfirmed act, and the
 * rest do nothing or return false.
 */
public class LiveAct extends BaseActivity implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener  {

    /**手势检测*/
    public GestureDetectorCompat mDetector;
    /**最小滑动*/
    public int verticalMinDistance = 50;
    /**最小移动速度*/
    public int minVelocity = 10;

    public static final String TAG = "LiveAct/Main";
    /**
     * Shared service from AppService.getInstance; registerListeners adds this activity's act,
     * speed and token listeners to it, execExStop removes them, and startPlay uses it to submit
     * playlist fetches.
     */
    public AppService acter;
    /**
     * Callbacks and key handlers change the UI by posting numbered messages here; it is built in
     * onCreate with the no-argument Handler constructor, so messages run on the thread that
     * created the activity.
     */
    public MessageHandler mHandler;

    /**
     * Popups drawn over the video, created once in onCreate and reused; listhide, bottomhide and
     * centerhide track whether each is showing.
     */
    public PopupWindow bottomWindow;
    public PopupWindow listWindow;
    public PopupWindow centerWindow;
    public PopupWindow scrollTextWindow;//滚动公告PopupWindow

    public ListLayoutBinding listLayoutBinding;// 频道列表布局dataBinding
    /**
     * Main layout binding; binding.videoView is the single player used by every play, stop and
     * decoder change in this class.
     */
    public MyAnimBinding binding;
    public LoginLayoutBinding loginLayoutBinding;
    /**
     * Root of the inflated login stub; message 13 makes it invisible once channels are loaded and
     * loginVs reports it is inflated.
     */
    public ViewDataBinding loginBind;
    public BottomLayoutBinding bottomLayoutBinding;
    public CenterLoadLayoutBinding centerLoadLayoutBinding;

    /**
     * Listener instances kept so execExStop can remove the same objects from acter and
     * execExDestroy can clear their back references.
     */
    public ActListener mOnActListener;
    public TokenListener mOnTokenListener;
    public SpeedListener mOnSpeedListener;
    public CompletionListener mOnCompletionListener;
    public ErrorListener mOnErrorListener;
    public PreparedListener mOnPreparedListener;
    public InfoListener mOnInfoListener;

    /**
     * Holds the channel data and every list and play index: defaultKindIndex is the kind being
     * played, selectedKindIndex the kind highlighted in the list, liveChalIndex the play position
     * in the default kind, defaultChalIndex the highlighted channel, and chalIndexHint the channel
     * count used for wrapping.
     */
    public ChannelState liveHelper;
    public UsrInfo usrInfo;
    /**
     * Each flag is true while its popup is not showing; all start true because onCreate shows no
     * popup.
     */
    public boolean listhide = true;
    public boolean bottomhide = true;
    /**
     * showCenter returns when this is already false, so a second buffering start does not show the
     * spinner or start the speed check again.
     */
    public  boolean centerhide = true;

    //显示所有频道后，频道的适配器
    public ChalAdapter chalAdapter;

    public AlertDialog dialog;
    /**数字键输入的频道号*/
    public StringBuilder keyBuilder = new StringBuilder();
    /**首次按数字键时，延时按输入的频道号切台*/
    public boolean firstPressNumKey = true;

    /**
     * Frame animation read from the spinner image in onCreate; showCenter starts it and
     * hideCenterView stops it.
     */
    public AnimationDrawable centerAnim;

    /**
     * Cleared by message 9 when a new play starts; set by PreparedListener, the buffering-end info
     * event and message 11. Message 15 shows the spinner and bar again when the list closes while
     * it is still false.
     */
    public boolean isPlaying;
    public AudioManager audioManager;

    /**等待生成Token时，开始播放*/
    public boolean waitTokenPlay;
    public boolean loadList;

    /**
     * Only FavTask uses this lock, taking the write side so favourite edits run one after another.
     */
    public ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();


    /**
     * Tears down what onCreate built: releases the player's header data, cancels a running channel
     * load, empties and drops the kind and channel collections, and clears the back references of
     * the act, speed and token listeners and of the handler, so later callbacks from the
     * long-lived service hit their null checks and return.
     */
    @Override
    public void execExDestroy() {
        MLog.d(TAG, "execExDestroy");

        // The video view may not have created a player yet, so mediaPlayer can be null here.
        IMediaPlayer mp = binding.videoView.mediaPlayer;
        if (mp != null) {
            mp.freeHeader();
        }

        if (liveHelper != null) {
            liveHelper.cancelLoad();
            if (liveHelper.chalsByKind != null) {
                liveHelper.chalsByKind.clear();
                liveHelper.chalsByKind = null;
            }
            if (liveHelper.kinds != null) {
                liveHelper.kinds.clear();
                liveHelper.kinds = null;
            }
            liveHelper.loaded = null;
            liveHelper.currentChal = null;
            liveHelper = null;
        }

        if (mOnActListener != null) {
            mOnActListener.liveAct = null;
            mOnActListener = null;
        }
        if (mOnSpeedListener != null) {
            mOnSpeedListener.liveAct = null;
            mOnSpeedListener = null;
        }
        if (mOnTokenListener != null) {
            mOnTokenListener.liveAct = null;
            mOnTokenListener = null;
        }
        // Queued messages are removed before the handler's back reference is cleared, so no
        // pending auto-hide or retry runs against the cleared reference.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.liveAct = null;
            mHandler = null;
        }
        acter = null;
        centerWindow = null;
    }

    /**
     * Undoes the running state without destroying it: service listeners are removed, the speed
     * check stops, every pending message is dropped, the spinner and list close and playback
     * stops. onStart registers the listeners again, and onResume replays the channel once login
     * and loading are done.
     */
    @Override
    public void execExStop() {
        MLog.d(TAG, "execExStop");
        acter.delActListener(mOnActListener);
        acter.delTokenListener(mOnTokenListener);
        acter.delSpeedListener(mOnSpeedListener);
        acter.stopSpeedCheck();
        // Dropping all messages cancels delayed list and bar hides, retry replays and a pending
        // number-key switch in one call.
        mHandler.removeCallbacksAndMessages(null);
        hideCenterView();
        // The flag is set by hand because this dismiss does not go through message 15, which
        // normally clears it.
        listhide = true;
        mHandler.removeMessages(15);
        listWindow.dismiss();
        binding.videoView.stopPlayback();
    }

    /**
     * 按dec_index切换硬解/软解设置，0为硬解
     */
    public void changeDec() {
        // Any stored value other than 0 or 1 is rewritten as 0 and saved, so hardware decoding is
        // the fallback.
        int idx = AppAdapter.getInstance(AppMain.ctx()).getInt("dec_index");
        if (idx != 0 && idx != 1) {
            AppAdapter.getInstance(AppMain.ctx()).saveInt("dec_index", 0);
            idx = 0;
        }
        LiveIjkVideoView videoView = binding.videoView;
        // One flag drives all four player preferences: index 0 sets each to true and index 1 sets
        // each to false. Callers in this class follow changeDec with message 9, so the next stream
        // opens with the new settings.
        boolean hw = idx == 0;
        String key = AppMain.res().getString(R.string.pref_key_media_codec_handle_resolution_change);
        videoView.settings.prefs.edit().putBoolean(key, hw).apply();
        key = AppMain.res().getString(R.string.pref_key_using_media_codec);
        videoView.settings.prefs.edit().putBoolean(key, hw).apply();
        key = AppMain.res().getString(R.string.pref_key_using_media_codec_auto_rotate);
        videoView.settings.prefs.edit().putBoolean(key, hw).apply();
        key = AppMain.res().getString(R.string.pref_key_using_mediadatasource);
        videoView.settings.prefs.edit().putBoolean(key, hw).apply();
    }

    /**显示中间转圈提示*/
    public static void showCenter(LiveAct activity) {
        MLog.d(TAG, "showCenter");
        // No spinner while the channel list is open, and a call while the spinner already shows
        // returns here, so the window and speed check are started once per showing.
        if (!activity.listhide || !activity.centerhide) {
            return;
        }
        // The speed check runs while either the spinner or the bottom bar is visible;
        // hideCenterView and message 16 each stop it only when the other one is hidden too.
        activity.acter.startSpeedCheck();
        if (!activity.centerAnim.isRunning()) {
            activity.centerAnim.start();
        }
        if (activity.centerhide) {
            activity.centerWindow.showAtLocation(activity.binding.getRoot(), Gravity.CENTER,
                    0, 0);
        }
        activity.centerhide = false;
    }

    /**
     * Stops the spinner animation and dismisses the spinner if shown; the speed check is left
     * running when the bottom bar is still up, because the bar has its own speed readout.
     */
    public final void hideCenterView() {
        if (bottomhide) {
            acter.stopSpeedCheck();
        }
        if (centerAnim.isRunning()) {
            centerAnim.stop();
        }
        if (!centerhide) {
            centerWindow.dismiss();
        }
        centerhide = true;
    }

    /**
     * Static form used by MessageHandler for message 17.
     */
    public static void hideCenter(LiveAct activity) {
        activity.hideCenterView();
    }

    /**
     * 播放出错时切换数据站点，并延时重试
     */
    public static class ErrorListener implements IMediaPlayer.OnErrorListener {
        public LiveAct liveAct;

        public ErrorListener(LiveAct liveAct) {
            this.liveAct = liveAct;
        }

        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
            if (liveAct == null) {
                return false;
            }
            // The data host moves on before the retry, so a relative channel URL resolves against
            // the next host when message 9 replays it.
            HostUtil.Ins().switchNextDataHost();
            // Message 9 replays the current channel after NETWORK_RETRY_TIMEOUT; an info event or
            // a prepared callback arriving first removes it, so a stream that recovers is not
            // restarted.
            Utils.sendMsg(liveAct.mHandler, 9, VAL.NETWORK_RETRY_TIMEOUT);
            return false;
        }
    }

    /**
     * Turns buffering events into spinner messages: a buffering start shows the spinner, and a
     * buffering end marks the stream as playing and hides it.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public LiveAct liveAct;

        public InfoListener(LiveAct liveAct) {
            this.liveAct = liveAct;
        }

        @Override
        public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
            if(liveAct == null){
                return false;
            }
            // Every info event, whatever its code, cancels a pending message 9.
            Utils.removeMsg(liveAct.mHandler, 9);
            int showORDis = -1;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START://701
                    showORDis = 19;//缓冲开始，显示转圈提示
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END://702
                    liveAct.isPlaying = true;
                    showORDis = 17;
                    break;
            }
            if(showORDis != -1){
                // Pending show and hide messages are both removed before the new one is sent, so
                // only the latest buffering state reaches the handler; a start followed quickly by
                // an end leaves just message 17.
                Utils.removeMsg(liveAct.mHandler, 17);
                Utils.removeMsg(liveAct.mHandler, 19);
                Utils.sendMsg(liveAct.mHandler, showORDis);
            }
            return false;
        }
    }

    public static class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public LiveAct liveAct;

        public PreparedListener(LiveAct liveAct) {
            this.liveAct = liveAct;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if(liveAct == null){
                return;
            }
            liveAct.isPlaying = true;
            // A prepared stream clears both pending retries, the delayed replay and the host
            // switch; message 11 then hides the bar after 3 seconds, and message 17 hides the
            // spinner.
            Utils.removeMsg(liveAct.mHandler, 9);
            Utils.removeMsg(liveAct.mHandler, 10);
            Utils.sendMsg(liveAct.mHandler, 11);

            Utils.sendMsg(liveAct.mHandler, 17);
        }
    }

    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public LiveAct liveAct;

        public CompletionListener(LiveAct liveAct) {
            this.liveAct = liveAct;
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            MLog.d(TAG, "onCompletion");
            if (liveAct != null) {
                // A stream that ends is played again through message 9.
                Utils.sendMsg(liveAct.mHandler, 9);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the base class stop and destroy steps before the default back handling; message 37
        // also comes here after setting an error result.
        execStop();
        execDestroy();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        // Keeps the display from sleeping for as long as this window is shown during playback.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The handler is created before the listeners and video callbacks below, since every one
        // of them posts to it.
        mHandler = new MessageHandler(this);
        acter = AppService.getInstance();
        usrInfo = UsrInfo.Ins();
        mOnActListener = new ActListener(this);
        mOnTokenListener = new TokenListener(this);
        mOnSpeedListener = new SpeedListener(this);
        // Each activity gets a fresh ChannelState; onAct fills it on a successful login by
        // submitting a ChannelListTask.
        liveHelper = new ChannelState();
        LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());
        // 初始化主布局
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        binding = DataBindingUtil.setContentView(this, R.layout.my_anim, component);
        binding.loginVs.setOnInflateListener(new StubInflateListener(this));
        // The login stub is inflated at once; message 13 hides its root after loading, once
        // loginVs reports it is inflated.
        binding.loginVs.getViewStub().inflate();
        // 初始化频道列表布局
        listLayoutBinding = DataBindingUtil.inflate(inflater,
                R.layout.list_layout,null,false);
        //初始化转圈布局
        centerLoadLayoutBinding = DataBindingUtil.inflate(inflater,
                R.layout.center_load_layout, null,false);
        //初始化底部布局
        bottomLayoutBinding = DataBindingUtil.inflate(inflater,
                R.layout.bottom_layout,null,false);
        // Popup contents are inflated without a parent because each becomes the root of its own
        // PopupWindow.
        loginLayoutBinding = DataBindingUtil.inflate(inflater,
                R.layout.login_layout,null,false);
        listWindow = new PopupWindow(listLayoutBinding.getRoot(), WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT);
        // The list popup takes focus so key presses reach kindLv and chalLv while it is open; its
        // empty background drawable lets the window react to outside touches and back presses on
        // older platforms.
        listWindow.setFocusable(true);
        listWindow.setTouchable(true);
        listWindow.setOutsideTouchable(false);
        listWindow.setBackgroundDrawable(new BitmapDrawable());
        listWindow.setOnDismissListener(new ListDismissListener(this));

        centerWindow = new PopupWindow(centerLoadLayoutBinding.getRoot(), WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // The spinner and bottom bar are left unfocusable, so key presses keep reaching this
        // activity's onKeyDown while they show.
        centerWindow.setTouchable(true);
        centerWindow.setOutsideTouchable(false);

        bottomWindow = new PopupWindow(bottomLayoutBinding.getRoot(),WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        bottomWindow.setTouchable(true);
        bottomWindow.setOutsideTouchable(false);

        // The four player callbacks are also kept in fields; each reaches the activity only
        // through mHandler messages.
        binding.videoView.setOnPreparedListener(mOnPreparedListener = new PreparedListener(this));
        binding.videoView.setOnErrorListener(mOnErrorListener = new ErrorListener(this));
        binding.videoView.setOnInfoListener(mOnInfoListener = new InfoListener(this));
        binding.videoView.setOnCompletionListener(mOnCompletionListener = new CompletionListener(this));
        // The detector receives touches from onTouchEvent and calls this activity back for flings
        // and single taps.
        mDetector = new GestureDetectorCompat(this, this);
        mDetector.setOnDoubleTapListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        centerLoadLayoutBinding.loadImg.setImageResource(R.drawable.load_img_rotate_flower);
        // The drawable is read back after setImageResource so centerAnim is the exact animation
        // shown in loadImg; the cast needs load_img_rotate_flower to be an animation-list.
        centerAnim = (AnimationDrawable) centerLoadLayoutBinding.loadImg.getDrawable();

        // 频道分组列表
        listLayoutBinding.kindLv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only selections made while kindLv has focus change the channel column, so
                // selections made from code while the channel column holds focus leave it alone.
                if (listLayoutBinding.kindLv.isFocused()) {
                    ChannelState channelState = liveHelper;
                    if (channelState != null) {
                        // Moving to another kind resets the highlighted channel to 0 and rebuilds
                        // chalLv with that kind's channels; reselecting the same kind only posts
                        // the hide timer again.
                        if (position != channelState.selectedKindIndex) {
                            channelState.selectedKindIndex = position;
                            channelState.defaultChalIndex = 0;
                            Kind kind;
                            // With no kinds loaded there is no Kind to show, and the listener
                            // returns without posting the hide timer.
                            if (channelState.kinds != null && channelState.kindCount > 0) {
                                kind = channelState.kinds.get(position);
                            } else {
                                kind = null;
                            }
                            if (kind == null) {
                                return;
                            }
                            String kindName = kind.getName();
                            List<Chal> chals = liveHelper.getChalsOfKind(kindName);
                            liveHelper.shownChalCount = chals.size();
                            chalAdapter = new ChalAdapter(chals);
                            if (!TextUtils.isEmpty(kindName)) {
                                // In the decoder kind the marked row is the current mode:
                                // dec_index 0 marks the hardware label and any other value the
                                // software label. In every other kind it is the playing channel's
                                // name.
                                String curName = kindName.equals(AppMain.res().getString(R.string.decoder))
                                        ? AppAdapter.getInstance(AppMain.ctx()).getInt("dec_index") == 0
                                        ? AppMain.res().getString(R.string.hw_dec)
                                        : AppMain.res().getString(R.string.sf_dec) : liveHelper.getCurrentChalName();
                                chalAdapter.setCurName(curName);
                            }
                            listLayoutBinding.chalLv.setAdapter(chalAdapter);
                        }
                        // Message 15 closes the list; each navigation event posts it 10 seconds
                        // out as the list's auto-hide timer.
                        Utils.sendMsg(mHandler, 15, 10000L);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        listLayoutBinding.kindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The kind name comes from the clicked row's ViewHolder text, trimmed, not from
                // the data list.
                String kindName = ((ViewHolder) view.getTag()).firstTextV.getText().toString().trim();
                // Clicking the pay kind closes the list at once with no delay; any other kind
                // fills chalLv with its channels.
                if (!TextUtils.isEmpty(kindName) && kindName.equals(AppMain.res().getString(R.string.pay_kind))) {
                    Utils.sendMsg(mHandler, 15, 0L);
                } else {
                    if (position != liveHelper.selectedKindIndex) {
                        liveHelper.selectedKindIndex = position;
                    }
                    String selKindName = liveHelper.getSelectedKindName();
                    List<Chal> chals = liveHelper.getChalsOfKind(selKindName);
                    liveHelper.shownChalCount = chals.size();
                    listLayoutBinding.chalLv.setAdapter(new ChalAdapter(chals));
                    Utils.sendMsg(mHandler, 15, 10000L);
                }
            }
        });
        listLayoutBinding.kindLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling posts the hide timer only after channels are loaded.
                if (!liveHelper.isLoaded()) {
                    return;
                }
                Utils.sendMsg(mHandler, 15, 10000L);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!liveHelper.isLoaded()) {
                    return;
                }
                Utils.sendMsg(mHandler, 15, 10000L);
            }
        });
        listLayoutBinding.kindLv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only key-down events act; returning false in every case leaves the key to the
                // list's own navigation.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                Utils.sendMsg(mHandler, 15, 10000L);
                // Right moves focus to the channel column only when it has rows, swapping the
                // selectors so the focus highlight follows the active column.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && listLayoutBinding.chalLv.getChildCount() > 0) {
                    listLayoutBinding.kindLv.setSelector(R.drawable.bg_live_epg_selected);
                    listLayoutBinding.chalLv.setSelector(R.drawable.ic_live_focus);
                    listLayoutBinding.chalLv.requestFocus();
                    // The selection is posted so it applies after chalLv has taken focus.
                    listLayoutBinding.chalLv.post(new Runnable() {
                        @Override
                        public void run() {
                            // 正在播放的分组则选中播放频道，否则选中上次选中位置
                            if (liveHelper.selectedKindIndex == liveHelper.defaultKindIndex) {
                                listLayoutBinding.chalLv.setSelection(liveHelper.liveChalIndex);
                            } else {
                                listLayoutBinding.chalLv.setSelection(liveHelper.defaultChalIndex);
                            }
                        }
                    });
                }
                return false;
            }
        });

        // 频道列表
        listLayoutBinding.chalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The decoder kind lists rows whose names contain the hardware or software label;
                // those take the else branch, and every other row is a channel to play.
                String chalName = ((ViewHolder) view.getTag()).firstTextV.getText().toString().trim();
                if (chalAdapter != null) {
                    chalAdapter.setCurName(chalName);
                }
                boolean isHwDec = chalName.contains(AppMain.res().getString(R.string.hw_dec));
                if (!isHwDec && !chalName.contains(AppMain.res().getString(R.string.sf_dec))) {
                    // Message 9 plays from the default kind, and defaultKindIndex is set to the
                    // selected kind below before that message runs, so the clicked position
                    // indexes this list and its size becomes the wrap bound.
                    List<Chal> chals = liveHelper.getChalsOfKind(liveHelper.getSelectedKindName());
                    liveHelper.chalIndexHint = chals.size();
                    // Converts the playing channel's index in this list into a child index among
                    // the visible rows; it is negative when that channel is missing from this list
                    // or scrolled above the first visible row, and then no old marker is hidden.
                    int playingPos = chals.indexOf(liveHelper.currentChal.get())
                            - listLayoutBinding.chalLv.getFirstVisiblePosition();
                    liveHelper.liveChalIndex = position;
                    // Only a different channel is restarted: the old row's play marker is hidden,
                    // the clicked row's marker shown, and message 9 posted. Clicking the channel
                    // already playing just closes the list.
                    if (!chals.get(position).getName().equals(liveHelper.getCurrentChalName())) {
                        if (playingPos >= 0) {
                            RelativeLayout childAt = (RelativeLayout) listLayoutBinding.chalLv.getChildAt(playingPos);
                            if (childAt != null) {
                                ((ViewGroup) childAt.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
                            }
                        }
                        ((ViewHolder) view.getTag()).firstImgV.setVisibility(View.VISIBLE);
                        Utils.sendMsg(mHandler, 9, 0L);
                    }
                    // The played kind is saved under CUR-KIND only when it changes.
                    if (liveHelper.selectedKindIndex != liveHelper.defaultKindIndex) {
                        liveHelper.defaultKindIndex = liveHelper.selectedKindIndex;
                        AppAdapter.getInstance(AppMain.ctx()).saveStr("CUR-KIND", liveHelper.getDefaultKindName());
                    }
                } else {
                    // 解码方式选项
                    showToast(String.format(AppMain.res().getString(R.string.change_dec), chalName));
                    int decIndex = AppAdapter.getInstance(AppMain.ctx()).getInt("dec_index");
                    // Rows of the decoder kind map straight to dec_index values, so position 0
                    // selects hardware and 1 software, and the stored index is also used as the
                    // old row's child index.
                    if (decIndex != position) {
                        RelativeLayout childAt = (RelativeLayout) listLayoutBinding.chalLv.getChildAt(decIndex);
                        if (childAt != null) {
                            ((ViewGroup) childAt.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
                        }
                        ((ViewHolder) view.getTag()).firstImgV.setVisibility(View.VISIBLE);
                        AppAdapter.getInstance(AppMain.ctx()).saveInt("dec_index", position);
                        // changeDec writes the player preferences before message 9 restarts the
                        // stream with them.
                        changeDec();
                        Utils.sendMsg(mHandler, 9);
                    }
                    MLog.d(TAG, "decIndex = " + decIndex);
                }
                // Every click, whether on a channel or a decoder row, closes the list immediately.
                Utils.sendMsg(mHandler, 15);
            }
        });
        listLayoutBinding.chalLv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As in kindLv, only focused selections count; the stored position is restored
                // when focus returns from the kind column to a kind that is not playing.
                if (!listLayoutBinding.chalLv.isFocused()) {
                    return;
                }
                liveHelper.defaultChalIndex = position;
                Utils.sendMsg(mHandler, 15, 10000L);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        listLayoutBinding.chalLv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                Utils.sendMsg(mHandler, 15, 10000L);
                // Left hands focus back to kindLv and reselects selectedKindIndex once the focus
                // change is processed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    listLayoutBinding.chalLv.setSelector(R.drawable.bg_live_epg_selected);
                    listLayoutBinding.kindLv.setSelector(R.drawable.ic_live_focus);
                    listLayoutBinding.kindLv.requestFocus();
                    listLayoutBinding.kindLv.post(new Runnable() {
                        @Override
                        public void run() {
                            listLayoutBinding.kindLv.setSelection(liveHelper.selectedKindIndex);
                        }
                    });
                }
                return false;
            }
        });
        listLayoutBinding.chalLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按收藏或取消收藏
                new FavTask(position).start();
                Utils.sendMsg(mHandler, 15, 10000L);
                // Returning true consumes the long press, so it does not also fire the click
                // listener and switch channels; the favourite edit runs on its own FavTask thread.
                return true;
            }
        });
        listLayoutBinding.chalLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!liveHelper.isLoaded()) {
                    return;
                }
                Utils.sendMsg(mHandler, 15, 10000L);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!liveHelper.isLoaded()) {
                    return;
                }
                Utils.sendMsg(mHandler, 15, 10000L);
            }
        });
        registerListeners();
        // The login callback is run once directly with the current login state: a logged-in
        // session starts the channel load, and one that is not reaches message 37 and closes with
        // an empty error text.
        mOnActListener.onAct(usrInfo.isLoginOk(), "");
    }

    /**注册服务回调*/
    public final void registerListeners() {
        // acter is null once execExDestroy has run, and registration is then skipped.
        if (acter != null) {
            acter.addActListener(mOnActListener);
            acter.addSpeedListener(mOnSpeedListener);
            acter.addTokenListener(this, mOnTokenListener);
        }
    }

    @Override
    public void onStart() {
        // execStoped is read before super.onStart runs; when it is true, the next token callback
        // replays the channel.
        waitTokenPlay = execStoped;
        super.onStart();
        MLog.d(TAG, "onStart");
        registerListeners();
    }

    /**
     * Builds a custom toast from toast_layout, centred horizontally near the top at the
     * show_toast_yOffset offset; FavTask posts it to the UI thread through runOnUiThread, since a
     * toast needs a looper thread.
     */
    public static void showToast(String txt) {
        LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView tv = layout.findViewById(R.id.toast_text);
        tv.setText(txt);
        float yOffset = AppMain.res().getDimension(R.dimen.show_toast_yOffset);
        Toast toast = new Toast(AppMain.ctx());
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) yOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
        // Flings act only when channels are loaded and the list is closed; otherwise false lets
        // the event pass on.
        if(liveHelper.isLoaded() && listhide) {
            // The direction codes from FocusHelper are grouped here: 1, 2 and 8 take the upward
            // next-channel check, 4, 5 and 6 the downward previous-channel check, 3 raises and 7
            // lowers the volume.
            switch (FocusHelper.getDirection(e1,e2)){
                case 1:
                case 2:
                case 8:
                    // The next channel needs an upward move of more than verticalMinDistance px and
                    // a speed above minVelocity. Past the last channel it wraps: index 9 of 10
                    // goes to 0.
                    if (e1.getY() - e2.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity && listhide && liveHelper.isLoaded()) {
                        int chalIndex = liveHelper.liveChalIndex + 1;
                        if (chalIndex >= liveHelper.chalIndexHint) {
                            chalIndex = 0;
                        }
                        liveHelper.liveChalIndex = chalIndex;
                        // The bar first shows the channel still in currentChal; message 9 sets
                        // currentChal before its queued message 18 runs, so the bar then shows the
                        // new channel.
                        showBottomInfo();
                        Utils.sendMsg(mHandler, 9, 0L);
                    }
                    break;
                case 3:
                    volumeUp();
                    break;
                case 4:
                case 5:
                case 6:
                    // Mirrors the branch above for a downward fling: index 0 wraps to
                    // chalIndexHint - 1, so with 10 channels it goes to 9. With chalIndexHint 0
                    // the result is -1, which message 9 keeps and plays nothing.
                    if (e2.getY() - e1.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity && listhide && liveHelper.isLoaded()) {
                        int chalIndex = liveHelper.liveChalIndex - 1;
                        if (chalIndex < 0) {
                            chalIndex = liveHelper.chalIndexHint - 1;
                        }
                        liveHelper.liveChalIndex = chalIndex;
                        showBottomInfo();
                        Utils.sendMsg(mHandler, 9, 0L);
                    }
                    break;
                case 7:
                    volumeDown();
                    break;
                default:
                    break;
            }


            // Once the guard passes, the fling is consumed even when no case matched.
            return true;

        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        MLog.d(TAG,"onSingleTapConfirmed "+motionEvent.getAction());
        if(liveHelper.isLoaded() && acter!=null && UsrInfo.Ins().isLoginOk()) {
            // Before opening the list the highlight is reset to the playing kind and channel, and
            // messages 17 and 16 hide the spinner and bottom bar.
            liveHelper.defaultChalIndex = liveHelper.liveChalIndex;
            liveHelper.selectedKindIndex = liveHelper.defaultKindIndex;

            showListWindow();
            Utils.sendMsg(mHandler, 17);
            Utils.sendMsg(mHandler, 16);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**响应 手机/电视盒子按键事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.d(TAG,"onKeyDown");
        // Before loading completes, and after destroy, keys only get the default handling.
        if(liveHelper == null){
            return super.onKeyDown(keyCode, event);
        }

        if (!liveHelper.isLoaded()) {
            return super.onKeyDown(keyCode, event);
        }
        //电视盒子播放画面，左右键调节音量
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left lowers the volume while the list is closed and then continues to the checks
            // below; right raises it and returns true at once.
            if (listhide) {
                volumeDown();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (listhide) {
                volumeUp();
            }
            return true;
        }

        // Digits build a channel number: each is appended, shown in chalNumTxt and closes the
        // list, and the first one schedules message 20 three seconds later. Typing 1 then 2 in
        // that time gives 12, which message 20 plays as index 11.
        if (KeyEvent.KEYCODE_0 <= keyCode && KeyEvent.KEYCODE_9 >= keyCode) {
            keyBuilder.append(keyCode - KeyEvent.KEYCODE_0);
            if (!binding.chalNumTxt.isShown()) {
                binding.chalNumTxt.setVisibility(View.VISIBLE);
            }
            binding.chalNumTxt.setText(keyBuilder);
            Utils.sendMsg(mHandler, 15);
            if (firstPressNumKey) {
                firstPressNumKey = false;
                Utils.sendMsg(mHandler, 20, 3000L);
            }
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            // Up and down only move liveChalIndex, wrapping at chalIndexHint, and show the bar;
            // the stream is started from onKeyUp, so a held key steps through indexes without
            // starting a stream for each step.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (liveHelper.isLoaded()) {
                    int chalIndexNext = liveHelper.liveChalIndex + 1;
                    if (chalIndexNext >= liveHelper.chalIndexHint) {
                        chalIndexNext = 0;
                    }
                    liveHelper.liveChalIndex = chalIndexNext;
                    Utils.sendMsg(mHandler, 18);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (liveHelper.isLoaded()) {
                    int chalIndexPre = liveHelper.liveChalIndex - 1;
                    if (chalIndexPre < 0) {
                        chalIndexPre = liveHelper.chalIndexHint - 1;
                    }
                    liveHelper.liveChalIndex = chalIndexPre;
                    Utils.sendMsg(mHandler, 18);
                }
                break;
            // Enter and centre share one path: they hide the bar and spinner if shown, reset the
            // highlight to the playing position, and open the list through message 21.
            case KeyEvent.KEYCODE_ENTER:

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!bottomhide) {
                    Utils.sendMsg(mHandler, 16);
                }
                if (!centerhide) {
                    Utils.sendMsg(mHandler, 17);
                }
                //记录正在播放频道分组，和频道位置，弹窗获取焦点后，默认选中该位置项
                liveHelper.selectedKindIndex = liveHelper.defaultKindIndex;
                liveHelper.defaultChalIndex = liveHelper.liveChalIndex;
                Utils.sendMsg(mHandler, 21);
                break;
        }

        // Every path except the right key ends in the default handling, so keys this activity
        // acted on still reach the base class.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Shows the list at the left edge and rebuilds both adapters from liveHelper on every opening,
     * starting on the default kind's channels with the playing one marked.
     */
    public final void showListWindow() {
        listWindow.setFocusable(true);
        listWindow.showAtLocation(binding.getRoot(),
                Gravity.LEFT, 0, 0);
        listhide = false;
        // Pending hides are removed first, so the newly opened list stays for a full 10 seconds
        // unless the user navigates.
        mHandler.removeMessages(15);
        Utils.sendMsg(mHandler, 15, 10000L);
        listLayoutBinding.kindLv.setSelector(R.drawable.bg_live_epg_selected);
        listLayoutBinding.chalLv.setSelector(R.drawable.ic_live_focus);
        KindAdapter adapter = new KindAdapter();
        listLayoutBinding.kindLv.setAdapter(adapter);
        adapter.setDatas(liveHelper.kinds);
        String kindName = liveHelper.getDefaultKindName();
        List<Chal> chals = liveHelper.getChalsOfKind(kindName);
        // chalIndexHint becomes the default kind's channel count, the bound that up, down and
        // fling wrapping use.
        liveHelper.chalIndexHint = chals.size();
        chalAdapter = new ChalAdapter(chals);
        chalAdapter.setCurName(liveHelper.getCurrentChalName());
        listLayoutBinding.chalLv.setAdapter(chalAdapter);
        // Focus and selection are posted so they apply after the popup and new adapter are laid
        // out; the channel column takes focus with the playing channel selected.
        listLayoutBinding.chalLv.post(new Runnable() {
            @Override
            public void run() {
                listLayoutBinding.chalLv.setFocusable(true);
                listLayoutBinding.chalLv.setFocusableInTouchMode(true);
                listLayoutBinding.chalLv.requestFocus();
                listLayoutBinding.chalLv.setSelection(liveHelper.liveChalIndex);
            }
        });
    }

    /** 处理播放、列表及提示界面的消息 */
    public static class MessageHandler extends Handler {

        /**
         * Back reference cleared by execExDestroy after the queue is emptied.
         */
        public LiveAct liveAct;

        public MessageHandler(LiveAct liveAct) {
            super();
            this.liveAct = liveAct;
        }


        @Override
        public void handleMessage(Message msg) {
            MLog.d(TAG, "handleMessage "+msg.what);
            // Codes: 5 and 14 toast of msg.obj; 9 play current channel; 10 switch data host then play; 11
            // prepared; 12 speed text; 13 channels loaded; 15 hide list; 16 hide bottom bar; 17
            // hide spinner; 18 show bottom bar; 19 show spinner; 20 switch by typed number; 21
            // open list; 37 finish with error result; 38 play the url in msg.obj.
            switch (msg.what) {

                case 15: {
                    // 隐藏频道列表
                    liveAct.listhide = true;
                    liveAct.mHandler.removeMessages(15);
                    liveAct.listWindow.dismiss();
                    //尚无频道总数时，按上次播放频道确定播放位置
                    ChannelState channelState = liveAct.liveHelper;
                    // chalIndexHint is 0 until a play list has been counted; the default kind is
                    // then forced to 0 and the channel saved under CUR-CHAL is found by comparing
                    // with a Chal that carries only that name. A name not found gives position 0.
                    if (channelState.chalIndexHint == 0) {
                        channelState.defaultKindIndex = 0;
                        List<Chal> chalList = channelState.getChalsOfKind(channelState.getDefaultKindName());
                        liveAct.liveHelper.chalIndexHint = chalList.size();
                        String curChalName = AppAdapter.getInstance(AppMain.ctx()).getStr("CUR-CHAL");
                        Chal tmp = new Chal();
                        tmp.setName(curChalName);
                        int chalIndexPre = chalList.indexOf(tmp);
                        channelState.liveChalIndex = chalIndexPre >= 0 ? chalIndexPre : 0;
                    }
                    //设置播放 频道分组/频道 位置为默认选中位置
                    channelState.defaultChalIndex = channelState.liveChalIndex;
                    // Closing the list discards where the user was browsing: both highlight
                    // indexes return to the playing kind and channel.
                    channelState.selectedKindIndex = channelState.defaultKindIndex;

                    MLog.d(TAG, "isPlaying = " + liveAct.isPlaying);
                    // If the stream is still not playing when the list closes, the spinner and
                    // bottom bar come back.
                    if (!liveAct.isPlaying) {
                        Utils.sendMsg(liveAct.mHandler, 19);
                        Utils.sendMsg(liveAct.mHandler, 18);
                    }

                    break;
                }

                case 17:
                    hideCenter(liveAct);
                    break;

                case 16:
                    // 隐藏底部状态信息
                    if (liveAct.centerhide) {
                        // The speed check stops only if the spinner is hidden too, matching
                        // hideCenterView.
                        liveAct.acter.stopSpeedCheck();
                    }
                    if (!liveAct.bottomhide) {
                        liveAct.bottomWindow.dismiss();
                    }
                    liveAct.bottomhide = true;
                    break;

                case 18:
                    liveAct.showBottomInfo();
                    break;

                case 20: {
                    // 按数字键输入的频道号切台
                    liveAct.firstPressNumKey = true;
                    int chalId = -1;
                    try {
                        // The typed number counts from 1, so 5 becomes index 4. An empty or
                        // too-long number throws, leaving chalId at -1, which fails the range
                        // check and shows err_chal_id.
                        chalId = -1 + Integer.valueOf(liveAct.keyBuilder.toString()).intValue();
                    } catch (Exception e) {
                    }
                    ChannelState channelState = liveAct.liveHelper;
                    int chcnt = channelState.chalCount;
                    // chalCount is the total channel count, and the number indexes kind 0: typing
                    // 5 with 40 channels makes kind 0 the default and selected kind and plays its
                    // index 4.
                    if (chalId >= 0 && chalId < chcnt) {
                        // 1、更新默认频道分组，保存频道分组名字
                        // 2、更新当前频道索引及列表选中频道位置
                        channelState.chalIndexHint = chcnt;
                        channelState.defaultKindIndex = 0;
                        channelState.selectedKindIndex = 0;
                        AppAdapter.getInstance(AppMain.ctx()).saveStr("CUR-KIND", liveAct.liveHelper.getDefaultKindName());

                        channelState.liveChalIndex = chalId;
                        channelState.defaultChalIndex = chalId;
                        Utils.sendMsg(liveAct.mHandler, 18);
                        Utils.sendMsg(liveAct.mHandler, 9);
                    } else {
                        showToast(AppMain.res().getString(R.string.err_chal_id));
                    }
                    // The digits and their display are cleared whether or not the number was
                    // valid.
                    liveAct.keyBuilder.setLength(0);
                    liveAct.binding.chalNumTxt.setVisibility(View.GONE);

                    break;
                }
                case 9: {
                    // 播放当前频道
                    liveAct.isPlaying = false;

                    // The speed check is started only when both the spinner and the bar are
                    // hidden; otherwise it is already running for them.
                    if (liveAct.centerhide && liveAct.bottomhide) {
                        liveAct.acter.startSpeedCheck();
                    }

                    // The play list is the default kind's channels, and its size replaces
                    // chalIndexHint so later wrapping follows the list actually played.
                    int cnt = 0;
                    String kindName = liveAct.liveHelper.getDefaultKindName();
                    List<Chal> chalList = liveAct.liveHelper.getChalsOfKind(kindName);
                    if (chalList != null) {
                        cnt = chalList.size();
                    }
                    ChannelState channelState = liveAct.liveHelper;
                    channelState.chalIndexHint = cnt;
                    int chalIndex = channelState.liveChalIndex;
                    int tmpIndex = -1;
                    // An index past the end is clamped to the last channel: index 7 with 5
                    // channels plays index 4. A negative index is kept as is; it, like a kind with
                    // no channels, selects no channel, and nothing is played.
                    if (chalIndex >= 0 && cnt > 0) {
                        if (chalIndex >= cnt) {
                            chalIndex = cnt - 1;
                        }
                        if (chalIndex < cnt) {
                            tmpIndex = chalIndex;
                        }
                    } else if (chalIndex < 0) {
                        tmpIndex = chalIndex;
                    }
                    liveAct.liveHelper.liveChalIndex = tmpIndex;

                    Chal chal;
                    if (tmpIndex < 0) {
                        chal = null;
                    } else {
                        chal = chalList.get(tmpIndex);
                    }
                    // For a found channel the spinner and bar are queued, its name is saved under
                    // CUR-CHAL for the next start, and it becomes currentChal before playback
                    // starts; the queued bar message runs after this case, so it shows the new
                    // channel.
                    if (chal != null) {
                        Utils.sendMsg(liveAct.mHandler, 19);
                        Utils.sendMsg(liveAct.mHandler, 18);
                        AppAdapter.getInstance(AppMain.ctx()).saveStr("CUR-CHAL", chal.getName());
                        liveAct.liveHelper.currentChal.set(chal);
                        startPlay(liveAct, chal.getUrl());
                    }

                    break;
                }
                case 11:
                    liveAct.isPlaying = true;
                    // Sent on prepare: the bar stays 3 seconds then hides, and the spinner hides
                    // now.
                    Utils.sendMsg(liveAct.mHandler, 16, 3000L);
                    Utils.sendMsg(liveAct.mHandler, 17);

                    break;
                case 13:
                    // 频道数据加载完成
                    if (liveAct.liveHelper.isLoaded() && UsrInfo.Ins().isLoginOk()) {
                        // Acts only if the data is loaded and the login is still valid when the
                        // message runs.
                        boolean login = liveAct.binding.loginVs.isInflated();
                        if (login) {
                            liveAct.loginBind.getRoot().setVisibility(View.INVISIBLE);
                        }
                        Utils.sendMsg(liveAct.mHandler, 22);
                        // The stored decoder choice is applied before the first message 9, so the
                        // first stream opens with it.
                        liveAct.changeDec();

                        liveAct.binding.videoView.setVisibility(View.VISIBLE);
                        Utils.sendMsg(liveAct.mHandler, 9);
                    }
                    break;
                case 14:
                case 5:
                    // msg.obj must be set here; onGetDataOver sends 14 with the list_err_tips text
                    // as its object.
                    showToast(msg.obj.toString());

                    break;

                case 37: {
                    Intent intent = new Intent();
                    // The error text from the INFO_KEY bundle entry is returned to the caller as
                    // RESULT_OK data, then the activity closes through onBackPressed.
                    intent.putExtra("INFO_KEY", msg.getData().getString("INFO_KEY"));
                    liveAct.setResult(RESULT_OK, intent);
                    liveAct.onBackPressed();
                    break;
                }
                case 38: {
                    //重新播放，切换url
                    String strUrl = (String) msg.obj;
                    // Plays the given URL without touching channel indexes; an empty or missing
                    // URL is ignored.
                    if (!TextUtils.isEmpty(strUrl)) {
                        startPlay(liveAct, strUrl);
                    }
                    break;
                }
                case 10:
                    // Switches to the next data host at once and replays; PreparedListener removes
                    // a pending 10 once a stream is ready.
                    HostUtil.Ins().switchNextDataHost();
                    Utils.sendMsg(liveAct.mHandler,9);
                    break;
                case 21:
                    // Opens the list only after channels are loaded.
                    if(liveAct.liveHelper.isLoaded() ) {
                        liveAct.showListWindow();
                    }

                    break;

                case 19:
                    showCenter(liveAct);

                    break;

                case 12: {
                    Bundle data = msg.getData();
                    String speed = data.getString(VAL.SPEED_KEY);
                    // The speed text is written only into the views that are showing.
                    if (!liveAct.bottomhide) liveAct.bottomLayoutBinding.speedTxt.setText(speed);
                    if (!liveAct.centerhide) liveAct.centerLoadLayoutBinding.speedTxt.setText(speed);

                    break;
                }
                default:
                    break;
            }
        }
    }
    /**启动播放*/
    public static void startPlay(final LiveAct liveAct, String url) {
        // Playback stops first, so even an empty URL leaves the player stopped.
        liveAct.binding.videoView.stopPlayback();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A URL without the http prefix is a path on the current data host: host H and path /ch/1
        // become H/ch/1. Both http and https URLs are used as given.
        if(!url.startsWith("http")){
            String host = HostUtil.Ins().getCurDataHost();
            if (!TextUtils.isEmpty(url)) {
                url = String.format("%s%s", host, url);
            }
        }

        MLog.d(TAG, "startPlay " + url);
        if(url.startsWith("https://www.youtube.com")) {
            // 取消上一次的解析任务，重新解析播放地址
            AppService acter = liveAct.acter;
            MessageHandler handler = liveAct.mHandler;
            Future future = acter.fetchFuture;
            if (future != null) {
                future.cancel(true);
                acter.fetchFuture = null;
            }
            AppService.PlaylistFetcher task = acter.playlistTask;
            if (task != null) {
                task.clear();
                acter.playlistTask = null;
            }
            acter.fetchFuture = acter.submit(acter.playlistTask = new AppService.PlaylistFetcher(url, handler));
        }else{

            liveAct.binding.videoView.setVideoPath(url);
            liveAct.binding.videoView.start();
        }
    }

    /**网速回调，刷新界面*/
    public static class SpeedListener implements OnSpeedListener {

        public LiveAct liveAct;

        public SpeedListener(LiveAct liveAct) {
            this.liveAct = liveAct;
        }

        @Override
        public void onSpeed(String speed) {
            if (liveAct == null) {
                return;
            }
            // The speed string travels in a Bundle under SPEED_KEY, and message 12 applies it on
            // the handler's thread.
            Bundle b = new Bundle();
            b.putString(VAL.SPEED_KEY, speed);
            Utils.sendMsg(liveAct.mHandler,b, 12);
        }
    }

    /**处理token回调，更新播放请求头*/
    public static class TokenListener implements OnTokenListener {


        public LiveAct liveAct;

        public TokenListener(LiveAct liveAct) {
            this.liveAct = liveAct;
        }

        @Override
        public void onToken(Map<String, String> headers) {
            // Returns early if the activity is gone or the login token has expired.
            if(liveAct == null || liveAct.binding.videoView == null) return;
            if(liveAct.usrInfo.tokenExpired()) return;
            LiveIjkVideoView videoView = liveAct.binding.videoView;
            // Headers are stored on the view for the next player it creates; when a player already
            // exists they are pushed to it instead and the stored copy is cleared.
            videoView.headers = headers;
            IMediaPlayer mediaPlayer = videoView.mediaPlayer;
            if (mediaPlayer != null && headers != null) {
                mediaPlayer.updateHeader(headers);
                videoView.headers = null;
            }
            // Replays the channel once after a stop, on the first token that arrives with login
            // and loading complete; if either is missing, the flag stays set for the next token.
            if (liveAct.waitTokenPlay) {
                if (liveAct.usrInfo.isLoginOk() && liveAct.liveHelper.isLoaded() ) {
                    liveAct.waitTokenPlay = false;
                    Utils.sendMsg(liveAct.mHandler, 9);
                }
            }
        }
    }


    /**登录结果及频道数据加载回调*/
    public static class ActListener extends OnSimpleActListener {

        public LiveAct liveAct;

        public ActListener(LiveAct liveAct) {
            this.liveAct = liveAct;
        }

        @Override
        public void onAct(boolean isOk, String errMsg) {
            if (liveAct == null) {
                return;
            }
            if (isOk) {
                ChannelState channelState = liveAct.liveHelper;
                // A new login clears loaded and cancels the previous load before a fresh
                // ChannelListTask is submitted.
                channelState.loaded.set(false);
                channelState.cancelLoad();
                // The task and its future are both kept on channelState so cancelLoad, here and in
                // execExDestroy, can stop the load.
                channelState.loadFuture = AppService.getInstance().submit(channelState.loadTask = new ChannelState.ChannelListTask(channelState));
            } else {
                // A failed login goes to message 37, which closes the activity with errMsg as its
                // result.
                Bundle b = new Bundle();
                b.putString("INFO_KEY", errMsg);
                Utils.sendMsg(liveAct.mHandler, b, 37);
            }
        }

        @Override
        public void onGetDataOver() {
            MLog.d(TAG, "onGetDataOver");
            if (liveAct == null || liveAct.liveHelper == null) {
                return;
            }
            // Loaded data starts playback through message 13; otherwise the list_err_tips text,
            // filled with the device MAC and two dashes, is shown as a toast through message 14.
            if (liveAct.liveHelper.isLoaded()) {
                Utils.sendMsg(liveAct.mHandler, 13);
            } else {
                Utils.sendMsg(liveAct.mHandler,AppMain.res().getString(R.string.list_err_tips, UsrInfo.Ins().getUsrMAC(), "-" ,"-"), 14);
            }
        }
    }

    /**
     * Shows the bottom bar with the current channel's id and name while the list is closed, starts
     * the speed check for its readout, and posts message 16 to hide it after 10 seconds.
     */
    public void showBottomInfo() {
        if (!listhide) {
            return;
        }
        acter.startSpeedCheck();
        // currentChal is set only by message 9, so during a key or fling switch the bar shows the
        // previous channel until message 9 runs.
        Chal currentChal = liveHelper.currentChal.get();
        if (currentChal != null) {
            bottomLayoutBinding.chalIdTxt.setText(String.valueOf(currentChal.getId()));
            bottomLayoutBinding.chalNameTxt.setText(currentChal.getName());
        }
        if (listhide) {
            bottomWindow.showAtLocation(binding.getRoot(), Gravity.BOTTOM,
                    0, 0);
        }
        bottomhide = false;
        Utils.sendMsg(mHandler, 16, 10000L);
    }

    /**
     * Lowers the music stream by one step and shows the system volume UI.
     */
    public final void volumeDown(){
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int down = current - 1 ;
        if(current >= 0 ) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, down, AudioManager.FLAG_SHOW_UI);
        }
    }
    /**
     * Raises the music stream by one step and shows the system volume UI.
     */
    public final void volumeUp(){
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int up = current + 1 ;
        if(current <= max) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, up, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed go to the gesture detector.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MLog.d(TAG,"onKeyUp");
        if(liveHelper == null){
            return super.onKeyUp(keyCode, event);
        }
        if (!liveHelper.isLoaded()) {
            return super.onKeyUp(keyCode, event);
        }
        // While the channel list is shown, keys are left to it; otherwise releasing up or down
        // plays the index that onKeyDown moved to.
        if(listLayoutBinding.chalLv.isShown()){
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)  {
            Utils.sendMsg(mHandler, 9);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {

        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Replays the current channel once logged in and loaded; if loading has not finished yet,
        // message 13 starts playback when it does.
        if(usrInfo.isLoginOk() && liveHelper.isLoaded() ) {
            Utils.sendMsg(mHandler, 9);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Toggles the long-pressed channel of the selected kind in or out of the favourites on its own
     * thread, updating both the name list saved under FAV-LIST and the favourite kind's in-memory
     * channel list, then reports the change with a toast.
     */
    public class FavTask extends Thread {

        public int position = -1;

        public FavTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Holding the write lock makes FavTask threads run one after another, so each reads
            // the FAV-LIST saved by the one before.
            readWriteLock.writeLock().lock();
            try {
                List<Chal> list = liveHelper.getChalsOfKind(liveHelper.getSelectedKindName());
                if (list == null) {
                    return;
                }
                // position is the long-clicked row index, used directly as the index into the
                // selected kind's list.
                final Chal chal = list.get(position);
                List<String> chalFavList = (List<String>) AppAdapter.getInstance(AppMain.ctx()).getObj("FAV-LIST");
                if (chalFavList == null) {
                    chalFavList = new ArrayList<>();
                }
                Kind favKind = new Kind();
                favKind.setName(AppMain.res().getString(R.string.sc_tv));
                // The favourite kind is found by comparing with a Kind that carries only its name;
                // kinds being null gives -1.
                int favKindIndex = liveHelper.kinds == null ? - 1 : liveHelper.kinds.indexOf(favKind);
                // 收藏或取消收藏处理
                List<Chal> favList = liveHelper.getChalsOfKind(AppMain.res().getString(R.string.sc_tv));
                // A name not yet saved is added, otherwise removed, so toggling the same channel
                // twice restores both lists.
                boolean adding = chalFavList.indexOf(chal.getName()) < 0;
                if (adding) {
                    chalFavList.add(chal.getName());
                    favList.add(chal);
                    // Toasts need the UI thread, so they are posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(AppMain.concat(chal.getName(), AppMain.res().getString(R.string.fav_add)));
                        }
                    });
                } else {
                    chalFavList.remove(chal.getName());
                    favList.remove(chal);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(AppMain.concat(chal.getName(), AppMain.res().getString(R.string.fav_del)));
                        }
                    });
                }

                AppAdapter.getInstance(AppMain.ctx()).saveObj("FAV-LIST", chalFavList);
                // 如果是在当前频道分类列表中改变，更改adapter数据源和总数，确定新的当前焦点
                int selIdx = liveHelper.selectedKindIndex;
                MLog.d(TAG, "AppMain.selKindIndex = " + selIdx);
                MLog.d(TAG, "favKindIndex = " + favKindIndex);
                int favCnt = favList.size();
                // The visible list changes only when the favourite kind is the selected one:
                // counts are updated and the highlight is clamped, so with 3 favourites left and
                // the highlight at 5 it moves to 2; otherwise it becomes 0.
                if (selIdx == favKindIndex) {
                    liveHelper.chalIndexHint = favCnt;
                    liveHelper.shownChalCount = favCnt;
                    if(liveHelper.defaultChalIndex  >= favCnt &&  favCnt != 0){
                        liveHelper.defaultChalIndex = favCnt - 1;
                    } else {
                        liveHelper.defaultChalIndex = 0;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adapter changes are posted to the UI thread and made only if the
                            // list is still open.
                            if (!listhide) {
                                String kindName = liveHelper.getSelectedKindName();
                                List<Chal> chalList = liveHelper.getChalsOfKind(kindName);
                                listLayoutBinding.chalLv.setAdapter(new ChalAdapter(chalList));
                                listLayoutBinding.chalLv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listLayoutBinding.chalLv.setSelection(liveHelper.defaultChalIndex);
                                    }
                                });

                                //收藏分组已无频道时，焦点移回频道分组列表
                                if (liveHelper.shownChalCount == 0 && listLayoutBinding.chalPanel.isShown()) {
                                    // When the favourite kind has just become empty, focus moves
                                    // back to kindLv and chalLv is made unfocusable so key
                                    // navigation cannot land in an empty column.
                                    listLayoutBinding.kindLv.setSelector(R.drawable.ic_live_focus);
                                    listLayoutBinding.kindLv.setFocusable(true);
                                    listLayoutBinding.kindLv.setFocusableInTouchMode(true);
                                    listLayoutBinding.kindLv.requestFocus();
                                    listLayoutBinding.kindLv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listLayoutBinding.kindLv.setSelection(liveHelper.selectedKindIndex);
                                        }
                                    });

                                    listLayoutBinding.chalLv.setFocusable(false);
                                    listLayoutBinding.chalLv.setFocusableInTouchMode(false);
                                    listLayoutBinding.chalLv.setSelector(R.drawable.bg_live_epg_selected);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception, such as a position outside the list, is logged here; the early
                // return on a null list also passes through finally, which releases the write
                // lock.
                e.printStackTrace();
                MLog.e(TAG, "");
            } finally {
                try {
                    readWriteLock.writeLock().unlock();
                    MLog.d(TAG, "readWriteLock unlock");
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.e(TAG, "FavTask unlock err");
                }
            }
        }
    }
}
