/*
 * Holds a LiveAct reference and, on dismiss, updates its listhide flag and its handler's queue
 * directly through the activity's public fields.
 */
package app.ui.listener;

import android.widget.PopupWindow;

import com.rendara.utils.Utils;
import com.renbevia.live.LiveAct;

/**
 * Marks the live screen's channel list hidden when it closes, dropping its pending auto-hide.
 */
public class ListDismissListener implements PopupWindow.OnDismissListener {
    public LiveAct liveAct;

    public ListDismissListener(LiveAct liveAct) {
        this.liveAct = liveAct;
    }

    @Override
    public void onDismiss() {
        liveAct.listhide = true;
        Utils.removeMsg(liveAct.mHandler, 15);
    }
}
