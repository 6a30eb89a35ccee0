/*
 * Runs the main screen. onCreate shows a MainKindFragment and registers an act listener and a
 * token listener with the shared AppService; onStart swaps in fresh ones and execExStop removes
 * them. Each accepted token map is stored, passed to MGlideModule and given to the fragment on top
 * of the EventBus stack. A failed-login event unwinds the back stack, returns its info as the
 * result and shuts the activity down, while a successful one restarts the kind load when either
 * adapter is empty. execExDestroy clears the shared stack, the DataLoader lists, both listeners
 * and the handler, then finishes.
 */
package com.models.vod.newvod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.collection.ArrayMap;

import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;
import com.renbevia.BaseActivity;
import com.views.MGlideModule;
import com.whaletv.three2one.R;

import app.core.AppService;
import app.vod.data.DataLoader;
import app.vod.detail.MainKindFragment;
import app.vod.base.BaseFragment;
import gesture.EventBus;

import java.util.Map;

public class MainActivity extends BaseActivity {
    public static final String TAG = "WinTV31/Vod/Main";

    public View contentV;
    public MainKindFragment mainKindFragment;
    public AppService exActer;
    public ActListener mOnActListener;
    public TokenListener mOnTokenListener;
    public UsrInfo usrInfo;
    public UiHandler mHandler;

    @Override
    public void execExDestroy() {
        MLog.d(TAG, "execExDestroy");

        // Pop every fragment still tracked by the stack, then drop the stack itself
        EventBus stack = EventBus.getInstance();
        // A null list means the stack is already torn down. Otherwise count is decremented once
        // per pass, so one back-stack entry is popped for each fragment still tracked.
        if (stack.fragments != null) {
            while (stack.count-- > 0) {
                getSupportFragmentManager().popBackStack();
            }
            stack.fragments.clear();
            stack.fragments = null;
        }
        // Drops the shared instance reference along with its fragment list.
        EventBus.instance = null;

        if (mOnActListener != null) {
            mOnActListener.release();
            mOnActListener = null;
        }

        if (mOnTokenListener != null) {
            mOnTokenListener.release();
            mOnTokenListener = null;
        }

        DataLoader loader = DataLoader.getInstance();
        if (loader.vodList != null) {
            loader.vodList.clear();
            loader.vodList = null;
        }
        if (loader.kindList != null) {
            loader.kindList.clear();
            loader.kindList = null;
        }

        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }

