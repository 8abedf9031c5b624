/*
 * Row bean for a stock query: a spec and four quantities, each a string with its own getter and
 * setter. The class does not relate the four numbers to each other, so they stay as delivered and
 * no balance is checked here.
 */
package com.telnovan.pda.entity;

/**
 * 代理商库存查询行：规格、上月库存、本月入库、本月出库、本月库存
 */
public class AgentTj_KCCX {
    private String guige;
    private String sykcl;
    private String byrkl;
    private String byckl;
    private String bykcl;

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getSykcl() {
        return sykcl;
    }

    public void setSykcl(String sykcl) {
        this.sykcl = sykcl;
    }

    public String getByrkl() {
        return byrkl;
    }

    public void setByrkl(String byrkl) {
        this.byrkl = byrkl;
    }

    public String getByckl() {
        return byckl;
    }

    public void setByckl(String byckl) {
        this.byckl = byckl;
    }

    public String getBykcl() {
        return bykcl;
    }

    public void setBykcl(String bykcl) {
        this.bykcl = bykcl;
    }
}
