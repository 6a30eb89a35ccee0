/*
 * Holds one pair of a source name and its other name as a row of SRC_NAME2_OTH, which
 * SrcName2OthDao reads and writes through these getters and setters.
 */
package com.models.vod.datas;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The name in the other language of an area or language name that the server gives.
 */
@Entity
public class SrcName2Oth {
    /**
     * Stays null until the first insert, when the DAO copies in the new row id.
     */
    @Id
    private Long id;
    private String srcName;
    private String othName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getOthName() {
        return othName;
    }

    public void setOthName(String othName) {
        this.othName = othName;
    }
}
