/*
 * Row bean with seven upper-case string fields, each with a getter and a setter. A property mapper
 * works from the accessor names, not the fields. Renaming a getter or setter therefore changes
 * which key fills it even if the field keeps its name, and renaming only a field changes nothing
 * for such a mapper.
 */
package com.telnovan.pda.entity;

/**
 * 代理商入库查询行（Jackson属性名为小写的rkdh等）
 */
public class AgentTj_RKCX {
    private String RKDH;
    private String DDL;
    private String RKL;
    private String CYL;
    private String RKRQ;
    private String DHRQ;
    private String GUIGE;

    public String getRKDH() {
        return RKDH;
    }

    public void setRKDH(String RKDH) {
        this.RKDH = RKDH;
    }

    public String getDDL() {
        return DDL;
    }

    public void setDDL(String DDL) {
        this.DDL = DDL;
    }

    public String getRKL() {
        return RKL;
    }

    public void setRKL(String RKL) {
        this.RKL = RKL;
    }

    public String getCYL() {
        return CYL;
    }

    public void setCYL(String CYL) {
        this.CYL = CYL;
    }

    public String getRKRQ() {
        return RKRQ;
    }

    public void setRKRQ(String RKRQ) {
        this.RKRQ = RKRQ;
    }

    public String getDHRQ() {
        return DHRQ;
    }

    public void setDHRQ(String DHRQ) {
        this.DHRQ = DHRQ;
    }

    public String getGUIGE() {
        return GUIGE;
    }

    public void setGUIGE(String GUIGE) {
        this.GUIGE = GUIGE;
    }
}
