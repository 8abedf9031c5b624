/*
 * Read-only bean for one spec line of an outbound order: nine upper-case string fields with a
 * getter each. There are no setters, so values arrive through field-level mapping. Renaming a
 * field changes which JSON key fills it; renaming a getter does not.
 */
package com.telnovan.pda.entity;

/**
 * 出库单规格行（Gson按字段名映射，字段名即JSON键）
 */
public class Factory_Delivery_Detail {
    private String DELIVERY;
    private String CUSTNAME;
    private String DESCR;
    private String RQ;
    private String AQ;
    private String TQ;
    private String KUNNR;
    private String MATRN;
    private String ORDER_TYPE;

    public String getDELIVERY() {
        return DELIVERY;
    }

    public String getCUSTNAME() {
        return CUSTNAME;
    }

    public String getDESCR() {
        return DESCR;
    }

    public String getRQ() {
        return RQ;
    }

    public String getAQ() {
        return AQ;
    }

    public String getTQ() {
        return TQ;
    }

    public String getKUNNR() {
        return KUNNR;
    }

    public String getMATRN() {
        return MATRN;
    }

    public String getORDER_TYPE() {
        return ORDER_TYPE;
    }
}
