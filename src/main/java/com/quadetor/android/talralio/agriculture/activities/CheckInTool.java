/*
 * Binds the app to a Bluetooth POS device and signs the terminal in with the payment server.
 * isCheckInNeed or bindBluetoothDevice opens ChooseBluActivity for a result with request code 100,
 * and checkIn goes ahead only when it is given request code 100 and result code 100. checkIn
 * builds a CheckInTrade from the cached device info and the ParamsSet addresses and certificate.
 * On a "00" reply it records is_bind and the psam_no value in the application's POS preferences,
 * and resetBindStatus clears both. An optional OnCheckInListener is told about success, about
 * rejected replies and about trade failures.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.LoginResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.CheckInTrade;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.talralio.agriculture.bean.FunctionController;
import com.quadetor.android.talralio.agriculture.bean.User;
import com.quadetor.android.talralio.agriculture.liandi.ChooseBluActivity;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.vegetableagricola.R;

import java.io.InputStream;

public class CheckInTool {

    /**
     * Callback for the outcome of checkIn; the listener may be null, in which case the calls are
     * skipped.
     */
    public interface OnCheckInListener {

        /** 签到成功 **/
        public void onCheckInSuccess(String psamNo);

        /** 签到失败 **/
        public void onCheckInFail();
    }

    private MainFrameTask mMainFrameTask;
    private OnCheckInListener onCheckInListener;
    private Activity mContext;
    private User user;

    public CheckInTool(Activity context) {
        mContext = context;
    }

    public void bindBluetoothDevice() { // 开始选择蓝牙设备
        Intent mIntent = new Intent(mContext, ChooseBluActivity.class);
        // Request code 100 is the value checkIn requires as its requestCode.
        mContext.startActivityForResult(mIntent, 100);
    }

    public void resetBindStatus(){
        // Clears both values that a successful check-in writes, so isCheckInNeed will start
        // binding again for functions that require it.
        MyApplication.getInstance().getPOSInfoPreferences().edit().putBoolean("is_bind", false).commit();
        MyApplication.getInstance().savePosDeviceNO("");
    }

    public void checkIn(int requestCode, int resultCode) { // 签到
        // Any other pair of codes only shows a toast and opens no dialog.
        if ((requestCode == 100) && (resultCode == 100)) {
            mMainFrameTask = new MainFrameTask(mContext);
            mMainFrameTask.startProgressDialog("正在签到。。。");
            DeviceInfo deviceInfo = AipSharedPreferences.getInstance(mContext)
                    .getDeviceInfo();
            try {
                // 证书
                if (ParamsSet.cert == null) {
                    InputStream insStream = mContext.getApplicationContext()
                            .getResources()
                            .openRawResource(R.raw.cmpay);
                    byte[] buffer = new byte[insStream.available()];
                    insStream.read(buffer);
                    ParamsSet.cert = ByteUtils.byte2hex(buffer);
                    insStream.close();
                }
                CheckInTrade checkInTrade = new CheckInTrade(deviceInfo,
                        mContext.getApplicationContext(), ServerMode.SOCKET);

                // The trade server and the key server use the same host on separate ports, all
                // taken from ParamsSet when this object was built.
                checkInTrade.setSSLServerAddress(TRADEIP, TRADEPORT,
                        ParamsSet.cert, "CERT_PASSWORD");
                checkInTrade.setKMSAddress(TRADEIP, KMSPORT);

                checkInTrade
                        .setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {

                            @Override
                            public void onTradeStart() {
                                ToastShort("签到开始");
                            }
                        });

                checkInTrade
                        .setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {

                            @Override
                            public void onTradeProgress(String message) {

                            }
                        });
                checkInTrade
                        .setOnLoginFinishListener(new TradeInterfaces.OnLoginFinishListener() {
                            @Override
                            public void onLoginResult(LoginResult loginResult) {
                                mMainFrameTask.stopProgressDialog();
                                // A null code or any code other than "00" is a failure: the
                                // listener, if any, is told and a toast is shown, and the binding
                                // flag is left unchanged.
                                String ret = loginResult.getServerReturnCode();
                                if ((ret == null)
                                        || (!ret.equalsIgnoreCase("00"))) {
                                    if (onCheckInListener != null) {
                                        onCheckInListener.onCheckInFail();
                                    }
                                    ToastShort("签到失败！");
                                } else {
                                    if (onCheckInListener != null) {
                                        onCheckInListener.onCheckInSuccess(loginResult.getPsam_no());
                                    }
                                    ToastShort("签到成功！");
                                    mMainFrameTask.stopProgressDialog();
                                    // Saving is_bind as true makes isCheckInNeed return false from
                                    // then on, until resetBindStatus clears it.
                                    MyApplication.getInstance().getPOSInfoPreferences().edit().putBoolean("is_bind", true).commit();
                                    MyApplication.getInstance().savePosDeviceNO(loginResult.getPsam_no());
                                }

                            }

                            @Override
                            public void onTradeFailed(String errCode,
                                                      String errDesc) {
                                // A trade failure closes the progress dialog, tells the listener and
                                // shows a message.
                                mMainFrameTask.stopProgressDialog();
                                if (onCheckInListener != null) {
                                    onCheckInListener.onCheckInFail();
                                }
                                ToastShort("请检查网络连接或重新进行绑定！");
                            }

                        });
                ParamsSet.mCurrentTrade = checkInTrade;
                checkInTrade.start();
            } catch (Exception e) {
                // Any exception while reading the certificate or setting up the trade closes the
                // dialog, but the listener is not called and no toast is shown.
                mMainFrameTask.stopProgressDialog();
                e.printStackTrace();
            }
        } else {
            ToastShort("绑定取消了");
        }
    }

    public OnCheckInListener getOnCheckInListener() {
        return onCheckInListener;
    }

    public void setOnCheckInListener(OnCheckInListener onCheckInListener) {
        this.onCheckInListener = onCheckInListener;
    }

    /**
     * These values are copied from ParamsSet when the tool is constructed, so later changes to
     * ParamsSet.ip or its ports do not reach an existing CheckInTool.
     */
    private String TRADEIP = ParamsSet.ip;
    private int TRADEPORT = ParamsSet.port;
    private int KMSPORT = ParamsSet.kmsPort;

    private void ToastShort(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否执行签到操作，并且会自动执行绑定操作
     *
     * @param function
     * @return 是否已成功调到绑定界面
     */
    public boolean isCheckInNeed(Function function) {
        boolean result = false;
        // Binding starts only when is_bind is false, which is also its default when it was never
        // set, and the function's name is in NEED_CHECK_IN_FUNCTION_NAME; a null function returns
        // false.
        if ( !MyApplication.getInstance().getPOSInfoPreferences().getBoolean("is_bind", false) ) {
            if ((function != null) && (FunctionController.NEED_CHECK_IN_FUNCTION_NAME.contains(function.getmFuctionName()))) {
                bindBluetoothDevice();
                result = true;
            }
        }
        return result;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
