/*
 * Builds a popup with four horizontal option rows and tracks the choice made in each. The choices
 * become a combined label and a kind id, which are reported through the handler. Each row has its
 * own item listener. D-pad up and down move between neighbouring rows through updateFocus, which
 * blocks the row being left and focuses the selected item of the row being entered. A click stores
 * the row's label, recomputes kidId from the first row, rewrites the name of filterKind, posts a
 * message and dismisses the popup. Creating the window also stops any load running in the shared
 * DataLoader and submits a new one that uses the same handler.
 */
package ralbeza;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppService;
import app.vod.adapter.VodCategoryAdapter;
import app.vod.adapter.VodCategoryFocusTask;
import app.vod.adapter.VodNumberAdapter;
import app.vod.adapter.VodNumberFocusTask;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODKind;
import com.whaletv.three2one.R;

import app.util.FocusHelper;

import app.vod.data.DataLoader;
import app.vod.detail.MainKindFragment;
import listener.ItemEventListener;

import java.util.Arrays;

/**
 * VOD影视分类筛选
 */
public class FilterWindow {
  public FilterTouchListener touchListener;
  public VODKind filterKind;
  /**
   * One label per row, with indexes 0 to 3 for the first row, area, language and year; each starts
   * as the "all" string and is overwritten by clicks.
   */
  public String[] selectedLabels;
  public String allLabel;
  /**
   * Null until the first click. After that it is "0" when the first row's entry 0 is chosen or
   * that row has no item, and otherwise the chosen kind's kid as text.
   */
  public String kidId;


  public LinearLayout categoryRoot;
  public RecyclerView categoryRv;
  public VodCategoryAdapter categoryAdapter;
  public LinearLayout areaRoot;
  public RecyclerView areaRv;
  public VodCategoryAdapter areaAdapter;
  public LinearLayout languageRoot;
  public RecyclerView languageRv;
  public VodCategoryAdapter languageAdapter;
  public LinearLayout yearRoot;
  public RecyclerView yearRv;
  public VodNumberAdapter yearAdapter;

  public PopupWindow popupWindow;
  /**
   * Receives the message sent by refreshFilterLabel and is also handed to the load task, so both
   * report to the same owner.
   */
  public Handler handler;

  public FilterWindow(final Fragment fragment, final Handler handler) {
    allLabel = fragment.getString(R.string.all);
    selectedLabels = new String[4];
    // All four labels start as the localized "all" text, so the first composed label shows it four
    // times, separated by bars.
    Arrays.fill(selectedLabels, allLabel);
    filterKind = new VODKind();
    filterKind.setPid(-4);  // 筛选父类ID
    filterKind.setKid(-4);
    filterKind.setName(fragment.getString(R.string.filter));  // 筛选
    Context context = fragment.getContext();
    touchListener = new FilterTouchListener(context);
    this.handler = handler;
    View contentView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.vod_filter_window, null);

    TextView tabFlag = contentView.findViewById(R.id.vod_filter_category_head_v);
    TextView areaFlag = contentView.findViewById(R.id.vod_filter_area_head_v);
    TextView langFlag = contentView.findViewById(R.id.vod_filter_lang_head_v);
    TextView yearFlag = contentView.findViewById(R.id.vod_filter_year_head_v);

    tabFlag.setText(fragment.getString(R.string.kind_head));
    areaFlag.setText(fragment.getString(R.string.area_head));
    langFlag.setText(fragment.getString(R.string.lang_head));
    yearFlag.setText(fragment.getString(R.string.year_head));

    int labelWidth = (int) fragment.getResources().getDimension(R.dimen.vod_filter_category_item_width);
    categoryRoot = contentView.findViewById(R.id.vod_filter_category_root_v);
    categoryRv = contentView.findViewById(R.id.vod_filter_category_rv);
    categoryRv.addOnItemTouchListener(touchListener);
    categoryRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
    categoryRv.setAdapter(categoryAdapter = new VodCategoryAdapter(labelWidth));

    areaRoot = contentView.findViewById(R.id.vod_filter_area_root_v);
    areaRv = contentView.findViewById(R.id.vod_filter_area_rv);
    areaRv.addOnItemTouchListener(touchListener);
    areaRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
    areaRv.setAdapter(areaAdapter = new VodCategoryAdapter(labelWidth));

