/*
 * Holds the app's shared mutable static state: device identity values set at run time, the
 * operation-type and location codes sent to or stored by the app, and the server endpoint URLs.
 * Every endpoint string is built from CONFIGIP, which starts as IP_WIFI, first through the static
 * initializers and then again whenever setUrl is called with a new host. The fields are public and
 * not final, so any caller can overwrite them and readers see whatever was assigned last.
 * getNewServiceUrl builds one probe URL for a candidate host without touching this shared state.
 */
package com.telnovan.pda.common;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static List<String> listkeyboard = new ArrayList<>();
    public static boolean service_status = true;

    /**
     * Goes with MaxSubmitNum below: the flag marks when the submitted count has reached the
     * maximum of 5.
     */
    public static boolean FiveSubmitFlag = false;     //收不收的数目是否达到5条
    public static int MaxSubmitNum = 5;               //总共提交的最大包
    public static int dbversion = 3;

    /**
     * These paths are worked out once, when the class loads, from the external storage root. They
     * end in a slash so that HankookLog can append a file name to LogPath directly.
     */
    public final static String LogPath = Environment.getExternalStorageDirectory().getPath() + "/hankooktire/Log/";
    public final static String LogPathBak = Environment.getExternalStorageDirectory().getPath() + "/hankooktire/LogBak/";
    public final static String UpdateAPK = Environment.getExternalStorageDirectory().getPath() + "/hankooktire/Update/";

    /**
     * Null until some caller assigns it. HankookLog.info prefers this value over its own stored
     * MAC whenever it is non-null, uppercasing it and removing the colons.
     */
    public static String MAC = null;
    public static String DEPARTURE_CODE = null;
    public static String DESTINATION = null;
    public static String DEPART_TYPE = null;
    public static String DEVICEID = null;
    public static String ISSDSR = null;//是否非正常托盘


    public static String DELIVERY_TYPE_D = "D"; //出门证
    public static String DELIVERY_TYPE_L = "L"; //例行


    public static String DEPART_TYPE_GC = "GC";//工厂出库
    public static String DEPART_TYPE_WL = "WL";//物流出库、进口入库
    public static String DEPART_TYPE_DLS = "TP";//代理商 同品出库


    public static String DEPART_TYPE_GCSY = "GCSY";//工厂收样
    /**
     * Four-digit code strings. In the existing labels, the outbound codes end in 1 and the inbound
     * codes end in 0, except for the import-inbound code 1022.
     */
    public static String BC_FG_GCCK = "1011";//工厂出库
    public static String BC_FG_WLCK = "1021";//物流出库
    public static String BC_FG_WLRK = "1020";//物流入库
    public static String BC_FG_WLRKJK = "1022";//物流进口入库
    public static String BC_FG_DLSCK = "1031";//代理商出库
    public static String BC_FG_DLSRK = "1030";//代理商入库


    public static String TK_CTYPE_GCCK = "gcck"; // 工厂出库 sqlite参数 条码在哪-位置
    public static String TK_CTYPE_GCSY = "gcsy";// 工厂收样
    public static String TK_CTYPE_WLRK = "wlrk";// 物流入库
    public static String TK_CTYPE_WLCK = "wlck";// 物流出库
    public static String TK_CTYPE_DLSCK = "dlsck";// 代理商出库
    public static String TK_CTYPE_DLSRK = "dlsrk";// 代理商入库


    public static int BarcodeLength = 10;

    /**
     * Host:port pairs with no scheme, one per network type. Only IP_WIFI is used at class load;
     * switching to the other host means passing it to setUrl.
     */
    public static String IP_WIFI = "203.0.113.10:8086";
    public static String IP_3G = "203.0.113.20:8086";

    public static String CONFIGIP = IP_WIFI;

    /**
     * Static initializers run in the order they are written, so Service_URL must stay below
     * CONFIGIP and each endpoint must stay below Service_URL. A forward reference by simple name
     * would not compile.
     */
    public static String Service_URL = "http://" + CONFIGIP + "/hankookpda";
    /**
     * URL_LOGIN and URL_DOWNLOAD_ZMDCODE resolve to the same action path.
     */
    public static String URL_LOGIN = Service_URL + "/bac/docheckmac";
    public static String URL_DOWNLOAD_ZMDCODE = Service_URL + "/bac/docheckmac";

    public static String URL_DOWNLOAD_Dictionary = Service_URL + "/bac/dosyncdict";
    public static String URL_Upload_Log = Service_URL + "/bac/douploadlog";

    //工厂出库=========
    public static String URL_FACTORY_CHUKUDAN = Service_URL + "/ckgc/dockdlist";
    public static String URL_FACTORY_GUIGE = Service_URL + "/ckgc/dockdgglist";
    public static String URL_FACTORY_BARCODE = Service_URL + "/ckgc/dockdck";
    public static String URL_FACTORY_WQBSL = Service_URL + "/ckgc/dogcwqbsl";
    public static String URL_FACTORY_SYCX = Service_URL + "/ckgc/dosybjlist";
    //工厂出库=========

    //两级物流入库=========
    public static String URL_Logistics_Rukudan = Service_URL + "/rkwl/dorkdlist";

    public static String URL_Logistics_Guige = Service_URL + "/rkwl/dorkdgglist";

    public static String URL_Logistics_Barcode = Service_URL + "/rkwl/dorkdrk";
    //国际物流入库=============
    public static String URL_Logistics_JinkouRukudan = Service_URL + "/jkrkwl/dojkrkdlist";

    public static String URL_Logistics_JinkouGuige = Service_URL + "/jkrkwl/dojkrkdgglist";

    public static String URL_Logistics_JinkouBarcode = Service_URL + "/jkrkwl/dojkrkdrk";
    //代理商入库=========
    public static String URL_AGENT_Rukudan = Service_URL + "/rkdls/dorkdlist";

    public static String URL_AGENT_Barcode = Service_URL + "/rkdls/dorkdrk";

    /**
     * The action name "dodlsaq" also appears under /ckdls (URL_AGENT_Chuku_QueryCgsl) and /bac
     * (URL_UPDATE_DLSSJSL); only the path prefix differs.
     */
    public static String URL_AGENT_QuerySjsl = Service_URL + "/rkdls/dodlsaq";

    //代理商出库=========
    public static String URL_AGENT_Chuku_Download = Service_URL + "/ckdls/dozmdlist";
    public static String URL_AGENT_Chuku_Barcode = Service_URL + "/ckdls/dockdck";
    public static String URL_AGENT_Chuku_NewCkdh = Service_URL + "/ckdls/dozmdcode";
    public static String URL_AGENT_Chuku_QueryCgsl = Service_URL + "/ckdls/dodlsaq";

    //代理商统计=================================================
    public static String URL_AGENT_TJ_RKCX = Service_URL + "/dls/dodlsquery1";
    public static String URL_AGENT_TJ_CKCX = Service_URL + "/dls/dodlsquery2";
    public static String URL_AGENT_TJ_RBCX = Service_URL + "/dls/dodlsquery3";
    public static String URL_AGENT_TJ_CRKCX = Service_URL + "/dls/dodlsquery4";
    public static String URL_AGENT_TJ_KCCX = Service_URL + "/dls/dodlsquery5";
    public static String URL_AGENT_TJ_YCRKCX = Service_URL + "/dls/dodlsquery6";
    public static String URL_AGENT_TJ_YCCKCX = Service_URL + "/dls/dodlsquery7";
    //代理商统计=================================================

    public static String URL_CHECKSERVICE = Service_URL + "/bac/docheckservice";

    public static String URL_Service_PLSC = Service_URL + "/ms/domop";

    // 物流出库
    public static String URL_WL_CHUKUDAN = Service_URL + "/ckwl/dockdlist";

    public static String URL_WL_GUIGE = Service_URL + "/ckwl/dockdgglist";

    public static String URL_WL_BARCODE = Service_URL + "/ckwl/dockdck";

    // 这边实现退库信息
    public static String URL_TK_BARCODE_SEL = Service_URL + "/bac/getbarcodeinfo";

    public static String URL_TK_SAVE = Service_URL + "/ms/dobackbarcode";

    public static String URL_UPDATEAPK = Service_URL + "/bac/getapkversion";
    /**
     * Ends in a slash so a package file name can be appended to it.
     */
    public static String UpdateAPKURL = Service_URL + "/apkserver/version/apk/";

    public static String URL_UPDATE_SJSL = Service_URL + "/bac/doaq";
    public static String URL_UPDATE_DLSSJSL = Service_URL + "/bac/dodlsaq";

    public static String URL_queruth = Service_URL + "/ckgc/dockdthlist";

    public static String URL_USER_LOGIN = Service_URL + "/bac/docheckpwd";

    public static String URL_POSTDATA = Service_URL + "/bac/dosavecount";

    public static String URL_QUERY_BYDH = Service_URL + "/bac/getdeliveryinfo";//通过出库单号 查出入库明细

    public static void setUrl(String serverip) {
        CONFIGIP = serverip;
        // Has to come before the endpoint assignments below, because each of them reads
        // Service_URL.
        Service_URL = "http://" + CONFIGIP + "/hankookpda";
        URL_LOGIN = Service_URL + "/bac/docheckmac";
        URL_DOWNLOAD_ZMDCODE = Service_URL + "/bac/docheckmac";
        URL_DOWNLOAD_Dictionary = Service_URL + "/bac/dosyncdict";
        URL_Upload_Log = Service_URL + "/bac/douploadlog";
        //工厂出库=========
        URL_FACTORY_CHUKUDAN = Service_URL + "/ckgc/dockdlist";
        URL_FACTORY_GUIGE = Service_URL + "/ckgc/dockdgglist";
        URL_FACTORY_BARCODE = Service_URL + "/ckgc/dockdck";
        URL_FACTORY_WQBSL = Service_URL + "/ckgc/dogcwqbsl";
        URL_FACTORY_SYCX = Service_URL + "/ckgc/dosybjlist";
        //工厂出库=========

        //两级物流入库=========
        URL_Logistics_Rukudan = Service_URL + "/rkwl/dorkdlist";
        URL_Logistics_Guige = Service_URL + "/rkwl/dorkdgglist";
        URL_Logistics_Barcode = Service_URL + "/rkwl/dorkdrk";
        //国际物流入库=========
        URL_Logistics_JinkouRukudan = Service_URL + "/jkrkwl/dojkrkdlist";
        URL_Logistics_JinkouGuige = Service_URL + "/jkrkwl/dojkrkdgglist";
        URL_Logistics_JinkouBarcode = Service_URL + "/jkrkwl/dojkrkdrk";
        //代理商入库=========
        URL_AGENT_Rukudan = Service_URL + "/rkdls/dorkdlist";
        URL_AGENT_Barcode = Service_URL + "/rkdls/dorkdrk";
        URL_AGENT_QuerySjsl = Service_URL + "/rkdls/dodlsaq";

        //统计====================================
        URL_AGENT_TJ_RKCX = Service_URL + "/dls/dodlsquery1";
        URL_AGENT_TJ_CKCX = Service_URL + "/dls/dodlsquery2";
        URL_AGENT_TJ_RBCX = Service_URL + "/dls/dodlsquery3";
        URL_AGENT_TJ_CRKCX = Service_URL + "/dls/dodlsquery4";
        URL_AGENT_TJ_KCCX = Service_URL + "/dls/dodlsquery5";
        URL_AGENT_TJ_YCRKCX = Service_URL + "/dls/dodlsquery6";
        URL_AGENT_TJ_YCCKCX = Service_URL + "/dls/dodlsquery7";
        //统计====================================
        URL_CHECKSERVICE = Service_URL + "/bac/docheckservice";
        URL_Service_PLSC = Service_URL + "/ms/domop";

        // 物流出库
        URL_WL_CHUKUDAN = Service_URL + "/ckwl/dockdlist";
        URL_WL_GUIGE = Service_URL + "/ckwl/dockdgglist";
        URL_WL_BARCODE = Service_URL + "/ckwl/dockdck";

        //代理商出库=========
        URL_AGENT_Chuku_Download = Service_URL + "/ckdls/dozmdlist";
        URL_AGENT_Chuku_Barcode = Service_URL + "/ckdls/dockdck";
        URL_AGENT_Chuku_NewCkdh = Service_URL + "/ckdls/dozmdcode";
        URL_AGENT_Chuku_QueryCgsl = Service_URL + "/ckdls/dodlsaq";

        URL_UPDATE_SJSL = Service_URL + "/bac/doaq";
        URL_queruth = Service_URL + "/ckgc/dockdthlist";
        URL_UPDATE_DLSSJSL = Service_URL + "/bac/dodlsaq";

        URL_UPDATEAPK = Service_URL + "/bac/getapkversion";
        UpdateAPKURL = Service_URL + "/apkserver/version/apk/";

        URL_USER_LOGIN = Service_URL + "/bac/docheckpwd";

        URL_POSTDATA = Service_URL + "/bac/dosavecount";


        URL_TK_BARCODE_SEL = Service_URL + "/bac/getbarcodeinfo";

        URL_TK_SAVE = Service_URL + "/ms/dobackbarcode";


        URL_QUERY_BYDH = Service_URL + "/bac/getdeliveryinfo";
    }

    public static String getNewServiceUrl(String newip) {
        return "http://" + newip + "/hankookpda/bac/docheckservice";
    }
}
