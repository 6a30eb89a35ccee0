/*
 * A catch-up channel record whose public fields are filled directly, since only getters exist;
 * nothing here checks the fields or gives defaults.
 */
package com.vallarex.playback;

/** @brief 回看频道
 *
 */
public class Chal {
    /** The channel's name in the programme guide's address. */
    public String channelId;
    /** The number shown before the name. */
    public int id;
    public String name;
    /** The HLS playlist, relative to the data host when it does not start with "http". */
    public String url;

    public String getChannelId() {
        return channelId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
