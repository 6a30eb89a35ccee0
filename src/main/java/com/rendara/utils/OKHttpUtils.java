/*
 * Wraps one OkHttpClient, built in the constructor of the lazily created singleton and kept in a
 * static field, to run blocking HTTP GET and POST calls that return response bodies as text. Each
 * text method builds a request, executes it on the calling thread, reads the body into a string
 * and closes it in a finally block. It returns null when an exception is caught. Status codes are
 * never checked, so an error or redirect response still yields its body text.
 */
package com.rendara.utils;

import androidx.collection.ArrayMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class OKHttpUtils {
    public static final String TAG = "OKHttpUtils";
    /**
     * Static, so every caller shares the client built by the most recent constructor call; it
     * stays null until an instance is first constructed.
     */
    public static OkHttpClient ohc;
    public static volatile OKHttpUtils okHttpUtils = null;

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
        // The connect, read and write timeouts are 30 seconds each, and redirects are not followed.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.followRedirects(false);
        ohc = builder.build();
    }

    /**
     * Posts json as a UTF-8 JSON body; the status code goes only to MLog.d, which discards it.
     */
    public String getJsonUrlStr(String url, String json) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        ResponseBody body  = null;
        String content;

        RequestBody requestBody = RequestBody.create(mediaType, json);

        Request.Builder builder = new Request.Builder();
        // An invalid URL throws here, outside the try, so the exception reaches the caller instead
        // of producing null.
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
    public ResponseBody getUrlBody(String url) {
        // The returned body is left open, so the caller must read and close it; null comes back
        // when the call fails.
        Response response = getUrlResponse(url);
        if (null == response) {
            return null;
        }
        return response.body();
    }

    //阻塞式
    public String getUrlStr(String url) {
        ResponseBody body = null;
        String content;

        // A null response here leads the body read below to throw, which returns null.
        Response response = getUrlResponse(url);

        try {
            // A null response throws inside the try, and the method returns null.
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
     * A malformed URL throws from builder.url before the try and reaches the caller, while a
     * failure during execution returns null. The caller owns the returned response and must close
     * its body.
     */
    public Response getUrlResponse(String url) {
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
    public String getUrlStr(String url, ArrayMap<String, String> heads) {
        ResponseBody body  = null;
        String content;

        // Sends a GET with each map entry added as a request header.
        Request.Builder builder = new Request.Builder();
        // A null or empty map adds no headers.
        int headCnt = heads == null ? 0 : heads.size();

        if (headCnt > 0) {
            for (String key : heads.keySet()) {
                builder.addHeader(key, heads.get(key));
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
     * Sends a form-encoded POST only when prms has entries; with null or empty prms the request
     * stays a GET.
     */
    public String getJsonUrlStr(String url,
                                ArrayMap<String, String> headers,
                                ArrayMap<String, String> prms) {
        ResponseBody body = null;
        String content;

        Request.Builder builder = new Request.Builder();

        int headCnt = headers == null ? 0 : headers.size();
        if (headCnt > 0) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }

        int prmsCnt = prms == null ? 0 : prms.size();

        if (prmsCnt > 0) {
            FormBody.Builder form = new FormBody.Builder();
            Iterator<String> keyIterator = prms.keySet().iterator();

            String value;
            String keyword;
            while (keyIterator.hasNext()) {
                keyword = keyIterator.next();
                value = prms.get(keyword);

                // These checks throw before any request is sent and outside the try, so a null key
                // or value reaches the caller instead of producing null.
                if (keyword == null) {
                    throw new NullPointerException("name == null");
                }

                if (value == null) {
                    throw new NullPointerException("value == null");
                }

                form.add(keyword, value);
            }

            builder.method("POST", form.build());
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
