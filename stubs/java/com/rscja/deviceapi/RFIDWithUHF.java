// Stand-in for the device SDK's UHF RFID reader (not served): only the type is used, as an unused field.
package com.rscja.deviceapi;

public class RFIDWithUHF {
}
