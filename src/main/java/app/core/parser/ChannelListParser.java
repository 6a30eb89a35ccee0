/*
 * Builds the channel-list state in one parse call: first the server's kinds, then the app's own
 * kinds, then the start position from saved preferences, all left in the public fields. addKind
 * keeps kinds and chalsByKind in step, keyed by kind name. chal builds both real channels and the
 * name-only probes used to find channels. Lookups with indexOf depend on how Chal and Kind define
 * equality.
 */
package app.core.parser;

import android.content.res.Resources;

import androidx.collection.SimpleArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.JsonHelper;
import com.utils.AppMain;
import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.whaletv.three2one.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the live channel list ("1-1-4"):
 * {"code":0,"msg":"","data":{"list":[{"name":kind,"channels":[{"id":1,"name":..,"url":..}]}]}}.
 * The first kind holds all channels. After the server's kinds come the favourites (the names
 * kept under FAV-LIST), the decoder rows (hardware, software) and the pay kind. The start is the
 * kind saved under CUR-KIND and its channel saved under CUR-CHAL, else the first.
 */
public class ChannelListParser {
    /**
     * Keyed by kind name, so two kinds with the same name share the list that was put last.
     */
    public SimpleArrayMap<String, ArrayList<Chal>> chalsByKind = new SimpleArrayMap<>();
    public ArrayList<Kind> kinds = new ArrayList<>();
    /**
     * All of these stay 0 when the reply yields no kinds.
     */
    public int liveChalIndex, defaultChalIndex, defaultKindIndex, chalIndexHint, chalCount;

    public void parse(String jsonStr) {
        try {
            JsonObject object = JsonParser.parseString(jsonStr).getAsJsonObject();
            // A non-zero code leaves kinds empty, so parse then returns with nothing set.
            if (JsonHelper.getAsInt(object, "code") != 0) {
                return;
            }
            JsonArray list = JsonHelper.getAsArray(JsonHelper.getAsObject(object, "data"), "list");
            for (JsonElement kindElement : list) {
                ArrayList<Chal> chals = new ArrayList<>();
                JsonArray channels = JsonHelper.getAsArray(kindElement.getAsJsonObject(), "channels");
                for (int i = 0; channels != null && i < channels.size(); i++) {
                    JsonObject channel = channels.get(i).getAsJsonObject();
                    chals.add(chal(JsonHelper.getAsInt(channel, "id"), JsonHelper.getAsString(channel, "name"),
                            JsonHelper.getAsString(channel, "url")));
                }
                addKind(JsonHelper.getAsString(kindElement.getAsJsonObject(), "name"), chals);
            }
        } catch (Exception e) {
            // A malformed part stops reading there; kinds read before it are kept.
            e.printStackTrace();
        }
        if (kinds.isEmpty()) {
            return;
        }
        // The first server kind is the full list: favourites are resolved against it, and
        // chalCount counts it.
        ArrayList<Chal> all = chalsByKind.get(kinds.get(0).getName());
        chalCount = all.size();

        Resources res = AppMain.res();
        AppAdapter prefs = AppAdapter.getInstance(AppMain.ctx());
        ArrayList<Chal> favs = new ArrayList<>();
        List<String> favNames = (List<String>) prefs.getObj("FAV-LIST");
        for (int i = 0; favNames != null && i < favNames.size(); i++) {
            // The probe carries only the name. Favourites missing from the full list are dropped,
            // and the rest keep their saved order.
            int index = all.indexOf(chal(0, favNames.get(i), null));
            if (index >= 0) {
                favs.add(all.get(index));
            }
        }
        addKind(res.getString(R.string.sc_tv), favs);
        ArrayList<Chal> decoders = new ArrayList<>();
        decoders.add(chal(0, res.getString(R.string.hw_dec), null));
        decoders.add(chal(0, res.getString(R.string.sf_dec), null));
        addKind(res.getString(R.string.decoder), decoders);
        addKind(res.getString(R.string.pay_kind), new ArrayList<Chal>());

        Kind saved = new Kind();
        saved.setName(prefs.getStr("CUR-KIND"));
        // An unsaved or unknown kind gives -1, which is clamped to the first kind.
        defaultKindIndex = Math.max(0, kinds.indexOf(saved));
        ArrayList<Chal> chals = chalsByKind.get(kinds.get(defaultKindIndex).getName());
        // An empty saved kind, such as the pay kind or favourites with no match, falls back to the
        // first kind and all channels.
        if (chals.isEmpty()) {
            defaultKindIndex = 0;
            chals = all;
        }
        // For example, if the chosen kind has 5 channels and the saved channel is not among them,
        // then liveChalIndex is 0 and chalIndexHint is 5.
        liveChalIndex = Math.max(0, chals.indexOf(chal(0, prefs.getStr("CUR-CHAL"), null)));
        defaultChalIndex = liveChalIndex;
        chalIndexHint = chals.size();
    }

    public void addKind(String name, ArrayList<Chal> chals) {
        Kind kind = new Kind();
        kind.setName(name);
        kind.setChalNum(chals.size());
        kinds.add(kind);
        chalsByKind.put(name, chals);
    }

    /**
     * Also serves as a lookup probe, with id 0 and no url.
     */
    public static Chal chal(int id, String name, String url) {
        Chal chal = new Chal();
        chal.setId(id);
        chal.setName(name);
        chal.setUrl(url);
        return chal;
    }
}
