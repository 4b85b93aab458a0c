/*
 * Shows a virtual account's name, number and requested amount, lets the user edit the amount, and
 * hands the account back through RecycleFundHandler. setVirtualAccount fills the fields from the
 * account and keeps it for onClick. It must therefore come after buildContentView has found the
 * views and before the confirm button is pressed. On confirm, the account is marked not rejected,
 * and a non-empty amount is written into it as the recycle money before the handler receives it.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customedialog.CustomeDialog;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class RecycleFundDialog extends CustomeDialog implements View.OnClickListener{

    private TextView accountName ;
    private TextView accountNo ;
    private EditText recycleMoney ;
    private Button cancelBtn ;
    private Button sureBtn ;
    /**
     * Set only by the two-argument constructor; while it is null, confirm just marks the account
     * not rejected and leaves the dialog open.
     */
    private RecycleFundHandler recycleHandler ;

    private VirtualAccount virtualAccount ;

    public interface RecycleFundHandler {
        public void recycleFund(VirtualAccount virtualAccount);
    }

    public RecycleFundDialog(Context context) {
        this(context,R.layout.dialog_recycle_fund);
    }
    public RecycleFundDialog(Context context,RecycleFundHandler recycleHandler) {
        this(context,R.layout.dialog_recycle_fund);
        // Assigned after the delegated constructor has run, so both handler and plain construction
        // inflate the same layout.
        this.recycleHandler = recycleHandler ;
    }

    public RecycleFundDialog(Context context, int srcId) {
        super(context, R.layout.dialog_recycle_fund);
    }

    @Override
    protected void buildContentView() {
        accountName = (TextView)mContentView.findViewById(com.qd.demo.R.id.account_name);
        accountNo = (TextView)mContentView.findViewById(R.id.account_no);
        recycleMoney = (EditText)mContentView.findViewById(R.id.money);
        cancelBtn = (Button)mContentView.findViewById(R.id.sure_btn);
        sureBtn = (Button)mContentView.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public void setVirtualAccount(VirtualAccount virtualAccount) {
        // Reads through the view fields, so it needs buildContentView to have run and a non-null
        // account.
        this.virtualAccount = virtualAccount ;
        accountName.setText(virtualAccount.getAccountName());
        accountNo.setText(virtualAccount.getAccountNo());
        recycleMoney.setText(virtualAccount.getApplyMoney());
    }

    public VirtualAccount getVirtualAccount() {
        return virtualAccount;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void updateView() {

    }

    @Override
    public <T> void attachData2View(ArrayList<T> list) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure_btn:
                // Runs before the handler check, so it applies even when no handler is set or the
                // amount is empty.
                virtualAccount.setRejected(false);
                if (recycleHandler!=null) {
                    // An empty amount shows a long toast and keeps the dialog open; the account
                    // then gets no recycle money value.
                    if (recycleMoney.getText().toString()==null
                            || recycleMoney.getText().toString().equals("")){
                        Toast.makeText(mContext,"请输入回收金额",Toast.LENGTH_LONG).show(); ;
                    } else {
                        dismiss();
                        // The edited text is copied into the account before the handler call, so
                        // the handler sees the user's amount rather than the apply money shown at
                        // first.
                        virtualAccount.setRecycleMoney(recycleMoney.getText().toString());
                        recycleHandler.recycleFund(virtualAccount);
                    }
                }
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
            default:
                break ;
        }
    }
}
