/*
 * Mirrors the paper-mark JSON as a read-only tree with no setters or constructors, so only a
 * reflective JSON reader fills it. Page entries and work entries meet through workId: an Area or
 * Cmt_area names the work it belongs to, and the WorkInfo with that workId gives the work's name,
 * parent and teacher's marks. A missing key leaves a list or string null and an int 0.
 */
package com.syvovik.huiban.penlibrary.data;

import com.syvovik.huiban.penlibrary.db.bean.TeacherMarkArea;

import java.util.List;

/**
 * The paper-mark JSON of a V7 paper (PaperData.more_work): per page its class areas and commit
 * boxes, and per work its name, parent and teacher's mark areas.
 */
public class NewPaperMarkBean {
    private List<PaperMark> paperMark;
    private List<WorkInfo> workInfo;

    public List<PaperMark> getPaperMark() {
        return paperMark;
    }

    public List<WorkInfo> getWorkInfo() {
        return workInfo;
    }

    public static class PaperMark {
        /**
         * The page number is text, not a number.
         */
        private String pageNum;
        private Info info;

        public String getPageNum() {
            return pageNum;
        }

        public Info getInfo() {
            return info;
        }

        public static class Info {
            private List<Area> area;//课时区域
            private List<Cmt_area> cmt_area;//提交区域

            public List<Area> getArea() {
                return area;
            }

            public List<Cmt_area> getCmt_area() {
                return cmt_area;
            }

            public static class Area {
                private String workId;
                /**
                 * Whole-number bounds of the area; a missing key reads as 0.
                 */
                private int strart_h;
                private int end_h;

                public String getWorkId() {
                    return workId;
                }

                public int getStrart_h() {
                    return strart_h;
                }

                public int getEnd_h() {
                    return end_h;
                }
            }

            public static class Cmt_area {
                private String workId;
                /**
                 * A box like PaperData's correct_x to correct_h, which older papers carry in the
                 * paper detail instead.
                 */
                private int correct_x;
                private int correct_y;
                private int correct_w;
                private int correct_h;

                public String getWorkId() {
                    return workId;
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
        }
    }

    /**
     * Found by matching its workId against the workId of the page's areas.
     */
    public static class WorkInfo {
        private String workId;
        private String parentId;
        private String name;
        /**
         * The teacher's mark areas as stored entities; an absent key leaves this null rather than
         * empty.
         */
        private List<TeacherMarkArea> mark;

        public String getWorkId() {
            return workId;
        }

        public String getParentId() {
            return parentId;
        }

        public String getName() {
            return name;
        }

        public List<TeacherMarkArea> getMark() {
            return mark;
        }
    }
}
