/*
 * Thin helpers over android.os.Handler plus two system helpers. The sendMsg and sendMsgArg1
 * overloads each check for a null handler and then post a what code alone, with an object, with a
 * Bundle or with int arguments. Only the empty-message form first drops pending messages of the
 * same code. getConnectedNetwork reads ConnectivityManager, and saveDataToSD writes a file under
 * the app's external files folder.
 */
package com.rendara.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handler messages, network state and debug files. A null handler sends nothing.
 */
public class Utils {

    public static void sendMsg(Handler handler, int what) {
        // No delay, but it still goes through the replacing path, so an earlier pending post of
        // what is dropped.
        sendMsg(handler, what, 0L);
    }

    /** A new post of the code replaces its pending one, so the last post sets when it runs. */
    public static void sendMsg(Handler handler, int what, long delayMillis) {
        if (handler == null) return;
        // Example: a post at 500 ms followed by one at 0 ms leaves a single message, which runs
        // now; repeated posts collapse into one.
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        // Unlike the empty form, nothing pending is removed, so two posts deliver two messages.
        if (handler != null) handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        // setData replaces the message's Bundle, and the handler reads it back with getData.
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public static void sendMsgArg1(Handler handler, int arg1, int what) {
        sendMsgArg1(handler, arg1, 0, what, 0L);
    }

    public static void sendMsgArg1(Handler handler, int arg1, int what, long delayMillis) {
        sendMsgArg1(handler, arg1, 0, what, delayMillis);
    }

    public static void sendMsgArg1(Handler handler, int arg1, int arg2, int what, long delayMillis) {
        // obtainMessage takes a pooled Message; the shorter overloads pass 0 for arg2 and 0 ms for
        // the delay.
        if (handler != null) handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delayMillis);
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) handler.removeMessages(what);
    }

    /** The active network when it is connected, else null. */
    public static NetworkInfo getConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service, no active network, or a network that is only connecting all
        // give null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /** Writes text to the named file in the app's external files folder, for debugging. */
    public static void saveDataToSD(Context context, String fileName, String text) {
        if (context == null || text == null) return;
        // getExternalFilesDir gives null when shared storage is unavailable, and then nothing is
        // written.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) return;
        // The file is overwritten, not appended to. try-with-resources closes the stream, and any
        // failure to write is swallowed.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }
}
