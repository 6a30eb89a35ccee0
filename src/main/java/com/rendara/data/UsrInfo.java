/*
 * A singleton, made on first use, holding the session: flags for login, payment and password, the
 * account strings, the token and its renewal time, and the box's cached hardware address. Login
 * code fills it with setters. writeUserInfo stores the id, password and token in AppAdapter, and
 * readUserInfo restores the id and password. release drops the singleton so the next Ins() starts
 * from the defaults.
 */
package com.rendara.data;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.AppAdapter;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The logged in user: login and payment state, account, expiry and token. The account is kept
 * in the preferences by writeUserInfo and read back by readUserInfo.
 */
public class UsrInfo {
    public static final String KEY_ID = "usr_id", KEY_PS = "usr_ps", KEY_TOKEN = "usr_token";
    public static UsrInfo ins;

    public boolean loginOk, needPay, needPS;
    public long expireTimeStamp, tokenTime;
    /**
     * The strings start empty; usrMAC starts null, which getUsrMAC reads as not yet looked up.
     */
    public String usrID = "", usrPS = "", usrTOKEN = "", expire = "", usrMAC;

    public static synchronized UsrInfo Ins() {
        if (ins == null) {
            ins = new UsrInfo();
        }
        return ins;
    }

    public boolean isLoginOk() {
        return loginOk;
    }

    public void setLoginOk(boolean loginOk) {
        this.loginOk = loginOk;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isNeedPS() {
        return needPS;
    }

    public void setNeedPS(boolean needPS) {
        this.needPS = needPS;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public String getUsrID() {
        return usrID;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getUsrTOKEN() {
        return usrTOKEN;
    }

    public void setUsrTOKEN(String usrTOKEN) {
        this.usrTOKEN = usrTOKEN;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    /** True without a token, or once the time to renew it has come. */
    public boolean tokenExpired() {
        // tokenTime is compared with the wall clock in milliseconds: with a token and tokenTime =
        // now + 60000 this is false, and it becomes true a minute later.
        return TextUtils.isEmpty(usrTOKEN) || System.currentTimeMillis() >= tokenTime;
    }

    /** The box's hardware address, which the server knows the box by; "" when it has none. */
    public String getUsrMAC() {
        // Looked up only once; after that the cached value is returned, even when it is "".
        if (usrMAC == null) {
            usrMAC = "";
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length == 0 || ni.isLoopback()) continue;
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two lowercase hex digits joined by colons; %02x
                        // formats a Byte as unsigned, so 0xAB gives "ab", not "ffffffab".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    usrMAC = sb.toString();
                    // Later interfaces overwrite earlier ones, and the first whose name starts
                    // with eth ends the search, so a wired address is preferred.
                    if (ni.getName().startsWith("eth")) break;
                }
            } catch (Exception e) {
            }
        }
        return usrMAC;
    }

    public void writeUserInfo(Context ctx) {
        AppAdapter adapter = AppAdapter.getInstance(ctx);
        adapter.saveStr(KEY_ID, usrID);
        adapter.saveStr(KEY_PS, usrPS);
        adapter.saveStr(KEY_TOKEN, usrTOKEN);
    }

    public void readUserInfo(Context ctx) {
        AppAdapter adapter = AppAdapter.getInstance(ctx);
        // A missing key reads as "" through AppAdapter.
        usrID = adapter.getStr(KEY_ID);
        usrPS = adapter.getStr(KEY_PS);
    }

    public void release() {
        // Holders of the old instance keep it; only later Ins() calls get a new one.
        ins = null;
    }
}
