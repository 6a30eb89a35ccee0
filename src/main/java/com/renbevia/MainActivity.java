/*
 * Runs the home screen of a TV player app: three focusable tiles (live, on-demand and playback)
 * scale up on focus and open their screens on click, while a marquee, a clock with a network
 * indicator and a user-info line show status. Service callbacks from AppService reach
 * MainActListener, which packs them into messages for MainHandler, so every dialog, toast and view
 * change runs on the handler's thread. onCreate sets up the service, handler and views and posts
 * message 8 to open the login wait dialog. onStart registers the listener and NetReceiver and
 * stopListening removes them. releaseAll tears down the shared service only when this activity is
 * the task root, then ends the process.
 */
package com.renbevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.views.MarqueeView;
import com.whaletv.three2one.R;

import app.anim.ScaleAnimUtils;
import app.core.AppService;
import app.base.BaseService;
import app.ui.dialog.CardDialog;
import app.ui.dialog.CardFileDialog;
import app.ui.dialog.CardMenuDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainActivity extends BaseActivity {

    /**
     * Set once in onCreate from isTaskRoot(); releaseAll returns at once when it is false, so a
     * non-root instance never tears down the shared service.
     */
    public boolean actIsTaskRoot;

    public FrameLayout mainScrollRootV;
    public MarqueeView scrollV;

    public SuperTextView timeDateV;

    public FrameLayout liveRootV;
    public TextView mainUsrInfoV;

    public FrameLayout vodRootV;
    public FrameLayout playbackRootV;

    public static final String TAG="WinTV31/Main";

    /**
     * Kept so that showActDialog can dismiss an open dialog before building a new one; its dismiss
     * listener resets this field to null.
     */
    public Dialog actDialog;//授权对话框
    public ProgressDialog loginDialog;//登录对话框
    public AlertDialog payDialog;//支付对话框

    public MainActListener mOnActListener;
    public MainFocusListener mOnFocusChangeListener;
    public MainClickListener mOnClickListener;
    public ScaleAnimUtils scaleAnimUtils;

    public UsrInfo usrInfo;

    public MainHandler mHandler;
    public NetReceiver netReceiver;//网络和时间变化广播接收器

    public SimpleDateFormat dateFormat;

    /**
     * The AppService singleton taken in onCreate; releaseAll clears it along with
     * AppService.instance.
     */
    public AppService exActer;

    /**
     * Turns numeric message codes into UI work: 1 card dialog, 2 payment result, 3 login result, 4
     * update file ready, 5 toast, 6 hide marquee, 7 show marquee, 8 open or close the login wait
     * dialog, 36 card menu dialog. It holds the activity in a public field and does nothing when
     * that field is null.
     */
    public static class MainHandler extends Handler{
        public MainActivity activity;
        public MainHandler(MainActivity activity){
            this.activity=activity;
        }
        @Override
        public void handleMessage(Message msg) {
            MainActivity act=activity;
            if(act==null)return;
            switch(msg.what){
                case 1:{//卡密对话框
                    CardDialog cardDialog=new CardDialog(activity,R.style.DialogMenu);
                    Window window=cardDialog.getWindow();
                    WindowManager.LayoutParams lp=window.getAttributes();
                    // Pins the dialog to the top centre, and lp.y moves it down by the
                    // CardDialog_yOffset dimension; the changed params take effect only once
                    // setAttributes is called.
                    window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                    lp.y=(int)AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(lp);
                    // Not cancelable, so Back cannot close the card dialog; it closes only through
                    // its own result handling.
                    cardDialog.setCancelable(false);
                    cardDialog.setOnResultListener(new CardDialog.OnResultListener() {});
                    cardDialog.show();
                    break;
                }
                case 2:{
                    Bundle msgDat=msg.getData();
                    // Bundle keys match MainActListener.onPay: pay_val holds the result and
                    // pay_msg the server message.
                    if(msgDat.getBoolean("pay_val",false)){//支付成功
                        if(activity.payDialog != null){
                            activity.payDialog.dismiss();
                            activity.payDialog = null;
                        }
                        // Shows the success text as a toast by posting it to message 5 instead of
                        // calling the toast directly.
                        Utils.sendMsg(this,AppMain.res().getString(R.string.pay_success),5);
                        // After a successful payment the user may still be logged out, so the
                        // service is told the login changed, which can start a new login.
                        if(!UsrInfo.Ins().isLoginOk()){
                            activity.exActer.notifyLoginChanged(activity,false);
                        }
                    }else{
                        String paymsg=msgDat.getString("pay_msg");
                        new AlertDialog.Builder(activity)
                                .setMessage(String.format("%s\n%s",AppMain.res().getString(R.string.card_pay_err),paymsg))
                                .setCancelable(false)
                                .setNegativeButton(AppMain.res().getString(R.string.again_input), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Retrying reopens the card entry dialog by posting
                                        // message 1 to this handler.
                                        Utils.sendMsg(MainHandler.this,1);
                                    }
                                })
                                .setPositiveButton(AppMain.res().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        if(!UsrInfo.Ins().isLoginOk()){
                                            activity.exActer.notifyLoginChanged(activity,false);
                                        }
                                    }
                                })
                                .create()
                                .show();
                    }
                    break;
                }
                // msg.obj is the info string that MainActListener.onAct passes along; it becomes
                // the text of the authorisation dialog when login fails.
                case 3:{//登录结果
                    UsrInfo userInfo=UsrInfo.Ins();
                    String usrinfo=userInfo.getUsrID();
                    if(!TextUtils.isEmpty(usrinfo)){
                        // The user line is filled only when an ID exists, and it comes before the
                        // success check, so it also shows when login failed for an existing ID.
                        activity.mainUsrInfoV.setText(AppMain.res().getString(R.string.usr_info_fmt,usrinfo,userInfo.getExpire()));
                    }
                    // Closes the login wait dialog that onCreate opened through message 8 with
                    // arg1 1.
                    Utils.sendMsgArg1(this,0,8);//关闭登录等待对话框
                    if(!UsrInfo.Ins().isLoginOk()){//登录失败
                        showActDialogOf(activity,(String)msg.obj);
                    }else{//登录成功
                        // An update check starts only after a successful login; its result arrives
                        // through onUpdate as message 4.
                        activity.exActer.startUpdateCheck(new AppService.UpdateCheckTask(activity.exActer, activity));
                    }
                    break;
                }
                case 4:{//检测更新回调
                    Bundle extras = msg.getData();
                    if(extras != null){
                        File file=(File)extras.getSerializable("FILE_KEY");
                        String apiVersion=extras.getString("INFO_KEY");
                        // An install dialog appears only when the file was sent and still exists
                        // on disk; otherwise the message is dropped.
                        if(file != null && file.exists()){
                            CardFileDialog cardDialog=new CardFileDialog(activity,R.style.Dialog,apiVersion);
                            cardDialog.file=file;
                            cardDialog.show();
                        }
                    }
                    break;
                }
                case 5:{//显示提示信息
                    String str=(String) msg.obj;
                    if(!TextUtils.isEmpty(str))
                        AppMain.showToast(str);
                    break;
                }
                case 6:{
                    act.scrollV.stopScroll();
                    activity.mainScrollRootV.setVisibility(View.GONE);
                    break;
                }
                case 7:{
                    Bundle b=msg.getData();
                    if(b!=null) {
                        String content=b.getString("INFO_KEY");
                        // NUM_KEY holds seconds and is scaled to milliseconds, so an interval of
                        // 30 shows the marquee for 30000 ms before message 6 hides it.
                        long delay=b.getLong("NUM_KEY");
                        delay*=1000;
                        activity.mainScrollRootV.setVisibility(View.VISIBLE);
                        act.scrollV.setContent(content);
                        Utils.sendMsg(activity.mHandler,6,delay);
                    }
                    break;
                }
                case 8:{
                    int arg1 = msg.arg1;
                    // arg1 1 opens the dialog and arg1 0 closes it; any other value does nothing.
                    // An older dialog is dismissed first so that at most one stays referenced.
                    if (arg1 == 1) {//启动登录等待对话框
                        if (act.loginDialog != null) {
                            act.loginDialog.dismiss();
                            act.loginDialog = null;
                        }
                        act.loginDialog = ProgressDialog.show(act,"", AppMain.res().getString(R.string.logining));
                        act.loginDialog.setCancelable(false);
                    } else if (arg1 == 0) {//关闭登录等待对话框
                        if (act.loginDialog != null) {
                            act.loginDialog.dismiss();
                            act.loginDialog = null;
                        }
                    }
                    break;
                }
                case 36:
                {
                    // Same top-centred, non-cancelable placement as the card dialog in message 1,
                    // used for the change-user menu.
                    CardMenuDialog cardDialog=new CardMenuDialog(activity,R.style.DialogMenu);
                    Window window=cardDialog.getWindow();
                    WindowManager.LayoutParams lp=window.getAttributes();
                    window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                    lp.y=(int)AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(lp);
                    cardDialog.setCancelable(false);
                    cardDialog.setOnResultListener(new CardMenuDialog.OnResultListener() {});
                    cardDialog.show();
                    break;
                }
            }
        }
    }
    /**
     * One listener is shared by all three tiles, and it drives the single animator held by
     * scaleAnimUtils, which scales a view up on focus and back to normal size when focus is lost.
     */
    public static class MainFocusListener implements View.OnFocusChangeListener{
        public MainActivity activity;

        public MainFocusListener(MainActivity activity){
            this.activity=activity;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            MainActivity act=activity;
            if(act==null)return;
            ScaleAnimUtils anim=act.scaleAnimUtils;
            float scaleX=hasFocus?anim.focusScaleX:anim.normalScaleX;
            float scaleY=hasFocus?anim.focusScaleY:anim.normalScaleY;
            // The animator is shared, so an animation still running on the previous tile is ended
            // first, which jumps that tile to its end scale rather than leaving it part-scaled
            // when the animator is retargeted.
            if(anim.animator.isRunning())
                anim.animator.end();
            float pivotX=anim.pivotX;
            // A negative pivot means "keep the view's own pivot"; only values of zero or more
            // override it.
            if(pivotX>=0.0f)
                view.setPivotX(pivotX);
            float pivotY=anim.pivotY;
            if(pivotY>=0.0f)
                view.setPivotY(pivotY);
            // Each call reuses the same property holders and sets only the target scale, so the
            // animation starts from the view's current scale.
            anim.scaleXHolder.setFloatValues(scaleX);
            anim.scaleYHolder.setFloatValues(scaleY);
            anim.animator.setTarget(view);
            anim.animator.setValues(anim.scaleXHolder,anim.scaleYHolder);
            anim.animator.start();
            // Raises the focused tile above its siblings so the enlarged view is not drawn under
            // them.
            if(hasFocus)
                view.bringToFront();
        }
    }
    /**
     * Maps the clicked tile's id to the screen it opens; unknown ids leave iActy null and nothing
     * starts.
     */
    public static class MainClickListener implements View.OnClickListener {
        public MainActivity activity;
        public MainClickListener(MainActivity activity){
            this.activity=activity;
        }
        @Override
        public void onClick(View view) {
            MainActivity act=activity;
            if(act==null)return;
            Intent iActy=null;
            switch(view.getId()){
                case R.id.main_live_root_v:{//直播
                    iActy = new Intent(activity, LiveAct.class);
                    break;
                }
                case R.id.main_vod_root_v: {//点播
                    iActy = new Intent(activity, com.models.vod.newvod.MainActivity.class);
                    break;
                }
                case R.id.main_playback_root_v:{//回看
                    iActy = new Intent(activity, PlaybackAct.class);
                    break;
                }
            }
            if(iActy != null){
                // Request code 0 is the one onActivityResult checks when the child screen returns.
                activity.startActivityForResult(iActy,0);
                activity.onLeave();
            }
        }
    }
    /**
     * Bridges AppService callbacks to MainHandler. Each callback turns its arguments into a
     * message, and nothing else, so the UI work happens in handleMessage.
     */
    public static class MainActListener extends OnSimpleActListener {
        public MainActivity activity;
        public MainActListener(MainActivity activity){
            this.activity=activity;
        }
        @Override
        public void onAct(boolean    ok, String info) {
            MLog.d(TAG,"onAct "+ok+" "+info);
            MainActivity act=activity;
            if(act==null)return;
            // Forwards the login outcome as message 3 with info as the message object; ok is only
            // logged, and the handler reads the login state from UsrInfo instead.
            Utils.sendMsg(act.mHandler,info,3);
        }
        @Override
        public void onInfo(String info,long interval) {
            if(activity==null) return;
            // Empty text or a zero interval hides the marquee at once; otherwise text and interval
            // go to message 7 as INFO_KEY and NUM_KEY.
            if (TextUtils.isEmpty(info)||interval==0) {
                Utils.sendMsg(activity.mHandler,6);
            }else{
                Bundle b=new Bundle();
                b.putString("INFO_KEY",info);
                b.putLong("NUM_KEY",interval);
                Utils.sendMsg(activity.mHandler,b,7);
            }
        }
        @Override
        public void onPay(boolean    ok, String info) {
            if(activity == null)return;
            Bundle b = new Bundle();
            b.putBoolean("pay_val", ok);
            b.putString("pay_msg", info);
            Utils.sendMsg(activity.mHandler,b,2);
        }
        @Override
        public void onUpdate(File apk,String apiVersion) {
            if(activity == null)return;
            Bundle b = new Bundle();
            b.putSerializable("FILE_KEY",apk);
            b.putString("INFO_KEY",apiVersion);
            Utils.sendMsg(activity.mHandler,b,4);
        }
    }
    /**
     * Listens for connectivity and clock broadcasts: connectivity changes update the two network
     * indicators on timeDateV, and time broadcasts redraw the clock text.
     */
    public static class NetReceiver extends BroadcastReceiver{//网络和时间变化广播
        public MainActivity activity;
        public NetReceiver(MainActivity act) {
            super();
            this.activity=act;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(activity == null)
                return;
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络状态改变时发生
                NetworkInfo info = Utils.getConnectedNetwork(context);
                // Both indicator states are cleared first, so with no connected network both stay
                // off; otherwise exactly one is switched on below.
                activity.timeDateV.setShowState(false);
                activity.timeDateV.postInvalidate();
                activity.timeDateV.setShowState2(false);
                activity.timeDateV.postInvalidate();
                if(info!=null){
                    // Any connected network tells the service the login state may have changed,
                    // whether or not the network is WiFi.
                    AppService.getInstance().notifyLoginChanged(activity,false);
                    if(info.getType()!=ConnectivityManager.TYPE_WIFI){//非WiFi网络
                        activity.timeDateV.setShowState2(true);
                        activity.timeDateV.postInvalidate();
                    }else{//WiFi网络
                        activity.timeDateV.setShowState(true);
                        activity.timeDateV.postInvalidate();
                    }
                }
            }else if(action.equals(Intent.ACTION_TIME_CHANGED)
                    ||action.equals(Intent.ACTION_TIME_TICK)
                    ||action.equals(Intent.ACTION_TIMEZONE_CHANGED)){//系统当前日期/时间已被用户进行了设置,时区改变时,每分钟更新时
                // ACTION_TIME_TICK arrives once a minute, which keeps the minute-precision clock
                // current without a timer of its own.
                activity.timeDateV.setText(activity.dateFormat.format(new Date()));
            }
        }
    }

    /**
     * Static entry point so that the static MainHandler can open the authorisation dialog of the
     * activity it holds.
     */
    public static void showActDialogOf(MainActivity activity, String info){
        activity.showActDialog(info);
    }

    /**
     * 释放占用资源
     */
    @Override
    public void releaseAll(){
        // Only the task root owns the shared service. Cancelling futures and stopping tasks comes
        // before shutting down the executor, and everything else is released before the static
        // AppService.instance is cleared.
        if(!actIsTaskRoot) return;//非根Activity直接退出
        if(exActer!=null){
            if(exActer.tokenHolder != null){
                exActer.tokenHolder.token = null;
                exActer.tokenHolder = null;
            }
            if(exActer.tokenListeners != null) {
                exActer.tokenListeners.clear();
                exActer.tokenListeners = null;
            }
            if(exActer.speedListeners != null) {
                exActer.speedListeners.clear();
                exActer.speedListeners=null;
            }
            if(exActer.actFutures!=null){
                Future<BaseService.ActTask> future;
                Set<String> set= exActer.actFutures.keySet();
                for(String key:set){
                    future= exActer.actFutures.get(key);
                    // Entries may be null, so each one is checked before cancel(true), which also
                    // interrupts a task that is running.
                    if(future != null)
                        future.cancel(true);
                }
                exActer.actFutures.clear();
                exActer.actFutures=null;
            }
            if(exActer.actTasks!=null){
                BaseService.ActTask actTask;
                Set<String> set= exActer.actTasks.keySet();
                for(String key:set){
                    actTask= exActer.actTasks.get(key);
                    if(actTask != null)
                        actTask.stop();
                }
                exActer.actTasks.clear();
                exActer.actTasks=null;
            }
            if(exActer.speedListeners!=null){
                exActer.speedListeners.clear();
                exActer.speedListeners=null;
            }
            if(exActer.executor!=null){
                exActer.executor.shutdownNow();
                exActer.executor=null;
            }
            exActer.stopTasks();
            exActer.stopUpdates();
            if(exActer.usrInfo != null) {
                exActer.usrInfo.release();
                exActer.usrInfo = null;
            }
            if(exActer.hostUtil != null) {
                exActer.hostUtil.release();
                exActer.hostUtil = null;
            }
            exActer.listenerHolder = null;
            if(exActer.listeners != null) {
                exActer.listeners.clear();
                exActer.listeners = null;
            }
            AppAdapter.getInstance(this).destroy();
            if(exActer.fetchFuture != null){
                exActer.fetchFuture.cancel(true);
                exActer.fetchFuture = null;
            }
            // Clears the singleton reference as well as this activity's field, so neither keeps
            // the released service reachable.
            AppService.instance = null;
            exActer = null;
        }
        if(mOnActListener!=null){
            // Clears the back-references that the callbacks check, so any later callback returns
            // early instead of touching this activity.
            mOnActListener.activity=null;
            mOnActListener=null;
        }
        if(netReceiver != null) {
            netReceiver.activity = null;
            netReceiver=null;
        }
        // Pairs with native_profileBegin in onCreate; System.exit(0) then ends the whole process
        // instead of only finishing the activity.
        IjkMediaPlayer.native_profileEnd();
        System.exit(0);
    }
    @Override
    public void stopListening(){
        if(exActer != null)
            exActer.delActListener(mOnActListener);
        if(netReceiver != null)
            unregisterReceiver(netReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the tile clicks; a child screen that returns data while the
        // user is not logged in shows the authorisation dialog with its INFO_KEY text.
        if(requestCode == 0){
            if(!UsrInfo.Ins().isLoginOk() && data != null){
                showActDialog(data.getStringExtra("INFO_KEY"));
            }
        }
    }
    @Override
    public void onBackPressed() {
        // onLeave and quitApp run before the default Back handling finishes the activity.
        onLeave();
        quitApp();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actIsTaskRoot=isTaskRoot();//是否为主Activity
        // A second instance that is not the task root but was started by a launcher MAIN intent
        // finishes at once, so the existing task is reused instead of stacking another home
        // screen.
        if(!actIsTaskRoot){
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_main);
        // The native init() runs after the layout is set and before the player libraries load; the
        // library that provides it is loaded when the class initializes.
        init();
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // Two-line pattern: date on the first line, and time plus the full weekday name on the
        // second, both in the default locale.
        dateFormat=new SimpleDateFormat("yyyy/MM/dd\nHH:mm     EEEE");
        mHandler=new MainHandler(this);
        // Opens the login wait dialog at once through message 8 with arg1 1; message 3 closes it
        // when the login result arrives.
        Utils.sendMsgArg1(mHandler,1,8);
        scaleAnimUtils=new ScaleAnimUtils();
        exActer=AppService.getInstance();
        // comIdStr, keyStr and confStr are instance fields assigned at construction, so they
        // already hold their values here even though they are declared at the end of the class.
        exActer.initService(AppMain.ctx(),
                "http://api.streamhost.example/api/YOUR_APP_ID",
                comIdStr, keyStr, confStr, "com.whaletv.three2one.fileprovider",
                "live", true, 16166161);
        // Assigns the listener field and registers it in one step; onStart registers the same
        // object again.
        exActer.addActListener(mOnActListener=new MainActListener(this));

        timeDateV= findViewById(R.id.main_net_time_v);
        mainScrollRootV=findViewById(R.id.main_scroll_root_v);
        scrollV=findViewById(R.id.main_scroll_text_v);
        liveRootV=findViewById(R.id.main_live_root_v);
        mainUsrInfoV=findViewById(R.id.main_usr_info_v);
        vodRootV=findViewById(R.id.main_vod_root_v);
        playbackRootV=findViewById(R.id.main_playback_root_v);

        // Starts at the user line's parent and climbs one level before each change, so that parent
        // keeps its background while every ancestor above it loses its own; the loop ends when
        // getParent returns null.
        View tV=(View)mainUsrInfoV.getParent();
        while(true){
            tV=(View)tV.getParent();
            if(tV==null)
                break;
            tV.setBackgroundResource(0);
        }
        scrollV.setTextColor(Color.WHITE);
        // getDimension returns pixels, which are passed to the marquee's text size unchanged.
        scrollV.setTextSize(getResources().getDimension(R.dimen.main_scroll_text_size));
        scrollV.setTextSpeed(0.8f);

        mOnFocusChangeListener=new MainFocusListener(this);
        mOnClickListener=new MainClickListener(this);

        // All three tiles share one focus listener and one click listener; the click listener
        // picks the screen by view id.
        liveRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        liveRootV.setOnClickListener(mOnClickListener);

        vodRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        vodRootV.setOnClickListener(mOnClickListener);

        playbackRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        playbackRootV.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        exActer.addActListener(mOnActListener);
        // Sets the clock at once on start, since NetReceiver updates it only when a time broadcast
        // arrives.
        timeDateV.setText(dateFormat.format(new Date()));
        if(netReceiver==null)
            netReceiver=new NetReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered on every start and removed in stopListening; the receiver object is created
        // once and reused.
        registerReceiver(netReceiver, filter);
    }

    /**
     * Shows a single non-cancelable authorisation dialog and dismisses any earlier one first.
     */
    public final void showActDialog(String info){
        if(actDialog != null){
            actDialog.dismiss();
            actDialog = null;
        }

        actDialog = new AlertDialog.Builder(this,android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(AppMain.res().getString(R.string.tips))
                .setMessage(info)
                .setPositiveButton(UsrInfo.Ins().isNeedPay()?
                                AppMain.res().getString(R.string.pay_kind):AppMain.res().getString(R.string.change_usr),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Message 1 opens card payment and message 36 opens the change-user menu.
                        Utils.sendMsg(mHandler,UsrInfo.Ins().isNeedPay()? 1/*卡密支付*/:36/*更换用户*/);
                    }
                })
                .setNegativeButton(AppMain.res().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Exit goes through onBackPressed, so it runs the same leave and quit
                        // steps as the Back key.
                        onBackPressed();
                    }
                })
                .create();

        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                actDialog = null;
            }
        });

        actDialog.show();
    }

    private native void init();

    private native void releaseApp();

    static {
        // Loaded when the class initializes, before onCreate calls the native init().
        System.loadLibrary("cherry");
    }
    /**
     * Passed as arguments to initService in onCreate.
     */
    public String keyStr="forcetv",confStr="conf",comIdStr="9999";
}
