/*
 * Collects a fund application amount and reason and posts them to the server. A click on submit
 * calls applyFund, which rejects an empty amount, fills the shared VirtualAccount and starts
 * ApplyFundTask. Any other registered click, which can only be the cancel button, closes the
 * screen. The task posts the request in the background and reports success or failure with a long
 * toast, leaving the screen open either way.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.ApplyFundJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class ApplyFundActivity extends BaseActivity {
    private EditText applyMoneyEt;
    private EditText reasonEt;
    private Button sumitBtn;
    private Button cancelBtn;
    /**
     * Created once in initData and reused; each submit overwrites its amount and reason.
     */
    private VirtualAccount account;
    ApplyFundTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        account = new VirtualAccount();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("资金申请", true);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_apply_fund);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDataSet() {

    }

    @Override
    protected void findViews() {
        applyMoneyEt = (EditText) findViewById(R.id.applyMoney);
        reasonEt = (EditText) findViewById(R.id.reason);
        sumitBtn = (Button) findViewById(R.id.submit);
        cancelBtn = (Button) findViewById(R.id.cancel);
    }

    @Override
    protected void onViewClick(View v) {
        // Only submit and cancel are registered in attachListeners, so the else branch is the
        // cancel button.
        if (v.getId() == R.id.submit) {
            applyFund();
        } else {
            finish();
        }
    }

    private void applyFund() {
        // Only an empty amount is rejected; otherwise the text is stored as typed, with no numeric
        // check, and the reason may be empty.
        if (applyMoneyEt.getText().toString().equals("")) {
            ToastShort("请输入申请金额");
        } else {
            account.setApplyMoney(applyMoneyEt.getText().toString());
            account.setApplyReason(reasonEt.getText().toString());
            ApplyFundJsonBuilder request = new ApplyFundJsonBuilder(account);
            // A new task is created on every submit, with its own loading and failure messages.
            task = new ApplyFundTask(this, "提交申请中", "申请失败");
            task.execute(request);
        }

    }

    @Override
    protected void attachListeners() {
        sumitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    class ApplyFundTask extends LoadingTask<JsonBuilder, String> {

        public ApplyFundTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(JsonBuilder... params) {
            // Starts as the empty string rather than null; unlike the other tasks, a caught
            // exception does not cancel this one, so the empty string is what gets returned.
            String result = "";
            try {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            // Both outcomes only show a long toast; the fields keep their text, so the same
            // request can be sent again.
            MyJsonObject myJsonObject = new MyJsonObject(result, ApplyFundActivity.this);
            if (myJsonObject.isSuccess()) {
                ToastLong("申请已经提交");
            } else {
                ToastLong("申请提交失败");
            }
        }
    }
}
