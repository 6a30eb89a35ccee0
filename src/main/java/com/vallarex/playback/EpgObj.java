/*
 * A programme guide entry with fields that are set directly and read through getters. All times
 * are kept as strings, so code that compares or computes with them must parse them first.
 */
package com.vallarex.playback;

/** @brief 节目单条目
 *
 */
public class EpgObj {
    public String title;
    /** Start and end as shown, "HH:mm". */
    public String showPlayTime, showEndTime;
    /** Start and end in seconds since 1970, the range that the player keeps. */
    public String playTimestamp, endTimestamp;

    public String getTitle() {
        return title;
    }

    public String getShowPlayTime() {
        return showPlayTime;
    }

    public String getShowEndTime() {
        return showEndTime;
    }

    public String getPlayTimestamp() {
        return playTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }
}
