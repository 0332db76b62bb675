package com.syvovik.huiban.penlibrary;

import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;

/**
 * What the pen library tells the app (MainApplication passes each on to JS as an event).
 */
public interface OnMPenListener {
    void onConnectSuccess();

    void onDisconncet();

    void onConnectFail(int code);

    void onGetPenBattery(String battery);

    /** A commit record changed (null: the records in general). */
    void onBookRefresh(RecordBookData recordBookData);

    void onPenNotice(PenNotice penNotice);
}
