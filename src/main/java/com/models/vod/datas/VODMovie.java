/*
 * Entity for VODMOVIE rows that is also Parcelable, so a movie can go into a Bundle or Intent and
 * come back as a new object. Its row holds the list fields, the favourite flag and playPos
 * together, so one update writes them all. The unique index on mid allows one row per movie id.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them; changing
 * one side without the other moves every later field.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A movie of a kind's list. Its row (one a movie) also keeps whether it is a favourite and, once
 * played, the episode that played last (playPos, -1 = never played: not in the history).
 */
@Entity(indexes = {@Index(value = "mid", unique = true)})
public class VODMovie implements Parcelable {
    @Id
    private Long id;
    // Unique through the entity's index, so inserting a second row with the same mid fails, while
    // insertOrReplace replaces the row instead.
    private int mid;
    private int kid;
    private int pid;
    private String title;
    private String img;
    private int playPos;
    private boolean isFav;

    public VODMovie() {
    }

    protected VODMovie(Parcel in) {
        // readValue and writeValue carry a type tag, so a null id, which a movie not yet inserted
        // has, comes back as null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        mid = in.readInt();
        kid = in.readInt();
        pid = in.readInt();
        title = in.readString();
        img = in.readString();
        playPos = in.readInt();
        // writeToParcel writes true as 1, and any nonzero int reads back as true.
        isFav = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(playPos);
        dest.writeInt(isFav ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // The movie holds no file descriptor, so there are no special contents to flag.
        return 0;
    }

    // Android rebuilds Parcelable objects through a static field of this name, calling the Parcel
    // constructor.
    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    @Override
    public String toString() {
        return "VODMovie{mid=" + mid + ", kid=" + kid + ", pid=" + pid + ", title=" + title + ", img=" + img
                + ", playPos=" + playPos + ", isFav=" + isFav + "}";
    }
}
