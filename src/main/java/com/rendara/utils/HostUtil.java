/*
 * Keeps rotating lists of API, data and inner API host URLs in one shared instance, and hands out
 * a current host from each. Callers read a host through the getCur methods, which pick one lazily.
 * They move on with the switchNext methods, which wrap to entry 0 after the last one. When the API
 * list is exhausted or empty, API lookups fall back to the inner list that init fills from a
 * semicolon-separated string. init also reloads the API and data lists from strings saved by
 * updateCache, and sets the changing flags while it does so.
 */
package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class HostUtil {
    /**
     * While true, switchNextApiHost keeps returning the current API host if one is set, and
     * switchNextDataHost returns the current data host as is; the lock methods set these flags,
     * and the unlock methods and reset clear them.
     */
    public AtomicBoolean apiHostsChanging = new AtomicBoolean(false);
    public AtomicBoolean dataHostsChanging = new AtomicBoolean(false);
    public AtomicReference<String> curApiHost = new AtomicReference<>("");
    public AtomicReference<String> curDataHost = new AtomicReference<>("");
    public AtomicReference<String> curInnerApiHost = new AtomicReference<>("");
    public AtomicReference<String> vodUrl = new AtomicReference<>("");
    /**
     * Indexes start at -1 so the first increment in a switch method lands on entry 0.
     */
    public AtomicInteger curApiHostIndex = new AtomicInteger(-1);
    public AtomicInteger curDataHostIndex = new AtomicInteger(-1);
    public AtomicInteger curInnerApiHostIndex = new AtomicInteger(-1);
    /**
     * The add and clear methods keep these counts in step with the list sizes, and the switch
     * methods read the counts rather than the lists.
     */
    public AtomicInteger apiHostNum = new AtomicInteger(0);
    public AtomicInteger dataHostNum = new AtomicInteger(0);
    public AtomicInteger innerHostNum = new AtomicInteger(0);
    public AtomicBoolean inited = new AtomicBoolean(false);

    public List<String> apiHosts;
    public List<String> dataHosts;
    public List<String> innerApiHosts;

    public static volatile HostUtil ins;

    /**
     * Double-checked lazy creation; the volatile field makes the built instance visible to other
     * threads. After release sets ins to null, the next call builds a new instance.
     */
    public static HostUtil Ins() {
        if (ins == null) {
            synchronized (HostUtil.class) {
                if (ins == null) {
                    ins = new HostUtil();
                }
            }
        }
        return ins;
    }

    public HostUtil() {
        // reset runs before the lists exist, so its clear calls fall through their null checks and
        // only the indexes, strings and flags are reset.
        reset();

        apiHosts = new ArrayList<>();
        dataHosts = new ArrayList<>();
        innerApiHosts = new ArrayList<>();
    }

    /**
     * Keeps only non-empty URLs containing "api", each at most once; for example "a;api.x;api.x"
     * split by init adds just "api.x".
     */
    private synchronized void addInnerApiHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("api")) {
                if (null != innerApiHosts) {
                    if (innerApiHosts.indexOf(url) < 0) {
                        innerApiHosts.add(url);

                        innerHostNum.incrementAndGet();
                    }
                }
            }
        }
    }

    private void clearInnerApiHosts() {
        if (null != innerApiHosts) {
            innerApiHosts.clear();
            innerHostNum.set(0);
        }
    }

    private String switchNextInnerApiHost() {
        int hostNum = innerHostNum.get();

        if (hostNum <= 0) {
            return "";
        }

        // Wraps past the end: with 3 hosts and index 2, the increment gives 3, which is reset to
        // 0.
        int index = curInnerApiHostIndex.incrementAndGet();
        if (index >= hostNum) {
            index = 0;
            curInnerApiHostIndex.set(index);
        }

        String host = innerApiHosts.get(index);
        curInnerApiHost.set(host);

        return host;
    }

    /**
     * Returns true only when the URL is non-empty, contains "api" and is not already listed; the
     * list and the counter change together under the object lock.
     */
    public synchronized boolean addApiHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("api")) {
                if (null != apiHosts) {
                    if (apiHosts.indexOf(url) < 0) {
                        apiHosts.add(url);

                        apiHostNum.incrementAndGet();

                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same as addApiHost but without the "api" filter.
     */
    public synchronized boolean addDataHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (null != dataHosts) {
                if (dataHosts.indexOf(url) < 0) {
                    dataHosts.add(url);
                    dataHostNum.incrementAndGet();
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void clearApiHosts() {
        if (null != apiHosts) {
            apiHosts.clear();
            apiHostNum.set(0);
        }
    }

    public synchronized void clearDataHosts() {
        if (null != dataHosts) {
            dataHosts.clear();
            dataHostNum.set(0);
        }
    }

    public String getCurApiHost() {
        String apiHost = curApiHost.get();

        if (!TextUtils.isEmpty(apiHost)) {
            return apiHost;
        }

        // Example: with no cached API hosts the count is 0 and a fresh index is -1, so this
        // matches and the inner list is used. With 3 hosts and index 2 the API list is exhausted,
        // so lookup moves to the inner list and the index is reset so a later pass starts again at
        // entry 0.
        if (curApiHostIndex.get() == apiHostNum.get() - 1) {
            curApiHostIndex.set(-1);

            apiHost = switchNextInnerApiHost();
        } else {
            apiHost = switchNextApiHost();

            // An empty result means no usable host came back, so the index is reset and the inner
            // list is tried.
            if (TextUtils.isEmpty(apiHost)) {
                curApiHostIndex.set(-1);

                apiHost = switchNextInnerApiHost();
            }
        }

        return apiHost;
    }

    public String getCurDataHost() {
        String dataHost = curDataHost.get();

        // The first rotation step happens here; it stays empty while the data list is empty or the
        // data flag is set.
        if (TextUtils.isEmpty(dataHost)) {
            dataHost = switchNextDataHost();
        }

        return dataHost;
    }

    public String getCurInnerApiHost() {
        String innerApiHost = curInnerApiHost.get();

        if (TextUtils.isEmpty(innerApiHost)) {
            innerApiHost = switchNextInnerApiHost();
        }

        return innerApiHost;
    }

    public int getDataHostNum() {
        return dataHostNum.get();
    }

    public String getVodUrl() {
        return vodUrl.get();
    }

    /**
     * After one call with a non-empty hosts string, later calls return at once; an empty string
     * returns without setting the flag. Inner hosts are replaced first, then the API and data
     * lists are rebuilt from the strings updateCache saved, with both changing flags set during
     * the rebuild.
     */
    public void init(Context ctx, String hosts) {
        if (TextUtils.isEmpty(hosts)) {
            return;
        }

        if (inited.get()) {
            return;
        }

        inited.set(true);

        clearInnerApiHosts();
        String[] arrHosts = hosts.split(";");

        for (String url : arrHosts) {
            addInnerApiHost(url);
        }

        lockApiHosts();
        lockDataHosts();

        clearDataHosts();
        clearApiHosts();

        AppAdapter inst = AppAdapter.getInstance(ctx);
        List<String> cacheHostLst = null;
        String cacheHostStr = inst.getStr(ctx.getString(R.string.cache_api_hosts));

        if (!TextUtils.isEmpty(cacheHostStr)) {
            // The saved string ends with ";" and split drops trailing empty strings, so "a;b;"
            // yields just a and b.
            cacheHostLst = Arrays.asList(cacheHostStr.split(";"));
        }

        int cnt = cacheHostLst == null ? 0 : cacheHostLst.size();
        for (int i = 0; i < cnt; ++i) {
            addApiHost(cacheHostLst.get(i));
        }

        cacheHostLst = null;
        cacheHostStr = inst.getStr(ctx.getString(R.string.cache_data_hosts));

        if (!TextUtils.isEmpty(cacheHostStr)) {
            cacheHostLst = Arrays.asList(cacheHostStr.split(";"));
        }

        cnt = cacheHostLst == null ? 0 : cacheHostLst.size();
        for (int i = 0; i < cnt; ++i) {
            addDataHost(cacheHostLst.get(i));
        }

        unlockApiHosts();
        unlockDataHosts();
    }

    public void lockApiHosts() {
        apiHostsChanging.set(true);
    }

    public void lockDataHosts() {
        dataHostsChanging.set(true);
    }

    /**
     * Nulls every field and the shared reference, so this instance must not be used afterwards;
     * Ins() builds a fresh one on its next call.
     */
    public void release() {
        reset();

        clearInnerApiHosts();
        innerApiHosts = null;

        dataHosts = null;
        apiHosts = null;

        curInnerApiHostIndex = null;
        curApiHostIndex = null;
        curDataHostIndex = null;

        dataHostNum = null;
        apiHostNum = null;
        innerHostNum = null;

        inited = null;

        apiHostsChanging = null;
        dataHostsChanging = null;

        curInnerApiHost = null;
        vodUrl = null;
        curDataHost = null;
        curApiHost = null;

        ins = null;
    }

    /**
     * Leaves the inner host list and the current inner host untouched; release is what clears the
     * inner list.
     */
    public void reset() {
        curApiHostIndex.set(-1);
        curDataHostIndex.set(-1);
        curInnerApiHostIndex.set(-1);

        clearApiHosts();
        clearDataHosts();

        curApiHost.set("");
        curDataHost.set("");

        vodUrl.set("");

        apiHostsChanging.set(false);
        dataHostsChanging.set(false);
    }

    public void setVodUrl(String vodUrl) {
        if (!TextUtils.isEmpty(vodUrl)) {
            this.vodUrl.set(vodUrl);
        }
    }

    /**
     * Unlike switchNextDataHost, a locked switch still rotates when no current API host is set.
     * With an empty API list it returns the inner host and leaves the API index alone.
     */
    public String switchNextApiHost() {
        if (apiHostsChanging.get()) {
            String apihost = curApiHost.get();

            if (!TextUtils.isEmpty(apihost)) {
                return apihost;
            }
        }

        int hostNum = apiHostNum.get();

        if (hostNum <= 0) {
            return getCurInnerApiHost();
        }

        int index = curApiHostIndex.incrementAndGet();
        if (index >= hostNum) {
            index = 0;
            curApiHostIndex.set(index);
        }

        String host = apiHosts.get(index);
        curApiHost.set(host);

        return host;
    }

    public String switchNextDataHost() {
        if (dataHostsChanging.get()) {
            return curDataHost.get();
        }

        int hostNum = dataHostNum.get();

        if (hostNum <= 0) {
            return "";
        }

        int index = curDataHostIndex.incrementAndGet();
        if (index >= hostNum) {
            index = 0;
            curDataHostIndex.set(index);
        }

        String host = dataHosts.get(index);
        curDataHost.set(host);

        return host;
    }

    /**
     * An out-of-range position leaves the index and host unchanged and returns the current host,
     * which may be empty.
     */
    public String switchPositionDataHost(int position) {
        if (dataHostsChanging.get()) {
            return curDataHost.get();
        }

        int hostNum = dataHostNum.get();

        if (hostNum <= 0) {
            return "";
        }

        if (position < 0 || position >= hostNum) {
            return curDataHost.get();
        }

        curDataHostIndex.set(position);
        String host = dataHosts.get(curDataHostIndex.get());
        curDataHost.set(host);

        return host;
    }

    public void unlockApiHosts() {
        apiHostsChanging.set(false);
    }

    public void unlockDataHosts() {
        dataHostsChanging.set(false);
    }

    /**
     * Each list is written as its entries, each followed by ";", for example "a;b;". An empty list
     * writes nothing, so the value saved before stays. The method holds the same lock as the add
     * and clear methods, so each count matches its list while it is read.
     */
    public synchronized void updateCache(Context ctx) {
        AppAdapter inst = AppAdapter.getInstance(ctx);
        StringBuilder sb = new StringBuilder();
        int cnt = apiHostNum.get();

        for (int i = 0; i < cnt; ++i) {
            sb.append(apiHosts.get(i));
            sb.append(";");
        }

        if (cnt > 0) {
            inst.saveStr(ctx.getString(R.string.cache_api_hosts), sb.toString());
        }

        sb.setLength(0);
        cnt = dataHostNum.get();

        for (int i = 0; i < cnt; ++i) {
            sb.append(dataHosts.get(i));
            sb.append(";");
        }

        if (cnt > 0) {
            inst.saveStr(ctx.getString(R.string.cache_data_hosts), sb.toString());
        }
    }
}
