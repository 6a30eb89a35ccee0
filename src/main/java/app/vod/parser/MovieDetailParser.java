/*
 * Parses one movie's detail response into a VODMovieDetail plus one VODMovieUrl row per play
 * address, and stores both through the DataCenter session. Each url row copies kid, pid and mid
 * from the VODMovie passed in and records its position, tying it to that movie. It also
 * precomputes page titles that split the urls into groups of 40 for the UI. The payload must hold
 * data.detail; if either level is missing, nothing is written.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.whaletv.three2one.R;

import com.rendara.utils.JsonHelper;

import app.vod.data.DataCenter;

import java.util.ArrayList;

public class MovieDetailParser {
    public JsonParser jsonParser;

    public MovieDetailParser() {
        jsonParser = new JsonParser();
    }

    /**
     * ctx supplies the duration format string. vodMovie is read for its ids whenever at least one
     * url is found.
     */
    public void parseMovieDetail(Context ctx, VODMovie vodMovie, final String strData) {
        if (TextUtils.isEmpty(strData)) {
            return;
        }
        JsonElement e = jsonParser.parse(strData);
        JsonObject dataRootObject = e.getAsJsonObject();
        if (dataRootObject == null) {
            return;
        }
        VODMovieDetail vodMovieDetail = new VODMovieDetail();
            JsonObject jsonData = JsonHelper.getAsObject(dataRootObject, "data");
            if (jsonData == null) {
                return;
            }
            jsonData = JsonHelper.getAsObject(jsonData, "detail");
            if (jsonData == null) {
                return;
            }

        DataCenter dataCenter = DataCenter.getInstance();

            String title        = JsonHelper.getAsString(jsonData, "title");
            String language     = JsonHelper.getAsString(jsonData, "language");
            String area         = JsonHelper.getAsString(jsonData, "area");
            String director     = JsonHelper.getAsString(jsonData, "director");
            String content      = JsonHelper.getAsString(jsonData, "content");
            String actor        = JsonHelper.getAsString(jsonData, "actor");

            vodMovieDetail.setTitle(title);
            vodMovieDetail.setArea(area);
            vodMovieDetail.setLanguage(language);
            vodMovieDetail.setYear(JsonHelper.getAsString(jsonData, "year"));
            vodMovieDetail.setDirector(director);
            vodMovieDetail.setActor(actor);
            vodMovieDetail.setContent(content);
            vodMovieDetail.setImgUrl(JsonHelper.getAsString(jsonData, "img"));
            // The numeric "long" field is turned into display text with the detail_duration_fmt
            // resource.
            vodMovieDetail.setDuration(ctx.getString(R.string.detail_duration_fmt,
                    JsonHelper.getAsInt(jsonData, "long")));

            JsonArray playUrls;
        ArrayList<VODMovieUrl> vodMovieUrls = new ArrayList<VODMovieUrl>();
        String playUrl = JsonHelper.getAsString(jsonData, "url");
        // "url" is either a single string or an array of play urls
        if (TextUtils.isEmpty(playUrl)) {
            playUrls = JsonHelper.getAsArray(jsonData, "url");
            int playUrlNum = playUrls == null ? 0 : playUrls.size();

            vodMovieDetail.setPlayUrlNum(playUrlNum);
            for (int index = 0; index < playUrlNum; index++) {
                    String strUrl = playUrls.get(index).getAsString();
                    VODMovieUrl vodMovieUrl = new VODMovieUrl();
                    vodMovieUrl.setUrl(strUrl);
                // The url index is zero-based, while the page titles below count from 1.
                vodMovieUrl.setUrlIndex(index);
                vodMovieUrl.setKid(vodMovie.getKid());
                vodMovieUrl.setPid(vodMovie.getPid());
                vodMovieUrl.setMid(vodMovie.getMid());
                vodMovieUrls.add(vodMovieUrl);
                MLog.d("b", vodMovieUrl.toString());
                }
            } else {
            // A single string url is stored as a one-element list at index 0.
            vodMovieDetail.setPlayUrlNum(1);
                VODMovieUrl vodMovieUrl = new VODMovieUrl();
            vodMovieUrl.setUrl(playUrl);
            vodMovieUrl.setUrlIndex(0);
            vodMovieUrl.setKid(vodMovie.getKid());
            vodMovieUrl.setPid(vodMovie.getPid());
            vodMovieUrl.setMid(vodMovie.getMid());
            vodMovieUrls.add(vodMovieUrl);
            MLog.d("b", vodMovieUrl.toString());
            }

        // page titles like "1-40" for every 40 play urls
        ArrayList<String> pageTitles = new ArrayList<String>();
        // pages counts full groups of 40, and totalUiPages adds one for any remainder. For
        // example, 95 urls give pages 2 and totalUiPages 3, with titles "1-40", "41-80" and
        // "81-95"; 40 urls give only "1-40"; 0 urls give no titles.
        int pages = vodMovieDetail.getPlayUrlNum() / 40;
        int totalUiPages = pages;

        if (vodMovieDetail.getPlayUrlNum() % 40 != 0) {
            totalUiPages += 1;
        }

        int start = 0;
        int end = 0;
        for (int page = 0; page < pages; page++) {
            start = 40 * page;
            end = start + 40;
            // In this loop end never passes the url count, because each of these pages is full;
            // the clamp only takes effect in the partial-page loop below.
            if (end > vodMovieDetail.getPlayUrlNum()) {
                end = vodMovieDetail.getPlayUrlNum();
            }
            pageTitles.add(String.format("%d-%d", start + 1, end));
        }

        // This loop runs at most once, for the trailing partial group that starts after the last
        // full one.
        for (int page = 0; page < totalUiPages - pages; page++) {
            start = pages * 40;
            end = start + 40;
            if (end > vodMovieDetail.getPlayUrlNum()) {
                end = vodMovieDetail.getPlayUrlNum();
            }
            pageTitles.add(String.format("%d-%d", start + 1, end));
        }
        vodMovieDetail.setPageTitles(pageTitles);

        // The detail row and the url rows are written separately, detail first, and no flush is
        // done here.
        dataCenter.dbManager.session.getVODMovieDetailDao().insert(vodMovieDetail);
        dataCenter.dbManager.session.getVODMovieUrlDao().insertInTx(vodMovieUrls);
    }
}
