package com.syvovik.huiban.penlibrary.data;

/**
 * A paper's detail (BookData.detail, JSON text): the paper-mark JSON's address for V7 papers and
 * the commit box for the older ones.
 */
public class PaperData {
    private String more_work;
    private String version;
    private String parentId;
    private String correct_pageNum;
    private int correct_x;
    private int correct_y;
    private int correct_w;
    private int correct_h;

    public String getMore_work() {
        return more_work;
    }

    public String getVersion() {
        return version;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCorrect_pageNum() {
        return correct_pageNum;
    }

    public int getCorrect_x() {
        return correct_x;
    }

    public int getCorrect_y() {
        return correct_y;
    }

    public int getCorrect_w() {
        return correct_w;
    }

    public int getCorrect_h() {
        return correct_h;
    }
}
