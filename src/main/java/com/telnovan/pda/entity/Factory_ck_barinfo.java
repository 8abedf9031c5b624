/*
 * Holder for one local barcode record with nine string fields. Every field has a setter, but only
 * barcode and creation time have getters. Field names start with an upper-case letter, so each
 * setter assigns without this; for example, setMsg(msg) writes Msg, because the parameter differs
 * only in case, which Java treats as a different name.
 */
package com.telnovan.pda.entity;

/**
 * 本地条码记录（BCM_DELIVERY_DETAIL 一行）
 */
public class Factory_ck_barinfo {
    private String Barcode;
    private String Ggcode;
    private String Ckdh;
    private String Tarcode;
    private String Bc_fg;
    private String Status;
    private String Create_time;
    private String Submit_type;
    private String Msg;

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public void setGgcode(String ggcode) {
        Ggcode = ggcode;
    }

    public void setCkdh(String ckdh) {
        Ckdh = ckdh;
    }

    public void setTarcode(String tarcode) {
        Tarcode = tarcode;
    }

    public void setBc_fg(String bc_fg) {
        Bc_fg = bc_fg;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getCreate_time() {
        return Create_time;
    }

    public void setCreate_time(String create_time) {
        Create_time = create_time;
    }

    public void setSubmit_type(String submit_type) {
        Submit_type = submit_type;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
