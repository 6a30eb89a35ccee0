package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * The application: gives the app context and its resources to code that has neither.
 */
public class AppMain extends Application {
    public static AppMain app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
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
