/*
 * Lets the user pick a Bluetooth POS device found by a search and bind it by running a check-in
 * trade. onCreate starts the search: discoverOneDevice feeds named devices into the adapter, and
 * discoverComplete hides the spinner. A row click stores the chosen DeviceInfo in
 * AipSharedPreferences and calls checkIn, which reads it back, loads the server certificate once
 * into ParamsSet.cert, then configures and starts a CheckInTrade. The login callback records the
 * bound state and device number and finishes with result 100 when the return code is "00"; any
 * other result finishes with RESULT_CANCELED.
 */
package com.quadetor.android.talralio.agriculture.liandi;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.LoginResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.CheckInTrade;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.android.rcb.utils.DeviceManager;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.FlagBean;
import com.quadetor.android.vegetableagricola.R;

import java.io.InputStream;

public class ChooseBluActivity extends PosBaseActivity implements
        CommunicationManagerBase.DeviceSearchListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String DEBUG_TAG = "ReaderSetActivity";
    private BluetoothAdapter bluetoothAdapter;
    private DeviceInfo deviceInfo;
    private ListView lvBluetooth;
    private ProgressBar progressBar;
    /**
     * Owns the progress dialog. checkIn replaces this instance before showing the dialog, and the
     * trade callbacks close whichever instance is current.
     */
    private MainFrameTask mMainFrameTask = null;
    /**
     * 连接参数-服务器 IP
     */
    private String TRADEIP = ParamsSet.ip;

    /**
     * 连接参数-服务器 PORT
     */
    private int TRADEPORT = ParamsSet.port;
    /**
     * Like TRADEIP and TRADEPORT, this is copied from ParamsSet when the activity is constructed,
     * so later changes to ParamsSet do not reach this instance. checkIn pairs it with the trade
     * host to form the key-management address.
     */
    private int KMSPORT = ParamsSet.kmsPort;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_bond_blue_activity);
        bluetoothAdapter = new BluetoothAdapter(this);
        lvBluetooth = (ListView) findViewById(R.id.listview);
        lvBluetooth.setAdapter(bluetoothAdapter);
        lvBluetooth.setOnItemClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        DeviceManager deviceManager = new DeviceManager(this);
        // Registers this activity as the search listener, so results arrive through
        // discoverOneDevice and discoverComplete below.
        deviceManager.searchDevice(this, false, true, 6000);
        mMainFrameTask = new MainFrameTask(this);
    }
    @Override
    public void onClick(View view) {
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into the adapter's list because the ListView is backed by
        // that adapter. The device must go into AipSharedPreferences because checkIn reads it from
        // there, not from this field.
        deviceInfo = bluetoothAdapter.getDeviceInfo(position);
        AipSharedPreferences.getInstance(this).setDeviceInfo(deviceInfo);
        checkIn();
    }
    /******************
     * begin DeviceSearchListener
     **********************/
    @Override
    public void discoverComplete() {
        // Only hides the spinner; devices already listed stay selectable.
        progressBar.setVisibility(View.GONE);
    }
    /**
     * 发现一个设备
     *
     * @param deviceInfo
     */
    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {
        // Devices with no name are dropped, so they never appear in the list and cannot be chosen.
        if (deviceInfo.getName() != null) {
            Log.d(DEBUG_TAG, deviceInfo.getName());
            bluetoothAdapter.addDevice(deviceInfo);
        }
    }
    /******************    end DeviceSearchListener  **********************/
    /**
     * 参数及pos设备 绑定
     */
    private void checkIn(){
        mMainFrameTask = new MainFrameTask(this);
        // The dialog is shown before any setup so it covers the whole check-in. The success,
        // failure and exception paths each close it.
        mMainFrameTask.startProgressDialog("正在绑定POS机。。。");
        DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this).getDeviceInfo();
        try {
            // The raw certificate is read into memory and kept hex-encoded in the static
            // ParamsSet.cert, so later check-ins in the same process skip the read. available() is
            // taken as the full size of the resource, and a single read fills the buffer.
            if (ParamsSet.cert == null) {
                Resources r = this.getApplicationContext().getResources();
                InputStream is = r.openRawResource(R.raw.cmpay);
                byte[] bytes = new byte[is.available()];
                is.read(bytes);
                ParamsSet.cert = ByteUtils.byte2hex(bytes);
                is.close();
            }
            CheckInTrade trade = new CheckInTrade(deviceInfo, getApplicationContext(), ServerMode.SOCKET);
            // The SSL server address uses the host and port copied at construction, plus the hex
            // certificate loaded above.
            trade.setSSLServerAddress(TRADEIP, TRADEPORT,ParamsSet.cert, "CERT_PASSWORD");
            trade.setKMSAddress(TRADEIP, KMSPORT);
            trade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
                @Override
                public void onTradeStart() {
                    ToastShort("签到开始");
                }
            });
            trade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {

                @Override
                public void onTradeProgress(String sMSG) {
                }
            });
            trade.setOnLoginFinishListener(new TradeInterfaces.OnLoginFinishListener() {
                @Override
                public void onLoginResult(LoginResult loginResult) {
                    mMainFrameTask.stopProgressDialog();
                    // Success requires a non-null server return code equal to "00", ignoring case.
                    // A null code goes to the failure branch instead of throwing.
                    if (loginResult.getServerReturnCode() != null && loginResult.getServerReturnCode().equalsIgnoreCase("00")) {
                        ToastShort("签到成功！");
                        mMainFrameTask.stopProgressDialog();
                        // On success the bound state is kept in three places: FlagBean's check
                        // flag, the "is_bind" preference (committed synchronously), and the PSAM
                        // number returned by the server, saved through savePosDeviceNO.
                        FlagBean.getInstance().setCheck(true);
                        System.out.println("!!!!!!!!!!!!!!pos机设备号：      "+loginResult.getPsam_no());
                        MyApplication.getInstance().getPOSInfoPreferences().edit().putBoolean("is_bind",true).commit();
                        MyApplication.getInstance().savePosDeviceNO(loginResult.getPsam_no());
                        Intent mIntent = new Intent();
                        // 设置结果，并进行传送
                        ChooseBluActivity.this.setResult(100, mIntent);
                        finish();
                    } else {
                        ToastShort("签到失败");
                        Intent mIntent = new Intent();
                        // 设置结果，并进行传送
                        ChooseBluActivity.this.setResult(RESULT_CANCELED, mIntent);
                        finish();
                    }
                }

                @Override
                public void onTradeFailed(String sReasonCode, String sReasonMSG) {
                    mMainFrameTask.stopProgressDialog();
                    ToastShort("请检查网络连接或重新进行绑定！");
                    Intent mIntent = new Intent();
                    // 设置结果，并进行传送
                    ChooseBluActivity.this.setResult(RESULT_CANCELED, mIntent);
                    finish();
                }

            });
            // The trade is stored in the static ParamsSet.mCurrentTrade before start, so code
            // outside this activity can reach it while it runs.
            ParamsSet.mCurrentTrade = trade;
            trade.start();
        } catch (Exception e) {
            // Any exception during setup, such as a failed certificate read, closes the dialog and
            // is only logged. The activity stays open so the user can pick again.
            mMainFrameTask.stopProgressDialog();
            e.printStackTrace();
        }
    }
    private void ToastShort(String Msg) {
        Toast.makeText(this, Msg, Toast.LENGTH_SHORT).show();
    }
}
