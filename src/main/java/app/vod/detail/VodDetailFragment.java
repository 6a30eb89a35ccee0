/*
 * Shows the details page for one on-demand movie or series and plays it in an embedded
 * IjkVideoView that can be enlarged to full screen. Lifecycle callbacks create static nested
 * listener objects, and each keeps the fragment as its owner. Much of the UI work, including
 * seeks, timers, notices and retries, goes as what-codes through one MessageHandler. DataLoader
 * tasks submitted to AppService load the data. EXEC_DATALOAD reads the detail back from
 * DataCenter's database, EXEC_RETRY submits a DetailLoadTask and EXEC_PLAY_END switches the player
 * to another VODMovieUrl. Remote keys move focus between the operation buttons, the page list and
 * the 40-per-page episode grid, and keys or swipes scrub the seek bar.
 */
package app.vod.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.newvod.MainActivity;
import com.utils.AppMain;
import com.views.MarqueeView;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.views.medias.IjkVideoView;
import com.models.vod.views.medias.MediaPlayerService;
import com.whaletv.three2one.R;

import app.core.AppService;
import app.util.FocusHelper;
import app.vod.adapter.JujiAdapter;
import app.vod.adapter.VodJujiAdapter;
import app.vod.base.BaseFragment;
import app.vod.data.DataCenter;
import app.vod.data.DataLoader;
import ralbeza.JujiCategoryDecoration;
import ralbeza.JujiItemDecoration;
import gesture.EventBus;
import listener.ItemEventListener;

import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The nested listener classes read and write the public fields directly through their owner
 * reference, so a rename or type change here also changes those listeners. Because the classes are
 * static, they reach the fragment only through that owner field.
 */
public class VodDetailFragment extends BaseFragment {

    public static final String TAG = VodDetailFragment.class.getSimpleName();
    /**
     * Movie passed in through newInstance. Its play position picks the episode page, and the
     * completion and episode listeners advance it. Its favorite flag is the baseline that
     * execExDestroy compares isFav against.
     */
    public VODMovie movie;
    /**
     * Null until EXEC_DATALOAD reads a detail row. The episode button, the page listener and the
     * completion listener dereference it, so they rely on the data having loaded first.
     */
    public VODMovieDetail movieDetail;
    public TextView titleView;

    public ImageView playIcon;
    public TextView mainTitleView;//电影标题
    public UiSeeKBar seekBar;
    public ImageView coverImage;
    public TextView directorView;
    public TextView actorView;
    public TextView overviewView;
    public FrameLayout scrollRoot;
    public MarqueeView scrollView;

    public ItemEventListener upItemListener;
    public ItemEventListener downItemListener;

    public VodJujiAdapter upAdapter;
    public JujiAdapter episodeAdapter;

    public Button playButton;
    public Button episodeButton;
    public Button favButton;
    public Button fullButton;

    public RecyclerView upList;
    public RecyclerView downList;

    public IjkVideoView videoView;

    public LinearLayout overviewLayout;/*简介*/
    public LinearLayout rvRoot;

    public TextView totalTimeView;
    public TextView speedView;
    public LinearLayout opLayout;

    public ClickListener clickListener;
    public FocusListener focusListener;
    public KeyListener keyListener;

    /**
     * Column count of the episode grid, set to 10 in onCreateView. Its item decoration and
     * EpisodeListener's top-row check share it.
     */
    public int spanCount;

    /**
     * Length of the current video in milliseconds, set in onPrepared. It bounds seekPosition and
     * scales gesture percentages.
     */
    public int duration;
    /**
     * The same length in whole seconds. It is 0 before onPrepared, and both seek bar helpers skip
     * their updates while it is 0.
     */
    public int durationSeconds;
    /**
     * Target position in milliseconds for the next seek. Keys and gestures move it, and it reaches
     * EXEC_SEEK after a 500 ms pause.
     */
    public int seekPosition;
    /**
     * Set when the player prepares or buffering ends, and cleared at buffering start, play end and
     * completion. onDown uses it to choose the live position over pendingProgress.
     */
    public boolean isPlaying;

    public FrameLayout playRoot;
    public LinearLayout loadRoot;
    public FrameLayout contentRoot;
    public FrameLayout videoCtrlRoot;
    public TextView loadSpeedView;
    public TextView playTipsView;

    public FrameLayout listRootUp;
    public FrameLayout listRootDown;

    /**
     * The view last focused or clicked. FocusListener and ClickListener keep it current and mark
     * it selected, and focus returns to it when leaving the page list upward.
     */
    public View focusedView;

    /**
     * The episode URL being played. It carries the saved progress and total length that DataCenter
     * stores on play end, retry and destroy.
     */
    public VODMovieUrl currentUrl;

    /**
     * onPrepared sets it, and completion and error clear it. While it is false, play falls back to
     * EXEC_RETRY, and full screen, gestures and pause toggles do nothing.
     */
    public boolean isPrepared;
    public Activity activity;

    /**
     * Created in onCreate on the main thread, so its messages are handled there whichever thread
     * sends them.
     */
    public MessageHandler handler;

    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public CompletionListener completionListener;
    public ErrorListener errorListener;

    public DetailTouchListener touchListener;
    /**
     * Screen width in pixels, used to turn horizontal swipe distance into a percentage. It is -1
     * when no WindowManager was returned.
     */
    public int screenWidth;
    /**
     * Inflated once and cached, so a later onCreateView reuses the same view tree instead of
     * building and wiring it again.
     */
    public ViewGroup rootView;


