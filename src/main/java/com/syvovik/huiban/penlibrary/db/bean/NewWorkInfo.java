/*
 * Describes one marked paper for a student: its ids, name, subject, page, commit status, source
 * and a list of teacher mark areas. The STATUS_ constants name the commit states the commitStatus
 * field is meant to hold. The class only stores values. The month is not computed from addTime,
 * and the status range is not checked, so callers own both.
 */
package com.syvovik.huiban.penlibrary.db.bean;

import java.util.List;

public class NewWorkInfo {
    /**
     * The five status codes run from 0 to 4. A bean built with the no-arg constructor starts at 0,
     * STATUS_UNREQUEST, since int fields default to 0.
     */
    public static final int STATUS_UNREQUEST = 0;//数据库内部存储的标记状态：未请求后台
    public static final int STATUS_UNCOMMIT = 1;//数据库内部存储的标记状态：没有笔迹
    public static final int STATUS_COMMITINGT = 2;//数据库内部存储的标记状态：正在提交
    public static final int STATUS_COMMIT_FAILE = 3 ;//数据库内部存储的标记状态：提交失败
    public static final int STATUS_COMMIT_SUCCESS = 4;//数据库内部存储的标记状态：提交成功
    private String stuId;//学生ID
    /**
     * This key is set only through the constructor or its setter. It is never built from workId
     * and parentId here, so nothing enforces that it stays unique or matches them.
     */
    private String workId_parentId;//数据库内部存储的唯一id
    private String workId;//试卷ID
    private String parentId;//属于那个大作业
    private String name;//试卷名字
    private String addTime;//标记时间
    /**
     * setCommitStatus accepts any int, so values outside the five STATUS_ codes are stored without
     * complaint.
     */
    private int commitStatus;//数据库内部存储的标记状态
    private int penSource;//数据来源
    /**
     * Taken as given by the constructor and setMonth. Updating addTime does not refresh it, so the
     * two can drift apart unless the caller sets both.
     */
    private long month;//根据addTime获取到的月份
    private String subName;//科目名字
    private boolean isShowCommitRecord;//是否显示提交记录
    private String bookPage;//页码
    /**
     * The list reference is kept as passed in. It may be null, and it is shared with whoever
     * supplied or reads it.
     */
    private List<TeacherMarkArea> mark;

    public NewWorkInfo(String stuId, String workId_parentId, String workId, String parentId, String name, String addTime, int commitStatus, int penSource, long month, String subName, boolean isShowCommitRecord, String bookPage, List<TeacherMarkArea> mark) {
        this.stuId = stuId;
        this.workId_parentId = workId_parentId;
        this.workId = workId;
        this.parentId = parentId;
        this.name = name;
        this.addTime = addTime;
        this.commitStatus = commitStatus;
        this.penSource = penSource;
        this.month = month;
        this.subName = subName;
        this.isShowCommitRecord = isShowCommitRecord;
        this.bookPage = bookPage;
        this.mark = mark;
    }

    public NewWorkInfo() {
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getStuId() {
        return stuId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public String getWorkId_parentId() {
        return workId_parentId;
    }

    public void setWorkId_parentId(String workId_parentId) {
        this.workId_parentId = workId_parentId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getCommitStatus() {
        return commitStatus;
    }

    public void setCommitStatus(int commitStatus) {
        this.commitStatus = commitStatus;
    }

    public int getPenSource() {
        return penSource;
    }

    public void setPenSource(int penSource) {
        this.penSource = penSource;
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

    public boolean getIsShowCommitRecord() {
        return isShowCommitRecord;
    }

    /**
     * Assigned without this. because the parameter name showCommitRecord differs from the field
     * isShowCommitRecord.
     */
    public void setIsShowCommitRecord(boolean showCommitRecord) {
        isShowCommitRecord = showCommitRecord;
    }

    public String getBookPage() {
        return bookPage;
    }

    public void setBookPage(String bookPage) {
        this.bookPage = bookPage;
    }

    /**
     * Returns the live list, not a copy, so adding or removing areas through it changes this bean.
     */
    public List<TeacherMarkArea> getMark() {
        return mark;
    }

    public void setMark(List<TeacherMarkArea> mark) {
        this.mark = mark;
    }
}
