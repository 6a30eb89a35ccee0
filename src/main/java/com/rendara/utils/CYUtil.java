/*
 * Removes the KEY_ID, KEY_PS and KEY_TOKEN entries through AppAdapter, then sets UsrInfo's id and
 * PS to empty strings, so the user held in memory matches the cleared storage.
 */
package com.rendara.utils;

import android.content.Context;

import com.rendara.data.UsrInfo;

/**
 * Forgets the account that the box logged in with, so that the next login starts anew.
 */
public class CYUtil {
    public static void clear(Context context) {
        AppAdapter adapter = AppAdapter.getInstance(context);
        adapter.remove(UsrInfo.KEY_ID);
        adapter.remove(UsrInfo.KEY_PS);
        adapter.remove(UsrInfo.KEY_TOKEN);
        UsrInfo.Ins().setUsrID("");
        UsrInfo.Ins().setUsrPS("");
    }
}
