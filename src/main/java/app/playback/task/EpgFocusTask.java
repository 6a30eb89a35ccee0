/*
 * A Runnable that moves selection to the first programme row, reading the activity through the
 * listener's act field when it runs.
 */
package app.playback.task;

import com.renbevia.playback.PlaybackAct;

/**
 * Posted when the focus goes down from the week row to the programme list: its first row is selected.
 */
public class EpgFocusTask implements Runnable {
    public PlaybackAct.WeekItemListener listener;

    public EpgFocusTask(PlaybackAct.WeekItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PlaybackAct act = listener.act;
        if (act != null && act.epgList != null) {
            // The adapter's selected index and the list's selection are both set to row 0, so they
            // agree.
            act.epgAdapter.setSelEpgIndex(0);
            act.epgList.setSelection(0);
        }
    }
}
