/*
 * A greenDAO entity that can also be passed in a Parcel, holding one playable address with its
 * saved play position. Both Parcel paths write and read the same eight fields in the same order,
 * so a field added to one must be added to the other at the same place.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One play address of a movie (urlIndex = episode, from 0), relative to the data host, with the
 * progress and length of its last play in milliseconds.
 */
@Entity
public class VODMovieUrl implements Parcelable {
    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id.
     */
    @Id
    private Long id;
    private String url;
    private int urlIndex;
    private int kid;
    private int pid;
    private int mid;
    /**
     * Kept as an int, so it holds up to about 24.8 days of milliseconds.
     */
    private int playProgress;
    private int playTotalProgress;

    public VODMovieUrl() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; readValue gives back a null
     * id as null.
     */
    protected VODMovieUrl(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        url = in.readString();
        urlIndex = in.readInt();
        kid = in.readInt();
        pid = in.readInt();
        mid = in.readInt();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses writeValue rather than writeLong because id may be null before the first insert.
        dest.writeValue(id);
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(mid);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getPlayTotalProgress() {
        return playTotalProgress;
    }

    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }

    @Override
    public String toString() {
        // Leaves out id, kid and pid; for example, mid 7, urlIndex 2, a null url and progress
        // 30000 of 90000 print VODMovieUrl{mid=7, urlIndex=2, url=null, progress=30000/90000}.
        return "VODMovieUrl{mid=" + mid + ", urlIndex=" + urlIndex + ", url=" + url + ", progress=" + playProgress
                + "/" + playTotalProgress + "}";
    }
}
