/*
 * Streams a host-list response through Gson's JsonReader, then merges the hosts it found into the
 * HostUtil singleton and sets the login flags of UsrInfo. parse resets every result field and
 * creates fresh lists before reading. The nested methods parseData, parseHostObject, parseUrlArray
 * and parseUrlItem descend through data, server, host and each item, and every url they find is
 * gathered into apiHosts. Each nested method closes its own object or array in finally, so the
 * shared reader stays aligned for its caller. After reading, the code is mapped to login state,
 * and each collected host is registered as a data host and, when the current API host allows it,
 * as an API host.
 */
package server.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 主机列表解析器
 */

public class HostListParser {

    /**
     * Filled only by parseUrlItem during parse, so it exists only after parse has created it.
     */
    public List<String> apiHosts;
    public List<String> dataHosts;
    //app
    public List<UpdateApp> updateApps;
    public boolean shouldCache;
    public boolean cacheChanged;

    public long timestamp;

    public int code;
    public String summary;
    public String message;

    public Context context;

    public HostListParser(Context context) {
        this.context = context;
    }

    /**
     * The app section is skipped here; only server is read.
     */
    public final void parseData(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = jsonReader.nextName();
                    switch (name) {
                        case "app":
                            jsonReader.skipValue();
                            break;
                        case "server":
                            parseHostObject(jsonReader);
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // hasNext stops at the closing brace without consuming it, so endObject runs in
                // finally. After an exception this call may throw, and that is ignored.
                jsonReader.endObject();
            } catch (Exception e) {
            }
        }
    }

    public final void parseUrlArray(final JsonReader jsonReader) {
        try {
            jsonReader.beginArray();

            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    parseUrlItem(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jsonReader.endArray();
            } catch (Exception e) {
            }
        }
    }

    public final void parseUrlItem(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = jsonReader.nextName();
                    // Every url in every host item lands in apiHosts, so duplicates in the
                    // response stay duplicated.
                    if (name.equals("url"))
                        apiHosts.add(jsonReader.nextString());
                    else
                        jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jsonReader.endObject();
            } catch (Exception e) {
            }
        }
    }

    public final void parseHostObject(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = jsonReader.nextName();
                    switch (name) {
                        case "host":
                            parseUrlArray(jsonReader);
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jsonReader.endObject();
            } catch (Exception e) {
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCacheChanged() {
        return cacheChanged;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public List<String> getDataHosts() {
        return dataHosts;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setCacheChanged(boolean cacheChanged) {
        this.cacheChanged = cacheChanged;
    }

    public String getMessage() {
        return message;
    }

    public String getSummary() {
        return summary;
    }

    public int getCode() {
        return code;
    }

    public void parse(String jsonStr) {
        if (null != updateApps) {
            updateApps.clear();
            updateApps = null;
        }

        if (null != dataHosts) {
            dataHosts.clear();
            dataHosts = null;
        }
        // Fresh lists are made on every call. A caller still holding the old dataHosts list sees
        // it emptied first.
        dataHosts = new ArrayList<>();
        updateApps = new ArrayList<>();
        apiHosts = new ArrayList<>();
        shouldCache = false;
        cacheChanged = false;
        timestamp = 0;
        // code starts at -1 so the later switch can tell a response without a code from one that
        // has a code.
        code = -1;
        summary = null;
        message = null;

        AppAdapter.getInstance(context);
        if (TextUtils.isEmpty(jsonStr))
            return;
        StringReader jsonReader = new StringReader(jsonStr);
        JsonReader reader = new JsonReader(jsonReader);
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = reader.nextName();
                    switch (name) {
                        case "code":
                            code = reader.nextInt();
                            break;
                        case "msg":
                            message = reader.nextString();
                            break;
                        case "data":
                            // data is read whatever code holds and wherever code appears among the
                            // keys.
                            parseData(reader);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("b", "");
        } finally {
            try {
                // Closes the root object left open when hasNext turned false; a failure here is
                // ignored.
                reader.endObject();
            } catch (Exception e) {
            }

            try {
                reader.close();
            } catch (Exception e) {
            }

            try {
                jsonReader.close();
            } catch (Exception e) {
            }
        }

        UsrInfo usrInfo = UsrInfo.Ins();
        // Codes 0, 10012, 10020 and 10017 mark login ok, and 10016 marks payment needed. This
        // parser leaves the password flag untouched.
        switch (code) {
            case 10012:
            case 10020:
            case 0:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                break;
            case 10016:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(true);
                break;
            case 10017:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                break;
            default:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(false);

                // Any other code actually read from the response is at least 0, so it also calls
                // CYUtil.clear. -1 means no code was read, and nothing is cleared.
                if (code > -1) {
                    CYUtil.clear(context);
                }

                break;
        }

        HostUtil hostUtil = HostUtil.Ins();
        int len = apiHosts.size();
        String curInnerHost = hostUtil.getCurApiHost();
        String tenPath = null;
        if (!TextUtils.isEmpty(curInnerHost))
            tenPath = curInnerHost.substring(curInnerHost.lastIndexOf("/"));
        boolean idDomain = !TextUtils.isDigitsOnly(curInnerHost);

        List<String> uls = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            String host = apiHosts.get(i);
            if (idDomain) {
                String apiHost = String.format("%s%s", host, tenPath);
                hostUtil.addApiHost(apiHost);
                uls.add(apiHost);
            }
            hostUtil.addDataHost(host);
        }
        len = uls.size();

        String curDataHost = hostUtil.getCurDataHost();
        boolean idData = !TextUtils.isEmpty(curDataHost);

        StringBuilder sb = new StringBuilder();
        len = dataHosts.size();
        for (int i = 0; i < len; i++) {
            String host = dataHosts.get(i);
            if (!host.startsWith("http")) {
                if (idData) {
                    host = String.format("%s%s", curDataHost, dataHosts.get(i));
                    dataHosts.set(i, host);
                    sb.append(host).append("\n");
                }
            } else {
                sb.append(host).append("\n");
            }
        }
    }
}
