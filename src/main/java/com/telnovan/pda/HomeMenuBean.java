/*
 * Holds one home-menu entry (name, position, intent data string, drawable id and an optional
 * Bundle) and makes it Parcelable, so whole entries can be put into Intents or Bundles and rebuilt
 * through CREATOR.
 */
package com.telnovan.pda;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class HomeMenuBean implements Parcelable {
    private String menuName;
    private int pos;

    private  String intentData;
    private int drawableId;
    private Bundle bundle;

    /**
     * This shorter constructor leaves intentData and bundle null and drawableId 0, and those
     * values are written to the parcel the same way.
     */
    public HomeMenuBean(String menuName, int pos) {
        this.menuName = menuName;
        this.pos = pos;
    }

    public HomeMenuBean(String menuName, int pos, String intentData, int drawableId,Bundle bundle) {
        this.menuName = menuName;
        this.pos = pos;
        this.intentData = intentData;
        this.drawableId = drawableId;
        this.bundle = bundle;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misreads every field after the change.
     */
    protected HomeMenuBean(Parcel in) {
        menuName = in.readString();
        pos = in.readInt();
        intentData = in.readString();
        drawableId = in.readInt();
        bundle = in.readBundle();
    }
    public Bundle getBundle() {
        return bundle;
    }
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getIntentData() {
        return intentData;
    }

    public void setIntentData(String intentData) {
        this.intentData = intentData;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuName);
        dest.writeInt(pos);
        dest.writeString(intentData);
        dest.writeInt(drawableId);
        dest.writeBundle(bundle);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel, so it must
     * stay public, static and named this way.
     */
    public static final Creator<HomeMenuBean> CREATOR = new Creator<HomeMenuBean>() {
        @Override
        public HomeMenuBean createFromParcel(Parcel in) {
            return new HomeMenuBean(in);
        }

        @Override
        public HomeMenuBean[] newArray(int size) {
            // Returns an array with every slot null; the framework fills it with entries.
            return new HomeMenuBean[size];
        }
    };
}
