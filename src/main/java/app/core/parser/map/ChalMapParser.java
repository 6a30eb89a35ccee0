/*
 * Parses the catch-up channel reply with Gson into playback Chal objects held in a SparseArray by
 * position. One parse call fills chals and sets chalCount.
 */
package app.core.parser.map;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.JsonHelper;
import com.vallarex.playback.Chal;

/**
 * Reads the catch-up channel list ("1-1-8"):
 * {"code":0,"msg":"","data":{"list":[{"channel_id":"cctv1","id":1,"name":"CCTV-1","url":"/dvr/cctv1/index.m3u8"}]}}
 * into chals, keyed 0 to chalCount-1 in the list's order.
 */
public class ChalMapParser {
    public SparseArray<Chal> chals = new SparseArray<>();
    public int chalCount;

    public void parse(String jsonStr) {
        try {
            JsonObject data = JsonHelper.getAsObject(JsonParser.parseString(jsonStr).getAsJsonObject(), "data");
            JsonArray list = JsonHelper.getAsArray(data, "list");
            for (int i = 0; list != null && i < list.size(); i++) {
                JsonObject item = list.get(i).getAsJsonObject();
                Chal chal = new Chal();
                chal.channelId = JsonHelper.getAsString(item, "channel_id");
                chal.id = JsonHelper.getAsInt(item, "id");
                chal.name = JsonHelper.getAsString(item, "name");
                chal.url = JsonHelper.getAsString(item, "url");
                // The key is the current size, so keys run 0, 1, 2 with no gaps; a second parse
                // appends after the first one's entries.
                chals.put(chals.size(), chal);
            }
        } catch (Exception e) {
            // A failure partway keeps the channels read before it.
            e.printStackTrace();
        }
        // Set even after a failure; it is 0 when nothing was read.
        chalCount = chals.size();
    }
}
