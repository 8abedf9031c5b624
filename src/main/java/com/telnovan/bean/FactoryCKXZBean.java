/*
 * Holds one record as 27 text fields and carries it between Android components by flattening it
 * into a Parcel. Callers fill it either through the no-argument constructor plus setters, or
 * through the 20-argument constructor. The system rebuilds a copy through CREATOR, which calls the
 * Parcel constructor. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, because a Parcel stores values by position only, never by name.
 */
package com.telnovan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FactoryCKXZBean implements Parcelable {

    /**
     * Every field is a String, including the quantities, dates and flags, so nothing in this class
     * parses or checks a value, and any field may stay null.
     */
    private String jid;
    private String departure_code;
    private String delivery;
    private String custname;
    private String kunnr;
    private String matrn;
    private String descr;
    private String  requeset_quantity;
    private String pattern;
    private String actual_quantity;
    private String delivery_date;
    private String status;
    private String sms;
    private String sms_status;
    private String mobilephone;
    private String sapup_status;
    private String sapup_date;
    private String create_time;
    private String stat_flag;
    private String chk;
    private String mblnr;
    private String update_user;
    private String update_time;
    private String order_type;
    private String del_fg;
    private String type_flag;
    private String  thqty;



    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDeparture_code() {
        return departure_code;
    }

    public void setDeparture_code(String departure_code) {
        this.departure_code = departure_code;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public String getKunnr() {
        return kunnr;
    }

    public void setKunnr(String kunnr) {
        this.kunnr = kunnr;
    }

    public String getMatrn() {
        return matrn;
    }

    public void setMatrn(String matrn) {
        this.matrn = matrn;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getRequeset_quantity() {
        return requeset_quantity;
    }

    public void setRequeset_quantity(String requeset_quantity) {
        this.requeset_quantity = requeset_quantity;
    }

    public String getActual_quantity() {
        return actual_quantity;
    }

    public void setActual_quantity(String actual_quantity) {
        this.actual_quantity = actual_quantity;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getSms_status() {
        return sms_status;
    }

    public void setSms_status(String sms_status) {
        this.sms_status = sms_status;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getSapup_status() {
        return sapup_status;
    }

    public void setSapup_status(String sapup_status) {
        this.sapup_status = sapup_status;
    }

    public String getSapup_date() {
        return sapup_date;
    }

    public void setSapup_date(String sapup_date) {
        this.sapup_date = sapup_date;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStat_flag() {
        return stat_flag;
    }

    public void setStat_flag(String stat_flag) {
        this.stat_flag = stat_flag;
    }

    public String getChk() {
        return chk;
    }

    public void setChk(String chk) {
        this.chk = chk;
    }

    public String getMblnr() {
        return mblnr;
    }

    public void setMblnr(String mblnr) {
        this.mblnr = mblnr;
    }

    public String getUpdate_user() {
        return update_user;
    }

    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getThqty() {
        return thqty;
    }

    public void setThqty(String thqty) {
        this.thqty = thqty;
    }

    public String getDel_fg() {
        return del_fg;
    }

    public void setDel_fg(String del_fg) {
        this.del_fg = del_fg;
    }

    public String getType_flag() {
        return type_flag;
    }

    public void setType_flag(String type_flag) {
        this.type_flag = type_flag;
    }

    /**
     * Leaves all 27 fields null; values arrive later through the setters.
     */
    public FactoryCKXZBean() {
    }

    /**
     * Sets 20 of the 27 fields. pattern, mobilephone, sapup_date, update_user, update_time, del_fg
     * and type_flag stay null until their setters run, and writeToParcel then writes them as
     * nulls.
     */
    public FactoryCKXZBean(String jid, String departure_code, String delivery, String custname, String kunnr, String matrn, String descr, String requeset_quantity, String actual_quantity, String delivery_date, String status, String sms, String sms_status, String sapup_status, String create_time, String stat_flag, String chk, String mblnr, String order_type, String thqty) {
        this.jid = jid;
        this.departure_code = departure_code;
        this.delivery = delivery;
        this.custname = custname;
        this.kunnr = kunnr;
        this.matrn = matrn;
        this.descr = descr;
        this.requeset_quantity = requeset_quantity;
        this.actual_quantity = actual_quantity;
        this.delivery_date = delivery_date;
        this.status = status;
        this.sms = sms;
        this.sms_status = sms_status;
        this.sapup_status = sapup_status;
        this.create_time = create_time;
        this.stat_flag = stat_flag;
        this.chk = chk;
        this.mblnr = mblnr;
        this.order_type = order_type;
        this.thqty = thqty;
    }

    /**
     * Reads 27 strings in exactly the order writeToParcel wrote them, which is not the declaration
     * order. A new field needs a read here and a write there at the same position; a mismatch
     * raises no error but shifts every later value into the wrong field.
     */
    protected FactoryCKXZBean(Parcel in) {
        jid = in.readString();
        departure_code = in.readString();
        delivery = in.readString();
        custname = in.readString();
        kunnr = in.readString();
        matrn = in.readString();
        descr = in.readString();
        // pattern sits between descr and requeset_quantity here and in writeToParcel alike,
        // although it is declared after requeset_quantity.
        pattern = in.readString();
        requeset_quantity = in.readString();
        actual_quantity = in.readString();
        delivery_date = in.readString();
        status = in.readString();
        sms = in.readString();
        sms_status = in.readString();
        mobilephone = in.readString();
        sapup_status = in.readString();
        sapup_date = in.readString();
        create_time = in.readString();
        stat_flag = in.readString();
        chk = in.readString();
        mblnr = in.readString();
        update_user = in.readString();
        update_time = in.readString();
        order_type = in.readString();
        // thqty is read before del_fg and type_flag, the reverse of their declaration order, again
        // mirroring writeToParcel.
        thqty = in.readString();
        del_fg = in.readString();
        type_flag = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the type,
     * for example from an Intent extra or a Bundle. Renaming or removing it makes unparceling fail
     * at run time.
     */
    public static final Creator<FactoryCKXZBean> CREATOR = new Creator<FactoryCKXZBean>() {
        @Override
        public FactoryCKXZBean createFromParcel(Parcel in) {
            return new FactoryCKXZBean(in);
        }

        @Override
        public FactoryCKXZBean[] newArray(int size) {
            return new FactoryCKXZBean[size];
        }
    };

    /**
     * Zero means the contents hold no file descriptors; all 27 fields are plain strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(departure_code);
        dest.writeString(delivery);
        dest.writeString(custname);
        dest.writeString(kunnr);
        dest.writeString(matrn);
        dest.writeString(descr);
        dest.writeString(pattern);
        dest.writeString(requeset_quantity);
        dest.writeString(actual_quantity);
        dest.writeString(delivery_date);
        dest.writeString(status);
        dest.writeString(sms);
        dest.writeString(sms_status);
        dest.writeString(mobilephone);
        dest.writeString(sapup_status);
        dest.writeString(sapup_date);
        dest.writeString(create_time);
        dest.writeString(stat_flag);
        dest.writeString(chk);
        dest.writeString(mblnr);
        dest.writeString(update_user);
        dest.writeString(update_time);
        dest.writeString(order_type);
        dest.writeString(thqty);
        dest.writeString(del_fg);
        dest.writeString(type_flag);
    }
}
