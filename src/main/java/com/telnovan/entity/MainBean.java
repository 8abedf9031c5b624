/*
 * Holds one record of seventeen String fields plus a list of Menu entries, with a plain getter and
 * setter for each. Nothing is validated or converted, so dates, flags and codes stay as the
 * strings they were set to, and any field never set reads as null.
 */
package com.telnovan.entity;

import java.util.List;

/**
 * No equals or hashCode is defined, so two beans with equal fields still compare unequal.
 */
public class MainBean {

    /**
     * Field names are kept exactly as written, capitals and underscores included; anything that
     * fills the object by field name depends on them staying unchanged.
     */
    private String MAX_TH_NUM;
    private String PERSON_NAME;
    private String DESTINATION;
    private String UPDATE_DATE;
    private String SGSR_FG;
    private String DEPART_TYPE;
    private String CREATE_PERSON;
    private String EQ_FG;
    private String ID;
    private String DEPARTURE_CODE;
    private String PL_FG;
    private String UPDATE_PERSON;
    private String TYPE1;
    private String CREATE_DATE;
    private String MAC;
    private String RCODE;
    private String CODE;
    /**
     * Stays null until setMenus is called; nothing here creates an empty list.
     */
    private List<Menu> menus;
    
    public List<Menu> getMenus() {
        return menus;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getMenus.
     */
    public void setMenus(List<Menu> menus) {
        this.menus = menus;
    }

    public String getMAX_TH_NUM() {
        return MAX_TH_NUM;
    }

    public void setMAX_TH_NUM(String MAX_TH_NUM) {
        this.MAX_TH_NUM = MAX_TH_NUM;
    }

    public String getPERSON_NAME() {
        return PERSON_NAME;
    }

    public void setPERSON_NAME(String PERSON_NAME) {
        this.PERSON_NAME = PERSON_NAME;
    }

    public String getDESTINATION() {
        return DESTINATION;
    }

    public void setDESTINATION(String DESTINATION) {
        this.DESTINATION = DESTINATION;
    }

    public String getUPDATE_DATE() {
        return UPDATE_DATE;
    }

    public void setUPDATE_DATE(String UPDATE_DATE) {
        this.UPDATE_DATE = UPDATE_DATE;
    }

    public String getSGSR_FG() {
        return SGSR_FG;
    }

    public void setSGSR_FG(String SGSR_FG) {
        this.SGSR_FG = SGSR_FG;
    }

    public String getDEPART_TYPE() {
        return DEPART_TYPE;
    }

    public void setDEPART_TYPE(String DEPART_TYPE) {
        this.DEPART_TYPE = DEPART_TYPE;
    }

    public String getCREATE_PERSON() {
        return CREATE_PERSON;
    }

    public void setCREATE_PERSON(String CREATE_PERSON) {
        this.CREATE_PERSON = CREATE_PERSON;
    }

    public String getEQ_FG() {
        return EQ_FG;
    }

    public void setEQ_FG(String EQ_FG) {
        this.EQ_FG = EQ_FG;
    }

    /**
     * ID is a plain String with no uniqueness or format check.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDEPARTURE_CODE() {
        return DEPARTURE_CODE;
    }

    public void setDEPARTURE_CODE(String DEPARTURE_CODE) {
        this.DEPARTURE_CODE = DEPARTURE_CODE;
    }

    public String getPL_FG() {
        return PL_FG;
    }

    public void setPL_FG(String PL_FG) {
        this.PL_FG = PL_FG;
    }

    public String getUPDATE_PERSON() {
        return UPDATE_PERSON;
    }

    public void setUPDATE_PERSON(String UPDATE_PERSON) {
        this.UPDATE_PERSON = UPDATE_PERSON;
    }

    public String getTYPE1() {
        return TYPE1;
    }

    public void setTYPE1(String TYPE1) {
        this.TYPE1 = TYPE1;
    }

    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getRCODE() {
        return RCODE;
    }

    public void setRCODE(String RCODE) {
        this.RCODE = RCODE;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }
    
    /**
     * Menu is an inner class, not a static one, so each instance needs an enclosing MainBean, as
     * in outer.new Menu().
     */
    public class Menu {
        /**
         * MENU : S0001
         */

        private String MENU;

        public String getMENU() {
            return MENU;
        }

        /**
         * Stores the value as given, null included.
         */
        public void setMENU(String MENU) {
            this.MENU = MENU;
        }
    }
    
}
