/*
 * Abnormal-outbound row that reuses all four fields of the abnormal-inbound row. The four-argument
 * constructor fills them through the inherited setters.
 */
package com.telnovan.pda.entity;

/**
 * 代理商异常出库行：与异常入库行相同（条码、规格、上传时间、异常情况）
 */
public class AgentTj_YCCKCX extends AgentTj_YCRKCX {

    public AgentTj_YCCKCX() {
    }

    public AgentTj_YCCKCX(String barcode, String guige, String scsj, String ycqk) {
        setBarcode(barcode);
        setGuige(guige);
        setScsj(scsj);
        setYcqk(ycqk);
    }
}
