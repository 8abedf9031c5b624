/*
 * Carries four generic text values as a Parcelable, so a row of up to four strings can be passed
 * between Android components. There is no no-argument constructor. Instances come either from the
 * four-argument constructor or, through CREATOR, from a Parcel, where text_1 to text_4 are read in
 * the same order writeToParcel writes them.
 */
package com.telnovan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HankookCommonBean implements Parcelable{

    private String text_1;
    private String text_2;
    private String text_3;
    private String text_4;


    protected HankookCommonBean(Parcel in) {
        text_1 = in.readString();
        text_2 = in.readString();
        text_3 = in.readString();
        text_4 = in.readString();
    }

    public static final Creator<HankookCommonBean> CREATOR = new Creator<HankookCommonBean>() {
        @Override
        public HankookCommonBean createFromParcel(Parcel in) {
            return new HankookCommonBean(in);
        }

        @Override
        public HankookCommonBean[] newArray(int size) {
            return new HankookCommonBean[size];
        }
    };

    /**
     * Any argument may be null; writeToParcel passes nulls through unchanged and the Parcel
     * constructor reads them back as null.
     */
    public HankookCommonBean(String text_1, String text_2, String text_3, String text_4) {
        this.text_1 = text_1;
        this.text_2 = text_2;
        this.text_3 = text_3;
        this.text_4 = text_4;
    }

    public String getText_1() {
        return text_1;
    }

    public void setText_1(String text_1) {
        this.text_1 = text_1;
    }

    public String getText_2() {
        return text_2;
    }

    public void setText_2(String text_2) {
        this.text_2 = text_2;
    }

    public String getText_3() {
        return text_3;
    }

    public void setText_3(String text_3) {
        this.text_3 = text_3;
    }

    public String getText_4() {
        return text_4;
    }

    public void setText_4(String text_4) {
        this.text_4 = text_4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text_1);
        dest.writeString(text_2);
        dest.writeString(text_3);
        dest.writeString(text_4);
    }
}
