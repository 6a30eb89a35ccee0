/*
 * Binds a row of date buttons in a RecyclerView and routes each button's click, focus and key
 * events to the playback screen. All rows share three listener objects that find their row through
 * the attached RecyclerView, store it in weekSelIndex and then drive the screen's selected view,
 * week choice and focus moves. markCurDate and selectCurDate find a row's holder, scrolling first
 * if it is not laid out, and keep it in mvHolder for unmarkCurDate. release empties the data and
 * cuts the listeners' link back, so late callbacks do nothing.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.whaletv.three2one.R;

import app.util.FocusHelper;

import listener.ItemEventMarker;
import app.playback.task.ChalFocusTask;
import app.playback.task.EpgFocusTask;

/** @brief 星期 + 日期
 *
 */
public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.MVHolder> {
    /**
     * Handles a date press: clears the old activated mark, moves the selected state from the
     * screen's previous view to this one, then loads that week.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public WeekAdapter hostCls;
        public MOnClickListener(WeekAdapter hostCls) {
            this.hostCls = hostCls;
        }
        public void release() {
            hostCls = null;
        }

        @Override
        public void onClick(View v) {
            int selIndex;
            if (hostCls != null && hostCls.rv != null) {
                // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view not bound
                // to an adapter position, and that value is passed on as is.
                selIndex = hostCls.rv.getChildAdapterPosition(v);
                hostCls.weekSelIndex = selIndex;
                if (hostCls.onAdapterItemListener != null) {
                    // The listener set through setOnAdapterItemListener must be a
                    // PlaybackAct.WeekItemListener; any other type fails this cast.
                    PlaybackAct.WeekItemListener l = (PlaybackAct.WeekItemListener) hostCls.onAdapterItemListener;
                    PlaybackAct act = l.act;
                    if (act != null) {
                        // Unmark first: it clears the activated state left by markCurDate on the
                        // row last handled, before the new row becomes selected.
                        act.weekAdapter.unmarkCurDate();
                        if (act.selView != null)
                            act.selView.setSelected(false);
                        act.selView = v;
                        v.setSelected(true);
                        act.weekAdapter.setWeekSelIndex(selIndex);
                        act.selectWeek(selIndex);
                        act.selHolder = null;
                    }
                }
            }
        }
    }

    /**
     * Focus gain does the same as a press, minus clearing the activated mark and setting this view
     * selected; focus loss is ignored.
     */
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener { 
        public WeekAdapter hostCls;
        public MOnFocusChangeListener(WeekAdapter hostCls) { 
            this.hostCls = hostCls;
        }
        public void release() {
            hostCls = null;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int selIndex;
            if (hostCls != null && hostCls.rv != null && hasFocus) {
                selIndex = hostCls.rv.getChildAdapterPosition(v);
                hostCls.weekSelIndex = selIndex;
                if (hostCls.onAdapterItemListener != null) {
                    PlaybackAct.WeekItemListener l = (PlaybackAct.WeekItemListener) hostCls.onAdapterItemListener;
                    MLog.d("TV_BACK", "onItemSelected " + selIndex);
                    PlaybackAct act = l.act;
                    if (act != null) {
                        // Only the previous view's selected state is cleared; the newly focused
                        // view is stored but not marked selected.
                        if (act.selView != null)
                            act.selView.setSelected(false);
                        act.selView = v;
                        act.weekAdapter.setWeekSelIndex(selIndex);
                        act.selectWeek(selIndex);
                        act.selHolder = null;
                    }
                }
            }
        }
    }


    /**
     * Acts on key-down and repeats, never key-up, and returns false so the event is not consumed
     * and normal key handling continues.
     */
    public static class MOnKeyListener implements View.OnKeyListener { 
        public WeekAdapter hostCls;
        public MOnKeyListener(WeekAdapter hostCls) {
            this.hostCls = hostCls;
        }
        public void release() {
            hostCls = null;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int selIndex;
            if (hostCls != null && hostCls.rv != null && event.getAction() != KeyEvent.ACTION_UP) {
                selIndex = hostCls.rv.getChildAdapterPosition(v);
                // weekSelIndex is updated for every key-down, including keys this switch ignores.
                hostCls.weekSelIndex = selIndex;
                if (hostCls.onAdapterItemListener != null) {
                    PlaybackAct.WeekItemListener l = (PlaybackAct.WeekItemListener) hostCls.onAdapterItemListener;
                    PlaybackAct act = l.act;
                    if (act != null) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                // 离开日期栏，焦点移到播放器
                                if (act.selView != null)
                                    act.selView.setSelected(false);
                                // Each exit turns the date row's focus off through FocusHelper and
                                // blocks its descendants before enabling the target view.
                                FocusHelper.setFocusEnabled(act.weekRootV, false, false);
                                act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                FocusHelper.setFocusEnabled(act.videoPlayer, true, true);
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                // 离开日期栏，焦点移到节目列表
                                if (act.selView != null)
                                    act.selView.setSelected(false);
                                FocusHelper.setFocusEnabled(act.weekRootV, false, false);
                                act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                WeekAdapter weekAdapter = act.weekAdapter;
                                // The selected date is marked activated before focus leaves, so
                                // the row keeps a mark for the chosen day.
                                weekAdapter.markCurDate(weekAdapter.getWeekSelIndex());
                                FocusHelper.setFocusEnabled(act.epgList, true, true);
                                // Focusing a programme row is posted to the list's queue, so it
                                // runs after the current key event is handled.
                                act.epgList.post(new EpgFocusTask(l));
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // 第一个日期再向左，焦点移到频道列表
                                if (selIndex == 0) {
                                    if (act.selView != null)
                                        act.selView.setSelected(false);
                                    WeekAdapter weekAdapter = act.weekAdapter;
                                    weekAdapter.markCurDate(weekAdapter.getWeekSelIndex());
                                    FocusHelper.setFocusEnabled(act.weekRootV, false, false);
                                    act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                    FocusHelper.setFocusEnabled(act.chalList, true, false);
                                    // Posted for the same reason as EpgFocusTask: the channel list
                                    // is only focused after this event returns.
                                    act.chalList.post(new ChalFocusTask(l));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            return false; 
        }
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public MVHolder(View v) { 
            super(v);
        }
    }

    /**
     * Typed as ItemEventMarker, yet every listener casts it to PlaybackAct.WeekItemListener.
     */
    public ItemEventMarker onAdapterItemListener;
    public void setOnAdapterItemListener(ItemEventMarker l) {
        onAdapterItemListener = l;
    }

    /**
     * Created once per adapter and shared by every button; each resolves its row from the view it
     * receives.
     */
    public MOnFocusChangeListener mOnFocusChangeListener = new MOnFocusChangeListener(this);
    public MOnClickListener mOnClickListener = new MOnClickListener(this);
    public MOnKeyListener mOnKeyListener = new MOnKeyListener(this);

    public static final String TAG = "WeekAdapter";
    public SparseArray<ChalDate> dateArr;
    /**
     * Row count cached by setDatas; getItemCount and getSelDate rely on it rather than on dateArr.
     */
    public int size;

    /** @brief 选中的日期 */
    public int weekSelIndex;
    public int getWeekSelIndex() {
        return weekSelIndex;
    }
    public void setWeekSelIndex(int index) {
        weekSelIndex = index;
    }

    /** @brief 正在播放的日期 */
    public int weekCurIndex = -1;
    public int getWeekCurIndex() {
        return weekCurIndex;
    }

    public void setWeekCurIndex(int index) {
        weekCurIndex = index;
    }

    private void clearDatas() {
        // Empties the old array in place before dropping it, so any caller still holding that
        // array sees it empty; passing the held array back to setDatas would leave size 0.
        if (this.dateArr != null) {
            this.dateArr.clear();
            this.dateArr = null;
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public ChalDate getSelDate(int index) {
        ChalDate res;
        // Indexes from size upward give null; dateArr.get looks up by key, so a missing key also
        // gives null.
        if (dateArr != null && index < size)
            res = dateArr.get(index);
        else
            res = null;
        return res;
    }

    public MVHolder mvHolder;
    public RecyclerView rv;
    @Override 
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // Stored for the listeners and the mark methods; until this runs they all return early.
        this.rv = rv;
    }

    public void release() {
        clearDatas();
        rv = null;
        // mvHolder is dropped as well, so unmarkCurDate becomes a no-op.
        mvHolder = null;

        onAdapterItemListener = null;

        if (mOnKeyListener != null) {
            // Each listener's release clears its host first, so a callback already queued finds
            // hostCls null and does nothing.
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    /**
     * Only the holder last found by markCurDate or selectCurDate loses its activated mark.
     */
    public void unmarkCurDate() {
        if (null != mvHolder)
            mvHolder.itemView.setActivated(false);
    }

    public void selectCurDate(final int position) {
        MLog.d(TAG, "position " + position);

        // Returns early before attach, after release, or for a negative position such as
        // NO_POSITION.
        if (null == rv || position < 0)
            return;

        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
        if (null == mvHolder) {
            // 条目尚未布局，先滚动到该位置再处理
            rv.scrollToPosition(position);
            // After scrollToPosition the row is laid out only on a later pass, so the lookup is
            // retried in a posted task; if it is still missing, nothing is selected.
            rv.post(new Runnable() {
                @Override
                public void run() {
                    // rv is checked again because release may have run before this task.
                    if (null != rv)
                        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                    if (null != mvHolder) {
                    	mvHolder.itemView.setSelected(true);
                    	FocusHelper.setFocusEnabled(mvHolder.itemView, true, true);
                    }
                }
            });
        } else {
        	mvHolder.itemView.setSelected(true);
        	FocusHelper.setFocusEnabled(mvHolder.itemView, true, true);
        }
    }

    /**
     * Same flow as selectCurDate, but sets activated instead of selected and does not request focus.
     */
    public void markCurDate(final int position) {
        // Same guard as selectCurDate: no RecyclerView or a negative index does nothing.
        if (null == rv || position <0)
            return;

        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
        if (null == mvHolder) {
            rv.scrollToPosition(position);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (null != rv)
                        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                    if (null != mvHolder)
                        mvHolder.itemView.setActivated(true);
                }
            });
        } else if (null != mvHolder)
            mvHolder.itemView.setActivated(true);
    }

    /**
     * The count is cached until the next setDatas; the row is refreshed.
     */
    public void setDatas(SparseArray<ChalDate> data) {
        clearDatas();
        this.dateArr = data;
        size = (dateArr==null ? 0:data.size());
        notifyDataSetChanged();
    }

    @Override 
    public MVHolder onCreateViewHolder(ViewGroup v, int i) {
        // Inflated with the parent but not attached, so RecyclerView adds the view itself.
        return new MVHolder(LayoutInflater.from(AppMain.ctx()).inflate(R.layout.week_item, v, false));
    }

    @Override 
    public void onBindViewHolder(MVHolder v, int i) { 
        // No rows to draw while size is 0, which also keeps dateArr from being read when null.
        if (size <= 0)
            return;

        Button btn = (Button) v.itemView;
        // Listeners are set on every bind because recycled buttons may come from any position;
        // they read the position from the view at event time.
        btn.setOnClickListener(mOnClickListener);
        btn.setOnKeyListener(mOnKeyListener);
        btn.setOnFocusChangeListener(mOnFocusChangeListener);

        // Keys are taken as adapter positions, so keys must run from 0 to size-1.
        ChalDate d = dateArr.get(i);
        btn.setText(d.getDate());
        // weekId 0 to 6 picks one of seven background selectors; any other value sets none, and
        // the button keeps its earlier background.
        switch (d.getWeekId()) {
            case 0:
                btn.setBackgroundResource(R.drawable.tv_back_sunday_selector);
                break;
            case 1:
                btn.setBackgroundResource(R.drawable.tv_back_monday_selector);
                break;
            case 2:
                 btn.setBackgroundResource(R.drawable.tv_back_tuesday_selector);   
                break;
            case 3: 
                btn.setBackgroundResource(R.drawable.tv_back_wenesday_seletor);  
                break;
            case 4: 
                btn.setBackgroundResource(R.drawable.tv_back_thuresday_selector); 
                break;
            case 5: 
                btn.setBackgroundResource(R.drawable.tv_back_friday_selector);   
                break;
            case 6: 
                btn.setBackgroundResource(R.drawable.tv_back_saturday_selector);  
                break;

            default:
                break;
        }
    }
}
