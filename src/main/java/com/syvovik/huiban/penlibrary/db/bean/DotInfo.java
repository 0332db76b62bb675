/*
 * Keeps one TQL pen dot with the student and book page it belongs to. The coordinate and time
 * fields are public and read directly, while id, student, force, dot type and page go through
 * accessors.
 */
package com.syvovik.huiban.penlibrary.db.bean;

import com.tqltech.tqlpencomm.Dot;

/**
 * One dot of the TQL pen as stored. x and y are whole units, fx and fy their hundredths.
 */
public class DotInfo {
    private Long id;
    private String stuId;//学生ID
    public int x;
    public int y;
    /**
     * Hundredths added to x or y give the exact position: x 12 with fx 34 stands for 12.34.
     */
    public int fx;
    public int fy;
    private int force;//压力值
    public long timelong;//时间戳
    /**
     * The TQL SDK's own dot type enum; it stays null when the no-arg constructor is used and
     * nothing sets it.
     */
    private Dot.DotType type;
    private String bookPage;//书本页码

    public DotInfo() {
    }

    public DotInfo(Long id, String stuId, int x, int y, int fx, int fy, int force, long timelong, Dot.DotType type, String bookPage) {
        this.id = id;
        this.stuId = stuId;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.timelong = timelong;
        this.type = type;
        this.bookPage = bookPage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStuId() {
        return stuId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public Dot.DotType getType() {
        return type;
    }

    public void setType(Dot.DotType type) {
        this.type = type;
    }

    public String getBookPage() {
        return bookPage;
    }

    public void setBookPage(String bookPage) {
        this.bookPage = bookPage;
    }
}