    languageRoot = contentView.findViewById(R.id.vod_filter_lang_root_v);
    languageRv = contentView.findViewById(R.id.vod_filter_lang_rv);
    languageRv.addOnItemTouchListener(touchListener);
    languageRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
    languageRv.setAdapter(languageAdapter = new VodCategoryAdapter(labelWidth));

    yearRoot = contentView.findViewById(R.id.vod_filter_year_root_v);
    yearRv = contentView.findViewById(R.id.vod_filter_year_rv);
    yearRv.addOnItemTouchListener(touchListener);
    yearRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
    yearRv.setAdapter(yearAdapter = new VodNumberAdapter(labelWidth));

    int height = (int) fragment.getResources().getDimension(R.dimen.vod_filter_category_window_height);
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
    // A background drawable together with a focusable popup lets it close on the back key and on
    // outside touches, and lets its rows take D-pad keys.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setFocusable(true);
    popupWindow.setTouchable(true);

    // Each listener holds this window and knows its row's index in selectedLabels and which rows
    // lie above and below it.
    categoryAdapter.addRvItemListener(new CategorySelectListener(this));
    areaAdapter.addRvItemListener(new AreaSelectListener(this));
    languageAdapter.addRvItemListener(new LanguageSelectListener(this));
    yearAdapter.addRvItemListener(new YearSelectListener(this));

