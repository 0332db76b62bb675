package com.syvovik.huiban.penlibrary.db.bean;

/**
 * One dot as written to the trail file. The short field names are the JSON keys Gson writes.
 */
public class DotBean {
    private String bP;//书本页码
    private int fc;//压力值
    private float nX;
    private float nY;
    private int st;//笔状态
    private long tm;//时间戳

    public void setbP(String bP) {
        this.bP = bP;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }

    public void setnX(float nX) {
        this.nX = nX;
    }

    public void setnY(float nY) {
        this.nY = nY;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }
}
