/*
 * Holds one paper page of a student: who wrote it, which pen and book page, its timing and commit
 * state, the paper's description and where its trail file is. Gson and the local store create it
 * through the no-arg constructor and then fill the fields, or the all-args constructor sets every
 * field at once. The getters and setters copy values in and out without checks.
 */
package com.syvovik.huiban.penlibrary.db.bean;

/**
 * One paper page of a student as stored locally. Gson also fills it from the server's JSON, so the
 * field names are the JSON keys.
 */
public class BookData {
    /**
     * Boxed so it can stay null until the record is stored or an id is set; when Gson fills the
     * object from JSON with no id key, the field stays null.
     */
    private Long id;
    private String stuId;//学生ID
    /**
     * Kept beside penSourceName; nothing here ties the number to the name, so callers set both.
     */
    private int penSource;//数据来源
    private String penSourceName;
    private String bookPage;//书本页码
    /**
     * Held as numbers, unlike endTime and addTime below, which are held as strings.
     */
    private long myStartTime;
    private long myEndTime;
    /**
     * A primitive, so a JSON answer without this key leaves it at 0, as it does penSource, type
     * and examType.
     */
    private int commitStatus;//提交状态
    private String workId;//试卷ID
    private String endTime;
    private String pdf;
    private String detail;
    private String addTime;
    private int type;
    /**
     * Comma-separated page list of the paper, e.g. "3,4".
     */
    private String pageInfo;
    private String subName;
    private String theme;
    private int examType;
    private String paperId;
    private String title;
    /**
     * Path of the trail file (or its uploaded address), not the dots themselves.
     */
    private String dotInfo;

    /**
     * Needed by Gson and by code that builds the record field by field; every object field starts
     * as null and every number as 0.
     */
    public BookData() {
    }

    /**
     * Takes all 21 values in the order the fields are declared and stores them unchanged; swapping
     * two String arguments still compiles and stores them in the wrong fields.
     */
    public BookData(Long id, String stuId, int penSource, String penSourceName, String bookPage, long myStartTime, long myEndTime, int commitStatus, String workId, String endTime, String pdf, String detail, String addTime, int type, String pageInfo, String subName, String theme, int examType, String paperId, String title, String dotInfo) {
        this.id = id;
        this.stuId = stuId;
        this.penSource = penSource;
        this.penSourceName = penSourceName;
        this.bookPage = bookPage;
        this.myStartTime = myStartTime;
        this.myEndTime = myEndTime;
        this.commitStatus = commitStatus;
        this.workId = workId;
        this.endTime = endTime;
        this.pdf = pdf;
        this.detail = detail;
        this.addTime = addTime;
        this.type = type;
        this.pageInfo = pageInfo;
        this.subName = subName;
        this.theme = theme;
        this.examType = examType;
        this.paperId = paperId;
        this.title = title;
        this.dotInfo = dotInfo;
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

    public int getPenSource() {
        return penSource;
    }

    public void setPenSource(int penSource) {
        this.penSource = penSource;
    }

    public String getPenSourceName() {
        return penSourceName;
    }

    public void setPenSourceName(String penSourceName) {
        this.penSourceName = penSourceName;
    }

    public String getBookPage() {
        return bookPage;
    }

    public void setBookPage(String bookPage) {
        this.bookPage = bookPage;
    }

    public long getMyStartTime() {
        return myStartTime;
    }

    public void setMyStartTime(long myStartTime) {
        this.myStartTime = myStartTime;
    }

    public long getMyEndTime() {
        return myEndTime;
    }

    public void setMyEndTime(long myEndTime) {
        this.myEndTime = myEndTime;
    }

    public int getCommitStatus() {
        return commitStatus;
    }

    public void setCommitStatus(int commitStatus) {
        this.commitStatus = commitStatus;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the raw string unsplit; for "3,4" the caller gets "3,4", not two pages.
     */
    public String getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDotInfo() {
        return dotInfo;
    }

    public void setDotInfo(String dotInfo) {
        this.dotInfo = dotInfo;
    }

    @Override
    public String toString() {
        // Quotes every String field, so a null field prints as 'null' in quotes, e.g.
        // title='null', the same text a title holding the string null would give; id and the
        // numbers print bare.
        return "BookData{" +
                "id=" + id +
                ", stuId='" + stuId + '\'' +
                ", penSource=" + penSource +
                ", penSourceName='" + penSourceName + '\'' +
                ", bookPage='" + bookPage + '\'' +
                ", myStartTime=" + myStartTime +
                ", myEndTime=" + myEndTime +
                ", commitStatus=" + commitStatus +
                ", workId='" + workId + '\'' +
                ", endTime='" + endTime + '\'' +
                ", pdf='" + pdf + '\'' +
                ", detail='" + detail + '\'' +
                ", addTime='" + addTime + '\'' +
                ", type=" + type +
                ", pageInfo='" + pageInfo + '\'' +
                ", subName='" + subName + '\'' +
                ", theme='" + theme + '\'' +
                ", examType=" + examType +
                ", paperId='" + paperId + '\'' +
                ", title='" + title + '\'' +
                ", dotInfo='" + dotInfo + '\'' +
                '}';
    }
}
