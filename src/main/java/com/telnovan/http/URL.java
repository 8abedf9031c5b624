/*
 * Holds the server host and every endpoint address as static strings, plus fixed local folders for
 * logs, log backups and downloaded updates. Each endpoint is BASE_URL plus a fixed path, computed
 * once when the class loads; setUrl replaces the host and recomputes all of them, while
 * getNewServiceUrl builds a one-off address for another host without touching the shared fields.
 */
package com.telnovan.http;

import android.os.Environment;

/**
 * All members are static, so every part of the app sees one shared set of addresses.
 */
public class URL {

    /**
     * Host and port used to build BASE_URL; assigning it directly changes nothing else, since only
     * setUrl rebuilds the endpoints.
     */
    public static String IP = "203.0.113.10:8094";
    public static String IP_WIFI = "203.0.113.20:8094";
    public static String IP_3G = "203.0.113.10:8094";
    public static String BASE_URL = "http://" + IP + "/hankookpda";

    /**
     * These storage paths are final and built from the external storage root at class load; setUrl
     * leaves them unchanged.
     */
    public static final String LogPath =
        Environment.getExternalStorageDirectory().getPath() + "/hankooktire/gcrfid/Log/";

    /**
     * log备份文件夹，这里是文件夹路径
     */
    public static final String LogPathBak =
        Environment.getExternalStorageDirectory().getPath() + "/hankooktire/gcrfid/LogBak/";

    public static final String UpdateAPK =
        Environment.getExternalStorageDirectory().getPath() + "/hankooktire/gcrfid/Update/";

    // 检查注册码
    public static String URL_LOGIN = BASE_URL + "/bac/docheckmac";
    /**
     * Same path as URL_LOGIN, so both names reach the same endpoint.
     */
    public static String URL_DOWNLOAD_ZMDCODE = BASE_URL + "/bac/docheckmac";
    // 下载字典
    public static String URL_DOWNLOAD_Dictionary = BASE_URL + "/bac/dosyncdict";
    // 上传日志
    public static String URL_Upload_Log = BASE_URL + "/bac/douploadlog";
    // 用户登入
    public static String URL_USER_LOGIN = BASE_URL + "/bac/docheckpwd";

    // 检查出库单(工厂)
    public static String URL_FACTORY_CHUKUDAN = BASE_URL + "/ckgc/dockdlist";
    // 检查规格(工厂)
    public static String URL_FACTORY_GUIGE = BASE_URL + "/ckgc/dockdgglist";
    // 检查BarCode 出库(工厂)
    public static String URL_FACTORY_BARCODE = BASE_URL + "/ckgc/dockdck";
    //检查该位置是否放错规格(在未出库完成后就出现使用这个地方的)
    public static String URL_FACTORY_WQBSL = BASE_URL + "/ckgc/dogcwqbsl";
    //检查该批次号是否放错规格(在未出库完成后就出现使用这个地方的)
    public static String URL_FACTORY_RFIDCKL = BASE_URL + "/ckgc/dorfidck";

    // 检查入库单(物流)
    public static String URL_Logistics_Rukudan = BASE_URL + "/rkwl/dorkdlist";
    // 检查规格(物流)
    public static String URL_Logistics_Guige = BASE_URL + "/rkwl/dorkdgglist";
    // 检查BarCode 入库(物流)
    public static String URL_Logistics_Barcode = BASE_URL + "/rkwl/dorkdrk";

    // 检查进口入库单(物流)
    public static String URL_Logistics_JinkouRukudan = BASE_URL + "/jkrkwl/dojkrkdlist";
    // 检查进口规格(物流)
    public static String URL_Logistics_JinkouGuige = BASE_URL + "/jkrkwl/dojkrkdgglist";
    // 检查进口BarCode 入库(物流)
    public static String URL_Logistics_JinkouBarcode = BASE_URL + "/jkrkwl/dojkrkdrk";

    // 检查服务是否可用
    public static String URL_CHECKSERVICE = BASE_URL + "/bac/docheckservice";
    // 批量上传
    public static String URL_Service_PLSC = BASE_URL + "/ms/domop";
    // 检查物流配送单出库单
    public static String URL_WL_CHUKUDAN = BASE_URL + "/ckwl/dockdlist";
    // 检查物流配送单规格
    public static String URL_WL_GUIGE = BASE_URL + "/ckwl/dockdgglist";
    // 检查物流配送单BARCODE
    public static String URL_WL_BARCODE = BASE_URL + "/ckwl/dockdck";

    //退库查询barcode
    public static String URL_TK_BARCODE_SEL = BASE_URL + "/bac/getbarcodeinfo";
    //退库保存barcode
    public static String URL_TK_SAVE = BASE_URL + "/ms/dobackbarcode";

