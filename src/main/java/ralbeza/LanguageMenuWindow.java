/*
 * Shows a focusable popup with a vertical list of languages. A click stores or clears the chosen
 * language in app settings, applies it, recreates the host activity and dismisses the popup.
 * Dismissal tears everything down, nulling the activity, fragment, popup, adapter and listener
 * references, so the object cannot be shown again once it closes.
 */
package ralbeza;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.adapter.LanguageAdapter;
import com.rendara.utils.AppAdapter;
import com.renbevia.BaseActivity;
import com.utils.AppMain;
import com.whaletv.three2one.R;

import app.util.FocusHelper;

import listener.ItemEventListener;

import java.util.List;

/**
 * 多语言支持的菜单
 */
public class LanguageMenuWindow {
  public BaseActivity activity;
  public Fragment fragment;

  public PopupWindow popupWindow;
  public RecyclerView languageRv;
  public LanguageAdapter languageAdapter;
  public LanguageMenuListener selectListener;

  public LanguageMenuWindow(final Fragment fragment) {
    // A null fragment is rejected at once, because the activity, context and adapter all come from
    // it.
    if (null == fragment) {
      throw new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
    }

    this.fragment = fragment;
    // The host activity must be a BaseActivity, or this cast throws.
    this.activity = (BaseActivity) this.fragment.getActivity();
    View contentView = LayoutInflater.from(this.activity).inflate(R.layout.vod_language_menu_layout, null);
    languageRv = contentView.findViewById(R.id.language_rv);
    languageRv.addItemDecoration(new LanguageItemDecoration(this.fragment.getContext()));
    languageRv.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
    languageRv.setAdapter(languageAdapter = new LanguageAdapter(this.fragment));
    languageAdapter.addRvItemListener(selectListener = new LanguageMenuListener(this));
    Resources resources = activity.getResources();
    int width = (int) resources.getDimension(R.dimen.vod_main_language_window_width);
    popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setFocusable(true);
    popupWindow.setTouchable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // Teardown runs on every dismissal, however the popup is closed.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        activity = null;
        LanguageMenuWindow.this.fragment = null;
        popupWindow = null;
        if (null != languageAdapter) {
          // Listeners are released before the list is cleared, so each one drops its back
          // reference.
          languageAdapter.releaseListeners();
          languageAdapter.languageTags = null;
          List<ItemEventListener> listeners = languageAdapter.listeners;
          if (null != listeners) {
            listeners.clear();
            languageAdapter.listeners = null;
          }
          languageAdapter = null;
        }
        if (null != selectListener) {
          selectListener.release();
          selectListener = null;
        }
      }
    });
  }

  public static class LanguageMenuListener implements ItemEventListener {
    public LanguageMenuWindow menuWindow;

    public LanguageMenuListener(LanguageMenuWindow menuWindow) {
      this.menuWindow = menuWindow;
    }

    @Override
    public void onItemKey(View v, int position, KeyEvent event, int keyCode) {}

    @Override
    public void onItemClick(View v, int position) {
      if (null == menuWindow) return;
      LanguageAdapter adapter = menuWindow.languageAdapter;
      String lang = null;
      if (position >= 0 && position < adapter.itemCount) {
        String[] tags = adapter.languageTags;
        if (null != tags) {
          lang = tags[position];
        }
      }
      // A position without a tag names no language, and nothing changes.
      if (null == lang) return;
      Context context = v.getContext();
      // "sys" 表示跟随系统语言
      if (lang.equals("sys")) {
        // The empty value sends this choice to the branch that removes the saved setting instead
        // of storing a value.
        lang = "";
      }
      AppAdapter appAdapter = AppAdapter.getInstance(context);
      String key = AppMain.res().getString(R.string.app_language);
      String savedLang = appAdapter.getStr(key);
      // Storage changes only when the choice differs from what is saved. For example, a stored
      // "en" followed by choosing "en" writes and applies nothing, but the activity is still
      // recreated below.
      if (TextUtils.isEmpty(lang)) {
        if (savedLang != lang) {
          appAdapter.remove(key);
          FocusHelper.applyLanguage(context, lang);
        }
      } else if (TextUtils.isEmpty(savedLang) || !savedLang.equals(lang)) {
        appAdapter.saveStr(key, lang);
        FocusHelper.applyLanguage(context, lang);
      }
      if (null != menuWindow.activity) {
        menuWindow.activity.setActRestarted(true);
        menuWindow.activity.recreate();
      }
      // Dismissing triggers the teardown listener, which releases this listener and nulls
      // menuWindow, so nothing may use menuWindow after this call.
      menuWindow.popupWindow.dismiss();
    }

    @Override
    public void onItemSelected(View v, int position) {}

    @Override
    public void release() {
      menuWindow = null;
    }
  }
}
