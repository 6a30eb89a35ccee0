/*
 * Inflate callback for the login stub; it has to be registered before inflation, because loginBind
 * is set only here, from the stub proxy's binding.
 */
package app.ui.listener;

import android.view.View;
import android.view.ViewStub;

import com.renbevia.live.LiveAct;

/**
 * Keeps the binding of the live screen's login view once its stub is inflated.
 */
public class StubInflateListener implements ViewStub.OnInflateListener {
    public LiveAct liveAct;

    public StubInflateListener(LiveAct liveAct) {
        this.liveAct = liveAct;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        liveAct.loginBind = liveAct.binding.loginVs.getBinding();
    }
}
