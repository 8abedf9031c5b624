/*
 * Row bean holding four strings, each with a getter and a setter, so a property-based JSON mapper
 * or a list adapter can use it. The daily-report row subclasses it without adding anything, so
 * changes here apply to both.
 */
package com.telnovan.pda.entity;

/**
 * 代理商出库查询行：专卖店名、代码、规格、数量
 */
public class AgentTj_CKCX {
    private String lsd;
    private String lsdcode;
    private String guige;
    private String sl;

    public String getLsd() {
        return lsd;
    }

    public void setLsd(String lsd) {
        this.lsd = lsd;
    }

    public String getLsdcode() {
        return lsdcode;
    }

    public void setLsdcode(String lsdcode) {
        this.lsdcode = lsdcode;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }
}
