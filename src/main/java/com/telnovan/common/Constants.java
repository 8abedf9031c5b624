/*
 * Holds shared static values for the whole app: fixed type and code strings, plus mutable fields
 * such as MAC. HankookLog reads MAC to name its log files, and UpdateOnlineApp sends it with its
 * update request. None of the fields are final, so any code can reassign them.
 */
package com.telnovan.common;

public class Constants {
    public static boolean service_status = true;
    /**
     * Stays null until assigned elsewhere; concatenation turns null into the text "null" in the
     * update request parameters.
     */
    public static String MAC;
    public static String DESTINATION;
    public static String DELIVERY_TYPE_D = "D";
    public static String DEPART_TYPE;
    public static String DEPARTURE_CODE;
    public static String DEPART_TYPE_WL = "WL";
    public static String DEVICEID;
    public static String CONFIGIP="configip";
    public static String ISSDSR;
    public static String TK_CTYPE_GCCK ="gcck";
    public static String TK_CTYPE_WLCK ="wlck";
    public static String TK_CTYPE_WLRK ="wlrk";

    public static String BC_FG_GCCK = "1011";
    public static String BC_FG_WLCK ="1021";
    public static String BC_FG_WLRKJK ="1022";
    public static String BC_FG_WLRK ="1020";

    //图标出库提交最大个数
    public static int MaxSubmitNum = 5;
 	public static int dbversion = 5;
 	public static boolean FiveSubmitFlag ;
}
