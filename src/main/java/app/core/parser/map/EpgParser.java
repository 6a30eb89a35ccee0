/*
 * Builds guide entries one item at a time from a streaming Gson reader, so the caller walks the
 * list and calls parseItem once per element. Entries build up in epgs across calls.
 */
package app.core.parser.map;

import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.rendara.utils.JsonHelper;
import com.vallarex.playback.EpgObj;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the items of a programme guide, {"title":"Evening News","start":"1767182400","end":"1767184200"}
 * (start and end in seconds since 1970), into epgs, keyed 0 to n-1 in the guide's order.
 */
public class EpgParser {
    public SparseArray<EpgObj> epgs = new SparseArray<>();
    /**
     * Formats HH:mm in the device's default time zone. SimpleDateFormat is not thread-safe, so one
     * parser should serve one thread at a time.
     */
    public SimpleDateFormat showFormat = new SimpleDateFormat("HH:mm");

    /** Reads the next element of the guide's list. */
    public void parseItem(JsonReader reader) {
        // Consumes exactly one value from the reader and throws if that value is not an object.
        JsonObject item = JsonParser.parseReader(reader).getAsJsonObject();
        EpgObj epg = new EpgObj();
        epg.title = JsonHelper.getAsString(item, "title");
        epg.playTimestamp = JsonHelper.getAsString(item, "start");
        epg.endTimestamp = JsonHelper.getAsString(item, "end");
        // Seconds are multiplied by 1000 for Date, so 1767182400 becomes 1767182400000 ms; the raw
        // strings are kept as well.
        epg.showPlayTime = showFormat.format(new Date(JsonHelper.getAsLong(item, "start") * 1000));
        epg.showEndTime = showFormat.format(new Date(JsonHelper.getAsLong(item, "end") * 1000));
        epgs.put(epgs.size(), epg);
    }
}
