/*
 * Plain bean for one spec's quantities: a description and two quantity strings. Each field has a
 * getter and a setter, so a property-based mapper can fill it.
 */
package com.telnovan.pda.entity;

/**
 * 代理商出入库按规格的实际数量（键转小写后由Jackson按属性映射）
 */
public class AgentChukuSuccess {
    private String ggdesc;
    private String rq;
    private String aq;

    public String getGgdesc() {
        return ggdesc;
    }

    public void setGgdesc(String ggdesc) {
        this.ggdesc = ggdesc;
    }

    public String getRq() {
        return rq;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public String getAq() {
        return aq;
    }

    public void setAq(String aq) {
        this.aq = aq;
    }
}
