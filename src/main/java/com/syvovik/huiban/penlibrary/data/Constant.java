package com.syvovik.huiban.penlibrary.data;

/**
 * The logged-in student and pen, set from the login JSON by PenLibraryInit.initLoginBean.
 */
public class Constant {
    /** penType of the TQL pen (BluePenService); every other value is the Tstudy pen. */
    public static final int PEN_TYPE_TQL = 1;
    public static final int PEN_TYPE_TSTUDY = 2;

    public static String stuId;
    public static int penType = PEN_TYPE_TSTUDY;
    public static String penSourceName;
    /** The pen last asked to connect. */
    public static String penMac;
}
