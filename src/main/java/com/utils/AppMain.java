/*
 * Holds the running Application in a static field so that static helpers can reach a context,
 * resources and toasts, and applies a saved language at start. It also builds the ExoPlayer data
 * source factory. That factory's resolver reads the static userToken and userId at each request,
 * so values set later apply from the next request on.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;
import com.rendara.utils.AppAdapter;
import com.whaletv.three2one.R;

import app.util.FocusHelper;

/**
 * The application: gives the app context and its resources to code that has neither.
 */
public class AppMain extends Application {
    /**
     * Assigned in onCreate. Before then ctx gives null, and res and showToast fail.
     */
    public static AppMain app;
    /** The token and the user id that the player's requests carry, as the token listener last gave them. */
    public static String userToken, userId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static accessors work for everything that runs from here on.
        app = this;
        // the language chosen in the VOD screen's menu
        String language = AppAdapter.getInstance(this).getStr(getString(R.string.app_language));
        // The stored value may be null or empty; either one leaves the system language in place.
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
    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * The player's data sources: HTTP, each playlist and segment request carrying the token and
     * the user id headers (named by http_headers_usertoken and http_headers_userid).
     */
    public static DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new ResolvingDataSource.Factory(new DefaultHttpDataSource.Factory().setTransferListener(bandwidthMeter),
                dataSpec -> {
                    ArrayMap<String, String> headers = new ArrayMap<>();
                    // With no token, no headers are added; the id is added only together with a
                    // token.
                    if (userToken != null) {
                        headers.put(res().getString(R.string.http_headers_usertoken), userToken);
                        headers.put(res().getString(R.string.http_headers_userid), userId);
                    }
                    // withAdditionalHeaders gives a DataSpec with these merged onto the headers it
                    // already has; an empty map leaves them as they were.
                    return dataSpec.withAdditionalHeaders(headers);
                });
    }

    /** The build has no extension renderers. */
    public static boolean useExtensionRenderers() {
        return false;
    }
}
