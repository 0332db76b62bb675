/*
 * Groups the marked question areas of one page, identified by a page number string. Each TeaExam
 * gives a rectangle as x, y, w and h, an index string and a mark flag. Only the list and the page
 * number have setters.
 */
package com.syvovik.huiban.penlibrary.db.bean;

import java.util.List;

public class TeacherMarkArea {
//试题标记区域
    private List<TeaExam> teaExam;
    private String pageNum;

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public List<TeaExam> getTeaExam() {
        return teaExam;
    }

    public void setTeaExam(List<TeaExam> teaExam) {
        this.teaExam = teaExam;
    }

    /**
     * Only mark has a setter. x, y, h, w and index can only be filled by reflection, as Gson does
     * when TeacherMarkArea_Converter reads JSON.
     */
    public static class TeaExam {
        private int x;
        private int y;

        private int h;
        private int w;
        private String index;//题目编号，区别是第几个选取的元素
        private boolean mark;//是否标记 激活态 flase标红

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getH() {
            return h;
        }

        public int getW() {
            return w;
        }

        public String getIndex() {
            return index;
        }

        public boolean getMark() {
            return mark;
        }

        public void setMark(boolean mark) {
            this.mark = mark;
        }
    }
}
