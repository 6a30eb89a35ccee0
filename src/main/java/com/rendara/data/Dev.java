/*
 * A process-wide singleton, made on first use, holding the box's content tag (empty by default)
 * and device type (0 by default); Ins() is synchronized, so first calls made at the same time
 * share one instance.
 */
package com.rendara.data;

/**
 * The box: the content tag that picks its notices and its device type, as initService gives them.
 */
public class Dev {
    public static Dev ins;

    public String contentTag = "";
    public int devType;

    public static synchronized Dev Ins() {
        if (ins == null) {
            ins = new Dev();
        }
        return ins;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }
}
