/*
 * Runs background network jobs for the app on a single shared service instance. PlaylistFetcher
 * downloads a page and cuts an HLS manifest URL out of it. It then downloads that playlist, picks
 * one stream URL and posts it to a Handler. UpdateCheckTask downloads update JSON, parses out a
 * download URL and passes it to handleUpdate as an UpdateApp. startUpdateCheck submits a task and
 * keeps its future in uFuture, cancelling any earlier one first. Both tasks null their references
 * in finally, so each instance is meant for a single run.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.base.BaseService;
import app.update.UpdateInfoParser;

import com.rendara.data.UpdateApp;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 播放服务
 */

public class AppService extends BaseService {

    public Future<?> fetchFuture;
    public static AppService instance;

    /**
     * Lazily creates the single instance; the second check inside the class lock means two threads
     * that both pass the first check still create only one object.
     */
    public static AppService getInstance() {
        if (instance == null) {
            synchronized (AppService.class) {
                if (instance == null) {
                    instance = new AppService();
                }
            }
        }
        return instance;
    }

    public static String getTag() {
        return "a";
    }

    /**
     * Loads a video page, extracts its HLS playlist and sends the preferred stream URL
     * (720p if present, else the last stream, else the playlist itself) to the handler.
     */
    public static class PlaylistFetcher implements Runnable {

        public String url;

        public Handler handler;

        public PlaylistFetcher(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        @Override
        public void run() {
            // One attempt budget covers the whole run: because count++ is a post-increment, the
            // first fetch makes at most four requests (count goes 0, 1, 2, 3, and the test 3 < 3
            // fails).
            int count = 0;
            try {

                String videoInformation = "";
                while (true) {
                    videoInformation = OKHttpUtils.getIns().getUrlStr(url);
                    if (TextUtils.isEmpty(videoInformation) && count++ < 3)
                        continue;
                    else
                        break;
                }

                // Still empty after the retries: the handler gets no message, and finally still
                // clears the task.
                if (TextUtils.isEmpty(videoInformation))
                    return;

                int manifestStart = videoInformation.indexOf("hlsManifestUrl");
                int manifestEnd = videoInformation.indexOf("m3u8") + 4;
                String playListStr = videoInformation.substring(manifestStart, manifestEnd);
                playListStr = playListStr.substring(playListStr.indexOf("https"));
                playListStr = playListStr.replaceAll("\\\\", "");
                MLog.d(getTag(), "playListStr = " + playListStr);

                // the retry count carries over from the first request
                while (true) {
                    // Uses whatever retries the first loop left; if the page took all four
                    // attempts, the playlist is requested only once.
                    videoInformation = OKHttpUtils.getIns().getUrlStr(playListStr);
                    if (TextUtils.isEmpty(videoInformation) && count++ < 3)
                        continue;
                    else
                        break;
                }


                Utils.saveDataToSD(AppMain.ctx(), "youtube.m3u8", videoInformation);

                // Walks the master playlist line by line. A #EXT-X-STREAM-INF line records its
                // RESOLUTION value and sets nextRead. The next non-empty line is taken as that
                // stream's URI. A blank line drops the pending pair.
                String[] playInfoArr = videoInformation.split("\n");
                final int len = playInfoArr.length;
                boolean nextRead = false;
                String resolution = null;
                ArrayList<String> mResolutionList = new ArrayList<>(len);
                ArrayList<String> mResolutionUrlList = new ArrayList<>(len);
                String defaultPlayStr = null;
                for (int i = 0; i < len; i++) {
                    String key = playInfoArr[i];
                    if (!TextUtils.isEmpty(key)) {
                        int end = key.length();

                        if (key.startsWith("#EXT-X-STREAM-INF")) {
                            // 11 is the length of "RESOLUTION=", so pos lands on the value, which
                            // runs to the next comma or the end of the line. For example,
                            // "RESOLUTION=1280x720,CODECS=x" yields "1280x720".
                            int pos = key.indexOf("RESOLUTION=") + 11;
                            if (pos < end) {
                                String t = key.substring(pos);
                                pos = t.indexOf(",");
                                if (pos < 0) {
                                    pos = t.length();
                                }//if
                                resolution = t.substring(0, pos).trim();
                            }//if

                            nextRead = true;
                        } else if (nextRead && !TextUtils.isEmpty(resolution)) {
                            mResolutionList.add(resolution);
                            mResolutionUrlList.add(key.trim());

                            // The first stream whose resolution ends in 720 wins and ends the
                            // scan; defaultPlayStr keeps the line as read, while the list holds
                            // the trimmed copy.
                            if (resolution.endsWith("720")) {
                                defaultPlayStr = key;
                                break;
                            }


                            // Reset so that each URI line pairs only with the STREAM-INF line
                            // directly before it.
                            resolution = null;
                            nextRead = false;

                        }
                    } else {
                        resolution = null;
                        nextRead = false;
                    }
                }//for

                MLog.d(getTag(), mResolutionList.toString());
                MLog.d(getTag(), mResolutionUrlList.toString());

                // With no 720 stream, the last stream listed is used (of three streams, index 2).
                // With no streams at all, the manifest URL itself is sent.
                if (TextUtils.isEmpty(defaultPlayStr)) {
                    int size = mResolutionUrlList.size();
                    if (size > 0) {
                        int index = size - 1;
                        defaultPlayStr = mResolutionUrlList.get(index);
                    } else {
                        defaultPlayStr = playListStr;
                    }
                }

                Utils.sendMsg(handler, defaultPlayStr, 38);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether the fetch succeeded or failed, dropping the URL and the handler; a
                // new fetcher is needed for each request.
                clear();
            }
        }

        public void clear() {
            url = null;
            handler = null;
        }

    }

    public PlaylistFetcher playlistTask;

    /**
     * Loads the update description and hands the download URL to the service.
     */
    public static class UpdateCheckTask implements Runnable {

        public AppService owner;

        public Context context;

        public UpdateCheckTask(AppService owner, Context context) {
            this.owner = owner;
            this.context = context;
        }

        public void clear() {
            context = null;
            owner = null;
        }

        @Override
        public void run() {
            // Same four-request budget as the playlist fetch: one try plus three retries while the
            // body stays empty.
            int count = 0;
            try {

                String jsonStr = "";
                while (true) {
                    jsonStr = OKHttpUtils.getIns().getUrlStr("http://update.example:8976/adv/appupdate.json");
                    if (TextUtils.isEmpty(jsonStr) && count++ < 3)
                        continue;
                    else
                        break;
                }

                MLog.d(getTag(), "jsonStr=" + jsonStr);
                UpdateInfoParser mParser = new UpdateInfoParser();
                mParser.parse(jsonStr);
                String url = mParser.url;

                UpdateApp mUpdateApp = new UpdateApp();
                // The update names the running app's own package, with the URL taken from the
                // parsed JSON.
                mUpdateApp.setPackageName(AppMain.ctx().getPackageName());
                mUpdateApp.setUrl(url);
                owner.handleUpdate(context, mUpdateApp);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Drops the context and owner after every run, so a finished task keeps neither
                // alive.
                clear();
            }
        }

    }

    public Future<?> uFuture;

    /**
     * Cancels any pending check first, so only the newest update future is tracked.
     */
    public void startUpdateCheck(Runnable task) {
        stopUpdates();
        uFuture = submit(task);
    }

    /**
     * cancel(true) also interrupts a check that is already running; nulling the field makes
     * repeated calls do nothing.
     */
    public void stopUpdates() {
        if (uFuture != null) {
            uFuture.cancel(true);
            uFuture = null;
        }
    }

}
