// Stand-in for the handheld's RFID module power SDK (a device): names the module's serial port per device type and keeps its power state.
package com.pow.api.cls;

public class RfidPower {

    public enum PDATYPE { IDATA, SCAN_ALPS_ANDROID_CUIUS2 }

    private final PDATYPE type;
    private boolean powered;

    public RfidPower(PDATYPE type) {
        this.type = type;
    }

    public String GetDevPath() {
        return type == PDATYPE.IDATA ? "/dev/ttyMT1" : "/dev/ttyMT2";
    }

    public boolean PowerUp() {
        powered = true;
        return powered;
    }

    public boolean PowerDown() {
        powered = false;
        return true;
    }

    public PDATYPE GetType() {
        return type;
    }
}
