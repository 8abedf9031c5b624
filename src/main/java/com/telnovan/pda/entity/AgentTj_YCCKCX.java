package com.telnovan.pda.entity;

/**
 * 代理商异常出库行：条码、规格、上传时间、异常情况
 */
public class AgentTj_YCCKCX {
    private String barcode;
    private String guige;
    private String scsj;
    private String ycqk;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getScsj() {
        return scsj;
    }

    public void setScsj(String scsj) {
        this.scsj = scsj;
    }

    public String getYcqk() {
        return ycqk;
    }

    public void setYcqk(String ycqk) {
        this.ycqk = ycqk;
    }
}