    // 停止上一次的加载任务后重新提交
    DataLoader dataLoader = DataLoader.getInstance();
    // Only one load is kept: the old task is stopped, its future is cancelled with interruption,
    // and both fields are cleared before a new task is submitted.
    if (null != dataLoader.loadTask) {
      dataLoader.loadTask.stop();
      dataLoader.loadTask = null;
    }
    if (null != dataLoader.loadFuture) {
      dataLoader.loadFuture.cancel(true);
      dataLoader.loadFuture = null;
    }
    // The new task is assigned to loadTask inside the submit call, so loadTask and loadFuture
    // refer to the same job.
    dataLoader.loadFuture = AppService.getInstance().submit(
        dataLoader.loadTask = new DataLoader.LoadTask(dataLoader, context, handler));
  }

  /**
   * Moves D-pad focus from one row to another; passing null for either pair only hides or only
   * shows a row. The hidden row loses focusability and blocks its descendants at once. The shown
   * row is enabled, and its selected item is focused on a posted runnable. The category adapter is
   * checked first, so the number adapter is used only when the category one is null.
   */
  public void updateFocus(final LinearLayout hideWindow, final RecyclerView hideRv, final LinearLayout showWindow,
                          final RecyclerView showRv, final VodCategoryAdapter showCategoryAdapter,
                          final VodNumberAdapter showNumberAdapter) {
    if (null != hideWindow && null != hideRv) {
      FocusHelper.setFocusEnabled(hideWindow, false, false);
      FocusHelper.setFocusEnabled(hideRv, false, false);
      hideWindow.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
    if (null != showWindow && null != showRv) {
      FocusHelper.setFocusEnabled(showWindow, true, false);
      // Posting lets pending layout finish first, so view holders of the shown row can be looked
      // up.
      showWindow.post(new Runnable() {
        @Override
        public void run() {
          showWindow.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
          if (null != showCategoryAdapter) {
            int index = showCategoryAdapter.selectedIndex;
            // An index outside 0 to itemCount-1, such as -1, leaves focus on the row itself.
            if (index >= 0 && index < showCategoryAdapter.itemCount) {
              VodCategoryAdapter.CategoryHolder holder =
                  (VodCategoryAdapter.CategoryHolder) showCategoryAdapter.recyclerView.findViewHolderForAdapterPosition(index);
              // The cached holder is overwritten even when the lookup returns null, so code
              // reading selectedHolder must allow null.
              showCategoryAdapter.selectedHolder = holder;
              if (null == holder) {
                // 选中项未显示时先滚动过去再聚焦
                showCategoryAdapter.recyclerView.scrollToPosition(index);
                // The focus task goes on the queue after the scroll request, so it runs on a later
                // message than the scroll.
                showCategoryAdapter.recyclerView.post(new VodCategoryFocusTask(showCategoryAdapter, index));
              } else {
                FocusHelper.setFocusEnabled(holder.itemView, true, true);
              }
            }
          } else if (null != showNumberAdapter) {
            // Same steps as the category branch, using the number adapter and its holder type.
            int index = showNumberAdapter.selectedIndex;
            if (index >= 0 && index < showNumberAdapter.itemCount) {
              VodNumberAdapter.NumberHolder holder =
                  (VodNumberAdapter.NumberHolder) showNumberAdapter.recyclerView.findViewHolderForAdapterPosition(index);
              showNumberAdapter.selectedHolder = holder;
              if (null == holder) {
                // 选中项未显示时先滚动过去再聚焦
                showNumberAdapter.recyclerView.scrollToPosition(index);
                showNumberAdapter.recyclerView.post(new VodNumberFocusTask(showNumberAdapter, index));
              } else {
                FocusHelper.setFocusEnabled(holder.itemView, true, true);
              }
            }
          }
        }
      });
    }
  }

  /**
   * Marks position as chosen in adapter, stores the item's name at index in selectedLabels, then
   * recomputes kidId, reports the new label and dismisses the popup. The previous holder is
   * repainted white and the new one gets the adapter's selected colour. If the new item is off
   * screen, its holder is null and no colour is applied.
   */
  public static void selectKind(FilterWindow filterWindow, VodCategoryAdapter adapter, int index, int position) {
    VodCategoryAdapter.CategoryHolder oldHolder = adapter.selectedHolder;
    if (null != oldHolder) {
      oldHolder.label.setTextColor(Color.WHITE);
    }
    adapter.selectedIndex = position;
    if (position >= 0) {
      adapter.selectedHolder = (VodCategoryAdapter.CategoryHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
    }
    VodCategoryAdapter.CategoryHolder newHolder = adapter.selectedHolder;
    if (null != newHolder) {
      newHolder.label.setTextColor(adapter.selectedColor);
    }
    filterWindow.selectedLabels[index] = adapter.getItem(position).getName();
    // kidId always comes from the first row's current choice, whichever row was clicked. For
    // example, entry 0 gives "0", and entry 2 whose kind has kid 37 gives "37".
    VODKind kind = filterWindow.categoryAdapter.getItem(filterWindow.categoryAdapter.selectedIndex);
    filterWindow.kidId = String.valueOf(null == kind || filterWindow.categoryAdapter.selectedIndex == 0 ? 0 : kind.getKid());
    filterWindow.refreshFilterLabel();
    filterWindow.popupWindow.dismiss();
  }

  /**
   * Must run after selectedLabels is updated. It joins the four labels with bars into filterKind's
   * name, for example "All", "A", "B", "2019" gives "All|A|B|2019", then sends MSG_FILTER to the
   * handler.
   */
  public final void refreshFilterLabel() {
    String labels = String.format("%s|%s|%s|%s", selectedLabels[0], selectedLabels[1]
      , selectedLabels[2], selectedLabels[3]);
    filterKind.setName(labels);
    Utils.sendMsg(handler, MainKindFragment.MSG_FILTER);
  }

  /**
   * First row, label index 0: a click selects, and D-pad down moves focus to the area row; up has
   * no target here.
   */
  public static class CategorySelectListener implements ItemEventListener {
    public FilterWindow filterWindow;

    public CategorySelectListener(FilterWindow filterWindow) {
      this.filterWindow = filterWindow;
    }

    @Override
    public void onItemClick(View v, int position) {
      if (null == filterWindow) return;
      selectKind(filterWindow, filterWindow.categoryAdapter, 0, position);
      // Only this row is hidden; nothing is shown because selectKind has just dismissed the popup.
      filterWindow.updateFocus(filterWindow.categoryRoot, filterWindow.categoryRv, null, null, null, null);
    }

    @Override
    public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
      if (null == filterWindow) return;
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
          filterWindow.updateFocus(filterWindow.categoryRoot, filterWindow.categoryRv,
                                   filterWindow.areaRoot, filterWindow.areaRv, filterWindow.areaAdapter, null);
          break;
      }
    }

    @Override
    public void onItemSelected(View v, int position) {}

    @Override
    public void release() {
      // With the reference nulled, every later callback returns at its null check.
      filterWindow = null;
    }
  }

  /**
   * Area row, label index 1: D-pad up returns focus to the first row and down moves it to the
   * language row.
   */
  public static class AreaSelectListener implements ItemEventListener {
    public FilterWindow filterWindow;

    public AreaSelectListener(FilterWindow filterWindow) {
      this.filterWindow = filterWindow;
    }

    @Override
    public void onItemClick(View v, int position) {
      if (null == filterWindow) return;
      selectKind(filterWindow, filterWindow.areaAdapter, 1, position);
      filterWindow.updateFocus(filterWindow.areaRoot, filterWindow.areaRv, null, null, null, null);
    }


    @Override
    public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
      if (null == filterWindow) return;
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
          filterWindow.updateFocus(filterWindow.areaRoot, filterWindow.areaRv,
                                   filterWindow.categoryRoot, filterWindow.categoryRv, filterWindow.categoryAdapter, null);
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          filterWindow.updateFocus(filterWindow.areaRoot, filterWindow.areaRv,
                                   filterWindow.languageRoot, filterWindow.languageRv, filterWindow.languageAdapter, null);
          break;
      }
    }

    @Override
    public void onItemSelected(View v, int position) {}

    @Override
    public void release() {
      filterWindow = null;
    }
  }

  /**
   * Language row, label index 2: up goes to the area row and down goes to the year row. The year
   * row uses the number adapter, so the category adapter argument is null there.
   */
  public static class LanguageSelectListener implements ItemEventListener {
    public FilterWindow filterWindow;

    public LanguageSelectListener(FilterWindow filterWindow) {
      this.filterWindow = filterWindow;
    }

    @Override
    public void onItemClick(View v, int position) {
      if (null == filterWindow) return;
      selectKind(filterWindow, filterWindow.languageAdapter, 2, position);
      filterWindow.updateFocus(filterWindow.languageRoot, filterWindow.languageRv, null, null, null, null);
    }

    @Override
    public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
      if (null == filterWindow) return;
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
          filterWindow.updateFocus(filterWindow.languageRoot, filterWindow.languageRv,
                                   filterWindow.areaRoot, filterWindow.areaRv, filterWindow.areaAdapter, null);
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          filterWindow.updateFocus(filterWindow.languageRoot, filterWindow.languageRv,
                                   filterWindow.yearRoot, filterWindow.yearRv, null, filterWindow.yearAdapter);
          break;
      }
    }

    @Override
    public void onItemSelected(View v, int position) {}

    @Override
    public void release() {
      filterWindow = null;
    }
  }

  /**
   * Year row, label index 3. Its click repeats the selection steps of selectKind for the number
   * adapter, but takes the label from the holder's visible text instead of an adapter item.
   */
  public static class YearSelectListener implements ItemEventListener {
    public FilterWindow filterWindow;

    public YearSelectListener(FilterWindow filterWindow) {
      this.filterWindow = filterWindow;
    }

    @Override
    public void onItemClick(View v, int position) {
      if (null == filterWindow) return;
      VodNumberAdapter.NumberHolder oldHolder = filterWindow.yearAdapter.selectedHolder;
      if (null != oldHolder) {
        oldHolder.label.setTextColor(Color.WHITE);
      }
      VodNumberAdapter yearAdapter = filterWindow.yearAdapter;
      yearAdapter.selectedIndex = position;
      if (position >= 0) {
        yearAdapter.selectedHolder = (VodNumberAdapter.NumberHolder) yearAdapter.recyclerView.findViewHolderForAdapterPosition(position);
      }
      VodNumberAdapter.NumberHolder selectedYear = yearAdapter.selectedHolder;
      if (null != selectedYear) {
        selectedYear.label.setTextColor(yearAdapter.selectedColor);
      }
      // Without an on-screen holder nothing is recorded or reported, yet the popup is still
      // dismissed below.
      if (null != selectedYear) {
        filterWindow.selectedLabels[3] = selectedYear.label.getText().toString();
        VODKind kind = filterWindow.categoryAdapter.getItem(filterWindow.categoryAdapter.selectedIndex);
        filterWindow.kidId = String.valueOf(null == kind || filterWindow.categoryAdapter.selectedIndex == 0 ? 0 : kind.getKid());
        filterWindow.refreshFilterLabel();
      }
      // The popup is dismissed here rather than in selectKind, so it closes even when no label was
      // recorded.
      filterWindow.popupWindow.dismiss();
      filterWindow.updateFocus(filterWindow.yearRoot, filterWindow.yearRv, null, null, null, null);
    }

    @Override
    public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
      if (null == filterWindow) return;
      // Only D-pad up is handled; the year row is the last row, so there is no down move.
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
          filterWindow.updateFocus(filterWindow.yearRoot, filterWindow.yearRv,
                                   filterWindow.languageRoot, filterWindow.languageRv, filterWindow.languageAdapter, null);
          break;
      }
    }

    @Override
    public void onItemSelected(View v, int position) {}

    @Override
    public void release() {
      filterWindow = null;
    }
  }

}
