/*
 * Plain holder of UHF reader settings as public fields with defaults. SPconfig replaces only the
 * read and write powers.
 */
package com.telnovan.pda;

import java.util.ArrayList;
import java.util.List;

/**
 * UHF读写器参数：天线、功率、频率、Gen2、过滤及附加数据设置
 */
public class ReaderParams {
    public int[] uants = {1};//盘点天线
    public int readtime = 50;//盘点时长(ms)
    public int sleep = 100;//两次盘点间隔(ms)
    public int opant = 1;//读写天线
    public int optime = 1000;//读写超时(ms)
    public int checkant = 1;
    /**
     * One entry per antenna, four in all. SPconfig fills every slot with one value.
     */
    public int[] rpow = {3000, 3000, 3000, 3000};//读功率
    public int[] wpow = {3000, 3000, 3000, 3000};//写功率
    public int region = 0;//0 PRC
    public int[] frecys = new int[0];
    public int frelen, session, wmode, maxlen, target;//Gen2
    public int qv = -1;
    public int filenable, filbank = 1, filadr = 32, filisinver;//过滤
    public String fildata = "";
    public int emdenable, emdbank = 1, emdadr, emdbytec;//附加数据
    public int adataq, rhssi = 1, invw;
    /**
     * Starts empty, so no protocol is preset.
     */
    public List<String> invpro = new ArrayList<>();//协议：GEN2、6B、IPX64、IPX256
}
