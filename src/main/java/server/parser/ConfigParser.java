/*
 * Parses a configuration response with Gson's tree API and spreads its parts across app-wide
 * state. Contact and notice text go to AppAdapter storage, update candidates collect in the
 * updates list, account and token data go to the UsrInfo singleton, and server hosts replace the
 * lists in HostUtil. parse starts with reset, so each call reports only the latest response, but
 * noticeText is kept between calls so a changed notice can be detected. The response code is read
 * first and, at the end, mapped to the login, pay and password flags; user info is written to
 * storage only when the login flag ends up true. Callers read the results through the getters
 * after parse returns.
 */
package server.parser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 配置解析器
 */
public class ConfigParser {
    public List<UpdateApp> updates;
    public String message;
    public int code;
    /**
     * Milliseconds between the time embedded in the token and the server time, reduced by two
     * minutes when more than that remains.
     */
    public long timeOffset;
    public String noticeText;
    public long noticeDuration;
    public boolean tokenExpired;
    /**
     * Set when a non-empty notice text differs from the text kept from the previous parse.
     */
    public boolean noticeChanged;
    /**
     * Used only to format times for the debug log.
     */
    public SimpleDateFormat format;
    public AppAdapter appAdapter;
    public Context context;
    public boolean pending;

    public ConfigParser(Context context) {
        this.code = -1;
        this.context = context;
        appAdapter = AppAdapter.getInstance(context);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        updates = new ArrayList<>();
        reset();
    }

