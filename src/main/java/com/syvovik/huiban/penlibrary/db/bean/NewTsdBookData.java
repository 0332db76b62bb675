/*
 * Holds one record of pen answer data tied to a student, a book page and a paper, together with a
 * parsed mark Info object, type codes and time values kept as plain strings. It has only plain
 * getters and setters with no validation or defensive copying. Any field may be null, and times
 * are never parsed here.
 */
package com.syvovik.huiban.penlibrary.db.bean;

import com.syvovik.huiban.penlibrary.data.NewPaperMarkBean;

public class NewTsdBookData {
    private String stuId;//学生ID
    private  String book_Id;//书本Id
    private String bookPage;//书本页码
    private  String workId;//试卷ID
    private boolean moreClass;//是否多班试卷
    private NewPaperMarkBean.PaperMark.Info info;
    private int type;//数据类型 自由区答题
    /**
     * The default of 5 applies only when the no-arg constructor is used. The full constructor
     * overwrites it with whatever is passed, including 0.
     */
    private int examType=5;//自由区答题类型
    /**
     * The field name starts with a capital letter, unlike the others. getParentId and setParentId
     * still read and write this field.
     */
    private String ParentId;
    /**
     * This is a separate stored value that is never derived from workId or ParentId. Changing
     * either of those through its setter leaves this field unchanged, so callers must keep them in
     * step.
     */
    private String workId_ParentId;
    /**
     * No range check is done, so any int is accepted.
     */
    private int penSource;//数据来源
    private String penSourceName;
    /**
     * Kept as raw text, so no format is enforced and nothing here compares or orders these times.
     */
    private String addTime;//数据上传时间
    private String endTime;
    private String subName;
    private String theme;//主题
    private String title;

    public NewTsdBookData() {
    }

    /**
     * Copies each argument as given, with no null checks. The Info reference is stored, not
     * cloned, so the caller and this bean share the same object.
     */
    public NewTsdBookData(String stuId, String book_Id, String bookPage, String workId, boolean moreClass, NewPaperMarkBean.PaperMark.Info info, int type, int examType, String parentId, String workId_ParentId, int penSource, String penSourceName, String addTime, String endTime, String subName, String theme, String title) {
        this.stuId = stuId;
        this.book_Id = book_Id;
        this.bookPage = bookPage;
        this.workId = workId;
        this.moreClass = moreClass;
        this.info = info;
        this.type = type;
        this.examType = examType;
        // Assigned without this. because the parameter parentId differs from the field ParentId
        // only by case.
        ParentId = parentId;
        this.workId_ParentId = workId_ParentId;
        this.penSource = penSource;
        this.penSourceName = penSourceName;
        this.addTime = addTime;
        this.endTime = endTime;
        this.subName = subName;
        this.theme = theme;
        this.title = title;
    }

    public String getStuId() {
        return stuId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public String getBook_Id() {
        return book_Id;
    }

    public void setBook_Id(String book_Id) {
        this.book_Id = book_Id;
    }

    public String getBookPage() {
        return bookPage;
    }

    public void setBookPage(String bookPage) {
        this.bookPage = bookPage;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    /**
     * Returns false for a bean made with the no-arg constructor and never set, because primitive
     * boolean fields default to false.
     */
    public boolean getMoreClass() {
        return moreClass;
    }

    public void setMoreClass(boolean moreClass) {
        this.moreClass = moreClass;
    }

    /**
     * Returns the stored reference, so changes the caller makes to the returned Info show up in
     * this bean.
     */
    public NewPaperMarkBean.PaperMark.Info getInfo() {
        return info;
    }

    public void setInfo(NewPaperMarkBean.PaperMark.Info info) {
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public String getParentId() {
        return ParentId;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public String getWorkId_ParentId() {
        return workId_ParentId;
    }

    public void setWorkId_ParentId(String workId_ParentId) {
        this.workId_ParentId = workId_ParentId;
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

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
