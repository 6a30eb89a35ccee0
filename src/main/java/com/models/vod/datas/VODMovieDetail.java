/*
 * Entity for VODMOVIE_DETAIL rows, which VODMovieDetailDao reads and writes. All text fields may
 * be null and are stored as NULL; playUrlNum is always stored, as 0 when unset. pageTitles is a
 * list in Java but a single text column in the table, and PageTitlesConverter turns one into the
 * other in both directions.
 */
package com.models.vod.datas;

import android.text.TextUtils;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The detail of the movie being shown, with the titles of its episode pages ("1-40", ...).
 */
@Entity
public class VODMovieDetail {
    @Id
    private Long id;
    private String title;
    private String area;
    private String language;
    private String year;
    private String director;
    private String actor;
    private String content;
    private String imgUrl;
    private String duration;
    /**
     * Maps to a NOT NULL column, so it is never read back as missing.
     */
    private int playUrlNum;
    /**
     * Tells greenDAO to store the list as a String column through PageTitlesConverter; the DAO
     * keeps one converter instance and calls it on every bind and read.
     */
    @Convert(converter = PageTitlesConverter.class, columnType = String.class)
    private List<String> pageTitles;

    /** Keeps the page titles in one column, joined by ",". */
    public static class PageTitlesConverter implements PropertyConverter<List<String>, String> {
        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // Null or "" gives a new empty list; otherwise the text is split on ",", so
            // "1-40,41-80" gives ["1-40", "41-80"]. Wrapping the split result in an ArrayList
            // makes the list resizable, which Arrays.asList alone is not. String.split drops empty
            // strings at the end, so "1-40," gives ["1-40"].
            return TextUtils.isEmpty(databaseValue) ? new ArrayList<String>()
                    : new ArrayList<>(Arrays.asList(databaseValue.split(",")));
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // A null list stays null; an empty list becomes "", which reads back as an empty list.
            // Titles must hold no ",", or they come back split into several.
            return entityProperty == null ? null : TextUtils.join(",", entityProperty);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getPlayUrlNum() {
        return playUrlNum;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }

    public List<String> getPageTitles() {
        return pageTitles;
    }

    public void setPageTitles(List<String> pageTitles) {
        this.pageTitles = pageTitles;
    }
}
