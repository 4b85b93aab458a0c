/*
 * Queries a bank card's balance through the POS SDK's BalanceTrade and shows it on screen. Tapping
 * the balance button clears the old result and calls executeBalance. That method opens a progress
 * dialog, builds a trade from the cached POS device info and the shared ParamsSet server settings,
 * registers callbacks and starts the trade. The trade reports back through those listeners: a
 * success writes the amount in yuan to the message field, and the result and failure callbacks
 * close the progress dialog. Card numbers reported by the trade are only logged, with everything
 * but the last four characters masked.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.BalanceTrade;
import com.landicorp.android.rcb.trade.Common;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.util.CommonLog;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.vegetableagricola.R;

public class CardBalanceActivity extends BaseActivity implements TradeInterfaces.OnGetPanFinishListener, TradeInterfaces.GetCardNoListener {
    /**
     * Holds the progress dialog opened by executeBalance; the trade callbacks close it through
     * this field, and each call to executeBalance replaces it.
     */
    private MainFrameTask mMainFrameTask = null;

    private final static String TAG = "查询余额";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDataSet() {

    }

    @Override
    protected void findViews() {
        balanceTv = (EditText) findViewById(R.id.balance_Tv);
        mSuccessMsgTv = (TextView) findViewById(R.id.success_msg);
        card_balance = (Button) findViewById(R.id.card_balance);
        card_balance_msg = (EditText) findViewById(R.id.card_balance_msg);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bank_card_balance);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("银行卡余额查询", true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.card_balance:
                // Clearing first means a failed query leaves the field empty instead of still
                // showing the previous balance.
                card_balance_msg.setText("");
                executeBalance();
                break;
        }
    }

    @Override
    protected void attachListeners() {
        card_balance.setOnClickListener(this);

    }

    private EditText balanceTv;
    private TextView mSuccessMsgTv;

    private Button card_balance;
    private EditText card_balance_msg;
    /**
     * 查询余额
     */
    public void executeBalance() {

        CommonLog.i(TAG, "------开始查询------");
        mMainFrameTask = new MainFrameTask(this);
        mMainFrameTask.startProgressDialog("正在查询银行卡余额。。。");
        //获取缓存的 POS机设备信息
        DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this)
                .getDeviceInfo();

        //1 新建一个交易类
        BalanceTrade balanceTrade = new BalanceTrade(deviceInfo, getApplicationContext(),
                ServerMode.SOCKET);
        //1.5 设定本次交易IP、port
        balanceTrade.setSSLServerAddress(ParamsSet.ip,
                ParamsSet.port, ParamsSet.cert,
                "CERT_PASSWORD");
        //2设置交易参数business_code、tade_amount(全零)
        balanceTrade.setBusinessCode("0000000001");
        balanceTrade.setTradeAmount("000000000000");
        /* 设置卡号监听 */
        balanceTrade.setOnGetCardNoListener(this);
        //3 设置交易监听器
        //3.1 设置交易开始监听器
        balanceTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {

            @Override
            public void onTradeStart() {
                CommonLog.i(TAG, "------开始查询------onTradeStart");
            }
        });
        //3.2 设置交易中间状态提示的监听器
        balanceTrade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {

            @Override
            public void onTradeProgress(String message) {
                CommonLog.i(TAG, "------正在查询------" + message);
            }
        });
        //3.3 设置交易结束监听器
        balanceTrade.setOnBalanceFinishListener(new TradeInterfaces.OnBalanceFinishListener() {

            @Override
            public void onBalanceResult(BalanceResult balanceResult) {
                CommonLog.i(TAG, "------查询结果------onBalanceResult");
                //服务器返回的serverReturnCode为00表示成功，不是则失败
                if (balanceResult.getServerReturnCode() != null && balanceResult.getServerReturnCode().equalsIgnoreCase("00")) {
                    ParamsSet.TERMLOGINFLAG = 1;
                    double balanceInYuan;
                    double balance = 0;
                    if (balanceResult.getAddi_amount() != null) {
                        // The first character of the extra-amount string is dropped and the rest
                        // is parsed as cents, then divided by 100: with "000000012345" after the
                        // first character, balanceInCents is 12345 and balance is 123.45.
                        long balanceInCents = Long
                                .parseLong(balanceResult.getAddi_amount()
                                        .substring(1,balanceResult.getAddi_amount().length()));
                        balanceInYuan = ((double) balanceInCents) / 100;
                        balance = balanceInYuan;
                    } else {
                        // A reply without an extra amount is shown as a balance of 0.
                        balance = 0;
                    }
                    card_balance_msg.setText(NumberUtil.formatBignumber(balance) + "元");
                    CommonLog.i(TAG, "------查询结果------查询成功：" + NumberUtil.formatBignumber(balance) + "元");
                    mMainFrameTask.stopProgressDialog();

                } else {
                    // A reply with a code other than "00" is only logged; no toast is shown and
                    // the message field stays empty.
                    CommonLog.i(TAG, "------查询结果------查询失败：" + balanceResult.getResultDescription());
                    mMainFrameTask.stopProgressDialog();
                }
            }

            @Override
            public void onTradeFailed(String errCode, String errDesc) {
                CommonLog.i(TAG, "------查询结果------onTradeFailed-------查询失败：" + errDesc + "错误码：" + errCode);
                mMainFrameTask.stopProgressDialog();
                // Only this path tells the user why the query failed, through a long toast of the
                // SDK's error text.
                ToastLong(errDesc);
            }
        });
        //4 交易开始
        balanceTrade.start();
    }

    /* 获取卡号 */
    public void getPanNumber() {
        //获取缓存的 POS机设备信息
        DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this)
                .getDeviceInfo();
        //1、获取Common类
        Common common = new Common(this, deviceInfo);
        //2、将监听器和Common类绑定
        common.setOnGetPanFinishListener(this);
        //3、调用SDK获取卡号
        common.getCardNo();
    }

    /* 获取卡号接口回调 */
    @Override
    public void onGetPan(String panNumber) {
    }

    @Override
    public void onGetCardNoListener(String cardNOStr) {
        // The card number is masked before logging, so the full number is not written to the log
        // here.
        CommonLog.i(TAG, "------卡号-------------：" + maskCardNo(cardNOStr));

    }

    /* 日志中只保留卡号后四位 */
    private static String maskCardNo(String cardNo) {
        if (cardNo == null) {
            return null;
        }
        // Keeps at most the last four characters: "6222001234567890" becomes "****7890", and a
        // two-character input such as "12" becomes "****12".
        return "****" + cardNo.substring(Math.max(0, cardNo.length() - 4));
    }

}
