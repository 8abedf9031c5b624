/*
 * Holds one barcode's record as 16 text fields and lets it travel between Android components as a
 * Parcelable. Instances start empty and are filled field by field through setters. The framework
 * rebuilds copies through CREATOR and the Parcel constructor. Here writeToParcel and the Parcel
 * constructor both follow the field declaration order, so a new field should be declared, written
 * and read at the same relative position.
 */
package com.telnovan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/*条码bean类*/
public class FactoryThBarcodeInfoBean implements Parcelable {

    private String BARCODE;//  条码
    private String SEQ;// 条码序列内SEQ
    private String MATRN;// 胶囊SKU MATERIAL
    private String DESCR;// 胶囊SKU DESCRIPTION
    private String BC_FG;// 条码输入状态
    private String PO_DT;// POCheck操作日期
    private String WI_DT;// WIPin操作日期
    private String WO_DT;// WIPout操作日期
    private String PO_DELIVERY;// Return原交货单
    private String PO_KUNNR;// 采购客户号码
    private String WO_KUNNR;// 退回客户号码
    private String WO_DELIVERY;// Return新交货单
    /**
     * WI_KUNNR, I_DELIVERY and I_KUNNR are handled like the other fields: stored as plain strings
     * and parceled in declaration order.
     */
    private String WI_KUNNR;
    private String WI_DELIVERY;// 额外交货单
    private String I_DELIVERY;
    private String I_KUNNR;

    public String getBARCODE() {
        return BARCODE;
    }

    public void setBARCODE(String BARCODE) {
        this.BARCODE = BARCODE;
    }

    public String getSEQ() {
        return SEQ;
    }

    public void setSEQ(String SEQ) {
        this.SEQ = SEQ;
    }

    public String getMATRN() {
        return MATRN;
    }

    public void setMATRN(String MATRN) {
        this.MATRN = MATRN;
    }

    public String getDESCR() {
        return DESCR;
    }

    public void setDESCR(String DESCR) {
        this.DESCR = DESCR;
    }

    public String getBC_FG() {
        return BC_FG;
    }

    public void setBC_FG(String BC_FG) {
        this.BC_FG = BC_FG;
    }

    public String getPO_DT() {
        return PO_DT;
    }

    public void setPO_DT(String PO_DT) {
        this.PO_DT = PO_DT;
    }

    public String getWI_DT() {
        return WI_DT;
    }

    public void setWI_DT(String WI_DT) {
        this.WI_DT = WI_DT;
    }

    public String getWO_DT() {
        return WO_DT;
    }

    public void setWO_DT(String WO_DT) {
        this.WO_DT = WO_DT;
    }

    public String getPO_DELIVERY() {return PO_DELIVERY;}

    public void setPO_DELIVERY(String PO_DELIVERY) {
        this.PO_DELIVERY = PO_DELIVERY;
    }

    public String getPO_KUNNR() {
        return PO_KUNNR;
    }

    public void setPO_KUNNR(String PO_KUNNR) {
        this.PO_KUNNR = PO_KUNNR;
    }

    public String getWO_KUNNR() {
        return WO_KUNNR;
    }

    public void setWO_KUNNR(String WO_KUNNR) {
        this.WO_KUNNR = WO_KUNNR;
    }

    public String getWO_DELIVERY() {
        return WO_DELIVERY;
    }

    public void setWO_DELIVERY(String WO_DELIVERY) {
        this.WO_DELIVERY = WO_DELIVERY;
    }

    public String getWI_KUNNR() {
        return WI_KUNNR;
    }

    public void setWI_KUNNR(String WI_KUNNR) {
        this.WI_KUNNR = WI_KUNNR;
    }

    public String getWI_DELIVERY() {
        return WI_DELIVERY;
    }

    public void setWI_DELIVERY(String WI_DELIVERY) {
        this.WI_DELIVERY = WI_DELIVERY;
    }

    public String getI_DELIVERY() {
        return I_DELIVERY;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment already targets the field without this.
     */
    public void setI_DELIVERY(String i_DELIVERY) {
        I_DELIVERY = i_DELIVERY;
    }

    public String getI_KUNNR() {
        return I_KUNNR;
    }

    public void setI_KUNNR(String i_KUNNR) {
        I_KUNNR = i_KUNNR;
    }

    /**
     * All 16 fields start null. No constructor takes values, so callers rely on the setters.
     */
    public FactoryThBarcodeInfoBean() {}


    /**
     * Reads the 16 strings back in declaration order, one for one with writeToParcel. A skipped or
     * reordered read shifts the later values into the wrong fields without any error.
     */
    protected FactoryThBarcodeInfoBean(Parcel in) {
        BARCODE = in.readString();
        SEQ = in.readString();
        MATRN = in.readString();
        DESCR = in.readString();
        BC_FG = in.readString();
        PO_DT = in.readString();
        WI_DT = in.readString();
        WO_DT = in.readString();
        PO_DELIVERY = in.readString();
        PO_KUNNR = in.readString();
        WO_KUNNR = in.readString();
        WO_DELIVERY = in.readString();
        WI_KUNNR = in.readString();
        WI_DELIVERY = in.readString();
        I_DELIVERY = in.readString();
        I_KUNNR = in.readString();
    }

    /**
     * Android finds this field by its name CREATOR when it unparcels the type. createFromParcel
     * hands the Parcel to the protected constructor, and newArray returns an array of nulls.
     */
    public static final Creator<FactoryThBarcodeInfoBean> CREATOR = new Creator<FactoryThBarcodeInfoBean>() {
        @Override
        public FactoryThBarcodeInfoBean createFromParcel(Parcel in) {
            return new FactoryThBarcodeInfoBean(in);
        }

        @Override
        public FactoryThBarcodeInfoBean[] newArray(int size) {
            return new FactoryThBarcodeInfoBean[size];
        }
    };

    /**
     * Zero means there are no file descriptors, only strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BARCODE);
        dest.writeString(SEQ);
        dest.writeString(MATRN);
        dest.writeString(DESCR);
        dest.writeString(BC_FG);
        dest.writeString(PO_DT);
        dest.writeString(WI_DT);
        dest.writeString(WO_DT);
        dest.writeString(PO_DELIVERY);
        dest.writeString(PO_KUNNR);
        dest.writeString(WO_KUNNR);
        dest.writeString(WO_DELIVERY);
        dest.writeString(WI_KUNNR);
        dest.writeString(WI_DELIVERY);
        dest.writeString(I_DELIVERY);
        dest.writeString(I_KUNNR);
    }
}
