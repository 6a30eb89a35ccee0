package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendara.utils.AppAdapter;
import com.whaletv.three2one.R;

import app.util.FocusHelper;

/**
 * The application: gives the app context and its resources to code that has neither.
 */
public class AppMain extends Application {
    public static AppMain app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // the language chosen in the VOD screen's menu
        String language = AppAdapter.getInstance(this).getStr(getString(R.string.app_language));
        if (!TextUtils.isEmpty(language)) FocusHelper.applyLanguage(this, language);
    }

    public static Context ctx() {
        return app;
    }

    public static Resources res() {
        return app.getResources();
    }

    public static void showToast(String text) {
        Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
    }

    /** The two texts as one, such as a channel name followed by "added to favourites". */
    public static String toSer(String a, String b) {
        return a + b;
    }
}
