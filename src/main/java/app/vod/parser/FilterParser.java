/*
 * Reads a JSON payload whose data object holds an area string array and a language string array.
 * Each non-empty string becomes a VODKind row under parent -4, with kid -2 for areas and -3 for
 * languages. The rows are inserted through the DataCenter session. Each name is also checked
 * against a single SrcName2Oth query.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;

import com.rendara.utils.JsonHelper;

import app.vod.data.DataCenter;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;

/**
 * Parses the area and language filters and stores them as VODKind rows.
 */
public class FilterParser {
    public void parseFilters(Context context, final String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonTree = jsonParser.parse(jsonStr);
        JsonObject jsonObject = null;
        if (jsonTree != null && jsonTree.isJsonObject()) {
            jsonObject = jsonTree.getAsJsonObject();
        }
        // A blank string, a payload that is not a JSON object, or one without a data object ends
        // the call with nothing stored.
        if (jsonObject == null) {
            return;
        }
        JsonObject dataObject = JsonHelper.getAsObject(jsonObject, "data");
        if (dataObject == null) {
            return;
        }
        final ArrayList<VODKind> areaList = new ArrayList<VODKind>();
        final ArrayList<VODKind> langList = new ArrayList<VODKind>();

        String stringData;
        StringBuilder missedLangArea = new StringBuilder("");

        int areas;
        JsonArray dataArray;

        dataArray = JsonHelper.getAsArray(dataObject, "area");

        // A missing area array counts as zero entries, so the loop is skipped instead of failing;
        // the language array below is handled the same way.
        areas = dataArray == null ? 0 : dataArray.size();

        DataCenter dataCenter = DataCenter.getInstance();
        // The query is built once with an empty placeholder. It is reused for every area and
        // language name by rebinding parameter 0 before each unique() call.
        Query<SrcName2Oth> filters = dataCenter.queryFilters("");

        for (int i = 0; i < areas; i++) {
            stringData = dataArray.get(i).getAsString();
            // Empty strings are dropped, so they get neither a row nor a lookup.
            if (!TextUtils.isEmpty(stringData)) {
                VODKind vodKind = new VODKind();
                // area filter entry
                vodKind.setPid(-4);
                vodKind.setKid(-2);
                vodKind.setName(stringData);
                // Each name is passed to filters and unique() is read back. A null result appends the
                // name and a newline to missedLangArea.
                filters.setParameter(0, stringData);
                SrcName2Oth srcName2Oth = filters.unique();
                if (srcName2Oth == null) {
                    missedLangArea.append(stringData).append("\n");
                }
                areaList.add(vodKind);
            }
        }

        dataArray = JsonHelper.getAsArray(dataObject, "language");

        areas = dataArray == null ? 0 : dataArray.size();
        for (int i = 0; i < areas; i++) {
            stringData = dataArray.get(i).getAsString();
            if (!TextUtils.isEmpty(stringData)) {
                VODKind vodKind = new VODKind();
                // language filter entry
                vodKind.setPid(-4);
                vodKind.setKid(-3);
                vodKind.setName(stringData);
                filters.setParameter(0, stringData);
                SrcName2Oth srcName2Oth = filters.unique();
                if (srcName2Oth == null) {
                    missedLangArea.append(stringData).append("\n");
                }
                langList.add(vodKind);
            }
        }
        // The two lists go in as separate transactions, areas before languages. Nothing here
        // removes VODKind rows stored earlier.
        dataCenter.dbManager.session.getVODKindDao().insertInTx(areaList);
        dataCenter.dbManager.session.getVODKindDao().insertInTx(langList);
    }

}
