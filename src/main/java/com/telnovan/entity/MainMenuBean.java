/*
 * Carries one menu entry's name, icon id and intent string, and can be passed between Android
 * components as a Parcelable.
 */
package com.telnovan.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主界面
 * 点击进入的列表项
 */

public class MainMenuBean implements Parcelable {

    private String name;
    private int iconId;
    //标识，根据用户有权限的标识，显示有权限的按钮
    private String intentData;

    public MainMenuBean(String name, int iconId, String intentData) {
        this.name = name;
        this.iconId = iconId;
        this.intentData = intentData;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: name, iconId, intentData;
     * changing one order without the other scrambles the fields.
     */
    protected MainMenuBean(Parcel in) {
        name = in.readString();
        iconId = in.readInt();
        intentData = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<MainMenuBean> CREATOR = new Creator<MainMenuBean>() {
        @Override
        public MainMenuBean createFromParcel(Parcel in) {
            return new MainMenuBean(in);
        }

        @Override
        public MainMenuBean[] newArray(int size) {
            return new MainMenuBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setIntentData(String intentData) {
        this.intentData = intentData;
    }

    public String getIntentData() {
        return intentData;
    }


    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null name or intentData is written and read back as null.
        dest.writeString(name);
        dest.writeInt(iconId);
        dest.writeString(intentData);
    }

}
