/*
 * Read-only bean for an outbound order: five upper-case string fields with getters only. With no
 * setters or constructor arguments, it is filled by a mapper that writes fields directly.
 */
package com.telnovan.pda.entity;

/**
 * 出库单（Gson按字段名映射，字段名即JSON键）
 */
public class Factory_Delivery {
    private String DELIVERY;
    private String DD;
    private String KUNNR;
    private String RQ;
    private String AQ;

    public String getDELIVERY() {
        return DELIVERY;
    }

    public String getDD() {
        return DD;
    }

    public String getKUNNR() {
        return KUNNR;
    }

    public String getRQ() {
        return RQ;
    }

    public String getAQ() {
        return AQ;
    }
}
