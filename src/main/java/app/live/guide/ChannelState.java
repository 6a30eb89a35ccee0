/*
 * Holds the live-channel catalogue: channel lists keyed by kind name, the kind list, counts, and
 * default and selected indices. ChannelListTask fills it on a background thread from the service's
 * "1-1-4" request, retrying while the reply is empty. It copies the parser's results into new
 * containers, sets loaded, and calls onGetDataOver on each of the service's listeners. cancelLoad
 * cancels the future and detaches the task. The getters return empty values instead of null when
 * nothing is loaded or an index is out of range.
 */
package app.live.guide;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.base.BaseService;
import app.core.AppService;
import app.core.parser.ChannelListParser;

import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.VAL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ChannelState {

    /**
     * Loads the channel list into the owner and notifies the service's listeners on success.
     */
    public static class ChannelListTask implements Runnable {

        public ChannelState owner;

        public ChannelListTask(ChannelState owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            BaseService service = AppService.getInstance();
            ArrayMap<String, ArrayList<Chal>> chalsMap = owner.chalsByKind;
            List<OnActListener> listeners = null;
            int i, k;

            try {

                // Requests until the reply is non-empty: with NETWORK_RETRY_TOTAL equal to N, at
                // most N+1 requests are made.
                int retryCount = 0;
                String valStr = "";

                while (true) {
                    valStr = service.requestData("1-1-4");
                    if (TextUtils.isEmpty(valStr) && retryCount++ < VAL.NETWORK_RETRY_TOTAL) continue;
                    else break;
                }


                MLog.d("a", String.format("ScanChalListTask valStr = %s", valStr));

                ChannelListParser mParser = new ChannelListParser();

                mParser.parse(valStr);

                // The map and the kind list are replaced rather than cleared, so lists handed out
                // by an earlier load keep their old contents.
                owner.chalsByKind = new ArrayMap<>();
                owner.kinds = new ArrayList<>();

                owner.chalsByKind.putAll(mParser.chalsByKind);
                owner.kinds.addAll(mParser.kinds);

                owner.liveChalIndex = mParser.liveChalIndex;
                owner.defaultChalIndex = mParser.defaultChalIndex;
                // Each load resets the selected kind to the parser's default kind.
                owner.selectedKindIndex = mParser.defaultKindIndex;
                owner.defaultKindIndex = mParser.defaultKindIndex;
                owner.chalIndexHint = mParser.chalIndexHint;

                owner.chalCount = mParser.chalCount;
                owner.kindCount = owner.kinds.size();
                // True only if at least one channel and one kind arrived; a load with zero of
                // either sets it false.
                owner.loaded.set(owner.chalCount > 0 && owner.kindCount > 0);

                if (owner != null) {
                    listeners = service.listeners;
                    i = 0;
                    // The loop bound is the service's listenerCount, not the list's size.
                    k = service.listenerCount;

                    while (i < k) {
                        listeners.get(i).onGetDataOver();
                        i++;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The task drops its owner in every case, so each load needs a new task.
                owner = null;
            }

        }

    }

    public ChannelListTask loadTask;
    public Future<?> loadFuture;
    public int defaultKindIndex, chalIndexHint, defaultChalIndex, selectedKindIndex;
    public int chalCount, kindCount;

    /**
     * Atomic so that a flag written by the loader thread is seen by readers on other threads.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);

    public ArrayMap<String, ArrayList<Chal>> chalsByKind;
    public ArrayList<Kind> kinds;

    public boolean isLoaded() {
        return loaded.get();
    }

    //for epg
    public AtomicReference<Chal> currentChal = new AtomicReference<>();

    public int liveChalIndex, shownChalCount;

    public ChannelState() {
    }

    /**
     * An empty kind or an unloaded map gives an immutable empty list. An unknown kind gives a
     * fresh ArrayList that is not stored in the map.
     */
    public List<Chal> getChalsOfKind(String kind) {
        if (!TextUtils.isEmpty(kind)) {
            if (chalsByKind != null)
                return chalsByKind.getOrDefault(kind, new ArrayList<Chal>());
        }

        return Collections.emptyList();
    }

    public String getDefaultKindName() {
        return getKindName(defaultKindIndex);
    }

    public String getSelectedKindName() {
        return getKindName(selectedKindIndex);
    }

    /**
     * Returns "" for a negative or too-large index, a missing list, a null kind or an empty name,
     * so callers never get null.
     */
    public String getKindName(int index) {
        Kind kind;
        if (index >= 0 && kinds != null && index < kinds.size()) {
            kind = kinds.get(index);
        } else {
            kind = null;
        }

        String result;
        if (kind == null)
            result = "";
        else
            result = kind.getName();

        if (TextUtils.isEmpty(result))
            result = "";

        return result;
    }

    /**
     * Same rule for the current channel: a null channel or an empty name gives "".
     */
    public String getCurrentChalName() {
        Chal item = currentChal.get();
        String result;
        if (item == null)
            result = "";
        else
            result = item.getName();

        if (TextUtils.isEmpty(result))
            result = "";

        return result;
    }

    /**
     * Cancels with interrupt, then clears the task's owner reference and drops both the task and
     * its future.
     */
    public final void cancelLoad() {
        if (loadFuture != null) {
            loadFuture.cancel(true);
            loadFuture = null;
        }

        if (loadTask != null) {
            loadTask.owner = null;
            loadTask = null;
        }
    }

}
