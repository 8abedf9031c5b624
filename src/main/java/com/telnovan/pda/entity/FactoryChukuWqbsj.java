/*
 * Bean for one barcode record with a message and an update time, filled through setters. Barcode
 * and message are the values readable back through getters.
 */
package com.telnovan.pda.entity;

/**
 * 无情报条码（键转小写后由Jackson按属性映射，服务器送的每个键都要有setter）
 */
public class FactoryChukuWqbsj {
    private String barcode;
    private String msg;
    private String updatime;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUpdatime(String updatime) {
        this.updatime = updatime;
    }
}
