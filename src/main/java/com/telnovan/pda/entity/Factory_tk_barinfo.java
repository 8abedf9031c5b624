/*
 * Read-only bean for a returned barcode's outbound history: barcode, material, sequence, and two
 * number-and-date pairs, one per outbound stage. It has getters only, so values are set by
 * field-name mapping.
 */
package com.telnovan.pda.entity;

/**
 * 退库条码的出库记录（Gson按字段名映射，字段名即JSON键）：PO_为工厂出库，WO_为物流出库
 */
public class Factory_tk_barinfo {
    private String BARCODE;
    private String MATRN;
    private String SEQ;
    private String PO_DELIVERY;
    private String PO_DT;
    private String WO_DELIVERY;
    private String WO_DT;

    public String getBARCODE() {
        return BARCODE;
    }

    public String getMATRN() {
        return MATRN;
    }

    public String getSEQ() {
        return SEQ;
    }

    public String getPO_DELIVERY() {
        return PO_DELIVERY;
    }

    public String getPO_DT() {
        return PO_DT;
    }

    public String getWO_DELIVERY() {
        return WO_DELIVERY;
    }

    public String getWO_DT() {
        return WO_DT;
    }
}
