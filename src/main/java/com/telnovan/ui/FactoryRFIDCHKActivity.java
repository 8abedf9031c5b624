/*
 * Drives a handheld UHF RFID reader to inventory tags and lists each new tag's EPC and TID,
 * decoding a number, a code and a date from EPCs of one fixed shape. Each resume powers up and
 * opens the reader on a background task, which then writes the saved reader settings into it. Each
 * pause closes the reader and powers it down. The scan button starts a round that the main-thread
 * Handler re-posts after every inventory, and stop removes it. New tags go into TagsMap and
 * epcData, and the adapter is refreshed from epcData after any round that counted tags.
 */
package com.telnovan.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.pda.R;
import com.telnovan.pda.ReaderParams;
import com.telnovan.pda.SPconfig;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.telnovan.view.HankookProgressDialog;
import com.lzy.okgo.OkGo;
import com.pow.api.cls.RfidPower;
import com.uhf.api.cls.Reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FactoryRFIDCHKActivity extends BaseActivity implements View.OnClickListener {
    private String LogTag = "工厂RFID出库";
    private Button fac_rfidchk_btn_scan;
    private Button fac_rfidchk_btn_stop;
    private Button fac_rfidchk_btn_clcs;
    private RecyclerView fac_rfidchk_rcylv;

    /**
     * Created as a field, so it is bound to the main thread that builds the activity. The
     * inventory runnable posted to it runs there, including its blocking reader calls.
     */
    private Handler handler = new Handler();
    public int refreshtime = 1000;
    private Thread runThread;
    boolean isrun;
    boolean autostop;
    /**
     * Mreader, Rpower, Rparams and spf are rebuilt by InitRFIDTask on every resume and stay null
     * until the first task has run.
     */
    public Reader Mreader;
    public RfidPower Rpower;
    /**
     * Number of antennas whose power ConnectHandleUI sets, indexing rpow and wpow. InitRFIDTask
     * always sets it to 1.
     */
    public int antportc;
    public String Address;
    /**
     * Set on the too-many-reset alert and on pause, and cleared at the start of each InitRFIDTask
     * run.
     */
    public boolean needreconnect;
    public ReaderParams Rparams;
    public SPconfig spf;
    /**
     * Keyed by the EPC hex string and kept in insertion order. It holds the first TAGINFO seen for
     * each tag, which later rounds update, so a tag already in it gets no new row.
     */
    Map<String, Reader.TAGINFO> TagsMap = new LinkedHashMap<String, Reader.TAGINFO>();

    /**
     * Device type handed to RfidPower, which decides the device path and power handling.
     */
    RfidPower.PDATYPE PT = RfidPower.PDATYPE.IDATA;

    //列表相关
    private List<String> epcData = new ArrayList<>();
    /**
     * The adapter keeps its own copy of epcData, so every change to epcData needs setDatas and
     * notifyDataSetChanged before it shows.
     */
    private RfidAdapter adapter;
    /**
     * Shown in InitRFIDTask.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_rfidchk);
        initView();
    }

    /**
     * The back icon returns RESULT_OK and finishes, the same as the hardware Back key in
     * onKeyDown.
     */
    private void initView() {
        setBottom();
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        if (bottom_tv_tittle != null) {
            bottom_tv_tittle.setText(R.string.rfidchk_bottom_tv_rfid);
        }
        ImageView bottom_iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (bottom_iv_back != null) {
            bottom_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }

        fac_rfidchk_btn_stop = (Button) findViewById(R.id.fac_rfidchk_btn_stop);
        fac_rfidchk_btn_clcs = (Button) findViewById(R.id.fac_rfidchk_btn_clcs);
        fac_rfidchk_btn_scan = (Button) findViewById(R.id.fac_rfidchk_btn_scan);
        fac_rfidchk_btn_scan.setOnClickListener(this);
        fac_rfidchk_btn_stop.setOnClickListener(this);
        fac_rfidchk_btn_clcs.setOnClickListener(this);
        // Stop starts disabled while scan and clear start enabled. onClick then switches the three
        // buttons between the scanning and idle states.
        fac_rfidchk_btn_stop.setEnabled(false);

        fac_rfidchk_rcylv = (RecyclerView) findViewById(R.id.fac_rfidchk_rcylv);
        fac_rfidchk_rcylv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new RfidAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        fac_rfidchk_rcylv.setLayoutManager(layoutManager);
        fac_rfidchk_rcylv.setAdapter(adapter);
        // Binds the still-empty list.
        adapter.setDatas(epcData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause: every return to the foreground powers up and reopens the reader from
        // scratch behind a progress dialog.
        new InitRFIDTask().execute("init");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fac_rfidchk_btn_scan:
                // A zero delay queues the first round at once. Each round re-posts itself after
                // Rparams.sleep, so scanning continues until stop removes the pending post.
                handler.postDelayed(runnable_MainActivity, 0);
                fac_rfidchk_btn_scan.setEnabled(false);
                fac_rfidchk_btn_stop.setEnabled(true);
                fac_rfidchk_btn_clcs.setEnabled(false);
                break;
            case R.id.fac_rfidchk_btn_stop:
                // This click handler and the rounds both run on the main thread, so no round is
                // part-way through here. Removing the pending post ends the loop.
                handler.removeCallbacks(runnable_MainActivity);
                // On this one device type the main thread sleeps 500 ms before the buttons change.
                // The loop likewise waits 10 ms per tag on the same type.
                if (Rpower.GetType() == RfidPower.PDATYPE.SCAN_ALPS_ANDROID_CUIUS2) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                autostop = false;
                fac_rfidchk_btn_scan.setEnabled(true);
                fac_rfidchk_btn_stop.setEnabled(false);
                fac_rfidchk_btn_clcs.setEnabled(true);
                break;
            case R.id.fac_rfidchk_btn_clcs:
                if (adapter != null) {
                    // Empties both the seen-tag map and the rows, so on the next scan every tag in
                    // range is treated as new, and its TID is read again.
                    TagsMap.clear();
                    epcData.clear();
                    adapter.setDatas(epcData);
                    adapter.notifyDataSetChanged();
                }
                fac_rfidchk_btn_scan.setEnabled(true);
                fac_rfidchk_btn_stop.setEnabled(false);
                fac_rfidchk_btn_clcs.setEnabled(false);
                break;
        }
    }

    /**
     * Renders each row string by cutting it at fixed character positions into the TID, EPC and
     * decoded EPC fields.
     */
    class RfidAdapter extends RecyclerView.Adapter<RfidAdapter.ChkViewHolder> {

        private List<String> mItems = new ArrayList<>();
        private LayoutInflater mInflater;

        public RfidAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        /**
         * Copies the given rows into mItems rather than keeping the list, so passing epcData and
         * later clearing epcData leaves the shown rows intact until the next call.
         */
        public void setDatas(List<String> tStockPkgEntities) {
            mItems.clear();
            mItems.addAll(tStockPkgEntities);
        }


        @Override
        public ChkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_facchk_rfid, parent, false);
            ChkViewHolder itemViewHolder = new ChkViewHolder(view);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ChkViewHolder holder, int position) {
            String number = mItems.get(position);
            holder.fac_rfidchk_tv_ckdh.setText("");
            holder.fac_rfidchk_tv_ggdm.setText("");
            holder.fac_rfidchk_tv_ckrq.setText("");
            // Rows of 48 or more chars are split as the EPC followed by the last 24 TID chars. A
            // 24-char EPC plus the 12-byte TID written as 24 hex chars gives exactly 48. Rows of
            // 24 to 46 chars fill only the EPC. Rows of exactly 47 chars, or under 24, fill
            // nothing.
            if(number.length()>47){
                holder.fac_rfidchk_tv_tid.setText(number.substring(number.length() - 24));
                holder.fac_rfidchk_tv_epc.setText(number.substring(0, number.length() - 24));
                // Decoding applies only when the first "B" in the row sits at index 23, the last
                // EPC char. Chars 0–9 fill ckdh and 10–16 fill ggdm. Chars 17–18, 19–20 and 21–22
                // become "20"+yy, mm and dd joined by dashes. A "B" anywhere before index 23 turns
                // decoding off.
                if (number.indexOf("B") == 23) {
                    holder.fac_rfidchk_tv_ckdh.setText(number.substring(0, 10));
                    holder.fac_rfidchk_tv_ggdm.setText(number.substring(10, 17));
                    holder.fac_rfidchk_tv_ckrq.setText("20" + number.substring(17, 19) + "-" + number.substring(19, 21) + "-" + number.substring(21, 23));
                }
            }else if(number.length()>23 && number.length()<47){
                holder.fac_rfidchk_tv_tid.setText("");
                holder.fac_rfidchk_tv_epc.setText(number.substring(0, 24));
                if (number.indexOf("B") == 23) {
                    holder.fac_rfidchk_tv_ckdh.setText(number.substring(0, 10));
                    holder.fac_rfidchk_tv_ggdm.setText(number.substring(10, 17));
                    holder.fac_rfidchk_tv_ckrq.setText("20" + number.substring(17, 19) + "-" + number.substring(19, 21) + "-" + number.substring(21, 23));
                }
            }

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ChkViewHolder extends RecyclerView.ViewHolder {

            TextView fac_rfidchk_tv_tid;
            TextView fac_rfidchk_tv_epc;
            TextView fac_rfidchk_tv_ckrq;
            TextView fac_rfidchk_tv_ggdm;
            TextView fac_rfidchk_tv_ckdh;

            public ChkViewHolder(View itemView) {
                super(itemView);
                fac_rfidchk_tv_tid = (TextView) itemView.findViewById(R.id.fac_rfidchk_tv_tid);
                fac_rfidchk_tv_epc = (TextView) itemView.findViewById(R.id.fac_rfidchk_tv_epc);
                fac_rfidchk_tv_ckrq = (TextView) itemView.findViewById(R.id.fac_rfidchk_tv_ckrq);
                fac_rfidchk_tv_ggdm = (TextView) itemView.findViewById(R.id.fac_rfidchk_tv_ggdm);
                fac_rfidchk_tv_ckdh = (TextView) itemView.findViewById(R.id.fac_rfidchk_tv_ckdh);
            }
        }
    }


    /**
     * One inventory round. It runs a raw inventory over Rparams.uants for Rparams.readtime and
     * then fetches each counted tag with GetNextTag. A tag missing from TagsMap has its TID read
     * and a row added to epcData, while a known tag only updates the stored TAGINFO. The adapter
     * is refreshed if any tag was counted, and the round then re-posts itself.
     */
    private Runnable runnable_MainActivity = new Runnable() {
        @Override
        public void run() {
            String[] epcrev = null;
            // The lock is the runnable instance, so it only orders rounds against each other.
            // Clear in onClick touches the same lists without it.
            synchronized (this) {
                StringBuilder epcsb;
                // One-element out-parameter that the reader fills with the number of tags this
                // inventory found.
                int[] tagcnt = new int[1];
                long tim = System.currentTimeMillis();
                Reader.READER_ERR er = Mreader.TagInventory_Raw(
                        Rparams.uants,
                        Rparams.uants.length,
                        (short) Rparams.readtime,
                        tagcnt);
                // On a failed inventory the pending post is removed and autostop is set. Only the
                // too-many-reset alert really ends the loop and flags a reconnect. Any other error
                // re-posts the round after Rparams.sleep, so scanning retries. Either way the list
                // is not refreshed.
                if (er != Reader.READER_ERR.MT_OK_ERR) {
                    if (er != Reader.READER_ERR.MT_OK_ERR) {
                        handler.removeCallbacks(runnable_MainActivity);
                        autostop = true;
                    }
                    if (er == Reader.READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET) {
                        needreconnect = true;
                        autostop = true;
                    } else {
                        handler.postDelayed(this, Rparams.sleep);
                    }
                    return;
                }
                // With zero tags, epcrev stays null, so the list is not refreshed, but the round
                // is still re-posted below.
                if (tagcnt[0] > 0) {
                    epcrev = new String[tagcnt[0]];
                    for (int ti = 0; ti < tagcnt[0]; ti++) {
                        Reader.TAGINFO tfs = Mreader.new TAGINFO();
                        // On this device type each fetch waits 10 ms first, so a round with 5 tags
                        // holds the main thread for at least 50 ms more.
                        if (Rpower.GetType() == RfidPower.PDATYPE.SCAN_ALPS_ANDROID_CUIUS2) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        er = Mreader.GetNextTag(tfs);
                        // The alert flags a reconnect here, but the round still re-posts itself at
                        // the end.
                        if (er == Reader.READER_ERR.MT_HARDWARE_ALERT_ERR_BY_TOO_MANY_RESET) {
                            needreconnect = true;
                            autostop = true;
                        }
                        // A failed fetch ends this round's tag loop. Rows already added stay, and
                        // the remaining epcrev slots stay null.
                        if (er != Reader.READER_ERR.MT_OK_ERR) {
                            break;
                        } else {
                            epcrev[ti] = Reader.bytes_Hexstr(tfs.EpcId);
                            if (TagsMap.containsKey(epcrev[ti])) {
                                Reader.TAGINFO nowtf = TagsMap.get(epcrev[ti]);
                                String curr_epcrev = epcrev[ti];
                                if (curr_epcrev.length() < 24) {
                                    // "%-24s" pads with trailing spaces to 24 chars, so a 16-char
                                    // EPC gets 8 spaces. Longer strings are left whole, never cut.
                                    curr_epcrev = String.format("%-" + 24 + "s", curr_epcrev);
                                }
                                for (int i = 0; i < epcData.size(); i++) {
                                    String old_epcrev = epcData.get(i);
                                    if (old_epcrev.startsWith(curr_epcrev)) {
                                        // ReadCnt adds up across rounds, while RSSI and Frequency
                                        // keep only the latest reading.
                                        nowtf.ReadCnt += tfs.ReadCnt;
                                        nowtf.RSSI = tfs.RSSI;
                                        nowtf.Frequency = tfs.Frequency;
                                        break;
                                    }
                                }

                            } else {
                                // This first TAGINFO becomes the object later rounds update for
                                // this EPC.
                                TagsMap.put(epcrev[ti], tfs);
                                String tagdisplay = Reader.bytes_Hexstr(tfs.EpcId);
                                if (tagdisplay.length() < 24) {
                                    tagdisplay = String.format("%-" + 24 + "s", tagdisplay);
                                }
                                epcsb = new StringBuilder(tagdisplay);
                                // The 12 bytes match the six 16-bit Gen2 words requested from
                                // address 0 below.
                                byte btarr[] = new byte[12];
                                Reader.READER_ERR terr;
                                // bank 2 is the TID bank
                                terr = Mreader.GetTagData(
                                        Rparams.opant,
                                        (char) 2,
                                        0,
                                        6,
                                        btarr,
                                        null,
                                        (short) Rparams.optime
                                );
                                // On success the 12 bytes become 24 hex chars appended after the
                                // padded EPC. For a 24-char EPC the row is 48 chars, the length
                                // the adapter splits at index 24.
                                if (terr == Reader.READER_ERR.MT_OK_ERR) {
                                    char cdata[] = new char[2 * btarr.length];
                                    Mreader.Hex2Str(btarr, 12, cdata);
                                    String tid = String.valueOf(cdata);
                                    epcsb.append(tid);
                                    tagdisplay = epcsb.toString();
                                }
                                // If the first read failed, the same read is tried once more. A
                                // new tag's row is added only once its TID is appended; otherwise
                                // the tag leaves TagsMap so a later round tries again.
                                if (terr != Reader.READER_ERR.MT_OK_ERR) {
                                    terr = Mreader.GetTagData(
                                            Rparams.opant,
                                            (char) 2,
                                            0,
                                            6,
                                            btarr,
                                            null,
                                            (short) Rparams.optime
                                    );
                                    if (terr == Reader.READER_ERR.MT_OK_ERR) {
                                        char cdata[] = new char[2 * btarr.length];
                                        Mreader.Hex2Str(btarr, 12, cdata);
                                        String tid = String.valueOf(cdata);
                                        epcsb.append(tid);
                                        tagdisplay = epcsb.toString();
                                    }
                                }
                                if (terr == Reader.READER_ERR.MT_OK_ERR) {
                                    epcData.add(tagdisplay);
                                } else {
                                    TagsMap.remove(epcrev[ti]);
                                }
                            }
                        }
                    }
                    tim = System.currentTimeMillis() - tim;
                } else {
                    tim = System.currentTimeMillis() - tim;
                }
            }//endsync
            // epcrev is set whenever the inventory counted at least one tag, even if every fetch
            // failed, so the list is refreshed in that case too.
            if (epcrev != null) {
                adapter.setDatas(epcData);
                adapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, Rparams.sleep);
        }
    };

    /**
     * Loads the saved reader settings through spf and writes each into the opened reader with
     * ParamSet, replacing the Rparams InitRFIDTask created. It runs on the task's background
     * thread, and only after InitReader_Notype succeeds. An exception is logged under MYINFO, and
     * every setting after the failing one is skipped.
     */
    private void ConnectHandleUI() {
        try {
            Rparams = spf.ReadReaderParams();
            // An empty protocol list defaults to GEN2, added to the in-memory Rparams only.
            if (Rparams.invpro.size() < 1) {
                Rparams.invpro.add("GEN2");
            }
            List<Reader.SL_TagProtocol> tpsltmp = new ArrayList<Reader.SL_TagProtocol>();
            // Unrecognised names are skipped, so potlcnt counts only known protocols. For example,
            // ["GEN2","6B","X"] gives 2.
            for (int i = 0; i < Rparams.invpro.size(); i++) {
                if (Rparams.invpro.get(i).equals("GEN2")) {
                    tpsltmp.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2);
                } else if (Rparams.invpro.get(i).equals("6B")) {
                    tpsltmp.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_ISO180006B);
                } else if (Rparams.invpro.get(i).equals("IPX64")) {
                    tpsltmp.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX64);
                } else if (Rparams.invpro.get(i).equals("IPX256")) {
                    tpsltmp.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX256);
                }
            }

            Reader.Inv_Potls_ST utmp = Mreader.new Inv_Potls_ST();
            utmp.potlcnt = tpsltmp.size();
            utmp.potls = new Reader.Inv_Potl[utmp.potlcnt];
            Reader.SL_TagProtocol[] tpa = tpsltmp.toArray(new Reader.SL_TagProtocol[utmp.potlcnt]);
            for (int i = 0; i < utmp.potlcnt; i++) {
                Reader.Inv_Potl tmp = Mreader.new Inv_Potl();
                // Every protocol gets the same weight of 30.
                tmp.weight = 30;
                tmp.potl = tpa[i];
                utmp.potls[i] = tmp;
            }
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, utmp);

            // Single-value parameters are passed as one-element int arrays, as in the GEN2
            // settings below.
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, new int[]{
                    Rparams.checkant,
            });

            Reader.AntPowerConf rfpwr = Mreader.new AntPowerConf();

            // With antportc at 1, only antenna 1 is set, from rpow[0] and wpow[0]. Antenna ids
            // start at 1 while array indexes start at 0.
            rfpwr.antcnt = antportc;
            for (int i = 0; i < rfpwr.antcnt; i++) {
                Reader.AntPower atmp = Mreader.new AntPower();
                atmp.antid = i + 1;
                atmp.readPower = (short) Rparams.rpow[i];
                atmp.writePower = (short) Rparams.wpow[i];
                rfpwr.Powers[i] = atmp;
            }
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, rfpwr);

            // 0, 1, 3 and 4 select PRC, NA, KR and EU. A value of 2, or any other value, leaves
            // RG_NONE, and then the reader's region is not written at all.
            Reader.Region_Conf curregion = Reader.Region_Conf.RG_NONE;
            switch (Rparams.region) {
                case 0:
                    curregion = Reader.Region_Conf.RG_PRC;
                    break;
                case 1:
                    curregion = Reader.Region_Conf.RG_NA;
                    break;
                case 2:
                    curregion = Reader.Region_Conf.RG_NONE;
                    break;
                case 3:
                    curregion = Reader.Region_Conf.RG_KR;
                    break;
                case 4:
                    curregion = Reader.Region_Conf.RG_EU;
                    break;
            }

            if (curregion != Reader.Region_Conf.RG_NONE) {
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, curregion);
            }

            // A hop table is written only when frelen is positive, passing the first frelen
            // entries of frecys as the table.
            if (Rparams.frelen > 0) {
                Reader.HoptableData_ST hst = Mreader.new HoptableData_ST();
                hst.lenhtb = Rparams.frelen;
                hst.htb = Rparams.frecys;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hst);
            }

            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, new int[]{
                    Rparams.session,
            });
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q, new int[]{
                    Rparams.qv,
            });
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, new int[]{
                    Rparams.wmode,
            });
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, new int[]{
                    Rparams.maxlen,
            });
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, new int[]{
                    Rparams.target,
            });

            // fildata is a hex string turned into bytes, so the byte count is half its length,
            // rounded down. flen is in bits: "E280" gives 2 bytes and a flen of 16.
            if (Rparams.filenable == 1) {
                Reader.TagFilter_ST filter = Mreader.new TagFilter_ST();
                filter.bank = Rparams.filbank;
                filter.fdata = new byte[Rparams.fildata.length() / 2];
                Mreader.Str2Hex(Rparams.fildata, Rparams.fildata.length(), filter.fdata);
                filter.flen = filter.fdata.length * 8;
                filter.startaddr = Rparams.filadr;
                filter.isInvert = Rparams.filisinver;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, filter);
            }
            // Embedded data from the configured bank, start address and byte count is set with no
            // access password.
            if (Rparams.emdenable == 1) {
                Reader.EmbededData_ST emtmp = Mreader.new EmbededData_ST();
                emtmp.accesspwd = null;
                emtmp.bank = Rparams.emdbank;
                emtmp.startaddr = Rparams.emdadr;
                emtmp.bytecnt = Rparams.emdbytec;
                emtmp.accesspwd = null;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, emtmp);
            }

            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, new int[]{
                    Rparams.adataq,
            });
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, new int[]{
                    Rparams.rhssi,
            });
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, new int[]{
                    Rparams.invw,
            });

            Reader.HardwareDetails obj = Mreader.new HardwareDetails();
            Mreader.GetHardwareDetails(obj);
        } catch (Exception e) {
            Log.d("MYINFO", e.getMessage() + e.toString() + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Runs every time the activity leaves the foreground. onResume then rebuilds the reader and
     * power objects through InitRFIDTask.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable_MainActivity);
        if (Mreader != null) {
            Mreader.CloseReader();
        }
        if (Rpower != null) {
            Rpower.PowerDown();
            needreconnect = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key code 96 and Back go through normal dispatch. Every other key is consumed here
        // and never reaches a view or onKeyDown.
        if (event.getKeyCode() == 96 || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hides the soft keyboard of the focused view and returns RESULT_OK before finishing, and
        // the event is still handed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyBoardUtil.closeKeybord(getCurrentFocus());
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkGo requests tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Shows a dialog, then powers up and opens the reader off the main thread. It applies settings
     * if the open works and reports each step with a toast.
     */
    private class InitRFIDTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new HankookProgressDialog(FactoryRFIDCHKActivity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String[] strings) {
            // Fresh objects on each run replace those from an earlier resume. spf is where
            // ConnectHandleUI reads the saved settings from.
            Mreader = new Reader();
            Rpower = new RfidPower(PT);
            Rparams = new ReaderParams();
            spf = new SPconfig(FactoryRFIDCHKActivity.this);
            needreconnect = false;
            Reader.READER_ERR er;
            // The device path comes from RfidPower for the PDA type. It is used to open the reader
            // and is kept in Address.
            String runpath = Rpower.GetDevPath();

            if (Rpower.PowerUp()) {
                // Toasts are handed to Tools.runOnUIThread because this method runs on a
                // background thread.
                Tools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplication.appContext, "上电成功！！", Toast.LENGTH_SHORT).show();

                    }
                });
                er = Mreader.InitReader_Notype(runpath, 1);
                // antportc and Address are set whether or not opening succeeded.
                antportc = 1;
                Address = runpath;
                if (er != Reader.READER_ERR.MT_OK_ERR) {
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseApplication.appContext, "连接失败！！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Settings are applied only after a successful open, still on this background
                    // thread, and before the success toast is posted.
                    ConnectHandleUI();
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(BaseApplication.appContext, "连接成功！！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                Tools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplication.appContext, "上电失败！！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The result is not read. onPostExecute only closes the dialog.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread and closes the dialog whatever the power-up or open outcome
            // was.
            pd.dismiss();
            if (fac_rfidchk_btn_stop.isEnabled()) {
                handler.postDelayed(runnable_MainActivity, 0);
            }
        }
    }
}
