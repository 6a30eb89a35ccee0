package com.rendara.utils;

import d.d.a;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * All instances share the static client ohc, and each constructor call rebuilds it.
 */
public class OKHttpUtils {
    public static final String TAG = "OKHttpUtils";
    public static OkHttpClient ohc;
    public static OKHttpUtils okHttpUtils = null;

    public OKHttpUtils() {
        initNetTools();
    }

    public static OKHttpUtils getIns() {
        if (okHttpUtils == null) {
            synchronized (OKHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OKHttpUtils();
                }
            }
        }

        return okHttpUtils;
    }

    private void initNetTools() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // checkDuration turns 30 seconds into 30000 ms and rejects invalid values; three builder
        // fields get the same value.
        builder.x = Util.checkDuration("timeout", (long)30, TimeUnit.SECONDS);
        builder.z = Util.checkDuration("timeout", (long)30, TimeUnit.SECONDS);
        builder.y = Util.checkDuration("timeout", (long)30, TimeUnit.SECONDS);
        builder.v = false;
        ohc = new OkHttpClient(builder);
    }

    /**
     * Posts json and returns the response text whatever the HTTP status; any exception gives null.
     * The status only reaches MLog.d, which prints nothing.
     */
    public String getJsonUrlStr(String url, String json) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        ResponseBody body  = null;
        String content;

        RequestBody requestBody = RequestBody.create(mediaType, json);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", requestBody);

        Request request = builder.build();
        try {
            Call call = ohc.newCall(request);
            Response response = call.execute();
            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
            body = response.body();
            content = body.string();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            // The body is closed on every path, and errors from close are ignored.
            if (body != null) {
                try {
                    body.close();
                } catch (Exception e1) {
                }
            }
        }

        return content;
    }

    public OkHttpClient getOhc() {
        return ohc;
    }

    //阻塞式
    public ResponseBody getUrlBoby(String url) {
        // Returns null when the request failed; otherwise the caller must close the returned body.
        Response response = pUrl(url);
        if (null == response) {
            return null;
        }
        return response.body();
    }

    //阻塞式
    public String getUrlStr(String url) {
        ResponseBody body = null;
        String content;

        Response response = pUrl(url);

        try {
            // If pUrl returned null, this throws inside the try and the method returns null.
            body = response.body();
            content = body.string();
        } catch (Exception e) {
            return null;
        } finally {
            if (body != null) {
                body.close();
            }
        }

        return content;
    }

    /**
     * Blocking GET that returns null on any exception; otherwise the caller owns and must close
     * the response.
     */
    public Response pUrl(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();
        Response response = null;
        try {
            Call call = ohc.newCall(request);
            response = call.execute();
        } catch (Exception e) {
            return null;
        }

        return response;
    }

    //阻塞式
    public String getUrlStr(String url, a<String, String> heads) {
        ResponseBody body  = null;
        String content;

        Request.Builder builder = new Request.Builder();
        // A null map or a zero d_4 adds no headers.
        int headCnt = heads == null ? 0 : heads.d_4;

        if (headCnt > 0) {
            for (String key : heads.keySet()) {
                builder.a(key, heads.get(key));
            }
        }

        builder.url(url);
        Request request = builder.build();
        try {
            Call call = ohc.newCall(request);
            body = call.execute().body();
            content = body.string();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
        }

        return content;
    }

    /**
     * Sends prms as a form POST; with no params the request stays a GET. Returns the body text, or
     * null on exception.
     */
    public String getJsonUrlStr(String url,
                                a<String, String> headers,
                                a<String, String> prms) {
        ResponseBody body = null;
        String content;

        Request.Builder builder = new Request.Builder();

        int headCnt = headers == null ? 0 : headers.d_4;
        if (headCnt > 0) {
            for (String key : headers.keySet()) {
                builder.a(key, headers.get(key));
            }
        }

        int prmsCnt = prms == null ? 0 : prms.d_4;

        if (prmsCnt > 0) {
            ArrayList<String> encodedNames = new ArrayList();
            ArrayList<String> encodedValues = new ArrayList();
            Iterator<String> keyIterator = prms.keySet().iterator();

            String value;
            String keyword;
            while (keyIterator.hasNext()) {
                keyword = keyIterator.next();
                value = prms.get(keyword);

                // A null name or value throws before any request is sent. This is outside the try,
                // so the exception reaches the caller.
                if (keyword == null) {
                    throw new NullPointerException("name == null");
                }

                if (value == null) {
                    throw new NullPointerException("value == null");
                }

                // Encoded here because the FormBody constructor below takes already-encoded names
                // and values.
                encodedNames.add(HttpUrl.canonicalize(
                        keyword,
                        " \"':;<=>@[]^`{}|/\\?#&!$(),~",
                        false,
                        false,
                        true,
                        true,
                        (Charset)null));
                encodedValues.add(HttpUrl.canonicalize(
                        value,
                        " \"':;<=>@[]^`{}|/\\?#&!$(),~",
                        false,
                        false,
                        true,
                        true,
                        (Charset)null));
            }

            builder.method("POST", new FormBody(encodedNames, encodedValues));
        }

        builder.url(url);

        Request request = builder.build();
        try {
            Call call = ohc.newCall(request);
            Response response = call.execute();
            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
            body = response.body();
            content = body.string();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception e) {
                }
            }
        }

        return content;
    }
}
