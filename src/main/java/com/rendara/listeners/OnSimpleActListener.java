/*
 * Every callback has an empty body, so a caller subclasses it anonymously and overrides only the
 * events it handles; it is abstract, so it cannot be created bare.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;

/**
 * An OnActListener that ignores everything; subclasses override what they need.
 */
public abstract class OnSimpleActListener implements OnActListener {
    @Override
    public void onAct(boolean ok, String info) {
    }

    @Override
    public void onInfo(String info, long interval) {
    }

    @Override
    public void onPay(boolean ok, String info) {
    }

    @Override
    public void onUpdate(File apk, String apiVersion) {
    }

    @Override
    public void onGetDataOver() {
    }
}