    /**
     * The movie travels in the fragment's arguments under the key from R.string.load_datas, and
     * onCreate reads it back with the same key.
     */
    public static VodDetailFragment newInstance(Context context, VODMovie data) {

        Bundle args = new Bundle();
        VodDetailFragment fragment = new VodDetailFragment();
        args.putParcelable(context.getString(R.string.load_datas), data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void execExDestroy() {
        // Order matters here. Pending loads and the event bus registration go first. Favorites and
        // progress are then written while movie and currentUrl are still set, and only after that
        // are the references dropped.
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        DataLoader.getInstance().cancelTasks();
        EventBus.getInstance().unregister(this);
        // 点播，更新收藏
        if (isFav != movie.getIsFav()) {
            // Only a net change is written. Toggling favorite twice leaves isFav equal to the
            // movie's flag, and no update is sent.
            DataLoader.getInstance().updateFavorite(getContext(), null, movie, isFav, true, null);
        }
        // 保存进度
        if (null != currentUrl && currentUrl.getPlayProgress() < currentUrl.getPlayTotalProgress()) {
            // Progress is stored only while it is below the recorded total length. For example,
            // 120000 of 3600000 ms is saved, but 3600000 of 3600000 is not.
            DataCenter.getInstance().updateMovieUrl(currentUrl);
        }
        if (null != videoView) {
            if (null != videoView.mediaPlayer) {
                // The player's headers are freed and the view's event handler is detached from its
                // target before the view reference is dropped.
                videoView.mediaPlayer.freeHeader();
            }
            if (null != videoView.eventHandler) {
                videoView.eventHandler.target = null;
                videoView.eventHandler = null;
            }
            videoView = null;
        }
        currentUrl = null;
        movie = null;
        // The touch listener, its gesture listener and the detector are unlinked from the fragment
        // and from each other, so late touch events meet a null owner.
        if (null != touchListener) {
            if (null != touchListener.gestureListener) {
                touchListener.gestureListener.owner = null;
                touchListener.gestureListener = null;
            }
            touchListener.gestureDetector = null;
            touchListener.owner = null;
            touchListener = null;
        }
        if (null != handler) {
            // Removing every queued message and runnable stops the self-rescheduling UPDATE_TIME
            // loop and any delayed seek, hide or retry. Clearing owner then makes any message
            // still delivered return at the null check.
            handler.removeCallbacksAndMessages(null);
            handler.owner = null;
            handler = null;
        }
        if (null != clickListener) {
            clickListener.owner = null;
            clickListener = null;
        }
        if (null != keyListener) {
            keyListener.owner = null;
            keyListener = null;
        }
        if (null != upAdapter) {
            // Both adapters lose their item listener, list reference and listener list, and
            // upAdapter also has its page items emptied.
            upAdapter.delRvItemListener(upItemListener);
            if (null != upAdapter.items) {
                upAdapter.items.clear();
                upAdapter.items = null;
            }
            upAdapter.recyclerView = null;
            if (null != upAdapter.listeners) {
                upAdapter.listeners.clear();
                upAdapter.listeners = null;
            }
            upAdapter = null;
        }
        if (null != episodeAdapter) {
            episodeAdapter.delRvItemListener(downItemListener);
            episodeAdapter.recyclerView = null;
            if (null != episodeAdapter.listeners) {
                episodeAdapter.listeners.clear();
                episodeAdapter.listeners = null;
            }
            episodeAdapter = null;
        }
        if (null != upItemListener) {
            // release clears each item listener's owner, the same guard the other nested classes
            // use.
            upItemListener.release();
            upItemListener = null;
        }
        if (null != downItemListener) {
            downItemListener.release();
            downItemListener = null;
        }
    }

    @Override
    public void execExStop() {
        // The playback position is read into currentUrl before the player is stopped and released,
        // so it reflects where playback was.
        super.execExStop();
        MLog.d(TAG, "execExStop");
        if (null != videoView) {
            // 保存进度
            if (null != currentUrl) {
                int curPos = videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = " + curPos);
                currentUrl.setPlayProgress(curPos);
            }
            // 停止视频
            IMediaPlayer mediaPlayer = MediaPlayerService.mediaPlayer;
            // The player lives in a static field of MediaPlayerService rather than in this
            // fragment, so it is stopped there if playing, released, and the field is nulled.
            if (null != mediaPlayer) {
                if (mediaPlayer.isPlaying()) {
                    MediaPlayerService.mediaPlayer.stop();
                }
                MediaPlayerService.mediaPlayer.release();
                MediaPlayerService.mediaPlayer = null;
            }
            MediaPlayerService.mediaPlayer = null;
            videoView.stopPlayback();
        }
        if (null != scrollRoot) {
            // The marquee is paused only while its root is shown or visible, and onResume restarts
            // it under the same test.
            if (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE) {
                if (null != scrollView) {
                    scrollView.stopScroll();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        // 屏幕宽度
        WindowManager windowManager = (WindowManager) AppMain.ctx().getSystemService(Context.WINDOW_SERVICE);
        // Width stays -1 when no WindowManager is returned.
        int width;
        if (windowManager == null) {
            width = -1;
        } else {
            Point point = new Point();
            // From API 17, getRealSize reports the full display size, including areas used by
            // system decorations. Older versions fall back to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }
            width = point.x;
        }
        screenWidth = width;
        // All listeners are built here, before any view exists, and each keeps this fragment as
        // owner. onCreateView attaches them to views and execExDestroy detaches them.
        handler = new MessageHandler(this);
        clickListener = new ClickListener(this);
        focusListener = new FocusListener(this);
        keyListener = new KeyListener(this);
        upItemListener = new PageListener(this);
        downItemListener = new EpisodeListener(this);
        if (getArguments() != null) {
            // Without arguments the movie stays null, and onCreateView then skips the detail load.
            movie = getArguments().getParcelable(getString(R.string.load_datas));
        }
        upAdapter = new VodJujiAdapter(getContext());
        episodeAdapter = new JujiAdapter(getContext());
        // The page list reports selections and keys through PageListener, and the episode grid
        // through EpisodeListener.
        upAdapter.addRvItemListener(upItemListener);
        episodeAdapter.addRvItemListener(downItemListener);

        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
        // Its constructor creates the gesture detector with the host activity, which is attached
        // by the time onCreate runs.
        touchListener = new DetailTouchListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }


    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        // Restarts the marquee stopped in execExStop when the notice is still on screen.
        if (null != scrollRoot) {
            if (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE) {
                if (null != scrollView) {
                    scrollView.startScroll();
                }
            }
        }
        // isPrepared survives onExecStop, so a prepared video whose player the stop released is
        // re-opened and sought to its saved progress; one that only paused plays on. currentUrl
        // must still be set when this runs.
        if (isPrepared && null == videoView.mediaPlayer) {
            videoView.setVideoPath(String.format("%s%s", HostUtil.Ins().getCurDataHost(), currentUrl.getUrl()));
            videoView.seekTo(currentUrl.getPlayProgress());
            videoView.start();
        }
    }

    @Override
    public void onStart() {
        // resumePending is captured from wasStopped before super.onStart() runs, so it reflects
        // the state left by the earlier stop. updateHeaders later consumes it once to reload
        // playback through EXEC_RETRY.
        resumePending = wasStopped;
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView " + rootView);
        // Inflation, view lookup and listener wiring run only on the first call. Later calls
        // return the cached tree but still ask the host to refresh headers.
        if (rootView == null) {
            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.vod_detail_page, container, false);

            titleView = rootView.findViewById(R.id.movie_title_v);
            seekBar = rootView.findViewById(R.id.ui_seekbar);
            totalTimeView = rootView.findViewById(R.id.total_time_v);
            speedView = rootView.findViewById(R.id.speed_v);
            coverImage = rootView.findViewById(R.id.details_small_img);
            ImageView operStatus = rootView.findViewById(R.id.oper_status);//控制播放暂停状态图片
            mainTitleView = rootView.findViewById(R.id.details_main_title);
            directorView = rootView.findViewById(R.id.details_dy);
            actorView = rootView.findViewById(R.id.details_yy);
            overviewView = rootView.findViewById(R.id.details_overview_text);
            upList = rootView.findViewById(R.id.details_list_up);
            downList = rootView.findViewById(R.id.details_list_down);

            playButton = rootView.findViewById(R.id.details_op_play);
            favButton = rootView.findViewById(R.id.details_op_fav);
            fullButton = rootView.findViewById(R.id.details_op_fulls);
            episodeButton = rootView.findViewById(R.id.details_op_juji);

            opLayout = rootView.findViewById(R.id.details_op_root);

            playRoot = rootView.findViewById(R.id.detail_page_play_root_v);
            loadRoot = rootView.findViewById(R.id.detail_load_root_v);
            contentRoot = rootView.findViewById(R.id.detail_page_content_root_v);
            videoCtrlRoot = rootView.findViewById(R.id.detail_video_ctrl_root_v);
            loadSpeedView = rootView.findViewById(R.id.detail_load_speed_v);
            playTipsView = rootView.findViewById(R.id.detail_play_tips_v);
            playIcon = rootView.findViewById(R.id.detail_op_v);
            scrollRoot = rootView.findViewById(R.id.scroll_root);
            scrollView = rootView.findViewById(R.id.scroll_tv);
            playButton.setOnClickListener(clickListener);
            episodeButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullButton.setOnClickListener(clickListener);

            playButton.setOnKeyListener(keyListener);
            episodeButton.setOnKeyListener(keyListener);
            favButton.setOnKeyListener(keyListener);
            fullButton.setOnKeyListener(keyListener);

            playButton.setOnFocusChangeListener(focusListener);
            episodeButton.setOnFocusChangeListener(focusListener);
            favButton.setOnFocusChangeListener(focusListener);
            fullButton.setOnFocusChangeListener(focusListener);

            listRootUp = rootView.findViewById(R.id.details_list_root_up_v);
            listRootDown = rootView.findViewById(R.id.details_list_root_down_v);

            overviewLayout = rootView.findViewById(R.id.details_overview);
            rvRoot = rootView.findViewById(R.id.details_rv_root);

            videoView = rootView.findViewById(R.id.video_view);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnKeyListener(keyListener);
            videoView.setOnTouchListener(touchListener);

            upList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            upList.setAdapter(upAdapter);
            //添加group item decoration
            upList.addItemDecoration(new JujiCategoryDecoration(getContext()));

            // The assignment inside the call sets spanCount to 10, so the decoration on the next
            // line and EpisodeListener's top-row check use the same column count.
            downList.setLayoutManager(new GridLayoutManager(activity, spanCount = 10));
            downList.setAdapter(episodeAdapter);
            //添加 item decoration
            downList.addItemDecoration(new JujiItemDecoration(getContext(), spanCount));

            if (null != movie) {
                // 加载详情数据
                DataLoader loader = DataLoader.getInstance();
                // DataLoader is a shared singleton holding one info task and one future. Any
                // earlier load is stopped and cancelled before the new InfoLoadTask, handed this
                // fragment's handler, is submitted.
                if (null != loader.infoTask) {
                    loader.infoTask.stop();
                    loader.infoTask = null;
                }
                if (null != loader.infoFuture) {
                    loader.infoFuture.cancel(true);
                    loader.infoFuture = null;
                }
                loader.infoFuture = AppService.getInstance()
                        .submit(loader.infoTask = new DataLoader.InfoLoadTask(loader, getContext(), movie, handler));
            }

            // Shows the scrolling notice once per inflation. SHOW_NOTICE reads the text and its
            // duration from AppAdapter.
            Utils.sendMsg(handler, MessageHandler.SHOW_NOTICE);

            // This global focus listener only logs focus moves and changes no state.
            upList.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    MLog.d(TAG, String.format("onGlobalFocusChanged oldFocus=%s\nnewFocus=%s", oldFocus, newFocus));
                }
            });
        }
        // The host must be MainActivity, otherwise this cast throws a ClassCastException.
        MainActivity act = (MainActivity) getActivity();
        act.fragmentSelfReqRefreshHeaders(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

    /**
     * Static, so it reaches the fragment only through owner, which execExDestroy nulls.
     * SHOW_NOTICE, HIDE_NOTICE and EXEC_RETRY are package-visible, and the other what-codes stay
     * private to this class.
     */
    public static class MessageHandler extends Handler {
        private static final int FRESH_BUFFER_SPEED = 10;
        private static final int UPDATE_BUFFER_VISIBLE = 9;
        private static final int UPDATE_TIME = 11;
        private static final int EXEC_SEEK = 12;
        private static final int HIDE_CONTROL_T = 13;
        private static final int EXEC_PLAY_END = 8;
        private static final int EXEC_DATALOAD = 7;
        static final int SHOW_NOTICE = 19;
        static final int HIDE_NOTICE = 20;
        static final int EXEC_RETRY = 24;
        public VodDetailFragment owner;


        public MessageHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // After execExDestroy clears owner, any message that still arrives is ignored.
            if (null == owner) return;
            switch (msg.what) {
                case FRESH_BUFFER_SPEED: {
                    // The speed text arrives as msg.obj. It goes to whichever of the loading
                    // overlay and the control bar is shown, possibly both.
                    String text = (String) msg.obj;
                    if (owner.loadRoot.isShown()) {
                        owner.loadSpeedView.setText(text);
                    }
                    if (owner.videoCtrlRoot.isShown()) {
                        owner.speedView.setText(text);
                    }
                    break;
                }
                case UPDATE_BUFFER_VISIBLE: {
                    boolean show = (Boolean) msg.obj;
                    if (null != owner.loadRoot) {
                        owner.loadRoot.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                    if (show) {
                        // While the control bar is hidden, showing the loader calls cancelTasks
                        // and then submits a fresh SpeedTask, and hiding the loader calls
                        // cancelTasks. While the bar is shown, neither happens.
                        if (!owner.videoCtrlRoot.isShown()) {
                            // 启动网速刷新任务
                            DataLoader loader = DataLoader.getInstance();
                            loader.cancelTasks();
                            loader.speedFuture = AppService.getInstance()
                                    .submit(loader.speedTask = new DataLoader.SpeedTask(loader, this));
                        }
                    } else {
                        if (!owner.videoCtrlRoot.isShown()) {
                            DataLoader.getInstance().cancelTasks();
                        }
                    }
                    break;
                }
                case UPDATE_TIME: {
                    // Refreshes the seek bar from the live position and requeues itself with a
                    // 1000 ms delay. The bar ticks once a second until HIDE_CONTROL_T, onDown, a
                    // gesture, a key seek or completion removes the message.
                    updateSeekBar(owner);
                    Utils.sendMsg(this, UPDATE_TIME, 1000L);
                    break;
                }
                case EXEC_SEEK: {
                    setPlayIcon(owner, false, 0);
                    int prog = msg.arg1;
                    // A seek to the exact end is pulled back 30 s. For a 600000 ms video a target
                    // of 600000 becomes 570000, and for a 20000 ms video it becomes max(0, -10000)
                    // = 0.
                    if (prog == owner.duration) {
                        // 不直接定位到结尾
                        prog = Math.max(0, prog - 30 * 1000);
                    }
                    MLog.d(TAG, "EXEC_SEEK " + prog);
                    owner.videoView.seekTo(prog);
                    Utils.sendMsg(this, UPDATE_TIME, 1000L);
                    owner.isSeeking = false;
                    break;
                }
                case HIDE_CONTROL_T: {
                    // Pending seek and time updates are dropped first, so a seek still waiting in
                    // the queue when the bar hides never runs.
                    Utils.removeMsg(this, EXEC_SEEK);
                    Utils.removeMsg(this, UPDATE_TIME);
                    owner.videoCtrlRoot.setVisibility(View.GONE);
                    break;
                }
                case EXEC_PLAY_END: {
                    // Switches to another episode. The old URL's position is stored and playback
                    // stops. The new VODMovieUrl, taken from the message data under the load_datas
                    // key, is then opened at its saved progress.
                    owner.isPlaying = false;
                    if (null != owner.currentUrl) {
                        owner.currentUrl.setPlayProgress(owner.videoView.getCurrentPosition());
                        DataCenter.getInstance().updateMovieUrl(owner.currentUrl);
                    }
                    owner.videoView.stopPlayback();
                    owner.playTipsView.setVisibility(View.GONE);
                    owner.currentUrl = msg.getData().getParcelable(owner.getString(R.string.load_datas));
                    if (null != owner.currentUrl) {
                        int num = owner.movieDetail.getPlayUrlNum();
                        String text = owner.movieDetail.getTitle();
                        // With more than one URL the title gets a 1-based episode number, so
                        // urlIndex 4 is shown as 5. A single-URL movie shows the plain title.
                        if (num > 1) {
                            text = owner.getString(R.string.detail_seekbar_title_fmt, text, owner.currentUrl.getUrlIndex() + 1);
                        }
                        owner.titleView.setText(text);
                        owner.videoView.setVideoPath(String.format("%s%s", HostUtil.Ins().getCurDataHost(), owner.currentUrl.getUrl()));
                        owner.videoView.seekTo(owner.currentUrl.getPlayProgress());
                        owner.videoView.start();
                        // onPrepared removes the delayed EXEC_RETRY, so it fires only when the new
                        // stream has not prepared within 30 s.
                        setLoadingVisible(owner, true);
                        // 准备好之前触发重试
                        Utils.sendMsg(this, EXEC_RETRY, 30000L);
                    }
                    break;
                }
                case EXEC_DATALOAD: {
                    // 回调初始化数据
                    if (null != owner.movie) owner.isFav = owner.movie.getIsFav();
                    // Only the first row of the VODMovieDetail table is used. With no rows,
                    // nothing on the page changes and movieDetail keeps its previous value.
                    List<VODMovieDetail> details = DataCenter.getInstance().dbManager.session.getVODMovieDetailDao().queryBuilder().list();
                    VODMovieDetail detail = null;
                    if (null != details && details.size() > 0) {
                        detail = details.get(0);
                    }
                    if (null != detail) {
                        String title = detail.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            Resources resources = owner.getResources();
                            // end marks where the title stops inside the formatted string. The
                            // format must begin with the title for the two size spans to split at
                            // the right place.
                            int end = title.length();


                            String area = detail.getArea();
                            String language = detail.getLanguage();
                            String year = detail.getYear();
                            String duration = detail.getDuration();
                            String text = owner.getString(R.string.detail_title_fmt, title, area, language, year, duration);
                            SpannableString spannableString = new SpannableString(text);
                            AbsoluteSizeSpan mainSpan = new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_details_main_title_big_textsize));
                            AbsoluteSizeSpan subSpan = new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.vod_details_main_title_small_textsize));
                            // For example, a title of length 5 in a 30-character string gets the
                            // large size over 0..5 and the small size over 5..30.
                            spannableString.setSpan(mainSpan, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(subSpan, end, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            owner.mainTitleView.setText(spannableString);
                        }
                        owner.directorView.setText(owner.getString(R.string.detail_dy_fmt, detail.getDirector()));//设置导演
                        owner.actorView.setText(owner.getString(R.string.detail_yy_fmt, detail.getActor()));//设置主演
                        owner.overviewView.setText(owner.getString(R.string.detail_overview_fmt, detail.getContent()));//设置简介
                        // The label follows the movie's stored flag, which matches isFav as just
                        // set from it above.
                        owner.favButton.setText(owner.getString(owner.movie.getIsFav() ? R.string.vod_unfav : R.string.vod_fav));
                        // 加载图片
                        FocusHelper.checkNotNull(owner.activity, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                        // Loads the cover from the current data host joined with the detail's
                        // image path, and shows the same drawable while loading and on failure.
                        Glide.get(owner.activity)
                                .getRequestManagerRetriever()
                                .get(owner.activity)
                                .load(String.format("%s%s", HostUtil.Ins().getCurDataHost(), detail.getImgUrl()))
                                .placeholder(R.drawable.linkvod)
                                .error(R.drawable.linkvod)
                                .into(owner.coverImage);
                        // Posted so the play button is in the view tree before it becomes
                        // focusedView, is selected and gets focus.
                        owner.playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                // 添加到视图树后延时请求焦点
                                owner.focusedView = owner.playButton;
                                owner.focusedView.setSelected(true);
                                FocusHelper.setFocusEnabled(owner.playButton, true, true);
                            }
                        });
                        //集数大于1的显示
                        if (detail.getPlayUrlNum() > 1) {
                            // The episode button is shown only when the detail has more than one
                            // play URL.
                            owner.episodeButton.setVisibility(View.VISIBLE);
                        } else {
                            owner.episodeButton.setVisibility(View.GONE);
                        }
                        // 记录详情数据
                        owner.movieDetail = detail;
                    }
                    break;
                }
                case SHOW_NOTICE: {
                    // 读取提示
                    AppAdapter adapter = AppAdapter.getInstance(owner.getContext());
                    // The notice text and its display time come from AppAdapter under keys taken
                    // from string resources.
                    String text = adapter.getStr(owner.getString(R.string.notice_text));
                    long millis = adapter.getLong(owner.getString(R.string.notice_duration));
                    boolean empty = TextUtils.isEmpty(text);
                    if (!empty) {
                        owner.scrollView.setTextSize(owner.getResources().getDimension(R.dimen.vod_detail_scroll_text_size));
                        owner.scrollRoot.setVisibility(View.VISIBLE);
                        owner.scrollView.stopScroll();
                        owner.scrollView.setContent(text);
                    }
                    // An empty text hides the notice at once. Text with a stored value of -1 stays
                    // until something else hides it. Otherwise it hides after the value times 1000
                    // ms, so 15 gives 15000 ms.
                    if (millis != -1 || empty) {
                        Utils.sendMsg(this, HIDE_NOTICE, empty ? 0L : millis * 1000L);
                    }
                    break;
                }
                case HIDE_NOTICE: {
                    owner.scrollView.stopScroll();
                    owner.scrollRoot.setVisibility(View.GONE);
                    break;
                }
                case EXEC_RETRY: {
                    // 保存进度
                    if (null != owner.currentUrl && owner.isPrepared) {
                        if (null != owner.videoView && owner.videoView.isPlaying()) {
                            int playProgress = owner.videoView.getCurrentPosition();
                            // A negative position, or one at or past the total length, is stored
                            // as 0. For example, 3600000 of a 3600000 ms total is saved as 0.
                            if (playProgress < 0 || playProgress >= owner.currentUrl.getPlayTotalProgress()) {
                                playProgress = 0;
                            }
                            owner.currentUrl.setPlayProgress(playProgress);
                            MLog.d(TAG, "saveMovieUrlProgress " + owner.currentUrl);
                            DataCenter.getInstance().updateMovieUrl(owner.currentUrl);
                        }
                    }
                    // A detail load already running is stopped and cancelled before a new
                    // DetailLoadTask for the current movie, detail and this handler is submitted.
                    // The shared loader keeps only the latest one.
                    DataLoader loader = DataLoader.getInstance();
                    if (null != loader.detailFuture) {
                        loader.detailFuture.cancel(true);
                        loader.detailFuture = null;
                    }
                    if (null != loader.detailTask) {
                        loader.detailTask.stop();
                        loader.detailTask = null;
                    }
                    loader.detailFuture = AppService.getInstance()
                            .submit(loader.detailTask = new DataLoader.DetailLoadTask(loader, owner.activity, owner.movie, owner.movieDetail, this));
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void updateHeaders(Map<String, String> headers) {
        // Nothing is applied while the user token is expired, including the pending resume, which
        // then waits for a later call.
        if (UsrInfo.Ins().tokenExpired()) return;
        if (null != videoView) {
            // Headers are parked on the view. When a player already exists they are pushed into it
            // straight away and the parked copy is dropped.
            videoView.headers = headers;
            IMediaPlayer mediaPlayer = videoView.mediaPlayer;
            if (null != mediaPlayer && null != headers) {
                mediaPlayer.updateHeader(headers);
                videoView.headers = null;
            }
        }
        // The flag is cleared before sending, so later header updates don't queue more retries.
        if (resumePending) {
            resumePending = false;
            Utils.sendMsg(handler, MessageHandler.EXEC_RETRY);
        }
    }

    /**
     * Turns touches on the video into pause toggles and horizontal scrubbing. pendingProgress
     * holds the last scrub percentage, 0..100, so a new drag on a paused video continues from it.
     */
    public static class DetailGestureListener extends GestureDetector.SimpleOnGestureListener {
        public int pendingProgress;
        public VodDetailFragment owner;

        public DetailGestureListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Until the video is prepared, every gesture method ignores its events.
            if (null == owner) return false;
            if (!owner.isPrepared) return false;
            Utils.removeMsg(owner.handler, MessageHandler.EXEC_SEEK);
            Utils.removeMsg(owner.handler, MessageHandler.UPDATE_TIME);
            MLog.d(TAG, "onDown " + owner.gestureStartPercent + " old");
            if (owner.isPlaying) {
                // Starting percentage from the live position, e.g. 900000 of 3600000 ms gives 25.
                // The long product keeps large positions from overflowing int.
                int percentProg = (int) ((owner.videoView.getCurrentPosition() * 100L) / owner.duration);
                owner.gestureStartPercent = percentProg;
            } else {
                owner.gestureStartPercent = pendingProgress;
            }
            MLog.d(TAG, "onDown " + owner.gestureStartPercent + " new");
            // Each touch sequence starts undecided, and onScroll moves it to mode 3 once the
            // movement is clearly horizontal.
            owner.gestureMode = 0;
            Utils.sendMsg(owner.handler, MessageHandler.UPDATE_TIME, 1000L);
            // The control bar hides 5 s after the touch unless a later event removes this message.
            Utils.sendMsg(owner.handler, MessageHandler.HIDE_CONTROL_T, 5000L);
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles pause. The stop icon shows while paused and the icon is hidden on
            // resume.
            if (null == owner) return true;
            if (!owner.isPrepared) return true;
            if (owner.videoView.isPlaying()) {
                owner.videoView.pause();
                setPlayIcon(owner, true, R.drawable.ic_liv_stop);
            } else {
                owner.videoView.start();
                setPlayIcon(owner, false, 0);// 隐藏
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));
            if (null == owner) return true;
            if (!owner.isPrepared) return true;
            // 横向滚动才允许调整进度
            switch (owner.gestureMode) {
                // Mode 0 waits for a scroll step whose horizontal part beats the vertical part by
                // more than scrollThreshold. For example, distanceX 6 and distanceY 2 gives 4 > 1,
                // so scrubbing starts and the control bar appears.
                case 0: {
                    if (Math.abs(distanceX) - Math.abs(distanceY) > owner.scrollThreshold) {
                        owner.gestureMode = 3;
                        Utils.removeMsg(owner.handler, MessageHandler.HIDE_CONTROL_T);
                        Utils.removeMsg(owner.handler, MessageHandler.EXEC_SEEK);
                        if (!owner.videoCtrlRoot.isShown()) {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(owner);
                            // 延时更新
                            Utils.sendMsg(owner.handler, MessageHandler.UPDATE_TIME, 1000L);
                        }
                        Utils.sendMsg(owner.handler, MessageHandler.HIDE_CONTROL_T, 5000L);
                    }
                    break;
                }
                case 3: {
                    // 播放进度快进退
                    // 前进：x轴从左往右
                    // 后退：x轴从右往左
                    float offset = e2.getX() - e1.getX();
                    Utils.removeMsg(owner.handler, MessageHandler.HIDE_CONTROL_T);
                    Utils.removeMsg(owner.handler, MessageHandler.EXEC_SEEK);
                    Utils.removeMsg(owner.handler, MessageHandler.UPDATE_TIME);
                    // The offset is measured from the first touch of the gesture, not per step.
                    // For example, a start of 40 % plus a 480 px drag on a 1920 px screen adds 25,
                    // giving 65.
                    int calculationPercent = (int) (owner.gestureStartPercent + ((offset / owner.screenWidth) * 100));
                    pendingProgress = calculationPercent;
                    if (pendingProgress > 100) {
                        pendingProgress = 100;
                    } else if (pendingProgress < 0) {
                        pendingProgress = 0;
                    }
                    // The clamped percent maps to milliseconds, e.g. 65 % of 3600000 ms is
                    // 2340000. The bar previews it at once, and the real seek waits 500 ms and is
                    // replaced if the finger keeps moving.
                    owner.seekPosition = (int) ((long) owner.duration * pendingProgress / 100L);
                    updateSeekBarProgress(owner, owner.seekPosition);
                    // 延时跳转
                    Utils.sendMsgArg1(owner.handler, owner.seekPosition, pendingProgress, MessageHandler.EXEC_SEEK, 500L);
                    // 显示图标
                    setPlayIcon(owner, true, offset > 0 ? R.drawable.ic_liv_right : R.drawable.ic_liv_left);
                    // 停留5s后隐藏控制栏
                    Utils.sendMsg(owner.handler, MessageHandler.HIDE_CONTROL_T, 5000L);
                    break;
                }
            }
            return true;
        }
    }


    /***
     * 触摸
     */
    public static class DetailTouchListener implements View.OnTouchListener {
        public VodDetailFragment owner;
        public DetailGestureListener gestureListener;
        public GestureDetectorCompat gestureDetector;

        public DetailTouchListener(VodDetailFragment owner) {
            this.owner = owner;
            gestureDetector = new GestureDetectorCompat(owner.getActivity(), gestureListener = new DetailGestureListener(owner));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is only logged. Returning true claims every touch on the video
            // view, so the view's own onTouchEvent is not called.
            boolean result = gestureDetector.onTouchEvent(event);
            MLog.d(TAG, "onTouch " + result);
            return true;
        }
    }


    /**
     * Full mode hides the detail content and stretches the play area to the parent's height.
     * Otherwise the play area returns to its dimension-resource height and the content shows
     * again.
     */
    public static void scaleVideo(VodDetailFragment owner, boolean full) {
        MLog.d(TAG, "scaleV " + full);
        // The focused view is captured before the layout change and handed to ScrollFocusTask
        // together with the mode.
        View focused = owner.focusedView;
        ViewGroup.LayoutParams parameter = owner.playRoot.getLayoutParams();
        if (full) {
            owner.contentRoot.setVisibility(View.GONE);
            parameter.height = ViewGroup.LayoutParams.MATCH_PARENT;
            owner.playRoot.setLayoutParams(parameter);
        } else {
            owner.contentRoot.setVisibility(View.VISIBLE);
            parameter.height = (int) owner.getResources().getDimension(R.dimen.vod_detail_page_play_root_v_height);
            owner.playRoot.setLayoutParams(parameter);
        }
        owner.playRoot.invalidate();
        // 确保改变了长宽完成后执行
        owner.playRoot.post(new ScrollFocusTask(owner, full, focused));
    }


    /**
     * Handles remote keys for the video view and the operation buttons.
     */
    public static class KeyListener implements View.OnKeyListener {
        public VodDetailFragment owner;

        public KeyListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            System.out.println("onKey " + event);
            boolean consumed = false;
            // Key-up events return at once, so each press is handled on its down event and on
            // every auto-repeat.
            if (event.getAction() == KeyEvent.ACTION_UP) return consumed;
            if (null == owner) return consumed;
            int id = v.getId();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    // With the control bar visible, each press moves seekPosition by seekStep and
                    // schedules the seek. The first press only shows the bar and syncs
                    // seekPosition to the player.
                    if (id == R.id.video_view) {
                        Utils.removeMsg(owner.handler, MessageHandler.HIDE_CONTROL_T);
                        // 控制进度 +30秒
                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(owner.handler, MessageHandler.EXEC_SEEK);
                            Utils.removeMsg(owner.handler, MessageHandler.UPDATE_TIME);
                            // Forward example: 590000 + 30000 = 620000, clamped to a 600000 ms
                            // duration.
                            owner.seekPosition += owner.seekStep;
                            if(owner.seekPosition > owner.duration) {
                                owner.seekPosition = owner.duration;
                            }
                            updateSeekBarProgress(owner, owner.seekPosition);
                            // 延时跳转 500 ms
                            Utils.sendMsgArg1(owner.handler, owner.seekPosition, MessageHandler.EXEC_SEEK, 500L);
                            // 显示快进图标
                            setPlayIcon(owner, true, R.drawable.ic_liv_right);
                        } else {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(owner);
                            // 延时更新 1s
                            owner.seekPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, MessageHandler.UPDATE_TIME, 1000L);
                        }
                        Utils.sendMsg(owner.handler, MessageHandler.HIDE_CONTROL_T, 5000L);
                        // Left unconsumed, so the key still reaches default handling after
                        // scrubbing.
                        consumed = false;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    if (id == R.id.video_view) {
                        Utils.removeMsg(owner.handler, MessageHandler.HIDE_CONTROL_T);
                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(owner.handler, MessageHandler.EXEC_SEEK);
                            Utils.removeMsg(owner.handler, MessageHandler.UPDATE_TIME);
                            // 控制播放进度，默认步长30秒
                            owner.seekPosition -= owner.seekStep;
                            // Backward stops at 0, so 20000 - 30000 becomes 0.
                            if (owner.seekPosition < 0) owner.seekPosition = 0;
                            updateSeekBarProgress(owner, owner.seekPosition);
                            // 延时跳转
                            Utils.sendMsgArg1(owner.handler, owner.seekPosition, MessageHandler.EXEC_SEEK, 500L);
                            // 显示快退图标
                            setPlayIcon(owner, true, R.drawable.ic_liv_left);
                        } else {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(owner);
                            owner.seekPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, MessageHandler.UPDATE_TIME, 1000L);
                        }
                        Utils.sendMsg(owner.handler, MessageHandler.HIDE_CONTROL_T, 5000L);
                        consumed = false;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Only the fullscreen, episode and favorite buttons hand focus down; the play
                    // button does not.
                    if (id != R.id.details_op_fulls && id != R.id.details_op_juji && id != R.id.details_op_fav) {
                        break;
                    }
                    // 焦点从操作按钮移到分页列表
                    if (owner.upAdapter.getItemCount() > 0) {
                        FocusHelper.setFocusEnabled(owner.opLayout, false, false);
                        owner.opLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        FocusHelper.setFocusEnabled(owner.listRootUp, true, false);
                        FocusHelper.setFocusEnabled(owner.upList, true, true);
                        int selIndex = owner.upAdapter.selectedIndex;
                        int playPos = owner.movie.getPlayPos();
                        // With no page selected yet, the page of the current episode is used, at
                        // 40 episodes a page. playPos 85 gives page 2, and playPos -1 gives -1 /
                        // 40 = 0 under integer division.
                        int group = selIndex == -1 ? playPos / 40 : selIndex;
                        owner.upAdapter.setSelIndex(group);
                        // The buttons lose focus and block their descendants first. The posted
                        // step then reopens the page list and focuses the selected page after
                        // layout.
                        owner.upList.post(new Runnable() {
                            @Override
                            public void run() {
                                owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                owner.upAdapter.setSelection(owner.upAdapter.selectedIndex);
                            }
                        });
                    }
                    break;
                }
                case KeyEvent.KEYCODE_BACK: {
                    if (id == R.id.video_view) {
                        // 返回键关闭操作，退出播放
                        if (owner.videoCtrlRoot.isShown()) {
                            // Back first closes the control bar, then leaves full screen. Only
                            // these two cases consume the key; otherwise it is left unconsumed.
                            Utils.sendMsg(owner.handler, MessageHandler.HIDE_CONTROL_T);
                            consumed = true;
                        } else if (!owner.contentRoot.isShown()) {
                            scaleVideo(owner, false);
                            consumed = true;
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    if (id == R.id.video_view) {
                        // 播放暂停切换
                        if (owner.isPrepared) {
                            // Only a prepared video toggles, and the key is reported unconsumed
                            // either way.
                            if (owner.videoView.isPlaying()) {
                                owner.videoView.pause();
                                setPlayIcon(owner, true, R.drawable.ic_liv_stop);
                            } else {
                                owner.videoView.start();
                                setPlayIcon(owner, false, 0);// 隐藏
                            }
                        }
                    }
                    consumed = false;
                    break;
                }
                default:
                    break;
            }
            return consumed;
        }
    }

    /**
     * Callers pass resId 0 with visible false, and setBackgroundResource(0) removes the
     * background.
     */
    public static void setPlayIcon(VodDetailFragment owner, boolean visible, int resId) {
        if (null != owner.playIcon) {
            owner.playIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            owner.playIcon.setBackgroundResource(resId);
        }
    }

    /**
     * Runs the action for one of the four operation buttons, then makes the clicked view the
     * selected focusedView.
     */
    public static class ClickListener implements View.OnClickListener {
        public VodDetailFragment owner;

        public ClickListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (null == owner) return;
            switch (v.getId()) {
                case R.id.details_op_play:
                    // 开始播放
                    if (owner.isPrepared) {
                        // A prepared video just goes full screen; otherwise a detail reload is
                        // requested through EXEC_RETRY.
                        scaleVideo(owner, true);
                    } else {
                        Utils.sendMsg(owner.handler, MessageHandler.EXEC_RETRY);
                    }
                    break;
                case R.id.details_op_juji:
                    //必须先隐藏
                    if (owner.overviewLayout.isShown()) {
                        // The overview and the episode lists share space, so the overview is
                        // hidden before the lists show.
                        owner.overviewLayout.setVisibility(View.GONE);
                    }
                    if (!owner.rvRoot.isShown()) {//还未显示
                        // playPos -1 means no episode is chosen and gives -1 as the highlighted
                        // page. Otherwise pages hold 40 episodes, so 123 gives page 3.
                        int playPos = owner.movie.getPlayPos();
                        int group = 0;
                        if (playPos == -1) {
                            group = -1;
                        } else {
                            group = playPos / 40;
                        }
                        owner.upAdapter.setSrcSelIndex(group);//第一集显示的页
                        // The selection is reset to -1 before onItemSelected, whose reload runs
                        // only when the position differs from upAdapter.selectedIndex.
                        owner.upAdapter.setSelIndex(-1);
                        owner.rvRoot.setVisibility(View.VISIBLE);
                        owner.upAdapter.setItems(owner.movieDetail.getPageTitles());
                        if (null != owner.upItemListener) {
                            // A page of -1 or 0 both load page 0.
                            owner.upItemListener.onItemSelected(null, group > 0 ? group : 0);
                        }

                    }
                    break;
                case R.id.details_op_fav:
                    if (null != owner.movieDetail) {
                        // Only the local flag and label change here. The favorite is written in
                        // execExDestroy when it differs from the movie's flag.
                        owner.isFav = !owner.isFav;
                        owner.favButton.setText(owner.getString(owner.isFav ? R.string.vod_unfav : R.string.vod_fav));
                    }
                    break;
                case R.id.details_op_fulls:
                    // 更改播放尺寸
                    if (owner.isPrepared) {
                        scaleVideo(owner, true);
                    }
                    break;
                default:
                    break;
            }
            // When another view was selected, it is deselected and loses focus before the clicked
            // view takes over. Clicking the same view again changes nothing.
            boolean update = null == owner.focusedView || (owner.focusedView != v);
            if (update && null != owner.focusedView) {
                owner.focusedView.setSelected(false);
                owner.focusedView.clearFocus();
            }
            if (update) {
                v.setSelected(true);
                owner.focusedView = v;
            }
        }
    }

    /**
     * Focusing the episode button opens the page list and grid as a click does, and focusing the
     * play button brings back the overview.
     */
    public static class FocusListener implements View.OnFocusChangeListener {
        public VodDetailFragment owner;

        public FocusListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == owner) return;
            int id = v.getId();
            if (hasFocus) {//获取焦点
                // Losing focus only clears the selected state; focusedView still points at the
                // last view that gained focus.
                owner.focusedView = v;
                switch (id) {
                    case R.id.details_op_juji:
                        if (owner.overviewLayout.isShown()) {
                            owner.overviewLayout.setVisibility(View.GONE);
                        }
                        if (!owner.rvRoot.isShown()) {//还未显示
                            int playPos = owner.movie.getPlayPos();
                            int group = 0;
                            if (playPos == -1) {
                                group = -1;
                            } else {
                                group = playPos / 40;
                            }
                            owner.upAdapter.setSrcSelIndex(group);//第一集显示的页
                            owner.upAdapter.setSelIndex(-1);
                            owner.rvRoot.setVisibility(View.VISIBLE);
                            owner.upAdapter.setItems(owner.movieDetail.getPageTitles());
                            if (null != owner.upItemListener) {
                                owner.upItemListener.onItemSelected(null, group > 0 ? group : 0);
                            }

                        }
                        break;
                    case R.id.details_op_play:
                        // Focusing play swaps the lists back for the overview. A posted step then
                        // re-enables focus on the play button after layout.
                        if (owner.rvRoot.isShown()) {
                            owner.rvRoot.setVisibility(View.GONE);
                        }
                        if (!owner.overviewLayout.isShown()) {
                            owner.overviewLayout.setVisibility(View.VISIBLE);
                            owner.playButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    FocusHelper.setFocusEnabled(owner.playButton, true, true);
                                }
                            });

                        }
                        break;
                    default:
                        break;
                }
            } else {
                v.setSelected(false);
            }
        }
    }

    /**
     * Listener of the horizontal page list, where each page covers 40 episodes of the grid.
     */
    public static class PageListener implements ItemEventListener {

        public VodDetailFragment owner;


        public PageListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View view, int position) {
            // Clicking the current page does nothing; a new page loads its slice of episodes.
            if (position != owner.upAdapter.selectedIndex) {//重新加载
                owner.upAdapter.setSelIndex(position);
                int playPos = owner.movie.getPlayPos();
                // Page 2 covers 80 up to 120, cut to the URL count, so 100 URLs give 80..100. The
                // playing episode is highlighted only if it falls in that range; otherwise -1 is
                // passed.
                int start = position * 40;
                int end = start + 40;
                int size = owner.movieDetail.getPlayUrlNum();
                if (end > size) end = size;
                if (!(start <= playPos && playPos < end)) playPos = -1;
                owner.episodeAdapter.loadDatas(start, end, playPos, false);
            }
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (null == owner) return;
            // Up returns focus to the operation buttons, using the episode button when none was
            // recorded. Down moves focus into the episode grid at its last focused cell.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                FocusHelper.setFocusEnabled(owner.listRootUp, false, false);
                FocusHelper.setFocusEnabled(owner.upList, false, false);
                owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                FocusHelper.setFocusEnabled(owner.opLayout, true, false);
                owner.opLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (owner.focusedView == null) {
                            owner.focusedView = owner.episodeButton;
                        }
                        owner.opLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        FocusHelper.setFocusEnabled(owner.focusedView, true, true);
                    }
                });


            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                FocusHelper.setFocusEnabled(owner.listRootUp, false, false);
                FocusHelper.setFocusEnabled(owner.upList, false, false);
                owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                FocusHelper.setFocusEnabled(owner.listRootDown, true, false);
                FocusHelper.setFocusEnabled(owner.downList, true, true);
                owner.downList.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.listRootDown.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        owner.episodeAdapter.setSelection(owner.episodeAdapter.focusPosition);
                    }
                });
            }
        }

        @Override
        public void onItemSelected(View view, int position) {
            if (null == owner) return;
            // Same loading rule as onItemClick, so moving focus across pages also loads them.
            if (position != owner.upAdapter.selectedIndex) {
                owner.upAdapter.setSelIndex(position);
                int playPos = owner.movie.getPlayPos();
                int start = position * 40;
                int end = start + 40;
                int size = owner.movieDetail.getPlayUrlNum();
                if (end > size) end = size;
                if (!(start <= playPos && playPos < end)) playPos = -1;
                owner.episodeAdapter.loadDatas(start, end, playPos, false);
            }
        }

        @Override
        public void release() {
            // Clears owner so later callbacks that check it return early.
            owner = null;
        }
    }


    /**
     * Listener of the episode grid. The positions it receives are relative to the loaded page.
     */
    public static class EpisodeListener implements ItemEventListener {
        public VodDetailFragment owner;

        public EpisodeListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (null == owner) return;
            // Makes the index absolute, e.g. page start 80 plus cell 5 gives episode 85.
            position += owner.episodeAdapter.startIndex;
            // Choosing the episode that is already prepared only goes full screen. Otherwise it
            // becomes the play position and a reload is requested through EXEC_RETRY.
            if (position == owner.movie.getPlayPos()) {
                // 播放中，继续播放即可
                if (owner.isPrepared) {
                    scaleVideo(owner, true);
                    return;
                }
            }
            int curGroup = position / 40;
            owner.movie.setPlayPos(position);
            // When the new episode's page differs from the highlighted one, the old page label
            // goes back to white and the highlight moves.
            if (owner.upAdapter.srcSelIndex != curGroup) {
                if (null != owner.upAdapter.selectedHolder) {
                    owner.upAdapter.selectedHolder.label.setTextColor(Color.WHITE);
                }
                owner.upAdapter.setSrcSelIndex(curGroup);
            }
            owner.episodeAdapter.clearSelectedColor();
            owner.episodeAdapter.selectPosition(position);
            Utils.sendMsg(owner.handler, MessageHandler.EXEC_RETRY);
        }

        @Override
        public void onItemSelected(View view, int position) {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if (null == owner) return;
            // Remembers the focused cell so PageListener can return focus to it when moving down
            // again.
            owner.episodeAdapter.focusPosition = position;
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (null == owner) return;

            // Only the first row, positions 0..9 with spanCount 10, hands focus up to the page
            // list.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position < owner.spanCount) {
                FocusHelper.setFocusEnabled(owner.listRootDown, false, false);
                FocusHelper.setFocusEnabled(owner.downList, false, false);
                owner.listRootDown.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                FocusHelper.setFocusEnabled(owner.listRootUp, true, false);
                FocusHelper.setFocusEnabled(owner.upList, true, true);
                owner.opLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.listRootUp.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        owner.upAdapter.setSelection(owner.upAdapter.selectedIndex);
                    }
                });
            }
        }

        @Override
        public void release() {
            owner = null;
        }
    }


    /**
     * Reads the live position, stores it as seekPosition and shows it as a 0..100 percent. For
     * example, 90000 ms of a 3600 s video gives 2 after 2.5 is truncated.
     */
    public static void updateSeekBar(VodDetailFragment owner) {
        owner.seekPosition = owner.videoView.getCurrentPosition();
        float currentSecond = owner.seekPosition / 1000f;
        if (owner.durationSeconds != 0) {
            int progress = (int) (100f * currentSecond / owner.durationSeconds);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + progress);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(FocusHelper.formatTime((int) currentSecond));
        }
    }

    /**
     * Like updateSeekBar but for a given position, and seekPosition is left alone, so it previews
     * a pending seek. For example, 1800000 ms of 3600 s shows 50.
     */
    public static void updateSeekBarProgress(VodDetailFragment owner, int progressPosition) {
        float currentSecond = progressPosition / 1000f;
        if (owner.durationSeconds != 0) {
            int progress = (int) (100f * currentSecond / owner.durationSeconds);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(FocusHelper.formatTime((int) currentSecond));
        }
    }


    /**
     * Duration is first known here, so everything that scales by it waits for this callback.
     */
    public static class PreparedListener implements IMediaPlayer.OnPreparedListener {
        public VodDetailFragment owner;

        public PreparedListener(VodDetailFragment o) {
            this.owner = o;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (null == owner) return;
            // Cancels the retry that was scheduled when loading or buffering started.
            Utils.removeMsg(owner.handler, MessageHandler.EXEC_RETRY);
            owner.isPrepared = true;
            owner.isPlaying = true;
            setLoadingVisible(owner, false);
            // 视频加载完成之后才更新时间
            owner.duration = owner.videoView.getDuration();
            owner.durationSeconds = owner.videoView.getDuration() / 1000;
            owner.totalTimeView.setText(FocusHelper.formatTime(owner.durationSeconds));
            // Stores the total length on currentUrl, which execExDestroy and EXEC_RETRY compare
            // saved progress against. currentUrl must already be set when the player prepares.
            owner.currentUrl.setPlayTotalProgress(owner.duration);
            owner.isSeeking = false;
        }
    }

    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public VodDetailFragment owner;

        public InfoListener(VodDetailFragment o) {
            this.owner = o;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (null == owner) return false;
            switch (what) {
                // Buffering shows the loader and schedules an EXEC_RETRY in 30 s, which buffering
                // end cancels. A stall longer than that submits a new DetailLoadTask.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    owner.isPlaying = false;
                    setLoadingVisible(owner, true);
                    Utils.sendMsg(owner.handler, MessageHandler.EXEC_RETRY, 30000L);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Utils.removeMsg(owner.handler, MessageHandler.EXEC_RETRY);
                    owner.isPlaying = true;
                    // Restarts the player if it is not playing when buffering ends, then hides the
                    // loader and the end-of-play tip.
                    if (!owner.videoView.isPlaying()) {
                        owner.videoView.start();
                    }
                    setLoadingVisible(owner, false);
                    if (owner.playTipsView.isShown()) {
                        owner.playTipsView.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    }

    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public VodDetailFragment owner;

        public CompletionListener(VodDetailFragment o) {
            this.owner = o;
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (null == owner) return;
            // Completion stops the tick and any pending seek, resets the episode's saved progress
            // to 0 and fills the seek bar.
            owner.isPrepared = false;
            owner.isPlaying = false;
            Utils.removeMsg(owner.handler, MessageHandler.UPDATE_TIME);
            Utils.removeMsg(owner.handler, MessageHandler.EXEC_SEEK);
            owner.currentUrl.setPlayProgress(0);
            updateSeekBarProgress(owner, owner.duration);
            owner.playIcon.setVisibility(View.GONE);
            int size = owner.movieDetail.getPlayUrlNum();
            // With 10 URLs, playPos 9 is the last episode, so the end tip shows, while playPos 3
            // advances to 4 and requests EXEC_RETRY. A single-URL title whose playPos is not 0
            // does neither.
            if (size == owner.movie.getPlayPos() + 1) {
                // 最后一集时显示播放结束
                owner.playTipsView.setVisibility(View.VISIBLE);
            } else if (size > 1) {
                // 尝试播放下一集
                owner.movie.setPlayPos(owner.movie.getPlayPos() + 1);
                Utils.sendMsg(owner.handler, MessageHandler.EXEC_RETRY);
            }
        }
    }

    public static class ErrorListener implements IMediaPlayer.OnErrorListener {
        public VodDetailFragment owner;

        public ErrorListener(VodDetailFragment o) {
            this.owner = o;
        }

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (null == owner) return false;
            // Clears isPrepared, so play falls back to EXEC_RETRY and full screen is ignored. The
            // error is reported as not handled.
            owner.isPrepared = false;
            return false;
        }
    }

    /**
     * Loader visibility goes through the handler as UPDATE_BUFFER_VISIBLE with a Boolean obj, so
     * it is applied in queue order with the other UI messages.
     */
    public static void setLoadingVisible(VodDetailFragment owner, boolean visible) {
        Utils.sendMsg(owner.handler, visible, MessageHandler.UPDATE_BUFFER_VISIBLE);
    }

    public boolean resumePending;
    public int gestureStartPercent;//手势开始的百分比
    /**
     * 0 while a touch has not yet chosen a direction, and 3 once horizontal scrubbing is active.
     */
    public int gestureMode = 0;

    /**
     * Local favorite state, set from the movie on EXEC_DATALOAD and toggled by the favorite
     * button.
     */
    public boolean isFav;

    public boolean isSeeking;
    /**
     * Key seek step in milliseconds, 30 s per press or repeat.
     */
    public int seekStep = 30000;
    /**
     * Number of pixels by which horizontal scroll must exceed vertical scroll before scrubbing
     * starts.
     */
    public int scrollThreshold = 1;

}
