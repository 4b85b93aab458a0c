/*
 * Shows two balances on one screen: a bank card balance read through the card-terminal
 * BalanceTrade over an SSL socket, and an account balance fetched by an HTTP POST in a background
 * task. The card button starts the trade directly. getPanNumber first reads the card number and
 * starts the same trade only when a non-empty number comes back. Results come back through
 * listener callbacks and LoadingTask.doStuffWithResult, which write into the two edit fields and
 * close the progress dialogs.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the card-number listener so that onGetPan can chain into executeBalance.
 */
public class BalanceFragment extends BaseFragment implements TradeInterfaces.OnGetPanFinishListener {

    /**
     * Receives the account balance from GetAccountListTask, not the card balance.
     */
    private EditText balanceTv;
    private TextView mSuccessMsgTv;
    private Button card_balance;
    /**
     * Receives the card balance from the BalanceTrade finish callback, with 元 appended.
     */
    private EditText card_balance_msg;
    private Button account_balance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_balance, container, false);
        setActionBarLayout("余额查询", true);
        // Views must be found before attachListeners runs, since the listeners go onto the buttons
        // found here.
        findViews(contentView);
        initData();
        attachListeners();
        return contentView;
    }

    @Override
    protected void findViews(View contentView) {
        super.findViews(contentView);
        balanceTv = (EditText) contentView.findViewById(R.id.balance_Tv);
        mSuccessMsgTv = (TextView) contentView.findViewById(R.id.success_msg);
        card_balance = (Button) contentView.findViewById(R.id.card_balance);
        account_balance = (Button) contentView.findViewById(R.id.account_balance);
        card_balance_msg = (EditText) contentView.findViewById(R.id.card_balance_msg);

    }

    @Override
    protected void attachListeners() {
        super.attachListeners();
        // The fragment itself handles both button clicks in onClick.
        card_balance.setOnClickListener(this);
        account_balance.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // The card button goes straight to the trade without reading the card number first.
            case R.id.card_balance:
                executeBalance();
                break;
            case R.id.account_balance:
                // Each click builds a fresh request and task and overwrites the previous task
                // reference in the field.
                GetAccountInfoJsonBuilder request = new GetAccountInfoJsonBuilder(1, 1);
                request.setPara(Params.getNullValue());
                getAccountListTask = new GetAccountListTask(getActivity(), "查询余额...", "查询失败");
                getAccountListTask.execute(request);
                break;
            default:
                break;
        }
    }

    /**
     * Shared between executeBalance and its callbacks so that they close the same progress dialog;
     * each call to executeBalance replaces it.
     */
    private MainFrameTask mMainFrameTask = null;

    public void executeBalance() {
        mMainFrameTask = new MainFrameTask(getActivity());
        // The dialog opened here is closed on every path of the finish listener: success, a
        // non-success reply code and trade failure.
        mMainFrameTask.startProgressDialog("正在查询银行卡余额。。。");

        // The trade uses the device info saved in AipSharedPreferences, socket mode, and the SSL
        // address, port and certificate held in ParamsSet.
        BalanceTrade balanceTrade = new BalanceTrade(
                AipSharedPreferences.getInstance(getActivity()).getDeviceInfo(),
                getActivity().getApplicationContext(),
                ServerMode.SOCKET);
        balanceTrade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert, "CERT_PASSWORD");
        balanceTrade.setBusinessCode("0000000001");
        balanceTrade.setTradeAmount("000000000000");
        // The start and progress listeners have empty bodies, so no progress text reaches the
        // screen.
        balanceTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
            @Override
            public void onTradeStart() {

            }
        });

        balanceTrade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {
            @Override
            public void onTradeProgress(String progressMsg) {

            }
        });

        balanceTrade.setOnBalanceFinishListener(new TradeInterfaces.OnBalanceFinishListener() {
            @Override
            public void onBalanceResult(BalanceResult balanceResult) {

                // Only a non-null reply code equal to "00", compared ignoring case, counts as
                // success; a null code falls through to the else branch.
                if (balanceResult.getServerReturnCode() != null && balanceResult.getServerReturnCode().equalsIgnoreCase("00")) {
                    // Sets the static ParamsSet flag before the balance is parsed.
                    ParamsSet.TERMLOGINFLAG = 1;
                    double Balance = 0;

                    // the amount is in cents after a leading sign character
                    if (balanceResult.getAddi_amount() != null) {
                        // For example, a sign character followed by 000000012345 parses to 12345
                        // and gives 123.45, shown as "123.45元". A null amount leaves 0.0. A
                        // non-digit after the first character makes parseLong throw
                        // NumberFormatException.
                        long yue = Long.parseLong(balanceResult.getAddi_amount().substring(1, balanceResult.getAddi_amount().length()));
                        Balance = yue / 100.0;
                    }
                    card_balance_msg.setText(Balance + "元");
                    mMainFrameTask.stopProgressDialog();
                } else {
                    // Any other reply code only closes the dialog, and nothing is shown to the
                    // user.
                    mMainFrameTask.stopProgressDialog();
                }

            }

            @Override
            public void onTradeFailed(String code, String message) {
                // A failed trade closes the dialog and shows the message passed by the trade as a
                // long toast.
                mMainFrameTask.stopProgressDialog();
                ToastLong(message);
            }
        });
        // Every listener and the server address are set before start, so the callbacks are in
        // place when the trade runs.
        balanceTrade.start();
    }

    /**
     * Reads the card number through Common with the saved device info; the result is delivered to
     * onGetPan.
     */
    public void getPanNumber() {
        DeviceInfo deviceInfo = AipSharedPreferences.getInstance(getActivity()).getDeviceInfo();
        Common common = new Common(getActivity(), deviceInfo);
        common.setOnGetPanFinishListener(this);
        common.getCardNo();
    }

    @Override
    public void onGetPan(String pan) {
        // A null or empty card number ends the flow without any message.
        if (pan != null && !pan.equals("")) {
            executeBalance();
        }
    }


    GetAccountListTask getAccountListTask;

    /**
     * Posts the account-info request and writes the returned actbal field into balanceTv.
     */
    class GetAccountListTask extends LoadingTask<GetAccountInfoJsonBuilder, String> {

        public GetAccountListTask(Activity activity, String loading, String error) {
            super(activity, loading, error);
            // Turns on the progress dialog in the constructor, before execute is called.
            showProgressDialog(true);
        }

        @Override
        protected String doInBackground(GetAccountInfoJsonBuilder... params) {
            // On any caught exception, res stays empty and the task is marked cancelled with
            // cancel(true).
            String res = "";
            try {
                res = Caller.doPost(params[0]);

            } catch (ConnectTimeoutException e) {
                // A connect timeout also sends empty message 0 to the LoadingTask handler before
                // cancelling.
                handler.sendEmptyMessage(0);
                cancel(true);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                cancel(true);
                e.printStackTrace();
            } catch (IOException e) {
                cancel(true);
                e.printStackTrace();
            } catch (JSONException e) {
                cancel(true);
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void doStuffWithResult(String result) {
            // MyJsonObject parses the response and decides success; on failure nothing here
            // touches the view.
            final MyJsonObject jsonObject = new MyJsonObject(result, getActivity());

            if (jsonObject.isSuccess()) {
                JSONObject dataObject = jsonObject.getActionJSONObject();
                // optString returns an empty string for a missing actbal, so the field would then
                // show only "元".
                balanceTv.setText((dataObject.optString("actbal") + "元"));
            }
        }
    }


}