        finish();
    }

    @Override
    public void execExStop() {
        MLog.d(TAG, "execExStop");

        // Both listeners must be removed here; onStart registers new ones and would otherwise
        // leave these attached.
        exActer.delActListener(mOnActListener);
        exActer.delTokenListener(mOnTokenListener);
    }

    public void fragmentSelfReqRefreshHeaders(BaseFragment fragment) {
        if (mOnTokenListener != null) mOnTokenListener.setHeaders(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vod_activity_main);

        MLog.d(TAG, "onCreate " + this);

        contentV = findViewById(android.R.id.content);
        // Clears the background of the content view and then of each ancestor, following getParent
        // upward.
        for (View v = contentV; v != null ; v = (View)v.getParent()) {
            v.setBackgroundResource(0);
        }

        mainKindFragment = new MainKindFragment();
        super.changeFragment(mainKindFragment);

        mHandler = new UiHandler(this);

        exActer = AppService.getInstance();

        usrInfo = UsrInfo.Ins();
        // Assigning inside the argument keeps the field and the registered object identical, so
        // the later delActListener call removes exactly this listener.
        exActer.addActListener(mOnActListener = new ActListener(this));
        exActer.addTokenListener(this, mOnTokenListener = new TokenListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the stack holds one fragment, the main one, back stops and destroys the
            // activity before the default key handling runs.
            if (EventBus.getInstance().count == 1) {
                execStop();
                execDestroy();
            }
        }

        return super.onKeyDown(keyCode, event);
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
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");

        // The pair registered in onCreate, or by the previous start, is removed and replaced, so
        // at most one pair stays registered after each start.
        exActer.delActListener(mOnActListener);
        exActer.delTokenListener(mOnTokenListener);
        exActer.addActListener(mOnActListener = new ActListener(this));
        exActer.addTokenListener(this, mOnTokenListener = new TokenListener(this));
    }

    @Override
    public void onLoginStateChanged(boolean loginOk) {
        if (loginOk) {
            // Reports the current usrInfo login state rather than the flag. Nothing is reported
            // when loginOk is false.
            mOnActListener.onAct(usrInfo.isLoginOk(), "");
        }
    }

    /**
     * Holds the activity until release. After that, handleMessage returns at once, so queued
     * messages are ignored.
     */
    public static class UiHandler extends Handler {
        public MainActivity activity;

        public UiHandler(MainActivity activity){
            this.activity = activity;
        }

        void release() {
            activity = null;
            // A null token removes every pending callback and message on this handler.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null) return;

            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    public static class TokenListener implements OnTokenListener {
        public MainActivity activity;

        /**
         * Holds the last accepted header map. Each accepted onToken replaces it whole.
         */
        public Map<String, String> tokens;

        public TokenListener(MainActivity activity) {
            this.activity = activity;
            tokens = new ArrayMap<>();
        }

        void release() {
            if (tokens != null) {
                tokens.clear();
                tokens = null;
            }
            activity = null;
        }

        void setHeaders(BaseFragment fragment) {
            // Reached through fragmentSelfReqRefreshHeaders, which skips this call once the
            // listener has been released. An expired token passes nothing.
            if (fragment != null && !activity.usrInfo.tokenExpired()) {
                fragment.updateHeaders(tokens);
            }
        }

        @Override
        public void onToken(Map<String, String> tokens) {
            if (activity == null) return;
            // Expired tokens or a null map leave the stored headers unchanged.
            if (activity.usrInfo.tokenExpired()) return;
            if (tokens == null) return;

            this.tokens = tokens;
            MGlideModule.setHeaders(tokens);

            // Hand the new headers to the fragment on top of the stack
            EventBus stack = EventBus.getInstance();
            BaseFragment top = null;
            // The top fragment sits at index count - 1. With an empty stack the headers are only
            // stored, and a fragment can fetch them later via setHeaders.
            if (stack.count != 0) {
                top = stack.fragments.get(stack.count - 1);
            }
            if (top != null) {
                top.updateHeaders(this.tokens);
            }
        }
    }

    public static class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity activity) {
            this.activity = activity;
        }

        void release() {
            activity = null;
        }

        @Override
        public void onAct(final boolean loginOk, final String info) {
            if (activity == null) return;
            // The back-stack changes, the result and the load restart all run on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Destroy may have released this listener since the post.
                    if (activity == null) return;
                    if (!loginOk) {
                        // Pops while more than one entry remains. For example, 3 entries give 2
                        // pops, leaving the first entry.
                        for(int size = activity.getSupportFragmentManager().getBackStackEntryCount();
                            1 < size; --size){
                            activity.getSupportFragmentManager().popBackStack();
                        }

                        Intent intent = new Intent();
                        // The caller reads the failure info under "INFO_KEY" with RESULT_OK.
                        intent.putExtra("INFO_KEY", info);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.execStop();
                        activity.execDestroy();
                    } else {
                        MainKindFragment ks = activity.mainKindFragment;
                        // Reloads only when both adapters exist and either one is empty. For
                        // example, 5 kinds and 0 items trigger a reload.
                        if (ks.kindAdapter != null && ks.itemAdapter != null) {
                            if (0>= ks.kindAdapter.getItemCount() || 0>= ks.itemAdapter.getItemCount()) {
                                // Restart loading of the kinds, cancelling any load still running
                                DataLoader loader = DataLoader.getInstance();
                                Context context = ks.getContext();
                                // Any running task is stopped and its future cancelled first, so
                                // only one load feeds kindCallback.
                                if (loader.loadTask != null) {
                                    loader.loadTask.stop();
                                    loader.loadTask = null;
                                }
                                if (loader.loadFuture != null) {
                                    loader.loadFuture.cancel(true);
                                    loader.loadFuture = null;
                                }
                                loader.loadTask = new DataLoader.LoadTask(loader, context, ks.kindCallback);
                                // The future is kept so the next restart, or another caller, can
                                // cancel it.
                                loader.loadFuture = AppService.getInstance().submit(loader.loadTask);
                            }
                        }
                    }
                }
            });
        }
    }
}
