package app.vod.base;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * The VOD screen's fragments: stopping runs execExStop once until the next start, destroying runs
 * execExDestroy once; the top fragment gets the token headers through updateHeaders.
 */
public abstract class BaseFragment extends Fragment {

    /** True from the stop until the next onStart. */
    public boolean wasStopped;
    public boolean execDestroyed;

    public void execExStop() {
    }

    public void execExDestroy() {
    }

    public void updateHeaders(Map<String, String> headers) {
    }

    @Override
    public void onStart() {
        super.onStart();
        wasStopped = false;
    }

    @Override
    public void onStop() {
        if (!wasStopped) {
            wasStopped = true;
            execExStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (!execDestroyed) {
            execDestroyed = true;
            execExDestroy();
        }
        super.onDestroy();
    }
}
