/*
 * Wraps one private SharedPreferences file, app_pref, behind typed get and save calls with fixed
 * defaults. Objects are stored as Base64 text of Java serialization under the same string keys.
 * All writes use apply, which returns at once and saves in the background.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's preferences. Objects are kept serialized; a missing string is "", a missing number 0,
 * a missing long -1.
 */
public class AppAdapter {
    public static AppAdapter ins;
    public SharedPreferences prefs;

    public AppAdapter(Context context) {
        // The application context is kept, so the singleton does not hold an activity.
        prefs = context.getApplicationContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    public static synchronized AppAdapter getInstance(Context context) {
        if (ins == null) {
            // Only the first call's context is used; later contexts are ignored until destroy.
            ins = new AppAdapter(context);
        }
        return ins;
    }

    public String getStr(String key) {
        return prefs.getString(key, "");
    }

    public void saveStr(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public void saveLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public Object getObj(String key) {
        String str = prefs.getString(key, null);
        if (str == null) return null;
        // Any failure, such as bad Base64, a corrupt stream or a missing class, returns null just
        // as a missing key does.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void saveObj(String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A value that is not Serializable fails the cast, which is caught, and the old stored
            // value is left in place.
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            return;
        }
        saveStr(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void destroy() {
        ins = null;
    }
}
