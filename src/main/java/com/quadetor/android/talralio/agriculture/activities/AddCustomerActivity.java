/*
 * Lets the user add a new customer or edit an existing one, then posts the customer to the server.
 * In initData, the int extra "type" on the launching Intent picks the mode: 0 means edit and uses
 * the serialized Client in "data", while any other value, including -1 when the extra is absent,
 * means add and uses a fresh Client. The base activity's hooks then set the title, fill the fields
 * and spinner, and wire the button. The confirm button validates the three fields, copies them
 * into the shared client and runs EditUserInfoTask; on a successful reply the client goes back to
 * the caller with RESULT_OK.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Client;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.EditCustomInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.PatternChecker;
import com.quadetor.android.talralio.agriculture.view.ClearEditText;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class AddCustomerActivity extends BaseActivity {
    /**
     * Role codes written into Client.customRole: spinner position 0 maps to CUS_PURCHASE and every
     * other position maps to CUS_SALE.
     */
    private static final String CUS_PURCHASE = "0";
    private static final String CUS_SALE = "1";
    private ClearEditText nameClearEditText, phoneClearEditText, addressClearEditText, typeClearEditText;
    private Button sureBtn;
    private Spinner spinner;
    /**
     * Kept so that the same launching Intent carries the saved client back through setResult.
     */
    private Intent intent;
    /**
     * Set in initData before the views are built, so initActionBar and findViews can branch on it;
     * any value other than 0 is treated as add.
     */
    int type;//0 表示编辑 1表示添加
    private EditUserInfoTask editUserInfoTask;
    /**
     * Role copied into the client on confirm; it starts as purchase and after that only changes
     * through the spinner's listener.
     */
    private  String customerType=CUS_PURCHASE;
    /**
     * The single Client edited on this screen and sent back; in edit mode it is the copy from the
     * Intent, so fields not shown here, such as its ID, go into the request unchanged.
     */
    private Client client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        intent = getIntent();
        type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            client = (Client) getIntent().getSerializableExtra("data");
        } else {
            client = new Client();
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_add_customer);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (type == 0) {
            setActionBarLayout("编辑客户", true);
        } else {
            setActionBarLayout("添加客户", true);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.sureBtn:
                // Nothing is sent unless PatternChecker accepts name, phone and address together.
                if (PatternChecker.checkAddCustomer(nameClearEditText, phoneClearEditText, addressClearEditText)) {
                    client.setAddress(addressClearEditText.getText().toString());
                    client.setName(nameClearEditText.getText().toString());
                    client.setPhone(phoneClearEditText.getText().toString());
                    client.setCustomRole(customerType);
                    // In add mode the ID is set to the empty string; in edit mode the ID from the
                    // passed client is kept.
                    if (type != 0) {
                        client.setCustomID("");
                    }
                    EditCustomInfoJsonBuilder jsonBuilder = new EditCustomInfoJsonBuilder(client);
                    // A new task is created on every valid click, with an empty loading message
                    // and a failure message handed to LoadingTask.
                    editUserInfoTask = new EditUserInfoTask(this, "", "操作失败");
                    editUserInfoTask.execute(jsonBuilder);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDataSet() {

    }

    @Override
    protected void findViews() {
        nameClearEditText = (ClearEditText) findViewById(R.id.nameEt);
        phoneClearEditText = (ClearEditText) findViewById(R.id.phoneEt);
        addressClearEditText = (ClearEditText) findViewById(R.id.addressEt);
        typeClearEditText = (ClearEditText) findViewById(R.id.typeEt);
        sureBtn = (Button) findViewById(R.id.sureBtn);
        // Edit mode pre-fills the three fields from the passed client and labels the button
        // "save"; add mode leaves them blank and labels it "add".
        if (type == 0) {
            nameClearEditText.setText(client.getName());
            phoneClearEditText.setText(client.getPhone());
            addressClearEditText.setText(client.getAddress());
            sureBtn.setText("保存");
        } else {
            sureBtn.setText("添加");
        }
        spinner = (Spinner) findViewById(R.id.spinner);
        // Preselects the spinner from the stored role; a role matching neither code leaves the
        // spinner at its default position.
        if (type == 0) {
            if (client.getCustomRole().equals(CUS_PURCHASE)) {
                spinner.setSelection(0);
            } else if (client.getCustomRole().equals(CUS_SALE)) {
                spinner.setSelection(1);
            }
        }

        // This listener is the only writer of customerType, so the role sent is the position the
        // spinner last reported.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    customerType=CUS_PURCHASE;
                }else{
                    customerType=CUS_SALE;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void attachListeners() {
        // typeEt gets the shared click handler as well, but onViewClick acts only on sureBtn, so
        // its clicks reach the default branch.
        typeClearEditText.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    /**
     * Posts the customer request off the main thread and, on success, returns the edited client to
     * the caller.
     */
    class EditUserInfoTask extends LoadingTask<EditCustomInfoJsonBuilder, String> {

        public EditUserInfoTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(EditCustomInfoJsonBuilder... params) {
            String result = null;
            // Each caught failure cancels the task and leaves result null; a connect timeout also
            // sends empty message 0 through the inherited handler before cancelling.
            try {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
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
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            // Wraps the reply with this activity as context; only a successful reply closes the
            // screen, otherwise the form stays open.
            MyJsonObject jsonObject = new MyJsonObject(result, AddCustomerActivity.this);
            if (jsonObject.isSuccess()) {
                // The client already holds the submitted values, so the caller receives what was
                // sent, not data parsed from the reply.
                intent.putExtra("data", client);
                AddCustomerActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
