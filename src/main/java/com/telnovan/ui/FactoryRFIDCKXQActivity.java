/*
 * Runs an outbound scan screen on a handheld RFID reader: each scanned barcode triggers a tag
 * read, a tag write, a server submission and a second tag write that records the outcome. On
 * resume, the RFID module is powered and configured off the UI thread; on pause, it is closed and
 * powered down, so every resume repeats that setup. A TextWatcher on the scan field filters
 * scanner input and hands fresh, valid codes to saoma, which starts RFIDTask. RFIDTask reads the
 * TID into rfidTid, writes composed content whose text is stored in rfidEpc, then calls
 * submitBarcode with both. dealSubmitResult updates the counters in the TextViews and in ckxqBean,
 * then picks the letter that ends the final tag write.
 */
package com.telnovan.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.base.BaseActivity;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.pda.ReaderParams;
import com.telnovan.pda.SPconfig;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.telnovan.view.HankookProgressDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.pow.api.cls.RfidPower;
import com.uhf.api.cls.Reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 工厂RFID出库
 */
public class FactoryRFIDCKXQActivity extends BaseActivity {
    private EditText fac_rfidckxq_et_smtm;//扫码条码Edittext
    private TextWatcher textWatcher;
    /**
     * After onCreate, ckBean and ckxqBean refer to the same Parcelable object, so setters called
     * through ckxqBean also change what ckBean returns.
     */
    private FactoryCKBean ckBean;//上一页传入的出库单数据
    private TextView fac_rfidckxq_tv_tm;//扫码条码值Textview
    private TextView fac_rfidckxq_tv_xq;//当前需求数量
    private TextView fac_rfidckxq_tv_sj;//当前实际总数量
    private TextView fac_rfidckxq_tv_cg;//当前出库总数量
    private TextView fac_rfidckxq_tv_cf;//当前重复总数量
    private TextView fac_rfidckxq_tv_th;//当前退货总数量 错误无情报
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;
    private FactoryCKBean ckxqBean;
    /**
     * Non-empty while a scan is held. The watcher resets it to "" when the field empties, which is
     * how the next text is recognised as a new scan.
     */
    private String barcode = "";//单次扫描流程将扫描数据暂存
    /**
     * Set by saoma just before RFIDTask starts, and read again in submitBarcode's error path for
     * the "D" rewrite.
     */
    private String mBarcode = "";//单次扫描流程条码赋值用于立即辨别传送给网络的条码是否是此次扫描信息
    /**
     * Always holds exactly one entry: the last string accepted as a new scan, or the seed after a
     * failed scan. A new scan equal to it is rejected as a repeat.
     */
    private List<String> judgebarList = new ArrayList<>();

    /**
     * Set by onTextChanged: 0 other, 1 more text while a scan is held, 2 field emptied while a
     * scan is held, 3 new scan, 4 repeat of the previous scan. afterTextChanged acts only on 3.
     */
    private int tmflag=0;//判断首次多次扫码的值
    private String LogTag = "工厂RFID出库";
    /**
     * Shared by both AsyncTasks. Each onPreExecute replaces it, and each onPostExecute dismisses
     * whatever dialog the field holds at that moment.
     */
    ProgressDialog pd;
    /**
     * Hex text of the last successful tag read. It is set inside readRfidData's worker and sent to
     * the server as rfidcd.
     */
    private String rfidTid = "";//RFID芯片编码
    /**
     * Set to the composed content at the start of every writeRfidData call, before the write is
     * tried. Later rewrites after the server reply replace it too.
     */
    private String rfidEpc = "";

    /**
     * Per-antenna read and write power values that ConnectHandleUI copies into the reader for
     * antennas 1 to antportc. There are four slots, so antportc above 4 would index past the end.
     */
    int[] rp = new int[4];
    int[] wp = new int[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_rfidckxq);
        //接收上一个activity数据
        ckxqBean = ckBean = getIntent().getParcelableExtra("ckd");

        // initView throws when the intent carried no "ckd" extra, so the bean must be assigned
        // before this call.
        initView();

        // Filled here, before onResume starts InitRFIDTask, because ConnectHandleUI reads these
        // arrays during that task.
        rp[0] = 3000;
        rp[1] = 3000;
        rp[2] = 3000;
        rp[3] = 3000;
        wp[0] = 3000;
        wp[1] = 3000;
        wp[2] = 3000;
        wp[3] = 3000;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing passes through the watcher. With no scan held and empty text, it lands in the
        // reset branch, which sets tmflag to 0 and refocuses the field.
        fac_rfidckxq_et_smtm.setText("");
        fac_rfidckxq_et_smtm.setFocusable(true);
        fac_rfidckxq_et_smtm.requestFocus();

        //扫码提示音及振动
        try {
            // The player and vibrator are rebuilt on every resume because onPause may release the
            // player. The prepared player supplies the beep for repeats and for showMsg 2 to 4.
            mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd("1262.mp3");
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            // An IOException is only printed; setup continues and the reader task still starts.
            e.printStackTrace();
        }

