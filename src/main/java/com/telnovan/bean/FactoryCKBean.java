/*
 * Parcelable record of an outbound order line. It holds quantities, customer, warehouse, order and
 * specification codes, plus per-barcode submission details, all as strings. The three constructors
 * fill different subsets of fields and leave the rest null until set. writeToParcel and the Parcel
 * constructor copy all twenty-two fields, so a record can be put into an Intent or Bundle.
 */
package com.telnovan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FactoryCKBean implements Parcelable {

    /**
     * Quantities are stored as strings, so callers must parse them before doing arithmetic and
     * must handle null or non-numeric text.
     */
    private String sjsl;//实际数量
    private String xqsl;//需求数量   Demand quantity
    private String cgsl;//成功数量
    private String cfsl;//重复数量
    private String wqbsl;//未曲卷数量
    private String thsl;//退回数量
    private String wtjsl;//未提交数量
    private String kunnr;//客户代码
    private String kunnrName;//客户名字
    private String dateTime;//日期
    private String departureCode;//发货库
    private String ckdcode;//出库单code
    private String ggcode;//规格code
    private String ggms;//规格描述
    private String status;
    private String ckdType;//出库单类型

    /**
     * No constructor sets these six fields; they get values only through setters or from a parcel.
     */
    private String barcode;
    private String bc_fg;
    private String create_time;
    private String submit_time;
    private String msg;
    private String submit_type;

    /**
     * Order-summary constructor. All three constructors take only Strings in different orders, so
     * Java tells them apart by argument count alone (7, 11 and 10). Another all-String constructor
     * with one of these counts would not compile, and swapped arguments go unnoticed.
     */
    public FactoryCKBean(String kunnr, String departureCode, String kunnrName, String sjsl, String xqsl, String dateTime, String ckdcode) {
        this.kunnr = kunnr;
        this.departureCode = departureCode;
        this.kunnrName = kunnrName;
        this.sjsl = sjsl;
        this.xqsl = xqsl;
        this.dateTime = dateTime;
        this.ckdcode = ckdcode;
    }

    /**
     * Fills the detail fields, including ckdType, status, the specification and thsl; cgsl, cfsl,
     * wqbsl, wtjsl and dateTime stay null.
     */
    public FactoryCKBean(String sjsl, String xqsl, String ckdType, String status, String ggms, String ggcode, String ckdcode, String departureCode, String kunnrName, String kunnr,String thsl) {
        this.sjsl = sjsl;
        this.xqsl = xqsl;
        this.ckdType = ckdType;
        this.status = status;
        this.ggms = ggms;
        this.ggcode = ggcode;
        this.ckdcode = ckdcode;
        this.departureCode = departureCode;
        this.kunnrName = kunnrName;
        this.kunnr = kunnr;
        this.thsl = thsl;
    }

    /**
     * Like the previous constructor, but it takes dateTime instead of status and departureCode, in
     * a different parameter order.
     */
    public FactoryCKBean(String ckdcode, String dateTime, String kunnrName,String ggms, String xqsl, String sjsl,String kunnr, String ggcode, String ckdType, String thsl) {
        this.ckdcode = ckdcode;
        this.dateTime = dateTime;
        this.kunnrName = kunnrName;
        this.ggms = ggms;
        this.xqsl = xqsl;
        this.sjsl = sjsl;
        this.kunnr = kunnr;
        this.ggcode = ggcode;
        this.ckdType = ckdType;
        this.thsl = thsl;
    }

    /**
     * Empty constructor for building a record through setters; every field starts as null.
     */
    public FactoryCKBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later value into the wrong field.
     */
    protected FactoryCKBean(Parcel in) {
        sjsl = in.readString();
        xqsl = in.readString();
        cgsl = in.readString();
        cfsl = in.readString();
        wqbsl = in.readString();
        thsl = in.readString();
        wtjsl = in.readString();
        kunnr = in.readString();
        kunnrName = in.readString();
        dateTime = in.readString();
        departureCode = in.readString();
        ckdcode = in.readString();
        ggcode = in.readString();
        ggms = in.readString();
        status = in.readString();
        ckdType = in.readString();
        barcode = in.readString();
        bc_fg = in.readString();
        create_time = in.readString();
        submit_time = in.readString();
        msg = in.readString();
        submit_type = in.readString();
    }

    /**
     * Getters and setters do no checks, so any string, including null, is stored as given.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCkdType() {
        return ckdType;
    }

    public void setCkdType(String ckdType) {
        this.ckdType = ckdType;
    }

    public String getSjsl() {
        return sjsl;
    }

    public void setSjsl(String sjsl) {
        this.sjsl = sjsl;
    }

    public String getXqsl() {
        return xqsl;
    }

    public void setXqsl(String xqsl) {
        this.xqsl = xqsl;
    }

    public String getCgsl() {
        return cgsl;
    }

    public void setCgsl(String cgsl) {
        this.cgsl = cgsl;
    }

    public String getCfsl() {
        return cfsl;
    }

    public void setCfsl(String cfsl) {
        this.cfsl = cfsl;
    }

    public String getWqbsl() {
        return wqbsl;
    }

    public void setWqbsl(String wqbsl) {
        this.wqbsl = wqbsl;
    }

    public String getThsl() {
        return thsl;
    }

    public void setThsl(String thsl) {
        this.thsl = thsl;
    }

    public String getWtjsl() {
        return wtjsl;
    }

    public void setWtjsl(String wtjsl) {
        this.wtjsl = wtjsl;
    }

    public String getKunnr() {
        return kunnr;
    }

    public void setKunnr(String kunnr) {
        this.kunnr = kunnr;
    }

    public String getKunnrName() {
        return kunnrName;
    }

    public void setKunnrName(String kunnrName) {
        this.kunnrName = kunnrName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDepartureCode() {
        return departureCode;
    }

    public void setDepartureCode(String departureCode) {
        this.departureCode = departureCode;
    }

    public String getCkdcode() {
        return ckdcode;
    }

    public void setCkdcode(String ckdcode) {
        this.ckdcode = ckdcode;
    }

    public String getGgcode() {
        return ggcode;
    }

    public void setGgcode(String ggcode) {
        this.ggcode = ggcode;
    }

    public String getGgms() {
        return ggms;
    }

    public void setGgms(String ggms) {
        this.ggms = ggms;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBc_fg() {
        return bc_fg;
    }

    public void setBc_fg(String bc_fg) {
        this.bc_fg = bc_fg;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSubmit_type() {
        return submit_type;
    }

    public void setSubmit_type(String submit_type) {
        this.submit_type = submit_type;
    }

    /**
     * Parcelable requires this static CREATOR, which the platform uses to rebuild single records
     * and arrays when unparcelling.
     */
    public static final Creator<FactoryCKBean> CREATOR = new Creator<FactoryCKBean>() {
        @Override
        public FactoryCKBean createFromParcel(Parcel in) {
            return new FactoryCKBean(in);
        }

        @Override
        public FactoryCKBean[] newArray(int size) {
            // Returns an array of the requested size with every entry null, for the platform to
            // fill.
            return new FactoryCKBean[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so fields that were never set come back as null after the
        // round trip.
        dest.writeString(this.sjsl);
        dest.writeString(this.xqsl);
        dest.writeString(this.cgsl);
        dest.writeString(this.cfsl);
        dest.writeString(this.wqbsl);
        dest.writeString(this.thsl);
        dest.writeString(this.wtjsl);
        dest.writeString(this.kunnr);
        dest.writeString(this.kunnrName);
        dest.writeString(this.dateTime);
        dest.writeString(this.departureCode);
        dest.writeString(this.ckdcode);
        dest.writeString(this.ggcode);
        dest.writeString(this.ggms);
        dest.writeString(this.status);
        dest.writeString(this.ckdType);
        dest.writeString(this.barcode);
        dest.writeString(this.bc_fg);
        dest.writeString(this.create_time);
        dest.writeString(this.submit_time);
        dest.writeString(this.msg);
        dest.writeString(this.submit_type);
    }
}
