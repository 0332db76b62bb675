/*
 * Carries one pen dot in the form the stroke pipeline uses: state, page address, position, force,
 * stroke number, time, student and book page. TqlDrawUtil builds TQL dots into this form, and
 * TstudyDrawView draws them.
 */
package com.syvovik.huiban.penlibrary.db.bean;

/**
 * One dot of the Tstudy pen. state is -26 for pen down, -114 for a move and -25 for pen up.
 */
public class TstudyDotInfo {
    private Long id;
    public int state;//笔状态
    public String pageAddress;//页码地址
    /**
     * Positions in the pen's field, which TstudyDrawView scales from 5600 by 7920 to its bitmap; x
     * 2800 on a bitmap 1240 wide lands at 620.
     */
    public float nX;
    public float nY;
    public int nForce;//压力值
    /**
     * TqlDrawUtil passes 0 here for every TQL dot it converts.
     */
    public int strokeNum;//笔画数
    public long time;//时间戳
    public String stuId;//学生ID
    public String bookPage;//书本页码

    public TstudyDotInfo() {
    }

    /**
     * Passes a null id to the full constructor, so a new dot carries no id until one is set.
     */
    public TstudyDotInfo(int state, String pageAddress, float nX, float nY, int nForce, int strokeNum, long time, String stuId, String bookPage) {
        this(null, state, pageAddress, nX, nY, nForce, strokeNum, time, stuId, bookPage);
    }

    public TstudyDotInfo(Long id, int state, String pageAddress, float nX, float nY, int nForce, int strokeNum, long time, String stuId, String bookPage) {
        this.id = id;
        this.state = state;
        this.pageAddress = pageAddress;
        this.nX = nX;
        this.nY = nY;
        this.nForce = nForce;
        this.strokeNum = strokeNum;
        this.time = time;
        this.stuId = stuId;
        this.bookPage = bookPage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookPage() {
        return bookPage;
    }

    @Override
    public String toString() {
        return "TstudyDotInfo{" +
                "id=" + id +
                ", state=" + state +
                ", pageAddress='" + pageAddress + '\'' +
                ", nX=" + nX +
                ", nY=" + nY +
                ", nForce=" + nForce +
                ", strokeNum=" + strokeNum +
                ", time=" + time +
                ", stuId='" + stuId + '\'' +
                ", bookPage='" + bookPage + '\'' +
                '}';
    }
}