    public void parse(String liveJsonStr) {
        // Resetting first means an empty or unparsable string leaves code at -1 and the updates
        // list empty.
        reset();
        if (TextUtils.isEmpty(liveJsonStr)) {
            return;
        }

        JsonObject resObject = null;
        try {
            // Malformed JSON or a root that is not an object throws here. The exception is
            // swallowed and parse returns with the reset values.
            resObject = JsonParser.parseString(liveJsonStr).getAsJsonObject();
        } catch (Exception e) {
        }
        if (null == resObject) {
            return;
        }

        // code and msg are recorded before data is checked, so getCode and getMessage still report
        // them when data is absent.
        this.code = JsonHelper.getAsInt(resObject, "code");
        message = JsonHelper.getAsString(resObject, "msg");

        JsonObject dataObject = JsonHelper.getAsObject(resObject, "data");
        if (null == dataObject) {
            return;
        }

        // app

        JsonObject appObject = JsonHelper.getAsObject(dataObject, "app");
        if (null != appObject) {
            String key = context.getString(R.string.contact_key);
            String value = JsonHelper.getAsString(appObject, "contact");
            appAdapter.saveStr(key, value);
        }

        // app notice
        if (null != appObject) {
            // The notice array is chosen by the device's content tag, and only its first item is
            // used.
            String modeName = Dev.Ins().getContentTag();
            JsonObject noticeObject = JsonHelper.getAsObject(appObject, "notice");
            JsonArray noticeArray = null;

            if (null != noticeObject) {
                noticeArray = JsonHelper.getAsArray(noticeObject, modeName);
            }
            int len = noticeArray == null ? 0 : noticeArray.size();
            if (len > 0) {
                JsonObject infoItem = noticeArray.get(0).getAsJsonObject();
                String text = JsonHelper.getAsString(infoItem, "txt");
                if (!TextUtils.isEmpty(text)) {
                    // reset does not clear noticeText, so a text identical to the previous parse
                    // leaves noticeChanged false and nothing is saved.
                    if (!TextUtils.isEmpty(noticeText) && text.equals(this.noticeText)) {

                    } else {
                        noticeChanged = true;
                        this.noticeText = text;
                    }

                    String duration = JsonHelper.getAsString(infoItem, "time");
                    try {
                        // A missing or non-numeric time leaves noticeDuration at the -1 set by
                        // reset.
                        noticeDuration = Long.valueOf(duration);
                    } catch (Exception e) {
                    }

                    // Text and duration are stored together only when the text changed, so a new
                    // duration with the same text is not persisted.
                    if (noticeChanged) {  //有更新
                        appAdapter.saveStr(context.getString(R.string.notice_text), noticeText);
                        appAdapter.saveLong(context.getString(R.string.notice_duration), noticeDuration);
                    }
                }
            }
        }

        // app update
        if (null != updates) {
            updates.clear();
            if (null != appObject) {
                JsonArray upgradeArray = JsonHelper.getAsArray(appObject, "upgrade");
                int upgradeLen = upgradeArray == null ? 0 : upgradeArray.size();
                if (upgradeLen != 0) {
                    Resources resources = context.getResources();
                    // The two string arrays run in parallel: tip i belongs to package entry i.
                    // That is why they are used only when their lengths match.
                    String[] checkPackages = resources.getStringArray(R.array.key_need_check_update_packages);
                    String[] checkPackagesTips = resources.getStringArray(R.array.key_need_check_update_tips);
                    String selfMsg = resources.getString(R.string.self_check_update_tips);
                    int checkPackagesLen = checkPackages == null ? 0 : checkPackages.length;
                    int checkPackagesTipsLen = checkPackagesTips == null ? 0 : checkPackagesTips.length;
                    PackageManager packageManager = context.getPackageManager();
                    {// 当前应用
                        // Maps a package name to its candidate. Only packages placed here can
                        // produce an update, starting with this app at its installed versionCode.
                        androidx.collection.ArrayMap<String, UpdateApp> checkAppMap = new androidx.collection.ArrayMap<>();

                        String packageName = context.getPackageName();
                        try {
                            PackageInfo package_info = packageManager.getPackageInfo(packageName, 0);

                            int version = package_info.versionCode;

                            UpdateApp m = new UpdateApp();
                            m.setPackageName(packageName);
                            m.setVersion(version);
                            m.setTips(selfMsg);
                            checkAppMap.put(packageName, m);
                        } catch (Exception e) {

                        }

                        if (checkPackagesLen != 0 && checkPackagesLen == checkPackagesTipsLen) {
                            for (int i = 0; i < checkPackagesLen; i++) {
                                String checkPackage = checkPackages[i];
                                if (!TextUtils.isEmpty(checkPackage) && !checkPackage.equals(packageName)) {
                                    // Entries have the form name-flag. Flag 0 always adds the
                                    // package and uses version 0 when it is not installed; flag 1
                                    // adds it only if it is installed; any other flag skips it.
                                    // For example, a package listed with flag 1 that is not
                                    // installed gets checkType 1 and is never offered.
                                    String[] ss = checkPackage.split("-");
                                    if (ss.length >= 2) {
                                        String checkPackName = ss[0];
                                        int checkType = -1;
                                        MLog.d("a", "parseUpgrade " + checkPackName);
                                        PackageInfo checkPackInfo = null;
                                        int checkPackVer = 0;
                                        try {
                                            checkPackInfo = packageManager.getPackageInfo(checkPackName, 0);
                                            checkPackVer = checkPackInfo.versionCode;
                                        } catch (PackageManager.NameNotFoundException e) {
                                        }
                                        if (ss[1].equals("0")) {
                                            checkType = 0;
                                        } else if (ss[1].equals("1") && null != checkPackInfo) {
                                            checkType = 0;
                                        } else {
                                            checkType = 1;
                                        }

                                        if (0 == checkType) {
                                            UpdateApp m = new UpdateApp();
                                            m.setPackageName(checkPackName);
                                            m.setTips(checkPackagesTips[i]);
                                            m.setVersion(checkPackVer);
                                            checkAppMap.put(checkPackName, m);
                                        }
                                    }
                                }
                            }
                        }

                        // Each upgrade item is matched to a candidate by packagename. A server
                        // version that is unparsable (treated as 0) or not above the local version
                        // removes the candidate; a higher version attaches the url. For example,
                        // local versionCode 50 with server version 52 and a url stays in the map,
                        // while server version 50 drops it.
                        for (int i = 0; i < upgradeLen; i++) {
                            JsonObject upgradeItem = upgradeArray.get(i).getAsJsonObject();
                            String upgradePackageName = JsonHelper.getAsString(upgradeItem, "packagename");
                            UpdateApp checkApp = checkAppMap.get(upgradePackageName);
                            if (null != checkApp) {
                                String version = JsonHelper.getAsString(upgradeItem, "version");
                                int thisVer = 0;
                                try {
                                    thisVer = Integer.valueOf(version);
                                } catch (Exception e) {
                                }
                                if (thisVer <= checkApp.getVersion()) {
                                    checkAppMap.remove(upgradePackageName);
                                } else {
                                    String url = JsonHelper.getAsString(upgradeItem, "url");
                                    if (!TextUtils.isEmpty(url)) {
                                        checkApp.setUrl(url);
                                    }
                                }
                            }
                        }

                        // Only a newer version with a file to fetch is an update.
                        for (String mapKey : checkAppMap.keySet()) {
                            if (!TextUtils.isEmpty(checkAppMap.get(mapKey).getUrl())) {
                                updates.add(checkAppMap.get(mapKey));
                            }
                        }
                    }
                }
            }
        }

        // client
        JsonObject clientObject = JsonHelper.getAsObject(dataObject, "client");
        // Account fields are written to the UsrInfo singleton. ID and password are overwritten
        // only when present, while expiry, duration and token are always replaced.
        if (null != clientObject) {
            String expireTime = JsonHelper.getAsString(clientObject, "expire_time");
            String clientID = JsonHelper.getAsString(clientObject, "client_id");
            String pwd = JsonHelper.getAsString(clientObject, "password");
            String expire = JsonHelper.getAsString(clientObject, "duration");
            String token = JsonHelper.getAsString(clientObject, "token");
            long nowTime = JsonHelper.getAsLong(clientObject, "time");
            UsrInfo usrInfo = UsrInfo.Ins();
            try {
                // A missing or non-numeric expire_time sets the expiry timestamp to 0.
                long expireTimeStamp = Long.valueOf(expireTime);
                usrInfo.setExpireTimeStamp(expireTimeStamp);
            } catch (Exception e) {
                usrInfo.setExpireTimeStamp(0);
            }

            if (!TextUtils.isEmpty(clientID)) {
                usrInfo.setUsrID(clientID);
            }

            if (!TextUtils.isEmpty(pwd)) {
                usrInfo.setUsrPS(pwd);
            }

            usrInfo.setExpire(TextUtils.isEmpty(expire) ? "0" : expire);

            if (!TextUtils.isEmpty(token)) {
                usrInfo.setUsrTOKEN(token);
                if (nowTime != 0) {
                    long tenTime = nowTime * 1000;
                    // The token must split on dashes into exactly five parts. Its second part is
                    // read as seconds, like the server's time field, and both values are turned
                    // into milliseconds.
                    String[] tenArray = token.split("-");
                    if (tenArray.length == 5) {
                        long serverTime = new Date(tenTime).getTime();
                        long tokenTime = new Date(Long.parseLong(tenArray[1]) * 1000).getTime();
                        MLog.d("a", "tokenTime " + format.format(new Date(tokenTime)));
                        MLog.d("a", "ser Time " + format.format(new Date(serverTime)));

                        // Worked example: server time 1000 s and token part 1600 s give 1,000,000
                        // and 1,600,000 ms, an offset of 600,000. That is over two minutes, so it
                        // drops to 480,000, and the stored token time is 1,480,000 ms, two minutes
                        // before the token's own time. A negative offset marks the token expired
                        // and is kept as it is, so the stored time equals the token time.
                        timeOffset = tokenTime - serverTime;
                        tokenExpired = timeOffset < 0;
                        if (!tokenExpired) {
                            if (timeOffset > 2 * 60 * 1000) {//提前2分钟
                                timeOffset -= 2 * 60 * 1000;
                            }
                        }
                        usrInfo.setTokenTime(serverTime + timeOffset);
                    }
                }
            } else {
                // Without a token, the stored token and its time are both cleared.
                usrInfo.setUsrTOKEN("");
                usrInfo.setTokenTime(0);
            }
        }

        // server
        JsonObject serverObject = JsonHelper.getAsObject(dataObject, "server");
        if (null != serverObject) {
            HostUtil hostUtil = HostUtil.Ins();

            String apiPath = JsonHelper.getAsString(serverObject, "api");
            String vodURL = JsonHelper.getAsString(serverObject, "vod");
            // The vod URL is set whenever a server object exists, even when its field is absent.
            hostUtil.setVodUrl(vodURL);
            JsonArray hostArray = JsonHelper.getAsArray(serverObject, "hosts");
            int hostLen = hostArray == null ? 0 : hostArray.size();
            // Hosts are replaced only when the response lists at least one; an empty or missing
            // array keeps the current hosts.
            if (hostLen != 0) {
                // Both host lists stay locked while they are cleared and refilled, and are
                // unlocked together at the end of this block.
                hostUtil.lockApiHosts();
                hostUtil.lockDataHosts();

                hostUtil.clearApiHosts();
                hostUtil.clearDataHosts();

                if (TextUtils.isEmpty(apiPath)) {
                    String lastApiHost = hostUtil.getCurInnerApiHost();
                    if (!TextUtils.isEmpty(lastApiHost)) {
                        int apiPathPos = lastApiHost.lastIndexOf("/");
                        if (apiPathPos > 1 && apiPathPos < (lastApiHost.length() - 1)) {
                            apiPath = lastApiHost.substring(apiPathPos).trim();
                        }
                    }
                }

                if (!TextUtils.isEmpty(apiPath) && !apiPath.startsWith("/")) {
                    apiPath = "/" + apiPath;
                }
                StringBuilder sb = new StringBuilder();
                int addNum = 0;
                for (int i = 0; i < hostLen; i++) {
                    JsonObject host = hostArray.get(i).getAsJsonObject();
                    String url = JsonHelper.getAsString(host, "url");
                    if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
                        if (!TextUtils.isEmpty(apiPath)) {
                            sb.append(url).append(apiPath);

                            if (hostUtil.addApiHost(sb.toString().trim())) {
                                addNum = addNum + 1;
                            }
                            sb.setLength(0);
                        }

                        if (hostUtil.addDataHost(url)) {
                            addNum = addNum + 1;
                        }
                    }
                }
                // The cache is refreshed only when addApiHost or addDataHost reported at least one
                // addition.
                if (addNum > 0) {
                    hostUtil.updateCache(context);
                }
                hostUtil.unlockApiHosts();
                hostUtil.unlockDataHosts();
            }
        }

