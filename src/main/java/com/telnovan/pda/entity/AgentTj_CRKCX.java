/*
 * Row bean with a spec and three quantities, kept as strings exactly as set. Nothing here derives
 * one quantity from the other two, so each value is whatever the producer supplied.
 */
package com.telnovan.pda.entity;

/**
 * 代理商出入库查询行：规格、入库量、出库量、差异量
 */
public class AgentTj_CRKCX {
    private String guige;
    private String rkl;
    private String ckl;
    private String cyl;

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getRkl() {
        return rkl;
    }

    public void setRkl(String rkl) {
        this.rkl = rkl;
    }

    public String getCkl() {
        return ckl;
    }

    public void setCkl(String ckl) {
        this.ckl = ckl;
    }

    public String getCyl() {
        return cyl;
    }

    public void setCyl(String cyl) {
        this.cyl = cyl;
    }
}
