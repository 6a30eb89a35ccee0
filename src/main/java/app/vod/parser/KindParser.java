/*
 * Turns a JSON category list into VODKind rows and stores them in one transaction, followed by a
 * DataCenter flush. The device locale, checked once per call, picks which half of each
 * slash-separated name is kept. Every row starts with its paging fields in a reset state, which
 * MovieListParser later compares against the server's total count to rebuild page counts.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;

import com.rendara.utils.JsonHelper;

import app.vod.data.DataCenter;

import java.util.ArrayList;

public class KindParser {
    public JsonParser jsonParser;

    public KindParser() {
        jsonParser = new JsonParser();
    }

    /**
     * Uses the parser created in the constructor; a blank string returns without touching the
     * database.
     */
    public void parseKinds(Context ctx, String strJsonVodKinds) {
        if (TextUtils.isEmpty(strJsonVodKinds)) {
            return;
        }
        JsonElement jsonElement = jsonParser.parse(strJsonVodKinds);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        if (jsonObject == null) {
            return;
        }

            JsonArray dataArray = null;
            JsonObject dataObject;

        boolean isCn = JsonHelper.isCnLocale(ctx);
        MLog.d("c", String.format("VODKindParser isCN=%b", isCn));

            dataObject = JsonHelper.getAsObject(jsonObject, "data");

            if (dataObject != null) {
                dataArray = JsonHelper.getAsArray(dataObject, "category");
            }

            int categories = dataArray == null ? 0 : dataArray.size();

            ArrayList<VODKind> vodKindArrayList = new ArrayList<VODKind>();
            for (int i = 0; i < categories; i++) {
                try {
                    // Each category is handled inside its own try, so an entry that is not an
                    // object or fails to read is skipped and the rest are still stored.
                    JsonObject vodKindObject = (JsonObject) dataArray.get(i);
                    VODKind vodKind = new VODKind();

                String name = JsonHelper.getAsString(vodKindObject, "name", "");
                // For example, the name "A/B" gives {"A", "B"}. A name without a slash, or an
                // empty one, gives a single element, and any parts after the second are ignored.
                String[] names = name.split("/");
                int cnNamesLen = names.length;

                vodKind.setPid(JsonHelper.getAsInt(vodKindObject, "pid"));
                vodKind.setKid(JsonHelper.getAsInt(vodKindObject, "id"));
                vodKind.setSort(JsonHelper.getAsInt(vodKindObject, "sort"));

                    // names are given as "cn/other"
                    if (cnNamesLen > 1) {
                    vodKind.setName(isCn ? names[0] : names[1]);
                    } else {
                    vodKind.setName(names[0]);
                    }

                    // Start-of-life paging state: no UI or cache page chosen yet (-1) and zero
                    // totals. The first list response with a nonzero totalCount then differs from
                    // the stored total and triggers a page recount.
                    vodKind.setUiPageIndex(-1);
                    vodKind.setCachePageMod(0);
                    vodKind.setCachePageIndex(-1);
                    vodKind.setCachePageTotalNum(0);
                    vodKind.setUiPageTotalNum(0);
                    vodKind.setTotalMovieNum(0);
                    vodKindArrayList.add(vodKind);
                    MLog.d("c", vodKind.toString());

                } catch (Exception e) {
                }
            }
            // Nothing is written or flushed when the category array is empty or missing.
            if (categories > 0) {
            DataCenter.getInstance().dbManager.session.getVODKindDao().insertInTx(vodKindArrayList);
            DataCenter.getInstance().flush();
            }
    }
}