        // The raw text is searched for the err_503 string resource, and a match replaces msg with
        // 503.
        if (liveJsonStr.contains(context.getString(R.string.err_503))) {
            message = "503";
        }

        UsrInfo usrInfo = UsrInfo.Ins();
        // Codes 0, 10012, 10020 and 10017 all mark login ok. 10016 asks for payment and 10015 for
        // a password. Any other code, including -1, clears all three flags.
        switch (code) {
            case 10012:
            case 10020:
            case 0:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                break;
            case 10016:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(true);
                usrInfo.setNeedPS(false);
                break;
            case 10015:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(true);
                break;
            case 10017:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                break;
            default: {
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
            }
            break;
        }

        if (usrInfo.isLoginOk()) {
            usrInfo.writeUserInfo(context);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public long getNoticeDuration() {
        return noticeDuration;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public List<UpdateApp> getUpdates() {
        return updates;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public boolean isNoticeChanged() {
        return noticeChanged;
    }

    /**
     * Returns the per-call results to their defaults: no updates, code -1, noticeDuration -1,
     * offset 0 and all flags false. noticeText is not touched.
     */
    public final void reset() {
        if (null != updates) {
            updates.clear();
        }
        pending = false;
        noticeChanged = false;
        tokenExpired = false;
        code = -1;
        message = null;
        noticeDuration = -1;
        timeOffset = 0;
    }
}
