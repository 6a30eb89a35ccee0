/*
 * Callback interface that hands a SparseArray of loaded EpgObj entries to its listener.
 */
package epg.callback;

import android.util.SparseArray;

import com.vallarex.playback.EpgObj;

public interface EpgCallback {
    void onEpgLoaded(SparseArray<EpgObj> epgObjSparseArray);
}
