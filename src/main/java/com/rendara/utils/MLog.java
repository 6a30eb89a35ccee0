/*
 * Sends log messages to BaseService.log with the Context stored by init and cleared by release;
 * every WithLog method drops its tag argument.
 */
package com.rendara.utils;

import android.content.Context;

import app.base.BaseService;

public class MLog {
    public static Context context;

    public static void dWithLog(String tag, String msg) {
        BaseService.log(context, msg);
    }

    public static void eWithLog(String tag, String msg) {
        BaseService.log(context, msg);
    }

    public static void iWithLog(String tag, String msg) {
        BaseService.log(context, msg);
    }

    public static void vWithLog(String tag, String msg) {
        BaseService.log(context, msg);
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void release() {
        context = null;
    }

    // Plain debug output is switched off.
    public static void d(String tag, String msg) {
    }

    /**
     * Error output is discarded as well.
     */
    public static void e(String tag, String msg) {
    }
}
