// Stand-in for the handheld's UHF RFID reader SDK (a device): keeps the tags before its antenna in memory (TID in bank 2, EPC bank 1); place() puts tags there.
package com.uhf.api.cls;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Reader {

    public enum READER_ERR { MT_OK_ERR, MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET, MT_CMD_NO_TAG_ERR }

    public enum SL_TagProtocol { SL_TAG_PROTOCOL_GEN2, SL_TAG_PROTOCOL_ISO180006B, SL_TAG_PROTOCOL_IPX64, SL_TAG_PROTOCOL_IPX256 }

    public enum Region_Conf { RG_NONE, RG_PRC, RG_NA, RG_KR, RG_EU }

    public enum Mtr_Param {
        MTR_PARAM_TAG_INVPOTL, MTR_PARAM_READER_IS_CHK_ANT, MTR_PARAM_RF_ANTPOWER, MTR_PARAM_FREQUENCY_REGION,
        MTR_PARAM_FREQUENCY_HOPTABLE, MTR_PARAM_POTL_GEN2_SESSION, MTR_PARAM_POTL_GEN2_Q, MTR_PARAM_POTL_GEN2_WRITEMODE,
        MTR_PARAM_POTL_GEN2_MAXEPCLEN, MTR_PARAM_POTL_GEN2_TARGET, MTR_PARAM_TAG_FILTER, MTR_PARAM_TAG_EMBEDEDDATA,
        MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, MTR_PARAM_TAG_SEARCH_MODE
    }

    public class TAGINFO { public byte[] EpcId; public int ReadCnt, RSSI, Frequency; }
    public class Inv_Potls_ST { public int potlcnt; public Inv_Potl[] potls; }
    public class Inv_Potl { public int weight; public SL_TagProtocol potl; }
    public class AntPowerConf { public int antcnt; public AntPower[] Powers = new AntPower[16]; }
    public class AntPower { public int antid; public short readPower, writePower; }
    public class HoptableData_ST { public int lenhtb; public int[] htb; }
    public class TagFilter_ST { public int bank; public byte[] fdata; public int flen, startaddr, isInvert; }
    public class EmbededData_ST { public byte[] accesspwd; public int bank, startaddr, bytecnt; }
    public class HardwareDetails { }

    /** A tag's memory banks: 0 reserved, 1 EPC (CRC and PC words, then the EPC), 2 TID, 3 user. */
    private static class Tag {
        final byte[][] banks = {new byte[8], new byte[4], new byte[0], new byte[0]};
    }

    /** The tags before the antenna, shared by every reader (there is one antenna). */
    private static final List<Tag> FIELD = new ArrayList<>();

    /**
     * Places tags before the antenna, replacing those there: each "TIDHEX" or "TIDHEX:EPCHEX".
     * No argument leaves the field empty.
     */
    public static void place(String... tags) {
        synchronized (FIELD) {
            FIELD.clear();
            for (String t : tags) {
                String[] p = t.split(":");
                Tag tag = new Tag();
                tag.banks[2] = hex(p[0]);
                byte[] epc = p.length > 1 ? hex(p[1]) : new byte[12];
                tag.banks[1] = new byte[4 + epc.length];
                System.arraycopy(epc, 0, tag.banks[1], 4, epc.length);
                FIELD.add(tag);
            }
        }
    }

    private boolean open;
    private final Map<Mtr_Param, Object> params = new EnumMap<>(Mtr_Param.class);
    private final ArrayDeque<Tag> found = new ArrayDeque<>();
    /** The tag last handed out by GetNextTag: reads and writes go to it, else to the first tag in the field. */
    private Tag current;

    public READER_ERR InitReader_Notype(String devPath, int antCnt) {
        // Only checks that a path is given and antCnt is positive, and opens nothing, whereas the
        // vendor SDK connects to the module at devPath.
        open = devPath != null && antCnt > 0;
        return open ? READER_ERR.MT_OK_ERR : READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET;
    }

    public READER_ERR ParamSet(Mtr_Param key, Object value) {
        // Keeps the value and returns MT_OK_ERR for any key and value, and the kept value never
        // changes what later calls return, whereas the vendor SDK sends the setting to the module.
        params.put(key, value);
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetHardwareDetails(HardwareDetails details) {
        return open ? READER_ERR.MT_OK_ERR : READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET;
    }

    public READER_ERR TagInventory_Raw(int[] ants, int antCnt, short timeout, int[] outCount) {
        if (!open) {
            return READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET;
        }
        synchronized (FIELD) {
            found.clear();
            found.addAll(FIELD);
        }
        outCount[0] = found.size();
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetNextTag(TAGINFO info) {
        Tag tag = found.poll();
        if (tag == null) {
            return READER_ERR.MT_CMD_NO_TAG_ERR;
        }
        current = tag;
        synchronized (FIELD) {
            info.EpcId = Arrays.copyOfRange(tag.banks[1], 4, tag.banks[1].length);
        }
        // Read count, RSSI and frequency are fixed here for every tag, whereas the vendor SDK
        // reports what the module measured for that tag.
        info.ReadCnt = 1;
        info.RSSI = -50;
        info.Frequency = 915250;
        return READER_ERR.MT_OK_ERR;
    }

    /** Reads blocks 16-bit words of bank from word addr into out. */
    public READER_ERR GetTagData(int ant, char bank, int addr, int blocks, byte[] out, byte[] pwd, short timeout) {
        synchronized (FIELD) {
            Tag tag = target();
            if (tag == null) {
                return READER_ERR.MT_CMD_NO_TAG_ERR;
            }
            byte[] mem = tag.banks[bank];
            if (addr * 2 + blocks * 2 > mem.length || blocks * 2 > out.length) {
                return READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET;
            }
            System.arraycopy(mem, addr * 2, out, 0, blocks * 2);
            return READER_ERR.MT_OK_ERR;
        }
    }

    /** Writes len bytes of data into bank from word addr; bank 1 grows to hold a longer EPC. */
    public READER_ERR WriteTagData(int ant, char bank, int addr, byte[] data, int len, byte[] pwd, short timeout) {
        synchronized (FIELD) {
            Tag tag = target();
            if (tag == null) {
                return READER_ERR.MT_CMD_NO_TAG_ERR;
            }
            byte[] mem = tag.banks[bank];
            if (addr * 2 + len > mem.length) {
                if (bank != 1) {
                    return READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET;
                }
                mem = tag.banks[1] = Arrays.copyOf(mem, addr * 2 + len);
            }
            System.arraycopy(data, 0, mem, addr * 2, len);
            return READER_ERR.MT_OK_ERR;
        }
    }

    private Tag target() {
        if (!open) {
            return null;
        }
        if (current != null && FIELD.contains(current)) {
            return current;
        }
        return FIELD.isEmpty() ? null : FIELD.get(0);
    }

    public void Hex2Str(byte[] buf, int len, char[] out) {
        String s = bytes_Hexstr(Arrays.copyOf(buf, len));
        s.getChars(0, s.length(), out, 0);
    }

    public void Str2Hex(String str, int len, byte[] out) {
        byte[] b = hex(str.substring(0, len));
        System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
    }

    public static String bytes_Hexstr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (nibble(s.charAt(2 * i)) << 4 | nibble(s.charAt(2 * i + 1)));
        }
        return b;
    }

    /** A character that is no hex digit gives 0. */
    private static int nibble(char c) {
        return Math.max(0, Character.digit(c, 16));
    }

    public void CloseReader() {
        open = false;
        found.clear();
        current = null;
    }
}
