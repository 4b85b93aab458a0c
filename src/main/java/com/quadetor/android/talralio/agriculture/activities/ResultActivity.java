/*
 * Shows the outcome of a payment and then leads back to the home screen. initData reads the
 * PaymentInfo extra. findViews fills in the payer name and confirmed amount from the
 * IntentValueBan singleton, the order id from PaymentInfo, and today's date. initActionBar reads
 * the "value" extra: 0 means success, and any other value shows the failure title and the reason
 * block. The confirm button and the back key both open V2HomeActivity, and findViews and
 * initActionBar depend on initData having run first.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.IntentValueBan;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.vegetableagricola.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 交易结果
 *
 */
public class ResultActivity extends BaseActivity {
    private TextView perNameTv, orderTv, moneyTv, timeTv, whyTv;
    private Intent intent;
    private int isSuccess;
    private LinearLayout isSuccssLl;
    private Button sureBtn;
    private TxnActionJsonBuilder.PaymentInfo paymentInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        intent = getIntent();
        paymentInfo = (TxnActionJsonBuilder.PaymentInfo) intent.getSerializableExtra("paymentInfo");
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_result);
    }

    @Override
    protected void findViews() {
        super.findViews();
        whyTv = (TextView) findViewById(R.id.result_nosuccess);
        perNameTv = (TextView) findViewById(R.id.result_pername);
        orderTv = (TextView) findViewById(R.id.result_order);
        moneyTv = (TextView) findViewById(R.id.result_money);
        timeTv = (TextView) findViewById(R.id.result_time);
        sureBtn = (Button) findViewById(R.id.result_sure);

        perNameTv.setText(IntentValueBan.getInstance().getPerNameStr());

        orderTv.setText(paymentInfo.getOrderID());
        moneyTv.setText(IntentValueBan.getInstance().getSureMoney());

        // Shows the date the screen opens, as yyyy-MM-dd, not a time taken from the payment.
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        timeTv.setText(sft.format(date));
        // The reason text is filled in every case; initActionBar only makes its container visible
        // on failure.
        whyTv.setText(intent.getStringExtra("why"));
    }

    @Override
    protected void attachListeners() {
        super.attachListeners();
        sureBtn.setOnClickListener(this);
        setLoginBtn(sureBtn);
        setListeners();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // 0表示成功， 其他表示失败
        isSuccess = intent.getIntExtra("value", 0);
        // A missing "value" extra defaults to 0 and is shown as success.
        if (isSuccess == 0) {
            setActionBarLayout("交易成功", true);
        } else {
            setActionBarLayout("交易失败", true);

            isSuccssLl = (LinearLayout) findViewById(R.id.result_issuccess);
            isSuccssLl.setVisibility(View.VISIBLE);

        }
    }

    private void setListeners() {

    }

    @Override
    public void onBackPressed() {
        // Back leads to the home screen instead of returning to the previous screen.
        goToActivity(V2HomeActivity.class, true);
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDataSet() {

    }

    /**
     * sureBtn is registered with this listener, so its click goes home after the base class
     * handles it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        goToActivity(V2HomeActivity.class, true);
    }

}
