/*
 * Callbacks from the service for its results; OnSimpleActListener gives empty defaults, so callers
 * override only what they use.
 */
package com.rendara.interfaces;

import java.io.File;

/**
 * What the service reports: the login result, the notice, a card payment, a downloaded update and
 * a finished data load.
 */
public interface OnActListener {
    void onAct(boolean ok, String info);

    void onInfo(String info, long interval);

    void onPay(boolean ok, String info);

    void onUpdate(File apk, String apiVersion);

    void onGetDataOver();
}
