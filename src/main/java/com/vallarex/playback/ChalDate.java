/*
 * Serializable pair of a date label and a week-day number, shown as one date button in the
 * playback week row.
 */
package com.vallarex.playback;

import android.text.TextUtils;

import java.io.Serializable;

/** @brief 星期 + 日期
 *
 */
public class ChalDate implements Serializable {
    public String date;
    public int weekId;

    /**
     * True when the date label is non-null and non-empty; weekId is not checked.
     */
    public boolean dataOk() {
        return !TextUtils.isEmpty(date);
    }

    public String getDate() {
        return date;
    }

    public int getWeekId() {
        return weekId;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    @Override
    public String toString() {
        return "ChalDate:[weekId=" + weekId + ", date=" + date + "]";
    }
}
