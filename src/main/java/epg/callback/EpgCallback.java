package epg.callback;

import android.util.SparseArray;

import com.vallarex.playback.EpgObj;

public interface EpgCallback {
    void onEpgData(SparseArray<EpgObj> epgObjSparseArray);
}