    // 上传出入库数据
    public static String URL_UPDATE_SJSL = BASE_URL + "/bac/doaq";
    // 工厂出库单选择退货工厂
    public static String URL_queruth = BASE_URL + "/ckgc/dockdthlist";
    // 工厂升级
    public static String URL_UPDATEAPK = BASE_URL + "/bac/getapkversion";
    /**
     * Ends in a slash, so a further path segment can be appended directly.
     */
    public static String UpdateAPKURL = BASE_URL + "/apkserver/version/apk/";
    //货品批量上传
    public static String URL_POSTDATA = BASE_URL + "/bac/dosavecount";
    //查询根据DH
    public static String URL_QUERY_BYDH = BASE_URL + "/bac/getdeliveryinfo";
    //工厂物流库存盘点查询
    public static String URL_GCWL_KCPD_CXGG = BASE_URL + "/ckwl/dokcpdggchk";
    //库存盘点单，
    public static String URL_GCWL_KCPD_KCPD = BASE_URL + "/ckwl/dokcpdchk";
    //工厂获取出库单
    public static String URL_FACTORY_Dockdlistdown = BASE_URL + "/ckgc/dockdlistdown";
    //工厂上传
    public static String URL_FACTORY_Update = BASE_URL + "/lxbc/dosavecount";
    //获取服务器时间
    public static String URL_GETTIME = BASE_URL + "/ckgc/dogetservertime";

    public static void setUrl(String url) {
        IP = url;
        // No check is made on the argument; a null becomes the text null in every address.
        BASE_URL = "http://" + IP + "/hankookpda";
        URL_LOGIN = BASE_URL + "/bac/docheckmac";
        URL_DOWNLOAD_Dictionary = BASE_URL + "/bac/dosyncdict";
        URL_Upload_Log = BASE_URL + "/bac/douploadlog";
        URL_FACTORY_CHUKUDAN = BASE_URL + "/ckgc/dockdlist";
        URL_FACTORY_GUIGE = BASE_URL + "/ckgc/dockdgglist";
        URL_FACTORY_BARCODE = BASE_URL + "/ckgc/dockdck";
        URL_FACTORY_WQBSL = BASE_URL + "/ckgc/dogcwqbsl";
        URL_FACTORY_RFIDCKL = BASE_URL + "/ckgc/dorfidck";
        URL_Logistics_Rukudan = BASE_URL + "/rkwl/dorkdlist";
        URL_Logistics_Guige = BASE_URL + "/rkwl/dorkdgglist";
        URL_Logistics_Barcode = BASE_URL + "/rkwl/dorkdrk";
        URL_Logistics_JinkouRukudan = BASE_URL + "/jkrkwl/dojkrkdlist";
        URL_Logistics_JinkouGuige = BASE_URL + "/jkrkwl/dojkrkdgglist";
        URL_Logistics_JinkouBarcode = BASE_URL + "/jkrkwl/dojkrkdrk";

        URL_CHECKSERVICE = BASE_URL + "/bac/docheckservice";
        URL_Service_PLSC = BASE_URL + "/ms/domop";
        URL_WL_CHUKUDAN = BASE_URL + "/ckwl/dockdlist";
        URL_WL_GUIGE = BASE_URL + "/ckwl/dockdgglist";
        URL_WL_BARCODE = BASE_URL + "/ckwl/dockdck";
        URL_UPDATE_SJSL = BASE_URL + "/bac/doaq";
        URL_queruth = BASE_URL + "/ckgc/dockdthlist";
        URL_UPDATEAPK = BASE_URL + "/bac/getapkversion";
        UpdateAPKURL = BASE_URL + "/apkserver/version/apk/";
        URL_USER_LOGIN = BASE_URL + "/bac/docheckpwd";
        URL_POSTDATA = BASE_URL + "/bac/dosavecount";
        URL_TK_BARCODE_SEL = BASE_URL + "/bac/getbarcodeinfo";
        URL_TK_SAVE = BASE_URL + "/ms/dobackbarcode";
        URL_QUERY_BYDH = BASE_URL + "/bac/getdeliveryinfo";
        URL_GCWL_KCPD_CXGG = BASE_URL + "/ckwl/dokcpdggchk";
        URL_GCWL_KCPD_KCPD = BASE_URL + "/ckwl/dokcpdchk";
        URL_FACTORY_Dockdlistdown = BASE_URL + "/ckgc/dockdlistdown";
        URL_FACTORY_Update = BASE_URL + "/lxbc/dosavecount";
        URL_DOWNLOAD_ZMDCODE = BASE_URL + "/bac/docheckmac";
        URL_GETTIME = BASE_URL + "/ckgc/dogetservertime";
    }

    /**
     * 返回用于检查指定IP服务是否可用的地址
     *
     * @param ip 服务端IP
     */
    public static String getNewServiceUrl(String ip) {
        // Uses the same path as URL_CHECKSERVICE but with the given host, and changes neither IP
        // nor any other field.
        return "http://" + ip + "/hankookpda/bac/docheckservice";
    }


}