        // Runs on every resume because onPause closes the reader and cuts its power.
        new InitRFIDTask().execute("init");
    }


    private void initView() {
        setBottom();
        bottom_tv_tittle = findViewById(R.id.bottom_tv_tittle);
        if (bottom_tv_tittle != null) {
            bottom_tv_tittle.setText(R.string.rfidck_bottom_tv_rfid);
        }
        ImageView back = findViewById(R.id.bottom_iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The on-screen back icon returns RESULT_OK to the caller, the same result the
                    // hardware back path in onKeyDown sets.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        fac_rfidckxq_tv_tm = findViewById(R.id.fac_rfidckxq_tv_tm);
        fac_rfidckxq_et_smtm = findViewById(R.id.fac_rfidckxq_et_smtm);


        TextView fac_rfidckxq_tv_ckdh = findViewById(R.id.fac_rfidckxq_tv_ckdh);
        TextView fac_rfidckxq_tv_ggdm = findViewById(R.id.fac_rfidckxq_tv_ggdm);
        TextView fac_rfidckxq_tv_ggms = findViewById(R.id.fac_rfidckxq_tv_ggms);
        TextView fac_rfidckxq_tv_ckdx = findViewById(R.id.fac_rfidckxq_tv_ckdx);
        fac_rfidckxq_tv_xq = findViewById(R.id.fac_rfidckxq_tv_xq);
        fac_rfidckxq_tv_sj = findViewById(R.id.fac_rfidckxq_tv_sj);
        fac_rfidckxq_tv_cg = findViewById(R.id.fac_rfidckxq_tv_cg);
        fac_rfidckxq_tv_cf = findViewById(R.id.fac_rfidckxq_tv_cf);
        fac_rfidckxq_tv_th = findViewById(R.id.fac_rfidckxq_tv_th);

        // A missing bean stops the screen here, so the rest of the class relies on ckBean being
        // non-null.
        if (ckBean == null) {
            throw new NullPointerException("跳转参数为空");
        } else {
            fac_rfidckxq_tv_ckdh.setText(ckBean.getCkdcode());
            fac_rfidckxq_tv_ggdm.setText(ckBean.getGgcode());
            fac_rfidckxq_tv_ggms.setText(ckBean.getGgms());
            fac_rfidckxq_tv_ckdx.setText(ckBean.getKunnrName());
            // Each count is shown and also written back through ckxqBean, with "0" passed to
            // Tools.defaultString as the fallback. The counter TextViews must hold integer text,
            // because dealSubmitResult increments them with Integer.parseInt.
            fac_rfidckxq_tv_xq.setText(Tools.defaultString(ckBean.getXqsl(), "0"));
            ckxqBean.setXqsl(Tools.defaultString(ckBean.getXqsl(), "0"));
            fac_rfidckxq_tv_sj.setText(Tools.defaultString(ckBean.getSjsl(), "0"));
            ckxqBean.setSjsl(Tools.defaultString(ckBean.getSjsl(), "0"));
            fac_rfidckxq_tv_cg.setText(Tools.defaultString(ckBean.getCgsl(), "0"));
            ckxqBean.setCgsl(Tools.defaultString(ckBean.getCgsl(), "0"));
            fac_rfidckxq_tv_cf.setText(Tools.defaultString(ckBean.getCfsl(), "0"));
            ckxqBean.setCfsl(Tools.defaultString(ckBean.getCfsl(), "0"));
            // Wqbsl is normalised on the bean but has no TextView of its own; fac_rfidckxq_tv_th
            // shows Thsl.
            ckxqBean.setWqbsl(Tools.defaultString(ckBean.getWqbsl(), "0"));
            fac_rfidckxq_tv_th.setText(Tools.defaultString(ckBean.getThsl(), "0"));
            ckxqBean.setThsl(Tools.defaultString(ckBean.getThsl(), "0"));
        }

        // Seeds the one-slot history, so judgebarList.get(0) never fails and the first all-digit
        // scan can never equal it.
        judgebarList.add("_");

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hides the soft keyboard on every change to the scan field.
                KeyBoardUtil.closeKeybord(fac_rfidckxq_et_smtm);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips CR, LF and tab, so a scanner's terminators count toward neither the
                // emptiness checks nor the repeat comparison.
                String currstr = s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim();
                // A scan is already held and text is still present: only the flag changes and
                // barcode keeps its value.
                if (barcode.length() > 0 && currstr.length() > 0) {
                    tmflag = 1;
                }else if (barcode.length() > 0 && currstr.length() == 0) {
                    //按下退格键
                    tmflag = 2;
                    // Reached when the field empties while a scan is held, including the clear
                    // that afterTextChanged does after handling a scan. Resetting barcode here
                    // makes the next text count as a new scan.
                    barcode = "";
                }else if (barcode.length() == 0 && currstr.length() > 0) {
                    // Compares the whole cleaned text with the previous scan. Example: "123"
                    // accepted and cleared, then "123" scanned again, gives flag 4, beep,
                    // vibration and clear. A following "456" differs, so it gets flag 3 and
                    // replaces the history.
                    if (currstr.equals(judgebarList.get(0))) {
                        //重复条码值
                        tmflag = 4;
                        barcode = "";
                        mediaPlayer.start();
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        Toast.makeText(FactoryRFIDCKXQActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + currstr + ",出库单号：" + ckBean.getCkdcode() + ",规格代码：" + ckBean.getGgcode() + "---和上条条码重复，不做处理!");
                        // Clearing re-enters onTextChanged with empty text and empty barcode,
                        // which sets tmflag to 0, so the afterTextChanged calls that follow do
                        // nothing.
                        fac_rfidckxq_et_smtm.getText().clear();
                    } else {
                        //首次扫码 或者 处理之前不重复条码值
                        tmflag = 3;
                        barcode = currstr;
                        // The history is updated before validation. A string that then fails the
                        // length or digit check still becomes the value that the next scan is
                        // compared with.
                        judgebarList.clear();
                        judgebarList.add(currstr);
                    }
                }else {
                    //其他扫码默认处理
                    tmflag = 0;
                    // Also reached when both barcode and text are empty, as after the clear that
                    // follows a repeat.
                    barcode = "";
                    fac_rfidckxq_et_smtm.setFocusable(true);
                    fac_rfidckxq_et_smtm.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String etstr = s.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();
                // Only a fresh scan is processed; continued or cleared text is ignored here.
                if (tmflag==3) {
                    // Accepts only all-digit strings of exactly BARCODE_LENGTH characters.
                    // Anything else gets a toast and is discarded.
                    if (etstr.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(etstr)) {
                        fac_rfidckxq_tv_tm.setText(etstr);
                        saoma(s);
                    } else {
                        Toast.makeText(FactoryRFIDCKXQActivity.this, R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + etstr + ",出库单号：" + ckBean.getCkdcode() + ",规格代码：" + ckBean.getGgcode() + "---条码错误!");
                    }
                    // This clear runs whether or not the scan was valid. It triggers flag 2 in the
                    // nested onTextChanged, which resets barcode for the next scan.
                    fac_rfidckxq_et_smtm.getText().clear();
                    fac_rfidckxq_et_smtm.setFocusable(true);
                    fac_rfidckxq_et_smtm.requestFocus();
                }
            }
        };

        // Registered once here and removed in onDestroy.
        fac_rfidckxq_et_smtm.addTextChangedListener(textWatcher);

    }

    //条码扫描
    private void saoma(Editable editable) {
        // Re-reads the Editable, which still holds the checked text because saoma runs before
        // afterTextChanged clears the field.
        String barcode = editable.toString().replaceAll("\n", "").replaceAll("\r", "").trim();

        //有网 直接提交 无网 提示
        if (!Tools.isOnline()){
            // An offline scan is dropped after the toast and nothing is queued. The history is
            // reset, so the same code can be scanned again once the network is back.
            Toast.makeText(FactoryRFIDCKXQActivity.this,"请检查网络连接！！",Toast.LENGTH_SHORT).show();
            judgebarList.set(0, "_");
            return;
        }

        //规格代码为7位时进行RFID读写
        if (ckBean.getGgcode().length() == 7) {
            // Only specification codes of exactly seven characters reach the RFID and submit path;
            // any other length returns silently. The arguments are the barcode, the code and "A",
            // the letter for the first write.
            mBarcode = barcode;
            new RFIDTask().execute(barcode, ckBean.getGgcode(), "A", barcode);
        }

    }

    //读RFID数据
    private boolean readRfidData(final char bank, final int addr, final int blocks) {
        // Key 1 holds the value returned, false by default. Key 2 separates "no tag" from other
        // errors inside the callable.
        final SparseBooleanArray sba_rfidresult = new SparseBooleanArray();
        sba_rfidresult.put(1, false);//设置默认返回布尔类型结果为false 为后续结果数据分析赋值

        final char mem = bank;
        final int sa = addr;
        // Gen2 memory is addressed in 16-bit words, so the byte buffer is twice the block count.
        // RFIDTask asks for 6 blocks, which gives 12 bytes and a 24-character hex string.
        final int btl = blocks * 2;

        try {
            final byte rdata[] = new byte[btl];
            // A one-element array, so the anonymous callable can store the status that the toasts
            // read afterwards.
            final Reader.READER_ERR[] readerErr = new Reader.READER_ERR[1];

            Callable<String> rfidcallable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    do {
                        // The call repeats until the reader reports MT_OK_ERR or the worker is
                        // interrupted. The 15-second get below cancels it when it expires.
                        readerErr[0] = Mreader.GetTagData(Rparams.opant, mem, sa, blocks, rdata, null, (short) Rparams.optime);
                    } while (readerErr[0] != Reader.READER_ERR.MT_OK_ERR && !Thread.currentThread().isInterrupted());

                    if (readerErr[0] == Reader.READER_ERR.MT_OK_ERR) {
                        String epcRFIDStr;
                        char s[] = new char[btl * 2];

                        // Hex2Str writes two characters per byte into s, which is sized btl * 2.
                        Mreader.Hex2Str(rdata, rdata.length, s);
                        epcRFIDStr = String.valueOf(s);

                        // Kept in the shared field as well as returned, because RFIDTask later
                        // passes rfidTid to submitBarcode.
                        rfidTid = epcRFIDStr;

                        sba_rfidresult.put(1, true);
                        return rfidTid;
                    } else if (readerErr[0] == Reader.READER_ERR.MT_CMD_NO_TAG_ERR) {
                        sba_rfidresult.put(1, false);
                        sba_rfidresult.put(2, true);
                        return "0";
                    } else {
                        sba_rfidresult.put(1, false);
                        sba_rfidresult.put(2, false);
                        return "1";
                    }
                }

            };

            final Future<String> rfidfuture = exec.submit(rfidcallable);
            try {
                // Runs on the one-thread exec, so reads and writes never overlap, and the calling
                // thread blocks for up to 15 seconds. The string doubles as a code: "1" error, "0"
                // no tag, anything else the TID hex.
                String reb = rfidfuture.get(15000, TimeUnit.MILLISECONDS);
                if (TextUtils.equals(reb, "1")) {
                    HankookLog.info(LogTag, "读RFID：读取失败:" + readerErr[0].toString());
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,"读取失败:" + readerErr[0].toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if (TextUtils.equals(reb, "0")){
                    HankookLog.info(LogTag, "读RFID：没有检测到标签==" + reb);
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,"没有检测到标签",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    HankookLog.info(LogTag, "读RFID：读取成功==" + reb);
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,reb,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (TimeoutException | InterruptedException | ExecutionException e) {
                // A timeout, an interruption or an exception thrown by the worker all return
                // false. A timeout gets its own toast.
                rfidfuture.cancel(true);
                sba_rfidresult.put(1, false);
                if (e instanceof TimeoutException) {
                    HankookLog.info(LogTag, "读RFID：读取超时！！");
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,"读取超时！！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    HankookLog.info(LogTag, "读RFID：读取错误！！");
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this, "读取错误！！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        } catch (Exception e) {
            // A failure while setting up, outside the worker, also returns false.
            e.printStackTrace();
            return false;
        }

        return sba_rfidresult.get(1);
    }

    /**
     * A single worker thread, shared by readRfidData and writeRfidData, so tag operations run one
     * at a time in the order they are submitted.
     */
    ExecutorService exec = Executors.newFixedThreadPool(1);
    //写RFID
    private boolean writeRfidData(String rfidBarcode, String rfidGgCode, String rfidmblnr) {
        final SparseBooleanArray sba_rfidresult = new SparseBooleanArray();
        sba_rfidresult.put(1, false);//设置默认返回布尔类型结果为false 为后续结果数据分析赋值

        //获取复合的epc值
        try {
            // Content is barcode + ggcode + Tools.getCurrentTime06() + the upper-cased letter. The
            // letter marks the stage: "A" before submitting, "B" or "C" after a reply with data
            // depending on showMsg, "D" on request error, and "E" on failed status, empty data or
            // a parse error.
            String content = rfidBarcode + rfidGgCode + Tools.getCurrentTime06() + rfidmblnr.toUpperCase();
            rfidEpc = content;

            // One byte for every two characters, which Str2Hex fills from the string. For example,
            // 24 characters give 12 bytes.
            final byte[] data = new byte[content.length() / 2];
            final String finalRfidEpc = content;
            final byte[] finaldata = data;
            Mreader.Str2Hex(content, content.length(), data);

            final Reader.READER_ERR[] readerErr = new Reader.READER_ERR[1];

            Callable<String> rfidcallable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    do {
                        // Writes the bytes into bank 1 starting at word 2, repeating until the
                        // reader reports MT_OK_ERR or the worker is interrupted. The caller waits
                        // at most 16 seconds below.
                        readerErr[0] = Mreader.WriteTagData(Rparams.opant, (char)0x01, 2, finaldata, finaldata.length, null, (short) Rparams.optime);
                    } while (readerErr[0] != Reader.READER_ERR.MT_OK_ERR && !Thread.currentThread().isInterrupted());

                    if (readerErr[0] == Reader.READER_ERR.MT_OK_ERR) {
                        sba_rfidresult.put(1, true);
                        return finalRfidEpc;
                    } else if (readerErr[0] == Reader.READER_ERR.MT_CMD_NO_TAG_ERR) {
                        sba_rfidresult.put(1, false);
                        sba_rfidresult.put(2, true);
                        return "0";
                    }else {
                        sba_rfidresult.put(1, false);
                        sba_rfidresult.put(2, false);
                        return "1";
                    }
                }
            };

            final Future<String> rfidfuture = exec.submit(rfidcallable);
            try {
                // Same one-thread executor as the read, so this queues behind any read or write
                // still running.
                String reb = rfidfuture.get(16000, TimeUnit.MILLISECONDS);
                if (TextUtils.equals(reb, "1")) {
                    HankookLog.info(LogTag, "写RFID：条码=" + rfidBarcode + "; mblnr=" + rfidGgCode + "---写入失败");
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,"写入失败:" + readerErr[0].toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if (TextUtils.equals(reb, "0")){
                    HankookLog.info(LogTag, "写RFID：条码=" + rfidBarcode + "; mblnr=" + rfidGgCode + "---没有检测到标签");
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,"没有检测到标签",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    HankookLog.info(LogTag, "写RFID：条码=" + rfidBarcode + "; mblnr=" + rfidGgCode + "---写入数据成功！！==" + reb);
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,reb,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (TimeoutException | InterruptedException | ExecutionException e) {
                // As in readRfidData, a timeout, an interruption or a worker exception returns
                // false, with a separate toast for a timeout.
                rfidfuture.cancel(true);
                sba_rfidresult.put(1, false);
                if (e instanceof TimeoutException) {
                    HankookLog.info(LogTag, "写RFID：条码=" + rfidBarcode + "; mblnr=" + rfidGgCode + "---写入超时！！");

                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,"写入超时！！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    HankookLog.info(LogTag, "写RFID：条码=" + rfidBarcode + "; mblnr=" + rfidGgCode + "---RFID错误!");
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this,"RFID错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // True only when the callable stored true under key 1 before the timeout.
        return sba_rfidresult.get(1);
    }

    //后台写RFID
    private void writeRfidDataAsync(final String rfidBarcode, final String rfidGgCode, final String rfidmblnr) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                writeRfidData(rfidBarcode, rfidGgCode, rfidmblnr);
            }
        });
    }

    //上传条码及RFID数据
    private void submitBarcode(String submitBarcode, String submitTid, String submitEpc) {
        // rfidcd gets the TID hex and rfiddata the content text from the RFID step. The other
        // fields identify the device, the departure, the order and the destination.
        HttpParams params = new HttpParams();
        params.put("type", "109");//数据类型
        params.put("dcode", Constants.DEVICEID);//设备编号
        params.put("mac", Constants.MAC);//设备mac地址
        params.put("depart_type", Constants.DEPART_TYPE);
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("barcode", submitBarcode);//条码数值
        params.put("ckdcode", ckBean.getCkdcode());//出库单号
        params.put("ggcode", ckBean.getGgcode());//规格代码
        params.put("tar_code", ckBean.getKunnr());//目的地代码
        params.put("inputtype", "0");
        params.put("rfidcd", submitTid);//芯片编码
        params.put("rfiddata", submitEpc);//存储信息

        // Tagged with the activity, so cancelTag in onDestroy drops a request still in flight.
        OkGo.get(URL.URL_FACTORY_RFIDCKL)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        HankookLog.info(LogTag, "正常扫描出库--" + submitBarcode);
                        // A non-empty body goes to dealSubmitResult. An empty body only toasts and
                        // logs, and does no tag rewrite.
                        if (!TextUtils.isEmpty(body)) {
                            dealSubmitResult(body, submitBarcode);
                        } else {
                            Toast.makeText(FactoryRFIDCKXQActivity.this, "服务器异常, 返回空数据！！", Toast.LENGTH_SHORT).show();
                            HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---服务器返回空数据，未提交!");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        // A request failure rewrites the tag with "D" using mBarcode, ignoring the
                        // result. The write runs on a background thread, so the callback does not
                        // wait for it. The history is reset, so the same code can be scanned again.
                        writeRfidDataAsync(mBarcode, ckxqBean.getGgcode(), "D");
                        judgebarList.set(0, "_");
                        Toast.makeText(FactoryRFIDCKXQActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---网络请求错误，未提交!" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---网络请求错误，未提交!" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---网络请求错误，未提交!");
                        }
                    }
                });
    }

    //服务器json数据解析及数量字段累加
    private void dealSubmitResult(String body, String submitBarcode) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // optString returns "" for a missing key, so a reply with no status is handled as a
            // failure.
            String status = jsonObject.optString("status");//判断服务器提交返回值
            String data = jsonObject.optString("data");//判断data中信息展示
            // A non-success status rewrites the tag with "E" and shows the server's data text.
            if (!"success".equals(status)) {
                writeRfidDataAsync(submitBarcode, ckxqBean.getGgcode(), "E");
                Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
            } else {//服务status为success
                // A data value of "[]" is handled the same as empty data.
                if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                    JSONObject dataJO = new JSONObject(data);
                    String addnumber = "";//判断对数量进行改变的字段，默认为空
                    String msg = "";
                    int showMsg = 0;//判断对菜单栏声音及屏幕提示不同
                    // aq and tq replace the actual and returned counts outright. The other
                    // counters are incremented locally below.
                    fac_rfidckxq_tv_sj.setText(dataJO.optString("aq"));//实际数量
                    ckxqBean.setSjsl(dataJO.optString("aq"));//实际数量
                    fac_rfidckxq_tv_th.setText(dataJO.optString("tq"));//退货数量
                    ckxqBean.setThsl(dataJO.optString("tq"));//退货数量
                    addnumber = dataJO.optString("addnumber");//返回修改字段以及消息提示
                    msg = dataJO.optString("msg");
                    // showMsg must be numeric text. A missing or non-numeric value throws, and the
                    // outer catch turns that into an "E" rewrite and a toast, after aq and tq were
                    // already applied.
                    showMsg = Integer.parseInt(dataJO.optString("showMsg"));

                    ContentValues cv = new ContentValues();
                    //根据addnumber判断修改的字段，并改变本Activity中本地数据
                    if (TextUtils.equals("cgsl", addnumber)) {//成功出库
                        int nedCgsl;
                        // The next count is the shown text plus one, so "7" becomes "8". The view
                        // and the bean are updated together.
                        nedCgsl = Integer.parseInt(fac_rfidckxq_tv_cg.getText().toString()) + 1;
                        fac_rfidckxq_tv_cg.setText(String.format("%s", nedCgsl));//出库数量
                        ckxqBean.setCgsl(String.format("%s", nedCgsl));

                        cv.put("STATUS", "1");//出库成功
                        HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---正常成功出库!");

                    } else if (TextUtils.equals("cfsl", addnumber)) {//重复扫描
                        int nedCfsl;
                        // The same +1 on the repeat counter; for example, "2" shows as "3" and
                        // goes to Cfsl.
                        nedCfsl = Integer.parseInt(fac_rfidckxq_tv_cf.getText().toString()) + 1;
                        fac_rfidckxq_tv_cf.setText(String.format("%s", nedCfsl));//重复数量
                        ckxqBean.setCfsl(String.format("%s", nedCfsl));

                        cv.put("STATUS", "2");//重复出库
                        HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---重复出库!");
                    } else if (TextUtils.equals("cwsl", addnumber)) {
                        int nedCwsl;
                        // This reads fac_rfidckxq_tv_th, which was just set from tq. With tq "4",
                        // the view shows "5", and that value is stored in Wqbsl, not Thsl.
                        nedCwsl = Integer.parseInt(fac_rfidckxq_tv_th.getText().toString()) + 1;
                        fac_rfidckxq_tv_th.setText(String.format("%s", nedCwsl));//退货数量
                        ckxqBean.setWqbsl(String.format("%s", nedCwsl));

                        cv.put("STATUS", "3");//无情报
                        HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---错误(无情报)出库!");
                    } else if (TextUtils.equals("", addnumber)) {//未增加数量仅有错误提示
                        // An empty addnumber changes no count; only the log records it.
                        cv.put("STATUS", "2");//重复出库
                        HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---数量未增加!");
                    } else {
                        // Any other addnumber value changes no count and only logs the raw data.
                        HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + ",data = " + data);
                    }

                    // The second tag write is started in the background for every successful
                    // reply with data, before any sound or toast: "B" when showMsg is 0, "C"
                    // otherwise.
                    if (showMsg == 0){
                        writeRfidDataAsync(submitBarcode, ckxqBean.getGgcode(), "B");
                    }else {
                        writeRfidDataAsync(submitBarcode, ckxqBean.getGgcode(), "C");
                    }

                    // Feedback level: 0 none, 1 toast, 2 beep and toast, 3 beep, vibration and
                    // toast, 4 beep and vibration without a toast. Any other value gives none.
                    switch (showMsg) {
                        case 0:
                            break;
                        case 1:
                            Toast.makeText(FactoryRFIDCKXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            mediaPlayer.start();
                            Toast.makeText(FactoryRFIDCKXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            Toast.makeText(FactoryRFIDCKXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            break;
                        default:
                            break;
                    }
                } else {//服务器返回异常
                    // A success status with empty data rewrites the tag with "E".
                    writeRfidDataAsync(submitBarcode, ckxqBean.getGgcode(), "E");
                    Toast.makeText(FactoryRFIDCKXQActivity.this, "服务器异常返回空数据，已经提交至未提交", Toast.LENGTH_SHORT).show();
                    HankookLog.info(LogTag, "条码扫描：" + submitBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格号：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + ",服务端返回success，data为空---未提交!");
                }

            }

        } catch (Exception e) {
            // JSON errors and failed integer parses of showMsg or the counter texts end up here.
            e.printStackTrace();

            writeRfidDataAsync(submitBarcode, ckxqBean.getGgcode(), "E");
            Toast.makeText(FactoryRFIDCKXQActivity.this, "数据错误！！", Toast.LENGTH_SHORT).show();
            HankookLog.info(LogTag, "查询条码，" + e.getMessage());
        }
    }

    private class InitRFIDTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up while the module is powered and connected, and it is
            // dismissed in onPostExecute.
            pd = new HankookProgressDialog(FactoryRFIDCKXQActivity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String[] objects) {

            // Fresh objects on every run replace those left by the previous resume. This Rparams
            // is a default that ConnectHandleUI later replaces with stored settings.
            Mreader = new Reader();
            Rpower = new RfidPower(PT);
            Rparams = new ReaderParams();
            spf = new SPconfig(FactoryRFIDCKXQActivity.this);

            needreconnect = false;

            String devpath;
            devpath = Rpower.GetDevPath();
            // If power-up fails, initialisation is skipped. If initialisation fails,
            // ConnectHandleUI is skipped and Rparams keeps its defaults.
            boolean res = Rpower.PowerUp();
            if (res) {
                Tools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FactoryRFIDCKXQActivity.this, "上电成功！！", Toast.LENGTH_SHORT).show();
                    }
                });
                // antportc is set to 1 whatever the result, so ConnectHandleUI configures a single
                // antenna from rp[0] and wp[0].
                Reader.READER_ERR ret = Mreader.InitReader_Notype(devpath, 1);
                antportc = 1;
                Address = devpath;
                if (ret == Reader.READER_ERR.MT_OK_ERR) {
                    ConnectHandleUI();
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this, "连接成功！！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Tools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FactoryRFIDCKXQActivity.this, "连接失败！！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }else {
                Tools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FactoryRFIDCKXQActivity.this, "上电失败！！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses whatever dialog pd holds at this moment.
            pd.dismiss();
        }
    }

    private class RFIDTask extends AsyncTask<String, String, String> {

        String bar = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog covers the read, the write and the time until onPostExecute.
            pd = new HankookProgressDialog(FactoryRFIDCKXQActivity.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String[] objects) {
            // objects[0] is the barcode, [1] the specification code and [2] the letter. The
            // barcode is kept in bar for onPostExecute.
            bar = objects[0];
            //先读TID区（bank 2），成功后再写EPC
            if (readRfidData((char) 2, 0, 6)) {
                // The write is attempted only after a successful TID read. "0" means both steps
                // succeeded.
                if (writeRfidData(objects[0], objects[1], objects[2])) {
                    return "0";
                }
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (TextUtils.equals("0",s)){
                // Submits using the fields the two RFID calls set. After a failed read or write,
                // a toast is shown, the scan history is reset and nothing is sent.
                submitBarcode(bar, rfidTid, rfidEpc);
            }else {
                Toast.makeText(FactoryRFIDCKXQActivity.this,"RFID操作失败！！",Toast.LENGTH_SHORT).show();
                judgebarList.set(0, "_");
            }
        }
    }

    /**
     * The fields below are assigned by InitRFIDTask and used by the read and write methods and by
     * ConnectHandleUI.
     */
    public SPconfig spf;//SharedPreferences
    RfidPower.PDATYPE PT = RfidPower.PDATYPE.IDATA;
    public RfidPower Rpower;
    /**
     * False after InitRFIDTask starts and true after onPause powers the module down.
     */
    public boolean needreconnect;


    public Reader Mreader;
    public int antportc;
    public String Address;


    // configure the device & interface
    public ReaderParams Rparams;

    /**
     * Pushes the stored reader settings into the connected reader. InitRFIDTask calls it on its
     * background thread, only after a successful init.
     */
    private void ConnectHandleUI() {

        try {

            Rparams = spf.ReadReaderParams();
            // An empty protocol list defaults to GEN2. Unknown names are skipped, so potlcnt
            // counts only the recognised protocols.
            if (Rparams.invpro.size() < 1) {
                Rparams.invpro.add("GEN2");
            }
            List<Reader.SL_TagProtocol> protocol = new ArrayList<Reader.SL_TagProtocol>();
            for (int i = 0; i < Rparams.invpro.size(); i++) {
                if (Rparams.invpro.get(i).equals("GEN2")) {
                    protocol.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2);
                } else if (Rparams.invpro.get(i).equals("6B")) {
                    protocol.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_ISO180006B);
                } else if (Rparams.invpro.get(i).equals("IPX64")) {
                    protocol.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX64);
                } else if (Rparams.invpro.get(i).equals("IPX256")) {
                    protocol.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_IPX256);
                }
            }
            Reader.Inv_Potls_ST Potls = Mreader.new Inv_Potls_ST();
            Potls.potlcnt = protocol.size();
            Potls.potls = new Reader.Inv_Potl[Potls.potlcnt];
            Reader.SL_TagProtocol[] slbuf;
            slbuf = (Reader.SL_TagProtocol[]) protocol.toArray(new Reader.SL_TagProtocol[Potls.potlcnt]);
            for (int i = 0; i < Potls.potlcnt; i++) {
                Reader.Inv_Potl pobj = Mreader.new Inv_Potl();
                // Every configured protocol gets the same weight of 30.
                pobj.weight = 30;
                pobj.potl = slbuf[i];
                Potls.potls[i] = pobj;
            }

            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, Potls);

            int checkant[] = new int[1];
            checkant[0] = Rparams.checkant;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT, checkant);

            Reader.AntPowerConf apcf = Mreader.new AntPowerConf();
            apcf.antcnt = antportc;
            // Antenna ids run from 1 to antportc, with powers taken from the matching rp and wp
            // slots.
            for (int i = 0; i < apcf.antcnt; i++) {
                Reader.AntPower ap = Mreader.new AntPower();
                ap.antid = i + 1;
                ap.readPower = (short) rp[i];
                ap.writePower = (short) wp[i];
                apcf.Powers[i] = ap;
            }
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, apcf);

            Reader.Region_Conf bandf;

            // Region codes 0 to 4 map to reader regions. Code 2 and any unknown code give RG_NONE,
            // and the check below then leaves the reader's region unchanged.
            switch (Rparams.region) {
                case 0:
                    bandf = Reader.Region_Conf.RG_PRC;
                    break;
                case 1:
                    bandf = Reader.Region_Conf.RG_NA;
                    break;
                case 2:
                    bandf = Reader.Region_Conf.RG_NONE;
                    break;
                case 3:
                    bandf = Reader.Region_Conf.RG_KR;
                    break;
                case 4:
                    bandf = Reader.Region_Conf.RG_EU;
                    break;
                default:
                    bandf = Reader.Region_Conf.RG_NONE;
                    break;
            }

            if (bandf != Reader.Region_Conf.RG_NONE) {
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, bandf);
            }

            // A hop table is sent only when the stored length is positive.
            if (Rparams.frelen > 0) {
                Reader.HoptableData_ST hp = Mreader.new HoptableData_ST();
                hp.lenhtb = Rparams.frelen;
                hp.htb = Rparams.frecys;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hp);
            }

            int sessionpar[] = new int[1];
            sessionpar[0] = Rparams.session;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, sessionpar);

            int qv[] = new int[1];
            qv[0] = Rparams.qv;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q, qv);

            int wmode[] = new int[1];
            wmode[0] = Rparams.wmode;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, wmode);

            int maxlen[] = new int[1];
            maxlen[0] = Rparams.maxlen;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN, maxlen);

            int target[] = new int[1];
            target[0] = Rparams.target;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, target);

            if (Rparams.filenable == 1) {
                Reader.TagFilter_ST fft = Mreader.new TagFilter_ST();
                fft.bank = Rparams.filbank;
                // The filter uses half the hex text length in bytes, and flen is in bits. For
                // example, "ABCD" gives 2 bytes and an flen of 16.
                fft.fdata = new byte[Rparams.fildata.length() / 2];
                Mreader.Str2Hex(Rparams.fildata, Rparams.fildata.length(), fft.fdata);
                fft.flen = fft.fdata.length * 8;
                fft.startaddr = Rparams.filadr;
                fft.isInvert = Rparams.filisinver;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, fft);
            }

            // Embedded read data is configured only when enabled, with no access password.
            if (Rparams.emdenable == 1) {
                Reader.EmbededData_ST edata = Mreader.new EmbededData_ST();
                edata.accesspwd = null;
                edata.bank = Rparams.emdbank;
                edata.startaddr = Rparams.emdadr;
                edata.bytecnt = Rparams.emdbytec;
                edata.accesspwd = null;
                Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, edata);
            }

            int adataq[] = new int[1];
            adataq[0] = Rparams.adataq;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA, adataq);

            int rhssi[] = new int[1];
            rhssi[0] = Rparams.rhssi;
            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI, rhssi);

            int invw[] = new int[1];
            invw[0] = Rparams.invw;

            Mreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE, invw);


            Reader.HardwareDetails hd = Mreader.new HardwareDetails();
            Mreader.GetHardwareDetails(hd);


        } catch (Exception ex) {
            // Any exception stops the remaining ParamSet calls. Settings applied before it stay in
            // place, and InitRFIDTask still reports a successful connection.
            Log.d("MYINFO", ex.getMessage() + ex.toString() + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The player is stopped only when it is playing or looping at this moment, and it is
        // always released; onResume builds a new one.
        if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mVibrator.cancel();

        // Closes the reader and cuts its power, so the next onResume must repeat InitRFIDTask.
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
        // Only KEYCODE_BUTTON_A and back reach normal dispatch. Every other key is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//只放行KEYCODE_BUTTON_A与返回键，其余按键拦截
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hides the keyboard and returns RESULT_OK, like the on-screen back icon, then lets
        // default handling continue.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyBoardUtil.closeKeybord(getCurrentFocus());
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the watcher registered in initView.
        fac_rfidckxq_et_smtm.removeTextChangedListener(textWatcher);

        // Cancels any submitBarcode request still tagged with this activity.
        OkGo.getInstance().cancelTag(this);

        exec.shutdownNow();
    }
}
