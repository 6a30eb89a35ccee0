/*
 * Manages playback-guide data. WeekScanTask builds seven dates, from today back six days, requests
 * the channel list ("1-1-8") and notifies the service's listeners. EpgLoadTask fetches one
 * channel's programme list for one date and caches it by channel, then by date, in epgCache. It
 * then hands the result to every registered EpgCallback. epgCache is created by WeekScanTask, so
 * that task has to run before any EpgLoadTask. Both tasks null their owner when they finish and
 * are used once each.
 */
package app.live.guide;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import app.core.AppService;
import app.core.parser.map.ChalMapParser;
import app.core.parser.map.EpgParser;
import epg.callback.EpgCallback;

import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgObj;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EpgManager {

    public ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>> epgCache;
    public SparseArray<Chal> channels;
    public SparseArray<ChalDate> dates;

    public int dayCount, channelCount;

    public List<EpgCallback> epgListeners = new ArrayList<>();

    public int listenerCount = 0;

    public EpgManager() {
    }

    /**
     * Ignores null and duplicate listeners; listenerCount tracks the list's size and bounds the
     * notify loop in EpgLoadTask.
     */
    public void addOnEpgListener(EpgCallback oel) {
        if (oel != null) {
            if (epgListeners.indexOf(oel) < 0) {
                epgListeners.add(oel);
                listenerCount++;
            }
        }
    }

    /**
     * Removes only a registered listener, so listenerCount stays equal to the list's size.
     */
    public void delOnEpgListener(EpgCallback oel) {
        if (oel != null) {
            if (epgListeners.indexOf(oel) >= 0) {
                epgListeners.remove(oel);
                listenerCount--;
            }
        }
    }

    public AtomicBoolean channelsLoaded = new AtomicBoolean(false);
    /**
     * WeekScanTask clears this when it ends, on success or failure.
     */
    public AtomicBoolean channelsLoading = new AtomicBoolean(false);

    /**
     * Builds the dates of the last seven days and loads the playback channel list.
     */
    public static class WeekScanTask implements Runnable {
        public EpgManager owner;

        public WeekScanTask(EpgManager owner) {
            this.owner = owner;
        }


        @Override
        public void run() {
            try {

                // The old containers are cleared in place before they are replaced, so any
                // reference to them held elsewhere also goes empty.
                if (owner.epgCache != null) owner.epgCache.clear();
                if (owner.channels != null) owner.channels.clear();

                owner.epgCache = new ArrayMap<>();

                // Dates are keyed 0 to 6, with 0 meaning today. weekId is DAY_OF_WEEK minus 1, so
                // Sunday is 0 and Saturday is 6.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Calendar calendar = Calendar.getInstance();

                int index = 0;

                owner.dates = new SparseArray<>();
                ChalDate first = new ChalDate();
                first.setWeekId(calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1); //(DAY_OF_WEEK-1)-->(num-1)
                first.setDate(sdf.format(calendar.getTime()));
                owner.dates.put(index++, first);
                while (index < 7) {
                    // Each step goes back one day, so index 6 is six days ago; Calendar handles
                    // crossing month and year boundaries.
                    calendar.add(Calendar.DAY_OF_MONTH, -1); // 诸如这样就是后退
                    ChalDate cur = new ChalDate();
                    cur.setWeekId(calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1); //(DAY_OF_WEEK-1)-->(num-1)
                    cur.setDate(sdf.format(calendar.getTime()));
                    owner.dates.put(index++, cur);
                }
                owner.dayCount = index;

                // The channel list is requested once, with no retry; the raw reply is saved only
                // when it is non-empty.
                String valStr = AppService.getInstance().requestData("1-1-8");

                ChalMapParser mParser = new ChalMapParser();
                mParser.parse(valStr);

                if (!TextUtils.isEmpty(valStr))
                    Utils.saveDataToSD(AppMain.ctx(), "chalList.txt", valStr);

                if (owner != null) {
                    owner.channels = mParser.chals;
                    owner.channelCount = mParser.chalCount;
                    // Loaded needs at least one channel and at least one date.
                    owner.channelsLoaded.set(owner.channelCount > 0 && owner.dayCount > 0);
                    // Completion goes to the service's OnActListeners, not to this manager's EPG
                    // listeners.
                    int count = AppService.getInstance().listenerCount;
                    List<OnActListener> listeners = AppService.getInstance().listeners;
                    for (int i = 0; i < count; i++) {
                        listeners.get(i).onGetDataOver();
                    }
                }
                // Drops the parser's reference; owner.channels still holds the parsed array.
                mParser.chals = null;

            } catch (Exception e) {
                // A failure is swallowed, and channelsLoading is cleared both here and in finally.
                if (owner != null) owner.channelsLoading.set(false);
            } finally {
                if (owner != null) {
                    owner.channelsLoading.set(false);
                    owner = null;
                }
            }

        }
    }

    public class EpgLoadTask implements Runnable {
        public EpgManager owner;
        public String channelId, date;

        public EpgLoadTask(EpgManager owner, String channelId, String date) {
            this.owner = owner;
            this.channelId = channelId;
            this.date = date;
        }

        @Override
        public void run() {
            if (owner == null) return;

            SparseArray<EpgObj> result = null;

            if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(date)) {
                // Makes sure the channel has a date map. An existing but empty map is also swapped
                // for a new empty one.
                ArrayMap<String, SparseArray<EpgObj>> cacheGroup = owner.epgCache.get(channelId);
                int size = cacheGroup == null ? 0 : cacheGroup.size();
                if (size <= 0) {
                    owner.epgCache.put(channelId, new ArrayMap<String, SparseArray<EpgObj>>());
                    cacheGroup = owner.epgCache.get(channelId);
                }

                result = cacheGroup.get(date);

                // Only a missing entry (size -1) starts a download; an empty list already in the
                // cache is returned as it is.
                size = result == null ? -1 : result.size();
                if (size < 0) {
                    // The URL is built from the current data host, the channel id and the date.
                    String url = String.format("%s/dvr/mt9txb8x/epg/%s/%s.json", HostUtil.Ins().getCurDataHost(), channelId, date);

                    String datas = OKHttpUtils.getIns().getUrlStr(url);
                    Utils.saveDataToSD(AppMain.ctx(), String.format("%s_list.txt", date), datas);

                    EpgParser mParser = new EpgParser();
                    {

                        // Stream-parses the reply. It expects one object, feeds each element of
                        // its "list" array to parseItem, and skips the values of all other keys.
                        if (!TextUtils.isEmpty(datas)) {
                            StringReader mStrReader = new StringReader(datas);
                            JsonReader mJson = new JsonReader(mStrReader);

                            try {
                                mJson.beginObject();

                                while (mJson.hasNext()) {
                                    JsonToken type = mJson.peek();
                                    if (JsonToken.NAME.equals(type)) {
                                        String key = mJson.nextName();
                                        if (key.equals("list")) {
                                            // A bad item stops reading the list, but the array is
                                            // still closed; a failure while closing is ignored.
                                            try {
                                                mJson.beginArray();
                                                while (mJson.hasNext()) {
                                                    mParser.parseItem(mJson);
                                                }
                                            } catch (Exception ee) {
                                                ee.printStackTrace();
                                            } finally {
                                                try {
                                                    mJson.endArray();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        else {
                                            mJson.skipValue();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Each closing step has its own try, so one failure does not skip
                                // the others.
                                try {
                                    mJson.endObject();
                                } catch (Exception e) {
                                }
                                try {
                                    mJson.close();
                                } catch (Exception e) {
                                }
                                try {
                                    mStrReader.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // The parser's result is cached under the date even when the reply was empty.
                    cacheGroup.put(date, mParser.epgs);
                    result = mParser.epgs;
                }
            }

            // Listeners are called on the task's thread. The result is null when channelId or date
            // is empty.
            for (int i = 0; i < owner.listenerCount; i++)
                owner.epgListeners.get(i).onEpgLoaded(result);

            // Releases the owner, so each channel and date request needs a new task.
            owner = null;
        }
    }
}
