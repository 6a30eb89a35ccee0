/*
 * A Runnable that moves focus from the week row to the channel list, reading the activity through
 * the listener's act field when it runs.
 */
package app.playback.task;

import com.renbevia.playback.PlaybackAct;

/**
 * Posted when the focus goes left from the week row to the channel list: the list takes the focus
 * and the selected channel's row is selected.
 */
public class ChalFocusTask implements Runnable {
    public PlaybackAct.WeekItemListener listener;

    public ChalFocusTask(PlaybackAct.WeekItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PlaybackAct act = listener.act;
        // The activity or its views may be gone by the time this runs, and then nothing happens.
        if (act != null && act.chalList != null && act.chalAdapter != null) {
            act.chalList.requestFocus();
            act.chalList.setSelection(act.chalAdapter.getSelChalIndex());
        }
    }
}
