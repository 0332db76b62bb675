package com.syvovik.huiban.penlibrary.tql;

import com.syvovik.huiban.penlibrary.tsd.TstudyDrawUtil;

/**
 * Draw view sizes of the TQL pen.
 */
public class TqlDrawViewUtil {
    /**
     * Width and height in pixels of the drawing of a paper type.
     */
    public int[] getXYByType(int type) {
        return TstudyDrawUtil.getDrawHuiZhiXYMap(type);
    }
}
