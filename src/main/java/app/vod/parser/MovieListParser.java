/*
 * Parses one page of a kind's movie list and stores that page's movies. It also updates the kind's
 * paging state when the server's total differs from the stored one or a refresh is forced. Results
 * are left in the public fields movies and usingCachedPage, both reset at the start of each call,
 * so callers read them after parseMovies returns. A changed kind is written back through
 * DataCenter.updateKind followed by a flush.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import com.rendara.utils.JsonHelper;

import app.vod.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

public class MovieListParser {
    public JsonParser jsonParser;

    public ArrayList<VODMovie> movies;
    public boolean usingCachedPage;

    public MovieListParser() {
        jsonParser = new JsonParser();
    }

    /**
     * kind must be non-null; its stored totalMovieNum is what the response's totalCount is
     * compared with.
     */
    public void parseMovies(Context ctx, String strDataMovies, VODKind kind, boolean forceRefreshList) {
        movies = null;
        usingCachedPage = false;

        if (TextUtils.isEmpty(strDataMovies)) {
            return;
        }
        JsonElement jsonElement = jsonParser.parse(strDataMovies);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) {
            return;
        }
        DataCenter dataCenter = DataCenter.getInstance();

        JsonArray dataArray = null;
        JsonObject dataObject;

        dataObject = JsonHelper.getAsObject(jsonObject, "data");

        if (dataObject != null) {
            dataArray = JsonHelper.getAsArray(dataObject, "list");
        }
        int moviesNum = dataArray == null ? 0 : dataArray.size();
        MLog.d("d", String.format("VODMovieParser parse %d movies", moviesNum));

        int totalCount = JsonHelper.getAsInt(dataObject, "totalCount");
        int kindTotalMovies = kind.getTotalMovieNum();
        int cachePageSize = 100;
        int uiPageSize = 10;

        // kind id -1 uses smaller pages
        if (kind.getKid() == -1) {
            cachePageSize = 80;
            uiPageSize = 8;
        }

        // Example: a totalCount of 250 with the default sizes gives 3 cache pages (2 full plus a
        // mod of 50) and 25 UI pages. For kind -1 the same total gives 4 cache pages (mod 10) and
        // 32 UI pages.
        if ((kindTotalMovies != totalCount) || forceRefreshList) {
            int cachePageTotalNum = totalCount / cachePageSize;
            int cachePageMod = totalCount % cachePageSize;
            if (cachePageMod != 0) {
                cachePageTotalNum += 1;
            }

            int uiPageTotalNum = totalCount / uiPageSize;
            int uiPageMod = totalCount % uiPageSize;
            if (uiPageMod != 0) {
                uiPageTotalNum += 1;
            }

            // An empty list or a forced refresh resets the position to UI page -1 and cache page
            // 1.
            if ((totalCount == 0) || forceRefreshList) {
                kind.setUiPageIndex(-1);
                kind.setCachePageIndex(1);
            } else {
                // If the list shrank and the stored cache page now lies past the new last page,
                // the position is clamped. It moves to the last cache page and to UI index
                // uiPageTotalNum-1, or -1 with at most one UI page. usingCachedPage reports this
                // to the caller. A grown list keeps its position.
                if ((totalCount < kindTotalMovies)) {
                    int cachePageIndex = kind.getCachePageIndex();
                    if ((cachePageIndex >= cachePageTotalNum)) {
                        int newUiPageIndex = uiPageTotalNum > 1 ? uiPageTotalNum - 1 : -1;
                        kind.setUiPageIndex(newUiPageIndex);
                        kind.setCachePageIndex(cachePageTotalNum);
                        usingCachedPage = true;
                    }
                }
            }
            // These totals are stored even when the position is kept, so the next call compares
            // against the new count.
            kind.setCachePageMod(cachePageMod);
            kind.setCachePageTotalNum(cachePageTotalNum);
            kind.setUiPageTotalNum(uiPageTotalNum);
            kind.setTotalMovieNum(totalCount);
            dataCenter.updateKind(kind);
            dataCenter.flush();
        }

        int kid = kind.getKid();
        int pid = kind.getPid();
        movies = new ArrayList<VODMovie>(moviesNum);
        ArrayList<StringBuilder> debugStrBufs = new ArrayList<StringBuilder>(0);
        StringBuilder debugStringBuilder = new StringBuilder();

        for (int i = 0; i < moviesNum; i++) {
            try {
                if (debugStringBuilder.length() >= 5000) {
                    debugStrBufs.add(debugStringBuilder);
                    debugStringBuilder = new StringBuilder();
                }
                // Each movie is parsed in its own try, so a non-object or bad entry is skipped and
                // movies may end up shorter than moviesNum.
                JsonObject object = (JsonObject) dataArray.get(i);
                VODMovie movie = new VODMovie();
                String title = JsonHelper.getAsString(object, "title", "");

                int mid = JsonHelper.getAsInt(object, "id");

                String imgUrl = JsonHelper.getAsString(object, "img", "");
                // relative image paths are prefixed with the current data host
                if (!TextUtils.isEmpty(imgUrl)) {
                    // This is a prefix match, so both http and https addresses are kept as given.
                    // A relative path such as "/p/1.jpg" becomes the current data host followed by
                    // "/p/1.jpg".
                    if (!imgUrl.startsWith("http")) {
                        imgUrl = String.format("%s%s", HostUtil.Ins().getCurDataHost(), imgUrl);
                    }
                }
                movie.setTitle(title);
                movie.setMid(mid);
                movie.setImg(imgUrl);
                // kid and pid come from the kind being paged, not from the entry, so every movie
                // is filed under that kind. playPos starts at -1.
                movie.setKid(kid);
                movie.setPid(pid);
                movie.setPlayPos(-1);
                movies.add(movie);
                MLog.d("d", movie.toString());

            } catch (Exception e) {
            }
        }

        if (debugStringBuilder.length() < 5000) {
            debugStrBufs.add(debugStringBuilder);
        }
        if (moviesNum > 0) {
            // Only successfully parsed entries are inserted.
            List<VODMovie> movieList = movies;
            try {
                dataCenter.dbManager.session.getVODMovieDao().insertInTx(movieList);
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to inserting one by one
                for (VODMovie m : movieList) {
                    MLog.d("a", "insertVodMovies " + m);
                    try {
                        // Individual insert failures are ignored, so one bad row does not keep the
                        // others out.
                        dataCenter.dbManager.session.getVODMovieDao().insert(m);
                    } catch (Exception e2) {
                    }
                }
            }
            // The flush runs after either insert path, but not when the page had no entries.
            dataCenter.flush();
        }
    }
}
