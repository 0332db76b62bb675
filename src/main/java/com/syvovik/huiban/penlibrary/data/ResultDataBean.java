package com.syvovik.huiban.penlibrary.data;

import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.retrofitlibrary.bean.ResultBean;

/**
 * The answer to a paper lookup: the paper as BookData.
 */
public class ResultDataBean extends ResultBean {
    private BookData data;

    public BookData getData() {
        return data;
    }
}
