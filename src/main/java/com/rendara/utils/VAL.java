/*
 * Holds shared constants: timeouts and durations, log file names and a log size limit, read and
 * write mode codes, a network retry count and delay, and device type codes. All are static final
 * primitives or strings, so they are inlined into callers at compile time, and a changed value
 * needs those callers recompiled.
 */
package com.rendara.utils;

public class VAL {
    public static final long HEART_DEF_TIMEOUT = 3000;
    public static final long REFRESH_SPEED_DURATION = 1500;
    public static final String SPEED_KEY = "speed";
    public static final String LOGIN_LOG_NAME = "login_log_name.log";
    public static final String LOG_FILE_NAME = "dream_log.txt";
    /**
     * One million exactly, not a power of two.
     */
    public static final int LOG_LIMIT_SIZE = 1000000;
    public static final int READ_MODE = 1;
    public static final int WRITE_MODE = 0;

    public static final int NETWORK_RETRY_TOTAL = 5;
    public static final long NETWORK_RETRY_TIMEOUT = 3000;

    public static final int TYPE_DEV_NO_LOGIN = 17177171;
    public static final int TYPE_DEV_GLOBAL = 17177172;
    public static final int TYPE_DEV_GLOBAL_119 = 17177173;
    public static final int TYPE_DEV_DEALER = 16166161;
    public static final int TYPE_DEV_OEM = 18188181;
}
