/*
 * Keeps the short form of a submitted page for the commit record list: student, book page, title,
 * commit state, month and subject, each with a plain getter and setter.
 */
package com.syvovik.huiban.penlibrary.db.bean;

/**
 * One line of the commit record list. The id is the id of the BookData it describes, so it is
 * never generated here.
 */
public class RecordBookData {
    /**
     * Boxed so it can be null until copied from the BookData it describes; the all-args
     * constructor is where that id is passed in.
     */
    private Long id;
    private String stuId;//学生ID
    private String bookPage;//书本页码
    private String title;
    private int commitStatus;//提交状态
    /**
     * Held as a long and stored as given; the class applies no range or format to it.
     */
    private long month;
    private String subName;//科目名字

    /**
     * Leaves every object field null and commitStatus and month at 0 until set.
     */
    public RecordBookData() {
    }

    public RecordBookData(Long id, String stuId, String bookPage, String title, int commitStatus, long month, String subName) {
        this.id = id;
        this.stuId = stuId;
        this.bookPage = bookPage;
        this.title = title;
        this.commitStatus = commitStatus;
        this.month = month;
        this.subName = subName;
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

    public String getBookPage() {
        return bookPage;
    }

    public void setBookPage(String bookPage) {
        this.bookPage = bookPage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCommitStatus() {
        return commitStatus;
    }

    public void setCommitStatus(int commitStatus) {
        this.commitStatus = commitStatus;
    }

    public long getMonth() {
        return month;
    }

    public void setMonth(long month) {
        this.month = month;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
