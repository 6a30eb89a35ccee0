/*
 * Plain entity for VODKIND rows, which VODKindDao reads and writes field by field, so a kind's
 * paging state persists with its ids and name. A new VODKind has every int at 0, and these zeros
 * are stored because the int columns are NOT NULL.
 */
package com.models.vod.datas;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A kind of the VOD server (pid, kid, name, sort) with its paging state: the page shown in the
 * grid (ui page) and the page of the server's list held in memory (cache page, 1 = first).
 * pid -4 marks the filter rows (kid -2 area, -3 language, -4 the filter itself).
 */
@Entity
public class VODKind {
    /**
     * Null until the first insert; the DAO then sets it from the new row id.
     */
    @Id
    private Long id;
    /**
     * No index or unique rule covers pid and kid, so several rows may hold the same pair.
     */
    private int pid;
    private int kid;
    private int sort;
    /**
     * Besides id, this is the only field that may be stored as NULL.
     */
    private String name;
    private int uiPageIndex;
    private int uiPageTotalNum;
    private int cachePageIndex;
    private int cachePageMod;
    private int cachePageTotalNum;
    private int totalMovieNum;

    public VODKind() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUiPageIndex() {
        return uiPageIndex;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return uiPageTotalNum;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    public int getCachePageIndex() {
        return cachePageIndex;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public int getCachePageMod() {
        return cachePageMod;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public int getCachePageTotalNum() {
        return cachePageTotalNum;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public int getTotalMovieNum() {
        return totalMovieNum;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }

    @Override
    public String toString() {
        // Leaves out id, sort and cachePageMod; a null name prints as "null".
        return "VODKind{pid=" + pid + ", kid=" + kid + ", name=" + name + ", ui=" + uiPageIndex + "/" + uiPageTotalNum
                + ", cache=" + cachePageIndex + "/" + cachePageTotalNum + ", total=" + totalMovieNum + "}";
    }
}
